package cyvirex.uis.edu.co.broadcasts;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.helpers.DismissClickListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Un receiver para verificar el estado de la conexión con el internet
 */
public class VerificarConexionInternet extends BroadcastReceiver {


    /**
     * Muestra un snackbar en pantalla, avisando que el dispositivo no
     * tiene internet
     * @param view vista para crear el snackbar
     */
    public void showNoInternetSnackbar(final View view) {
        // LENGTH_LONG lets this snackbar go away by itself, unlike the one in
        // showNoConnectionSnackbar.
        Snackbar snackbar= Snackbar
                .make(view,
                        R.string.sinInternet,
                        Snackbar.LENGTH_LONG)
                .setAction("X",new DismissClickListener())
                .setActionTextColor(Color.BLACK);

        View snackbarView = snackbar.getView();
        // Works only while the support library's snackbar layout keeps a TextView with the id
        // snackbar_text; otherwise textView is null and the next line throws.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        // Places the warning icon to the left of the message.
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning,0,0,0);
        textView.setTextColor(Color.BLACK);
        // Same colours as showNoConnectionSnackbar so both warnings look alike.
        snackbarView.setBackgroundColor(Color.rgb(251,168,37));
        snackbar.show();

    }

    /**
     * Verifica si el dispositivo tiene internet
     * @param context contexto actual
     * @return <code>true</code> si el dispositivo tiene internet, de lo contario <code>false</code>
     */
    public boolean isInternetAvailable(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, hence the null check
        // first.
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isAvailable() && netInfo.isConnected());

    }

    /**
     * Muestra un snackbar fijo para avisar que el dispositivo no tiene datos
     * móviles ni conexión a wifi
     * @param view la vista para crear el snackbar
     */
    public void showNoConnectionSnackbar(final View view) {
        // LENGTH_INDEFINITE keeps the bar on screen until it is dismissed or replaced.
        Snackbar snackbar = Snackbar
                .make(view, R.string.sinConexion, Snackbar.LENGTH_INDEFINITE)
                .setAction("X",new DismissClickListener())
                .setActionTextColor(Color.BLACK);

        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning,0,0,0);
        textView.setTextColor(Color.BLACK);
        snackbarView.setBackgroundColor(Color.rgb(251,168,37));
        snackbar.show();
    }

    /**
     * Método principal, verifica acerca de la conexión y avisa cuando no está disponible.
     * @param context contexto actividad
     * @param intent intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the lost-connection case is reported; regaining the connection shows nothing.
        boolean state = isInternetAvailable(context);

        if (!state) {
            // A Toast is used because a receiver has a Context but no View to anchor a snackbar.
            CharSequence text = context.getResources().getText(R.string.conexionPerdida);
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
    }
}
