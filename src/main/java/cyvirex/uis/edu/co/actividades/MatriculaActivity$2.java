package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.model.Estudiante;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import org.a.a.j;

/**
 * Loads the current enrollments and the cancellation period state. Results are kept on the
 * activity and drawn in onLoadFinished.
 */
class MatriculaActivity$2 extends LoadingTask {
            /**
             * Stays false unless the whole load succeeds, so a failed load leaves cancellation
             * disabled.
             */
            boolean cancellationOpen = false;
            boolean hasError = false;
            final MatriculaActivity activity;

            MatriculaActivity$2(MatriculaActivity activity, Activity callerActivity) {
                super(callerActivity);
                this.activity = activity;
            }

            @Override
            protected Void runInBackground(Void... params) {
                try {
                    synchronized (this) {
                        // A new empty list is set first; onLoadFinished then shows the "no
                        // enrollments" view when no entries are added.
                        activity.enrollments = new ArrayList<Estudiante>();
                        activity.requestParams = new HashMap<String, Object>();
                        activity.requestParams.put("metodows", "consultarMatriculasEstudiante");
                        activity.requestParams.put("ano", activity.currentPeriod.getYear());
                        activity.requestParams.put("periodo", activity.currentPeriod.getTerm());
                        activity.requestParams.put("codigo_estudiante", activity.student.getId());
                        activity.requestParams.put("codigo_programa", activity.student.getProfile().getCode());
                        activity.requestParams.put("sistema",
                                activity.student.getStatus());
                        SoapServiceClient serviceClient = new SoapServiceClient();
                        activity.responses = serviceClient.fetchObjectList(
                                activity.requestParams, "SEDES", "" + activity.student.getId(),
                                activity.student.getObservation());
                        if (activity.responses != null && activity.responses.size() > 0) {
                            for (j response : activity.responses) {
                                j enrolled = response;
                                try {
                                    // A response without "matriculas" sets enrolled to null, so
                                    // the parse below throws and the whole load fails as a
                                    // non-network error.
                                    if (response.c("matriculas") != null) {
                                        enrolled = (j) response.c("matriculas");
                                    } else {
                                        enrolled = null;
                                    }
                                } catch (Exception e) {
                                    // error suave!
                                }
                                Estudiante estudiante = new Estudiante();
                                // A non-numeric course code, class or credits field makes parseInt
                                // throw and aborts the load.
                                estudiante.setId(Integer.parseInt(((j) enrolled.c("grupoAsignatura")).d("codigoAsignatura")));
                                estudiante.setNombre(((j) enrolled.c("grupoAsignatura")).d("nombreAsignatura").trim());
                                estudiante.setApellido(((j) enrolled.c("grupoAsignatura")).d("grupo").trim());
                                estudiante.setGrupo(Integer.parseInt(enrolled.d("claseAsignatura")));
                                estudiante.setObservacion(enrolled.d("nombreElectiva").trim());
                                estudiante.setSemestre(Integer.parseInt(enrolled.d("creditosAsignatura")));
                                activity.enrollments.add(estudiante);
                            }
                        }
                        // Runs after parsing, because it overwrites the shared responses field.
                        cancellationOpen = activity.hasOpenCancellationPeriod();
                    }
                } catch (Exception ne) {
                    Log.e("error", ne.toString());
                    hasError = true;
                    // The class-name check also covers java.net exceptions wrapped by the client.
                    // Network errors leave the user here with a snackbar; any other error opens
                    // the problem screen.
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
                // After an error nothing is redrawn; the views keep their previous state.
                if ( ! hasError) {
                    if (activity.enrollments != null && activity.enrollments.size() > 0)
                    {
                        activity.coursesList.setVisibility(View.VISIBLE);
                        activity.actionsView.setVisibility(View.VISIBLE);
                        activity.noEnrollmentsView.setVisibility(View.GONE);

                        // recursos para cada ítem de la lista de matrícula
                        activity.coursesList.setAdapter(new MatriculaActivity$2$1(this, activity.enrollments,
                                R.layout.items_asignaturas_matriculadas, activity));

                        // set item click listener
                        activity.coursesList.setOnItemClickListener(new MatriculaActivity$2$2(this));
                    }
                    else {
                        activity.coursesList.setVisibility(View.GONE);
                        activity.actionsView.setVisibility(View.GONE);
                        activity.noEnrollmentsView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
