/*
 * Hides the soft keyboard when the user presses the Done action on a text field, consuming that
 * event and leaving any other editor action to default handling.
 */
package cyvirex.uis.edu.co.helpers;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Un listener para saber cuando el usuario cliqueo el boton hecho
 * en el keyboard
 */
public class KeyboardDoneListener implements TextView.OnEditorActionListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE is handled, so returning false for others, such as Next, lets the
        // platform move focus normally.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
        return false;
    }

}
