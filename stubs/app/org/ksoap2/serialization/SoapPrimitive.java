/*
 * Replacement for the kSOAP 2 SOAP client library the app was built with (not served by any
 * registry). A leaf value of a reply: its text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String text;

    /**
     * kSOAP 2 also takes a namespace and name here.
     */
    public SoapPrimitive(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
