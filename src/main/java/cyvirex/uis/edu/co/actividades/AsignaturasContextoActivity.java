/*
 * Lets a student choose the "contexto" courses for pre-enrollment without going over a credit cap.
 * onCreate loads the student, the period, five course lists and several credit limits from the
 * intent extras, then shows the contexto list with one checkbox per course and a running summary
 * of chosen credits. A search dialog queries a SOAP service as the user types, turns each result
 * into a Course row, and on a click passes a new Estudiante entry to agregarAsignatura, which
 * accepts or rejects it. Back, the up arrow and the accept button all send the whole state back to
 * MenuPrematriculaActivity, and a pause arms a five-minute inactivity timer that onResume cancels.
 */
package cyvirex.uis.edu.co.actividades;

import app.search.filter.ItemClickListener;
import app.search.filter.SearchItem;
import app.search.SimpleSearchDialog;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.ItemAdapter;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.Course;
import cyvirex.uis.edu.co.model.Estudiante;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Project;
import cyvirex.uis.edu.co.model.Student;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.ksoap2.serialization.SoapObject;

public class AsignaturasContextoActivity extends AppCompatActivity {

    /**
     * Student received from the previous screen; its database name picks the approval rule in
     * agregarAsignatura, and its id, password, profile code and year feed every search query.
     */
    private Student estudiante;
    private Period periodoActual;
    private TextView etiquetaEstudiante,
            etiquetaPrograma,
            mensajeSinContexto,
            textoOperaciones,
            resumenCreditos,
            resumenContexto,
            resumenAsignaturas;
    /**
     * Courses already taken; read only to refuse a course that counts as approved, and handed back
     * unchanged on exit.
     */
    private ArrayList<Project> asignaturasCursadas;
    /**
     * Each entry is one course: getSemestre holds its credits, getCreditos its priority, getEstado
     * the value shown after the level label, and isActivo whether it is chosen. Only
     * asignaturasContexto gains entries here; the other three are only read for the summary and
     * passed back.
     */
    private ArrayList<Estudiante> asignaturasContexto,
            asignaturasPosibles,
            asignaturasLibres,
            asignaturasElectivas;
    /**
     * Limits received from the previous screen; creditoContexto caps the chosen contexto credits
     * and creditosAutorizados is only shown in the summary, while the rest are just passed back on
     * exit.
     */
    private Integer nivelEstudiante,
            creditosAutorizados,
            creditoContexto,
            creditoTecnicaProfesional,
            creditoNivel,
            creditoPlanContexto, creditoPlanTecnica;
    private ListView listaAsignaturasContexto;
    private Button botonBuscar, botonAceptar;
    /**
     * Created in onPause and cancelled in onResume, so it only runs while the screen is paused.
     */
    private Timer temporizadorInactividad;
    private Map<String, Object> parametrosConsulta;
    private List<SoapObject> respuestaConsulta = null;
    /**
     * Defaults to false in onCreate when the extra is missing, so it is never sent back as null.
     */
    private Boolean datosContactoConfirmados;

    /**
     * Rebuilt on every search query and handed to the dialog as its rows.
     */
    ArrayList<Course> sugerencias;
    private List<Estudiante> asignaturasBuscadas;

    /**
     * Returns true when the device has internet; otherwise shows a snackbar anchored to the given
     * view and returns false, so the caller can skip network work.
     */
    private boolean verificarConexion(View vista) {

        VerificarConexionInternet conexionInternet = new VerificarConexionInternet();

        boolean hayInternet = true;
        if (!conexionInternet.isInternetAvailable(this)) {
            hayInternet = false;
            conexionInternet.showNoInternetSnackbar(vista);
        }
        return hayInternet;
    }

