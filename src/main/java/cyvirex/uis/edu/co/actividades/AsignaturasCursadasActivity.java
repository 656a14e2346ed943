/*
 * Shows the subjects a student has taken, loaded through a SOAP request and listed with optional
 * filtering. onCreate reads the student and period from the intent, starts loadSubjects, builds
 * the filter spinner and attaches a text watcher that calls filterSubjects on each edit. The
 * background load fills its own list and hands it to allSubjects in onLoadFinished.
 * updateSubjectView then copies it into displayedSubjects, which backs the ListView. onPause and
 * onResume share inactivityTimer to send the user to an inactivity screen after five minutes away.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.AppConstants;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.DismissClickListener;
import cyvirex.uis.edu.co.helpers.ItemAdapter;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.Faculty;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Project;
import cyvirex.uis.edu.co.model.Student;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.ksoap2.serialization.SoapObject;

/**
 * Clase correspondiente al activity de asignaturas cursadas de un estudiante
 */
public class AsignaturasCursadasActivity extends AppCompatActivity {

    /**
     * Created in onPause and cancelled in onResume; a non-null value means an inactivity redirect
     * may still be pending.
     */
    private Timer inactivityTimer;
    private TextView studentLabel;
    private TextView programLabel;
    private TextView noCoursesLabel;
    private EditText filterInput;
    private Spinner filterSpinner;
    private LinearLayout filterLayout;

    /**
     * Only carried through: it is read from the intent and passed back to the menu in
     * onBackPressed.
     */
    private Period period;
    private Student student;
    /**
     * Filter chosen in the spinner; ids 0 to 3 mean none, year-period, subject code and subject
     * name. filterSubjects treats null as 0.
     */
    private Faculty selectedFilter;
    /**
     * Backs the ListView adapter, so it is cleared and refilled in place rather than replaced
     * while an adapter holds it.
     */
    private List<Project> displayedSubjects;
    /**
     * The full unfiltered result of the last completed load; displayedSubjects is always rebuilt
     * from it.
     */
    private List<Project> allSubjects;
    private ListView subjectList;
    private Map<String, Object> requestParams;
    private List<SoapObject> responseItems = null;

    /**
     * Rebuilds displayedSubjects from allSubjects using the selected filter and the typed query,
     * then refreshes the list in mode "N" so an empty result shows the no-match message instead of
     * the no-courses one.
     */
    private void filterSubjects(String query) {
        displayedSubjects.clear();

        // Falls back to filter 0 so the id checks below never read a null id.
        if (selectedFilter == null || selectedFilter.getId() == null) {
            selectedFilter = new Faculty();
            selectedFilter.setId(0);
        }

        if (selectedFilter.getId() <= 0 || query == null || query.toString() == null || query.toString().trim().equals("")) {
            // No hay filtro para aplicar o no hay texto a filtrar
            displayedSubjects.clear();
            displayedSubjects.addAll(allSubjects);
            subjectList.invalidateViews();
            updateSubjectView("N");
            return;
        }

        // Matching is a case-insensitive substring test on the trimmed query; the code and
        // year-period fields are numbers, so only their digits and the dash can match.
        final String cleanQuery = query.toString().trim().toLowerCase();

        List<Project> results = new ArrayList<Project>();
        for (Project subject : allSubjects) {
            // Year-period text is built as year, dash, period: year 5 and period 1 give "5-1",
            // which matches the queries "5-1", "-1" or "5".
            if (selectedFilter.getId() == 1) {
                if ((subject.getId() + "-" + subject.getParentId()).contains(cleanQuery)) {
                    results.add(subject);
                }
            } else if (selectedFilter.getId() == 2) {
                // getCount holds the subject code, so code 22956 matches the query "295".
                if (subject.getCount().toString().contains(cleanQuery)) {
                    results.add(subject);
                }
            } else if (selectedFilter.getId() == 3) {
                if (subject.getName().trim().toLowerCase().contains(cleanQuery)) {
                    results.add(subject);
                }
            }
        }

        if (results == null || results.size() <= 0) {
            displayedSubjects.clear();
            subjectList.invalidateViews();
            updateSubjectView("N");
            return;
        }

        displayedSubjects.clear();
        displayedSubjects.addAll(results);
        subjectList.invalidateViews();
        updateSubjectView("N");
    }

