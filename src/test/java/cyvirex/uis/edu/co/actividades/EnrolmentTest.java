/*
 * Drives the enrolment screen through its dialogs: listing the period's courses, opening a
 * course's grades, and cancelling a course with a code sent by mail. Cancellation follows a fixed
 * order. The test taps a course, takes the dialog's negative button, fills both reason spinners
 * and requests a code. It then reads that code from the correo table, types it and registers.
 * Results are checked both on screen and in the database, and one test closes the cancellation
 * window in the data before the screen loads.
 */
package cyvirex.uis.edu.co.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import cyvirex.uis.edu.co.R;

import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EnrolmentTest extends StubTest {

    /**
     * Opens MatriculaActivity from the menu reached after a successful login.
     */
    private MatriculaActivity enrolment() {
        return open(menu(), R.id.btnMatricula, MatriculaActivity.class);
    }

    /** Taps a course and one of the buttons of the dialog it opens. */
    private static AlertDialog courseDialog(ListView courses, int position) {
        shadowOf(courses).performItemClick(position);
        // The dialog appears asynchronously, so the helper waits until the latest dialog is a
        // showing AlertDialog; returning earlier could hand back an older dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the cancellation screen after a code has been mailed and both reason spinners have
     * been set; the caller then types the code.
     */
    private CancelacionAsignaturaActivity cancellation(MatriculaActivity enrolment) {
        // The list must show 3 courses first; the negative button of the first course's dialog
        // opens the cancellation screen.
        courseDialog(list(enrolment, R.id.lvAsignaturasMatriculadas, 3), 0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        CancelacionAsignaturaActivity screen = start(CancelacionAsignaturaActivity.class, nextStarted(enrolment));
        for (int id : new int[] {R.id.spCausaCancelacion, R.id.spAlternativaSolucion}) {
            Spinner spinner = (Spinner) screen.findViewById(id);
            // Each spinner fills from the server, so the helper waits for more than one entry
            // before selecting position 1, the second entry.
            waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
            spinner.setSelection(1);
        }
        // Requesting a code shows a dialog; reading its message waits for it, and dismissing it
        // keeps it from being mistaken for the next dialog.
        screen.findViewById(R.id.btnEnviarOtroCodigo).performClick();
        dialogMessage();
        ShadowDialog.getLatestDialog().dismiss();
        return screen;
    }

    /**
     * Reads the single mail the server wrote, checks its recipient and extracts the four digits in
     * bold; for example, "<b>0427</b>" gives "0427".
     */
    private String mailedCode() throws Exception {
        try (ResultSet mail = server.database().createStatement().executeQuery("SELECT destinatario, texto FROM correo")) {
            assertTrue(mail.next());
            assertEquals("ana.perez@correo.co", mail.getString(1));
            Matcher code = Pattern.compile("<b>(\\d{4})</b>").matcher(mail.getString(2));
            assertTrue(code.find());
            return code.group(1);
        }
    }

    @Test
    public void theEnrolmentListsTheCoursesOfThePeriod() {
        ListView courses = list(enrolment(), R.id.lvAsignaturasMatriculadas, 3);
        assertEquals("22951-Estructuras de datos", row(courses, 0, R.id.tvAsignatura));
        assertTrue(row(courses, 1, R.id.tvGrupo).endsWith("B2"));
    }

    @Test
    public void aCourseShowsItsPartialAndPeriodGrades() {
        MatriculaActivity enrolment = enrolment();
        // The positive button of the course dialog opens the partial grades of that course.
        courseDialog(list(enrolment, R.id.lvAsignaturasMatriculadas, 3), 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        NotasParcialesActivity grades = start(NotasParcialesActivity.class, nextStarted(enrolment));
        ListView partials = list(grades, R.id.lvNotasParciales, 3);
        assertEquals("4.5", row(partials, 0, R.id.tvNotaParcial));
        // The third partial row shows a word instead of a number.
        assertEquals("APROBADO", row(partials, 2, R.id.tvNotaParcial));
        // The accumulated value fills in later, so the test waits for it instead of asserting
        // once.
        waitFor(() -> text(grades, R.id.tvAcumulado).contains("4.1"));
    }

    @Test
    public void aCourseIsCancelledWithTheMailedCode() throws Exception {
        MatriculaActivity enrolment = enrolment();
        CancelacionAsignaturaActivity screen = cancellation(enrolment);
        ((EditText) screen.findViewById(R.id.etCodigoCancelacionEscrito)).setText(mailedCode());
        screen.findViewById(R.id.btnRegistrarCancelacion).performClick();
        assertEquals(screen.getString(R.string.cancelacionExito), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Confirming the success dialog reopens the enrolment, which now lists 2 courses with the
        // cancelled one gone.
        MatriculaActivity after = start(MatriculaActivity.class, nextStarted(screen));
        assertEquals("22952-Bases de datos", row(list(after, R.id.lvAsignaturasMatriculadas, 2), 0, R.id.tvAsignatura));
        // The course must be marked cancelled in matricula, and the cause chosen at spinner
        // position 1 is expected to be stored as 2.
        try (ResultSet cancelled = server.database().createStatement().executeQuery(
                "SELECT causa, solucion FROM matricula WHERE cancelada AND codigo_asignatura = 22951")) {
            assertTrue(cancelled.next());
            assertEquals(2, cancelled.getInt(1));
        }
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        CancelacionAsignaturaActivity screen = cancellation(enrolment());
        ((EditText) screen.findViewById(R.id.etCodigoCancelacionEscrito)).setText(String.valueOf((Integer.parseInt(mailedCode()) + 1) % 10000));
        screen.findViewById(R.id.btnRegistrarCancelacion).performClick();
        assertEquals(screen.getString(R.string.codigoInvalido), dialogMessage());
    }

    @Test
    public void withTheWindowClosedTheCancelButtonIsDisabled() throws Exception {
        // The flag is cleared before the screen opens, so the course dialog is built with the
        // window already closed.
        server.database().createStatement().execute("UPDATE entorno_sede SET cancelacion_abierta = FALSE");
        MatriculaActivity enrolment = enrolment();
        AlertDialog options = courseDialog(list(enrolment, R.id.lvAsignaturasMatriculadas, 3), 1);
        assertFalse(options.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());
    }
}
