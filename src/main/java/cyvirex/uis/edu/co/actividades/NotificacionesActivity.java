/*
 * Shows the notifications stored for the user as a list and moves between screens, carrying the
 * student and period it received. onCreate reads the extras and calls reload, which calls
 * loadNotifications. That method queries NotificationCounter, counts the entries whose ubicacion
 * is not "S", and binds each entry to a row with an anonymous ItemAdapter. A tap opens
 * DetalleNotificacionActivity, and back or up returns to MainActivity or MenuActivity depending on
 * parentActivity. onPause and onResume share the timer field: leaving the screen starts a
 * countdown that opens InactividadActivity, and returning cancels it.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.helpers.ItemAdapter;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.Convocatoria;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Student;
import cyvirex.uis.edu.co.NotificationCounter;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;

/*
 *
 * Actividad que permite ver las notificacion que el usuario ha recibido
 *
 * */
public class NotificacionesActivity extends AppCompatActivity {

    /*Atributos de la clase*/
    private Student estudiante;
    /**
     * Received from the extras and passed back out unchanged, together with estudiante, on every
     * navigation this screen starts.
     */
    private Period periodo;
    /**
     * Only the value "logueo" changes behaviour, both for the back target and for the
     * actividadPadre sent to the detail screen; null behaves like any other value.
     */
    private String parentActivity;
    private ListView listView;
    private TextView emptyView;
    /**
     * Created in onPause and cancelled and cleared in onResume; it is null while the screen is in
     * the foreground.
     */
    private Timer timer;

