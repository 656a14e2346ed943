package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.ScheduledTask;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import java.io.Serializable;
import java.net.SocketException;
import java.util.Timer;

/**
 * Lo común de las pantallas escritas para el menú: la flecha de la barra hace lo mismo que atrás,
 * y tras 5 minutos en pausa sin terminar se abre InactividadActivity.
 */
abstract class InnerScreen extends AppCompatActivity {

    private Timer timer;

    @Override
    public boolean onSupportNavigateUp() {
        // Returning false leaves the whole navigation to onBackPressed.
        onBackPressed();
        return false;
    }

    /** Vuelve al menú con el estudiante y el período. */
    void backToMenu(Serializable student, Serializable period) {
        Intent intent = new Intent(this, MenuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("estudianteUIS", student);
        bundle.putSerializable("periodoActual", period);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Después de una carga: sin conexión muestra el aviso sobre anchor; otro fallo abre
     * ProblemaActivity. Devuelve true si la carga no falló.
     */
    boolean loaded(Exception failure, View anchor) {
        // A SocketException only shows the notice on anchor. The screen stays open and false is
        // returned.
        if (failure instanceof SocketException) {
            new VerificarConexionInternet().showNoConnectionSnackbar(anchor);
        } else if (failure != null) {
            Log.e("error", failure.toString());
            startActivity(new Intent(this, ProblemaActivity.class));
            finish();
        }
        return failure == null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A new timer is made on every pause and cancelled in onResume. Only a pause longer than
        // 300000 ms (5 minutes) opens InactividadActivity.
        timer = new Timer();
        // A finishing screen schedules nothing, since it is leaving anyway.
        if (!isFinishing()) {
            timer.schedule(new ScheduledTask() {
                public void run() {
                    // Runs on the Timer's own thread, not the main thread.
                    startActivity(new Intent(InnerScreen.this, InactividadActivity.class));
                    finish();
                }
            }, 300000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
