package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.model.Estudiante;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * "Cancel course" button: opens the cancellation screen for the chosen course.
 */
class MatriculaActivity$2$2$2 implements DialogInterface.OnClickListener {
                                    final Estudiante item;
                                    final MatriculaActivity$2$2 itemListener;

                                    MatriculaActivity$2$2$2(MatriculaActivity$2$2 itemListener, Estudiante item) {
                                        this.itemListener = itemListener;
                                        this.item = item;
                                    }

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // The cancellation flag is checked again even though the
                                        // button is disabled on show, so no click goes through
                                        // while the period is closed.
                                        if (itemListener.task.cancellationOpen && MatriculaActivity.checkInternet(itemListener.task.activity, itemListener.task.activity.studentLabel)) {
                                            Intent cancelarIntent = new Intent(itemListener.task.activity,
                                                    CancelacionAsignaturaActivity.class);
                                            Bundle cancelarBundle = new Bundle();
                                            // pasar objeto
                                            cancelarBundle.putSerializable("estudianteUIS", itemListener.task.activity.student);
                                            // pasar objeto
                                            cancelarBundle.putSerializable("periodoActual", itemListener.task.activity.currentPeriod);
                                            // The cancellation screen needs the enrollment,
                                            // student and period to find the course.
                                            cancelarBundle.putSerializable("matriculaEstudiante", item);
                                            cancelarIntent.putExtras(cancelarBundle);
                                            itemListener.task.activity.startActivity(cancelarIntent);
                                            // Finished like the grades path, so the list is
                                            // reloaded when the user comes back.
                                            itemListener.task.activity.finish();
                                            itemListener.task.activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                                        }
                                    }
                                }
