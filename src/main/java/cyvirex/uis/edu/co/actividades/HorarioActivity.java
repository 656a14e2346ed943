/*
 * Shows the student's weekly class schedule for the period. The schedule is loaded from the
 * service on first entry, or taken back from the extras when returning from the conduct-code or
 * PDF screens. load reads the schedule rows and the online-conduct status in the background. show
 * derives whether virtual-room details may appear and binds each slot to a row. open passes
 * student and period onward, plus the loaded schedule and flags when asked.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.ItemAdapter;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Student;
import cyvirex.uis.edu.co.model.TimeSlot;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Horario semanal del estudiante en el período: asignatura, grupo, día, horas, salón y docente.
 * Los datos de las salas virtuales se muestran solo con el código de conducta en línea aceptado.
 */
public class HorarioActivity extends InnerScreen {

    /**
     * Indexed by the day number from the service: 1 is Lunes through 7 Domingo. Index 0 is the
     * blank used for a missing or out-of-range day.
     */
    private static final String[] DIAS = {"", "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo"};

    private Student student;
    private Period period;
    /**
     * Null until loaded or passed in. A non-null value on entry skips the service call.
     */
    private ArrayList<TimeSlot> horarioGrupos;
    /**
     * Maps each subject code to its name. It is filled alongside the schedule and passed on with
     * it.
     */
    private HashMap<Integer, String> nombreAsignatura;
    /**
     * S only when the conduct code is approved and some slot has a virtual room. It is recomputed
     * in each show.
     */
    private String mostrarDatosVirtuales;
    /**
     * S when at least one slot has a virtual-room note. It is set to N before any row is read.
     */
    private String existenHorariosVirtuales;
    /**
     * S only when the first conduct record reports conducta_aprobada true, and N when there are no
     * records.
     */
    private String conductaEnLineaAprobada;
    private ListView scheduleList;
    private TextView noScheduleLabel;
    private Button conductButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horario);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        getSupportActionBar().setTitle(getString(R.string.horario));

        scheduleList = (ListView) findViewById(R.id.lvHorario);
        noScheduleLabel = (TextView) findViewById(R.id.tvNoHorario);
        conductButton = (Button) findViewById(R.id.btnCodigoConducta);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            student = (Student) extras.getSerializable("estudianteUIS");
            period = (Period) extras.getSerializable("periodoActual");
            // These extras come from a screen opened by open with withSchedule set. Absent keys
            // leave the fields null, which sends the screen to load.
            horarioGrupos = (ArrayList<TimeSlot>) extras.getSerializable("horarioGrupos");
            nombreAsignatura = (HashMap<Integer, String>) extras.getSerializable("nombreAsignatura");
            mostrarDatosVirtuales = (String) extras.getSerializable("mostrarDatosVirtuales");
            existenHorariosVirtuales = (String) extras.getSerializable("existenHorariosVirtuales");
            conductaEnLineaAprobada = (String) extras.getSerializable("conductaEnLineaAprobada");
        }
        // The header is filled only for a student with a document number.
        if (student != null && student.getDocumentNumber() != null) {
            ((TextView) findViewById(R.id.tvEstudiante)).setText(new CampusCatalog().capitalizeWords(student.getDisplayName()));
            ((TextView) findViewById(R.id.tvPrograma)).setText(student.getId() + " " + new CampusCatalog().capitalize(student.getProfile().getName()));
        }
        conductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the conduct-code screen receives the schedule and the three flags along
                // with student and period.
                open(CodigoConductaLineaActivity.class, true);
            }
        });
        findViewById(R.id.btnPdfHorario).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PDF screen gets student and period only.
                open(PdfHorarioActivity.class, false);
            }
        });
        // Volver de las pantallas del código de conducta o del PDF trae el horario ya cargado.
        if (horarioGrupos != null) {
            show();
        } else {
            load();
        }
    }

    private void load() {
        new LoadingTask(this) {
            Exception failure;

            @Override
            protected Void runInBackground(Void... params) {
                try {
                    CampusCatalog catalog = new CampusCatalog();
                    // The fields are replaced inside the background step. show reads them only
                    // after onLoadFinished reports success.
                    horarioGrupos = new ArrayList<>();
                    nombreAsignatura = new HashMap<>();
                    existenHorariosVirtuales = "N";
                    // Rows come unwrapped from horario_estudiante, one TimeSlot per row.
                    for (SoapObject row : MenuActivity.records(student, period, "consultarHorarioEstudiante", "horario_estudiante")) {
                        TimeSlot slot = new TimeSlot();
                        slot.setId(catalog.readInteger(row, "codigoAsignatura"));
                        slot.setSubject(catalog.readTrimmedString(row, "nombreAsignatura"));
                        slot.setGroup(catalog.readTrimmedString(row, "grupo"));
                        slot.setDayNumber(catalog.readInteger(row, "dia"));
                        slot.setStartHour(catalog.readInteger(row, "horaInicio"));
                        slot.setDurationHours(catalog.readInteger(row, "duracion"));
                        slot.setRoom(catalog.readTrimmedString(row, "salon"));
                        slot.setTeacher(catalog.readTrimmedString(row, "docente"));
                        // The virtual room text is stored as the slot's notes. A non-empty note
                        // marks the schedule as having virtual rooms.
                        slot.setNotes(catalog.readTrimmedString(row, "salaVirtual"));
                        if (!slot.getNotes().isEmpty()) {
                            existenHorariosVirtuales = "S";
                        }
                        // A repeated subject code keeps the name from its last row.
                        nombreAsignatura.put(slot.getId(), slot.getSubject());
                        horarioGrupos.add(slot);
                    }
                    // A null item keeps the conduct responses as they arrive, and only the first
                    // one is read.
                    List<SoapObject> conduct = MenuActivity.records(student, period, "consultarCodigoConductaLinea", null);
                    conductaEnLineaAprobada = !conduct.isEmpty() && catalog.readBoolean(conduct.get(0), "conducta_aprobada") ? "S" : "N";
                } catch (Exception e) {
                    // Any failure, network or parsing, is kept and checked in onLoadFinished. show
                    // then does not run.
                    failure = e;
                }
                return null;
            }

            @Override
            protected void onLoadFinished() {
                if (loaded(failure, noScheduleLabel)) {
                    show();
                }
            }
        }.execute();
    }

    private void show() {
        // For example, approved S with virtual schedules S gives S. A null flag counts as not S.
        mostrarDatosVirtuales = "S".equals(conductaEnLineaAprobada) && "S".equals(existenHorariosVirtuales) ? "S" : "N";
        // The conduct button shows only when virtual rooms exist but the code is not yet approved.
        conductButton.setVisibility("S".equals(existenHorariosVirtuales) && !"S".equals(conductaEnLineaAprobada) ? View.VISIBLE : View.GONE);
        noScheduleLabel.setText(horarioGrupos.isEmpty() ? getString(R.string.sinHorario) : "");
        scheduleList.setAdapter(new ItemAdapter(horarioGrupos, R.layout.items_horario, this) {
            @Override
            public void bindView(Object item, View view) {
                TimeSlot slot = (TimeSlot) item;
                ((TextView) view.findViewById(R.id.tvAsignatura)).setText(slot.getId() + "-" + slot.getSubject() + " (" + slot.getGroup() + ")");
                // A null day, or one of 8 or more, falls back to the blank entry; day 3 reads
                // Miércoles.
                int day = slot.getDayNumber() != null && slot.getDayNumber() < DIAS.length ? slot.getDayNumber() : 0;
                ((TextView) view.findViewById(R.id.tvDiaHora)).setText(DIAS[day] + " " + slot.getStartTime() + " - " + slot.getEndTime());
                ((TextView) view.findViewById(R.id.tvSalon)).setText(getString(R.string.salon) + " " + slot.getRoom());
                ((TextView) view.findViewById(R.id.tvDocente)).setText(getString(R.string.docente) + " " + slot.getTeacher());
                TextView virtual = (TextView) view.findViewById(R.id.tvSalaVirtual);
                // A slot's room note appears only when virtual data may be shown and the slot has
                // one. Otherwise the view is set to GONE and takes no space.
                boolean showVirtual = "S".equals(mostrarDatosVirtuales) && !slot.getNotes().isEmpty();
                virtual.setText(showVirtual ? getString(R.string.salaVirtual) + " " + slot.getNotes() : "");
                virtual.setVisibility(showVirtual ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void open(Class<?> page, boolean withSchedule) {
        Intent intent = new Intent(this, page);
        Bundle bundle = new Bundle();
        bundle.putSerializable("estudianteUIS", student);
        bundle.putSerializable("periodoActual", period);
        // withSchedule adds the loaded schedule and the three flags. These are still null if the
        // load has not finished.
        if (withSchedule) {
            bundle.putSerializable("horarioGrupos", horarioGrupos);
            bundle.putSerializable("nombreAsignatura", nombreAsignatura);
            bundle.putSerializable("mostrarDatosVirtuales", mostrarDatosVirtuales);
            bundle.putSerializable("existenHorariosVirtuales", existenHorariosVirtuales);
            bundle.putSerializable("conductaEnLineaAprobada", conductaEnLineaAprobada);
        }
        intent.putExtras(bundle);
        startActivity(intent);
        // This screen finishes when another opens, which is why the schedule is carried in the
        // extras.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    @Override
    public void onBackPressed() {
        // Back returns to the menu with the same student and period.
        backToMenu(student, period);
    }
}
