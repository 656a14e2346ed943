/*
 * Runs SoapServiceClient against the server that StubTest provides and pins down the shape each
 * fetch method returns. A one-record reply comes back as a single wrapper object. A many-record
 * reply comes back as one object or map per record, and an empty reply comes back as null. Both a
 * rejected operation and an unreachable endpoint must reach the caller as SocketException. The
 * binary fetch is checked through the database's own per-statement counters.
 */
package cyvirex.uis.edu.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.net.SocketException;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.ksoap2.serialization.SoapObject;
import org.junit.Test;
import cyvirex.uis.edu.co.actividades.StubTest;

public class SoapServiceClientTest extends StubTest {

    /**
     * Builds the map that every call here starts from: the operation name under "metodows" plus
     * exactly one named argument. Callers add any further arguments with put, as the binary test
     * does.
     */
    private static Map<String, Object> call(String operation, String name, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put("metodows", operation);
        params.put(name, value);
        return params;
    }

    @Test
    public void oneRecordComesBackAsTheWrapperHoldingIt() throws Exception {
        List<SoapObject> reply = new SoapServiceClient().fetchObjectList(call("consultarEntornoSede", "sistema", "Sistema Academico de Pregrado"), "SEDES", "2150001", "clave123");
        assertEquals(1, reply.size());
        // With one record, the list holds a single wrapper, so the record itself has to be read
        // out of its "entorno_sede" property.
        SoapObject record = (SoapObject) reply.get(0).getProperty("entorno_sede");
        assertEquals("2026", record.getPropertyAsString("ano"));
        assertEquals("2", record.getPropertyAsString("periodo"));
    }

    @Test
    public void manyRecordsComeBackOneByOne() throws Exception {
        // Passes the string "null" as the code and a real null as the password, and the reply is
        // still expected to arrive.
        List<SoapObject> objects = new SoapServiceClient().fetchObjectList(call("consultarProgramasPorSistema", "nombre_sistema", "Sistema Academico de Pregrado"), "SEDES", "null", null);
        assertEquals(3, objects.size());
        assertEquals("MEDICINA", objects.get(1).getPropertyAsString("nombre"));
        // Each element here is already the record, not a wrapper, so looking up the wrapper
        // property must throw rather than return a value.
        try {
            objects.get(0).getProperty("programas");
            fail("a record has no wrapper property");
        } catch (RuntimeException expected) {
            // the callers' unwrap pattern relies on this
        }
        // The same call through fetchMapList yields one string map per record, keyed by the
        // record's field names.
        List<Map<String, String>> rows = new SoapServiceClient().fetchMapList(call("consultarProgramasPorSistema", "nombre_sistema", "Sistema Academico de Pregrado"), "SEDES", "null", null);
        assertEquals(3, rows.size());
        assertEquals("113", rows.get(2).get("codigo"));
    }

    @Test
    public void anEmptyReplyIsNull() throws Exception {
        // An unknown system matches nothing, and that comes back as null rather than as an empty
        // list, so callers must null-check.
        assertNull(new SoapServiceClient().fetchObjectList(call("consultarEntornoSede", "sistema", "Sistema inexistente"), "SEDES", "1", "x"));
    }

    @Test
    public void aFaultOrADeadPortIsASocketException() throws Exception {
        try {
            // An operation the server does not know makes the call fail, and the test accepts only
            // SocketException as the way that failure surfaces.
            new SoapServiceClient().fetchObjectList(call("operacionInexistente", "a", 1), "JEE8", "1", "x");
            fail("a fault must reach the caller");
        } catch (SocketException expected) {
            // as every caller expects
        }
        int port;
        // Port 0 lets the OS pick a free port, and closing the socket at once leaves that port
        // with nothing listening, so the connection below is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("cyvirex.soap.endpoint", "http://127.0.0.1:" + port + "/");
        try {
            new SoapServiceClient().fetchMapList(call("consultarVersionMovil", "id_app", 2), "SEDES", "null", null);
            fail("a dead port must reach the caller");
        } catch (SocketException expected) {
            // as every caller expects
        }
    }

    @Test
    public void aBinaryFetchSendsItsRequestOnce() throws Exception {
        // Turns on per-statement execution counts so the test can see how often the matched query
        // runs during one fetch.
        server.database().createStatement().execute("SET QUERY_STATISTICS TRUE");
        Map<String, Object> params = call("listarFormato", "codigo_estudiante", 2150001);
        params.put("codigo_programa", 111);
        params.put("ano", 2026);
        params.put("periodo", 2);
        assertNotNull(new SoapServiceClient().fetchBytes(params, "JEE8", "2150001", "clave123"));
        // An execution count of exactly 1 for the statement containing "FROM horario h JOIN" means
        // fetchBytes sent its request once; a second send would make it 2.
        try (ResultSet runs = server.database().createStatement().executeQuery(
                "SELECT EXECUTION_COUNT FROM INFORMATION_SCHEMA.QUERY_STATISTICS WHERE SQL_STATEMENT LIKE '%FROM horario h JOIN%'")) {
            assertTrue(runs.next());
            assertEquals(1, runs.getInt(1));
        }
    }
}