    /**
     * With a non-empty contexto list it shows the list and the accept button and binds a fresh
     * adapter, which is why adding a course calls this again; with a null or empty list it hides
     * both and shows the no-contexto message.
     */
    private void mostrarListaContexto() {

        if (asignaturasContexto != null && asignaturasContexto.size() > 0) {

            listaAsignaturasContexto.setVisibility(ListView.VISIBLE);
            textoOperaciones.setVisibility(TextView.VISIBLE);
            mensajeSinContexto.setVisibility(TextView.GONE);
            botonAceptar.setVisibility(Button.VISIBLE);

            listaAsignaturasContexto.setAdapter(
                    new ItemAdapter(asignaturasContexto, R.layout.items_asignaturas_prematricula, this) {
                        // These view fields belong to the anonymous adapter and are reassigned on
                        // every bind, so each row's click handler captures its own item rather
                        // than these fields.
                        TextView textoAsignatura, textoNivel, textoPrioridad, textoCreditos;
                        CheckBox chkAsignatura; // checkbox de asignatura

                        @Override
                        public void bindView(Object item, View view) {

                            if (item != null) {

                                // informacion de las asignaturas en cada item
                                textoAsignatura = view.findViewById(R.id.tvAsignatura);
                                textoNivel = view.findViewById(R.id.tvNivel);
                                textoPrioridad = view.findViewById(R.id.tvPrioridad);
                                textoCreditos = view.findViewById(R.id.tvCreditos);
                                chkAsignatura = view.findViewById(R.id.chkAsignatura);

                                // Row text: id and capitalized name, then credits from
                                // getSemestre, level from getEstado and priority from getCreditos.
                                textoAsignatura.setText(((Estudiante) item).getId()
                                        + "-" + new CampusCatalog().capitalize(((Estudiante) item).getNombre()));
                                textoCreditos.setText(getString(R.string.creditos) + " " + ((Estudiante) item).getSemestre());
                                textoNivel.setText(getString(R.string.nivel) + " " + ((Estudiante) item).getEstado());
                                textoPrioridad.setText(getString(R.string.prioridad) + " " + ((Estudiante) item).getCreditos());
                                // The checkbox mirrors isActivo, so a redrawn row keeps the choice
                                // stored in the entry.
                                chkAsignatura.setChecked(((Estudiante) item).isActivo());

                                chkAsignatura.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        CheckBox checkbox = (CheckBox) v;

                                        // Kept only for the confirmation toasts.
                                        int idAsignatura = ((Estudiante) item).getId().intValue();

                                        // By the time onClick runs the checkbox has already
                                        // toggled, so isChecked is the state the user just asked
                                        // for.
                                        if (checkbox.isChecked()) {

                                            ((Estudiante) item).setActivo(true);
                                            try {

                                                // The clicked entry was marked active just above, so
                                                // this sum already includes it. Example: cap 6,
                                                // chosen 4 credits, clicked course 3 credits gives
                                                // 7, which is over 6 and triggers the rollback
                                                // below.
                                                int creditosElegidos = 0;

                                                for (Estudiante asignatura : asignaturasContexto) {
                                                    if (asignatura.isActivo()) {
                                                        creditosElegidos = creditosElegidos + asignatura.getSemestre().intValue();
                                                    }
                                                }

                                                if (creditosElegidos > creditoContexto.intValue()) {

                                                    ((Estudiante) item).setActivo(false);
                                                    // Rolls back both the entry flag and the checkbox so
                                                    // the model and the view agree, then explains why in
                                                    // a dialog.
                                                    checkbox.setChecked(false);
                                                    android.support.v7.app.AlertDialog.Builder builder =
                                                            new android.support.v7.app.AlertDialog.Builder(AsignaturasContextoActivity.this);
                                                    builder.setMessage(getString(R.string.sobrepasaCreditoAutorizado));
                                                    builder.setCancelable(false);
                                                    builder.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int id) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                                    builder.create().show();

                                                } else {
                                                    ((Estudiante) item).setActivo(true);
                                                    checkbox.setChecked(true);

                                                    Toast.makeText(getApplicationContext(),
                                                            getString(R.string.asignaturaElegida1) + " "
                                                                    + idAsignatura + " "
                                                                    + getString(R.string.asignaturaElegida2) + " "
                                                                    + getString(R.string.asignaturaElegida3),
                                                            Toast.LENGTH_SHORT).show();

                                                    // The summary is refreshed only when the choice
                                                    // stands; a rolled-back choice leaves the totals as
                                                    // they were.
                                                    actualizarResumen();
                                                }
                                            } catch (Exception e) {
                                            }

                                        } else {
                                            ((Estudiante) item).setActivo(false);
                                            // Unchecking is always allowed, since it can only
                                            // lower the chosen credits.
                                            checkbox.setChecked(false);
                                            actualizarResumen();
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    getString(R.string.asignaturaElegida1) + " " +
                                                            idAsignatura + " " +
                                                            getString(R.string.asignaturaElegida4),
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                });
                            }
                        }
                    });
            // Refreshes the totals after the new adapter is set.
            actualizarResumen();
        } else {

            botonAceptar.setVisibility(Button.GONE);
            listaAsignaturasContexto.setVisibility(ListView.GONE);

            textoOperaciones.setVisibility(TextView.VISIBLE);
            mensajeSinContexto.setVisibility(TextView.VISIBLE);
        }

        // Runs in both branches, so the summary is up to date even when there is no contexto list
        // to show.
        actualizarResumen();
    }

    /**
     * Recomputes the three summary lines from the isActivo flags. Credits are summed from the
     * posibles, contexto and electivas lists, while libres only adds to the course count. Example:
     * one active posible of 4 credits, one active contexto of 3, and one active libre gives 7
     * credits, 3 courses and 3 contexto credits. All four lists must be non-null, since they are
     * iterated without checks.
     */
    private void actualizarResumen() {

        Integer totalCreditos = 0,
                totalContexto = 0,
                totalElectivas = 0,
                totalAsignaturas = 0;

        //recorrer posibles para hallar el total de creditos
        for (Estudiante asignatura : asignaturasPosibles) {
            if (asignatura.isActivo()) {

                totalCreditos = totalCreditos + asignatura.getSemestre();
                totalAsignaturas = totalAsignaturas + 1;
            }
        }

        //recorrer contexto para hallar el total de creditos
        for (Estudiante asignatura : asignaturasContexto) {
            if (asignatura.isActivo()) {

                totalCreditos = totalCreditos + asignatura.getSemestre();
                totalContexto = totalContexto + asignatura.getSemestre();
                totalAsignaturas = totalAsignaturas + 1;
            }
        }

        //recorrer electivas para hallar el total de creditos
        for (Estudiante asignatura : asignaturasElectivas) {
            if (asignatura.isActivo()) {

                totalCreditos = totalCreditos + asignatura.getSemestre();
                totalElectivas = totalElectivas + asignatura.getSemestre();
                totalAsignaturas = totalAsignaturas + 1;
            }
        }

        //recorrer libres para contar las asignaturas elegidas
        for (Estudiante asignatura : asignaturasLibres) {
            if (asignatura.isActivo()) {

                totalAsignaturas = totalAsignaturas + 1;
            }
        }

        // Actualizar el resumen
        resumenCreditos.setText(getString(R.string.resumenCreditosA) + " " + totalCreditos +
                " " + getString(R.string.resumenCreditosA2) + " " + creditosAutorizados);

        // muestra el total de asignaturas elegidas
        resumenAsignaturas.setText(getString(R.string.resumenCreditosB) + " " + totalAsignaturas);

        // Shows the chosen contexto credits against creditoContexto, the same cap the checkbox
        // handler and agregarAsignatura enforce.
        resumenContexto.setText(getString(R.string.resumenCreditosContexto) + " " + totalContexto +
                " " + getString(R.string.resumenCreditosA2) + " " + creditoContexto);
    }

    /**
     * The search dialog opens with no rows; rows arrive only through the filter once the user
     * types.
     */
    private ArrayList<Estudiante> crearListaVacia() {
        return new ArrayList<>();
    }

    /**
     * Checks a searched course in order: approved already, already in posibles, worth more credits
     * than the whole contexto cap, already in contexto. Any hit stops the chain and shows mensaje
     * in a dialog. Otherwise the course is added to the contexto list and the screen is redrawn;
     * it comes in checked only if it still fits the remaining cap.
     */
    public void agregarAsignatura(Estudiante mAsignatura) {

        boolean agregarReserva = true,
                existe = false;
        String mensaje = "";

        // For the "academic" database any taken course with the same id counts as approved; for
        // others only one whose code is "A" or whose budget is at least 3. Example: code "B" and
        // budget 2.5 is not treated as approved, so the course can still be added.
        if (estudiante.getDatabaseName().equals("academic")) {

            for (Project proyecto : asignaturasCursadas) {
                // Compares the taken course's count with the course id through equals, so both
                // must be the same boxed type to match.
                if (proyecto.getCount().equals(mAsignatura.getId())) {

                    agregarReserva = false;
                    existe = true;
                    mensaje = getString(R.string.asignaturaAprobada);
                    break;
                }
            }

        } else {

            for (Project proyecto : asignaturasCursadas) {
                if (((proyecto.getCode() != null && proyecto.getCode().trim().equals("A") ||
                        (proyecto.getBudget() != null && proyecto.getBudget().doubleValue() >= 3)))) {

                    if (proyecto.getCount().equals(mAsignatura.getId())) {

                        agregarReserva = false;
                        existe = true;
                        mensaje = getString(R.string.asignaturaAprobada);
                        break;
                    }
                }
            }
        }

        if (!existe) {

            // A course already in the posibles list is refused with the already-listed message.
            for (Estudiante asignaturaM : asignaturasPosibles) {
                if (asignaturaM.getId().equals(mAsignatura.getId())) {

                    agregarReserva = false;
                    existe = true;
                    mensaje = getString(R.string.registroExistenteLista);
                    break;
                }
            }

            if (!existe) {

                // A single course worth more than the whole contexto cap can never fit. Example:
                // cap 6 and an 8-credit course goes to the rejection message below.
                if (mAsignatura.getSemestre() <= creditoContexto) {

                    // verificar que la asignatura no esta en la lista de contexto
                    int creditosContexto = 0;

                    // One pass both looks for a duplicate id and sums the credits of active
                    // contexto courses; when a duplicate breaks the loop early the partial sum is
                    // not used.
                    for (Estudiante asignaturaM : asignaturasContexto) {

                        if (asignaturaM.getId().equals(mAsignatura.getId())) {
                            agregarReserva = false;
                            existe = true;
                            mensaje = getString(R.string.registroExistenteLista);
                            break;
                        } else {
                            if (asignaturaM.isActivo()) {
                                creditosContexto = creditosContexto + asignaturaM.getSemestre();
                            }
                        }
                    }


                    if (!existe) {

                        // solo queda elegida si no sobrepasa los creditos de contexto
                        if (creditosContexto + mAsignatura.getSemestre() <= creditoContexto) {
                            mAsignatura.setActivo(true);
                            Toast.makeText(
                                    getApplicationContext(),
                                    getString(R.string.asignaturaElegida1)
                                            + " "
                                            + mAsignatura.getId()
                                            + " "
                                            + getString(R.string.asignaturaElegida2)
                                            + " "
                                            + getString(R.string.asignaturaElegida3),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Every course added from search gets estado "11", which its row shows
                        // after the level label.
                        mAsignatura.setEstado("11");
                        asignaturasContexto.add(mAsignatura);

                    } else {

                        agregarReserva = false;
                    }
                } else {

                    agregarReserva = false;
                    mensaje = getString(R.string.asignaturaSobrepasaCreditosAsgntra);
                }
            } else {

                agregarReserva = false;
            }
        } else {

            agregarReserva = false;
        }

        this.actualizarResumen();

        // When the course was added the list is redrawn to show it; in every other case the dialog
        // shows the message set by the failing check.
        if (agregarReserva) {

            this.actualizarPantalla();
        } else {

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setMessage(mensaje);
            builder.setCancelable(false);
            builder.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    }

    /*
     * Gestiona la accion cuando se presiona una opcion del actionBar
     */
    @Override
    public boolean onSupportNavigateUp() {

        // The up arrow takes the same route as the back key, so the state is handed back to the
        // menu either way.
        this.onBackPressed();

        return false;
    }

    /**
     * Must run after botonBuscar is found in onCreate; each click builds a new dialog and filter.
     */
    public void configurarBotonBuscar() {

        botonBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without internet no dialog opens; the snackbar is anchored to the student label.
                if (verificarConexion(etiquetaEstudiante)) {

                    // Typed search dialog whose rows are Course objects; it starts empty and is
                    // filled by the filter set below.
                    final SimpleSearchDialog dialogoBuscador = new SimpleSearchDialog<>(AsignaturasContextoActivity.this,
                            getString(R.string.buscarAsignaturaContexto),
                            getString(R.string.escribaCodigoNombreAsignatura),
                            null, crearListaVacia(), new ItemClickListener<SearchItem>() {
                        @Override
                        public void onItemClick(app.search.filter.SearchDialog dialog, SearchItem item, int position) {

                            // The clicked item is the course of the row shown, whatever list the
                            // latest filtering has built since.
                            final Course course = (Course) item;
                            // Copies the clicked Course back into an Estudiante using the reverse
                            // of the mapping in performFiltering: Course credits into setSemestre
                            // and Course semester, which holds the priority, into setCreditos.
                            Estudiante mAsignatura = new Estudiante();

                            mAsignatura.setId(course.getId());
                            mAsignatura.setNombre(course.getName());
                            mAsignatura.setSemestre(course.getCredits());
                            mAsignatura.setCreditos(course.getSemester());

                            agregarAsignatura(mAsignatura);

                            // The dialog closes and the accept button is shown whether or not
                            // agregarAsignatura accepted the course.
                            dialog.dismiss();
                            botonAceptar.setVisibility(Button.VISIBLE);
                        }
                    });

                    // Replaces the dialog's filtering with a remote query per input;
                    // performFiltering builds the results and publishResults puts them into the
                    // dialog's adapter.
                    dialogoBuscador.setFilter(new app.search.filter.CallbackFilter() {
                        @Override
                        protected FilterResults performFiltering(final CharSequence s) {

                            // Paired with notifyFinished in publishResults.
                            notifyStarted();

                            // Starts as an empty result, so blank input, short input or any
                            // exception below returns no rows.
                            FilterResults results = new FilterResults();
                            results.values = new ArrayList<>();
                            results.count = 0;

                            if (s != null && !s.toString().trim().equals("")) {

                                int longitud = s.length();
                                try {

                                    // Fewer than three characters sends no query. Example: "ma"
                                    // returns an empty list, while "mat" sends a query.
                                    if (longitud >= 3) {

                                        // Service method name, period, program, plan and database
                                        // sent with every query; the course filter is added just
                                        // below.
                                        asignaturasBuscadas = null;

                                        parametrosConsulta = new HashMap<String, Object>();
                                        parametrosConsulta.put("metodows", "consultarAsignaturasPosiblesContexto");
                                        parametrosConsulta.put("ano", periodoActual.getYear());
                                        parametrosConsulta.put("periodo", periodoActual.getPeriod());
                                        parametrosConsulta.put("codigo_programa", estudiante.getProfile().getCode());
                                        parametrosConsulta.put("codigo_plan", estudiante.getYear());
                                        parametrosConsulta.put("base_datos", estudiante.getDatabaseName());

                                        // Input that parses as an integer searches by course code,
                                        // anything else by trimmed name. Example: "2051" sends
                                        // codigo_asignatura 2051, while "calculo" sends
                                        // nombre_asignatura "calculo".
                                        Integer codigoAsignatura = null;
                                        try {
                                            codigoAsignatura = Integer.parseInt(s.toString());
                                        } catch (Exception e) {
                                            // no se hace nada
                                        }

                                        if (codigoAsignatura == null) {
                                            parametrosConsulta.put("nombre_asignatura", s.toString().trim());
                                        } else {
                                            parametrosConsulta.put("codigo_asignatura", codigoAsignatura);
                                        }

                                        // Runs the SOAP call with the student's id and password
                                        // inside performFiltering, so each accepted keystroke
                                        // waits for the service reply before results are built.
                                        respuestaConsulta = new SoapServiceClient()
                                                .fetchObjectList(parametrosConsulta, "JEE8",
                                                        "" + estudiante.getId(), estudiante.getPassword());
                                        // Declared outside the loop so that an element lacking the
                                        // property reuses the previous element's object.
                                        SoapObject objeto = null;
                                        asignaturasBuscadas = new ArrayList<>();
                                        if (respuestaConsulta != null && respuestaConsulta.size() > 0) {
                                            for (SoapObject objetoInicial : respuestaConsulta) {

                                                // si la propiedad falta se conserva el objeto anterior
                                                try {
                                                    // Uses the nested asignaturas_posibles_contexto
                                                    // object when present; if reading it throws, the
                                                    // element itself is read as the course.
                                                    if (objetoInicial.getProperty("asignaturas_posibles_contexto") != null) {
                                                        objeto = (SoapObject) objetoInicial.getProperty("asignaturas_posibles_contexto");
                                                    }
                                                } catch (Exception e) {
                                                    objeto = objetoInicial;
                                                }
                                                Estudiante mAsignatura = new Estudiante();
                                                // Reads code, name, credits and priority into the
                                                // same Estudiante fields the contexto lists use.
                                                mAsignatura.setId(new CampusCatalog().readInteger(objeto, "codigoAsignatura"));
                                                mAsignatura.setNombre(new CampusCatalog().readTrimmedString(objeto, "nombreAsignatura"));
                                                mAsignatura.setSemestre(new CampusCatalog().readInteger(objeto, "creditosAsignatura"));
                                                mAsignatura.setCreditos(new CampusCatalog().readInteger(objeto, "prioridad"));
                                                asignaturasBuscadas.add(mAsignatura);
                                            }
                                        }

                                        // sugerencias is rebuilt on every query and handed to the
                                        // dialog, whose rows the click handler reads.
                                        sugerencias = new ArrayList<Course>();
                                        if (asignaturasBuscadas != null && asignaturasBuscadas.size() > 0) {

                                            for (Estudiante asignaturaE : asignaturasBuscadas) {

                                                Course course = new Course();
                                                course.setId(asignaturaE.getId());
                                                // Names are trimmed and capitalized here, while the
                                                // credits and priority move across unchanged.
                                                course.setName(new CampusCatalog().capitalize(asignaturaE.getNombre().trim()));
                                                course.setCredits(asignaturaE.getSemestre());
                                                course.setSemester(asignaturaE.getCreditos());

                                                sugerencias.add(course);
                                            }
                                        }

                                        if (sugerencias != null) {
                                            try {
                                                // Only at this point do the results stop being the
                                                // empty default, so a failure before here yields no
                                                // rows.
                                                results.values = sugerencias;
                                                results.count = sugerencias.size();
                                            } catch (Exception e) {
                                                Log.e("eee", e.toString());
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                            return results;
                        }

                        @Override
                        protected void publishResults(final CharSequence s, final FilterResults results) {

                            if (results != null) {

                                // Replaces the dialog's rows with the new suggestions; results
                                // that were never filled leave an empty list.
                                ArrayList<Course> resultados = (ArrayList<Course>) results.values;

                                if (resultados != null) {

                                    dialogoBuscador.getAdapter().setItems(resultados);
                                }
                                // Ends the busy state started by notifyStarted.
                                notifyFinished();
                            }
                        }
                    });

                    dialogoBuscador.show();
                }
            }
        });
    }

    /**
     * Redraws the contexto list and summary; agregarAsignatura calls it after accepting a course.
     */
    public void actualizarPantalla() {

        this.mostrarListaContexto();
    }

    @Override
    public void onBackPressed() {

        // Packs the student, period, all five lists and every limit under the keys onCreate reads,
        // so the menu gets the updated contexto choices. Finishing removes this screen, and the
        // animation plays the exit transition.
        Intent intent = new Intent(AsignaturasContextoActivity.this, MenuPrematriculaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("estudianteUIS", estudiante);
        bundle.putSerializable("periodoActual", periodoActual);
        bundle.putSerializable("arrayAsignaturasCursadas", asignaturasCursadas);
        bundle.putSerializable("arrayAsignaturasPosibles", asignaturasPosibles);
        bundle.putSerializable("arrayAsignaturasContexto", asignaturasContexto);
        bundle.putSerializable("arrayAsignaturasElectivas", asignaturasElectivas);
        bundle.putSerializable("arrayAsignaturasLibres", asignaturasLibres);
        bundle.putSerializable("nivelEstudiante", nivelEstudiante);
        bundle.putSerializable("creditosAutorizados", creditosAutorizados);
        bundle.putSerializable("creditoContexto", creditoContexto);
        bundle.putSerializable("creditoTecnicaProfesional", creditoTecnicaProfesional);
        bundle.putSerializable("creditoNivel", creditoNivel);
        bundle.putSerializable("creditosAutorizados", creditosAutorizados);
        bundle.putSerializable("creditoPlanContexto", creditoPlanContexto);
        bundle.putSerializable("creditoPlanTecnica", creditoPlanTecnica);
        bundle.putSerializable("datosContactoConfirmados", datosContactoConfirmados);

        intent.putExtras(bundle);
        startActivity(intent);
        finish();

        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asignaturas_contexto);// activacion de archivo principal
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        etiquetaEstudiante = findViewById(R.id.tvEstudiante);
        etiquetaPrograma = findViewById(R.id.tvPrograma);
        mensajeSinContexto = findViewById(R.id.tvNoContexto);
        textoOperaciones = findViewById(R.id.tvOperacionesContexto);
        botonBuscar = findViewById(R.id.btnBuscarAsignatura);
        botonAceptar = findViewById(R.id.btnAceptarRegresar);
        listaAsignaturasContexto = findViewById(R.id.lvAsignaturasContexto);

        resumenCreditos = findViewById(R.id.tvResumen1);
        resumenAsignaturas = findViewById(R.id.tvResumen2);
        resumenContexto = findViewById(R.id.tvResumen3);

        // obtener el action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // seteo del color
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));

        // texto en el action bar
        getSupportActionBar().setTitle(getString(R.string.matriculaAsignaturasContexto));

        /*
         * Obtener los paramatros enviados desde la actividad anterior.
         */
        estudiante = null;
        // Without extras every field stays null, and the summary and checks would then fail on the
        // null lists and creditoContexto; callers must pass them.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            estudiante = (Student) extras.getSerializable("estudianteUIS");// obtener el estudiante
            // The header labels are filled only when the student has a document number.
            if (estudiante != null && estudiante.getDocumentNumber() != null) {

                etiquetaEstudiante.setText(new CampusCatalog().capitalizeWords(estudiante.getDisplayName()));
                etiquetaPrograma.setText(estudiante.getId() + " " + new CampusCatalog()
                        .capitalize(estudiante.getProfile().getName()));
            }

            periodoActual = (Period) extras.getSerializable("periodoActual");
            asignaturasCursadas = (ArrayList<Project>) extras.getSerializable("arrayAsignaturasCursadas");
            asignaturasPosibles = (ArrayList<Estudiante>) extras.getSerializable("arrayAsignaturasPosibles");
            asignaturasContexto = (ArrayList<Estudiante>) extras.getSerializable("arrayAsignaturasContexto");
            asignaturasElectivas = (ArrayList<Estudiante>) extras.getSerializable("arrayAsignaturasElectivas");
            asignaturasLibres = (ArrayList<Estudiante>) extras.getSerializable("arrayAsignaturasLibres");
            nivelEstudiante = (Integer) extras.getSerializable("nivelEstudiante");
            creditosAutorizados = (Integer) extras.getSerializable("creditosAutorizados");

            creditoContexto = (Integer) extras.getSerializable("creditoContexto");
            creditoTecnicaProfesional = (Integer) extras.getSerializable("creditoTecnicaProfesional");
            creditoNivel = (Integer) extras.getSerializable("creditoNivel");
            creditosAutorizados = (Integer) extras.getSerializable("creditosAutorizados");
            creditoPlanContexto = (Integer) extras.getSerializable("creditoPlanContexto");
            creditoPlanTecnica = (Integer) extras.getSerializable("creditoPlanTecnica");
            datosContactoConfirmados = (Boolean) extras.getSerializable("datosContactoConfirmados");

            // A missing flag becomes false so it is never passed back as null.
            if (datosContactoConfirmados == null) {
                datosContactoConfirmados = false;
            }
        }

        /*
         * Acciones de los botones.
         */
        botonAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Accept leaves the same way as back, carrying the state to the menu.
                AsignaturasContextoActivity.this.onBackPressed();
            }
        });

        // Runs after the views and extras are loaded, because drawing the list and the summary
        // reads both.
        this.actualizarPantalla();
        this.configurarBotonBuscar();
    }

    /**
     * Metodo cuando la actividad pasa a un estado de pausa.
     */
    @Override
    protected void onPause() {

        super.onPause();

        // A new timer is made on every pause; when the activity is finishing it is cancelled at
        // once, so only a pause that keeps the activity alive arms it.
        temporizadorInactividad = new Timer();

        if (this.isFinishing()) {
            if (temporizadorInactividad != null) {

                temporizadorInactividad.cancel();
                temporizadorInactividad = null;
            }
        } else {

            // Fires on the timer's thread after 300000 ms (five minutes), opening
            // InactividadActivity and finishing this screen.
            ScheduledTask tarea = new ScheduledTask() {
                @Override
                public void run() {

                    Intent intent = new Intent(AsignaturasContextoActivity.this, InactividadActivity.class);
                    startActivity(intent);
                    finish();
                }
            };
            temporizadorInactividad.schedule(tarea, 300000L);
        }
    }

    /**
     * Metodo cuando retoma el estado normal.
     */
    @Override
    protected void onResume() {

        super.onResume();

        // Returning before the delay cancels the pending task, so short pauses never trigger the
        // inactivity screen.
        if (temporizadorInactividad != null) {

            temporizadorInactividad.cancel();
            temporizadorInactividad = null;
        }
    }
}
