/*
 * Shows a student's cumulative academic records per period: credits taken and passed, points,
 * averages and a conditionality note. onCreate reads the student and the current period from the
 * launching intent's extras and then calls recargar. That runs cargarAcumulados, whose LoadingTask
 * sends a SOAP request in the background, maps each reply row into an Offering and binds the list
 * once loading finishes. Tapping a row opens NotasPeriodoActivity for that row's year and period,
 * while back or up returns to MenuActivity; both pass the same two extras on. When the screen is
 * paused without finishing, a five-minute timer opens InactividadActivity unless onResume cancels
 * it first.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.DismissClickListener;
import cyvirex.uis.edu.co.helpers.ItemAdapter;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.Offering;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Student;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

public class AcumuladosActivity extends AppCompatActivity {
    /**
     * Created in onPause and cancelled and nulled in onResume, so it is non-null only while a
     * timeout may still be pending.
     */
    private Timer inactivityTimer;
    /**
     * Deserialized from the "estudianteUIS" extra. Its id, profile code, country and password make
     * up every request, and it is passed on unchanged whenever this screen navigates away.
     */
    private Student estudiante;
    /**
     * Read from the "periodoActual" extra and only passed on to the next activity; this screen
     * never reads its contents.
     */
    private Period periodoActual;
    private TextView estudianteView,
            programaView,
            noAcumuladosView;
    private ListView acumuladosList;
    /**
     * Null while a load is starting, so onLoadFinished treats null and empty alike as "no
     * records".
     */
    private List<Offering> acumulados;
    /**
     * Raw rows from the last SOAP call, written on the background thread.
     */
    private List<SoapObject> respuestas;
    private Map<String, Object> requestParams;

    public AcumuladosActivity() {
        respuestas = null;
    }

    /**
     * Returns true when VerificarConexionInternet reports connectivity. Otherwise it shows that
     * helper's no-internet snackbar anchored to v and returns false, so callers only need to
     * return.
     */
    private boolean verificarConexionInternet(View v) {

        VerificarConexionInternet verificarConexionInternet = new VerificarConexionInternet();

        if (verificarConexionInternet.isInternetAvailable(this)) {
            return true;
        }

        verificarConexionInternet.showNoInternetSnackbar(v);

        return false;
    }

    /**
     * Clearing the list first means that if loading fails, onLoadFinished sees null and shows
     * the empty state instead of stale rows.
     */
    private void cargarAcumulados() {
        acumulados = null;

        new LoadingTask(this) {
            @Override
            protected Void runInBackground(Void... params) {

                try {
                    // Locks on the anonymous LoadingTask instance, not on the activity, so it only
                    // excludes other code that synchronizes on this same task object.
                    synchronized (this) {
                        acumulados = new ArrayList<>();
                        requestParams = new HashMap<>();
                        // "metodows" names the remote operation. The other keys identify the
                        // student, the programme and the system, and all of them come from
                        // estudiante.
                        requestParams.put("metodows", "consultarDatosAcumulados");
                        requestParams.put("codigo_estudiante", estudiante.getId());
                        requestParams.put("codigo_programa", estudiante.getProfile().getCode());
                        requestParams.put("sistema", estudiante.getCountry());
                        // Blocks until the service replies. If it throws, control jumps to the
                        // catch while acumulados is still the empty list created above, which
                        // onLoadFinished shows as the empty state.
                        respuestas = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", estudiante.getId() + "", estudiante.getPassword());
                        acumulados = new ArrayList<>();

                        if (respuestas != null && respuestas.size() > 0) {
                            // Declared outside the loop so that a row whose nested tag is null
                            // reuses the record found in an earlier row.
                            SoapObject array = null;

                            for (SoapObject elemento : respuestas) {
                                //Accede a los datos que se encuentran anidados con esta etiqueta datos_acumulados_estudiante
                                // (si no vienen anidados se reutiliza el registro anterior)
                                try {

                                    // If getProperty throws instead of returning, the catch uses
                                    // the row itself as the record, so both nested and flat
                                    // replies are read.
                                    if (elemento.getProperty("datos_acumulados_estudiante") != null) {
                                        array = (SoapObject) elemento.getProperty("datos_acumulados_estudiante");
                                    }
                                } catch (Exception e1) {
                                    array = elemento;
                                }

                                // Reply tags go into Offering setters whose names do not match
                                // them: "nivel" to year, "ano" to semester, "periodo" to credits,
                                // "creditosCursados" to hours, and so on down to
                                // "codigoCondicionalidad" to total. bindView and the click handler
                                // read the values back through the same pairing, so all three
                                // places must change together.
                                Offering acumulado = new Offering();
                                acumulado.setYear(new CampusCatalog().readInteger(array, "nivel"));
                                acumulado.setSemester(new CampusCatalog().readInteger(array, "ano"));
                                acumulado.setCredits(new CampusCatalog().readInteger(array, "periodo"));
                                acumulado.setHours(new CampusCatalog().readInteger(array, "creditosCursados"));
                                acumulado.setCapacity(new CampusCatalog().readInteger(array, "creditosAprobados"));
                                acumulado.setQuota(new CampusCatalog().readInteger(array, "puntos"));
                                acumulado.setTuition(new CampusCatalog().readBigDecimal(array, "promedio"));
                                acumulado.setLevel(new CampusCatalog().readInteger(array, "creditosCursadosAcumulados"));
                                acumulado.setSequence(new CampusCatalog().readInteger(array, "creditosAprobadosAcumulados"));
                                acumulado.setWeeks(new CampusCatalog().readInteger(array, "creditosPromedio"));
                                acumulado.setRank(new CampusCatalog().readInteger(array, "puntosAcumulados"));
                                acumulado.setBalance(new CampusCatalog().readBigDecimal(array, "promedioAcumulado"));
                                acumulado.setTotal(new CampusCatalog().readInteger(array, "codigoCondicionalidad"));
                                // The description is trimmed before it is capitalized, so
                                // surrounding spaces from the reply never reach the row.
                                acumulado.setNote(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(array, "descripcionCondicionalidad")));
                                acumulados.add(acumulado);
                            }
                        }
                    }
                } catch (Exception e) {

                    Log.e("error", e.toString());

                    // Failures are split in two. Network failures, matched by exception class or
                    // by "java.net" anywhere in the lowercased text, get a no-connection snackbar
                    // and the screen stays open; anything else opens ProblemaActivity and finishes
                    // this screen. For example, a SocketTimeoutException's text begins with
                    // "java.net.", so both tests match it.
                    if ((e != null) && ((e.toString().toLowerCase().contains("java.net")) || (e instanceof SocketTimeoutException) || (e instanceof SocketException) || (e instanceof ConnectException) || (e instanceof UnknownHostException))) {
                        VerificarConexionInternet verificarConexionInternet = new VerificarConexionInternet();
                        verificarConexionInternet.showNoConnectionSnackbar(estudianteView);
                    } else {
                        Intent intent = new Intent(AcumuladosActivity.this, ProblemaActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

                return null;
            }

            @Override
            protected void onLoadFinished() {

                // Covers both a failed load (null) and a reply with no rows (empty list).
                if (acumulados == null || acumulados.size() <= 0) {

                    acumuladosList.setVisibility(View.GONE);
                    noAcumuladosView.setVisibility(View.VISIBLE);

                } else {

                    acumuladosList.setVisibility(View.VISIBLE);
                    // When there are rows, the same TextView stays visible but its text is
                    // replaced by the detail hint, so it serves as a caption above the list.
                    noAcumuladosView.setVisibility(View.VISIBLE);
                    noAcumuladosView.setText(getString(R.string.detalleNotas));

                    // ItemAdapter calls bindView for each row with its Offering. The TextView
                    // fields below are looked up again on every call, so they only ever hold the
                    // last row that was bound.
                    acumuladosList.setAdapter(new ItemAdapter(acumulados, R.layout.items_acumulados, AcumuladosActivity.this) {
                        TextView anoView;
                        TextView periodoView;
                        TextView nivelView;
                        TextView creditosCursadosView;
                        TextView creditosAprobadosView;
                        TextView puntosView;
                        TextView promedioView;
                        TextView creditosPromedioView;
                        TextView creditosCursadosAcumuladoView;
                        TextView creditosAprobadosAcumuladoView;
                        TextView puntosAcumuladoView;
                        TextView promedioAcumuladoView;
                        TextView condicionalidadCodigoView;
                        TextView condicionalidadView;

                        @Override
                        public void bindView(Object acumulado, View view) {

                            if (acumulado != null) {

                                anoView = (TextView) view.findViewById(R.id.tvAno);
                                periodoView = (TextView) view.findViewById(R.id.tvPeriodo);
                                nivelView = (TextView) view.findViewById(R.id.tvNivel);
                                creditosCursadosView = (TextView) view.findViewById(R.id.tvCC);
                                creditosAprobadosView = (TextView) view.findViewById(R.id.tvCA);
                                puntosView = (TextView) view.findViewById(R.id.tvPuntos);
                                promedioView = (TextView) view.findViewById(R.id.tvPromedio);
                                creditosPromedioView = (TextView) view.findViewById(R.id.tvCP);
                                creditosCursadosAcumuladoView = (TextView) view.findViewById(R.id.tvCCAcumulado);
                                creditosAprobadosAcumuladoView = (TextView) view.findViewById(R.id.tvCAAcumulado);
                                puntosAcumuladoView = (TextView) view.findViewById(R.id.tvPuntosAcumulado);
                                promedioAcumuladoView = (TextView) view.findViewById(R.id.tvPromedioAcumulado);
                                condicionalidadCodigoView = (TextView) view.findViewById(R.id.tvCondicionalidadCodigo);
                                condicionalidadView = (TextView) view.findViewById(R.id.tvCondicionalidad);


                                // Labels follow the setter pairing above: the year shown comes
                                // from getSemester ("ano"), the period from getCredits ("periodo")
                                // and the level from getYear ("nivel").
                                anoView.setText(getString(R.string.ano) + " " + ((Offering) acumulado).getSemester());
                                periodoView.setText(getString(R.string.periodo) + " " + ((Offering) acumulado).getCredits());
                                nivelView.setText(getString(R.string.nivel) + " " + ((Offering) acumulado).getYear());
                                creditosCursadosView.setText(getString(R.string.cc) + " " + ((Offering) acumulado).getHours());
                                creditosAprobadosView.setText(getString(R.string.ca) + " " + ((Offering) acumulado).getCapacity());
                                puntosView.setText(getString(R.string.puntos) + " " + ((Offering) acumulado).getQuota());
                                promedioView.setText(getString(R.string.promedio) + " " + ((Offering) acumulado).getTuition());
                                creditosPromedioView.setText(getString(R.string.cp) + " " + ((Offering) acumulado).getWeeks());
                                creditosCursadosAcumuladoView.setText(getString(R.string.cc) + " " + ((Offering) acumulado).getLevel());
                                creditosAprobadosAcumuladoView.setText(getString(R.string.ca) + " " + ((Offering) acumulado).getSequence());
                                puntosAcumuladoView.setText(getString(R.string.puntos) + " " + ((Offering) acumulado).getRank());
                                promedioAcumuladoView.setText(getString(R.string.promedio) + " " + ((Offering) acumulado).getBalance());
                                condicionalidadCodigoView.setText(getString(R.string.idCondicionalidad) + " " + ((Offering) acumulado).getTotal());
                                // The "" + concatenation turns a null note into the text "null"
                                // instead of throwing.
                                condicionalidadView.setText("" + ((Offering) acumulado).getNote());
                            }
                        }
                    });

                    acumuladosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                            // Checked before navigating because the next screen loads its data
                            // from the network. With no connectivity the tap only shows the
                            // snackbar.
                            if (!verificarConexionInternet(estudianteView)) {
                                return;
                            }

                            Offering acumulado = (Offering) arg0.getItemAtPosition(position);
                            Intent intent = new Intent(AcumuladosActivity.this, NotasPeriodoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("estudianteUIS", estudiante);
                            bundle.putSerializable("periodoActual", periodoActual);
                            // The year and period are taken from getSemester and getCredits, the
                            // fields that hold "ano" and "periodo". Either is passed as null when it
                            // was not present in the reply.
                            bundle.putSerializable("anoEscogido", acumulado.getSemester());
                            bundle.putSerializable("periodoEscogido", acumulado.getCredits());
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // This screen finishes after starting the next one, so returning here
                            // means starting it again with fresh extras; the transition animations
                            // are set right after.
                            finish();
                            overridePendingTransition(R.anim.left_in, R.anim.left_out);
                        }
                    });

                }
            }
        }.execute();
    }

    /**
     * Shows mensaje as an indefinite snackbar with a white "X" action that closes it. It returns
     * quietly for a null view or a blank message, and any exception raised while building or
     * showing it is ignored.
     */
    public void mostrarMensaje(View vista, String mensaje) {
        try {
            if (vista == null) {
                return;
            }

            if (mensaje == null || mensaje.trim().equals("")) {
                return;
            }

            Snackbar snackbar = null;

            // prueba only tests whether Html.fromHtml accepts the text. If it throws, prueba stays
            // null and the raw string is shown without HTML rendering.
            String prueba = null;
            try {
                prueba = Html.fromHtml(mensaje).toString();
            } catch (Exception e) {
            }

            if (prueba != null) {
                snackbar = Snackbar.make(vista, Html.fromHtml(mensaje), Snackbar.LENGTH_INDEFINITE).setAction("X", new DismissClickListener()).setActionTextColor(Color.WHITE);
            } else {
                snackbar = Snackbar.make(vista, mensaje, Snackbar.LENGTH_INDEFINITE).setAction("X", new DismissClickListener()).setActionTextColor(Color.WHITE);
            }

            View snackbarView = snackbar.getView();
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            // Allows up to five lines, so longer server messages are not cut to the snackbar's
            // default height.
            textView.setMaxLines(5);
            textView.setTextColor(Color.WHITE);
            snackbarView.setBackgroundColor(Color.rgb(35, 108, 143));
            snackbar.show();
        } catch (Exception e1) {

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Delegates to onBackPressed, so up and back lead to the same screen with the same extras.
        onBackPressed();
        return false;
    }

    /**
     * Entry point for reloading the screen; it just starts a fresh cargarAcumulados.
     */
    public void recargar() {
        cargarAcumulados();
    }

    @Override
    public void onBackPressed() {
        // Starts MenuActivity with the student and period and finishes this screen, with
        // animations in the opposite direction to forward navigation.
        Intent intent = new Intent(AcumuladosActivity.this, MenuActivity.class);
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
        setContentView(R.layout.activity_acumulados);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        estudianteView = (TextView) findViewById(R.id.tvEstudiante);
        programaView = (TextView) findViewById(R.id.tvPrograma);
        noAcumuladosView = (TextView) findViewById(R.id.tvNoAcumulados);
        acumuladosList = (ListView) findViewById(R.id.lvDatosAcumulados);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        getSupportActionBar().setTitle(getString(R.string.datosAcumulados));

        String mensajeSnackbar = null;

        estudiante = null;
        Bundle cola = this.getIntent().getExtras();

        if (cola != null) {
            estudiante = (Student) cola.getSerializable("estudianteUIS");

            // The header is filled only when the student has a document number. Otherwise the
            // header views keep their layout text.
            if (estudiante != null && estudiante.getDocumentNumber() != null) {
                estudianteView.setText(new CampusCatalog().capitalizeWords(estudiante.getDisplayName()));
                programaView.setText(estudiante.getId() + " " + new CampusCatalog().capitalize(estudiante.getProfile().getName()));
            }

            periodoActual = (Period) cola.getSerializable("periodoActual");
            // Optional text sent by the caller under "mensajeSnack". When it is null,
            // mostrarMensaje returns without showing anything.
            mensajeSnackbar = (String) cola.getSerializable("mensajeSnack");
        }

        // Starts the asynchronous load first. The snackbar below is shown right away while the
        // list is still loading.
        recargar();

        mostrarMensaje(estudianteView, mensajeSnackbar);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A new Timer is made on every pause. When the activity is finishing it is cancelled
        // straight away, so nothing is scheduled.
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

                    Intent inactividadIntent = new Intent(AcumuladosActivity.this, InactividadActivity.class);
                    startActivity(inactividadIntent);
                    finish();
                }
            };

            // 5 * 60 * 1000 = 300000 ms. The task runs on the Timer's own thread, not the UI
            // thread.
            inactivityTimer.schedule(scheduledTask, (5 * 60 * 1000));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning within five minutes cancels the pending timeout, and the next pause creates a
        // new timer.
        if (inactivityTimer != null) {
            inactivityTimer.cancel();
            inactivityTimer = null;
        }
    }
}
