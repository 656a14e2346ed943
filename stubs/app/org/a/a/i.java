/*
 * Replacement for the small SOAP client library the app was built with (not served by any
 * registry). Property information: the name of one property of a j.
 */
package org.a.a;

public class i {

    String name;

    /** The property's name. */
    public String b() {
        return name;
    }
}
