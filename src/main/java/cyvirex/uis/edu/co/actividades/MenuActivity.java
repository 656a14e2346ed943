/*
 * Shows the main menu for the student and period from the extras and wires each option button to a
 * page code. A click first checks connectivity, then runs PageNoticesTask. That task asks the aEP
 * operation for notices about the page, may show a dialog, and finally calls navigateToPage to
 * open the page with an optional message. The pre-enrolment option loads its data with
 * openPrematricula before opening. The static records and subject helpers are shared with other
 * screens to fetch JEE8 rows and read pre-enrolment subjects.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.model.Estudiante;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Program;
import cyvirex.uis.edu.co.model.Project;
import cyvirex.uis.edu.co.model.Student;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * Menú principal: una opción por pantalla. Cada opción consulta primero los avisos de la página
 * (PageNoticesTask, operación aEP) y luego la abre con navigateToPage.
 */
public class MenuActivity extends InnerScreen {

    /** Códigos de página que se envían como "pa" a aEP, uno por opción del menú. */
    static final String MATRICULA = "MATRICULA", ACUMULADOS = "ACUMULADOS", CURSADAS = "CURSADAS",
            DEUDAS = "DEUDAS", PERMANENCIA = "PERMANENCIA", EVALUACION = "EVALUACION",
            SUSTENTACIONES = "SUSTENTACIONES", PREMATRICULA = "PREMATRICULA", HORARIO = "HORARIO",
            NOTIFICACIONES = "NOTIFICACIONES";

    /**
     * Set by PageNoticesTask for each notice request, and left holding the last one.
     */
    Map<String, Object> requestParams;
    /**
     * Read by PageNoticesTask and navigateToPage. It comes from the extras and is passed unchanged
     * to every page.
     */
    Student student;
    /**
     * The raw aEP responses from the latest notice request, written by PageNoticesTask.
     */
    List<SoapObject> responses;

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
        // The header lines are filled only for a student with a document number.
        if (student != null && student.getDocumentNumber() != null) {
            ((TextView) findViewById(R.id.tvEstudiante)).setText(new CampusCatalog().capitalizeWords(student.getDisplayName()));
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
                // The exit button runs onBackPressed, so both leave the menu the same way.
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
                // Without connectivity only a snackbar appears; neither the notices nor the page
                // are requested.
                if (connection.isInternetAvailable(MenuActivity.this)) {
                    // The activity is passed both as the owner of the fields the task writes and
                    // as the context for the loading task.
                    new PageNoticesTask(MenuActivity.this, MenuActivity.this, pageCode).execute();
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
        // message is null when aEP returned no page message; the key is set either way.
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
                // The notifications list is told it was opened from the menu. Its detail screen
                // carries this value back on return.
                bundle.putString("actividadPadre", "menu");
                break;
            case PREMATRICULA:
                // Pre-enrolment needs data from three queries, so it opens only after
                // openPrematricula loads them.
                openPrematricula(bundle);
                return;
            default:
                // An unknown code opens nothing.
                return;
        }
        open(page, bundle);
    }

