/*
 * Replacement for the kSOAP 2 SOAP client library the app was built with (not served by any
 * registry). One HTTP request header.
 */
package org.ksoap2;

public class HeaderProperty {

    private final String name;
    private final String value;

    public HeaderProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
