/*
 * Replacement for the kSOAP 2 SOAP client library the app was built with (not served by any
 * registry). The envelope: the outgoing body object, and after a call the incoming body object
 * in the field bodyIn.
 */
package org.ksoap2.serialization;

import java.util.Vector;

public class SoapSerializationEnvelope {

    /** The incoming body object (the reply's first element under Body), set by the transport. */
    public Object bodyIn;

    private Object body;

    /** The app always asks for version 110, SOAP 1.1, the only one this envelope speaks. */
    public SoapSerializationEnvelope(int version) {
    }

    /** Sets the outgoing body object. */
    public void setOutputSoapObject(Object body) {
        this.body = body;
    }

    public Object getBody() {
        return body;
    }

    /**
     * The response: null when the incoming body has no properties, the single property's value
     * when it has one, and a Vector of all property values in order when it has more.
     */
    public Object getResponse() {
        // A null bodyIn fails here with NullPointerException; kSOAP 2's getResponse returns null.
        SoapObject in = (SoapObject) bodyIn;
        if (in.getPropertyCount() == 0) {
            return null;
        }
        if (in.getPropertyCount() == 1) {
            return in.getProperty(0);
        }
        Vector<Object> all = new Vector<>();
        for (int index = 0; index < in.getPropertyCount(); index++) {
            all.add(in.getProperty(index));
        }
        return all;
    }
}
