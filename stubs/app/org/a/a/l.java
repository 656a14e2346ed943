/*
 * Replacement for the small SOAP client library the app was built with (not served by any
 * registry). The envelope: the outgoing body object, and after a call the incoming body object
 * in the field a.
 */
package org.a.a;

import java.util.Vector;

public class l {

    /** The incoming body object (the reply's first element under Body), set by the transport. */
    public Object a;

    private Object body;

    /** The app always asks for version 110, SOAP 1.1, the only one this envelope speaks. */
    public l(int version) {
    }

    /** Sets the outgoing body object. */
    public void a(Object body) {
        this.body = body;
    }

    public Object getBody() {
        return body;
    }

    /**
     * The response: null when the incoming body has no properties, the single property's value
     * when it has one, and a Vector of all property values in order when it has more.
     */
    public Object a() {
        j in = (j) a;
        if (in.b() == 0) {
            return null;
        }
        if (in.b() == 1) {
            return in.getProperty(0);
        }
        Vector<Object> all = new Vector<>();
        for (int index = 0; index < in.b(); index++) {
            all.add(in.getProperty(index));
        }
        return all;
    }
}