    /**
     * Builds the four filter choices with ids 0 to 3 and localized names, sorts them by name and
     * binds them to the spinner. Because the sort uses translated strings, a filter's spinner
     * position depends on the language, not on its id.
     */
    private void setupFilterSpinner() {
        selectedFilter = null;
        final List<String> options = new ArrayList<String>();
        final List<Faculty> filters = new ArrayList<Faculty>();

        Faculty f = new Faculty();
        f.setId(0);
        f.setName(getString(R.string.sinFiltro));
        filters.add(f);

        f = new Faculty();
        f.setId(1);
        f.setName(getString(R.string.porAnoPeriodo));
        filters.add(f);

        f = new Faculty();
        f.setId(2);
        f.setName(getString(R.string.porCodigoAsignatura));
        filters.add(f);

        f = new Faculty();
        f.setId(3);
        f.setName(getString(R.string.porNombreAsignatura));
        filters.add(f);

        Collections.sort(filters, new Comparator<Faculty>() {
            @Override
            public int compare(final Faculty object1, final Faculty object2) {
                return object1.getName().compareTo(object2.getName());
            }
        });

        if (filters != null && filters.size() > 0) {
            for (Faculty filter : filters) {
                options.add(filter.getName());
            }

            // Dropdown rows get side padding, black text and alternating backgrounds; the alpha is
            // AppConstants.rowBackgroundAlpha scaled to 0-255 and truncated, so 0.5 gives 127.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_base_layout, options) {

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View mView = super.getDropDownView(position, convertView, parent);
                    TextView mTextView = (TextView) mView;

                    mView.setPadding(30, 0, 30, 0);
                    mTextView.setTextColor(Color.BLACK);

                    // Odd positions are tinted green and even positions stay white, starting with
                    // white at position 0.
                    if (position % 2 != 0) {

                        mView.setBackgroundColor(Color.argb((int) (255 * AppConstants.rowBackgroundAlpha), 231, 247, 222)); //Verde
                    } else {

                        mView.setBackgroundColor(Color.argb((int) (255 * AppConstants.rowBackgroundAlpha), 255, 255, 255)); //Blanco
                    }

                    return mView;
                }
            };

