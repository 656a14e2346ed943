/*
 * Stand-in for the institution's academic SOAP web service, which is not reachable here. A JDK
 * HttpServer on loopback: it takes the operation from the name of the request body's element
 * (the SOAPAction is empty), runs that operation's one parameterised statement from
 * operations.sql over an in-memory H2 database made from schema.sql and seed.sql, and answers in
 * the reply shapes the app reads. Writes change the data, so later reads see them.
 *
 * Run alone: java ... soapstub.SoapStubServer [port]   (default 8089)
 */
package soapstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapStubServer {

    private static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String INSTANCE_NS = "http://www.w3.org/2001/XMLSchema-instance";
    private static final Pattern PARAMETER = Pattern.compile(":(\\w+)");
    private static final AtomicInteger DATABASES = new AtomicInteger();

    /** One operation: its kind (records, list, scalar, update, change or pdf), the item or flag name, and its SQL. */
    static class Operation {
        String kind;
        String name;
        String sql;
        List<String> parameters = new ArrayList<>();
        String ok;
        String fail;
    }

    private final HttpServer server;
    private final Connection database;
    private final Map<String, Operation> operations;

    private SoapStubServer(int port) throws Exception {
        database = DriverManager.getConnection("jdbc:h2:mem:soapstub" + DATABASES.incrementAndGet() + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
        try (Statement statement = database.createStatement()) {
            for (String script : new String[] {"schema.sql", "seed.sql"}) {
                for (String sql : resource(script).split(";\\s*\\n")) {
                    if (!sql.replaceAll("(?m)^--.*$", "").trim().isEmpty()) {
                        statement.execute(sql);
                    }
                }
            }
        }
        operations = parse(resource("operations.sql"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server with fresh data on the given loopback port (0 picks a free one). */
    public static SoapStubServer start(int port) throws Exception {
        return new SoapStubServer(port);
    }

    public static void main(String[] args) throws Exception {
        SoapStubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("SOAP stand-in listening on " + stub.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        try {
            database.createStatement().execute("SHUTDOWN");
        } catch (SQLException ignored) {
            // already closed
        }
    }

    /** The database, so a test can read what a write left there. */
    public Connection database() {
        return database;
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = SoapStubServer.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Reads "-- @op name kind [item]" headers, each followed by one statement ending in ";". */
    static Map<String, Operation> parse(String text) {
        Map<String, Operation> result = new HashMap<>();
        Operation current = null;
        StringBuilder sql = new StringBuilder();
        for (String line : text.split("\n")) {
            if (line.startsWith("-- @op ")) {
                String[] words = line.substring(7).trim().split("\\s+");
                current = new Operation();
                current.kind = words[1];
                current.name = words.length > 2 ? words[2] : null;
                result.put(words[0], current);
                sql.setLength(0);
            } else if (current != null && line.startsWith("-- @ok ")) {
                current.ok = line.substring(7).trim();
            } else if (current != null && line.startsWith("-- @fail ")) {
                current.fail = line.substring(9).trim();
            } else if (current != null && !line.startsWith("--")) {
                sql.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    String statement = sql.toString().trim();
                    statement = statement.substring(0, statement.length() - 1);
                    // Parameters are taken outside quoted literals only (a time format holds ":mm").
                    String[] parts = statement.split("'", -1);
                    for (int index = 0; index < parts.length; index += 2) {
                        Matcher matcher = PARAMETER.matcher(parts[index]);
                        while (matcher.find()) {
                            current.parameters.add(matcher.group(1));
                        }
                        parts[index] = matcher.replaceAll("?");
                    }
                    current.sql = String.join("'", parts);
                    current = null;
                }
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        try {
            Element request = bodyElement(exchange.getRequestBody().readAllBytes());
            Map<String, String> arguments = new HashMap<>();
            for (Node child = request.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    Element argument = (Element) child;
                    boolean nil = "true".equals(argument.getAttributeNS(INSTANCE_NS, "nil"));
                    arguments.put(argument.getLocalName(), nil ? null : argument.getTextContent());
                }
            }
            Operation operation = operations.get(request.getLocalName());
            if (operation == null) {
                throw new IllegalArgumentException("unknown operation " + request.getLocalName());
            }
            reply = envelope("<r:" + request.getLocalName() + "Response xmlns:r=\"urn:soapstub\">"
                    + answer(operation, arguments) + "</r:" + request.getLocalName() + "Response>");
        } catch (Exception e) {
            status = 500;
            reply = envelope("<v:Fault><faultcode>v:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></v:Fault>");
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Element bodyElement(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        Node body = document.getElementsByTagNameNS(ENVELOPE_NS, "Body").item(0);
        for (Node child = body.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) child;
            }
        }
        throw new IllegalArgumentException("empty body");
    }

    /** Runs the operation's statement and writes the reply's children. */
    private synchronized String answer(Operation operation, Map<String, String> arguments) throws SQLException {
        try (PreparedStatement statement = database.prepareStatement(operation.sql)) {
            for (int index = 0; index < operation.parameters.size(); index++) {
                statement.setObject(index + 1, arguments.get(operation.parameters.get(index)));
            }
            if (operation.kind.equals("update")) {
                return leaf(operation.name, String.valueOf(statement.executeUpdate() > 0));
            }
            if (operation.kind.equals("change")) {
                StringBuilder xml = new StringBuilder("<" + operation.name + ">");
                for (String field : (statement.executeUpdate() > 0 ? operation.ok : operation.fail).split("\\|")) {
                    xml.append(leaf(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1)));
                }
                return xml.append("</").append(operation.name).append('>').toString();
            }
            StringBuilder xml = new StringBuilder();
            String fields = null;
            int count = 0;
            try (ResultSet rows = statement.executeQuery()) {
                if (operation.kind.equals("pdf")) {
                    return leaf(operation.name, Base64.getEncoder().encodeToString(pdf(rows)));
                }
                while (rows.next()) {
                    fields = fields(rows);
                    if (operation.kind.equals("scalar")) {
                        return fields;
                    }
                    count++;
                    xml.append('<').append(operation.name).append('>').append(fields).append("</").append(operation.name).append('>');
                }
            }
            // A "list" answers a lone row flat, as a scalar, and two or more as records.
            return operation.kind.equals("list") && count == 1 ? fields : xml.toString();
        }
    }

    /** A one-page PDF (Helvetica, uncompressed) with one line of text per row. */
    static byte[] pdf(ResultSet rows) throws SQLException {
        StringBuilder text = new StringBuilder("BT /F1 10 Tf 40 800 Td 14 TL");
        while (rows.next()) {
            StringBuilder line = new StringBuilder();
            for (int column = 1; column <= rows.getMetaData().getColumnCount(); column++) {
                line.append(column > 1 ? "  " : "").append(rows.getString(column));
            }
            text.append(" (").append(line.toString().replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int index = 0; index < objects.length; index++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(index + 1).append(" 0 obj\n").append(objects[index]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** One row's columns as leaves; a column labelled "a.b" becomes leaf b inside element a. */
    private static String fields(ResultSet row) throws SQLException {
        ResultSetMetaData meta = row.getMetaData();
        Map<String, StringBuilder> nested = new LinkedHashMap<>();
        StringBuilder xml = new StringBuilder();
        for (int column = 1; column <= meta.getColumnCount(); column++) {
            String label = meta.getColumnLabel(column);
            String value = row.getString(column);
            int dot = label.indexOf('.');
            if (dot < 0) {
                xml.append(leaf(label, value));
            } else {
                nested.computeIfAbsent(label.substring(0, dot), key -> new StringBuilder()).append(leaf(label.substring(dot + 1), value));
            }
        }
        for (Map.Entry<String, StringBuilder> entry : nested.entrySet()) {
            xml.append('<').append(entry.getKey()).append('>').append(entry.getValue()).append("</").append(entry.getKey()).append('>');
        }
        return xml.toString();
    }

    private static String leaf(String name, String value) {
        return value == null ? "<" + name + " xmlns:i=\"" + INSTANCE_NS + "\" i:nil=\"true\"/>"
                : "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENVELOPE_NS + "\"><v:Body>" + body + "</v:Body></v:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
