/*
 * Requests the student's timetable as PDF bytes from a SOAP service and opens them in an external
 * viewer. onCreate reads the student and period from the extras, then runs a LoadingTask whose
 * runInBackground builds the parameter map and calls SoapServiceClient.fetchBytes. onLoadFinished
 * uses the loaded flag and the returned bytes shared with that step, writes a cached file and
 * shares it through a FileProvider URI. Any failure while building the request or fetching opens
 * ProblemaActivity. Back returns to HorarioActivity, and the same pause/resume timer as other
 * screens enforces inactivity.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Student;
import cyvirex.uis.edu.co.SoapServiceClient;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/*
 *
 * Actividad que permite ver genera el horario en PDF paa el usuario logueado
 * */
public class PdfHorarioActivity extends AppCompatActivity {

    /*Atributos de la clase*/
    private Student estudiante;
    private Period periodo;
    /**
     * Filled inside the background step; it holds the method name and the request fields for
     * fetchBytes.
     */
    private Map<String, Object> params;
    private Timer timer;

    /*
    *
    * Manejar el boton de ir atras
    * */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    /*
    *
    * Devolverse a la pantalla anterior
    * */
    @Override
    public void onBackPressed() {
        // Back always goes to HorarioActivity, passing the student and period along, and finishes
        // this screen.
        Intent iHorario = new Intent(this, HorarioActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("estudianteUIS", estudiante);
        bundle.putSerializable("periodoActual", periodo);
        iHorario.putExtras(bundle);
        startActivity(iHorario);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /*
    *
    * Crear y cargar la actividad
    * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_horario);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.pdfHorario));

        /*Obtener los parametros*/
        estudiante = null;
        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            estudiante = (Student) bundle.getSerializable("estudianteUIS");
            periodo = (Period) bundle.getSerializable("periodoActual");
        }
        else{
            // Without extras the method returns after setting up the action bar, so no request is
            // made and the screen stays empty.
            return;
        }

        Toast.makeText(PdfHorarioActivity.this, getString(R.string.cargandoPagina), Toast.LENGTH_LONG).show();

        // The byte array and the loaded flag are fields of the anonymous task, so runInBackground
        // and onLoadFinished share them.
        new LoadingTask(this){
            byte[] requestResponse;
            boolean loaded = false;

            @Override
            protected Void runInBackground(Void... voids) {

                try {
                    // A null periodo, a null estudiante or a null profile makes one of these
                    // getters throw, and the catch below opens ProblemaActivity.
                    params = new HashMap<>();
                    params.put("metodows", "listarFormato");
                    params.put("ano", periodo.getAno());
                    params.put("periodo", periodo.getPeriodo());
                    params.put("codigo_estudiante", estudiante.getId());
                    params.put("codigo_programa", estudiante.getProfile().getCode());
                    params.put("abreviatura", estudiante.getProfile().getAbbreviation());
                    params.put("plan", estudiante.getYear());
                    params.put("sistema", estudiante.getCountry());
                    params.put("sede", estudiante.getCredits());
                    params.put("primer_nombre", estudiante.getFirstName());

                    // A missing second name or second last name is sent as an empty string rather
                    // than left out of the map.
                    if (estudiante.getSecondName() != null) {
                        params.put("segundo_nombre", estudiante.getSecondName());
                    }
                    else{
                        params.put("segundo_nombre", "");
                    }

                    params.put("primer_apellido", estudiante.getFirstLastName());

                    if (estudiante.getSecondLastName() != null) {
                        params.put("segundo_apellido", estudiante.getSecondLastName());
                    }
                    else{
                        params.put("segundo_apellido", "");
                    }

                } catch (Exception e) {
                    // Returns before the request so fetchBytes is never called with a partly built
                    // map.
                    Log.e("error", e.toString());
                    /*Ir a la pantalla que informa que hubo un problema*/
                    Intent iProblema = new Intent(PdfHorarioActivity.this, ProblemaActivity.class);
                    startActivity(iProblema);
                    finish();
                    return null;
                }

                try {
                    SoapServiceClient soapServiceClient = new SoapServiceClient();
                    // The student id, turned into a string, and the password go as the last two
                    // arguments, next to the fixed "JEE8".
                    requestResponse = soapServiceClient.fetchBytes(params, "JEE8", estudiante.getId() + "", estudiante.getPassword());
                    // Set only when fetchBytes completes without throwing. A failed call leaves
                    // loaded false and opens ProblemaActivity, as a failed request above does.
                    loaded = true;

                } catch (Exception e) {
                    Log.e("error", e.toString());
                    Intent iProblema = new Intent(PdfHorarioActivity.this, ProblemaActivity.class);
                    startActivity(iProblema);
                    finish();
                }
                return null;
            }

            @Override
            protected void onLoadFinished() {
                // Nothing is shown when the fetch failed or returned null; in the null case this
                // screen stays open with no message.
                if (loaded) {

                    if (requestResponse != null) {
                        // El PDF se guarda en la caché de la aplicación y se entrega a un visor.
                        try {
                            // The fixed name means each run overwrites the previous cached file.
                            File pdf = new File(getCacheDir(), "horario.pdf");
                            FileOutputStream out = new FileOutputStream(pdf);
                            out.write(requestResponse);
                            out.close();
                            Intent viewer = new Intent(Intent.ACTION_VIEW);
                            // getUriForFile needs a provider whose authority is the package name
                            // plus ".archivos" and which covers the cache directory; otherwise it
                            // throws, and the error is only logged.
                            viewer.setDataAndType(FileProvider.getUriForFile(PdfHorarioActivity.this, getPackageName() + ".archivos", pdf), "application/pdf");
                            // Gives the viewer app read access to the content URI; without it the
                            // viewer could not open the file.
                            viewer.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(viewer);
                        } catch (Exception e) {
                            Log.e("error", e.toString());
                        }
                    }
                }
            }

        }.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // As in the other screens, the timer is cancelled at once when finishing; otherwise a task
        // is scheduled.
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
                    Intent iInactividad = new Intent(PdfHorarioActivity.this, InactividadActivity.class);
                    startActivity(iInactividad);
                    finish();
                }
            };

            // 300000 ms is five minutes before InactividadActivity opens, unless onResume cancels
            // it first.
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

        // Returning to the screen drops the pending inactivity task and clears the field.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
