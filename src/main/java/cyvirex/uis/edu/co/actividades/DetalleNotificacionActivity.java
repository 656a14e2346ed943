/*
 * Takes a notification id from the extras, looks it up through NotificationCounter, shows its
 * title, sent and received dates and body, then sets its stored leido flag to S. Student, period
 * and the opening screen are kept only to rebuild the list screen on back.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.NotificationCounter;
import cyvirex.uis.edu.co.NotificationDbHelper;
import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.model.Convocatoria;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Muestra una notificación guardada (título, fechas y cuerpo) y la marca como leída. Se abre desde
 * la lista de notificaciones o desde la notificación del sistema, solo con el id.
 */
public class DetalleNotificacionActivity extends InnerScreen {

    /**
     * Kept as Serializable and passed back unchanged, so no cast to the model types is needed.
     */
    private Serializable student;
    private Serializable period;
    private String parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_notificacion);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        getSupportActionBar().setTitle(getString(R.string.notificaciones));

        Integer id = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            student = extras.getSerializable("estudianteUIS");
            period = extras.getSerializable("periodoActual");
            parent = (String) extras.getSerializable("actividadPadre");
            // The id is set only when the key exists. Without it, or with no extras at all, the
            // screen stays empty and nothing is marked.
            id = extras.containsKey("id") ? (Integer) extras.get("id") : null;
        }
        if (id == null) {
            return;
        }
        Convocatoria filter = new Convocatoria();
        filter.setId(id);
        // The lookup uses a Convocatoria with only the id set. An empty result leaves the screen
        // blank and nothing is marked.
        List<Convocatoria> found = new NotificationCounter().findNotifications(this, filter);
        if (found.isEmpty()) {
            return;
        }
        // Only the first match is shown, and its body view is given getTipo.
        Convocatoria notification = found.get(0);
        CampusCatalog catalog = new CampusCatalog();
        ((TextView) findViewById(R.id.tvTitle)).setText(notification.getTitulo());
        ((TextView) findViewById(R.id.tvFechaHora)).setText(getString(R.string.enviado) + " " + catalog.formatDisplayDate(notification.getFechaInicio())
                + "\n" + getString(R.string.recibido) + " " + catalog.formatDisplayDate(notification.getReceivedAt()));
        ((TextView) findViewById(R.id.tvBody)).setText(notification.getTipo());

        // The read mark is written only after the views are filled. A failure is logged and the
        // screen still shows.
        NotificationDbHelper dbHelper = new NotificationDbHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // The first map sets leido to S, and the second map picks the row by id.
            new NotificationCounter().updateRow(db, "notificaciones",
                    Collections.<String, Object>singletonMap("leido", "S"), Collections.<String, Object>singletonMap("id", id));
        } catch (Exception e) {
            Log.e("sqlite", e.toString());
        } finally {
            // The database and its helper are closed in finally, on success and on failure alike.
            db.close();
            dbHelper.close();
        }
    }

    @Override
    public void onBackPressed() {
        // Vuelve a la lista con los mismos datos; sin quien la abrió, la lista vuelve al ingreso.
        Intent intent = new Intent(this, NotificacionesActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("estudianteUIS", student);
        bundle.putSerializable("periodoActual", period);
        bundle.putString("actividadPadre", parent != null ? parent : "logueo");
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }
}
