/*
 * Lists the courses a student has cancelled, each with its credits and the year and period of
 * cancellation, under a total of cancelled credits. onCreate reads the student and current period
 * from the intent extras and calls recargar. That runs cargarAsignaturas, whose LoadingTask
 * requests "consultarAsignaturasCanceladas", turns each reply row into a ClassGroup and binds the
 * list once loading finishes. Back and up both return to PermanenciaActivity with the same two
 * extras. When the screen is paused without finishing, a five-minute timer opens
 * InactividadActivity unless onResume cancels it.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.ItemAdapter;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.ClassGroup;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Student;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.ksoap2.serialization.SoapObject;

public class AsignaturasCanceladasActivity extends AppCompatActivity {
    /**
     * Non-null only between a pause that scheduled a timeout and the next onResume.
     */
    private Timer inactivityTimer;
    /**
     * From the "estudianteUIS" extra. Its id, profile code, country and password form the request,
     * so the load needs it to be set.
     */
    private Student estudiante;
    private Period periodoActual;
    private TextView estudianteView,
                     programaView,
                     noCancelacionesView;
    private ListView asignaturasList;
    /**
     * Null while a load starts. onLoadFinished shows the empty state for both null and empty.
     */
    private List<ClassGroup> asignaturas;
    private List<SoapObject> respuestas;
    private Map<String, Object> parametrosRequest;

    public AsignaturasCanceladasActivity() {
        respuestas = null;
    }

    private void cargarAsignaturas() {
        // Clearing the list first means a failed load reaches onLoadFinished as null and shows
        // the empty state.
        asignaturas = null;

        new LoadingTask(this) {
            @Override
            protected Void runInBackground(Void... params) {
                try {
                    // Locks on the anonymous LoadingTask instance rather than on the activity.
                    synchronized (this) {
                        asignaturas = new ArrayList<>();
                        parametrosRequest = new HashMap<>();
                        parametrosRequest.put("metodows", "consultarAsignaturasCanceladas");
                        parametrosRequest.put("codigo_estudiante", estudiante.getId());
                        parametrosRequest.put("codigo_programa", estudiante.getProfile().getCode());
                        parametrosRequest.put("sistema", estudiante.getCountry());
                        // Blocks until the service replies. If it throws, the catch below runs
                        // with asignaturas still the empty list made above.
                        respuestas = new SoapServiceClient().fetchObjectList(parametrosRequest, "JEE8", estudiante.getId() + "", estudiante.getPassword());
                        asignaturas = new ArrayList<>();

                        if (respuestas != null && respuestas.size() > 0) {
                            SoapObject array = null;

                            for (SoapObject elemento : respuestas) {
                                //Accede a los datos que se encuentran anidados con esta etiqueta asignaturas_canceladas
                                // (si no vienen anidados se reutiliza el registro anterior)
                                try {
                                    // A null nested tag keeps the record from an earlier row,
                                    // while a throwing getProperty makes the row itself the
                                    // record.
                                    if (elemento.getProperty("asignaturas_canceladas") != null) {
                                        array = (SoapObject) elemento.getProperty("asignaturas_canceladas");
                                    }
                                } catch (Exception e) {
                                    array = elemento;
                                }

                                // Reply tags map to ClassGroup setters by position, not by name:
                                // course code to count, name to label, credits to quota, "ano" to
                                // id and "periodo" to level. bindView reads them back through the
                                // same getters.
                                ClassGroup grupo = new ClassGroup();
                                grupo.setCount(new CampusCatalog().readInteger(array, "codigoAsignatura"));
                                grupo.setLabel(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(array, "nombreAsignatura")));
                                grupo.setQuota(new CampusCatalog().readInteger(array, "creditosAsignatura"));
                                grupo.setId(new CampusCatalog().readInteger(array, "ano"));
                                grupo.setLevel(new CampusCatalog().readInteger(array, "periodo"));

                                // Rows with a missing or zero year or period are dropped. For
                                // example, a row with "ano" 0 is neither listed nor counted in the
                                // credit total.
                                if (grupo.getId() != null && grupo.getId() != 0 && grupo.getLevel() != null && grupo.getLevel() != 0) {
                                    asignaturas.add(grupo);
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                    Log.e("error", e.toString());

                    // Network failures, matched by class or by "java.net" in the lowercased text,
                    // get a no-connection snackbar. Any other failure opens ProblemaActivity and
                    // finishes this screen.
                    if ((e != null) && ((e.toString().toLowerCase().contains("java.net")) || (e instanceof SocketTimeoutException) || (e instanceof SocketException) || (e instanceof ConnectException) || (e instanceof UnknownHostException))) {
                        VerificarConexionInternet verificarConexionInternet = new VerificarConexionInternet();
                        verificarConexionInternet.showNoConnectionSnackbar(estudianteView);
                    } else {
                        Intent intent = new Intent(AsignaturasCanceladasActivity.this, ProblemaActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

                return null;
            }

            @Override
            protected void onLoadFinished() {

                if (asignaturas == null || asignaturas.size() <= 0) {
                    asignaturasList.setVisibility(View.GONE);
                    noCancelacionesView.setVisibility(View.VISIBLE);
                } else {
                    asignaturasList.setVisibility(View.VISIBLE);
                    // Hidden here and shown again below with the credit total, so in the non-empty
                    // case this view acts as a total line, not an empty message.
                    noCancelacionesView.setVisibility(View.GONE);
                    // Sums the credits of the listed rows. For example, rows with 3 and 4 credits
                    // show a total of 7. A row with null credits adds none.
                    int totalCancelados = 0;

                    for (ClassGroup asignatura : asignaturas) {
                        if (asignatura.getQuota() != null) {
                            totalCancelados += asignatura.getQuota();
                        }
                    }

                    noCancelacionesView.setVisibility(View.VISIBLE);
                    noCancelacionesView.setText(getString(R.string.totalCreditosCancelados) + " " + totalCancelados);

                    // ItemAdapter calls bindView for each row. The TextView fields are looked up
                    // again every time, so they hold only the last bound row.
                    asignaturasList.setAdapter(new ItemAdapter(asignaturas, R.layout.items_asignaturas_canceladas, AsignaturasCanceladasActivity.this) {
                        TextView asignaturaView;
                        TextView creditosView;
                        TextView anoCancelacionView;
                        TextView periodoCancelacionView;

                        @Override
                        public void bindView(Object asignatura, View view) {

                            if (asignatura != null) {
                                asignaturaView = (TextView) view.findViewById(R.id.tvAsignatura);
                                creditosView = (TextView) view.findViewById(R.id.tvCreditos);
                                anoCancelacionView = (TextView) view.findViewById(R.id.tvAnoCancelacion);
                                periodoCancelacionView = (TextView) view.findViewById(R.id.tvPeriodoCancelacion);
                                // Shows "code-Name". The label was already trimmed and capitalized
                                // when it was read and is trimmed and capitalized again here.
                                asignaturaView.setText(((ClassGroup) asignatura).getCount() + "-" + new CampusCatalog().capitalize(((ClassGroup) asignatura).getLabel().trim()));
                                creditosView.setText(getString(R.string.creditos) + " " + ((ClassGroup) asignatura).getQuota());
                                anoCancelacionView.setText(getString(R.string.anoCancelacion) + " " + ((ClassGroup) asignatura).getId());
                                periodoCancelacionView.setText(getString(R.string.periodoCancelacion) + " " + ((ClassGroup) asignatura).getLevel());
                            }
                        }
                    });
                }
            }
        }.execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    /**
     * Entry point for reloading; it only starts a fresh cargarAsignaturas.
     */
    public void recargar() {
        cargarAsignaturas();
    }

    @Override
    public void onBackPressed() {
        // Goes back to PermanenciaActivity with the student and period and finishes this screen,
        // using the reverse animations.
        Intent intent = new Intent(AsignaturasCanceladasActivity.this, PermanenciaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("estudianteUIS", estudiante);
        bundle.putSerializable("periodoActual", periodoActual);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asignaturas_canceladas);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        estudianteView = (TextView) findViewById(R.id.tvEstudiante);
        programaView = (TextView) findViewById(R.id.tvPrograma);
        noCancelacionesView = (TextView) findViewById(R.id.tvNoCancelaciones);
        asignaturasList = (ListView) findViewById(R.id.lvAsignaturasCanceladas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        getSupportActionBar().setTitle(getString(R.string.cancelaciones));
        estudiante = null;

        Bundle cola = this.getIntent().getExtras();

        if (cola != null) {
            estudiante = (Student) cola.getSerializable("estudianteUIS");

            // The header is filled only when the student has a document number.
            if (estudiante != null && estudiante.getDocumentNumber() != null) {
                estudianteView.setText(new CampusCatalog().capitalizeWords(estudiante.getDisplayName()));
                programaView.setText(estudiante.getId() + " " + new CampusCatalog().capitalize(estudiante.getProfile().getName()));
            }

            periodoActual = (Period) cola.getSerializable("periodoActual");
        }

        // Starts the load even when no extras were found, in which case estudiante is null.
        recargar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A new Timer is made on each pause and cancelled at once when the activity is finishing.
        inactivityTimer = new Timer();

        if (isFinishing()) {

            if (inactivityTimer != null) {
                inactivityTimer.cancel();
                inactivityTimer = null;
            }
        } else {

            // Tras 5 minutos en segundo plano se abre la pantalla de inactividad
            ScheduledTask scheduledTask = new ScheduledTask() {
                @Override
                public void run() {

                    Intent inactividadIntent = new Intent(AsignaturasCanceladasActivity.this, InactividadActivity.class);
                    startActivity(inactividadIntent);
                    finish();
                }
            };

            // 5 * 60 * 1000 = 300000 ms, that is five minutes in the background before the
            // inactivity screen opens.
            inactivityTimer.schedule(scheduledTask, (5 * 60 * 1000));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Coming back before the timeout cancels it, and the next pause schedules a new one.
        if (inactivityTimer != null) {
            inactivityTimer.cancel();
            inactivityTimer = null;
        }
    }
}
