package cyvirex.uis.edu.co.actividades;

import android.content.DialogInterface;

/**
 * "Back" button: only closes the dialog and leaves the list as it is.
 */
class MatriculaActivity$2$2$3 implements DialogInterface.OnClickListener {
                                    final MatriculaActivity$2$2 itemListener;

                                    MatriculaActivity$2$2$3(MatriculaActivity$2$2 itemListener) {
                                        this.itemListener = itemListener;
                                    }

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }
