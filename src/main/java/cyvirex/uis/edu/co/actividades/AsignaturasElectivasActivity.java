/*
 * Lets a student choose elective subjects for pre-enrollment. onCreate reads the student, the
 * period, the subject lists and the credit limits from the launching intent. The elective list is
 * shown with checkboxes, and new electives are found through a search dialog whose filter queries
 * a SOAP web service. Checking or adding an elective is allowed only while the active electives'
 * credits stay within creditsTechnical, and each change recomputes the summary labels through
 * updateSummary. Leaving by back, up or the accept button packs every list and limit into a bundle
 * for MenuPrematriculaActivity, and a timer set in onPause sends the user to an inactivity screen
 * unless onResume cancels it.
 */
package cyvirex.uis.edu.co.actividades;

import app.search.filter.ItemClickListener;
import app.search.filter.SearchItem;
import app.search.SimpleSearchDialog;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.ItemAdapter;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.Course;
import cyvirex.uis.edu.co.model.Estudiante;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Project;
import cyvirex.uis.edu.co.model.Student;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.ksoap2.serialization.SoapObject;

public class AsignaturasElectivasActivity extends AppCompatActivity {

    /**
     * Student from the intent: its database name picks the approval rule in addSubject, and its
     * id, password, profile code and year go into every search request.
     */
    private Student student;
    private Period currentPeriod;
    private ArrayList<Project> takenSubjects;
    /**
     * Lists received in onCreate and passed back in onBackPressed; only electiveSubjects is
     * changed here, and isActivo marks the subjects counted as selected in each list.
     */
    private ArrayList<Estudiante> possibleSubjects, contextSubjects, electiveSubjects, freeSubjects;
    /**
     * Limits from the intent: creditsTechnical caps the summed credits of active electives,
     * authorizedCredits and creditsPlanTechnical are only printed in the summary, and the rest are
     * only passed back on exit.
     */
    private Integer studentLevel, authorizedCredits, creditsContext, creditsTechnical, creditsLevel, creditsPlanContext, creditsPlanTechnical;
    /**
     * Created in each onPause and cancelled and cleared in onResume, so at most one pending
     * inactivity task survives a pause.
     */
    private Timer inactivityTimer;
    private Button searchButton, acceptButton;
    private ListView subjectsListView;
    private TextView studentNameLabel, programLabel, noElectivesLabel, operationsLabel, summaryLabel1, summaryLabel2, summaryLabel3;
    /**
     * Falls back to false when the intent carries no value, so the bundle built on exit always
     * holds a Boolean.
     */
    private Boolean contactConfirmed;

    /**
     * Search state rebuilt by each filtering pass: request parameters, raw SOAP elements, parsed
     * subjects, then the Course rows the dialog shows.
     */
    private Map<String, Object> requestParams;
    private List<SoapObject> webResults = null;
    private List<Estudiante> searchResults;
    ArrayList<Course> searchSuggestions;

    /**
     * Returns true when a connection is available; otherwise it shows the no-internet snackbar
     * anchored on v and returns false, which stops the search dialog from opening.
     */
    private boolean checkInternet(View v) {
        VerificarConexionInternet mVerificarConexionInternet = new VerificarConexionInternet();
        boolean core = true;
        if (!mVerificarConexionInternet.isInternetAvailable(AsignaturasElectivasActivity.this)) {
            core = false;
            mVerificarConexionInternet.showNoInternetSnackbar(v);
        }
        return core;
    }

