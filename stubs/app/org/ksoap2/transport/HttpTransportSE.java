/*
 * Replacement for the kSOAP 2 SOAP client library the app was built with (not served by any
 * registry). The HTTP transport: posts the envelope as a SOAP 1.1 request and parses the reply
 * into the envelope. The system property cyvirex.soap.endpoint, when set, sends every request to
 * that URL instead of the one given (the request itself is unchanged).
 */
package org.ksoap2.transport;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {

    public static final String ENDPOINT_PROPERTY = "cyvirex.soap.endpoint";
    static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String INSTANCE_NS = "http://www.w3.org/2001/XMLSchema-instance";

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /** Sends the envelope's body and stores the reply's body object in envelope.bodyIn. */
    public List call(String soapAction, SoapSerializationEnvelope envelope, List headers) throws IOException {
        String target = System.getProperty(ENDPOINT_PROPERTY, url);
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            if (headers != null) {
                for (Object header : headers) {
                    HeaderProperty property = (HeaderProperty) header;
                    if (property.getValue() != null) {
                        connection.setRequestProperty(property.getName(), property.getValue());
                    }
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(write((SoapObject) envelope.getBody()).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            envelope.bodyIn = read(in, status);
            // This stub always returns null here, while kSOAP 2's call returns the reply's headers
            // as a list.
            return null;
        } finally {
            connection.disconnect();
        }
    }

    static String write(SoapObject body) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENVELOPE_NS).append("\" xmlns:i=\"").append(INSTANCE_NS).append("\">")
                .append("<v:Header/><v:Body>")
                .append("<n0:").append(body.getName()).append(" xmlns:n0=\"").append(escape(namespace(body))).append("\">");
        for (int index = 0; index < body.getPropertyCount(); index++) {
            String name = body.getPropertyName(index);
            Object value = body.getProperty(index);
            if (value == null) {
                xml.append('<').append(name).append(" i:nil=\"true\"/>");
            } else {
                xml.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
            }
        }
        return xml.append("</n0:").append(body.getName()).append("></v:Body></v:Envelope>").toString();
    }

    /** An empty namespace cannot be bound to a prefix, so it is sent as the URN of no namespace. */
    private static String namespace(SoapObject body) {
        return body.getNamespace() == null || body.getNamespace().isEmpty() ? "urn:none" : body.getNamespace();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Object read(InputStream in, int status) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("HTTP " + status + ": reply is not XML", e);
        }
        Element body = (Element) document.getElementsByTagNameNS(ENVELOPE_NS, "Body").item(0);
        Element first = body == null ? null : firstElement(body);
        if (first == null) {
            throw new IOException("HTTP " + status + ": reply has no body");
        }
        if ("Fault".equals(first.getLocalName())) {
            Node reason = first.getElementsByTagName("faultstring").item(0);
            throw new IOException("SOAP fault: " + (reason == null ? "" : reason.getTextContent()));
        }
        return toObject(first);
    }

    private static Element firstElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) child;
            }
        }
        return null;
    }

    private static SoapObject toObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element property = (Element) child;
            Object value;
            if (firstElement(property) != null) {
                value = toObject(property);
            } else if ("true".equals(property.getAttributeNS(INSTANCE_NS, "nil"))) {
                value = null;
            } else {
                value = new SoapPrimitive(property.getTextContent());
            }
            object.addProperty(property.getLocalName(), value);
        }
        return object;
    }
}
