/*
 * Tests the schedule screen for the seed student. Each test opens it through the menu with
 * schedule() and waits for its four rows with list(). The first test reads the rows as they first
 * load. The second follows each started intent from the schedule to the conduct-code screen and
 * back, then checks the server's database. The third follows the PDF button to the viewer intent
 * and reads the file the PDF screen left in its cache directory.
 */
package cyvirex.uis.edu.co.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cyvirex.uis.edu.co.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import org.junit.Test;

public class ScheduleTest extends StubTest {

    /**
     * Logs in the seed student through menu(), taps the schedule entry and builds the activity
     * from the intent the menu started, so each call begins with a fresh login.
     */
    private static HorarioActivity schedule() {
        return open(menu(), R.id.btnHorario, HorarioActivity.class);
    }

    /**
     * Builds a new row view for the position (no recycled view) and returns the whole row, unlike
     * the inherited row(list, position, id), which returns one field's text; this lets the test
     * check a field's visibility.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void theScheduleShowsTheClassesWithoutVirtualRoomsUntilTheCodeIsAccepted() {
        HorarioActivity schedule = schedule();
        // Waiting for exactly four rows means the background load has finished before any row is
        // read.
        ListView classes = list(schedule, R.id.lvHorario, 4);
        assertTrue(row(classes, 0, R.id.tvAsignatura).startsWith("22951-"));
        assertTrue(row(classes, 0, R.id.tvDiaHora).endsWith("07:00 - 09:00"));
        // Row 1 is the row that shows a room link once the code is accepted, so here its room
        // field must still be hidden while the accept button shows.
        assertEquals(View.GONE, row(classes, 1).findViewById(R.id.tvSalaVirtual).getVisibility());
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.btnCodigoConducta).getVisibility());
    }

    @Test
    public void acceptingTheConductCodeShowsTheVirtualRooms() throws Exception {
        HorarioActivity schedule = schedule();
        list(schedule, R.id.lvHorario, 4);
        schedule.findViewById(R.id.btnCodigoConducta).performClick();
        // Robolectric only records started intents, so each next screen is built here from the
        // intent its predecessor started.
        CodigoConductaLineaActivity code = start(CodigoConductaLineaActivity.class, nextStarted(schedule));
        code.findViewById(R.id.btnAceptarCodigoConducta).performClick();
        // Accepting starts a new schedule screen, and that new instance must show the links and
        // hide the button.
        HorarioActivity after = start(HorarioActivity.class, nextStarted(code));
        ListView classes = list(after, R.id.lvHorario, 4);
        assertTrue(row(classes, 1, R.id.tvSalaVirtual).endsWith("https://aulas.virtual.example/bd-b2"));
        assertEquals(View.GONE, after.findViewById(R.id.btnCodigoConducta).getVisibility());
        // The acceptance must also reach the server: its conducta_linea table must hold a row with
        // 2150001, the code menu() logs in with.
        try (ResultSet accepted = server.database().createStatement().executeQuery("SELECT codigo_estudiante FROM conducta_linea")) {
            assertTrue(accepted.next());
            assertEquals(2150001, accepted.getInt(1));
        }
    }

    @Test
    public void thePdfHoldsTheScheduleAndGoesToAViewer() throws Exception {
        HorarioActivity schedule = schedule();
        list(schedule, R.id.lvHorario, 4);
        schedule.findViewById(R.id.btnPdfHorario).performClick();
        PdfHorarioActivity pdf = start(PdfHorarioActivity.class, nextStarted(schedule));
        // The file is read only after the viewer intent has appeared.
        Intent viewer = nextStarted(pdf);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // ISO-8859-1 maps every byte to one char, so the binary PDF decodes without errors and its
        // plain text can be searched.
        String content = new String(Files.readAllBytes(new File(pdf.getCacheDir(), "horario.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF"));
        assertTrue(content.contains("ESTRUCTURAS DE DATOS"));
        assertTrue(content.contains("ETICA"));
    }
}
