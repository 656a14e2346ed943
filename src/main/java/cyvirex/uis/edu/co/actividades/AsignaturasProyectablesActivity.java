/*
 * Shows the subjects the student may project for enrollment as a checkable list, with a running
 * summary of selected credits and subjects set against the authorized credits. onCreate reads the
 * student, period, subject lists and credit counts from the launching intent's extras, then
 * populateList either builds the list or shows the empty message. Each checkbox flips the active
 * flag of its item in place, so the selection lives in the same lists that onBackPressed bundles
 * back to MenuPrematriculaActivity. While the screen is paused, a timer opens an inactivity screen
 * after five minutes unless the screen resumes first.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.ItemAdapter;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.Estudiante;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Project;
import cyvirex.uis.edu.co.model.Student;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.ksoap2.serialization.SoapObject;

public class AsignaturasProyectablesActivity extends AppCompatActivity {

    /**
     * Read from the extras and handed back unchanged on exit.
     */
    private Integer creditoPlanContexto;
    private Integer creditoPlanTecnica;
    private Period periodoActual;
    private Student estudiante;
    /**
     * Not shown in the list; only carried through from the extras to the back navigation.
     */
    private ArrayList<Project> asignaturasCursadas;
    /**
     * The only list shown; its items' active flags are edited by the row checkboxes.
     */
    private ArrayList<Estudiante> asignaturasPosibles;
    /**
     * This list and the two after it are only counted in the summary; none of their items are
     * shown here.
     */
    private ArrayList<Estudiante> asignaturasContexto;
    private ArrayList<Estudiante> asignaturasElectivas;
    private ArrayList<Estudiante> asignaturasLibres;
    private ListView listaProyectables;
    /**
     * Created in onPause, then cancelled and cleared in onResume or onDestroy.
     */
    private Timer timer;

    private TextView estudianteText;
    private TextView programaText;
    private TextView noProyectableText;
    private TextView operacionesText;
    private TextView resumenCreditos;
    private TextView resumenMaterias;
    private Button aceptarButton;
    /**
     * Set to false in onCreate when the extra is missing.
     */
    private Boolean datosContactoConfirmados;

    private Integer nivelEstudiante;
    /**
     * Shown beside the selected credit total as the limit; nothing here blocks a selection above
     * it.
     */
    private Integer creditosAutorizados;
    private Integer creditoContexto;
    private Integer creditoTecnicaProfesional;
    private Integer creditoNivel;

    private List<SoapObject> listaRespuestas = null;

    /**
     * With a non-null, non-empty possible list, shows the list and operations text, hides the
     * empty message and binds one row per item; with null or empty it does the opposite, so only
     * the no-projectable message shows.
     */
    private void populateList(){
        if (asignaturasPosibles!=null && asignaturasPosibles.size()>0) {
            listaProyectables.setVisibility(View.VISIBLE);
            operacionesText.setVisibility(View.VISIBLE);
            noProyectableText.setVisibility(View.GONE);
            // The adapter gets the same list object, so setActivo calls from rows change the very
            // entries that are counted and later bundled.
            listaProyectables.setAdapter(new ItemAdapter(asignaturasPosibles, R.layout.items_asignaturas_prematricula, AsignaturasProyectablesActivity.this) {
                // These view fields are reassigned on every bind, so they hold only the last row
                // bound; the click listener works through the captured item instead.
                TextView asignaturaText; //snnn-nombre
                TextView nivelText; //nivel xxx
                TextView prioridadText; //prioridad xxx
                TextView creditosText; //creditos xxx
                CheckBox asignaturaCheckBox;

                // Setup the list entries
                @Override
                public void bindView(final Object item, final View view) {
                    if (item != null) {
                        asignaturaText = (TextView) view.findViewById(R.id.tvAsignatura);
                        nivelText = (TextView) view.findViewById(R.id.tvNivel);
                        prioridadText = (TextView) view.findViewById(R.id.tvPrioridad);
                        creditosText = (TextView) view.findViewById(R.id.tvCreditos);
                        asignaturaCheckBox = (CheckBox) view.findViewById(R.id.chkAsignatura);

                        // Row title is the item id, a hyphen, then the capitalized name.
                        asignaturaText.setText(((Estudiante) item).getId() + "-" + new CampusCatalog().capitalize(((Estudiante) item).getNombre()));
                        // The credits label shows getSemestre, the same getter updateCreditSummary
                        // adds up; level shows getEstado and priority shows getCreditos.
                        creditosText.setText(getString(R.string.creditos) + " " + ((Estudiante) item).getSemestre());
                        nivelText.setText(getString(R.string.nivel) + " " + ((Estudiante) item).getEstado());
                        prioridadText.setText(getString(R.string.prioridad) + " " + ((Estudiante) item).getCreditos());

                        // The checkbox is set from the item on every bind, so a reused row view
                        // shows this item's flag, not the last row's.
                        asignaturaCheckBox.setChecked(((Estudiante) item).isActivo());

                        // A new listener replaces the old one on each bind, so a click always acts
                        // on the item currently bound to this view.
                        asignaturaCheckBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CheckBox c = (CheckBox) v;
                                int asignaturaId = ((Estudiante) item).getId();
                                // The checkbox has already toggled when onClick runs, so isChecked
                                // is the new state.
                                if (c.isChecked()) {
                                    ((Estudiante) item).setActivo(true);
                                    Toast.makeText(getApplicationContext(), getString(R.string.asignaturaElegida1) + " " + asignaturaId + " " + getString(R.string.asignaturaElegida2) + " " + getString(R.string.asignaturaElegida3), Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    ((Estudiante) item).setActivo(false);
                                    Toast.makeText(getApplicationContext(), getString(R.string.asignaturaElegida1) + " " + asignaturaId + " " + getString(R.string.asignaturaElegida4), Toast.LENGTH_SHORT).show();
                                }
                                // Totals are recomputed after each toggle so the summary matches
                                // the checkboxes.
                                updateCreditSummary();
                            }
                        });
                    }
                }
            });
            updateCreditSummary();
        }
        else {
            listaProyectables.setVisibility(View.GONE);
            operacionesText.setVisibility(View.GONE);
            noProyectableText.setVisibility(View.VISIBLE);
        }
        // Runs on both branches; it walks every list, and leaves the summary as it is while one is
        // missing.
        updateCreditSummary();
    }

    // Actualiza el resumen de créditos
    private void updateCreditSummary(){
        // Possible, context and elective items that are active add getSemestre to the credit total
        // and count as one subject each; active free items count as subjects but add no credits.
        // Example: an active possible item with 3, an active elective with 2 and an active free
        // item give 5 credits and 3 subjects.
        Integer credits = 0;
        Integer creditsContext = 0;
        Integer creditsElective = 0;
        Integer classes = 0;
        // A null list would throw in its loop below, so the summary is left unchanged instead.
        if (asignaturasPosibles == null || asignaturasContexto == null || asignaturasElectivas == null || asignaturasLibres == null) {
            return;
        }

        for (Estudiante a : asignaturasPosibles){
            if (a.isActivo()){
                credits += a.getSemestre();
                classes++;
            }
        }

        for (Estudiante a : asignaturasContexto){
            if (a.isActivo()){
                credits += a.getSemestre();
                creditsContext += a.getSemestre();
                classes++;
            }
        }

        for (Estudiante a : asignaturasElectivas){
            if (a.isActivo()){
                credits += a.getSemestre();
                creditsElective += a.getSemestre();
                classes++;
            }
        }

        // Free subjects raise only the subject count.
        for (Estudiante a : asignaturasLibres){
            if (a.isActivo()) {
                classes++;
            }
        }

        // String concatenation prints a missing creditosAutorizados as "null".
        resumenCreditos.setText(getString(R.string.resumenCreditosA) + " " + credits + " " + getString(R.string.resumenCreditosA2) + " " + creditosAutorizados);
        resumenMaterias.setText(getString(R.string.resumenCreditosB) + " " + classes);
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return false;
    }

    public void refreshList(){
        populateList();
    }

    @Override
    public void onBackPressed(){
        Intent intent = new Intent(AsignaturasProyectablesActivity.this, MenuPrematriculaActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("estudianteUIS", estudiante);
        b.putSerializable("periodoActual", periodoActual);
        b.putSerializable("arrayAsignaturasCursadas", asignaturasCursadas);
        b.putSerializable("arrayAsignaturasPosibles", asignaturasPosibles);
        b.putSerializable("arrayAsignaturasContexto", asignaturasContexto);
        b.putSerializable("arrayAsignaturasElectivas", asignaturasElectivas);
        b.putSerializable("arrayAsignaturasLibres", asignaturasLibres);
        b.putSerializable("nivelEstudiante", nivelEstudiante);
        b.putSerializable("creditosAutorizados", creditosAutorizados);
        b.putSerializable("creditoContexto", creditoContexto);
        b.putSerializable("creditoTecnicaProfesional", creditoTecnicaProfesional);
        b.putSerializable("creditoNivel", creditoNivel);
        b.putSerializable("creditosAutorizados", creditosAutorizados);
        b.putSerializable("creditoPlanContexto", creditoPlanContexto);
        b.putSerializable("creditoPlanTecnica", creditoPlanTecnica);
        b.putSerializable("datosContactoConfirmados", datosContactoConfirmados);
        intent.putExtras(b);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asignaturas_proyectables);

        // Locked to portrait, so rotation never recreates the screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        estudianteText = (TextView) findViewById(R.id.tvEstudiante);
        programaText = (TextView) findViewById(R.id.tvPrograma);
        noProyectableText = (TextView) findViewById(R.id.tvNoProyectable);
        operacionesText = (TextView) findViewById(R.id.tvOperacionesProyectables);
        aceptarButton = (Button)findViewById(R.id.btnAceptarRegresar);

        listaProyectables = (ListView) findViewById(R.id.lvAsignaturasProyectables);

        resumenCreditos = (TextView)findViewById(R.id.tvResumen1);
        resumenMaterias = (TextView)findViewById(R.id.tvResumen2);

        //set actionbar title and color
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        getSupportActionBar().setTitle(getString(R.string.matriculaAsignaturasProyectables2));

        // Stays null when the intent has no extras.
        estudiante = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            estudiante = (Student) extras.getSerializable("estudianteUIS");
            // Header text is set only when a student with a document number arrived; getProfile
            // must then be non-null.
            if (estudiante!=null) {
                if (estudiante.getDocumentNumber() != null) {
                    estudianteText.setText(new CampusCatalog().capitalizeWords(estudiante.getDisplayName()));
                    programaText.setText(estudiante.getId() + " " + new CampusCatalog().capitalize(estudiante.getProfile().getName()));
                }
            }
            periodoActual = (Period) extras.getSerializable("periodoActual");
            // Unchecked casts: a missing key yields null, while a value of another type under the
            // key throws ClassCastException here.
            asignaturasCursadas = (ArrayList<Project>) extras.getSerializable("arrayAsignaturasCursadas");
            asignaturasPosibles = (ArrayList<Estudiante>) extras.getSerializable("arrayAsignaturasPosibles");
            asignaturasContexto = (ArrayList<Estudiante>) extras.getSerializable("arrayAsignaturasContexto");
            asignaturasElectivas = (ArrayList<Estudiante>) extras.getSerializable("arrayAsignaturasElectivas");
            asignaturasLibres = (ArrayList<Estudiante>) extras.getSerializable("arrayAsignaturasLibres");

            nivelEstudiante  = (Integer) extras.getSerializable("nivelEstudiante");
            creditosAutorizados  = (Integer) extras.getSerializable("creditosAutorizados");
            creditoContexto  = (Integer) extras.getSerializable("creditoContexto");
            creditoTecnicaProfesional  = (Integer) extras.getSerializable("creditoTecnicaProfesional");
            creditoNivel = (Integer) extras.getSerializable("creditoNivel");
            creditosAutorizados = (Integer) extras.getSerializable("creditosAutorizados");
            creditoPlanContexto = (Integer) extras.getSerializable("creditoPlanContexto");
            creditoPlanTecnica = (Integer) extras.getSerializable("creditoPlanTecnica");
            datosContactoConfirmados = (Boolean)  extras.getSerializable("datosContactoConfirmados");

            //just in case
            if (datosContactoConfirmados == null) {
                datosContactoConfirmados = false;
            }

        }


        // Accept leaves the same way as the back key, carrying the edited lists.
        aceptarButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onBackPressed();
            }
        });

        // Runs after every field is loaded, because populateList reads the lists and the summary
        // reads creditosAutorizados.
        refreshList();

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
                    Intent inactividad = new Intent(AsignaturasProyectablesActivity.this, InactividadActivity.class);
                    startActivity(inactividad);
                    finish();
                }
            };
            timer.schedule(sacarInactividad, 300000L);
        }
    }

    /**
     * Returning within the five minutes cancels the pending task, so the inactivity screen never
     * appears.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A timer left by a pause without a later resume would outlive the screen.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
