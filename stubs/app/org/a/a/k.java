/*
 * Replacement for the small SOAP client library the app was built with (not served by any
 * registry). A leaf value of a reply: its text.
 */
package org.a.a;

public class k {

    private final String text;

    public k(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
