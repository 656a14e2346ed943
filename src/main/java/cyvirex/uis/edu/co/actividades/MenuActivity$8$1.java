package cyvirex.uis.edu.co.actividades;

import android.content.DialogInterface;

/**
 * Only closes the notice dialog; there is no navigation afterwards.
 */
class MenuActivity$8$1 implements DialogInterface.OnClickListener {
                    final MenuActivity$8 task;

                    MenuActivity$8$1(MenuActivity$8 task) {
                        this.task = task;
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }
