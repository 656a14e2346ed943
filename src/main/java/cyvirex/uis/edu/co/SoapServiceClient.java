/*
 * Sends SOAP requests through ksoap2 to one of three backends and returns each reply as
 * SoapObjects, string maps or decoded bytes. Each public fetch method checks its arguments and
 * picks a url and namespace by the mode string: "MOODLE", "JEE8" or anything else. It moves the
 * "metodows" entry from the caller's parameters into a metadata map and hands both to the matching
 * callSoap method. Each callSoap method builds the request, tries the send up to three times with
 * the student code and password as HTTP headers, then shapes the response. Failures reach fetch
 * callers only as a bare SocketException.
 */
package cyvirex.uis.edu.co;

import cyvirex.uis.edu.co.helpers.CampusCatalog;

import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Holds no fields, so every call builds its own endpoint metadata, envelope and transport and
 * shares no state with other calls.
 */
public class SoapServiceClient {

    /**
     * Returns the reply as raw SoapObjects, or null when the arguments fail the guard below or the
     * reply has no properties. The caller's parameters map loses its "metodows" entry, and every
     * other entry becomes a request argument.
     */
    public List<SoapObject> fetchObjectList(Map<String, Object> parameters, String communicationMode, String studentCode, String password) throws SocketException {
        List<SoapObject> result = null;
        try {
            // The mode must be non-null and non-empty, and "metodows" must be present and not
            // blank after trim. Otherwise no request is sent and null is returned. For example, a
            // metodows of "  " skips the call.
            if (communicationMode != null && !communicationMode.equals("") && parameters != null && parameters.get("metodows") != null && !parameters.get("metodows").toString().trim().equals("")) {
                // Collects the three keys that callSoapObjectList requires: "url", "namespace" and
                // "metodows". A missing key makes it return null without sending anything.
                Map<String, String> metadata = new HashMap<>();

                // Each mode branch passes fixed strings through CampusCatalog.unscramble and
                // stores the results as the endpoint url and the namespace. Only the literal
                // "MOODLE" matches, since equals is case-sensitive.
                if (communicationMode != null && communicationMode.equals("MOODLE")) {
                    if ("S".equals("S"))
                        metadata.put("url", new CampusCatalog().unscramble("QmFzZTY0MTE4QmFzZTY0MTE0QmFzZTY0MTAxQmFzZTY0ODNCYXNlNjQ5OEJhc2U2NDEwMUJhc2U2NDg3QmFzZTY0MTAxQmFzZTY0MTA4QmFzZTY0MTAwQmFzZTY0MTExQmFzZTY0MTExQmFzZTY0NzdCYXNlNjQ0N0Jhc2U2NDExOEJhc2U2NDExNEJhc2U2NDEwMUJhc2U2NDExNUJhc2U2NDQ1QmFzZTY0OThCYXNlNjQxMDFCYXNlNjQxMTlCYXNlNjQ0NUJhc2U2NDEwMUJhc2U2NDEwOEJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDEwOUJhc2U2NDQ3QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NDZCYXNlNjQxMTlCYXNlNjQxMTlCYXNlNjQxMTlCYXNlNjQ0N0Jhc2U2NDQ3QmFzZTY0NThCYXNlNjQxMTVCYXNlNjQxMTJCYXNlNjQxMTZCYXNlNjQxMTZCYXNlNjQxMDQ="));
                    else
                        metadata.put("url", new CampusCatalog().unscramble("QmFzZTY0MTE4QmFzZTY0MTE0QmFzZTY0MTAxQmFzZTY0ODNCYXNlNjQ5OEJhc2U2NDEwMUJhc2U2NDg3QmFzZTY0MTAxQmFzZTY0MTA4QmFzZTY0MTAwQmFzZTY0MTExQmFzZTY0MTExQmFzZTY0NzdCYXNlNjQ0N0Jhc2U2NDExOEJhc2U2NDExNEJhc2U2NDEwMUJhc2U2NDExNUJhc2U2NDQ1QmFzZTY0OThCYXNlNjQxMDFCYXNlNjQxMTlCYXNlNjQ0NUJhc2U2NDEwMUJhc2U2NDEwOEJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDEwOUJhc2U2NDQ3QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NDZCYXNlNjQxMTBCYXNlNjQ5N0Jhc2U2NDExNUJhc2U2NDEwNUJhc2U2NDk3QmFzZTY0MTAyQmFzZTY0NDdCYXNlNjQ0N0Jhc2U2NDU4QmFzZTY0MTE1QmFzZTY0MTEyQmFzZTY0MTE2QmFzZTY0MTE2QmFzZTY0MTA0"));
                    // The namespace is stored after the url and is used by callSoapObjectList to
                    // build the request element.
                    metadata.put("namespace", new CampusCatalog().unscramble("QmFzZTY0NDdCYXNlNjQxMTFCYXNlNjQ5OUJhc2U2NDQ2QmFzZTY0MTE3QmFzZTY0MTAwQmFzZTY0MTAxQmFzZTY0NDZCYXNlNjQxMTVCYXNlNjQxMDVCYXNlNjQxMTdCYXNlNjQ0NkJhc2U2NDExOEJhc2U2NDExNEJhc2U2NDEwMUJhc2U2NDExNUJhc2U2NDk4QmFzZTY0MTAxQmFzZTY0MTE5QmFzZTY0MTAxQmFzZTY0MTA4QmFzZTY0MTAwQmFzZTY0MTExQmFzZTY0MTExQmFzZTY0MTA5QmFzZTY0NDdCYXNlNjQ0N0Jhc2U2NDU4QmFzZTY0MTEyQmFzZTY0MTE2QmFzZTY0MTE2QmFzZTY0MTA0"));
                } else if (communicationMode != null && communicationMode.equals("JEE8")) {
                    if ("S".equals("S"))
                        metadata.put("url", new CampusCatalog().unscramble("QmFzZTY0MTAzQmFzZTY0MTAxQmFzZTY0MTE1QmFzZTY0MTE1QmFzZTY0ODdCYXNlNjQ0N0Jhc2U2NDgzQmFzZTY0ODdCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMTZCYXNlNjQxMTBCYXNlNjQ5N0Jhc2U2NDEwNUJhc2U2NDEwMEJhc2U2NDExN0Jhc2U2NDExNkJhc2U2NDExNUJhc2U2NDEwMUJhc2U2NDQ3QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NDZCYXNlNjQxMTlCYXNlNjQxMTlCYXNlNjQxMTlCYXNlNjQ0N0Jhc2U2NDQ3QmFzZTY0NThCYXNlNjQxMTVCYXNlNjQxMTJCYXNlNjQxMTZCYXNlNjQxMTZCYXNlNjQxMDQ="));
                    else
                        metadata.put("url", new CampusCatalog().unscramble("QmFzZTY0MTAzQmFzZTY0MTAxQmFzZTY0MTE1QmFzZTY0MTE1QmFzZTY0ODdCYXNlNjQ0N0Jhc2U2NDgzQmFzZTY0ODdCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMTZCYXNlNjQxMTBCYXNlNjQ5N0Jhc2U2NDEwNUJhc2U2NDEwMEJhc2U2NDExN0Jhc2U2NDExNkJhc2U2NDExNUJhc2U2NDEwMUJhc2U2NDQ3QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NDZCYXNlNjQxMTBCYXNlNjQ5N0Jhc2U2NDExNUJhc2U2NDEwNUJhc2U2NDk3QmFzZTY0MTAyQmFzZTY0NDdCYXNlNjQ0N0Jhc2U2NDU4QmFzZTY0MTE1QmFzZTY0MTEyQmFzZTY0MTE2QmFzZTY0MTE2QmFzZTY0MTA0"));
                    // The JEE8 namespace string differs from the MOODLE one, so the two modes
                    // build requests in different namespaces.
                    metadata.put("namespace", new CampusCatalog().unscramble("QmFzZTY0NDdCYXNlNjQxMTFCYXNlNjQ5OUJhc2U2NDQ2QmFzZTY0MTE3QmFzZTY0MTAwQmFzZTY0MTAxQmFzZTY0NDZCYXNlNjQxMTVCYXNlNjQxMDVCYXNlNjQxMTdCYXNlNjQ0NkJhc2U2NDgzQmFzZTY0ODdCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMTZCYXNlNjQxMTBCYXNlNjQ5N0Jhc2U2NDEwNUJhc2U2NDEwMEJhc2U2NDExN0Jhc2U2NDExNkJhc2U2NDExNUJhc2U2NDEwMUJhc2U2NDQ3QmFzZTY0NDdCYXNlNjQ1OEJhc2U2NDExMkJhc2U2NDExNkJhc2U2NDExNkJhc2U2NDEwNA=="));
                } else {
                    // Any mode that is non-empty but is neither "MOODLE" nor "JEE8" falls through
                    // to this third url and namespace pair.
                    if ("S".equals("S"))
                        metadata.put("url", new CampusCatalog().unscramble("QmFzZTY0MTE1QmFzZTY0MTAxQmFzZTY0OTlCYXNlNjQxMDVCYXNlNjQxMThCYXNlNjQxMTRCYXNlNjQxMDFCYXNlNjQ4M0Jhc2U2NDk4QmFzZTY0MTAxQmFzZTY0ODdCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMDBCYXNlNjQxMDFCYXNlNjQ4M0Jhc2U2NDEwOEJhc2U2NDEwMUJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDc3QmFzZTY0NDdCYXNlNjQxMThCYXNlNjQxMTRCYXNlNjQxMDFCYXNlNjQxMTVCYXNlNjQ0NUJhc2U2NDk4QmFzZTY0MTAxQmFzZTY0MTE5QmFzZTY0NDVCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMDBCYXNlNjQxMDFCYXNlNjQxMTVCYXNlNjQ0NUJhc2U2NDEwMUJhc2U2NDEwOEJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDEwOUJhc2U2NDQ3QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NDZCYXNlNjQxMTlCYXNlNjQxMTlCYXNlNjQxMTlCYXNlNjQ0N0Jhc2U2NDQ3QmFzZTY0NThCYXNlNjQxMTVCYXNlNjQxMTJCYXNlNjQxMTZCYXNlNjQxMTZCYXNlNjQxMDQ="));
                    else
                        metadata.put("url", new CampusCatalog().unscramble("QmFzZTY0MTE1QmFzZTY0MTAxQmFzZTY0OTlCYXNlNjQxMDVCYXNlNjQxMThCYXNlNjQxMTRCYXNlNjQxMDFCYXNlNjQ4M0Jhc2U2NDk4QmFzZTY0MTAxQmFzZTY0ODdCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMDBCYXNlNjQxMDFCYXNlNjQ4M0Jhc2U2NDEwOEJhc2U2NDEwMUJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDc3QmFzZTY0NDdCYXNlNjQxMThCYXNlNjQxMTRCYXNlNjQxMDFCYXNlNjQxMTVCYXNlNjQ0NUJhc2U2NDk4QmFzZTY0MTAxQmFzZTY0MTE5QmFzZTY0NDVCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMDBCYXNlNjQxMDFCYXNlNjQxMTVCYXNlNjQ0NUJhc2U2NDEwMUJhc2U2NDEwOEJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDEwOUJhc2U2NDQ3QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NDZCYXNlNjQxMTBCYXNlNjQ5N0Jhc2U2NDExNUJhc2U2NDEwNUJhc2U2NDk3QmFzZTY0MTAyQmFzZTY0NDdCYXNlNjQ0N0Jhc2U2NDU4QmFzZTY0MTE1QmFzZTY0MTEyQmFzZTY0MTE2QmFzZTY0MTE2QmFzZTY0MTA0"));

                    metadata.put("namespace", new CampusCatalog().unscramble("QmFzZTY0NDdCYXNlNjQxMTFCYXNlNjQ5OUJhc2U2NDQ2QmFzZTY0MTE3QmFzZTY0MTAwQmFzZTY0MTAxQmFzZTY0NDZCYXNlNjQxMTVCYXNlNjQxMDVCYXNlNjQxMTdCYXNlNjQ0NkJhc2U2NDEwMUJhc2U2NDEwOEJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDEwOUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTExQmFzZTY0MTA1QmFzZTY0OTlCYXNlNjQxMDVCYXNlNjQxMThCYXNlNjQxMTRCYXNlNjQxMDFCYXNlNjQxMTVCYXNlNjQ0N0Jhc2U2NDQ3QmFzZTY0NThCYXNlNjQxMTJCYXNlNjQxMTZCYXNlNjQxMTZCYXNlNjQxMDQ="));
                }

                // The cast requires the "metodows" value to be a String. Any other type throws
                // ClassCastException, which the catch below turns into SocketException.
                metadata.put("metodows", (String) parameters.get("metodows"));
                // Removing the key before the call keeps the method name from also being sent as a
                // request argument. This changes the caller's map, so reusing it for a second
                // fetch fails the guard unless "metodows" is put back.
                parameters.remove("metodows");
                // Whatever callSoapObjectList returns is passed on unchanged, including null when
                // the reply has zero properties.
                result = callSoapObjectList(parameters, metadata, studentCode, password);
            }
            // Reaching this line without the guard passing returns the initial null.
            return result;
        } catch (Exception e) {
            // Any exception is replaced by a new SocketException with no message or cause,
            // including a ClassCastException or an error from callSoapObjectList. The only trace
            // of the real error is the Log.e call inside callSoapObjectList.
            throw new SocketException();
        }
    }

