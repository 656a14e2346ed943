/*
 * Shows one enrolled subject's partial grades and, when there is one, its final period grade.
 * onCreate reads the student, period and enrollment from the intent extras. It starts
 * loadPeriodGrade when the enrollment has an id, and always starts loadPartialGrades. Each of
 * these runs a SOAP request in a LoadingTask and updates the views in onLoadFinished. Both
 * background bodies overwrite the shared requestParams and responseObjects fields while holding
 * the activity's lock, and both read the enrollment to decide whether the no-partials label stays
 * visible. Pausing arms a timer that opens the inactivity screen unless the activity resumes
 * first, and back navigation returns to the enrollment screen.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.AppConstants;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.ItemAdapter;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.Calificacion;
import cyvirex.uis.edu.co.model.Estudiante;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Student;
import cyvirex.uis.edu.co.model2.EvaluationType;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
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

public class NotasParcialesActivity extends AppCompatActivity {

    private TextView studentLabel;
    private TextView programLabel;
    private Timer inactivityTimer;
    /**
     * Holds the last SOAP response list. Whichever background task ran last reassigns it, so it is
     * read only inside the same lock that set it.
     */
    private List<SoapObject> responseObjects = null;
    private Map<String, Object> requestParams;
    private Student student;

    private Period period;
    /**
     * The selected subject enrollment. Its id is sent as the subject code, and the period task
     * stores the final grade in promedio and the subject text in comentario.
     */
    private Estudiante enrollment;

    private TextView accumulatedLabel;
    /**
     * Replaced by a fresh list on every fetch and filled in response order; onLoadFinished binds
     * it to gradesList.
     */
    private List<Calificacion> partialGrades;
    private ListView gradesList;
    private CardView finalGradeCard;
    private TextView noPartialsLabel;

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow takes the same path as the back button, so both carry the student and
        // period back to the enrollment screen.
        onBackPressed();
        return false;
    }

    /**
     * Builds the partial-grade request, fetches the rows and maps each one into a Calificacion
     * appended to partialGrades. It must run under the activity lock because it reassigns
     * requestParams and responseObjects. Any exception, including one from a single malformed row,
     * is logged and rethrown wrapped, so the rows parsed so far are not shown.
     */
    private void fetchPartialGrades() throws Exception {
        Calificacion grade;

        SoapObject responseObject = null;
        try {
            partialGrades = new ArrayList<>();
            requestParams = new HashMap<>();
            // The request keys and the "SEDES" target below must match what the service expects
            // for this method. "sistema" is filled from student.getSystemName() here, while the
            // period-grade request sends student.getDatabaseName() as "base_datos".
            requestParams.put("metodows", "consultarNotasParcialesAsignatura");
            requestParams.put("ano", period.getYear());
            requestParams.put("periodo", period.getPeriodNumber());
            requestParams.put("codigo_estudiante", student.getId());
            requestParams.put("codigo_programa", student.getProfile().getProgramCode());
            requestParams.put("codigo_asignatura", enrollment.getId());
            requestParams.put("sistema", student.getSystemName());

            // The stored student id is passed as a string, concatenated onto an empty prefix,
            // along with the password; the same pair is sent by every request in these
            // screens.
            responseObjects = new SoapServiceClient().fetchObjectList(requestParams, "SEDES", "" + student.getId(), student.getPassword());

            if (responseObjects != null && responseObjects.size() > 0) {
                for (SoapObject itemData : responseObjects) {
                    // A row may be wrapped in notas_parciales or flat. If reading the wrapper
                    // throws, responseObject keeps the row itself. If the wrapper reads as null,
                    // responseObject becomes null and the reads below throw into the outer catch.
                    responseObject = itemData;
                    grade = new Calificacion();
                    try {
                        if (responseObject.getProperty("notas_parciales") != null) {
                            responseObject = (SoapObject) responseObject.getProperty("notas_parciales");
                        } else {
                            responseObject = null;
                        }
                    } catch (Exception ignored) {
                    }
                    // claseEvaluacion is parsed as an int and mapped through EvaluationType to a
                    // trimmed label. A non-numeric code throws NumberFormatException and aborts
                    // the whole fetch.
                    grade.setObservacion(EvaluationType.fromCode(Integer.parseInt(responseObject.getPropertyAsString("claseEvaluacion"))).getLabel().trim());
                    grade.setPorcentaje(null);
                    // The numeric grade is optional: a missing or unparsable notaNumerica leaves
                    // porcentaje null instead of failing the row.
                    try {
                        if (responseObject.getProperty("notaNumerica") != null) {
                            grade.setPorcentaje(new BigDecimal(responseObject.getPropertyAsString("notaNumerica")));
                        }
                    } catch (Exception ex) {
                        grade.setPorcentaje(null);
                    }
                    grade.setCriterio(null);
                    // An empty string counts as a missing qualitative grade, so criterio stays
                    // null and the list falls back to the numeric grade.
                    try {
                        if (responseObject.getProperty("notaCualitativa") != null
                                && !responseObject.getPropertyAsString("notaCualitativa").equals("")) {
                            grade.setCriterio(responseObject.getPropertyAsString("notaCualitativa"));
                        }
                    } catch (Exception ex) {
                        grade.setCriterio(null);
                    }
                    // numeroParcial and porcentaje have no local catch, so they must parse. For
                    // example "2" and "30" give codigo 2 and valor 30, which are later shown as
                    // the partial number and the 30% weight.
                    grade.setCodigo(Integer.valueOf(Integer.parseInt(responseObject.getPropertyAsString("numeroParcial"))));
                    grade.setValor(new BigDecimal(responseObject.getPropertyAsString("porcentaje")));
                    partialGrades.add(grade);
                }
            }
        } catch (Exception ex) {
            Log.e("error", ex.toString());
            // Wrapping changes the exception's class, so the caller's instanceof checks cannot
            // match. Its toString still contains the cause, as in "java.lang.Exception:
            // java.net.SocketTimeoutException: ...", so the "java.net" text test still routes it
            // as a network error.
            throw new Exception(ex);
        }
    }

    /**
     * Fetches the subject's final period grade into enrollment, then shows the final-grade card
     * when a number or a text came back.
     */
    private void loadPeriodGrade() {
        LoadingTask loadingPeriodTask = new LoadingTask(this) {
            // Set in the background once the request completes, but onLoadFinished overwrites it
            // with whether enrollment now holds a grade or a text.
            boolean succeeded = false;

            @Override
            protected Void runInBackground(Void... params) {
                SoapObject responseObject = null;
                // This method reassigns the shared requestParams and responseObjects fields.
                // loadPartialGrades reassigns the same fields, so both tasks lock the activity.
                synchronized (NotasParcialesActivity.this) {
                    try {
                        requestParams = new HashMap<>();
                        requestParams.put("metodows", "consultarNotaPeriodoAsignatura");
                        requestParams.put("ano", period.getYear());
                        requestParams.put("periodo", period.getPeriodNumber());
                        requestParams.put("codigo_estudiante", student.getId());
                        requestParams.put("codigo_programa", student.getProfile().getProgramCode());
                        requestParams.put("codigo_asignatura", enrollment.getId());
                        requestParams.put("base_datos", student.getDatabaseName());

                        responseObjects = new SoapServiceClient().fetchObjectList(requestParams, "SEDES", "" + student.getId(), student.getPassword());
                        // Cleared before parsing so that values from the extras never outlive a
                        // response that lacks them. An empty response leaves both null and keeps
                        // the card hidden.
                        enrollment.setPromedio(null);
                        enrollment.setComentario(null);
                        if (responseObjects != null && responseObjects.size() > 0) {
                            try {
                                // Only the first row is read. A nota_periodo wrapper is unwrapped;
                                // if the lookup throws, the row is read flat; if it reads as null,
                                // both reads below fail into their own catches and leave the
                                // fields null.
                                if (responseObjects.get(0).getProperty("nota_periodo") != null) {
                                    responseObject = (SoapObject) responseObjects.get(0).getProperty("nota_periodo");
                                } else {
                                    responseObject = null;
                                }
                            } catch (Exception ex) {
                                responseObject = responseObjects.get(0);
                            }
                            if (enrollment != null) {
                                try {
                                    // notaDefinitiva must parse as a BigDecimal, such as "4.2".
                                    // Anything else leaves promedio null, and a non-blank
                                    // comentario can still show the card.
                                    enrollment.setPromedio(new BigDecimal(responseObject.getPropertyAsString("notaDefinitiva")));
                                } catch (Exception ex) {
                                    enrollment.setPromedio(null);
                                }
                                try {
                                    enrollment.setComentario(responseObject.getPropertyAsString("nombreAsignatura"));
                                } catch (Exception ex) {
                                    enrollment.setComentario(null);
                                }
                            }
                        }
                        succeeded = true;
                    } catch (Exception ex) {
                        Log.e("error", ex.toString());
                        // Network errors, recognized by class or by "java.net" in the text, show a
                        // no-connection snackbar and keep the screen open. Any other exception
                        // opens ProblemaActivity and finishes this one.
                        if (ex == null || !(ex.toString().toLowerCase().contains("java.net")
                                || ex instanceof SocketTimeoutException
                                || ex instanceof SocketException
                                || ex instanceof ConnectException
                                || ex instanceof UnknownHostException)) {
                            Intent problemPage = new Intent(NotasParcialesActivity.this, ProblemaActivity.class);
                            startActivity(problemPage);
                            finish();
                        } else {
                            new VerificarConexionInternet().showNoConnectionSnackbar(studentLabel);
                        }
                    }
                    return null;
                }
            }

            @Override
            protected void onLoadFinished() {
                boolean hasPeriodGrade = true;
                // Same test the partial task uses to hide its empty label: a non-null promedio or
                // a non-blank comentario.
                if (enrollment != null && (enrollment.getPromedio() != null
                        || (enrollment.getComentario() != null && !enrollment.getComentario().trim().equals("")))) {
                    hasPeriodGrade = true;
                } else {
                    hasPeriodGrade = false;
                }
                succeeded = hasPeriodGrade;
                if (succeeded) {
                    // A final grade hides the no-partials message the partial task may have shown.
                    noPartialsLabel.setVisibility(View.GONE);
                    // Non-blank text takes precedence over the number. Otherwise promedio, which
                    // the test above guarantees is non-null, is formatted with averageDecimals.
                    if (enrollment.getComentario() != null
                            && !enrollment.getComentario().trim().equals("")) {
                        accumulatedLabel.setText("" + enrollment.getComentario().trim());
                        finalGradeCard.setVisibility(View.VISIBLE);
                    } else {
                        finalGradeCard.setVisibility(View.VISIBLE);
                        accumulatedLabel.setText("" + new CampusCatalog().formatDecimal(enrollment.getPromedio(), AppConstants.averageDecimals));
                    }
                }
            }
        };
        loadingPeriodTask.execute();
    }

    /**
     * Fetches the partial grades in the background, then either binds them to the list or shows
     * the empty-state label.
     */
    public void loadPartialGrades() {
        LoadingTask loadingPartialTask = new LoadingTask(this) {
            boolean succeeded = false;

            @Override
            protected Void runInBackground(Void... params) {
                try {
                    // Locks the activity, the same monitor loadPeriodGrade uses, so neither
                    // request overwrites requestParams or responseObjects while the other is using
                    // them.
                    synchronized (NotasParcialesActivity.this) {
                        fetchPartialGrades();
                        succeeded = true;
                    }
                } catch (Exception ex) {
                    Log.e("error", ex.toString());
                    if (ex == null || !(ex.toString().toLowerCase().contains("java.net")
                            || ex instanceof SocketTimeoutException
                            || ex instanceof SocketException
                            || ex instanceof ConnectException
                            || ex instanceof UnknownHostException)) {
                        Intent problemPage = new Intent(NotasParcialesActivity.this, ProblemaActivity.class);
                        startActivity(problemPage);
                        finish();
                    } else {
                        new VerificarConexionInternet().showNoConnectionSnackbar(studentLabel);
                    }
                }
                return null;
            }

            @Override
            protected void onLoadFinished() {
                // The empty-state label is hidden when a period grade or comment exists, so a
                // subject with only a final grade does not show the no-partials message. This
                // reads enrollment, which the period task fills in the background; when that task
                // finishes later, it hides the label itself.
                if (!succeeded || partialGrades == null || partialGrades.size() == 0) {
                    gradesList.setVisibility(View.GONE);
                    if (enrollment != null && (enrollment.getPromedio() != null
                            || (enrollment.getComentario() != null && !enrollment.getComentario().trim().equals("")))) {
                        noPartialsLabel.setVisibility(View.GONE);
                    } else {
                        noPartialsLabel.setVisibility(View.VISIBLE);
                    }
                } else {
                    gradesList.setVisibility(View.VISIBLE);
                    noPartialsLabel.setVisibility(View.GONE);
                    gradesList.setAdapter(new ItemAdapter(partialGrades, R.layout.items_notas_parciales, NotasParcialesActivity.this) {
                        // These row views are looked up again from each item's view on every bind,
                        // so nothing carries over between rows.
                        TextView numberView, percentView, valueView;

                        @Override
                        public void bindView(Object item, View view) {
                            if (item != null) {
                                numberView = (TextView) view.findViewById(R.id.tvNumeroParcial);
                                percentView = (TextView) view.findViewById(R.id.tvPorcentajeNota);
                                valueView = (TextView) view.findViewById(R.id.tvNotaParcial);
                                // codigo holds the partial number and valor the weight. For
                                // example, codigo 2 and valor 30 show the numeroParcial text
                                // followed by 2, and the nota text followed by 30%.
                                numberView.setText(getString(R.string.numeroParcial) + " " + ((Calificacion) item).getCodigo());
                                percentView.setText(getString(R.string.nota) + " " + ((Calificacion) item).getValor() + "%");
                                // A non-blank qualitative grade is shown in place of the numeric
                                // one. Otherwise the numeric grade is formatted with percentageDecimals,
                                // while the final-grade card uses averageDecimals.
                                if (((Calificacion) item).getCriterio() != null && !((Calificacion) item).getCriterio().trim().equals("")) {
                                    valueView.setText(((Calificacion) item).getCriterio());
                                } else {
                                    valueView.setText("" + new CampusCatalog().formatDecimal(((Calificacion) item).getPorcentaje(), AppConstants.percentageDecimals));
                                }
                            }
                        }
                    });
                }
            }
        };
        loadingPartialTask.execute();
    }

    @Override
    public void onBackPressed() {
        // Returns to MatriculaActivity with only the student and the period; the enrollment is not
        // passed back. The right-slide transition is applied after startActivity and finish.
        Intent homePage = new Intent(this, MatriculaActivity.class);
        Bundle parameters = new Bundle();
        parameters.putSerializable("estudianteUIS", student);
        parameters.putSerializable("periodoActual", period);
        homePage.putExtras(parameters);
        startActivity(homePage);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notas_parciales);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        studentLabel = (TextView) findViewById(R.id.tvEstudiante);
        programLabel = (TextView) findViewById(R.id.tvPrograma);
        noPartialsLabel = (TextView) findViewById(R.id.tvNoParciales);
        finalGradeCard = (CardView) findViewById(R.id.cardNotaFinal);
        accumulatedLabel = (TextView) findViewById(R.id.tvAcumulado);
        gradesList = (ListView) findViewById(R.id.lvNotasParciales);
        // Enables the home button; the overridden onSupportNavigateUp() routes it to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.notasAsignatura));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));

        // Without extras only loadPartialGrades runs. Its fetch reads period, student and
        // enrollment, so a null among them raises an exception that routes to ProblemaActivity.
        student = null;
        Bundle extraData = getIntent().getExtras();
        if (extraData != null) {
            student = (Student) extraData.getSerializable("estudianteUIS");
            if (student != null && student.getDocumentNumber() != null) {
                studentLabel.setText(new CampusCatalog().capitalizeWords(student.getDisplayName()));
                programLabel.setText(student.getId() + " " + new CampusCatalog().capitalize(student.getProfile().getProgramName()));
            }
            period = (Period) extraData.getSerializable("periodoActual");
            if (period != null && period.getYear() != null && period.getPeriodNumber() != null) {}

            enrollment = (Estudiante) extraData.getSerializable("matriculaEstudiante");

            // The card starts hidden, and only the period task's onLoadFinished shows it.
            finalGradeCard.setVisibility(View.GONE);
            // The period request needs the enrollment id as the subject code. The title shows the
            // id, the capitalized nombre and the apellido in parentheses, so both names must be
            // non-null here.
            if (enrollment != null && enrollment.getId() != null) {
                getSupportActionBar().setTitle(getString(R.string.notasAsignatura) + " " + enrollment.getId() + "-" + new CampusCatalog().capitalize(enrollment.getNombre().trim()) + " (" + enrollment.getApellido().trim() + ")");
                loadPeriodGrade();
            }
        }

        // Runs even without an enrollment. The two tasks may finish in either order, which is why
        // each one checks or clears the no-partials label.
        loadPartialGrades();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause replaces the field with a new Timer. When the activity is finishing, that
        // timer is cancelled at once, so a normal exit never leads to the inactivity screen.
        inactivityTimer = new Timer();
        if (isFinishing()) {
            if (inactivityTimer != null) {
                inactivityTimer.cancel();
                inactivityTimer = null;
            }
        } else {
            // Show the inactivity screen after five minutes in the background
            ScheduledTask scheduledTask = new ScheduledTask() {
                @Override
                public void run() {
                    Intent intent = new Intent(NotasParcialesActivity.this, InactividadActivity.class);
                    startActivity(intent);
                    finish();
                }
            };
            // onResume cancels the pending task if the user returns within the 300000 ms delay;
            // otherwise run() opens InactividadActivity and finishes this screen.
            inactivityTimer.schedule(scheduledTask, 300000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels and drops the timer armed in onPause; on the first resume the field is still
        // null.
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