    /**
     * Creates a new adapter on every call, so after addSubject the whole list is rebound from
     * electiveSubjects; with a null or empty list it hides the list and the accept button and
     * shows the no-electives label instead.
     */
    private void showSubjects() {
        if (electiveSubjects != null && electiveSubjects.size() > 0) {
            subjectsListView.setVisibility(View.VISIBLE);
            operationsLabel.setVisibility(View.VISIBLE);
            noElectivesLabel.setVisibility(View.GONE);
            acceptButton.setVisibility(View.VISIBLE);
            // The row views are held in adapter fields and reassigned on every bind, so each
            // listener must use its own item and clicked view rather than these fields.
            subjectsListView.setAdapter(new ItemAdapter(electiveSubjects, R.layout.items_asignaturas_prematricula, this) {
                TextView subjectText, levelText, priorityText, creditsText;
                CheckBox checkBox;

@Override
public void bindView(Object item, View view) {
    if (item != null) {
        subjectText = view.findViewById(R.id.tvAsignatura);
        levelText = view.findViewById(R.id.tvNivel);
        priorityText = view.findViewById(R.id.tvPrioridad);
        creditsText = view.findViewById(R.id.tvCreditos);
        checkBox = view.findViewById(R.id.chkAsignatura);
        // In this row getSemestre supplies the credits, getEstado the level and getCreditos the
        // priority; the search path fills them in the same way.
        subjectText.setText(((Estudiante) item).getId() + "-" + new CampusCatalog().capitalize(((Estudiante) item).getNombre()));
        creditsText.setText(getString(R.string.creditos) + " " + ((Estudiante) item).getSemestre());
        levelText.setText(getString(R.string.nivel) + " " + ((Estudiante) item).getEstado());
        priorityText.setText(getString(R.string.prioridad) + " " + ((Estudiante) item).getCreditos());
        // Setting the box from isActivo on every bind keeps reused rows in line with the stored
        // selection.
        checkBox.setChecked(((Estudiante) item).isActivo());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is marked active before the sum so that the sum includes it; with
                // creditsTechnical 6, other active electives worth 4 and this subject worth 3, the
                // total is 7, so the check is undone and the limit dialog is shown.
                int total = 0;
                CheckBox checkBox = (CheckBox) v;
                int subject = ((Estudiante) item).getId();
                if (checkBox.isChecked()) {
                    ((Estudiante) item).setActivo(true);
                    try {
                        // credits of all selected electives, including this one
                        for (Estudiante sub : electiveSubjects) {
                            total += (sub.isActivo()) ? sub.getSemestre() : 0;
                        }
                        // Only the total over the cap is refused; a total exactly equal to
                        // creditsTechnical is accepted.
                        if (total > creditsTechnical) {
                            ((Estudiante) item).setActivo(false);
                            checkBox.setChecked(false);
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(AsignaturasElectivasActivity.this);
                            builder.setMessage(AsignaturasElectivasActivity.this.getString(R.string.sobrepasaCreditoAutorizado));
                            builder.setCancelable(false);
                            builder.setNegativeButton(
                                    AsignaturasElectivasActivity.this.getString(R.string.aceptar),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            android.support.v7.app.AlertDialog alert11 = builder.create();
                            alert11.show();
                        } else {
                            ((Estudiante) item).setActivo(true);
                            checkBox.setChecked(true);
                            // The toast names the subject by its numeric id, which was taken
                            // before the branch.
                            Toast.makeText(getApplicationContext(), AsignaturasElectivasActivity.this.getString(R.string.asignaturaElegida1) + " " + subject + " " + AsignaturasElectivasActivity.this.getString(R.string.asignaturaElegida2) + " " + AsignaturasElectivasActivity.this.getString(R.string.asignaturaElegida3), Toast.LENGTH_SHORT).show();
                            updateSummary();
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    ((Estudiante) item).setActivo(false);
                    checkBox.setChecked(false);
                    updateSummary();
                    Toast.makeText(getApplicationContext(), AsignaturasElectivasActivity.this.getString(R.string.asignaturaElegida1) + " " + subject + " " + AsignaturasElectivasActivity.this.getString(R.string.asignaturaElegida4), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

            });
            // The summary is also refreshed after both branches, so it always matches the lists
            // even when no electives are shown.
            updateSummary();
        } else {
            acceptButton.setVisibility(View.GONE);
            subjectsListView.setVisibility(View.GONE);
            operationsLabel.setVisibility(View.VISIBLE);
            noElectivesLabel.setVisibility(View.VISIBLE);
        }
        updateSummary();
    }

    /**
     * Sums getSemestre of the active subjects in the possible, context and elective lists into
     * total, and counts the active subjects of all four lists; free subjects add to the count but
     * not to total. For example, active possible subjects of 3 and 4 credits, one active elective
     * of 2 and one active free subject give total 9, count 4 and electives 2. All four lists must
     * be non-null.
     */
    private void updateSummary() {

        Integer couontext, electives, free, total;
        couontext = electives = free = total = 0;
        for (Estudiante subject : possibleSubjects) {
            if (subject.isActivo()) {
                total += subject.getSemestre();
                free++;
            }
        }
        for (Estudiante subject : contextSubjects) {
            if (subject.isActivo()) {
                total += subject.getSemestre();
                couontext += subject.getSemestre();
                free++;
            }
        }
        for (Estudiante subject : electiveSubjects) {
            if (subject.isActivo()) {
                total += subject.getSemestre();
                electives += subject.getSemestre();
                free++;
            }
        }
        for (Estudiante subject : freeSubjects) {
            if (subject.isActivo()) {
                free++;
            }
        }
        // Shows the selected credits against authorizedCredits, the number of selected subjects,
        // and the elective credits against creditsPlanTechnical.
        summaryLabel1.setText(getString(R.string.resumenCreditosA) + " " + total + " " + getString(R.string.resumenCreditosA2) + " " + authorizedCredits);
        summaryLabel2.setText(getString(R.string.resumenCreditosB) + " " + free);
        summaryLabel3.setText(getString(R.string.resumenCreditosElectiva) + " " + electives + " " + getString(R.string.resumenCreditosA2) + " " + creditsPlanTechnical);

    }

    /**
     * Gives the search dialog a fresh empty list as its first items, so nothing is listed until
     * the filter returns results.
     */
    private ArrayList<Estudiante> emptySubjectList() {
        ArrayList<Estudiante> newSubjectList = new ArrayList<>();
        return newSubjectList;
    }

    /**
     * Runs the checks in this order: already approved in takenSubjects, already in
     * possibleSubjects, credits above creditsTechnical on their own, already among the electives.
     * A subject that passes is always appended, but it is marked active only when the active
     * elective total plus its credits fits the cap. For example, with cap 6, active electives
     * worth 4 and a new 3-credit subject, it is added unchecked and no toast appears.
     */
    public void addSubject(Estudiante projectR) {
        // rejected when already approved, already listed or over the allowed credits
        boolean found = false, error = false;
        String detail = "";
        // For the "academic" database any taken subject with a matching count counts as approved;
        // for others only one whose trimmed code is "A" or whose budget is at least 3.0 counts.
        if (student.getDatabaseName().equals("academic")) {
            for (Project project : takenSubjects) {
                if (project.getCount().equals(projectR.getId())) {
                    found = error = true;
                    detail = getString(R.string.asignaturaAprobada);
                    break;
                }
            }
        } else {
            for (Project project : takenSubjects) {
                if ((project.getCode() != null && project.getCode().trim().equals("A")) || (project.getBudget() != null && project.getBudget().doubleValue() >= 3.0)) {
                    if (project.getCount().equals(projectR.getId())) {
                        found = error = true;
                        detail = getString(R.string.asignaturaAprobada);
                        break;
                    }
                }
            }
        }
        if (!found) {
            for (Estudiante project : possibleSubjects) {
                if (project.getId().equals(projectR.getId())) {
                    found = error = true;
                    detail = getString(R.string.registroExistenteLista);
                    break;
                }
            }
            if (!found) {
                // A subject worth more than creditsTechnical by itself is refused, even when no
                // elective is active yet.
                if (projectR.getSemestre() <= creditsTechnical) {
                    int total = 0;
                    for (Estudiante project : electiveSubjects) {

                        if (project.getId().equals(projectR.getId())) {
                            found = error = true;
                            detail = getString(R.string.registroExistenteLista);
                            break;
                        } else {
                            // Only active electives are summed, so subjects added unchecked
                            // earlier do not use up the cap.
                            total += (project.isActivo()) ? project.getSemestre() : 0;
                        }
                    }
                    if (!found) {
                        if (total + projectR.getSemestre() <= creditsTechnical) {
                            projectR.setActivo(true);
                            Toast.makeText(getApplicationContext(), getString(R.string.asignaturaElegida1) + " " + projectR.getId() + " " + getString(R.string.asignaturaElegida2) + " " + getString(R.string.asignaturaElegida3), Toast.LENGTH_SHORT).show();
                        }
                        // Stores the value that the row prints after the level label for electives
                        // added here.
                        projectR.setEstado("11");
                        electiveSubjects.add(projectR);
                    } else {
                        error = true;
                    }
                } else {
                    detail = getString(R.string.asignaturaSobrepasaCreditosAsgntra);
                    error = true;
                }
            } else {
                error = true;
            }
        } else {
            error = true;
        }
        // The summary is refreshed even when the subject is refused, which leaves it unchanged.
        updateSummary();
        // A refusal shows its detail message in a dialog; a success rebuilds the list through
        // refresh so that the new row appears.
        if (error) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setMessage(detail);
            builder.setCancelable(false);
            builder.setNegativeButton(
                    getString(R.string.aceptar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            android.support.v7.app.AlertDialog alert11 = builder.create();
            alert11.show();
        } else {
            refresh();
        }
    }

    /**
     * Sends the up arrow through onBackPressed so that both exits return the same bundle and close
     * this screen.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return false;
    }
    /**
     * The button opens the dialog only when checkInternet passes. Each opening builds a new dialog
     * whose filter queries the service and whose click handler turns the chosen Course into an
     * elective.
     */
    public void setupSearch() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkInternet(studentNameLabel)) {
                    final SimpleSearchDialog dialog = new SimpleSearchDialog(
                            AsignaturasElectivasActivity.this,
                            AsignaturasElectivasActivity.this.getString(R.string.buscarAsignaturaElectiva),
                            AsignaturasElectivasActivity.this.getString(R.string.escribaCodigoNombreAsignatura),
                            null, emptySubjectList(),
                            new ItemClickListener<SearchItem>() {
                                @Override
                                public void onItemClick(app.search.filter.SearchDialog searchDialog, final SearchItem item, int position) {
                                    // The clicked item is the course of the row shown, whatever
                                    // searchSuggestions the latest filtering has built since.
                                    Course course = (Course) item;
                                    // Copies the course back into an Estudiante: the course
                                    // credits go to setSemestre and the course semester, which
                                    // holds the priority, goes to setCreditos, reversing the
                                    // mapping made while filtering.
                                    Estudiante project = new Estudiante();
                                    project.setId(course.getId());
                                    project.setNombre(course.getName());
                                    project.setSemestre(course.getCredits());
                                    project.setCreditos(course.getSemester());
                                    // addSubject shows its own dialog or refreshes the list, and
                                    // the search dialog is closed either way.
                                    addSubject(project);
                                    searchDialog.dismiss();
                                }
                            });

                    dialog.setFilter(new app.search.filter.CallbackFilter() {
                        @Override
                        protected FilterResults performFiltering(CharSequence charSequence) {
                            SoapObject jsonObject = null;
                            // Paired with notifyFinished in publishResults; a query that is not
                            // searched still returns an empty list with count 0.
                            notifyStarted();
                            FilterResults results = new FilterResults();
                            results.values = new ArrayList<SearchItem>();
                            results.count = 0;
                            // Only queries of at least three characters that are not blank reach
                            // the service, so "ab" or three spaces return no rows.
                            if (charSequence != null && !charSequence.toString().trim().equals("") && charSequence.length() >= 3) {
                                try {
                                    AsignaturasElectivasActivity.this.searchResults = null;
                                    // The map is rebuilt on each pass, so a code or name from an
                                    // earlier query never remains in the request.
                                    AsignaturasElectivasActivity.this.requestParams = new HashMap<>();
                                    AsignaturasElectivasActivity.this.requestParams.put("metodows", "consultarAsignaturasPosiblesElectivas");
                                    AsignaturasElectivasActivity.this.requestParams.put("ano", AsignaturasElectivasActivity.this.currentPeriod.getYear());
                                    AsignaturasElectivasActivity.this.requestParams.put("periodo", AsignaturasElectivasActivity.this.currentPeriod.getTerm());
                                    AsignaturasElectivasActivity.this.requestParams.put("codigo_programa", AsignaturasElectivasActivity.this.student.getProfile().getCode());
                                    AsignaturasElectivasActivity.this.requestParams.put("codigo_plan", AsignaturasElectivasActivity.this.student.getYear());
                                    AsignaturasElectivasActivity.this.requestParams.put("base_datos", AsignaturasElectivasActivity.this.student.getDatabaseName());
                                    // A query that parses as a whole number is sent as
                                    // codigo_asignatura, and anything else as a trimmed name;
                                    // "123" searches by code, while " 123" fails to parse because
                                    // it is not trimmed first and is sent as the name "123".
                                    Integer code = null;
                                    try {
                                        code = Integer.parseInt(charSequence.toString());
                                    } catch (Exception ignored) {
                                    }
                                    if (code == null) {
                                        AsignaturasElectivasActivity.this.requestParams.put("nombre_asignatura", charSequence.toString().trim());
                                    } else {
                                        AsignaturasElectivasActivity.this.requestParams.put("codigo_asignatura", code);
                                    }
                                    // Returns the raw SOAP elements for this request; the student
                                    // id is sent as text, together with the password.
                                    AsignaturasElectivasActivity.this.webResults = new SoapServiceClient().fetchObjectList(
                                            AsignaturasElectivasActivity.this.requestParams,
                                            "JEE8",
                                            "" + AsignaturasElectivasActivity.this.student.getId(),
                                            AsignaturasElectivasActivity.this.student.getPassword()
                                    );
                                    AsignaturasElectivasActivity.this.searchResults = new ArrayList<>();
                                    if (webResults != null && webResults.size() > 0) {
                                        for (SoapObject elem : webResults) {
                                            // a missing property keeps the previous object; a failed read falls back to the element itself
                                            try {
                                                jsonObject = elem.getProperty("asignaturas_posibles_electivas") != null ? (SoapObject) elem.getProperty("asignaturas_posibles_electivas") : jsonObject;
                                            } catch (Exception ex) {
                                                jsonObject = elem;
                                            }
                                            // Each element gives one Estudiante, with credits
                                            // stored through setSemestre and priority through
                                            // setCreditos, matching how rows and addSubject read
                                            // them.
                                            Estudiante response = new Estudiante();
                                            response.setId(new CampusCatalog().readInteger(jsonObject, "codigoAsignatura"));
                                            response.setNombre(new CampusCatalog().readTrimmedString(jsonObject, "nombreAsignatura"));
                                            response.setSemestre(new CampusCatalog().readInteger(jsonObject, "creditosAsignatura"));
                                            response.setCreditos(new CampusCatalog().readInteger(jsonObject, "prioridad"));
                                            AsignaturasElectivasActivity.this.searchResults.add(response);
                                        }
                                    }
                                    // The parsed subjects become Course rows with trimmed,
                                    // capitalized names, which the dialog lists and later hands
                                    // back on click.
                                    AsignaturasElectivasActivity.this.searchSuggestions = new ArrayList<>();
                                    if (AsignaturasElectivasActivity.this.searchResults != null && AsignaturasElectivasActivity.this.searchResults.size() > 0) {
                                        for (Estudiante estudianteUIS : AsignaturasElectivasActivity.this.searchResults) {
                                            Course course = new Course();
                                            course.setId(estudianteUIS.getId());
                                            course.setName(new CampusCatalog().capitalize(estudianteUIS.getNombre().trim()));
                                            course.setCredits(estudianteUIS.getSemestre());
                                            course.setSemester(estudianteUIS.getCreditos());
                                            AsignaturasElectivasActivity.this.searchSuggestions.add(course);
                                        }
                                    }
                                    if (AsignaturasElectivasActivity.this.searchSuggestions != null) {
                                        try {
                                            // The list itself becomes the filter values, so the
                                            // dialog later holds the same objects as
                                            // searchSuggestions.
                                            results.values = AsignaturasElectivasActivity.this.searchSuggestions;
                                            results.count = AsignaturasElectivasActivity.this.searchSuggestions.size();

                                        } catch (Exception e) {
                                            Log.e("eee", e.toString());
                                        }
                                    }
                                } catch (Exception ignored) {
                                    ignored.printStackTrace();
                                }
                            }
                            return results;
                        }

                        @Override
                        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                            // Replaces the dialog's items with the new list, which is empty when
                            // the query was short or failed.
                            if (filterResults != null) {
                                java.util.ArrayList filteredOusideResults = (ArrayList<SearchItem>) filterResults.values;
                                if (filteredOusideResults != null) {
                                    dialog.getAdapter().setItems(filteredOusideResults);
                                }
                                notifyFinished();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Rebuilds the elective list and the summary from the current lists.
     */
    public void refresh() {
        showSubjects();
    }

    /**
     * Writes each value under the same key that onCreate reads, so the lists, with their isActivo
     * flags, and the limits return with any changes made here; finish removes this screen so it is
     * not kept behind the menu.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(AsignaturasElectivasActivity.this, MenuPrematriculaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("estudianteUIS", student);
        bundle.putSerializable("periodoActual", currentPeriod);
        bundle.putSerializable("arrayAsignaturasCursadas", takenSubjects);
        bundle.putSerializable("arrayAsignaturasPosibles", possibleSubjects);
        bundle.putSerializable("arrayAsignaturasContexto", contextSubjects);
        bundle.putSerializable("arrayAsignaturasElectivas", electiveSubjects);
        bundle.putSerializable("arrayAsignaturasLibres", freeSubjects);
        bundle.putSerializable("nivelEstudiante", studentLevel);
        bundle.putSerializable("creditosAutorizados", authorizedCredits);

        bundle.putSerializable("creditoContexto", creditsContext);
        bundle.putSerializable("creditoTecnicaProfesional", creditsTechnical);
        bundle.putSerializable("creditoNivel", creditsLevel);
        bundle.putSerializable("creditosAutorizados", authorizedCredits);

        bundle.putSerializable("creditoPlanContexto", creditsPlanContext);
        bundle.putSerializable("creditoPlanTecnica", creditsPlanTechnical);
        bundle.putSerializable("datosContactoConfirmados", contactConfirmed);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }


    /**
     * Views are bound before refresh because showSubjects and updateSummary write to them, and the
     * extras are read first because updateSummary loops over every list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asignaturas_electivas);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        studentNameLabel = (TextView) findViewById(R.id.tvEstudiante);
        programLabel = (TextView) findViewById(R.id.tvPrograma);
        noElectivesLabel = (TextView) findViewById(R.id.tvNoElectiva);
        operationsLabel = (TextView) findViewById(R.id.tvOperacionesElectivas);
        searchButton = (Button) findViewById(R.id.btnBuscarAsignatura);
        acceptButton = (Button) findViewById(R.id.btnAceptarRegresar);
        subjectsListView = findViewById(R.id.lvAsignaturasElectivas);
        summaryLabel1 = (TextView) findViewById(R.id.tvResumen1);
        summaryLabel2 = (TextView) findViewById(R.id.tvResumen2);
        summaryLabel3 = (TextView) findViewById(R.id.tvResumen3);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        this.getSupportActionBar().setTitle(getString(R.string.matriculaAsignaturasComplementarias));

        Bundle bundleExdtras = null;


        student = null;
        bundleExdtras = getIntent().getExtras();
        if (bundleExdtras != null) {
            student = (Student) bundleExdtras.getSerializable("estudianteUIS");
            // The name and program labels are filled only when the student and its document number
            // are present, and they stay unchanged otherwise.
            if (student != null && student.getDocumentNumber() != null) {
                studentNameLabel.setText((new CampusCatalog().capitalizeWords(student.getDisplayName())));
                programLabel.setText(student.getId() + " " + (new CampusCatalog().capitalize(student.getProfile().getName())));
            }
            currentPeriod = (Period) bundleExdtras.getSerializable("periodoActual");
            takenSubjects = (ArrayList<Project>) bundleExdtras.getSerializable("arrayAsignaturasCursadas");
            possibleSubjects = (ArrayList<Estudiante>) bundleExdtras.getSerializable("arrayAsignaturasPosibles");
            contextSubjects = (ArrayList<Estudiante>) bundleExdtras.getSerializable("arrayAsignaturasContexto");
            electiveSubjects = (ArrayList<Estudiante>) bundleExdtras.getSerializable("arrayAsignaturasElectivas");
            freeSubjects = (ArrayList<Estudiante>) bundleExdtras.getSerializable("arrayAsignaturasLibres");
            studentLevel = (Integer) bundleExdtras.getSerializable("nivelEstudiante");
            authorizedCredits = (Integer) bundleExdtras.getSerializable("creditosAutorizados");
            creditsContext = (Integer) bundleExdtras.getSerializable("creditoContexto");
            creditsTechnical = (Integer) bundleExdtras.getSerializable("creditoTecnicaProfesional");
            creditsLevel = (Integer) bundleExdtras.getSerializable("creditoNivel");
            authorizedCredits = (Integer) bundleExdtras.getSerializable("creditosAutorizados");
            creditsPlanContext = (Integer) bundleExdtras.getSerializable("creditoPlanContexto");
            creditsPlanTechnical = (Integer) bundleExdtras.getSerializable("creditoPlanTecnica");
            contactConfirmed = (Boolean) bundleExdtras.getSerializable("datosContactoConfirmados");
            if (contactConfirmed == null) {
                contactConfirmed = false;
            }
        }

        // Accept leaves through onBackPressed, so it returns the same bundle as the back key.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // refresh draws the received electives before setupSearch attaches the search button.
        refresh();
        setupSearch();
    }


    /**
     * A new Timer is made on every pause; when the activity is finishing it is cancelled at once,
     * otherwise a task runs on the Timer's thread after 300000 ms, that is five minutes, opens
     * InactividadActivity and finishes this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        inactivityTimer = new Timer();
        if (isFinishing()) {
            if (inactivityTimer != null) {
                inactivityTimer.cancel();
                inactivityTimer = null;
            }
        } else {
            // after five minutes in the background, go to the inactivity screen
            ScheduledTask st = new ScheduledTask() {
                @Override
                public void run() {
                    Intent intent = new Intent(AsignaturasElectivasActivity.this, InactividadActivity.class);
                    AsignaturasElectivasActivity.this.startActivity(intent);
                    AsignaturasElectivasActivity.this.finish();
                }
            };
            inactivityTimer.schedule(st, 300000);
        }
    }

    /**
     * Returning within five minutes cancels the pending task, so the screen stays open with its
     * selections.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (inactivityTimer != null) {
            inactivityTimer.cancel();
            inactivityTimer = null;
        }
    }

}
