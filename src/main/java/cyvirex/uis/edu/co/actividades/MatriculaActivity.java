/*
 * Shows the student's enrolled courses for the current academic period. Each course can lead to
 * its partial grades or, while the cancellation window is open, to a cancellation screen. onCreate
 * reads the student and period from the launching intent, fills the header and starts
 * EnrollmentsLoadTask, which queries the SOAP service, turns each response into an Estudiante and
 * then asks whether cancellation is open. When loading ends without error, the task installs
 * EnrollmentAdapter and EnrollmentClickListener; a click opens a dialog whose button listeners
 * reach the activity through the task. The task and hasOpenCancellationPeriod share the activity's
 * requestParams and responses fields, and a pause starts a five-minute timer that a resume or
 * destroy cancels.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.DismissClickListener;
import cyvirex.uis.edu.co.helpers.ItemAdapter;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.Estudiante;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Student;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

/**
 * Esta actividad permite ver una lista de las asignaturas matriculadas
 * por el usuario en el período lectivo actual
 *
 */
public class MatriculaActivity extends AppCompatActivity {
    // etiquetas
    TextView studentLabel, noEnrollmentsView, actionsView;
    /**
     * Shows the student id followed by the capitalized profile name, set in onCreate only when the
     * student has a document number.
     */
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
    List<SoapObject> responses = null;
    // timer para inactividad
    private Timer inactivityTimer;

    // acceso a la verificación de conexión desde los diálogos de la lista
    static boolean checkInternet(MatriculaActivity activity, View view) {
        // Static entry used by the dialog listeners; it delegates to the instance check, so a
        // missing connection also shows the no-internet snackbar on the given view.
        return activity.checkInternet(view);
    }

