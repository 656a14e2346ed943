package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.model.Estudiante;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Project;
import cyvirex.uis.edu.co.model.Student;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.a.a.j;

/**
 * Menú principal: una opción por pantalla. Cada opción consulta primero los avisos de la página
 * (MenuActivity$8, operación aEP) y luego la abre con navigateToPage.
 */
public class MenuActivity extends InnerScreen {

    /** Códigos de página que se envían como "pa" a aEP, uno por opción del menú. */
    static final String MATRICULA = "MATRICULA", ACUMULADOS = "ACUMULADOS", CURSADAS = "CURSADAS",
            DEUDAS = "DEUDAS", PERMANENCIA = "PERMANENCIA", EVALUACION = "EVALUACION",
            SUSTENTACIONES = "SUSTENTACIONES", PREMATRICULA = "PREMATRICULA", HORARIO = "HORARIO",
            NOTIFICACIONES = "NOTIFICACIONES";

    Map<String, Object> requestParams;
    Student student;
    List<j> responses;

    private Period period;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        getSupportActionBar().setTitle(getString(R.string.menuPrincipal));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            student = (Student) extras.getSerializable("estudianteUIS");
            period = (Period) extras.getSerializable("periodoActual");
        }
        if (student != null && student.getDocumentNumber() != null) {
            ((TextView) findViewById(R.id.tvEstudiante)).setText(new CampusCatalog().capitalizeWords(student.getGender()));
            ((TextView) findViewById(R.id.tvPrograma)).setText(student.getId() + " " + new CampusCatalog().capitalize(student.getProfile().getName()));
        }
        option(R.id.btnMatricula, MATRICULA);
        option(R.id.btnAcumulados, ACUMULADOS);
        option(R.id.btnAsignaturasCursadas, CURSADAS);
        option(R.id.btnDeudas, DEUDAS);
        option(R.id.btnPermanencia, PERMANENCIA);
        option(R.id.btnEvaluacionDocente, EVALUACION);
        option(R.id.btnSustentaciones, SUSTENTACIONES);
        option(R.id.btnPrematricula, PREMATRICULA);
        option(R.id.btnHorario, HORARIO);
        option(R.id.btnNotificaciones, NOTIFICACIONES);
        findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /** Una opción abre su página tras consultar los avisos, si hay conexión. */
    private void option(int buttonId, final String pageCode) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerificarConexionInternet connection = new VerificarConexionInternet();
                if (connection.isInternetAvailable(MenuActivity.this)) {
                    new MenuActivity$8(MenuActivity.this, MenuActivity.this, pageCode).execute();
                } else {
                    connection.showNoInternetSnackbar(v);
                }
            }
        });
    }

    /**
     * Abre la página del código dado con el estudiante, el período y el aviso (mensajeSnack).
     */
    void navigateToPage(String pageCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("estudianteUIS", student);
        bundle.putSerializable("periodoActual", period);
        bundle.putSerializable("mensajeSnack", message);
        Class<?> page;
        switch (pageCode) {
            case MATRICULA: page = MatriculaActivity.class; break;
            case ACUMULADOS: page = AcumuladosActivity.class; break;
            case CURSADAS: page = AsignaturasCursadasActivity.class; break;
            case DEUDAS: page = DeudaActivity.class; break;
            case PERMANENCIA: page = PermanenciaActivity.class; break;
            case EVALUACION: page = EvaluacionDocenteActivity.class; break;
            case SUSTENTACIONES: page = SolicitudSustentacionGradoActivity.class; break;
            case HORARIO: page = HorarioActivity.class; break;
            case NOTIFICACIONES:
                page = NotificacionesActivity.class;
                bundle.putString("actividadPadre", "menu");
                break;
            case PREMATRICULA:
                openPrematricula(bundle);
                return;
            default:
                return;
        }
        open(page, bundle);
    }

    private void open(Class<?> page, Bundle bundle) {
        Intent intent = new Intent(this, page);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * La prematrícula recibe las asignaturas cursadas, las del plan que puede proyectar, los
     * límites de créditos y listas vacías para las de contexto, electivas y libres.
     */
    private void openPrematricula(final Bundle bundle) {
        new LoadingTask(this) {
            boolean loaded = false;

            @Override
            protected Void runInBackground(Void... params) {
                try {
                    CampusCatalog catalog = new CampusCatalog();
                    ArrayList<Project> taken = new ArrayList<>();
                    for (j row : records(student, period, "consultarAsignaturasCursadasEstudiante", "asignaturas_cursadas_estudiante")) {
                        Project subject = new Project();
                        subject.setCount(catalog.readInteger(row, "codigoAsignatura"));
                        subject.setName(catalog.readTrimmedString(row, "nombreAsignatura"));
                        subject.setYear(catalog.readInteger(row, "creditos"));
                        subject.setId(catalog.readInteger(row, "ano"));
                        subject.setParentId(catalog.readInteger(row, "periodo"));
                        subject.setCode(catalog.readTrimmedString(row, "notaCualitativa"));
                        subject.setBudget(catalog.readBigDecimal(row, "notaNumerica"));
                        taken.add(subject);
                    }
                    ArrayList<Estudiante> possible = new ArrayList<>();
                    for (j row : records(student, period, "consultarAsignaturasProyectables", "asignaturas_proyectables")) {
                        possible.add(subject(row));
                    }
                    List<j> limits = records(student, period, "consultarCreditosPrematricula", "creditos_prematricula");
                    if (limits.isEmpty()) {
                        return null;
                    }
                    j limit = limits.get(0);
                    bundle.putSerializable("arrayAsignaturasCursadas", taken);
                    bundle.putSerializable("arrayAsignaturasPosibles", possible);
                    bundle.putSerializable("arrayAsignaturasContexto", new ArrayList<Estudiante>());
                    bundle.putSerializable("arrayAsignaturasElectivas", new ArrayList<Estudiante>());
                    bundle.putSerializable("arrayAsignaturasLibres", new ArrayList<Estudiante>());
                    for (String name : new String[] {"nivelEstudiante", "creditosAutorizados", "creditoContexto",
                            "creditoTecnicaProfesional", "creditoNivel", "creditoPlanContexto", "creditoPlanTecnica"}) {
                        bundle.putSerializable(name, catalog.readInteger(limit, name));
                    }
                    bundle.putSerializable("datosContactoConfirmados", false);
                    loaded = true;
                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
                return null;
            }

            @Override
            protected void onLoadFinished() {
                if (loaded) {
                    open(MenuPrematriculaActivity.class, bundle);
                } else {
                    new VerificarConexionInternet().showNoConnectionSnackbar(findViewById(R.id.tvEstudiante));
                }
            }
        }.execute();
    }

    /** Una asignatura de la prematrícula, como la leen de una fila el menú de prematrícula y la constancia. */
    static Estudiante subject(j row) {
        CampusCatalog catalog = new CampusCatalog();
        Estudiante subject = new Estudiante();
        subject.setId(catalog.readInteger(row, "codigoAsignatura"));
        subject.setNombre(catalog.readTrimmedString(row, "nombreAsignatura"));
        subject.setSemestre(catalog.readInteger(row, "creditos"));
        subject.setCreditos(catalog.readInteger(row, "prioridad"));
        subject.setEstado(catalog.readTrimmedString(row, "nivel"));
        return subject;
    }

    /**
     * Los registros de una consulta (JEE8) del estudiante y su programa en el período, cada uno sin
     * el envoltorio que trae cuando es el único; con item null, las respuestas tal como llegan.
     */
    static List<j> records(Student student, Period period, String operation, String item) throws SocketException {
        Map<String, Object> params = new HashMap<>();
        params.put("metodows", operation);
        params.put("codigo_estudiante", student.getId());
        params.put("codigo_programa", student.getProfile().getCode());
        params.put("sistema", student.getCountry());
        params.put("ano", period.getYear());
        params.put("periodo", period.getTerm());
        List<j> responses = new SoapServiceClient().fetchObjectList(params, "JEE8", student.getId() + "", student.getObservation());
        List<j> rows = new ArrayList<>();
        if (responses != null) {
            for (j response : responses) {
                try {
                    rows.add(item == null ? response : (j) response.c(item));
                } catch (Exception e) {
                    rows.add(response);
                }
            }
        }
        return rows;
    }

    @Override
    public void onBackPressed() {
        // Salir del menú cierra la sesión y vuelve al ingreso.
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }
}
