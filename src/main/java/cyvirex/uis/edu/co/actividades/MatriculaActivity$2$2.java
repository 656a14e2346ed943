package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.model.Estudiante;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * Builds the per-course options dialog: grades, cancel course (disabled when closed) and back.
 */
class MatriculaActivity$2$2 implements AdapterView.OnItemClickListener {
                            final MatriculaActivity$2 task;

                            MatriculaActivity$2$2(MatriculaActivity$2 task) {
                                this.task = task;
                            }

                            @Override
                            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                // Items in this list are always the Estudiante objects added by
                                // the loader.
                                final Estudiante item = (Estudiante) parent.getItemAtPosition(position);

                                // cuadro de diálogo

                                AlertDialog.Builder builder = new AlertDialog.Builder(task.activity);
                                builder.setMessage(task.activity.getString(R.string.deseoSobreAsignatura) + " " +
                                        item.getId() + "-" + item.getNombre() + " (" + item.getApellido() + ")");
                                // The dialog can be dismissed by back or by tapping outside it.
                                builder.setCancelable(true);
                                // texto para el botón de cancelar
                                String cancelarText = task.activity.getString(R.string.cancelarAsignatura);
                                // si no hay período de cancelación de asignaturas abierto
                                if ( ! task.cancellationOpen) {
                                    // agregar cancelarText inactiva
                                    cancelarText = cancelarText + " " + task.activity.getString(R.string.inactivaCancelacion);
                                }
                                // botón para ver notas
                                builder.setPositiveButton(task.activity.getString(R.string.verNotas), new MatriculaActivity$2$2$1(this, item));
                                // botón de cancelar asignatura
                                builder.setNegativeButton(cancelarText, new MatriculaActivity$2$2$2(this, item));
                                // botón para regresar
                                builder.setNeutralButton(task.activity.getString(R.string.regresar), new MatriculaActivity$2$2$3(this));
                                // crear cuadro de diálogo
                                AlertDialog dialog = builder.create();
                                // cliente listener para el botón de cancelar
                                dialog.setOnShowListener(new MatriculaActivity$2$2$4(this, dialog));
                                // The show listener must be attached before show, or the cancel
                                // button is never disabled.
                                dialog.show();
                            }
                        }
