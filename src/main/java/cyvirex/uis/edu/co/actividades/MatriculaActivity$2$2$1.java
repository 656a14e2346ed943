package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.model.Estudiante;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * "View grades" button: opens the partial grades screen for the chosen course.
 */
class MatriculaActivity$2$2$1 implements DialogInterface.OnClickListener {
                                    final Estudiante item;
                                    final MatriculaActivity$2$2 itemListener;

                                    MatriculaActivity$2$2$1(MatriculaActivity$2$2 itemListener, Estudiante item) {
                                        this.itemListener = itemListener;
                                        this.item = item;
                                    }

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The dialog is closed first so it is not left open when
                                        // the activity finishes.
                                        dialog.cancel();
                                        // Without a connection the snackbar is shown on the
                                        // student label and the user stays on this list.
                                        if (MatriculaActivity.checkInternet(itemListener.task.activity, itemListener.task.activity.studentLabel)) {
                                            Intent courseRatingsIntent = new Intent(itemListener.task.activity,
                                                    NotasParcialesActivity.class);
                                            Bundle offersBundle = new Bundle();
                                            // pasar objeto
                                            offersBundle.putSerializable("estudianteUIS", itemListener.task.activity.student);
                                            // pasar objeto
                                            offersBundle.putSerializable("periodoActual", itemListener.task.activity.currentPeriod);
                                            // The selected enrollment goes along with the student
                                            // and period, under the same keys the other screens
                                            // use.
                                            offersBundle.putSerializable("matriculaEstudiante", item);
                                            courseRatingsIntent.putExtras(offersBundle);
                                            itemListener.task.activity.startActivity(courseRatingsIntent);
                                            // This screen is finished, so going back from grades
                                            // has to rebuild it from the extras.
                                            itemListener.task.activity.finish();
                                            itemListener.task.activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                                        }
                                    }
                                }