    /*Manejar el boton de retroceso*/
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Navigation has already been done by onBackPressed, which starts the next screen and
        // finishes this one, so false is returned.
        return false;
    }

    /*
    *
    * Recargar la actividad*/
    public void reload() {
        loadNotifications();
    }


    /*
     *
     * Devolverse a la actividad anterior
     * */
    @Override
    public void onBackPressed() {

        Intent intentv;
        /*Si la actividad anterior era el login*/
        if (parentActivity != null && parentActivity.equals("logueo"))
            intentv = new Intent(NotificacionesActivity.this, MainActivity.class);
            /*De lo contrario*/
        else
            intentv = new Intent(NotificacionesActivity.this, MenuActivity.class);

        /*Pasa los parametros*/
        Bundle parameters = new Bundle();
        parameters.putSerializable("estudianteUIS", estudiante);
        parameters.putSerializable("periodoActual", periodo);
        intentv.putExtras(parameters);
        // finish removes this screen from the back stack, so back from the target screen does not
        // return here; the slide animation is applied after both calls.
        startActivity(intentv);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /* Obtiene la lista de notificaciones y las renderiza en la vista de lista */
    private void loadNotifications() {
        try {
            int cont = 0;

            // Start in the empty state: hidden list, visible placeholder. If the query returns
            // null or no entries, or throws, the screen stays this way.
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // The second argument is passed as null; the result is a list of Convocatoria entries.
            List<Convocatoria> entries = new NotificationCounter().findNotifications(NotificacionesActivity.this, null);
            if (entries != null && entries.size() > 0) {
                // Entries whose ubicacion is exactly "S" are skipped; null or any other value adds
                // one. Example: "S", null, "N" gives cont = 2.
                for (Convocatoria convocatoria : entries) {
                    if (convocatoria.getUbicacion() != null && convocatoria.getUbicacion().equals("S")) {

                    } else {
                        cont++;
                    }
                }
                // With cont = 2 the subtitle reads "(2) " followed by the sinLeer text; at 0 no
                // subtitle is set.
                if (cont > 0) {
                    getSupportActionBar().setSubtitle("(" + cont + ") " + getString(R.string.sinLeer));
                }

                listView.setVisibility(View.VISIBLE);
                // The placeholder stays visible together with the list, now holding the
                // detalleNotificciones text.
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(getString(R.string.detalleNotificciones));
                listView.setAdapter(new ItemAdapter(entries, R.layout.items_notificaciones, NotificacionesActivity.this) {
                    TextView tvFechaHora;
                    TextView tvTitle;
                    LinearLayout lyNoLeido;
                    TextView tvBody;

                    @Override
                    public void bindView(Object items, View view) {
                        // A null item leaves the row view as it is.
                        if (items == null) {
                            return;
                        }

                        // The four fields belong to the adapter and are reassigned on every bind,
                        // so they always point at the row currently being bound.
                        tvFechaHora = view.findViewById(R.id.tvFechaHora);
                        tvTitle = view.findViewById(R.id.tvTitle);
                        tvBody = view.findViewById(R.id.tvBody);
                        lyNoLeido = view.findViewById(R.id.lyNoLeido);

                        tvFechaHora.setText("");
                        tvBody.setText("");
                        tvTitle.setText("");

                        // The start date goes through CampusCatalog for display; title and type
                        // are trimmed before being shown.
                        tvFechaHora.setText(new CampusCatalog().formatDisplayDate(((Convocatoria) items).getFechaInicio()));
                        tvTitle.setText(((Convocatoria) items).getTitulo().trim());
                        tvBody.setText(((Convocatoria) items).getTipo().trim());

                        // Uses the same "S" test as the counter, so the rows counted in the
                        // subtitle are the ones whose lyNoLeido takes colorPrimary; the others are
                        // white.
                        if (((Convocatoria) items).getUbicacion() != null && ((Convocatoria) items).getUbicacion().equals("S")) {
                            lyNoLeido.setBackgroundColor(getResources().getColor(R.color.blanco));
                        } else {
                            lyNoLeido.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        }

                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The clicked entry comes from the adapter at that position; only its id
                        // is sent to the detail screen.
                        Convocatoria item = (Convocatoria) parent.getItemAtPosition(position);
                        Intent intent = new Intent(NotificacionesActivity.this, DetalleNotificacionActivity.class);

                        /*Enviar los parametros*/
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("estudianteUIS", estudiante);
                        bundle.putSerializable("periodoActual", periodo);

                        /*Si la actividad padre es el login*/
                        if (parentActivity != null && parentActivity.equals("logueo")) {
                            bundle.putSerializable("actividadPadre", "logueo");
                        }

                        /*De lo contrario*/
                        else {
                            bundle.putSerializable("actividadPadre", "notificaciones");
                        }
                        bundle.putInt("id", item.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // This screen finishes, so returning from the detail screen depends on
                        // what that screen starts.
                        finish();
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);

                    }
                });
            }
        } catch (Exception e) {
            // Any exception during loading or binding setup is logged, and the views keep the
            // state they had when it was thrown.
            Log.e("sqlite", e.toString());
        }
    }

    /*Crear y configurar la actividad*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaciones);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        listView = (ListView) findViewById(R.id.lvNotificaciones);
        emptyView = (TextView) findViewById(R.id.tvNoNotificaciones);

        /*Crear el boton para devolverse a la actividad padre*/
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        /*Ponerle el titulo a la barra de tirutlo*/
        getSupportActionBar().setTitle(getString(R.string.notificaciones));
        /*Ponerle el color a la barra de titulo*/
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));

        /*Obtener los parametros*/
        estudiante = null;
        // Without extras estudiante and parentActivity stay null and periodo keeps its default
        // null; loading still runs, and back then goes to MenuActivity.
        parentActivity = null;
        Bundle parameters = this.getIntent().getExtras();
        if (parameters != null) {
            estudiante = (Student) parameters.getSerializable("estudianteUIS");
            periodo = (Period) parameters.getSerializable("periodoActual");
            parentActivity = parameters.getString("actividadPadre");
        }
        reload();
    }

    /*
    *
    * Permite configurar el timer para dejar inactiva la sesion
    * */
    @Override
    protected void onPause() {
        super.onPause();
        // The timer is created on every pause; when the activity is finishing it is cancelled at
        // once, so no task is left pending.
        timer = new Timer();

        if (isFinishing()) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } else {

            ScheduledTask t = new ScheduledTask() {
                @Override
                public void run() {
                    Intent iInactividad = new Intent(NotificacionesActivity.this, InactividadActivity.class);
                    startActivity(iInactividad);
                    finish();
                }
            };

            // 300000 ms is five minutes: if onResume does not cancel the timer first,
            // InactividadActivity opens and this screen finishes.
            timer.schedule(t, 300000);
        }
    }

    /*
     *
     * Resetea el timer para dejar inactiva la sesion
     * */
    @Override
    protected void onResume() {
        super.onResume();

        // Cancelling here drops the pending inactivity task, so the countdown only runs while the
        // screen is not in the foreground.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
