/*
 * Shows a student's credit-cancellation figures and permanence figures for the current period. It
 * gets them from two SOAP queries made with the student's credentials and writes them into two
 * groups of labels. onCreate reads the Student and Period from the intent extras, fills the header
 * labels and, only when extras exist, starts cargarPermanencia. That task fills statistics and
 * rendimiento and sets estado, which onLoadFinished checks before writing any label. Back
 * navigation, the credits card and an inactivity timer (started in onPause, cancelled in onResume)
 * each move to another activity and finish this one.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.DismissClickListener;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Rendimiento;
import cyvirex.uis.edu.co.model.Statistics;
import cyvirex.uis.edu.co.model.Student;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.ksoap2.serialization.SoapObject;

public class PermanenciaActivity extends AppCompatActivity {


    private TextView estudianteLabel;
    private TextView programaLabel;
    private Student estudiante;
    /**
     * Reassigned to a fresh map before each request, so keys from the first query never carry into
     * the second.
     */
    private Map<String,Object> parametros = null;
    /**
     * Created in onPause and cancelled and nulled in onResume, so a timeout can only fire while
     * the screen stays paused.
     */
    private Timer inactividadTimer;
    /**
     * Holds only the latest query's items; the second request overwrites the first list.
     */
    private List<SoapObject> resultados = null;
    /**
     * Read from the extras in onCreate and handed on unchanged to MenuActivity and
     * AsignaturasCanceladasActivity.
     */
    private Period periodoActual = null;

    /**
     * Credits-to-cancel labels, filled from statistics in onLoadFinished.
     */
    private TextView planLabel,anoCalculoLabel,periodoCalculoLabel,nivelCalculoLabel,creditosPlanLabel,creditosCancelablesLabel,creditosCanceladosLabel;

    /**
     * Permanence labels, filled from rendimiento in onLoadFinished.
     */
    private TextView planPermanenciaLabel,anoCalculoPermanenciaLabel,periodoCalculoPermanenciaLabel,nivelCalculoPermanenciaLabel,numeroPeriodos,anoMaximoGrado,periodoMaximoGrado;

    private CardView cardCreditos;


    /**
     * Returns false and shows the no-internet snackbar anchored to vista when no connection is
     * available; otherwise returns true without showing anything.
     */
    private boolean verificarConexion(View vista){

        VerificarConexionInternet internet = new VerificarConexionInternet();
        boolean retorno = true;

        if(!internet.isInternetAvailable(PermanenciaActivity.this)){
            retorno = false;
            internet.showNoInternetSnackbar(vista);
        }
        return retorno;
    }


    /**
     * Runs the credits query and then the permanence query in sequence; the labels change only if
     * both finish without throwing.
     */
    private void cargarPermanencia() {



        new LoadingTask(this) {

            // Task fields, so values read in runInBackground are still there when onLoadFinished
            // writes the labels.
            Statistics statistics = new Statistics();
            Rendimiento rendimiento = new Rendimiento();
            // Stays false whenever any exception is caught, which leaves every label untouched.
            boolean estado = false;

            @Override
            protected Void runInBackground(Void... args) {
                try {

                    // Inside the anonymous class, this is the LoadingTask instance, so the lock is
                    // per task and not on the activity.
                    synchronized (this) {

                        // The metodows entry picks the service operation; the student, program and
                        // country codes come from estudiante.
                        parametros = new HashMap<String, Object>();
                        parametros.put("metodows", "consultarCreditosCancelarEstudiante");
                        parametros.put("codigo_estudiante",estudiante.getId());
                        parametros.put("codigo_programa",estudiante.getProfile().getCode());
                        parametros.put("sistema",estudiante.getCountry());

                        SoapServiceClient management = new SoapServiceClient();
                        resultados = management.fetchObjectList(parametros, "JEE8", estudiante.getId() + "",estudiante.getPassword());

                        // A null or empty list skips the loop, and statistics keeps whatever its
                        // constructor set.
                        if(resultados!=null && resultados.size()> 0) {

                            // a missing property keeps the previous entry; a failed read falls back to the item itself
                            SoapObject objetoAux = null;
                            // Every item overwrites all six statistics, so when several items come
                            // back the last one's values are shown.
                            for (SoapObject objeto_ : resultados) {

                                try {
                                    objetoAux = objeto_.getProperty("creditos_cancelar_estudiante") != null ? (SoapObject) objeto_.getProperty("creditos_cancelar_estudiante") : objetoAux;
                                }catch (Exception e){
                                    objetoAux = objeto_;
                                }

                                // Each response field goes into a fixed statistics slot:
                                // anoInicio→enrolled, periodoInicio→approved, nivel→failed,
                                // creditosPlan→withdrawn, creditosHabilitados→passed,
                                // creditosCancelados→total. onLoadFinished reads the slots back in
                                // that same pairing, so any change must be made on both sides.
                                statistics.setEnrolledCount(new CampusCatalog().readInteger(objetoAux, "anoInicio"));
                                statistics.setApprovedCount(new CampusCatalog().readInteger(objetoAux, "periodoInicio"));
                                statistics.setFailedCount(new CampusCatalog().readInteger(objetoAux, "nivel"));
                                statistics.setWithdrawnCount(new CampusCatalog().readInteger(objetoAux, "creditosPlan"));
                                statistics.setPassedCount(new CampusCatalog().readInteger(objetoAux, "creditosHabilitados"));
                                statistics.setTotalCount(new CampusCatalog().readInteger(objetoAux, "creditosCancelados"));
                            }

                        }



                        // Second request with the same keys but a different metodows; it runs even
                        // when the first returned nothing.
                        parametros = new HashMap<String, Object>();
                        parametros.put("metodows", "consultarPermanenciaEstudiante");
                        parametros.put("codigo_estudiante",estudiante.getId());
                        parametros.put("codigo_programa",estudiante.getProfile().getCode());
                        parametros.put("sistema",estudiante.getCountry());

                        management = new SoapServiceClient();
                        resultados = management.fetchObjectList(parametros, "JEE8", estudiante.getId() + "",estudiante.getPassword());

                        if(resultados!=null && resultados.size()> 0){

                            SoapObject objetoAux = null;
                            for (SoapObject objeto_ : resultados) {

                                try {
                                    // Same lookup rule as the first loop, keyed on
                                    // permanencia_estudiante.
                                    objetoAux = objeto_.getProperty("permanencia_estudiante") != null ? (SoapObject) objeto_.getProperty("permanencia_estudiante") : objetoAux;
                                }catch (Exception e){
                                    objetoAux = objeto_;
                                }

                                // Slot pairing for rendimiento: anoCalculo→anio,
                                // periodoCalculo→periodo, nivelCalculo→creditos,
                                // numeroSemestres→aprobados, anoGrado→reprobados,
                                // periodoGrado→intentos. onLoadFinished reads the slots back in
                                // that pairing.
                                rendimiento.setAnio(new CampusCatalog().readInteger(objetoAux, "anoCalculo"));
                                rendimiento.setPeriodo(new CampusCatalog().readInteger(objetoAux, "periodoCalculo"));
                                rendimiento.setCreditos(new CampusCatalog().readInteger(objetoAux, "nivelCalculo"));
                                rendimiento.setAprobados(new CampusCatalog().readInteger(objetoAux, "numeroSemestres"));
                                rendimiento.setReprobados(new CampusCatalog().readInteger(objetoAux, "anoGrado"));
                                rendimiento.setIntentos(new CampusCatalog().readInteger(objetoAux, "periodoGrado"));
                            }
                        }

                        // Reached only when both requests and both loops completed without an
                        // exception.
                        estado = true;
                    }

                } catch (Exception e) {

                    Log.e("error",e.toString());

                    boolean internetExcep = false;

                    // Counts as a connection problem when the exception text mentions java.net.
                    // For example, a SocketTimeoutException's toString begins
                    // "java.net.SocketTimeoutException". The listed socket types also count.
                    if(e!=null && e.toString().toLowerCase().contains("java.net")){
                        internetExcep = true;
                    }else if(e instanceof java.net.SocketTimeoutException ||
                            e instanceof java.net.SocketException ||
                            e instanceof java.net.ConnectException ||
                            e instanceof java.net.UnknownHostException){
                        internetExcep = true;
                    }

                    // A connection problem keeps the user here with a snackbar; any other failure
                    // replaces this screen with ProblemaActivity.
                    if(internetExcep){
                        new VerificarConexionInternet().showNoConnectionSnackbar(estudianteLabel);
                    }else{
                        Intent i = new Intent(PermanenciaActivity.this, ProblemaActivity.class);
                        startActivity(i);
                        finish();
                    }

                }

                return null;
            }

            @Override
            protected void onLoadFinished()
            {
                // When estado is false, the labels keep the text the layout gave them.
                if(estado){

                    // The plan line in each group uses the student's year, not a value from the
                    // responses.
                    planLabel.setText(PermanenciaActivity.this.getString(R.string.plan)+" "+estudiante.getYear());
                    anoCalculoLabel.setText(PermanenciaActivity.this.getString(R.string.anoCalculo)+" "+statistics.getEnrolledCount());
                    periodoCalculoLabel.setText(PermanenciaActivity.this.getString(R.string.periodoCalculo)+" "+statistics.getApprovedCount());
                    nivelCalculoLabel.setText(PermanenciaActivity.this.getString(R.string.nivelCalculo)+" "+statistics.getFailedCount());
                    creditosPlanLabel.setText(PermanenciaActivity.this.getString(R.string.creditosPlan)+" "+statistics.getWithdrawnCount());
                    creditosCancelablesLabel.setText(PermanenciaActivity.this.getString(R.string.creditosCancelables)+" "+statistics.getPassedCount());
                    creditosCanceladosLabel.setText(PermanenciaActivity.this.getString(R.string.creditosCancelados)+" "+statistics.getTotalCount());


                    planPermanenciaLabel.setText(PermanenciaActivity.this.getString(R.string.plan)+" "+estudiante.getYear());
                    anoCalculoPermanenciaLabel.setText(PermanenciaActivity.this.getString(R.string.anoCalculo)+" "+rendimiento.getAnio());
                    periodoCalculoPermanenciaLabel.setText(PermanenciaActivity.this.getString(R.string.periodoCalculo)+" "+rendimiento.getPeriodo());
                    nivelCalculoPermanenciaLabel.setText(PermanenciaActivity.this.getString(R.string.nivelCalculo)+" "+rendimiento.getCreditos());
                    numeroPeriodos.setText(PermanenciaActivity.this.getString(R.string.numeroPeriodos)+" "+rendimiento.getAprobados());
                    anoMaximoGrado.setText(PermanenciaActivity.this.getString(R.string.anoMaximoGrado)+" "+rendimiento.getReprobados());
                    periodoMaximoGrado.setText(PermanenciaActivity.this.getString(R.string.periodoMaximoGrado)+" "+rendimiento.getIntentos());
                }
            }
        }.execute();

    }


    /**
     * Shows a snackbar that stays until its white X action is tapped. It returns without showing
     * anything for a null view or a null or blank message, and it silently drops any exception
     * raised while building the snackbar.
     */
    public void mostrarMensaje(View vista,String mensaje) {

        try {

            if(vista == null || mensaje == null || mensaje.trim().equals("")){
                return;
            }

            boolean flag = false;

            try{
                // The flag is true whenever Html.fromHtml returns without throwing, so the
                // plain-text branch is used only when HTML parsing throws.
                flag = Html.fromHtml(mensaje).toString() != null ? true : false;
            }catch (Exception e){
                flag = false;
            }

            Snackbar snackbar;

            if(flag){
                snackbar = Snackbar.make(vista, Html.fromHtml(mensaje), Snackbar.LENGTH_INDEFINITE)
                        .setAction("X",new DismissClickListener())
                        .setActionTextColor(Color.WHITE);

            }else{
                snackbar = Snackbar.make(vista, mensaje, Snackbar.LENGTH_INDEFINITE)
                        .setAction("X",new DismissClickListener())
                        .setActionTextColor(Color.WHITE);



            }

            View view = snackbar.getView();
            TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
            tv.setMaxLines(5); // show multiple line
            tv.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.rgb(35, 108, 143));
            snackbar.show();


        }catch (Exception e){

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed(){

        Intent i = new Intent(PermanenciaActivity.this, MenuActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("estudianteUIS", estudiante);
        b.putSerializable("periodoActual", periodoActual);
        i.putExtras(b);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are bound before cargarPermanencia runs, because both onLoadFinished and the error
        // snackbar use these labels.
        setContentView(R.layout.activity_permanencia);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        estudianteLabel = (TextView) findViewById(R.id.tvEstudiante);
        programaLabel = (TextView) findViewById(R.id.tvPrograma);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(PermanenciaActivity.this.getString(R.string.creditosCancelarPermanencia));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));

        // Stays null when there are no extras, and in that case no query is started.
        estudiante = null;

        cardCreditos = (CardView) findViewById(R.id.cardCreditosCancelar);
        planLabel = (TextView) findViewById(R.id.tvPlan);
        anoCalculoLabel = (TextView) findViewById(R.id.tvAnoCalculo);
        periodoCalculoLabel = (TextView) findViewById(R.id.tvPeriodoCalculo);
        nivelCalculoLabel = (TextView) findViewById(R.id.tvNivelCalculo);
        creditosPlanLabel = (TextView) findViewById(R.id.tvCreditosPlan);
        creditosCancelablesLabel = (TextView) findViewById(R.id.tvCreditosCancelables);
        creditosCanceladosLabel = (TextView) findViewById(R.id.tvCreditosCancelados);
        planPermanenciaLabel = (TextView) findViewById(R.id.tvPlanP);
        anoCalculoPermanenciaLabel = (TextView) findViewById(R.id.tvAnoCalculoP);
        periodoCalculoPermanenciaLabel = (TextView) findViewById(R.id.tvPeriodoCalculoP);
        nivelCalculoPermanenciaLabel = (TextView) findViewById(R.id.tvNivelCalculoP);
        numeroPeriodos = (TextView) findViewById(R.id.tvNumeroPeriodos);
        anoMaximoGrado = (TextView) findViewById(R.id.tvAnoMaximoGrado);
        periodoMaximoGrado = (TextView) findViewById(R.id.tvPeriodoMaximoGrado);

        String mensaje=null;

        Bundle b = getIntent().getExtras();

        if (b != null) {

            estudiante = (Student) b.getSerializable("estudianteUIS");

            // The header is filled only when the student has a document number; the load below
            // runs either way.
            if(estudiante!=null && estudiante.getDocumentNumber()!=null){

                estudianteLabel.setText(new CampusCatalog().capitalizeWords(estudiante.getDisplayName()));
                programaLabel.setText(estudiante.getId()+" "+new CampusCatalog().capitalize(estudiante.getProfile().getName()));
            }

            // An optional message from the previous screen; when null, mostrarMensaje shows
            // nothing.
            mensaje = (String)b.getSerializable("mensajeSnack");
            periodoActual = (Period) b.getSerializable("periodoActual");

            // Appends the period as (year-term) to the title set a few lines above.
            getSupportActionBar().setTitle(PermanenciaActivity.this.getString(R.string.creditosCancelarPermanencia)+" ("+periodoActual.getYear()+"-"+periodoActual.getTerm()+")");

            cargarPermanencia();

        }

        // The card leads to AsignaturasCanceladasActivity only when a connection is available;
        // offline, the user stays here with a snackbar.
        cardCreditos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    if(verificarConexion(estudianteLabel)) {

                        Intent i = new Intent(PermanenciaActivity.this, AsignaturasCanceladasActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("estudianteUIS", estudiante);
                        b.putSerializable("periodoActual", periodoActual);

                        i.putExtras(b);
                        startActivity(i);
                        finish();
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    }

            }
        });

        // Runs whether or not extras were present; with none, mensaje is null and nothing is
        // shown.
        mostrarMensaje(estudianteLabel,mensaje);
    }


    @Override
    protected void onPause() {
        super.onPause();

        // For Screen TimeOut
        inactividadTimer = new Timer();

        // If the activity is finishing, the timer just created is cancelled at once and no timeout
        // is scheduled.
        if (isFinishing()) {
            if (inactividadTimer != null) {
                inactividadTimer.cancel();
                inactividadTimer = null;
            }

        } else {
            // Fires only if onResume has not cancelled the timer first, then opens
            // InactividadActivity and closes this screen.
            ScheduledTask timerTask = new ScheduledTask() {
                @Override
                public void run() {

                    Intent i = new Intent(PermanenciaActivity.this, InactividadActivity.class);
                    startActivity(i);
                    finish();

                }
            };
            // Time Out is 5 minutes
            inactividadTimer.schedule(timerTask, (1000 * 60 * 5));
        }
    }

    @Override
    protected void onResume() {
        // Cancels a pending timeout, so coming back within five minutes keeps the screen open.
        super.onResume();
        // for Screen TimeOut
        if (inactividadTimer != null) {
            inactividadTimer.cancel();
            inactividadTimer = null;
        }
    }



}
