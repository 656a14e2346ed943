package cyvirex.uis.edu.co.actividades;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Enables the cancel button from the flag set by the last load. Buttons exist only after show, so
 * this cannot be done on the builder.
 */
class MatriculaActivity$2$2$4 implements DialogInterface.OnShowListener {
                                    final AlertDialog dialog;
                                    final MatriculaActivity$2$2 itemListener;

                                    MatriculaActivity$2$2$4(MatriculaActivity$2$2 itemListener, AlertDialog dialog) {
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
