/*
 * Lists the subjects a student took in one chosen year and period. onCreate reads the student, the
 * current period and the chosen year and period number from the intent extras. fetchCourses then
 * requests every course the student has taken, maps each row into a Project and keeps only the
 * rows whose year and period match the chosen ones. After the background task, showCourses either
 * binds the list or shows an empty-state label. Pausing arms an inactivity timer that onResume
 * cancels, and back navigation returns to the accumulated-grades screen.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.ItemAdapter;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Project;
import cyvirex.uis.edu.co.model.Student;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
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

public class NotasPeriodoActivity extends AppCompatActivity {

    private TextView studentLabel;
    private TextView programLabel;
    private Timer inactivityTimer;
    private List<SoapObject> responseObjects = null;
    private Map<String, Object> requestParams;
    private Student student;

    private Period period;
    private TextView noCoursesLabel;
    /**
     * Courses of the chosen term, stored in Project fields: count is the subject code, year the
     * credits, id the year, parentId the period, code the qualitative grade, budget the numeric
     * grade and note the text to display.
     */
    private List<Project> courses;
    private ListView coursesList;

    /**
     * The term chosen on the previous screen. Only rows matching both numbers are kept, so if
     * either is missing the list stays empty.
     */
    private Integer yearNumber;
    private Integer periodNumber;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    private void fetchCourses() {
        // Reset to null first, so showCourses treats an unfinished or failed load as empty.
        courses = null;
        LoadingTask loadingCoursesTask = new LoadingTask(this) {
            // Set only in the catch block, so onLoadFinished calls showCourses only after a load
            // that raised no exception.
            boolean succeeded = false;

            @Override
            protected Void runInBackground(Void... params) {
                try {
                    SoapObject responseObject = null;
                    // Here this is the LoadingTask, not the activity, so the lock only excludes
                    // code that locks this same task.
                    synchronized (this) {
                        courses = new ArrayList<Project>();
                        requestParams = new HashMap<>();
                        requestParams.put("metodows", "consultarAsignaturasCursadasEstudiante");
                        requestParams.put("codigo_estudiante", student.getId());
                        requestParams.put("codigo_programa", student.getProfile().getProgramCode());
                        // The method name, the keys and the JEE8 target must match what the
                        // service expects; sistema is filled from student.getCountry().
                        requestParams.put("sistema", student.getCountry());
                        Project course;
                        responseObjects = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", "" + student.getId(), student.getPassword());
                        // A fresh list replaces the one created above, so courses is empty rather
                        // than null once a response arrives, and showCourses shows the empty label
                        // when no row matches.
                        courses = new ArrayList<Project>();
                        if (responseObjects != null && responseObjects.size() > 0) {
                            // Starts null, so a first row without the
                            // asignaturas_cursadas_estudiante wrapper is read from null. If
                            // reading the wrapper throws, the row is read flat instead.
                            SoapObject previousObject = null;
                            for (SoapObject itemData : responseObjects) {
                                responseObject = itemData;
                                try {
                                    if (responseObject.getProperty("asignaturas_cursadas_estudiante") != null) {
                                        responseObject = (SoapObject) responseObject.getProperty("asignaturas_cursadas_estudiante");
                                    } else {
                                        // Without the wrapper, the previous entry's data is reused
                                        responseObject = previousObject;
                                    }
                                } catch (Exception ignored) {
                                }
                                course = new Project();
                                course.setCount(new CampusCatalog().readInteger(responseObject, "codigoAsignatura"));
                                course.setName(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(responseObject, "nombreAsignatura")));
                                course.setYear(new CampusCatalog().readInteger(responseObject, "creditos"));
                                course.setId(new CampusCatalog().readInteger(responseObject, "ano"));
                                course.setParentId(new CampusCatalog().readInteger(responseObject, "periodo"));
                                course.setCode(new CampusCatalog().readTrimmedString(responseObject, "notaCualitativa"));
                                course.setBudget(new CampusCatalog().readBigDecimal(responseObject, "notaNumerica"));
                                // The display note prefers the trimmed qualitative grade.
                                // Otherwise it is the numeric grade turned into text: 4.5 gives
                                // "4.5", and a null budget gives "null".
                                if (course == null || course.getCode() == null || course.getCode().trim().equals("")) {
                                    course.setNote("" + course.getBudget());
                                } else {
                                    course.setNote(course.getCode().trim());
                                }
                                course.setDescription(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(responseObject, "nombreElectiva")));

                                // Keeps a row only when its ano equals yearNumber and its periodo
                                // equals periodNumber. For example, with periodNumber 2, a row
                                // from period 1 of the same year is skipped.
                                if (yearNumber != null
                                        && periodNumber != null
                                        && course.getId() != null
                                        && course.getParentId() != null
                                        && yearNumber.intValue() == course.getId().intValue()
                                        && periodNumber.intValue() == course.getParentId().intValue()) {
                                    courses.add(course);
                                }
                                // Remembered even when the row is skipped, so an unwrapped next
                                // row repeats this row's data.
                                previousObject = responseObject;
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.e("error", ex.toString());
                    succeeded = true;
                    // Network failures, recognized by class or by "java.net" in the text, show the
                    // no-connection snackbar. Anything else opens ProblemaActivity and finishes
                    // this screen.
                    if (ex == null || !(ex.toString().toLowerCase().contains("java.net")
                            || ex instanceof SocketTimeoutException
                            || ex instanceof SocketException
                            || ex instanceof ConnectException
                            || ex instanceof UnknownHostException)) {
                        Intent problemPage = new Intent(NotasPeriodoActivity.this, ProblemaActivity.class);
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
                if (succeeded) {
                    return;
                }
                showCourses();
            }
        };
        loadingCoursesTask.execute();
    }

    public void loadCourses() {
        fetchCourses();
    }

    /**
     * Called from onLoadFinished. In the empty branch coursesList keeps its current visibility; a
     * non-empty list is made visible and bound to a new adapter.
     */
    public void showCourses() {
        if (courses == null || courses.size() == 0) {
            noCoursesLabel.setVisibility(View.VISIBLE);
            noCoursesLabel.setGravity(Gravity.CENTER);
        } else {
            coursesList.setVisibility(View.VISIBLE);
            noCoursesLabel.setVisibility(View.GONE);
            coursesList.setAdapter(new ItemAdapter(courses, R.layout.items_notas_periodo, NotasPeriodoActivity.this) {
                TextView courseView, electiveView, gradeView, creditsView;

                @Override
                public void bindView(Object item, View view) {
                    if (item != null) {
                        courseView = (TextView) view.findViewById(R.id.tvAsignatura);
                        creditsView = (TextView) view.findViewById(R.id.tvCreditos);
                        gradeView = (TextView) view.findViewById(R.id.tvNota);
                        electiveView = (TextView) view.findViewById(R.id.tvClaseElectiva);
                        // Each row shows the code and name, the credits stored in year, the
                        // display note, and the capitalized elective name stored in description.
                        courseView.setText(((Project) item).getCount() + "-" + new CampusCatalog().capitalize(((Project) item).getName().trim()));
                        creditsView.setText(getString(R.string.creditos) + " " + ((Project) item).getYear());
                        gradeView.setText(getString(R.string.notaReal) + " " + ((Project) item).getNote());
                        electiveView.setText(((Project) item).getDescription());
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Returns to AcumuladosActivity with only the student and the period; the chosen year and
        // period number are not passed back.
        Intent homePage = new Intent(this, AcumuladosActivity.class);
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
        setContentView(R.layout.activity_notas_periodo);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        studentLabel = (TextView) findViewById(R.id.tvEstudiante);
        programLabel = (TextView) findViewById(R.id.tvPrograma);
        noCoursesLabel = (TextView) findViewById(R.id.tvNoCursadas);
        coursesList = (ListView) findViewById(R.id.lvAsignaturasCursadas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        getSupportActionBar().setTitle(getString(R.string.notasPeriodo));

        student = null;
        Bundle extraData = getIntent().getExtras();
        if (extraData != null) {
            student = (Student) extraData.getSerializable("estudianteUIS");
            if (student != null && student.getDocumentNumber() != null) {
                studentLabel.setText(new CampusCatalog().capitalizeWords(student.getDisplayName()));
                programLabel.setText(student.getId() + " " + new CampusCatalog().capitalize(student.getProfile().getProgramName()));
            }
            period = (Period) extraData.getSerializable("periodoActual");
            // Both chosen numbers arrive as serialized Integers, and the title shows them as
            // year-period only when both are present.
            yearNumber = (Integer) extraData.getSerializable("anoEscogido");
            periodNumber = (Integer) extraData.getSerializable("periodoEscogido");
            if (yearNumber != null && periodNumber != null) {
                getSupportActionBar().setTitle(getString(R.string.notasPeriodo) + " (" + yearNumber + "-" + periodNumber + ")");
            }
        }

        // Runs even without extras. The fetch reads student, so a null student raises an exception
        // that takes the error path.
        loadCourses();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause replaces the field with a new Timer, which is cancelled at once when the
        // activity is finishing. In this class only onResume cancels a timer armed by a pause that
        // is not finishing.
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
                    Intent intent = new Intent(NotasPeriodoActivity.this, InactividadActivity.class);
                    startActivity(intent);
                    finish();
                }
            };
            // Fires after 300000 ms unless onResume cancels it first; run() opens
            // InactividadActivity and finishes this screen.
            inactivityTimer.schedule(scheduledTask, 300000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (inactivityTimer != null) {
            inactivityTimer.cancel();
            inactivityTimer = null;
        }
    }
}
