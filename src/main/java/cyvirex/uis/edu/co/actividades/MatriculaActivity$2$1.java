package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.ItemAdapter;
import cyvirex.uis.edu.co.model.Estudiante;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Binds one enrollment row. The Estudiante fields are reused: id is the course code, apellido the
 * group, semestre the credits.
 */
class MatriculaActivity$2$1 extends ItemAdapter {
            TextView courseNameView, creditsView, groupView;
            final MatriculaActivity$2 task;

            MatriculaActivity$2$1(MatriculaActivity$2 task, List list, int id, Context cxt) {
                super(list, id, cxt);
                this.task = task;
            }

            @Override
            public void bindView(Object item, View view) {
                // Null items leave the recycled row unchanged.
                if (item != null) {
                    courseNameView = (TextView) view.findViewById(R.id.tvAsignatura);
                    creditsView = (TextView) view.findViewById(R.id.tvCreditos);
                    groupView = (TextView) view.findViewById(R.id.tvGrupo);
                    courseNameView.setText(((Estudiante) item).getId() + "-" +
                            (new CampusCatalog().capitalize(((Estudiante) item).getNombre())));
                    // Credits come from semestre, where the loader stored creditosAsignatura.
                    creditsView.setText(task.activity.getString(R.string.creditos) + " " + ((Estudiante) item).getSemestre());
                    groupView.setText(task.activity.getString(R.string.grupo) + " " + ((Estudiante) item).getApellido());
                }
            }
        }
