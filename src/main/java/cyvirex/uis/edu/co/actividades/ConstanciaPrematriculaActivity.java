/*
 * Reads the student and period from the intent extras and fills the header. It then fetches the
 * pre-enrolled subjects through MenuActivity.records on a LoadingTask and lists them once the load
 * succeeds. The subjects list is filled by the background step and read by show afterwards. Back
 * returns to the menu with the same student and period.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.ItemAdapter;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.model.Estudiante;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Student;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Constancia de la prematrícula confirmada: el estudiante, el período y las asignaturas
 * prematriculadas, leídas de nuevo del servicio.
 */
public class ConstanciaPrematriculaActivity extends InnerScreen {

    private Student student;
    private Period period;
    /**
     * Filled only in runInBackground. show reads it after onLoadFinished, so it is complete by
     * then.
     */
    private final List<Estudiante> subjects = new ArrayList<>();
    private TextView noSubjectsLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constancia_prematricula);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        noSubjectsLabel = (TextView) findViewById(R.id.tvNoPrematricula);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            student = (Student) extras.getSerializable("estudianteUIS");
            period = (Period) extras.getSerializable("periodoActual");
        }
        getSupportActionBar().setTitle(getString(R.string.constanciaPrematricula) + " (" + period.getYear() + "-" + period.getTerm() + ")");
        // The name and program lines keep their layout text when the student has no document
        // number.
        if (student.getDocumentNumber() != null) {
            ((TextView) findViewById(R.id.tvEstudiante)).setText(new CampusCatalog().capitalizeWords(student.getDisplayName()));
            ((TextView) findViewById(R.id.tvPrograma)).setText(student.getId() + " " + new CampusCatalog().capitalize(student.getProfile().getName()));
        }
        new LoadingTask(this) {
            Exception failure;

            @Override
            protected Void runInBackground(Void... params) {
                try {
                    // Each row is unwrapped from prematricula_estudiante and converted by
                    // MenuActivity.subject, the same reading the pre-enrolment menu uses.
                    for (SoapObject row : MenuActivity.records(student, period, "consultarPrematriculaEstudiante", "prematricula_estudiante")) {
                        subjects.add(MenuActivity.subject(row));
                    }
                } catch (Exception e) {
                    // The failure is kept for onLoadFinished, where loaded either shows the
                    // no-connection notice or opens the problem screen.
                    failure = e;
                }
                return null;
            }

            @Override
            protected void onLoadFinished() {
                // show runs only when the load did not fail, so the list is never bound from a
                // half-read result.
                if (loaded(failure, noSubjectsLabel)) {
                    show();
                }
            }
        }.execute();
    }

    private void show() {
        // The empty-list message is cleared when subjects exist, so the label only appears for an
        // empty result.
        noSubjectsLabel.setText(subjects.isEmpty() ? getString(R.string.sinPrematricula) : "");
        ((ListView) findViewById(R.id.lvAsignaturasPrematriculadas)).setAdapter(new ItemAdapter(subjects, R.layout.items_constancia_prematriculadas, this) {
            @Override
            public void bindView(Object item, View view) {
                // The Estudiante fields hold what MenuActivity.subject put in them: getSemestre is
                // the credits, getEstado the level and getCreditos the priority. That is why each
                // label reads a differently named getter.
                Estudiante subject = (Estudiante) item;
                ((TextView) view.findViewById(R.id.tvAsignatura)).setText(subject.getId() + "-" + subject.getNombre());
                ((TextView) view.findViewById(R.id.tvCreditos)).setText(getString(R.string.creditos) + " " + subject.getSemestre());
                ((TextView) view.findViewById(R.id.tvNivel)).setText(getString(R.string.nivel) + " " + subject.getEstado());
                ((TextView) view.findViewById(R.id.tvPrioridad)).setText(getString(R.string.prioridad) + " " + subject.getCreditos());
            }
        });
    }

    @Override
    public void onBackPressed() {
        backToMenu(student, period);
    }
}
