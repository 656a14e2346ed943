/*
 * Launches MainActivity under Robolectric against a freshly started SoapStubServer and prints the
 * visible text of its view tree, so the first screen can be read without a device. The endpoint
 * property is set before the activity is built, and the server is stopped after printing.
 */
package cyvirex.uis.edu.co;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cyvirex.uis.edu.co.actividades.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import soapstub.SoapStubServer;

/**
 * The start (README): Robolectric plays the device. Starts the stand-in service, launches the app's
 * launcher screen against it and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port, and url() then carries the chosen one.
        SoapStubServer server = SoapStubServer.start(0);
        System.setProperty("cyvirex.soap.endpoint", server.url());
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== " + screen.getClass().getSimpleName() + " (stand-in service at " + server.url() + ")");
        print(screen.getWindow().getDecorView());
        server.stop();
    }

    /**
     * Walks the view tree depth first, printing each editable field as [hint: text] and each other
     * non-empty text view as its text.
     */
    private static void print(View view) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is a TextView subclass, so it has to be tested first, or its hint would never
        // print.
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
