/*
 * Checks the login screen and the menu it leads to. A good login starts MenuActivity with the
 * current period and shows the student and program. Wrong credentials and a refused academic
 * condition each show their own message and start nothing. An empty code marks the field with an
 * error. A row in the aviso table can keep one menu page from opening while the other pages still
 * open.
 */
package cyvirex.uis.edu.co.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.model.Student;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends StubTest {

    @Test
    public void loginOpensTheMenuWithTheStudentAndProgram() {
        MainActivity login = login("Pregrado presencial", "Ingenieria De Sistemas", "2150001", "clave123");
        Intent menu = nextStarted(login);
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // The current period travels as a Serializable extra under "periodoActual", and its year
        // is checked.
        assertEquals(2026, ((cyvirex.uis.edu.co.model.Period) menu.getSerializableExtra("periodoActual")).getYear().intValue());
        MenuActivity screen = start(MenuActivity.class, menu);
        assertEquals("Ana Maria Perez Gomez", text(screen, R.id.tvEstudiante));
        assertEquals("2150001 Ingenieria de sistemas", text(screen, R.id.tvPrograma));
    }

    @Test
    public void aWrongPasswordOrAnAcademicConditionIsRefused() {
        MainActivity login = login("Pregrado presencial", "Ingenieria De Sistemas", "2150001", "otra");
        assertEquals(login.getString(R.string.credencialesAccesoIncorrectas), dialogMessage());
        // A refused login must not start any activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        // The first dialog is dismissed so that dialogMessage reads the one the second login
        // shows.
        ShadowDialog.getLatestDialog().dismiss();
        // This student's password matches, yet the login is refused with the second message, which
        // is kept apart from a plain wrong password.
        MainActivity refused = login("Pregrado presencial", "Medicina", "2150002", "clave456");
        assertEquals(login.getString(R.string.credencialesAccesoIncorrectas2), dialogMessage());
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    @Test
    public void anEmptyCodeMarksTheField() {
        // The activity is built directly, without logging in, so the code field is still empty
        // when the button is tapped.
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.informacionRequerida), ((EditText) login.findViewById(R.id.etCodigoEstudiante)).getError().toString());
    }

    @Test
    public void aBlockingNoticeKeepsTheMenuOpen() throws Exception {
        // A notice for the DEUDAS page and program 111 makes the debts button show the message
        // instead of opening the page.
        server.database().createStatement().execute("INSERT INTO aviso (pagina, codigo_programa, codigo, mensaje) VALUES ('DEUDAS', 111, 2, 'Consulta de deudas en mantenimiento')");
        MenuActivity menu = menu();
        menu.findViewById(R.id.btnDeudas).performClick();
        assertEquals("Consulta de deudas en mantenimiento", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After the notice's negative button, no page has started and the menu is still open.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(menu.isFinishing());

        // A page without a notice still opens and receives the student under "estudianteUIS".
        menu.findViewById(R.id.btnMatricula).performClick();
        Intent page = nextStarted(menu);
        assertEquals(MatriculaActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getSerializableExtra("estudianteUIS") instanceof Student);
    }
}
