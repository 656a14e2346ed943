/*
 * Shows the online code of conduct and records the student's acceptance through a SOAP call.
 * onCreate reads the student, period, schedule groups, subject names and virtual-data flags from
 * the extras. Pressing accept runs a LoadingTask whose background step calls the "aCCL" method and
 * reads the boolean "accl" from the first response object. On success it sets
 * conductaEnLineaAprobada to "S" and returns to HorarioActivity with all carried values; otherwise
 * it shows an error dialog. Back navigation also returns there, with the flag unchanged, and a
 * five-minute pause timer sends the user to an inactivity screen.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Student;
import cyvirex.uis.edu.co.model.TimeSlot;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

public class CodigoConductaLineaActivity extends AppCompatActivity {

    /**
     * Created in onPause, cancelled and cleared in onResume.
     */
    private Timer timer;

    private TextView estudianteText;
    private TextView programaText;
    private Button aceptarButton;

    private Period periodoActual;

    /**
     * This field and the three below are only carried from the extras back to HorarioActivity.
     */
    private ArrayList<TimeSlot> horarioGrupos;


    private HashMap<Integer, String> nombreAsignatura;
    private String mostrarDatosVirtuales;
    private String existenHorariosVirtuales;
    /**
     * Becomes "S" here only after the server confirms acceptance.
     */
    private String conductaEnLineaAprobada; //para saber si el estudiante ya la aceptó

    private Student estudiante;
    /**
     * Holds the latest SOAP result and is written from the loading task's background step.
     */
    private List<SoapObject> respuestas = null;
    /**
     * Rebuilt on each accept press.
     */
    private Map<String, Object> parametros;


    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(CodigoConductaLineaActivity.this, HorarioActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("estudianteUIS", estudiante);
        b.putSerializable("periodoActual", periodoActual);
        b.putSerializable("horarioGrupos", horarioGrupos);
        b.putSerializable("nombreAsignatura", nombreAsignatura);
        b.putSerializable("mostrarDatosVirtuales",mostrarDatosVirtuales);
        b.putSerializable("existenHorariosVirtuales",existenHorariosVirtuales);
        b.putSerializable("conductaEnLineaAprobada", conductaEnLineaAprobada);
        intent.putExtras(b);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_codigo_conducta_linea);

        // Locked to portrait, so rotation never recreates the screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        estudianteText = (TextView) findViewById(R.id.tvEstudiante);
        programaText = (TextView) findViewById(R.id.tvPrograma);
        aceptarButton = (Button)findViewById(R.id.btnAceptarCodigoConducta);

        //set actionbar title and color
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        getSupportActionBar().setTitle(getString(R.string.codigoConductaLinea));

        // Stays null when the intent has no extras; the accept call then dereferences it and lands
        // in the catch.
        estudiante = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            estudiante = (Student) extras.getSerializable("estudianteUIS");
            if (estudiante!=null) {
                // Header text is set only when a document number is present; getProfile must then
                // be non-null.
                if (estudiante.getDocumentNumber() != null) {
                    estudianteText.setText(new CampusCatalog().capitalizeWords(estudiante.getDisplayName()));
                    programaText.setText(estudiante.getId() + " " + new CampusCatalog().capitalize(estudiante.getProfile().getName()));
                }
            }
            periodoActual = (Period) extras.getSerializable("periodoActual");
            // Unchecked casts: a missing key gives null, while a wrong type throws
            // ClassCastException.
            horarioGrupos = (ArrayList<TimeSlot>) extras.getSerializable("horarioGrupos");
            nombreAsignatura = (HashMap<Integer, String>) extras.getSerializable("nombreAsignatura");
            mostrarDatosVirtuales = (String)extras.getSerializable("mostrarDatosVirtuales");
            existenHorariosVirtuales = (String)extras.getSerializable("existenHorariosVirtuales");
            conductaEnLineaAprobada = (String)extras.getSerializable("conductaEnLineaAprobada");

        }

        // Each press starts a fresh LoadingTask with its own result fields.
        aceptarButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){


                new LoadingTask(CodigoConductaLineaActivity.this) {

                    // Written in runInBackground and read in onLoadFinished to choose between
                    // navigating and showing the dialog.
                    boolean loadResult = false;
                    String errorMessage = null;

                    @Override
                    protected Void runInBackground(Void... voids) {

                        try {

                            synchronized (this){

                                // Starts false, so an empty or null response leads to the error
                                // branch.
                                Boolean consultaRealizada = false;
                                loadResult = false;

                                // The map carries the method name, the student id, the p value and
                                // the password, and goes to fetchObjectList along with the id as a
                                // string and the password.
                                parametros = new HashMap<>();
                                parametros.put("metodows", "aCCL");
                                parametros.put("ce",estudiante.getId());
                                parametros.put("p", new CampusCatalog().unscramble("QmFzZTY0NDlCYXNlNjQ4M0Jhc2U2NDU0QmFzZTY0MTE1QmFzZTY0MTEyQmFzZTY0MTEyQmFzZTY0OTdCYXNlNjQ3M0Jhc2U2NDUzQmFzZTY0MTAw"));
                                parametros.put("p2", estudiante.getPassword());
                                respuestas = new SoapServiceClient().fetchObjectList(parametros, "JEE8", estudiante.getId()+"" , estudiante.getPassword());

                                if (respuestas != null && respuestas.size()>0) {
                                    SoapObject responseObject = respuestas.get(0);
                                    // A failure while reading "accl" is swallowed and leaves
                                    // consultaRealizada false.
                                    try{
                                        consultaRealizada = new CampusCatalog().readBoolean(responseObject,"accl");
                                    }
                                    catch (Exception e){}

                                }

                                // A null value is treated like false.
                                if (consultaRealizada != null && consultaRealizada){
                                    loadResult = true;
                                }
                                else {
                                    // Set only on this path; when an exception is caught,
                                    // errorMessage stays null and onLoadFinished shows no dialog.
                                    errorMessage = getString(R.string.noEsPosibleEnEsteMomento);
                                }

                            }

                        } catch (Exception e) {
                            Log.e("error", e.toString());

                            // An exception whose text contains "java.net", or one of the four
                            // socket types, shows the no-connection snackbar anchored to
                            // estudianteText; anything else, such as a NullPointerException from a
                            // missing student, opens ProblemaActivity and finishes. Example:
                            // UnknownHostException takes the snackbar path.
                            if (e != null && (e.toString().toLowerCase().contains("java.net") || e instanceof SocketTimeoutException || e instanceof SocketException || e instanceof ConnectException || e instanceof UnknownHostException)) {
                                VerificarConexionInternet verificar = new VerificarConexionInternet();
                                verificar.showNoConnectionSnackbar(estudianteText);
                            } else {
                                Intent problemaEnLaAplicacion = new Intent(CodigoConductaLineaActivity.this, ProblemaActivity.class);
                                startActivity(problemaEnLaAplicacion);
                                finish();
                            }
                        }

                        return null;
                    }

                    @Override // al cargar
                    protected void onLoadFinished() {

                        // loadResult is true only when the server returned "accl" as true.
                        if (loadResult) {

                            // Marks the acceptance so HorarioActivity receives the updated flag.
                            conductaEnLineaAprobada = "S";

                            Intent intent = new Intent(CodigoConductaLineaActivity.this, HorarioActivity.class);
                            Bundle b = new Bundle();
                            b.putSerializable("estudianteUIS", estudiante);
                            b.putSerializable("periodoActual", periodoActual);
                            b.putSerializable("horarioGrupos", horarioGrupos);
                            b.putSerializable("nombreAsignatura", nombreAsignatura);
                            b.putSerializable("mostrarDatosVirtuales",mostrarDatosVirtuales);
                            b.putSerializable("existenHorariosVirtuales",existenHorariosVirtuales);
                            b.putSerializable("conductaEnLineaAprobada", conductaEnLineaAprobada);
                            intent.putExtras(b);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.right_in, R.anim.right_out);
                            // The toast is shown after navigation starts, telling the user about
                            // the rooms now available.
                            Toast toast = Toast.makeText(CodigoConductaLineaActivity.this, getString(R.string.ahoraSalas), Toast.LENGTH_LONG);
                            toast.show();

                        } else {

                            // A null errorMessage means the catch block already handled the
                            // failure, so nothing more is shown.
                            if (errorMessage!=null) {
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                                        CodigoConductaLineaActivity.this);

                                builder.setMessage(errorMessage);
                                // Not cancellable, so only the accept button closes the dialog.
                                builder.setCancelable(false);
                                builder.setNegativeButton(getString(R.string.aceptar),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                                android.support.v7.app.AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    }
                }.execute();


            }
        });

    }

    /**
     * A new Timer is made on every pause; when finishing it is cancelled at once, otherwise it
     * runs a task that, after 300000 ms (5 minutes), opens InactividadActivity and finishes this
     * screen from the timer's thread.
     */
    @Override
    protected void onPause() {
        super.onPause();
        timer = new Timer();
        if(isFinishing()) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        else {
            ScheduledTask sacarInactividad = new ScheduledTask() {
                @Override
                public void run() {
                    Intent inactividad = new Intent(CodigoConductaLineaActivity.this, InactividadActivity.class);
                    startActivity(inactividad);
                    finish();
                }
            };
            timer.schedule(sacarInactividad, 300000L);
        }
    }

    /**
     * Returning within the five minutes cancels the pending task and logs the resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (timer != null) {
            timer.cancel();
            Log.i("Main", "app reanudada");
            timer = null;
        }
    }

}
