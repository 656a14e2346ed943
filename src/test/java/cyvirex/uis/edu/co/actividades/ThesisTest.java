/*
 * Tests the thesis-defence requests list and its detail screen for several logins against the test
 * server. The first test covers the seed student's two-row list, a one-row list whose detail has
 * no graders, and the empty message for a student with no requests. The second checks the
 * directors, graders, co-authors and project grade of thesis 12. The third edits the server's
 * database before loading, then checks that what the lookups no longer find shows as blank text.
 */
package cyvirex.uis.edu.co.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import cyvirex.uis.edu.co.R;

import java.sql.Statement;
import org.junit.Test;

public class ThesisTest extends StubTest {

    @Test
    public void theRequestsListTheThesesWithStatusAndDates() {
        SolicitudSustentacionGradoActivity requests = open(menu(), R.id.btnSustentaciones, SolicitudSustentacionGradoActivity.class);
        ListView theses = list(requests, R.id.lvSustentaciones, 2);
        // For the seed student logged in by menu(), row 0 is thesis 12 and row 1 is thesis 7.
        assertTrue(row(theses, 0, R.id.tvCodigoTrabajo).endsWith("12"));
        assertTrue(row(theses, 0, R.id.tvTitulo).contains("Sistema de recomendacion de asignaturas"));
        assertTrue(row(theses, 0, R.id.tvFechaProgramada).endsWith("2026-12-05"));
        assertTrue(row(theses, 0, R.id.tvSitio).contains("Auditorio ingenieria de sistemas"));
        assertTrue(row(theses, 1, R.id.tvCodigoTrabajo).endsWith("7"));

        // A second login in the same test, as a Derecho student whose list has a single request.
        MenuActivity single = start(MenuActivity.class, nextStarted(login("Pregrado presencial", "Derecho", "2160004", "clave246")));
        SolicitudSustentacionGradoActivity one = open(single, R.id.btnSustentaciones, SolicitudSustentacionGradoActivity.class);
        // performItemClick on the shadow fires the list's item-click listener, which must start
        // the detail screen.
        shadowOf(list(one, R.id.lvSustentaciones, 1)).performItemClick(0);
        DetalleSustentacionActivity alone = start(DetalleSustentacionActivity.class, nextStarted(one));
        assertTrue(row(list(alone, R.id.lvDirectores, 1), 0, R.id.tvNombreDirector).contains("Marta Elena Suarez Pinto"));
        // isShown is true only when the view and all its ancestors are visible, so the no-graders
        // message must actually be displayed.
        assertTrue(alone.findViewById(R.id.noCalificadores).isShown());
        assertTrue(row(list(alone, R.id.lvTrabajosEstudiante, 1), 0, R.id.tvNombreEstudiante).contains("Castro Vega Diana"));

        // A third login, of a posgrado student with no requests: no rows ever load, so the test
        // waits for the empty message instead of calling list().
        MenuActivity other = start(MenuActivity.class, nextStarted(login("Posgrado", "Maestria En Informatica", "2180003", "clave789")));
        SolicitudSustentacionGradoActivity none = open(other, R.id.btnSustentaciones, SolicitudSustentacionGradoActivity.class);
        waitFor(() -> none.findViewById(R.id.tvNoSolicitudSustentacion).isShown());
        assertEquals(none.getString(R.string.sinSustentaciones), text(none, R.id.tvNoSolicitudSustentacion));
    }

    @Test
    public void theDetailShowsDirectorsGradersAndCoAuthors() {
        SolicitudSustentacionGradoActivity requests = open(menu(), R.id.btnSustentaciones, SolicitudSustentacionGradoActivity.class);
        // Row 0 is thesis 12, whose detail has two directors, two graders and two co-authors.
        shadowOf(list(requests, R.id.lvSustentaciones, 2)).performItemClick(0);
        DetalleSustentacionActivity detail = start(DetalleSustentacionActivity.class, nextStarted(requests));
        ListView directors = list(detail, R.id.lvDirectores, 2);
        assertTrue(row(directors, 0, R.id.tvNombreDirector).contains("Jorge Luis Martinez Diaz"));
        assertTrue(row(directors, 1, R.id.tvTipoDirector).contains("Externo"));
        ListView graders = list(detail, R.id.lvCalificadores, 2);
        assertTrue(row(graders, 0, R.id.tvNotaNumericaCalificador).endsWith("4.6"));
        assertTrue(row(graders, 1, R.id.tvNombreCalificador).contains("Laura Smith"));
        ListView authors = list(detail, R.id.lvTrabajosEstudiante, 2);
        assertTrue(row(authors, 1, R.id.tvNombreEstudiante).contains("Ruiz Leon Pedro"));
        // The grade line is the label resource, one space and the grade word.
        assertEquals(detail.getString(R.string.notaProyecto) + " MERITORIO", text(detail, R.id.tvNotaProyecto));
    }

    @Test
    public void whatTheLookupsDoNotFindIsListedBlank() throws Exception {
        // The edits run before any screen is opened, so the service answers from the changed
        // tables.
        Statement sql = server.database().createStatement();
        sql.execute("DELETE FROM persona WHERE documento = 45678901");
        sql.execute("DELETE FROM estudiante WHERE codigo = 2150003");
        // The title column must first accept null before the update can set it to null.
        sql.execute("ALTER TABLE trabajo_grado ALTER COLUMN titulo SET NULL");
        sql.execute("UPDATE trabajo_grado SET titulo = NULL WHERE codigo = 12");
        SolicitudSustentacionGradoActivity requests = open(menu(), R.id.btnSustentaciones, SolicitudSustentacionGradoActivity.class);
        ListView theses = list(requests, R.id.lvSustentaciones, 2);
        // A null title shows as empty text rather than as the word null.
        assertEquals("", row(theses, 0, R.id.tvTitulo));
        shadowOf(theses).performItemClick(0);
        DetalleSustentacionActivity detail = start(DetalleSustentacionActivity.class, nextStarted(requests));
        // A name that is not found gives the label, one space and nothing more, in row 1 of each
        // detail list.
        assertEquals(detail.getString(R.string.nombreDirector) + " ", row(list(detail, R.id.lvDirectores, 2), 1, R.id.tvNombreDirector));
        assertEquals(detail.getString(R.string.nombreDirector) + " ", row(list(detail, R.id.lvCalificadores, 2), 1, R.id.tvNombreCalificador));
        assertEquals(detail.getString(R.string.nombreEstudiantil) + " ", row(list(detail, R.id.lvTrabajosEstudiante, 2), 1, R.id.tvNombreEstudiante));
    }
}