    private void open(Class<?> page, Bundle bundle) {
        Intent intent = new Intent(this, page);
        intent.putExtras(bundle);
        startActivity(intent);
        // The menu finishes when a page opens. Pages return by starting a new MenuActivity through
        // backToMenu.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * La prematrícula recibe las asignaturas cursadas, las del plan que puede proyectar, los
     * límites de créditos y listas vacías para las de contexto, electivas y libres.
     */
    private void openPrematricula(final Bundle bundle) {
        new LoadingTask(this) {
            // Stays false on any exception or when no credit-limit record comes back. In that case
            // the no-connection notice is shown instead of the page.
            boolean loaded = false;

            @Override
            protected Void runInBackground(Void... params) {
                try {
                    CampusCatalog catalog = new CampusCatalog();
                    ArrayList<Project> taken = new ArrayList<>();
                    for (SoapObject row : records(student, period, "consultarAsignaturasCursadasEstudiante", "asignaturas_cursadas_estudiante")) {
                        // The Project fields hold subject data under other names: count is the
                        // subject code, year the credits, id the year taken, parentId the term,
                        // code the qualitative grade and budget the numeric grade.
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
                    for (SoapObject row : records(student, period, "consultarAsignaturasProyectables", "asignaturas_proyectables")) {
                        possible.add(subject(row));
                    }
                    List<SoapObject> limits = records(student, period, "consultarCreditosPrematricula", "creditos_prematricula");
                    // Without a credit-limit record the bundle is left without the lists and
                    // limits, and loaded stays false.
                    if (limits.isEmpty()) {
                        return null;
                    }
                    SoapObject limit = limits.get(0);
                    bundle.putSerializable("arrayAsignaturasCursadas", taken);
                    bundle.putSerializable("arrayAsignaturasPosibles", possible);
                    // The context, elective and free-choice lists start empty.
                    bundle.putSerializable("arrayAsignaturasContexto", new ArrayList<Estudiante>());
                    bundle.putSerializable("arrayAsignaturasElectivas", new ArrayList<Estudiante>());
                    bundle.putSerializable("arrayAsignaturasLibres", new ArrayList<Estudiante>());
                    // Each limit is read under its own name and stored under the same key.
                    for (String name : new String[] {"nivelEstudiante", "creditosAutorizados", "creditoContexto",
                            "creditoTecnicaProfesional", "creditoNivel", "creditoPlanContexto", "creditoPlanTecnica"}) {
                        bundle.putSerializable(name, catalog.readInteger(limit, name));
                    }
                    // Contact data starts unconfirmed each time pre-enrolment is opened from the
                    // menu.
                    bundle.putSerializable("datosContactoConfirmados", false);
                    loaded = true;
                } catch (Exception e) {
                    // The exception is only logged; onLoadFinished reports it as a connection
                    // problem.
                    Log.e("error", e.toString());
                }
                return null;
            }

            @Override
            protected void onLoadFinished() {
                if (loaded) {
                    open(MenuPrematriculaActivity.class, bundle);
                } else {
                    // The snackbar is anchored on the student name view.
                    new VerificarConexionInternet().showNoConnectionSnackbar(findViewById(R.id.tvEstudiante));
                }
            }
        }.execute();
    }

    /** Una asignatura de la prematrícula, como la leen de una fila el menú de prematrícula y la constancia. */
    static Estudiante subject(SoapObject row) {
        CampusCatalog catalog = new CampusCatalog();
        Estudiante subject = new Estudiante();
        // Row fields land in differently named setters: semestre gets creditos, creditos gets
        // prioridad and estado gets nivel. ConstanciaPrematriculaActivity reads them back the same
        // way.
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
    static List<SoapObject> records(Student student, Period period, String operation, String item) throws SocketException {
        Map<String, Object> params = new HashMap<>();
        // Every query sends the operation name as metodows, with the student code, program code,
        // system, year and term.
        params.put("metodows", operation);
        params.put("codigo_estudiante", student.getId());
        params.put("codigo_programa", student.getProfile().getCode());
        params.put("sistema", student.getCountry());
        params.put("ano", period.getYear());
        params.put("periodo", period.getTerm());
        // The student code and password are sent as credentials with the JEE8 call.
        List<SoapObject> responses = new SoapServiceClient().fetchObjectList(params, "JEE8", student.getId() + "", student.getPassword());
        List<SoapObject> rows = new ArrayList<>();
        // A null reply gives an empty list.
        if (responses != null) {
            for (SoapObject response : responses) {
                try {
                    // When getProperty throws or the cast fails, the catch adds the response as it
                    // arrived.
                    rows.add(item == null ? response : (SoapObject) response.getProperty(item));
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

    static class PageNoticesTask extends LoadingTask {
        final String code;
        String pageCode;
        /**
         * Null until some aEP responses arrive, and it stays null when the request fails before
         * that.
         */
        List<Program> messages;
        final MenuActivity activity;

        PageNoticesTask(final MenuActivity activity, Activity callerActivity, String code) {
            super(callerActivity);
            this.activity = activity;
            messages = null;
            this.code = code;
            // code and pageCode start equal; pageCode is the value the navigation uses.
            pageCode = this.code;
        }

        @Override
        protected Void runInBackground(Void... params) {
            try {
                // A null or empty page code skips the request and leaves messages null.
                if (pageCode != null && ! pageCode.equals("")) {
                    activity.requestParams = new HashMap<String, Object>();
                    activity.requestParams.put("metodows", "aEP");
                    activity.requestParams.put("ce", activity.student.getId());
                    activity.requestParams.put("cp", activity.student.getProfile().getCode());
                    activity.requestParams.put("p", new CampusCatalog().unscramble(
                            "QmFzZTY0NDlCYXNlNjQ4M0Jhc2U2NDU0QmFzZTY0MTE1QmFzZTY0MTEyQmFzZTY0MTEyQmFzZTY0OTdCYXNlNjQ3M0Jhc2U2NDUzQmFzZTY0MTAw"));
                    activity.requestParams.put("pa", pageCode);
                    activity.requestParams.put("b", activity.student.getDatabaseName());
                    SoapServiceClient serviceClient = new SoapServiceClient();
                    activity.responses = serviceClient.fetchObjectList(
                            activity.requestParams, "JEE8", "" + activity.student.getId(),
                            activity.student.getPassword());
                    if (activity.responses != null && activity.responses.size() > 0) {
                        messages = new ArrayList<Program>();
                        for (SoapObject response : activity.responses) {
                            // If getProperty throws, aEP keeps the whole response, which is then
                            // read for codigo and mensaje directly.
                            SoapObject aEP = response;
                            try {
                                // A response without "aep" sets aEP to null and is skipped, so
                                // the remaining responses are still read.
                                if (response.getProperty("aep") != null) {
                                    aEP = (SoapObject) response.getProperty("aep");
                                } else {
                                    aEP = null;
                                }
                            } catch (Exception e) {
                            }
                            if (aEP == null) {
                                continue;
                            }
                            Program program = new Program();
                            // A codigo that is not a number throws here. The outer catch then ends
                            // the loop, keeping the notices already read.
                            program.setId(Integer.parseInt(aEP.getPropertyAsString("codigo")));
                            program.setName(aEP.getPropertyAsString("mensaje"));
                            messages.add(program);
                        }
                    }
                }
            } catch (Exception e) {
                // hubo un error !!!
            }
            return null;
        }

        @Override
        protected void onLoadFinished() {
            // Codes from aEP: 1 is a notice shown before the page, 2 a notice that stops
            // navigation, and 3 the message passed to the page. When a code appears more than
            // once, the last one wins. Entries without a message are ignored.
            Program pageMessage = null, notice = null, blockingNotice = null;
            if (messages != null && messages.size() > 0) {
                for (Program program : messages) {
                    if (program.getId() != null && program.getId() == 1 && program.getName() != null) {
                        notice = program;
                    }
                    if (program.getId() != null && program.getId() == 2 && program.getName() != null) {
                        blockingNotice = program;
                    }
                    if (program.getId() != null && program.getId() == 3 && program.getName() != null) {
                        pageMessage = program;
                    }
                }
            }
            // A blocking notice takes precedence over a plain one, and accepting it opens nothing.
            if (blockingNotice != null) {
                // Crear un cuadro de diálogo
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                try {
                    // The text is rendered as HTML; if that throws, the raw text is shown.
                    builder.setMessage(Html.fromHtml(blockingNotice.getName()));
                } catch (Exception e) {
                    builder.setMessage(blockingNotice.getName());
                }
                // The dialog cannot be cancelled, so its button is the only way out.
                builder.setCancelable(false);
                builder.setNegativeButton(activity.getString(R.string.aceptar), new NoticeDismissClickListener(this));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else if (notice != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                try {
                    builder.setMessage(Html.fromHtml(notice.getName()));
                } catch (Exception e) {
                    builder.setMessage(notice.getName());
                }
                builder.setCancelable(false);
                // Accepting the plain notice opens the page, carrying the code 3 message if there
                // was one.
                builder.setNegativeButton(activity.getString(R.string.aceptar), new OpenPageClickListener(this, pageMessage));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else {
                // With no notice, the page opens at once.
                if (pageMessage != null) {
                    activity.navigateToPage(pageCode, pageMessage.getName());
                } else {
                    activity.navigateToPage(pageCode, null);
                }
            }
        }
    }

    static class NoticeDismissClickListener implements DialogInterface.OnClickListener {
        final PageNoticesTask task;

        NoticeDismissClickListener(PageNoticesTask task) {
            this.task = task;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the dialog closes; no page opens and the user stays on the menu.
            dialog.cancel();
        }
    }

    static class OpenPageClickListener implements DialogInterface.OnClickListener {
        final Program program;
        final PageNoticesTask task;

        OpenPageClickListener(PageNoticesTask task, Program program) {
            this.task = task;
            this.program = program;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            // program is the code 3 message chosen in onLoadFinished, or null.
            if (program != null) {
                task.activity.navigateToPage(task.pageCode, program.getName());
            } else {
                task.activity.navigateToPage(task.pageCode, null);
            }
        }
    }
}
