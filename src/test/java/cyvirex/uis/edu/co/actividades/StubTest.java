package cyvirex.uis.edu.co.actividades;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.search.SimpleSearchDialog;
import cyvirex.uis.edu.co.R;

import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import soapstub.SoapStubServer;

/**
 * Runs the app's screens under Robolectric against a fresh stand-in service, and drives them as a
 * user would: taps, typed text and the search pickers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTest {

    protected SoapStubServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for each test, so database changes a test makes (as in ThesisTest) do not
        // carry over to the next.
        server = SoapStubServer.start(0);
        // HttpTransportSE reads this property on every call, so the app's own endpoint is replaced
        // by this server.
        System.setProperty("cyvirex.soap.endpoint", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so that a later test without a server does not send requests to a stopped one.
        System.clearProperty("cyvirex.soap.endpoint");
    }

    /** Lets background loads and the main thread run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Up to 1000 rounds with 10 ms sleeps: roughly ten seconds, plus the idling, before the
        // test fails.
        for (int i = 0; i < 1000; i++) {
            // Runs what has been posted to the main thread so far, such as results handed back by
            // background loads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    /** Waits until the activity starts another screen and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found. Each call consumes one
        // started intent, so a second call waits for a later start.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, so its loads begin as on a
        // device.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        return controller.get();
    }

    /** Taps the row of the open search picker whose text holds the given text. */
    protected static void pick(String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SimpleSearchDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView rows = (RecyclerView) picker.findViewById(R.id.search_results);
        // Without a measure and layout pass no view holders are bound. The tall frame is there to
        // bind every row, and a row outside it fails assertNotNull.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            assertNotNull(row);
            if (((TextView) row.itemView.findViewById(android.R.id.text1)).getText().toString().contains(text)) {
                row.itemView.performClick();
                return;
            }
        }
        fail("no row " + text);
    }

    /** Fills the login form (system, program, code, password) and presses the login button. */
    protected static MainActivity login(String system, String program, String code, String password) {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        login.findViewById(R.id.btnSistema).performClick();
        pick(system);
        // The program picker is opened only once any progress dialog raised by the system choice
        // is gone.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
        login.findViewById(R.id.btnPrograma).performClick();
        pick(program);
        ((EditText) login.findViewById(R.id.etCodigoEstudiante)).setText(code);
        ((EditText) login.findViewById(R.id.etContrasena)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs in the seed student who may enter and opens the menu. */
    protected static MenuActivity menu() {
        return start(MenuActivity.class, nextStarted(login("Pregrado presencial", "Ingenieria De Sistemas", "2150001", "clave123")));
    }

    /** Opens a menu entry and returns its screen. */
    protected static <T extends Activity> T open(MenuActivity menu, int entry, Class<T> screen) {
        menu.findViewById(entry).performClick();
        return start(screen, nextStarted(menu));
    }

    /** Waits until the list holds that many rows. */
    protected static ListView list(Activity screen, int id, int rows) {
        ListView list = (ListView) screen.findViewById(id);
        // The count must match exactly, so a list with more or fewer rows times out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    protected static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The message of the latest alert, once one is showing. */
    protected static String dialogMessage() {
        // Only the support-library AlertDialog counts; a framework alert keeps the wait going.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
