package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.model.Program;

import android.content.DialogInterface;

/**
 * After the id 1 message is accepted, navigates to the page, passing the id 3 message text when
 * one was received.
 */
class MenuActivity$8$2 implements DialogInterface.OnClickListener {
                    final Program program;
                    final MenuActivity$8 task;

                    MenuActivity$8$2(MenuActivity$8 task, Program program) {
                        this.task = task;
                        this.program = program;
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Without an id 3 message, null is passed as the page argument.
                        if (program != null) {
                            task.activity.navigateToPage(task.pageCode, program.getName());
                        } else {
                            task.activity.navigateToPage(task.pageCode, null);
                        }
                    }
                }
