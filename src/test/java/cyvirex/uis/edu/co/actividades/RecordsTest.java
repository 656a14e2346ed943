/*
 * Checks the record screens reached from the menu. These are the accumulated averages by period
 * and each period's grades, the course history with its text filter, and debts. They also include
 * the permanence figures with the cancelled courses, and the evaluation page in a WebView. Two
 * tests first make a column nullable and clear it in one row, to check that a missing year or
 * missing credits do not stop a screen from working.
 */
package cyvirex.uis.edu.co.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.webkit.WebView;

import cyvirex.uis.edu.co.R;

import org.junit.Test;

public class RecordsTest extends StubTest {

    @Test
    public void theRecordShowsOneCardPerPeriodAndAPeriodShowsItsGrades() {
        AcumuladosActivity record = open(menu(), R.id.btnAcumulados, AcumuladosActivity.class);
        // Two periods give two cards, and the second card's accumulated average ends in 3.65.
        ListView periods = list(record, R.id.lvDatosAcumulados, 2);
        assertTrue(row(periods, 1, R.id.tvPromedioAcumulado).endsWith("3.65"));
        // Tapping a period opens its grades with two courses: one with a numeric grade and one
        // shown as APROBADO.
        shadowOf(periods).performItemClick(1);
        NotasPeriodoActivity grades = start(NotasPeriodoActivity.class, nextStarted(record));
        ListView courses = list(grades, R.id.lvAsignaturasCursadas, 2);
        assertTrue(row(courses, 0, R.id.tvNota).endsWith("2.8"));
        assertTrue(row(courses, 1, R.id.tvNota).endsWith("APROBADO"));
    }

    @Test
    public void theHistoryListsAllCoursesAndFiltersAsTyped() {
        AsignaturasCursadasActivity history = open(menu(), R.id.btnAsignaturasCursadas, AsignaturasCursadasActivity.class);
        ListView courses = list(history, R.id.lvAsignaturasCursadas, 3);
        ((Spinner) history.findViewById(R.id.spTipoFiltro)).setSelection(3);
        waitFor(() -> history.findViewById(R.id.etFiltro).isShown());
        ((EditText) history.findViewById(R.id.etFiltro)).setText("calculo");
        waitFor(() -> courses.getAdapter().getCount() == 2);
        ((EditText) history.findViewById(R.id.etFiltro)).setText("calculo int");
        waitFor(() -> courses.getAdapter().getCount() == 1);
        assertTrue(row(courses, 0, R.id.tvAsignatura).contains("Calculo integral"));
    }

    @Test
    public void debtsAreListedOrTheStudentIsToldThereAreNone() {
        DeudaActivity debts = open(menu(), R.id.btnDeudas, DeudaActivity.class);
        ListView rows = list(debts, R.id.lvDeudasEstudiante, 2);
        // Amounts are shown with a currency sign, thousands separators and two decimals.
        assertEquals("$ 1,250,000.00", row(rows, 0, R.id.tvValorDeuda));

        // A second student, in another program, is logged in through a new login and menu.
        MenuActivity other = start(MenuActivity.class, nextStarted(login("Posgrado", "Maestria En Informatica", "2180003", "clave789")));
        DeudaActivity none = open(other, R.id.btnDeudas, DeudaActivity.class);
        // The no-debt notice appears only after loading, so the test waits for it.
        waitFor(() -> none.findViewById(R.id.tvNoDeuda).isShown());
        assertEquals(none.getString(R.string.sinDeudas), text(none, R.id.tvNoDeuda));
    }

    @Test
    public void permanenceShowsTheFiguresAndItsCardTheCancelledCourses() {
        PermanenciaActivity permanence = open(menu(), R.id.btnPermanencia, PermanenciaActivity.class);
        // The figures arrive later, and waiting for the period count to read 4 is what the next
        // two assertions rely on.
        waitFor(() -> text(permanence, R.id.tvNumeroPeriodos).endsWith(" 4"));
        assertTrue(text(permanence, R.id.tvCreditosCancelados).endsWith(" 4"));
        assertTrue(text(permanence, R.id.tvCreditosCancelables).endsWith(" 8"));
        // The card opens the list of cancelled courses, which holds course 21001 and a credit
        // total ending in 4.
        permanence.findViewById(R.id.cardCreditosCancelar).performClick();
        AsignaturasCanceladasActivity cancelled = start(AsignaturasCanceladasActivity.class, nextStarted(permanence));
        assertTrue(row(list(cancelled, R.id.lvAsignaturasCanceladas, 1), 0, R.id.tvAsignatura).contains("21001"));
        assertTrue(text(cancelled, R.id.tvNoCancelaciones).endsWith(" 4"));
    }

    @Test
    public void theEvaluationPageOpensInTheWebView() {
        EvaluacionDocenteActivity evaluation = open(menu(), R.id.btnEvaluacionDocente, EvaluacionDocenteActivity.class);
        WebView page = (WebView) evaluation.findViewById(R.id.webViewEvaluacionDocente);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // A false result from shouldOverrideUrlLoading means the WebView loads links itself.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/evaluacion"));

        // An intent without the student extras must still give a page with JavaScript enabled.
        EvaluacionDocenteActivity withoutStudent = start(EvaluacionDocenteActivity.class, new Intent(evaluation, EvaluacionDocenteActivity.class));
        assertTrue(((WebView) withoutStudent.findViewById(R.id.webViewEvaluacionDocente)).getSettings().getJavaScriptEnabled());
    }

    @Test
    public void aRecordRowWithoutItsYearStillOpensItsPeriod() throws Exception {
        // The year column is made nullable first so that the 2025 row can lose its year.
        server.database().createStatement().execute("ALTER TABLE acumulado ALTER COLUMN ano SET NULL");
        server.database().createStatement().execute("UPDATE acumulado SET ano = NULL WHERE codigo_estudiante = 2150001 AND ano = 2025");
        AcumuladosActivity record = open(menu(), R.id.btnAcumulados, AcumuladosActivity.class);
        // Row 0 is the period without a year, and tapping it must still open its grades.
        shadowOf(list(record, R.id.lvDatosAcumulados, 2)).performItemClick(0);
        assertEquals(NotasPeriodoActivity.class.getName(), nextStarted(record).getComponent().getClassName());
    }

    @Test
    public void aCancelledCourseWithoutCreditsIsListed() throws Exception {
        // The credits column is made nullable first so that course 21001 can lose its credits.
        server.database().createStatement().execute("ALTER TABLE asignatura ALTER COLUMN creditos SET NULL");
        server.database().createStatement().execute("UPDATE asignatura SET creditos = NULL WHERE codigo = 21001");
        PermanenciaActivity permanence = open(menu(), R.id.btnPermanencia, PermanenciaActivity.class);
        waitFor(() -> text(permanence, R.id.tvNumeroPeriodos).endsWith(" 4"));
        permanence.findViewById(R.id.cardCreditosCancelar).performClick();
        AsignaturasCanceladasActivity cancelled = start(AsignaturasCanceladasActivity.class, nextStarted(permanence));
        assertTrue(row(list(cancelled, R.id.lvAsignaturasCanceladas, 1), 0, R.id.tvAsignatura).contains("21001"));
        // With its credits missing, the course is still listed and the credit total reads 0
        // instead of 4.
        assertTrue(text(cancelled, R.id.tvNoCancelaciones).endsWith(" 0"));
    }
}
