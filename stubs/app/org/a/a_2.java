/*
 * Replacement for the small SOAP client library the app was built with (not served by any
 * registry), under the names the app calls. One HTTP request header.
 */
package org.a;

public class a_2 {

    private final String name;
    private final String value;

    public a_2(String name, String value) {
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