    /**
     * Returns true when a connection is available; otherwise shows the no-internet snackbar on
     * view and returns false, so callers only need to test the result.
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
        // Cleared until the task runs; runInBackground replaces it with a fresh ArrayList before
        // filling it.
        enrollments = null;

        // The activity is passed twice: once as the target whose fields the task reads and writes,
        // and once as the caller handed to LoadingTask.
        EnrollmentsLoadTask courseOffers = new EnrollmentsLoadTask(MatriculaActivity.this, MatriculaActivity.this);
        courseOffers.execute(new Void[0]);
    }

    /**
     * Shows message as an indefinite snackbar with an X dismiss action, white text of up to five
     * lines and a blue background; nothing appears when view is null or message is null or blank.
     */
    public void showSnackbar(View view, String message) {
        // Any failure while building or styling the snackbar is swallowed, so a bad message never
        // interrupts the caller.
        try {
            if (view != null && message != null && ! message.trim().equals("")) {
                String text = null;
                // If HTML parsing throws, text stays null and the raw message is shown instead of
                // the formatted one.
                try {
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
        // onBackPressed already opens the menu and finishes this screen; false is returned instead
        // of reporting that up navigation completed.
        onBackPressed();
        return false;
    }

    /**
     * Asks the service whether the course cancellation window is open and returns that flag.
     * EnrollmentsLoadTask calls it after reading the enrollments, and it overwrites the shared
     * requestParams and responses. Returns false on an empty reply or on any exception.
     */
    public boolean hasOpenCancellationPeriod() {
        try {
            // obtener la información de la matrícula
            requestParams = new HashMap<String, Object>();
            requestParams.put("metodows", "isFechaAbiertaCancelacion");
            requestParams.put("sistema",
                    student.getSystemName());
            SoapServiceClient serviceClient = new SoapServiceClient();
            responses = serviceClient.fetchObjectList(
                    requestParams, "SEDES", "" + student.getId(),
                    student.getPassword());
            if (responses != null && responses.size() > 0) {
                // Only the first response is read; Boolean.parseBoolean gives true only for "true"
                // in any letter case, so any other text yields false.
                return Boolean.parseBoolean("" + responses.get(0).getPropertyAsString("is_fecha_abierta_cancelacion"));
            }
        } catch (Exception e) { Log.e("error", e.toString()); }
        return false;
    }

    /**
     * Public entry to refetch the list; onCreate uses it for the first load.
     */
    public void reloadCourses() {
        // lista con asignaturas matrivuladas
        fetchCourses();
    }

    @Override
    public void onBackPressed() {
        // The menu receives the same student and period this screen was opened with, under the
        // same keys.
        Intent menuIntent = new Intent(this, MenuActivity.class);
        Bundle estudianteBundle = new Bundle();
        estudianteBundle.putSerializable("estudianteUIS", student); // pasar objeto
        estudianteBundle.putSerializable("periodoActual", currentPeriod); // pasar objeto
        menuIntent.putExtras(estudianteBundle);
        startActivity(menuIntent);
        // Finishing removes this screen, so going back from the menu does not return here.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matricula);
        // Fixes the screen to portrait.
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

        // Extras are read under "estudianteUIS", "periodoActual" and, optionally, "mensajeSnack";
        // without extras, student and currentPeriod stay null.
        Bundle menuseBundle = getIntent().getExtras();
        if (menuseBundle != null) {
            student = (Student) menuseBundle.getSerializable("estudianteUIS");
            // Header labels are filled only when the student has a document number; otherwise they
            // keep their layout text.
            if (student != null && student.getDocumentNumber() != null) {
                studentLabel.setText(new CampusCatalog().capitalizeWords(student.getDisplayName()));
                programLabel.setText(student.getId() + " " +
                        new CampusCatalog().capitalize(student.getProfile().getName()));
            }
            // obtener mensaje para mostrar en snackbar
            displayMessage = (String) menuseBundle.getSerializable("mensajeSnack");
            currentPeriod = (Period) menuseBundle.getSerializable("periodoActual");
            // The title gains "(year-term)" only when both parts are present; otherwise it stays
            // the plain string.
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
        // When the screen is finishing, the fresh timer is cancelled at once, so no inactivity
        // screen follows a normal exit.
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
            // 300000 ms is 300 s, five minutes; unless onResume cancels it first, the task opens
            // InactividadActivity and finishes this screen.
            inactivityTimer.schedule(scheduledTask, 300000L);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // limpiar el "timer" si el usuario hizo una interacción
        if (inactivityTimer != null) {
            // Returning within five minutes cancels the pending jump to the inactivity screen.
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

    /**
     * Loads the enrollments and the cancellation flag into the activity, then updates the list
     * views. hasError is set while loading and read by onLoadFinished. cancellationOpen is set
     * while loading and later read by the dialog and its button listeners, which reach the
     * activity through the activity field.
     */
    static class EnrollmentsLoadTask extends LoadingTask {
        boolean cancellationOpen = false;
        boolean hasError = false;
        final MatriculaActivity activity;

        EnrollmentsLoadTask(MatriculaActivity activity, Activity callerActivity) {
            super(callerActivity);
            this.activity = activity;
        }

        /**
         * Needs activity.student and activity.currentPeriod; a null one throws inside the try and
         * is treated as a non-network error.
         */
        @Override
        protected Void runInBackground(Void... params) {
            try {
                synchronized (this) {
                    activity.enrollments = new ArrayList<Estudiante>();
                    activity.requestParams = new HashMap<String, Object>();
                    // The request carries year and term, student id, program code and system name,
                    // and is sent with the student's id and password.
                    activity.requestParams.put("metodows", "consultarMatriculasEstudiante");
                    activity.requestParams.put("ano", activity.currentPeriod.getYear());
                    activity.requestParams.put("periodo", activity.currentPeriod.getTerm());
                    activity.requestParams.put("codigo_estudiante", activity.student.getId());
                    activity.requestParams.put("codigo_programa", activity.student.getProfile().getCode());
                    activity.requestParams.put("sistema",
                            activity.student.getSystemName());
                    SoapServiceClient serviceClient = new SoapServiceClient();
                    activity.responses = serviceClient.fetchObjectList(
                            activity.requestParams, "SEDES", "" + activity.student.getId(),
                            activity.student.getPassword());
                    // Each SoapObject in the reply yields one Estudiante, in reply order.
                    if (activity.responses != null && activity.responses.size() > 0) {
                        for (SoapObject response : activity.responses) {
                            SoapObject enrolled = response;
                            // The entry is taken from the "matriculas" property when present. If
                            // reading it throws, the response itself is kept. If the property is
                            // null, enrolled is null and the reads below throw into the outer
                            // catch.
                            try {
                                if (response.getProperty("matriculas") != null) {
                                    enrolled = (SoapObject) response.getProperty("matriculas");
                                } else {
                                    enrolled = null;
                                }
                            } catch (Exception e) {
                                // error suave!
                            }
                            // Estudiante fields carry course data: id the course code, nombre the
                            // course name, apellido the group, grupo the class, observacion the
                            // elective name and semestre the credits. A non-numeric code, class or
                            // credit value makes parseInt throw and ends the whole load as an
                            // error.
                            Estudiante estudiante = new Estudiante();
                            estudiante.setId(Integer.parseInt(((SoapObject) enrolled.getProperty("grupoAsignatura")).getPropertyAsString("codigoAsignatura")));
                            estudiante.setNombre(((SoapObject) enrolled.getProperty("grupoAsignatura")).getPropertyAsString("nombreAsignatura").trim());
                            estudiante.setApellido(((SoapObject) enrolled.getProperty("grupoAsignatura")).getPropertyAsString("grupo").trim());
                            estudiante.setGrupo(Integer.parseInt(enrolled.getPropertyAsString("claseAsignatura")));
                            estudiante.setObservacion(enrolled.getPropertyAsString("nombreElectiva").trim());
                            estudiante.setSemestre(Integer.parseInt(enrolled.getPropertyAsString("creditosAsignatura")));
                            activity.enrollments.add(estudiante);
                        }
                    }
                    // Runs after the list is built; its own errors are caught inside it and just
                    // give false, so the load still counts as successful.
                    cancellationOpen = activity.hasOpenCancellationPeriod();
                }
            } catch (Exception ne) {
                Log.e("error", ne.toString());
                hasError = true;
                // Exceptions whose text contains "java.net", or that are one of the socket types,
                // count as connection errors and only show the no-connection snackbar. Anything
                // else opens ProblemaActivity and finishes this screen. For example, an
                // UnknownHostException shows the snackbar, while a NumberFormatException opens
                // ProblemaActivity.
                if (ne != null && (ne.toString().toLowerCase().contains("java.net") ||
                        ne instanceof SocketTimeoutException || ne instanceof SocketException ||
                        ne instanceof ConnectException || ne instanceof UnknownHostException)) {
                    // error de conexión
                    VerificarConexionInternet checker = new VerificarConexionInternet();
                    checker.showNoConnectionSnackbar(activity.studentLabel);
                } else {
                    Intent problemIntent = new Intent(activity, ProblemaActivity.class);
                    activity.startActivity(problemIntent);
                    activity.finish();
                }
            }
            return null;
        }

        @Override
        protected void onLoadFinished() {
            // After an error the list views keep their previous state.
            if ( ! hasError) {
                // A non-empty list shows the courses and actions and hides the empty message; an
                // empty list does the reverse.
                if (activity.enrollments != null && activity.enrollments.size() > 0)
                {
                    activity.coursesList.setVisibility(View.VISIBLE);
                    activity.actionsView.setVisibility(View.VISIBLE);
                    activity.noEnrollmentsView.setVisibility(View.GONE);

                    // recursos para cada ítem de la lista de matrícula
                    activity.coursesList.setAdapter(new EnrollmentAdapter(this, activity.enrollments,
                            R.layout.items_asignaturas_matriculadas, activity));

                    // set item click listener
                    activity.coursesList.setOnItemClickListener(new EnrollmentClickListener(this));
                }
                else {
                    activity.coursesList.setVisibility(View.GONE);
                    activity.actionsView.setVisibility(View.GONE);
                    activity.noEnrollmentsView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Binds each Estudiante row; the task is kept only to reach the activity for its strings.
     */
    static class EnrollmentAdapter extends ItemAdapter {
        TextView courseNameView, creditsView, groupView;
        final EnrollmentsLoadTask task;

        EnrollmentAdapter(EnrollmentsLoadTask task, List list, int id, Context cxt) {
            super(list, id, cxt);
            this.task = task;
        }

        @Override
        public void bindView(Object item, View view) {
            // Null items leave the row's views untouched.
            if (item != null) {
                courseNameView = (TextView) view.findViewById(R.id.tvAsignatura);
                creditsView = (TextView) view.findViewById(R.id.tvCreditos);
                groupView = (TextView) view.findViewById(R.id.tvGrupo);
                // For id 123 and nombre "calculo" the first line reads "123-" plus the capitalized
                // name; credits come from semestre and the group text from apellido.
                courseNameView.setText(((Estudiante) item).getId() + "-" +
                        (new CampusCatalog().capitalize(((Estudiante) item).getNombre())));
                creditsView.setText(task.activity.getString(R.string.creditos) + " " + ((Estudiante) item).getSemestre());
                groupView.setText(task.activity.getString(R.string.grupo) + " " + ((Estudiante) item).getApellido());
            }
        }
    }

    /**
     * Opens the per-course dialog; it reads task.cancellationOpen at click time, so the dialog
     * reflects the flag from the completed load.
     */
    static class EnrollmentClickListener implements AdapterView.OnItemClickListener {
        final EnrollmentsLoadTask task;

        EnrollmentClickListener(EnrollmentsLoadTask task) {
            this.task = task;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            final Estudiante item = (Estudiante) parent.getItemAtPosition(position);

            // cuadro de diálogo

            AlertDialog.Builder builder = new AlertDialog.Builder(task.activity);
            // The message is the prompt followed by "id-nombre (apellido)", that is, course code,
            // name and group.
            builder.setMessage(task.activity.getString(R.string.deseoSobreAsignatura) + " " +
                    item.getId() + "-" + item.getNombre() + " (" + item.getApellido() + ")");
            builder.setCancelable(true);
            // texto para el botón de cancelar
            String cancelarText = task.activity.getString(R.string.cancelarAsignatura);
            // si no hay período de cancelación de asignaturas abierto
            if ( ! task.cancellationOpen) {
                // agregar cancelarText inactiva
                cancelarText = cancelarText + " " + task.activity.getString(R.string.inactivaCancelacion);
            }
            // botón para ver notas
            builder.setPositiveButton(task.activity.getString(R.string.verNotas), new ViewGradesClickListener(this, item));
            // botón de cancelar asignatura
            builder.setNegativeButton(cancelarText, new CancelCourseClickListener(this, item));
            // botón para regresar
            builder.setNeutralButton(task.activity.getString(R.string.regresar), new BackClickListener(this));
            // crear cuadro de diálogo
            AlertDialog dialog = builder.create();
            // cliente listener para el botón de cancelar
            dialog.setOnShowListener(new CancelButtonShowListener(this, dialog));
            // CancelButtonShowListener runs when show() displays the dialog, since the buttons can
            // only be enabled or disabled once they exist.
            dialog.show();
        }
    }

    /**
     * Opens NotasParcialesActivity for the chosen course after a connection check.
     */
    static class ViewGradesClickListener implements DialogInterface.OnClickListener {
        final Estudiante item;
        final EnrollmentClickListener itemListener;

        ViewGradesClickListener(EnrollmentClickListener itemListener, Estudiante item) {
            this.itemListener = itemListener;
            this.item = item;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            // The dialog is closed first, so it is gone even when there is no connection and only
            // the snackbar appears.
            dialog.cancel();
            if (MatriculaActivity.checkInternet(itemListener.task.activity, itemListener.task.activity.studentLabel)) {
                Intent courseRatingsIntent = new Intent(itemListener.task.activity,
                        NotasParcialesActivity.class);
                Bundle offersBundle = new Bundle();
                // pasar objeto
                offersBundle.putSerializable("estudianteUIS", itemListener.task.activity.student);
                // pasar objeto
                offersBundle.putSerializable("periodoActual", itemListener.task.activity.currentPeriod);
                // The course goes under "matriculaEstudiante", next to the student and period
                // under the same keys the menu uses.
                offersBundle.putSerializable("matriculaEstudiante", item);
                courseRatingsIntent.putExtras(offersBundle);
                itemListener.task.activity.startActivity(courseRatingsIntent);
                itemListener.task.activity.finish();
                itemListener.task.activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        }
    }

    /**
     * Opens CancelacionAsignaturaActivity for the chosen course. cancellationOpen is checked even
     * though the button is disabled when closed. Because it is evaluated first, the connection
     * check and its snackbar happen only when cancellation is open.
     */
    static class CancelCourseClickListener implements DialogInterface.OnClickListener {
        final Estudiante item;
        final EnrollmentClickListener itemListener;

        CancelCourseClickListener(EnrollmentClickListener itemListener, Estudiante item) {
            this.itemListener = itemListener;
            this.item = item;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
            if (itemListener.task.cancellationOpen && MatriculaActivity.checkInternet(itemListener.task.activity, itemListener.task.activity.studentLabel)) {
                Intent cancelarIntent = new Intent(itemListener.task.activity,
                        CancelacionAsignaturaActivity.class);
                Bundle cancelarBundle = new Bundle();
                // pasar objeto
                cancelarBundle.putSerializable("estudianteUIS", itemListener.task.activity.student);
                // pasar objeto
                cancelarBundle.putSerializable("periodoActual", itemListener.task.activity.currentPeriod);
                cancelarBundle.putSerializable("matriculaEstudiante", item);
                cancelarIntent.putExtras(cancelarBundle);
                itemListener.task.activity.startActivity(cancelarIntent);
                itemListener.task.activity.finish();
                itemListener.task.activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        }
    }

    /**
     * Only closes the dialog, leaving the list as it was.
     */
    static class BackClickListener implements DialogInterface.OnClickListener {
        final EnrollmentClickListener itemListener;

        BackClickListener(EnrollmentClickListener itemListener) {
            this.itemListener = itemListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * Enables the negative (cancel-course) button only when cancellationOpen is true. It must run
     * on show, because AlertDialog.getButton returns null before the dialog is shown.
     */
    static class CancelButtonShowListener implements DialogInterface.OnShowListener {
        final AlertDialog dialog;
        final EnrollmentClickListener itemListener;

        CancelButtonShowListener(EnrollmentClickListener itemListener, AlertDialog dialog) {
            this.itemListener = itemListener;
            this.dialog = dialog;
        }

        @Override
        public void onShow(DialogInterface dialogInterface) {
            // ¿Hay cancelación de asignaturas abierta?
            if (itemListener.task.cancellationOpen) {
                // active button
                dialog.getButton(
                        AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
            } else {
                // deactivate button
                dialog.getButton(
                        AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
            }
        }
    }
}