    /**
     * Sends one request built from metadata's namespace and metodows, with every parameters entry
     * added as an argument. studentCode and password are sent as the values of the headers
     * "xxx" and "yyy". Any failure is logged and rethrown wrapped in Exception.
     */
    public List<SoapObject> callSoapObjectList(Map<String, Object> parameters, Map<String, String> metadata, String studentCode, String password) throws Exception {
        // The outer try catches failures from building the request, from all three sends and from
        // reading the reply. It logs them and rethrows them wrapped.
        try {
            // permitAll lifts every StrictMode check for the calling thread, so the blocking
            // network call below is not flagged. The policy stays in force on that thread after
            // this method returns.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // If any of the three metadata keys is null, the method sends nothing and reaches the
            // final return null.
            if (metadata != null && metadata.get("namespace") != null && metadata.get("url") != null && metadata.get("metodows") != null) {
                // The request element takes its name from "metodows" within the namespace, and
                // each parameter is added as a child property.
                SoapObject s = new SoapObject(metadata.get("namespace"), metadata.get("metodows"));
                if (parameters != null) {
                    // The map's key order sets the order of request arguments. With a HashMap that
                    // order is not insertion order. A key that is not a String throws
                    // ClassCastException here.
                    java.util.Set pset = parameters.keySet();
                    Iterator pit = pset.iterator();
                    while (pit.hasNext()) {
                        String key = (String) pit.next();
                        s.addProperty(key, parameters.get(key));
                    }
                }
                // 110 is ksoap2's SOAP 1.1 envelope version. The same envelope object is reused
                // for every attempt in the retry loop.
                SoapSerializationEnvelope soap = new SoapSerializationEnvelope(110);
                soap.setOutputSoapObject(s);
                HttpTransportSE transport = null;
                // Up to three attempts; only the first one uses the long timeout
                int intento = 1;
                // The counter doubles as the exit flag: success sets it to 4, which ends the loop.
                while (intento <= 3) {
                    try {
                        // Only attempt 1 uses the long timeout: 30000 ms when the method is
                        // "enviarCorreo", 20000 ms for any other method. Attempts 2 and 3 use 5000
                        // ms.
                        if (intento == 1) {
                            if (metadata.get("metodows").equals("enviarCorreo")) {
                                transport = new HttpTransportSE(metadata.get("url"), 30000);
                            } else {
                                transport = new HttpTransportSE(metadata.get("url"), 20000);
                            }
                        } else {
                            // A new transport is built on each retry, so no connection state
                            // carries over from a failed attempt.
                            transport = new HttpTransportSE(metadata.get("url"), 5000);
                        }
                        // The header list is rebuilt on every attempt with the same two values.
                        // studentCode goes under "xxx" and password under "yyy".
                        ArrayList<HeaderProperty> headers = new ArrayList<>();
                        headers.add(new HeaderProperty("xxx", studentCode));
                        headers.add(new HeaderProperty("yyy", password));
                        // On success the call fills soap.bodyIn with the parsed reply body, which
                        // is read after the loop.
                        transport.call("", soap, headers);
                        // Setting 4 rather than breaking leaves the loop through its own
                        // condition, because 4 exceeds the limit of 3.
                        intento = 4;
                    } catch (Exception e) {
                        // Worked trace: failures on attempts 1 and 2 raise the counter to 2 and
                        // then 3. The third failure raises it to 4, and only then is the exception
                        // rethrown.
                        intento++;
                        // Earlier failures are swallowed without logging. Only the third cause is
                        // kept, wrapped in a new Exception.
                        if (intento == 4) {
                            throw new Exception(e);
                        }
                    }
                }
                // The cast assumes bodyIn is a SoapObject. A fault reply is not one, so the cast
                // throws into the outer catch. A body with exactly one property is returned whole,
                // not just its child.
                if (((SoapObject) soap.bodyIn).getPropertyCount() == 1) {
                    List<SoapObject> lista = new ArrayList<>();
                    Map<String, String> mapa = new HashMap<>();
                    // The list holds the response body itself, so callers read the single result
                    // as a child property of element 0.
                    lista.add((SoapObject) soap.bodyIn);
                    return lista;
                } else if (((SoapObject) soap.bodyIn).getPropertyCount() >= 2) {
                    // The generic type is not checked at runtime. A non-SoapObject element only
                    // fails when the loop below reads it.
                    Vector<SoapObject> resultVector = (Vector<SoapObject>) soap.getResponse();
                    if (resultVector != null && resultVector.size() > 0) {
                        List<SoapObject> objList = new ArrayList<>();
                        try {
                            // Each element is cast to SoapObject as it is read. A primitive child
                            // throws ClassCastException, which the inner catch handles.
                            for (SoapObject r : resultVector) {
                                objList.add(r);
                            }
                            return objList;
                        } catch (Exception emm) {
                            // The fallback appends the whole body after any elements already
                            // copied. For example, if the third element is a primitive, the list
                            // ends up with two elements plus the body.
                            objList.add((SoapObject) soap.bodyIn);
                            return objList;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Only the exception's toString is logged under tag "socket", without a stack trace,
            // before it is wrapped again.
            Log.e("socket", e.toString());
            throw new Exception(e);
        }
        // Reached when metadata lacks a required key, when the body has no properties, or when
        // getResponse yields an empty or null Vector.
        return null;
    }


    /**
     * Works like callSoapObjectList for the request, headers and retries. The difference is that
     * each reply object is flattened into a map from property name to its string value.
     */
    public List<Map<String, String>> callSoapMapList(Map<String, Object> parameters, Map<String, String> metadata,
                                                     String studentCode, String password) throws Exception {
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // A missing url, namespace or metodows skips the request and returns null instead of
            // throwing.
            if (metadata != null && metadata.get("namespace") != null && metadata.get("url") != null && metadata.get("metodows") != null) {
                SoapObject s = new SoapObject(metadata.get("namespace"), metadata.get("metodows"));

                if (parameters != null) {
                    java.util.Set pset = parameters.keySet();
                    Iterator pit = pset.iterator();
                    while (pit.hasNext()) {
                        String key = (String) pit.next();
                        s.addProperty(key, parameters.get(key));
                    }
                }

                // This uses the same SOAP 1.1 envelope setting as callSoapObjectList. Request
                // arguments are added in the map's key order.
                SoapSerializationEnvelope soap = new SoapSerializationEnvelope(110);
                soap.setOutputSoapObject(s);

                HttpTransportSE transport = null;
                // Up to three attempts; only the first one uses the long timeout
                int intento = 1;
                // The retry rules match callSoapObjectList: a 30000 or 20000 ms first attempt,
                // then two 5000 ms attempts, with the last failure rethrown.
                while (intento <= 3) {
                    try {
                        if (intento == 1) {
                            if (metadata.get("metodows").equals("enviarCorreo")) {
                                transport = new HttpTransportSE(metadata.get("url"), 30000);
                            } else {
                                transport = new HttpTransportSE(metadata.get("url"), 20000);
                            }
                        } else {
                            transport = new HttpTransportSE(metadata.get("url"), 5000);
                        }

                        ArrayList<HeaderProperty> headers = new ArrayList<>();
                        headers.add(new HeaderProperty("xxx", studentCode));
                        headers.add(new HeaderProperty("yyy", password));
                        // The same envelope receives the reply body, so bodyIn reflects only the
                        // send that succeeded.
                        transport.call("", soap, headers);
                        intento = 4;
                    } catch (Exception e) {
                        intento++;
                        if (intento == 4) {
                            throw new Exception(e);
                        }
                    }
                }

                // For a single-property body, the body's own properties become the one map in the
                // list.
                if (((SoapObject) soap.bodyIn).getPropertyCount() == 1) {
                    SoapObject roots = (SoapObject) soap.bodyIn;
                    List<Map<String, String>> lista = new ArrayList<>();
                    Map<String, String> mapa = new HashMap<>();
                    // The loop runs from 0 to count minus 1. An upper bound of count-1 with <= is
                    // the same as < count.
                    for (int i = 0; i <= roots.getPropertyCount() - 1; i++) {
                        PropertyInfo info = new PropertyInfo();
                        roots.getPropertyInfo(i, info);
                        // Values are looked up by name. If two properties share a name, both puts
                        // store the same string and the map keeps one entry. A complex child
                        // becomes its string form.
                        mapa.put(info.getName(), roots.getPropertyAsString(info.getName()));
                    }
                    lista.add(mapa);
                    return lista;
                } else if (((SoapObject) soap.bodyIn).getPropertyCount() >= 2) {
                    // The unchecked cast only fails when an element is read as a SoapObject in the
                    // loop below.
                    Vector<SoapObject> resultVector = (Vector<SoapObject>) soap.getResponse();

                    if (resultVector != null && resultVector.size() > 0) {
                        List<Map<String, String>> objList = new ArrayList<>();
                        // There is no inner catch here. A primitive element throws
                        // ClassCastException straight into the outer catch, which logs and
                        // rethrows it.
                        for (SoapObject r : resultVector) {
                            Map<String, String> mapa = new HashMap<>();
                            // Each reply object gets its own new map, so names never collide
                            // across elements.
                            for (int j = 0; j <= r.getPropertyCount() - 1; j++) {
                                PropertyInfo info = new PropertyInfo();
                                r.getPropertyInfo(j, info);
                                // The name lookup means a repeated property name inside one
                                // element collapses to one key.
                                mapa.put(info.getName(), r.getPropertyAsString(info.getName()));
                            }
                            objList.add(mapa);
                        }
                        return objList;
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged under tag "socket" and rethrown wrapped. fetchMapList then turns
            // them into a bare SocketException.
            Log.e("socket", e.toString());
            throw new Exception(e);
        }
        // Reached when metadata is incomplete or the reply holds no usable properties.
        return null;
    }

    //binario

    public byte[] fetchBytes(Map<String, Object> parameters, String communicationMode,
                             String studentCode, String password) throws SocketException {
        // Stays null unless callSoapBytes runs and finds a non-empty payload.
        byte[] result = null;
        try {
            // The guard is the same as in fetchObjectList: a non-empty mode and a non-blank
            // "metodows", or else null is returned without a request.
            if (communicationMode != null && !communicationMode.equals("") && parameters != null &&
                    parameters.get("metodows") != null && !parameters.get("metodows").toString().trim().equals("")) {
                Map<String, String> metadata = new HashMap<>();

                // The endpoint table is the same as in fetchObjectList for each of the three mode
                // cases.
                if (communicationMode != null && communicationMode.equals("MOODLE")) {
                    if ("S".equals("S")) {
                        metadata.put("url", new CampusCatalog().unscramble("QmFzZTY0MTE4QmFzZTY0MTE0QmFzZTY0MTAxQmFzZTY0ODNCYXNlNjQ5OEJhc2U2NDEwMUJhc2U2NDg3QmFzZTY0MTAxQmFzZTY0MTA4QmFzZTY0MTAwQmFzZTY0MTExQmFzZTY0MTExQmFzZTY0NzdCYXNlNjQ0N0Jhc2U2NDExOEJhc2U2NDExNEJhc2U2NDEwMUJhc2U2NDExNUJhc2U2NDQ1QmFzZTY0OThCYXNlNjQxMDFCYXNlNjQxMTlCYXNlNjQ0NUJhc2U2NDEwMUJhc2U2NDEwOEJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDEwOUJhc2U2NDQ3QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NDZCYXNlNjQxMTlCYXNlNjQxMTlCYXNlNjQxMTlCYXNlNjQ0N0Jhc2U2NDQ3QmFzZTY0NThCYXNlNjQxMTVCYXNlNjQxMTJCYXNlNjQxMTZCYXNlNjQxMTZCYXNlNjQxMDQ="));
                    } else {
                        metadata.put("url", new CampusCatalog().unscramble("QmFzZTY0MTE4QmFzZTY0MTE0QmFzZTY0MTAxQmFzZTY0ODNCYXNlNjQ5OEJhc2U2NDEwMUJhc2U2NDg3QmFzZTY0MTAxQmFzZTY0MTA4QmFzZTY0MTAwQmFzZTY0MTExQmFzZTY0MTExQmFzZTY0NzdCYXNlNjQ0N0Jhc2U2NDExOEJhc2U2NDExNEJhc2U2NDEwMUJhc2U2NDExNUJhc2U2NDQ1QmFzZTY0OThCYXNlNjQxMDFCYXNlNjQxMTlCYXNlNjQ0NUJhc2U2NDEwMUJhc2U2NDEwOEJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDEwOUJhc2U2NDQ3QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NDZCYXNlNjQxMTBCYXNlNjQ5N0Jhc2U2NDExNUJhc2U2NDEwNUJhc2U2NDk3QmFzZTY0MTAyQmFzZTY0NDdCYXNlNjQ0N0Jhc2U2NDU4QmFzZTY0MTE1QmFzZTY0MTEyQmFzZTY0MTE2QmFzZTY0MTE2QmFzZTY0MTA0"));
                    }

                    metadata.put("namespace", new CampusCatalog().unscramble("QmFzZTY0NDdCYXNlNjQxMTFCYXNlNjQ5OUJhc2U2NDQ2QmFzZTY0MTE3QmFzZTY0MTAwQmFzZTY0MTAxQmFzZTY0NDZCYXNlNjQxMTVCYXNlNjQxMDVCYXNlNjQxMTdCYXNlNjQ0NkJhc2U2NDExOEJhc2U2NDExNEJhc2U2NDEwMUJhc2U2NDExNUJhc2U2NDk4QmFzZTY0MTAxQmFzZTY0MTE5QmFzZTY0MTAxQmFzZTY0MTA4QmFzZTY0MTAwQmFzZTY0MTExQmFzZTY0MTExQmFzZTY0MTA5QmFzZTY0NDdCYXNlNjQ0N0Jhc2U2NDU4QmFzZTY0MTEyQmFzZTY0MTE2QmFzZTY0MTE2QmFzZTY0MTA0"));
                } else if (communicationMode != null && communicationMode.equals("JEE8")) {
                    if ("S".equals("S")) {
                        metadata.put("url", new CampusCatalog().unscramble("QmFzZTY0MTAzQmFzZTY0MTAxQmFzZTY0MTE1QmFzZTY0MTE1QmFzZTY0ODdCYXNlNjQ0N0Jhc2U2NDgzQmFzZTY0ODdCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMTZCYXNlNjQxMTBCYXNlNjQ5N0Jhc2U2NDEwNUJhc2U2NDEwMEJhc2U2NDExN0Jhc2U2NDExNkJhc2U2NDExNUJhc2U2NDEwMUJhc2U2NDQ3QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NDZCYXNlNjQxMTlCYXNlNjQxMTlCYXNlNjQxMTlCYXNlNjQ0N0Jhc2U2NDQ3QmFzZTY0NThCYXNlNjQxMTVCYXNlNjQxMTJCYXNlNjQxMTZCYXNlNjQxMTZCYXNlNjQxMDQ="));
                    } else {
                        metadata.put("url", new CampusCatalog().unscramble("QmFzZTY0MTAzQmFzZTY0MTAxQmFzZTY0MTE1QmFzZTY0MTE1QmFzZTY0ODdCYXNlNjQ0N0Jhc2U2NDgzQmFzZTY0ODdCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMTZCYXNlNjQxMTBCYXNlNjQ5N0Jhc2U2NDEwNUJhc2U2NDEwMEJhc2U2NDExN0Jhc2U2NDExNkJhc2U2NDExNUJhc2U2NDEwMUJhc2U2NDQ3QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NDZCYXNlNjQxMTBCYXNlNjQ5N0Jhc2U2NDExNUJhc2U2NDEwNUJhc2U2NDk3QmFzZTY0MTAyQmFzZTY0NDdCYXNlNjQ0N0Jhc2U2NDU4QmFzZTY0MTE1QmFzZTY0MTEyQmFzZTY0MTE2QmFzZTY0MTE2QmFzZTY0MTA0"));
                    }

                    // This is the same JEE8 namespace as in fetchObjectList, so all fetch methods
                    // address a given mode the same way.
                    metadata.put("namespace", new CampusCatalog().unscramble("QmFzZTY0NDdCYXNlNjQxMTFCYXNlNjQ5OUJhc2U2NDQ2QmFzZTY0MTE3QmFzZTY0MTAwQmFzZTY0MTAxQmFzZTY0NDZCYXNlNjQxMTVCYXNlNjQxMDVCYXNlNjQxMTdCYXNlNjQ0NkJhc2U2NDgzQmFzZTY0ODdCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMTZCYXNlNjQxMTBCYXNlNjQ5N0Jhc2U2NDEwNUJhc2U2NDEwMEJhc2U2NDExN0Jhc2U2NDExNkJhc2U2NDExNUJhc2U2NDEwMUJhc2U2NDQ3QmFzZTY0NDdCYXNlNjQ1OEJhc2U2NDExMkJhc2U2NDExNkJhc2U2NDExNkJhc2U2NDEwNA=="));
                } else {
                    // Any other non-empty mode uses the third url and namespace pair.
                    if ("S".equals("S")) {
                        metadata.put("url", new CampusCatalog().unscramble("QmFzZTY0MTE1QmFzZTY0MTAxQmFzZTY0OTlCYXNlNjQxMDVCYXNlNjQxMThCYXNlNjQxMTRCYXNlNjQxMDFCYXNlNjQ4M0Jhc2U2NDk4QmFzZTY0MTAxQmFzZTY0ODdCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMDBCYXNlNjQxMDFCYXNlNjQ4M0Jhc2U2NDEwOEJhc2U2NDEwMUJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDc3QmFzZTY0NDdCYXNlNjQxMThCYXNlNjQxMTRCYXNlNjQxMDFCYXNlNjQxMTVCYXNlNjQ0NUJhc2U2NDk4QmFzZTY0MTAxQmFzZTY0MTE5QmFzZTY0NDVCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMDBCYXNlNjQxMDFCYXNlNjQxMTVCYXNlNjQ0NUJhc2U2NDEwMUJhc2U2NDEwOEJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDEwOUJhc2U2NDQ3QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NDZCYXNlNjQxMTlCYXNlNjQxMTlCYXNlNjQxMTlCYXNlNjQ0N0Jhc2U2NDQ3QmFzZTY0NThCYXNlNjQxMTVCYXNlNjQxMTJCYXNlNjQxMTZCYXNlNjQxMTZCYXNlNjQxMDQ="));
                    } else {
                        metadata.put("url", new CampusCatalog().unscramble("QmFzZTY0MTE1QmFzZTY0MTAxQmFzZTY0OTlCYXNlNjQxMDVCYXNlNjQxMThCYXNlNjQxMTRCYXNlNjQxMDFCYXNlNjQ4M0Jhc2U2NDk4QmFzZTY0MTAxQmFzZTY0ODdCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMDBCYXNlNjQxMDFCYXNlNjQ4M0Jhc2U2NDEwOEJhc2U2NDEwMUJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDc3QmFzZTY0NDdCYXNlNjQxMThCYXNlNjQxMTRCYXNlNjQxMDFCYXNlNjQxMTVCYXNlNjQ0NUJhc2U2NDk4QmFzZTY0MTAxQmFzZTY0MTE5QmFzZTY0NDVCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMDBCYXNlNjQxMDFCYXNlNjQxMTVCYXNlNjQ0NUJhc2U2NDEwMUJhc2U2NDEwOEJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDEwOUJhc2U2NDQ3QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NDZCYXNlNjQxMTBCYXNlNjQ5N0Jhc2U2NDExNUJhc2U2NDEwNUJhc2U2NDk3QmFzZTY0MTAyQmFzZTY0NDdCYXNlNjQ0N0Jhc2U2NDU4QmFzZTY0MTE1QmFzZTY0MTEyQmFzZTY0MTE2QmFzZTY0MTE2QmFzZTY0MTA0"));
                    }

                    metadata.put("namespace", new CampusCatalog().unscramble("QmFzZTY0NDdCYXNlNjQxMTFCYXNlNjQ5OUJhc2U2NDQ2QmFzZTY0MTE3QmFzZTY0MTAwQmFzZTY0MTAxQmFzZTY0NDZCYXNlNjQxMTVCYXNlNjQxMDVCYXNlNjQxMTdCYXNlNjQ0NkJhc2U2NDEwMUJhc2U2NDEwOEJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDEwOUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTExQmFzZTY0MTA1QmFzZTY0OTlCYXNlNjQxMDVCYXNlNjQxMThCYXNlNjQxMTRCYXNlNjQxMDFCYXNlNjQxMTVCYXNlNjQ0N0Jhc2U2NDQ3QmFzZTY0NThCYXNlNjQxMTJCYXNlNjQxMTZCYXNlNjQxMTZCYXNlNjQxMDQ="));
                }
                // The String cast fails for non-String values, and that failure ends up as
                // SocketException.
                metadata.put("metodows", (String) parameters.get("metodows"));
                // Removing the key changes the caller's map, so it must be refilled before it is
                // used again.
                parameters.remove("metodows");
                // The result is decoded bytes, or null when the reply is empty.
                result = callSoapBytes(parameters, metadata, studentCode, password);
            }
            // Returns null both when the guard fails and when the reply carries no data. Callers
            // cannot tell the two apart.
            return result;
        } catch (Exception e) {
            // The cause is dropped. Only the Log.e in callSoapBytes records it.
            throw new SocketException();
        }
    }

    /**
     * Same flow as fetchObjectList, but the reply is returned as a list of name-to-string maps
     * built by callSoapMapList.
     */
    public List<Map<String, String>> fetchMapList(Map<String, Object> params, String communicationMode,
                                                  String studentCode, String password) throws SocketException {
        List<Map<String, String>> result = null;
        try {
            // Validation matches the other fetch methods. Failing it returns null without touching
            // params.
            if (communicationMode != null && !communicationMode.equals("")
                    && params != null && params.get("metodows") != null
                    && !params.get("metodows").toString().trim().equals("")) {

                // Filled with url and namespace by mode, and then with metodows, which
                // callSoapMapList requires.
                Map<String, String> metadata = new HashMap<>();
                if (communicationMode != null && communicationMode.equals("MOODLE")) {
                    if ("S".equals("S")) {
                        metadata.put("url", new CampusCatalog().unscramble("QmFzZTY0MTE4QmFzZTY0MTE0QmFzZTY0MTAxQmFzZTY0ODNCYXNlNjQ5OEJhc2U2NDEwMUJhc2U2NDg3QmFzZTY0MTAxQmFzZTY0MTA4QmFzZTY0MTAwQmFzZTY0MTExQmFzZTY0MTExQmFzZTY0NzdCYXNlNjQ0N0Jhc2U2NDExOEJhc2U2NDExNEJhc2U2NDEwMUJhc2U2NDExNUJhc2U2NDQ1QmFzZTY0OThCYXNlNjQxMDFCYXNlNjQxMTlCYXNlNjQ0NUJhc2U2NDEwMUJhc2U2NDEwOEJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDEwOUJhc2U2NDQ3QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NDZCYXNlNjQxMTlCYXNlNjQxMTlCYXNlNjQxMTlCYXNlNjQ0N0Jhc2U2NDQ3QmFzZTY0NThCYXNlNjQxMTVCYXNlNjQxMTJCYXNlNjQxMTZCYXNlNjQxMTZCYXNlNjQxMDQ="));
                    } else {
                        metadata.put("url", new CampusCatalog().unscramble("QmFzZTY0MTE4QmFzZTY0MTE0QmFzZTY0MTAxQmFzZTY0ODNCYXNlNjQ5OEJhc2U2NDEwMUJhc2U2NDg3QmFzZTY0MTAxQmFzZTY0MTA4QmFzZTY0MTAwQmFzZTY0MTExQmFzZTY0MTExQmFzZTY0NzdCYXNlNjQ0N0Jhc2U2NDExOEJhc2U2NDExNEJhc2U2NDEwMUJhc2U2NDExNUJhc2U2NDQ1QmFzZTY0OThCYXNlNjQxMDFCYXNlNjQxMTlCYXNlNjQ0NUJhc2U2NDEwMUJhc2U2NDEwOEJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDEwOUJhc2U2NDQ3QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NDZCYXNlNjQxMTBCYXNlNjQ5N0Jhc2U2NDExNUJhc2U2NDEwNUJhc2U2NDk3QmFzZTY0MTAyQmFzZTY0NDdCYXNlNjQ0N0Jhc2U2NDU4QmFzZTY0MTE1QmFzZTY0MTEyQmFzZTY0MTE2QmFzZTY0MTE2QmFzZTY0MTA0"));
                    }
                    metadata.put("namespace", new CampusCatalog().unscramble("QmFzZTY0NDdCYXNlNjQxMTFCYXNlNjQ5OUJhc2U2NDQ2QmFzZTY0MTE3QmFzZTY0MTAwQmFzZTY0MTAxQmFzZTY0NDZCYXNlNjQxMTVCYXNlNjQxMDVCYXNlNjQxMTdCYXNlNjQ0NkJhc2U2NDExOEJhc2U2NDExNEJhc2U2NDEwMUJhc2U2NDExNUJhc2U2NDk4QmFzZTY0MTAxQmFzZTY0MTE5QmFzZTY0MTAxQmFzZTY0MTA4QmFzZTY0MTAwQmFzZTY0MTExQmFzZTY0MTExQmFzZTY0MTA5QmFzZTY0NDdCYXNlNjQ0N0Jhc2U2NDU4QmFzZTY0MTEyQmFzZTY0MTE2QmFzZTY0MTE2QmFzZTY0MTA0"));
                } else if (communicationMode != null && communicationMode.equals("JEE8")) {
                    if ("S".equals("S")) {
                        metadata.put("url", new CampusCatalog().unscramble("QmFzZTY0MTAzQmFzZTY0MTAxQmFzZTY0MTE1QmFzZTY0MTE1QmFzZTY0ODdCYXNlNjQ0N0Jhc2U2NDgzQmFzZTY0ODdCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMTZCYXNlNjQxMTBCYXNlNjQ5N0Jhc2U2NDEwNUJhc2U2NDEwMEJhc2U2NDExN0Jhc2U2NDExNkJhc2U2NDExNUJhc2U2NDEwMUJhc2U2NDQ3QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NDZCYXNlNjQxMTlCYXNlNjQxMTlCYXNlNjQxMTlCYXNlNjQ0N0Jhc2U2NDQ3QmFzZTY0NThCYXNlNjQxMTVCYXNlNjQxMTJCYXNlNjQxMTZCYXNlNjQxMTZCYXNlNjQxMDQ="));
                    } else {
                        metadata.put("url", new CampusCatalog().unscramble("QmFzZTY0MTAzQmFzZTY0MTAxQmFzZTY0MTE1QmFzZTY0MTE1QmFzZTY0ODdCYXNlNjQ0N0Jhc2U2NDgzQmFzZTY0ODdCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMTZCYXNlNjQxMTBCYXNlNjQ5N0Jhc2U2NDEwNUJhc2U2NDEwMEJhc2U2NDExN0Jhc2U2NDExNkJhc2U2NDExNUJhc2U2NDEwMUJhc2U2NDQ3QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NDZCYXNlNjQxMTBCYXNlNjQ5N0Jhc2U2NDExNUJhc2U2NDEwNUJhc2U2NDk3QmFzZTY0MTAyQmFzZTY0NDdCYXNlNjQ0N0Jhc2U2NDU4QmFzZTY0MTE1QmFzZTY0MTEyQmFzZTY0MTE2QmFzZTY0MTE2QmFzZTY0MTA0"));
                    }
                    metadata.put("namespace", new CampusCatalog().unscramble("QmFzZTY0NDdCYXNlNjQxMTFCYXNlNjQ5OUJhc2U2NDQ2QmFzZTY0MTE3QmFzZTY0MTAwQmFzZTY0MTAxQmFzZTY0NDZCYXNlNjQxMTVCYXNlNjQxMDVCYXNlNjQxMTdCYXNlNjQ0NkJhc2U2NDgzQmFzZTY0ODdCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMTZCYXNlNjQxMTBCYXNlNjQ5N0Jhc2U2NDEwNUJhc2U2NDEwMEJhc2U2NDExN0Jhc2U2NDExNkJhc2U2NDExNUJhc2U2NDEwMUJhc2U2NDQ3QmFzZTY0NDdCYXNlNjQ1OEJhc2U2NDExMkJhc2U2NDExNkJhc2U2NDExNkJhc2U2NDEwNA=="));
                } else {
                    if ("S".equals("S")) {
                        metadata.put("url", new CampusCatalog().unscramble("QmFzZTY0MTE1QmFzZTY0MTAxQmFzZTY0OTlCYXNlNjQxMDVCYXNlNjQxMThCYXNlNjQxMTRCYXNlNjQxMDFCYXNlNjQ4M0Jhc2U2NDk4QmFzZTY0MTAxQmFzZTY0ODdCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMDBCYXNlNjQxMDFCYXNlNjQ4M0Jhc2U2NDEwOEJhc2U2NDEwMUJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDc3QmFzZTY0NDdCYXNlNjQxMThCYXNlNjQxMTRCYXNlNjQxMDFCYXNlNjQxMTVCYXNlNjQ0NUJhc2U2NDk4QmFzZTY0MTAxQmFzZTY0MTE5QmFzZTY0NDVCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMDBCYXNlNjQxMDFCYXNlNjQxMTVCYXNlNjQ0NUJhc2U2NDEwMUJhc2U2NDEwOEJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDEwOUJhc2U2NDQ3QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NDZCYXNlNjQxMTlCYXNlNjQxMTlCYXNlNjQxMTlCYXNlNjQ0N0Jhc2U2NDQ3QmFzZTY0NThCYXNlNjQxMTVCYXNlNjQxMTJCYXNlNjQxMTZCYXNlNjQxMTZCYXNlNjQxMDQ="));
                    } else {
                        metadata.put("url", new CampusCatalog().unscramble("QmFzZTY0MTE1QmFzZTY0MTAxQmFzZTY0OTlCYXNlNjQxMDVCYXNlNjQxMThCYXNlNjQxMTRCYXNlNjQxMDFCYXNlNjQ4M0Jhc2U2NDk4QmFzZTY0MTAxQmFzZTY0ODdCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMDBCYXNlNjQxMDFCYXNlNjQ4M0Jhc2U2NDEwOEJhc2U2NDEwMUJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDc3QmFzZTY0NDdCYXNlNjQxMThCYXNlNjQxMTRCYXNlNjQxMDFCYXNlNjQxMTVCYXNlNjQ0NUJhc2U2NDk4QmFzZTY0MTAxQmFzZTY0MTE5QmFzZTY0NDVCYXNlNjQxMTVCYXNlNjQxMDFCYXNlNjQxMDBCYXNlNjQxMDFCYXNlNjQxMTVCYXNlNjQ0NUJhc2U2NDEwMUJhc2U2NDEwOEJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDEwOUJhc2U2NDQ3QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NDZCYXNlNjQxMTBCYXNlNjQ5N0Jhc2U2NDExNUJhc2U2NDEwNUJhc2U2NDk3QmFzZTY0MTAyQmFzZTY0NDdCYXNlNjQ0N0Jhc2U2NDU4QmFzZTY0MTE1QmFzZTY0MTEyQmFzZTY0MTE2QmFzZTY0MTE2QmFzZTY0MTA0"));
                    }
                    metadata.put("namespace", new CampusCatalog().unscramble("QmFzZTY0NDdCYXNlNjQxMTFCYXNlNjQ5OUJhc2U2NDQ2QmFzZTY0MTE3QmFzZTY0MTAwQmFzZTY0MTAxQmFzZTY0NDZCYXNlNjQxMTVCYXNlNjQxMDVCYXNlNjQxMTdCYXNlNjQ0NkJhc2U2NDEwMUJhc2U2NDEwOEJhc2U2NDEwMEJhc2U2NDExMUJhc2U2NDExMUJhc2U2NDEwOUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTExQmFzZTY0MTA1QmFzZTY0OTlCYXNlNjQxMDVCYXNlNjQxMThCYXNlNjQxMTRCYXNlNjQxMDFCYXNlNjQxMTVCYXNlNjQ0N0Jhc2U2NDQ3QmFzZTY0NThCYXNlNjQxMTJCYXNlNjQxMTZCYXNlNjQxMTZCYXNlNjQxMDQ="));
                }
                // The method name moves from params into metadata. A non-String value throws and
                // becomes SocketException.
                metadata.put("metodows", (String) params.get("metodows"));
                // Removing the key keeps metodows out of the request arguments and changes the
                // caller's params map.
                params.remove("metodows");
                // The result passes through unchanged, including null for an empty reply.
                result = callSoapMapList(params, metadata, studentCode, password);
            }
            return result;
        } catch (Exception e) {
            // Any failure, from validation casts to the final send attempt, becomes a new
            // SocketException with no cause.
            throw new SocketException();
        }
    }

    /**
     * Sends a request like the other callSoap methods, then reads one primitive value from the
     * reply as Base64 text and returns the decoded bytes.
     */
    public byte[] callSoapBytes(Map<String, Object> parameters, Map<String, String> metadata,
                                String studentCode, String password) throws Exception {
        // Stays null for an empty or missing payload and is returned by both exits.
        byte[] result = null;

        try {
            // Lifts StrictMode restrictions on the calling thread so the synchronous network call
            // can run there.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // If a metadata key is missing, nothing is sent and the final return gives null.
            if (metadata != null && metadata.get("namespace") != null && metadata.get("url") != null && metadata.get("metodows") != null) {
                SoapObject s = new SoapObject(metadata.get("namespace"), metadata.get("metodows"));

                if (parameters != null) {
                    java.util.Set pset = parameters.keySet();
                    Iterator pit = pset.iterator();
                    while (pit.hasNext()) {
                        String key = (String) pit.next();
                        s.addProperty(key, parameters.get(key));
                    }
                }

                // SOAP 1.1 envelope, as in the other callSoap methods, reused across retries.
                SoapSerializationEnvelope soap = new SoapSerializationEnvelope(110);
                soap.setOutputSoapObject(s);

                HttpTransportSE transport = null;
                // Up to three attempts; only the first one uses the long timeout
                int intento = 1;
                // Attempt 1 waits 30000 ms for "enviarCorreo" or 20000 ms otherwise. Later
                // attempts wait 5000 ms, and the third failure is rethrown.
                while (intento <= 3) {
                    try {
                        if (intento == 1) {
                            if (metadata.get("metodows").equals("enviarCorreo")) {
                                transport = new HttpTransportSE(metadata.get("url"), 30000);
                            } else {
                                transport = new HttpTransportSE(metadata.get("url"), 20000);
                            }
                        } else {
                            transport = new HttpTransportSE(metadata.get("url"), 5000);
                        }

                        ArrayList<HeaderProperty> headers = new ArrayList<>();
                        headers.add(new HeaderProperty("xxx", studentCode));
                        headers.add(new HeaderProperty("yyy", password));
                        // Any exception from the call, including a timeout, moves on to the next
                        // attempt.
                        transport.call("", soap, headers);
                        intento = 4;
                    } catch (Exception e) {
                        // Once the counter reaches 4, the last exception is wrapped and leaves
                        // through the outer catch.
                        intento++;
                        if (intento == 4) {
                            throw new Exception(e);
                        }
                    }
                }
                // The response read below is the one from the send that succeeded in the loop.
                SoapPrimitive imageBytesSOAP = (SoapPrimitive) soap.getResponse();

                // "anyType{}" is how ksoap2 renders an empty element as a string. Such a reply is
                // treated as having no data, and null is returned.
                if (imageBytesSOAP != null && !imageBytesSOAP.toString().equals("anyType{}")) {
                    String imageByteString = imageBytesSOAP.toString();
                    // An empty string is treated as an empty response too.
                    if (!imageByteString.equals("")) {
                        // Base64.DEFAULT accepts standard Base64 and ignores line breaks.
                        // Malformed text throws IllegalArgumentException, which the outer catch
                        // rethrows.
                        byte[] imageBytes = Base64.decode(imageByteString, Base64.DEFAULT);
                        result = imageBytes;
                    }
                }
                // Returns decoded bytes, or null when the reply was null, "anyType{}" or an empty
                // string.
                return result;
            }
        } catch (Exception e) {
            Log.e("socket", e.toString());
            // A reply that is not a SoapPrimitive fails the cast above and arrives here, along
            // with transport and decode errors.
            throw new Exception(e);
        }
        // Reached only when the metadata check fails, so the value here is always the initial
        // null.
        return result;
    }

}
