package cyvirex.uis.edu.co.helpers;

import android.view.View;

/**
 * Listener de click cuando se cierran alertas
 */
public class DismissClickListener implements View.OnClickListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // for Dismiss content
    }

}
