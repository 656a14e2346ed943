package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.DismissClickListener;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.Estudiante;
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.a.a.j;

/**
 * Esta actividad permite ver una lista de las asignaturas matriculadas
 * por el usuario en el período lectivo actual
 *
 */
public class MatriculaActivity extends AppCompatActivity {
    // etiquetas
    TextView studentLabel, noEnrollmentsView, actionsView;
    private TextView programLabel;
    // lista de asignaturas matriculadas
    ListView coursesList;
    // datos del estudiante
    Student student;
    // período lectivo actual
    Period currentPeriod;
    // lista de asignaturas matriculadas
    List<Estudiante> enrollments;
    // objeto para tráfico web
    Map<String,Object> requestParams;
    // objeto para tqáfico web
    List<j> responses = null;
    // timer para inactividad
    private Timer inactivityTimer;

    // acceso a la verificación de conexión desde los diálogos de la lista
    static boolean checkInternet(MatriculaActivity activity, View view) {
        // Static entry point so the item dialog listeners can run the check through the activity
        // they hold.
        return activity.checkInternet(view);
    }

    /**
     * Returns false and shows the no-internet snackbar on the given view when no connection is
     * found; otherwise returns true with no side effect.
     */
    private boolean checkInternet(View view) {
        boolean result = true;
        VerificarConexionInternet checker = new VerificarConexionInternet();
        if ( ! checker.isInternetAvailable(this)) {
            result = false;
            checker.showNoInternetSnackbar(view);
        }
        return result;
    }

    private void fetchCourses() {
        // Cleared before the task starts so a stale list is never shown if the load fails; the
        // task then rebuilds it in the background.
        enrollments = null;

        MatriculaActivity$2 courseOffers = new MatriculaActivity$2(MatriculaActivity.this, MatriculaActivity.this);
        courseOffers.execute(new Void[0]);
    }

    public void showSnackbar(View view, String message) {
        try {
            // A null view, null message or blank message shows nothing, so callers may pass the
            // bundle's message even when it was not supplied.
            if (view != null && message != null && ! message.trim().equals("")) {
                String text = null;
                try {
                    // Converting once to plain text checks that the message parses as HTML; if it
                    // throws, the raw string is shown instead.
                    text = Html.fromHtml(message).toString();
                } catch (Exception e) {
                }
                Snackbar sbar = null;
                if (text != null) {
                    sbar = Snackbar.make(view, Html.fromHtml(message), Snackbar.LENGTH_INDEFINITE)
                            .setAction("X", new DismissClickListener()).setActionTextColor(Color.WHITE);
                } else {
                    sbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                            .setAction("X", new DismissClickListener()).setActionTextColor(Color.WHITE);
                }
                View sbView = sbar.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                // Up to five lines let longer server messages be shown without clipping.
                textView.setMaxLines(5);
                textView.setTextColor(Color.WHITE);
                sbView.setBackgroundColor(Color.rgb(35, 108, 143));
                sbar.show();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Returning false leaves navigation to onBackPressed, which opens the menu and finishes
        // this screen.
        return false;
    }

    /**
     * Runs a blocking SOAP call, so it is only invoked from the background task. Any failure or
     * empty response counts as closed.
     */
    public boolean hasOpenCancellationPeriod() {
        try {
            // obtener la información de la matrícula
            requestParams = new HashMap<String, Object>();
            requestParams.put("metodows", "isFechaAbiertaCancelacion");
            requestParams.put("sistema",
                    student.getStatus());
            SoapServiceClient serviceClient = new SoapServiceClient();
            // Overwrites the shared responses field, so call it only after the enrollment
            // responses have been read.
            responses = serviceClient.fetchObjectList(
                    requestParams, "SEDES", "" + student.getId(),
                    student.getObservation());
            if (responses != null && responses.size() > 0) {
                // Parses the string form of the field, so anything but "true" (any case) gives
                // false.
                return Boolean.parseBoolean("" + responses.get(0).d("is_fecha_abierta_cancelacion"));
            }
        } catch (Exception e) { Log.e("error", e.toString()); }
        return false;
    }

    public void reloadCourses() {
        // lista con asignaturas matrivuladas
        fetchCourses();
    }

    @Override
    public void onBackPressed() {
        // The student and period are sent back so the menu can rebuild its state; this screen is
        // then finished rather than kept on the stack.
        Intent menuIntent = new Intent(this, MenuActivity.class);
        Bundle estudianteBundle = new Bundle();
        estudianteBundle.putSerializable("estudianteUIS", student); // pasar objeto
        estudianteBundle.putSerializable("periodoActual", currentPeriod); // pasar objeto
        menuIntent.putExtras(estudianteBundle);
        startActivity(menuIntent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matricula);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        studentLabel = (TextView) findViewById(R.id.tvEstudiante);
        programLabel = (TextView) findViewById(R.id.tvPrograma);
        noEnrollmentsView = (TextView) findViewById(R.id.tvNoMatricula);
        actionsView = (TextView) findViewById(R.id.tvOperacionesMatricula);
        coursesList = (ListView) findViewById(R.id.lvAsignaturasMatriculadas);

        // mostrar botón de "regresar"
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.matriculaActual));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));

        // mensaje a mostar en snackbar
        String displayMessage = null;
        student = null;

        Bundle menuseBundle = getIntent().getExtras();
        if (menuseBundle != null) {
            student = (Student) menuseBundle.getSerializable("estudianteUIS");
            // The header labels are filled only when a document number is present; otherwise they
            // keep their layout defaults.
            if (student != null && student.getDocumentNumber() != null) {
                studentLabel.setText(new CampusCatalog().capitalizeWords(student.getGender()));
                programLabel.setText(student.getId() + " " +
                        new CampusCatalog().capitalize(student.getProfile().getName()));
            }
            // obtener mensaje para mostrar en snackbar
            displayMessage = (String) menuseBundle.getSerializable("mensajeSnack");
            currentPeriod = (Period) menuseBundle.getSerializable("periodoActual");
            // The year-term suffix is added to the title only when both parts are present.
            if (currentPeriod != null && currentPeriod.getYear() != null && currentPeriod.getTerm() != null) {
                getSupportActionBar().setTitle(getString(R.string.matriculaActual) + " ("
                        + currentPeriod.getYear() + "-" + currentPeriod.getTerm() + ")");
            }
        }

        // cargar cursos
        reloadCourses();

        // mostra el snackbar
        showSnackbar(studentLabel, displayMessage);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // dar inicio al "timer" para controlar inactividad
        inactivityTimer = new Timer();
        // When finishing there is nothing to time out, so the timer is cancelled at once.
        if (isFinishing()) {
            if (inactivityTimer != null) {
                inactivityTimer.cancel();
                inactivityTimer = null;
            }
        } else {
            // tarea programada
            ScheduledTask scheduledTask = new ScheduledTask() {
                @Override
                public void run() {
                    // mostrar actividad de inactividad
                    Intent inactivityIntent = new Intent(MatriculaActivity.this,
                            InactividadActivity.class);
                    MatriculaActivity.this.startActivity(inactivityIntent);
                    MatriculaActivity.this.finish();
                }
            };
            // 300000 ms is five minutes of being in the background before the inactivity screen
            // replaces this one.
            inactivityTimer.schedule(scheduledTask, 300000L);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // limpiar el "timer" si el usuario hizo una interacción
        if (inactivityTimer != null) {
            inactivityTimer.cancel();
            inactivityTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A timer left by a pause without a later resume would outlive the screen.
        if (inactivityTimer != null) {
            inactivityTimer.cancel();
            inactivityTimer = null;
        }
    }
}
