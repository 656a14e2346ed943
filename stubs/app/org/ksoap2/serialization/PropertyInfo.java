/*
 * Replacement for the kSOAP 2 SOAP client library the app was built with (not served by any
 * registry). Property information: the name of one property of a SoapObject.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    /**
     * Package-private here; kSOAP 2 makes name a public field beside type and value.
     */
    String name;

    /** The property's name. */
    public String getName() {
        return name;
    }
}