            dataAdapter.setDropDownViewResource(R.layout.spinner_layout);
            filterSpinner.setAdapter(dataAdapter);
            filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {

                    // The spinner list is sorted by display name, in the same order as filters, so
                    // the position picks the filter shown there whatever its id.
                    if (filters != null && filters.size() > 0) {
                        selectedFilter = filters.get(position);
                        // Clearing the text also fires the text watcher once it is attached, so
                        // the list goes back to showing every subject.
                        filterInput.setText("");

                        // Filter 0 hides the text box; the other filters show it with a hint
                        // matching what they search, and each choice shows a toast.
                        if (selectedFilter.getId() == 0) {
                            filterInput.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), getString(R.string.ahoraSinFiltro), Toast.LENGTH_SHORT).show();
                        } else if (selectedFilter.getId() == 1) {
                            filterInput.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), getString(R.string.ahoraAnoPeriodo), Toast.LENGTH_SHORT).show();
                            filterInput.setHint(getString(R.string.escribaAquiAnoPeriodo));
                        } else if (selectedFilter.getId() == 2) {
                            filterInput.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), getString(R.string.ahoraCodigo), Toast.LENGTH_SHORT).show();
                            filterInput.setHint(getString(R.string.escribaAquiCodigo));
                        } else if (selectedFilter.getId() == 3) {
                            filterInput.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), getString(R.string.ahoraNombre), Toast.LENGTH_SHORT).show();
                            filterInput.setHint(getString(R.string.escribaNombreAsignatura));
                        }

                        filterSubjects("");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
    }

    /**
     * Starts the background request for the student's taken subjects. Failures either show a
     * connection snackbar or replace this screen with ProblemaActivity.
     */
    private void loadSubjects() {
        // Both lists start empty, so filtering before the load ends finds nothing. The background
        // work fills its own list, which replaces allSubjects once it has finished.
        allSubjects = new ArrayList<>();
        displayedSubjects = new ArrayList<>();
        new LoadingTask(this) {
            final List<Project> loadedSubjects = new ArrayList<>();

            @Override
            protected Void runInBackground(Void... params) {

                try {
                    // This synchronizes on the anonymous task instance, not on the activity; the
                    // UI thread reads the lists only after onLoadFinished.
                    synchronized (this) {
                        // Request parameters: the web service method name, the student code, the
                        // program code from the student's profile and the system value taken from
                        // getCountry.
                        requestParams = new HashMap<>();
                        requestParams.put("metodows", "consultarAsignaturasCursadasEstudiante");
                        // With no student in the intent this line throws a NullPointerException;
                        // it is not a java.net error, so the catch below opens ProblemaActivity.
                        requestParams.put("codigo_estudiante", student.getId());
                        requestParams.put("codigo_programa", student.getProfile().getId());
                        requestParams.put("sistema", student.getCountry());
                        responseItems = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", student.getId() + "", student.getPassword()); // Devuelve una lista con las asignaturas cursadas por el estudiante

                        if (responseItems != null && responseItems.size() > 0) {
                            SoapObject previous = null;
                            SoapObject f = null;
                            // Each response item should wrap an asignaturas_cursadas_estudiante
                            // node. When that node is absent the previous subject's node is read
                            // again. When getProperty throws, f stays the raw item.
                            for (Object item : responseItems) {
                                f = (SoapObject) item;

                                try {
                                    if (f.getProperty("asignaturas_cursadas_estudiante") != null) {
                                        f = (SoapObject) f.getProperty("asignaturas_cursadas_estudiante");
                                    } else {
                                        // Sin el nodo de la asignatura se reutiliza el registro anterior
                                        f = previous;
                                    }
                                } catch (Exception ex) {
                                }

                                // Project fields are reused for other data: count holds the
                                // subject code, year the credits, id the year, parentId the
                                // period, code the qualitative grade and budget the numeric grade.
                                Project subject = new Project();
                                subject.setCount(new CampusCatalog().readInteger(f, "codigoAsignatura"));
                                subject.setName(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(f, "nombreAsignatura")));
                                subject.setYear(new CampusCatalog().readInteger(f, "creditos"));
                                subject.setId(new CampusCatalog().readInteger(f, "ano"));
                                subject.setParentId(new CampusCatalog().readInteger(f, "periodo"));
                                subject.setCode(new CampusCatalog().readTrimmedString(f, "notaCualitativa"));
                                subject.setBudget(new CampusCatalog().readBigDecimal(f, "notaNumerica"));

                                // The displayed grade is the qualitative grade when it is
                                // non-blank, otherwise the numeric grade turned into text.
                                if ((subject != null && subject.getCode() != null && !subject.getCode().trim().equals(""))) {
                                    subject.setNote(subject.getCode().trim());
                                } else {
                                    subject.setNote(subject.getBudget() + "");
                                }

                                subject.setDescription(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(f, "nombreElectiva")));
                                loadedSubjects.add(subject);
                                previous = f;
                            }
                        }
                    }
                } catch (Exception ex) {

                    Log.e("error", ex.toString());

                    // A network failure is recognized by its type or by "java.net" in its text; it
                    // leaves the user on this screen with a connection snackbar instead of the
                    // problem screen.
                    if (ex != null
                            && (ex.toString().toLowerCase().contains("java.net") || ex instanceof SocketTimeoutException
                            || ex instanceof SocketException
                            || ex instanceof ConnectException
                            || ex instanceof UnknownHostException)) {

                        new VerificarConexionInternet().showNoConnectionSnackbar(studentLabel);
                    } else {

                        Intent activity = new Intent(AsignaturasCursadasActivity.this, ProblemaActivity.class);
                        startActivity(activity);
                        finish();
                    }
                }

                return null;
            }

            @Override
            protected void onLoadFinished() {
                // Only now is the loaded list published, so allSubjects is swapped in one step and
                // never holds a half-built list.
                allSubjects = loadedSubjects;
                // Mode "S" resets the view to the full list and hides the filter text box.
                updateSubjectView("S");
            }

        }.execute();
    }

    /**
     * Shows an indefinite snackbar anchored to doodle, closed by an "X" action; it does nothing
     * for a null view or a null or blank message. The message is rendered as HTML when
     * Html.fromHtml succeeds and as plain text otherwise. Any failure while building or showing it
     * is ignored.
     */
    public void showSnackbar(View doodle, String message) {

        try {
            if (doodle != null && message != null && !message.trim().equals("")) {
                String cs = null;
                try {
                    cs = Html.fromHtml(message).toString();
                } catch (Exception ex) {
                }

                Snackbar sb = null;
                if (cs != null) {
                    sb = Snackbar.make(doodle, Html.fromHtml(message), Snackbar.LENGTH_INDEFINITE)
                            .setAction("X", new DismissClickListener())
                            .setActionTextColor(Color.WHITE);
                } else {
                    sb = Snackbar.make(doodle, message, Snackbar.LENGTH_INDEFINITE)
                            .setAction("X", new DismissClickListener())
                            .setActionTextColor(Color.WHITE);
                }

                final View sbView = sb.getView();
                final TextView textView = sbView.findViewById(R.id.snackbar_text);
                // Up to five lines let longer messages show in full instead of being cut after the
                // default line count.
                textView.setMaxLines(5);
                textView.setTextColor(Color.WHITE);
                sbView.setBackgroundColor(Color.rgb(35, 108, 143));
                sb.show();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Refreshes the list from displayedSubjects. Mode "S" is used after a load and first resets
     * displayedSubjects to every loaded subject. Any other mode, such as "N" from filterSubjects,
     * shows the current filter result. An empty list shows "no courses" in mode "S" and "no filter
     * match" otherwise.
     */
    public void updateSubjectView(String mode) {

        if (mode != null && mode.equals("S")) {
            filterInput.setVisibility(View.GONE);
            displayedSubjects.clear();
            displayedSubjects.addAll(allSubjects);
        }

        // A non-empty list gets a new adapter on every call, which re-reads displayedSubjects and
        // rebinds every row.
        if (displayedSubjects != null && displayedSubjects.size() > 0) {
            subjectList.setVisibility(View.VISIBLE);
            noCoursesLabel.setVisibility(View.GONE);
            // The label is left hidden with left alignment, so a later no-match message reuses the
            // same view.
            filterLayout.setVisibility(View.VISIBLE);
            noCoursesLabel.setVisibility(View.VISIBLE);
            noCoursesLabel.setText(getString(R.string.asignaturasFiltro));
            noCoursesLabel.setVisibility(View.GONE);
            noCoursesLabel.setGravity(Gravity.LEFT);
            subjectList.setAdapter(new ItemAdapter(displayedSubjects, R.layout.items_asignaturas_cursadas, this) {

                TextView subjectView;
                TextView creditsView;
                TextView yearView;
                TextView periodView;
                TextView gradeView;
                TextView electiveView;

                @Override
                public void bindView(Object item, View view) {

                    if (item != null) {
                        subjectView = view.findViewById(R.id.tvAsignatura);
                        creditsView = view.findViewById(R.id.tvCreditos);
                        yearView = view.findViewById(R.id.tvAno);
                        periodView = view.findViewById(R.id.tvPeriodo);
                        gradeView = view.findViewById(R.id.tvNota);
                        electiveView = view.findViewById(R.id.tvClaseElectiva);

                        // Each row shows code-name, year, period, credits, grade and the elective
                        // name, all read from the Project mapping set in loadSubjects.
                        subjectView.setText(((Project) item).getCount() + "-" + new CampusCatalog().capitalize(((Project) item).getName().trim()));
                        yearView.setText(getString(R.string.ano) + " " + ((Project) item).getId());
                        periodView.setText(getString(R.string.periodo) + " " + ((Project) item).getParentId());
                        creditsView.setText(getString(R.string.creditos) + " " + ((Project) item).getYear());
                        gradeView.setText(getString(R.string.notaReal) + " " + ((Project) item).getNote());
                        electiveView.setText(((Project) item).getDescription());
                    }
                }
            });
        } else {
            if (mode != null && mode.equals("S")) {
                subjectList.setVisibility(View.GONE);
                noCoursesLabel.setVisibility(View.VISIBLE);
                noCoursesLabel.setText(getString(R.string.noCursadas));
            } else {
                filterLayout.setVisibility(View.VISIBLE);
                noCoursesLabel.setVisibility(View.VISIBLE);
                noCoursesLabel.setText(getString(R.string.noExisteFiltro));
                noCoursesLabel.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    /**
     * Public entry point for a new load; each call replaces both lists and sends a new request.
     */
    public void reloadSubjects() {
        loadSubjects();
    }

    @Override
    public void onBackPressed() {
        Intent activity = new Intent(AsignaturasCursadasActivity.this, MenuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("estudianteUIS", student);
        bundle.putSerializable("periodoActual", period);
        activity.putExtras(bundle);
        startActivity(activity);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asignaturas_cursadas);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        studentLabel = findViewById(R.id.tvEstudiante);
        programLabel = findViewById(R.id.tvPrograma);
        noCoursesLabel = findViewById(R.id.tvNoCursadas);
        filterLayout = findViewById(R.id.lyFiltro);
        filterSpinner = findViewById(R.id.spTipoFiltro);
        filterInput = findViewById(R.id.etFiltro);
        subjectList = findViewById(R.id.lvAsignaturasCursadas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));

        String title = getString(R.string.asignaturasCursadas);
        getSupportActionBar().setTitle(title);
        student = null;
        Bundle bundle = getIntent().getExtras();
        String message = null;

        // All extras are optional. The header labels are filled only when a student with a
        // document number arrives, and a missing mensajeSnack leaves message null, so no snackbar
        // is shown.
        if (bundle != null) {
            student = (Student) bundle.getSerializable("estudianteUIS");

            if (student != null && student.getDocumentNumber() != null) {
                studentLabel.setText(new CampusCatalog().capitalizeWords(student.getDisplayName()));
                programLabel.setText(student.getId() + " " + new CampusCatalog().capitalize(student.getProfile().getName()));
            }

            period = (Period) bundle.getSerializable("periodoActual");
            message = (String) bundle.getSerializable("mensajeSnack");
        }
        // The load starts before the spinner and text watcher exist; the lists are already created
        // empty, so early filtering finds nothing to show.
        reloadSubjects();

        setupFilterSpinner();
        filterInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every edit re-runs the filter on the full text; a null sequence is treated like an
            // empty query, which shows all subjects.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null) {
                    filterSubjects("");
                } else {
                    filterSubjects(s.toString());
                }
            }

        });

        showSnackbar(studentLabel, message);
    }

    @Override
    protected void onPause() {
        super.onPause();

        inactivityTimer = new Timer();

        // A finishing activity needs no redirect, so the new timer is cancelled at once.
        if (this.isFinishing()) {
            if (inactivityTimer != null) {
                inactivityTimer.cancel();
                inactivityTimer = null;
            }
        } else {
            ScheduledTask st = new ScheduledTask() {

                @Override
                public void run() {
                    Intent activity = new Intent(AsignaturasCursadasActivity.this, InactividadActivity.class);
                    startActivity(activity);
                    finish();
                }

            };

            inactivityTimer.schedule(st, 300000L);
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
