/*
 * Drives a pre-enrollment menu screen that reads a student, a Period, five lists and several
 * Integer counters from intent extras. onCreate copies those extras into fields, then calls
 * actualizarResumen to set one ok or derecha icon per section and fill the totals, then wires the
 * cards and buttons. Each card and the instructions button forwards the same set of extras to
 * another activity and finishes this one. The state therefore lives only in those extras, not
 * here. confirmarPrematricula checks the selection in a fixed order and opens the confirmation
 * screen only when every check passes. onPause and onResume start and cancel a five-minute
 * inactivity timer.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.DismissClickListener;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.Estudiante;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Project;
import cyvirex.uis.edu.co.model.Student;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Holds no state beyond the intent extras it was started with. The Estudiante objects in the lists
 * are shared with the screens they are forwarded to, and confirmarPrematricula changes them in
 * place by calling setHorario before passing them on.
 */
public class MenuPrematriculaActivity extends AppCompatActivity {

    //Layout components
    private TextView tvNombreEstudiante;
    /**
     * Shows the student's id followed by the capitalized profile name. It is only filled when
     * estudianteUIS and its document number are present.
     */
    private TextView tvProgramaEstudiante;
    /**
     * These five cards are the tap targets that lead to the sub-screens. Each card's listener is
     * set in onCreate.
     */
    private CardView cardConfirmarDatosCorrespondencia;
    private CardView cardAsignaturasPosibles;
    private CardView cardAsignaturasContexto;
    private CardView cardAsignaturasElectivas;
    private CardView cardAsignaturasLibres;
    /**
     * One status icon per card, set by actualizarResumen to R.drawable.ok when the section has at
     * least one active entry and to R.drawable.derecha otherwise.
     */
    private ImageView imgDatosCorrespondencia;
    private ImageView imgAsignaturasPosibles;
    private ImageView imgAsignaturasContexto;
    private ImageView imgAsignaturasElectivas;
    private ImageView imgAsignaturasLibres;
    /**
     * tvResumen1 shows the summed getSemestre values against creditosAutorizados, and tvResumen2
     * shows how many entries are active across all four lists.
     */
    private TextView tvResumen1;
    private TextView tvResumen2;

    /**
     * These six views print the Integer counters exactly as they arrived in the extras, with no
     * arithmetic applied.
     */
    private TextView tvNivelEstudiante;
    private TextView tvCreditosNivel;
    private TextView tvCreditosPlanContexto;
    private TextView tvCreditosFaltantesContexto;
    private TextView tvCreditosElectivasPlan;
    private TextView tvCreditosElectivasAutorizados;

    /**
     * btnVerDetalles opens the instructions screen, and btnRevisarMatricula runs
     * confirmarPrematricula.
     */
    private Button btnVerDetalles;
    private Button btnRevisarMatricula;


    //Data
    private Student estudianteUIS;
    /**
     * In this class this list is only read from the extras and forwarded unchanged to every screen
     * opened from here.
     */
    private ArrayList<Project> arrayAsignaturasCursadas;
    /**
     * Entries count as selected when isActivo() is true. getSemestre is summed for the credit
     * total, and getCreditos is compared to enforce the selection order in confirmarPrematricula.
     */
    private ArrayList<Estudiante> arrayAsignaturasPosibles;
    private ArrayList<Estudiante> arrayAsignaturasContexto;
    private ArrayList<Estudiante> arrayAsignaturasElectivas;
    /**
     * Active entries here add to the count of selected entries and are marked with
     * setHorario("S"), but they never add to the getSemestre sum checked against
     * creditosAutorizados.
     */
    private ArrayList<Estudiante> arrayAsignaturasLibres;
    /**
     * Used in the action bar title as year-period. It must be present whenever extras exist,
     * because onCreate dereferences it without a null check.
     */
    private Period periodoActual;
    /**
     * A Boolean object so that a missing extra can be told apart. onCreate turns null into false,
     * and both actualizarResumen and confirmarPrematricula still treat null as not confirmed.
     */
    private Boolean datosContactoConfirmados;
    /**
     * Created anew on each onPause and cleared by onResume, so a non-null value means an
     * inactivity task may still be pending.
     */
    private Timer timer;
    //variables
    private Integer creditosAutorizados;
    /**
     * These counters are not changed in this class; they are only displayed and forwarded.
     */
    private Integer creditoContexto;
    private Integer creditoTecnicaProfesional;
    private Integer creditoNivel;
    private Integer nivelEstudiante;
    private Integer creditoPlanContexto;
    private Integer creditoPlanTecnica;


    //*********** CONNECTIVITY VERIFY ******************
    /**
     * Method verify that there is access to the Internet
     */
    private boolean checkInternetConnection(View v) {
        // v is only used as the anchor view for the snackbar shown when there is no connection.
        VerificarConexionInternet verificarConexionInternet = new VerificarConexionInternet();
        boolean returnValue = true;
        // When the check fails, the snackbar is shown here and the caller gets false, so no
        // navigation takes place.
        if (!verificarConexionInternet.isInternetAvailable(this)) {
            returnValue = false;
            verificarConexionInternet.showNoInternetSnackbar(v);
        }

        return returnValue;
    }

    /**
     * Recomputes every icon and total from the current lists instead of keeping running counts. It
     * needs the four lists to be non-null. Example: two active Posibles with getSemestre 3 and 4,
     * one active Contexto with 2 and one active Libre give a sum of 9 with 4 selected entries.
     */
    private void actualizarResumen() {
        boolean semaforoAsignaturasPosibles;
        boolean semaforoAsignaturasContexto;
        boolean semaforoAsignaturasElectivas;
        boolean semaforoAsignaturasLibres;

        Integer creditosInscritos = 0;
        Integer contextoInscritos = 0;
        Integer electivasInscritos = 0;
        Integer totalInscritos = 0;

        // Checking for null first keeps the Boolean from being unboxed when the extra was missing.
        if(datosContactoConfirmados!=null&&datosContactoConfirmados)//Si se utiliza la sentencia ==TRUE puede causar un NullPointerException
        {
            imgDatosCorrespondencia.setImageResource(R.drawable.ok);
        }
        else
        {
            imgDatosCorrespondencia.setImageResource(R.drawable.derecha);
        }


        //-----------------------------PLAN BASE-----------------------------------
        semaforoAsignaturasPosibles = false;
        //Por cada asignatura del plan
        for (Estudiante asignatura : arrayAsignaturasPosibles) {
            // Only active entries count. An inactive entry adds neither to the sum nor to the
            // count, and does not turn the icon to ok.
            if (asignatura.isActivo()) {
                creditosInscritos += asignatura.getSemestre();

                totalInscritos += 1;
                semaforoAsignaturasPosibles = true;
            }
        }
        if(semaforoAsignaturasPosibles)
        {
            imgAsignaturasPosibles.setImageResource(R.drawable.ok);
        }
        else
        {
            imgAsignaturasPosibles.setImageResource(R.drawable.derecha);
        }



        //------------------------PLAN CONTEXTO-------------------------------------
        semaforoAsignaturasContexto = false;
        //Por cada asignatura de contexto
        for (Estudiante asignaturaC : arrayAsignaturasContexto) {
            if (asignaturaC.isActivo()) {
                // Contexto entries add to the overall sum shown in tvResumen1 in the same way as
                // Posibles entries.
                creditosInscritos += asignaturaC.getSemestre();
                contextoInscritos += asignaturaC.getSemestre();
                totalInscritos += 1;
                semaforoAsignaturasContexto = true;
            }
        }
        if(semaforoAsignaturasContexto)
        {
            imgAsignaturasContexto.setImageResource(R.drawable.ok);
        }
        else
        {
            imgAsignaturasContexto.setImageResource(R.drawable.derecha);
        }


        //-----------------------PLAN ELECTIVAS------------------------------------

        semaforoAsignaturasElectivas = false;
        //Por cada asignatura electiva
        for (Estudiante asignaturaE : arrayAsignaturasElectivas) {
            // Electivas entries follow the same rule, adding getSemestre to the overall sum and 1
            // to the selected count.
            if (asignaturaE.isActivo()) {
                creditosInscritos += asignaturaE.getSemestre();
                electivasInscritos += asignaturaE.getSemestre();
                totalInscritos += 1;
                semaforoAsignaturasElectivas = true;
            }
        }
        if(semaforoAsignaturasElectivas)
        {
            imgAsignaturasElectivas.setImageResource(R.drawable.ok);
        }
        else
        {
            imgAsignaturasElectivas.setImageResource(R.drawable.derecha);
        }


        //-----------------------PLAN ELECTIVAS LIBRES------------------------------------

        semaforoAsignaturasLibres = false;
        //Por cada asignatura libre (no suma créditos)
        for (Estudiante asignaturaE : arrayAsignaturasLibres) {
            // Libres entries add only to the selected count, so five active Libres and nothing
            // else show a sum of 0 with 5 selected.
            if (asignaturaE.isActivo()) {
                totalInscritos += 1;
                semaforoAsignaturasLibres = true;
            }
        }
        if(semaforoAsignaturasLibres)
        {
            imgAsignaturasLibres.setImageResource(R.drawable.ok);
        }
        else
        {
            imgAsignaturasLibres.setImageResource(R.drawable.derecha);
        }


        //Actualizar resumen
        tvResumen1.setText(getString(R.string.resumenCreditosA) + " " + creditosInscritos + " " +
                getString(R.string.resumenCreditosA2) + " " + creditosAutorizados);
        // totalInscritos counts entries, not credits, across all four lists.
        tvResumen2.setText(getString(R.string.resumenCreditosB) + " " + totalInscritos);


        //Actualizar información del estudiantes
        tvNivelEstudiante.setText(getString(R.string.nivelEstudiante) + " " + nivelEstudiante);
        tvCreditosNivel.setText(getString(R.string.creditosNivel) + " " + creditoNivel);
        tvCreditosPlanContexto.setText(getString(R.string.creditoContextoPlan) + " " + creditoPlanContexto);
        tvCreditosFaltantesContexto.setText(getString(R.string.creditoContextoFaltante) + " " + creditoContexto);
        tvCreditosElectivasPlan.setText(getString(R.string.creditoElectivaPlan) + " " + creditoPlanTecnica);
        tvCreditosElectivasAutorizados.setText(getString(R.string.creditoElectivaAutorizado) + " " + creditoTecnicaProfesional);

    }


    //*************************** SHOW SNACKBAR ************************************

    /**
     * Method to show a Snackbar in the activity
     * @param mensaje A string with the message to show
     */
    public void showSnackbar(View v, String mensaje) {
        // Any exception while building or showing the snackbar is swallowed, so a failure here
        // never stops onCreate.
        try {
            //Validation
            if (v != null && mensaje != null && !mensaje.trim().equals("")) {
                String mensajePlano = null;
                try
                {
                    // The plain-text conversion only tests whether the message parses as HTML. The
                    // result decides which Snackbar.make variant runs below, but it is never
                    // displayed.
                    mensajePlano = Html.fromHtml(mensaje).toString();
                }
                catch (Exception e) {  }

                Snackbar snCampus;

                // When the parse succeeded, the styled HTML text is shown. Otherwise the raw
                // string is used. Either way the snackbar stays until the X action is tapped.
                if (mensajePlano != null)
                    snCampus = Snackbar.make(v, Html.fromHtml(mensaje), Snackbar.LENGTH_INDEFINITE)
                            .setAction("X", new DismissClickListener())
                            .setActionTextColor(Color.WHITE);
                else
                    snCampus = Snackbar
                            .make(v, mensaje, Snackbar.LENGTH_INDEFINITE)
                            .setAction("X", new DismissClickListener())
                            .setActionTextColor(Color.WHITE);


                View snView = snCampus.getView();
                // Allows up to five lines of text, since Snackbar text is otherwise cut short, and
                // forces white text on the custom background.
                TextView textView = (TextView) snView.findViewById(R.id.snackbar_text);
                textView.setMaxLines(5);
                textView.setTextColor(Color.WHITE);
                snView.setBackgroundColor(Color.rgb(35, 108, 143));

                // The action text is already white from setActionTextColor, so this styling only
                // covers the message text and the background.
                snCampus.show();
            }
        }
        catch (Exception ignored) {  }
    }


    /**
     * Sends the action bar's up arrow through onBackPressed, so it also asks for confirmation
     * before leaving.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    /**
     * Runs its checks in order, each one gated on no earlier failure. The order is: contact data
     * confirmed, at least one active Posibles entry, Posibles selection order, Contexto against
     * unselected Posibles, Electivas against unselected Posibles, then the credit sum. The first
     * failure shows a single dismiss-only dialog. Success shows a dialog that leads on to
     * ConfirmacionPrematriculaActivity.
     */
    public void confirmarPrematricula() {
        try {
            //-----------------------PREPARAR MENSAJES DE VALIDACIÓN---------------------------------
            String mensaje = "";
            boolean error_encontrado = false;
            boolean confirmar = false;

            // A null list becomes empty. With an empty list the at-least-one check is skipped and
            // every ordering loop iterates nothing, so validation goes straight to the credit sum.
            if (arrayAsignaturasPosibles == null)
                arrayAsignaturasPosibles = new ArrayList<>();

            List<Estudiante> asignaturasSeleccionadas = new ArrayList<>();
            // An unconfirmed or missing contact flag fails before any list is looked at.
            if (datosContactoConfirmados == null || !datosContactoConfirmados) {
                error_encontrado = true;
                mensaje = getString(R.string.necesarioConfirmarActualizar);
            } else if (arrayAsignaturasPosibles != null && arrayAsignaturasPosibles.size() > 0) {

                //----------------------------Validar seleccion momento 1------------------------------
                boolean cargaVacia = true;
                // Stops at the first active entry. cargaVacia stays true only when every Posibles
                // entry is inactive.
                for (Estudiante asignatura : arrayAsignaturasPosibles) {
                    if (!asignatura.isActivo())
                        continue;

                    cargaVacia = false;
                    break;
                }
                if (cargaVacia) {
                    error_encontrado = true;
                    mensaje = getString(R.string.seleccioneAsignaturaPlan);
                }
            }

            //--------------------------------------Validar plan regular
            if (!error_encontrado) {

                // Collects the unselected Posibles entries that every selected entry is compared
                // against.
                List<Estudiante> paraMoverPrioridad = new ArrayList<>();
                //Recopilar las asignaturas no seleccionadas del plan
                for (Estudiante asignatura : arrayAsignaturasPosibles) {
                    if (!asignatura.isActivo()) {
                        paraMoverPrioridad.add(asignatura);
                    }
                }


                //**********************VERIFICACION DEL ORDEN**********************************


                boolean errorOrden = false;
                // Every selected entry must have a getCreditos value no greater than any
                // unselected entry. Example: A (1, active), B (2, inactive), C (3, active) fails,
                // because B's 2 is less than C's 3. A (1, active), B (2, active), C (3, inactive)
                // passes. Ties are allowed.
                for (Estudiante selec : arrayAsignaturasPosibles) {
                    if (!selec.isActivo())
                        continue;

                    for (Estudiante noSelec : paraMoverPrioridad) {

                        // Both loops stop at the first violation, because one violation is enough
                        // to fail.
                        if (noSelec.getCreditos() < selec.getCreditos()) {
                            errorOrden = true;
                            break;
                        }
                    }

                    if (errorOrden) {
                        break;
                    }
                }

                if (errorOrden) {
                    error_encontrado = true;
                    mensaje = getString(R.string.seleccionePrioridad);
                }

            }

            //*********************************VALIDAR EL CONTEXTO*******************************
            if (!error_encontrado && arrayAsignaturasContexto != null && arrayAsignaturasContexto.size() > 0) {
                boolean errorOrden = false;
                // The outer loop walks only the unselected Posibles entries, by skipping the
                // active ones.
                for (Estudiante asignaturaActual : arrayAsignaturasPosibles) {
                    if (asignaturaActual.isActivo())
                        continue;

                    //comparar
                    for (Estudiante asignaturaContexto : arrayAsignaturasContexto) {
                        if (!asignaturaContexto.isActivo())
                            continue;

                        //compara
                        if (asignaturaActual.getCreditos() < asignaturaContexto.getCreditos()) {
                            errorOrden = true;
                            break;
                        }
                    }

                    if (errorOrden) {
                        break;
                    }
                }

                if (errorOrden) {
                    error_encontrado = true;
                    // The Contexto and Electivas checks use the same message string.
                    mensaje = getString(R.string.primeroPrioridadElectiva);
                }
            }


            //****************************VALIDAR ELECTIVAS****************************************
            if (!error_encontrado && arrayAsignaturasElectivas != null && arrayAsignaturasElectivas.size() > 0) {
                boolean errorOrden = false;
                for (Estudiante asignaturaActual : arrayAsignaturasPosibles) {
                    if (asignaturaActual.isActivo())
                        continue;

                    //comparar
                    for (Estudiante asignaturaElectiva : arrayAsignaturasElectivas) {
                        if (!asignaturaElectiva.isActivo())
                            continue;

                        //compara
                        if (asignaturaActual.getCreditos() < asignaturaElectiva.getCreditos()) {
                            errorOrden = true;
                            break;
                        }
                    }

                    if (errorOrden) {
                        break;
                    }
                }

                if (errorOrden) {
                    error_encontrado = true;
                    mensaje = getString(R.string.primeroPrioridadElectiva);
                }
            }


            // Sums getSemestre over active Posibles, Contexto and Electivas entries only. Libres
            // entries are left out, matching actualizarResumen.
            Integer creditosInscritos = 0;

            if (!error_encontrado) {
                for (Estudiante asignatura : arrayAsignaturasPosibles) {
                    if (asignatura.isActivo()) {
                        creditosInscritos += asignatura.getSemestre();
                    }
                }
                // arrayAsignaturasContexto and arrayAsignaturasElectivas are iterated here without
                // a null check. Any exception in this method ends in the final catch, which only
                // logs and shows no dialog.
                for (Estudiante asignaturaC : arrayAsignaturasContexto) {
                    if (asignaturaC.isActivo()) {
                        creditosInscritos += asignaturaC.getSemestre();
                    }
                }
                for (Estudiante asignaturaC : arrayAsignaturasElectivas) {
                    if (asignaturaC.isActivo()) {
                        creditosInscritos += asignaturaC.getSemestre();
                    }
                }

                // Example: with creditosAutorizados 18 and a sum of 20, the message reads
                // excedeCreditosPermitidos1, 18, excedeCreditosPermitidos2, 20,
                // excedeCreditosPermitidos3, joined with spaces.
                if (creditosInscritos > creditosAutorizados) {
                    //La cantidad de créditos seleccionado es mayor que el número de créditos según matricula
                    String[] dataCreditos = {creditosAutorizados.toString(), creditosInscritos.toString()};
                    mensaje = getString(R.string.excedeCreditosPermitidos1) + " " + dataCreditos[0] + " "
                            + getString(R.string.excedeCreditosPermitidos2) + " " + dataCreditos[1] + " "
                            + getString(R.string.excedeCreditosPermitidos3);
                    error_encontrado = true;
                }

                // Catches a selection whose summed getSemestre is 0. This happens when only Libres
                // entries are active, or when the active entries all carry 0.
                if (creditosInscritos == 0) {
                    mensaje = getString(R.string.debeSeleccionarMateria);
                    error_encontrado = true;
                }

                // Runs only when every check passed. It marks each active entry in all four lists,
                // Libres included, with setHorario("S") and collects them in list order: Posibles,
                // Contexto, Electivas, Libres.
                if (!error_encontrado) {
                    //Recopilar las materias seleccionadas para definir su valor en horario
                    for(Estudiante asignatura:arrayAsignaturasPosibles){
                        if(asignatura.isActivo()){
                            asignatura.setHorario("S");
                            asignaturasSeleccionadas.add(asignatura);
                        }
                    }
                    for(Estudiante asignaturaC:arrayAsignaturasContexto){
                        if(asignaturaC.isActivo()){
                            asignaturaC.setHorario("S");
                            asignaturasSeleccionadas.add(asignaturaC);
                        }
                    }
                    for(Estudiante asignaturaE :arrayAsignaturasElectivas){
                        if(asignaturaE.isActivo()){
                            asignaturaE.setHorario("S");
                            asignaturasSeleccionadas.add(asignaturaE);
                        }
                    }
                    for (Estudiante asignaturaLibre :arrayAsignaturasLibres){
                        if(asignaturaLibre.isActivo()){
                            asignaturaLibre.setHorario("S");
                            asignaturasSeleccionadas.add(asignaturaLibre);
                        }
                    }

                    // Reaching this point means no error, so the next dialog is the confirmation
                    // one.
                    mensaje = getString(R.string.verificaConfirma);
                    confirmar = true;
                }
            }
            //---------------------------------- SHOW ALERTDIALOG--------------------------------
            if (error_encontrado) {
                // A blank message returns without showing any dialog.
                if (mensaje == null || mensaje.trim().equals(""))
                    return;

                android.support.v7.app.AlertDialog.Builder dialogo;
                dialogo = new android.support.v7.app.AlertDialog.Builder(this);
                dialogo.setMessage(mensaje);
                dialogo.setCancelable(false);
                dialogo.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                dialogo.create().show();
            } else if (confirmar) {
                //Validar mensaje
                if (mensaje == null || mensaje.trim().equals(""))
                    return;

                // setCancelable(false) means the only way out of this dialog is its button, which
                // always goes on to the confirmation screen.
                android.support.v7.app.AlertDialog.Builder dialogo;
                dialogo = new android.support.v7.app.AlertDialog.Builder(this);
                dialogo.setMessage(mensaje);
                dialogo.setCancelable(false);
                dialogo.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        // Forwards every extra this screen received, now carrying the setHorario
                        // changes, plus listadoPrematricula.
                        Intent intet_matricula = new Intent(MenuPrematriculaActivity.this, ConfirmacionPrematriculaActivity.class);
                        Bundle extras = new Bundle();
                        extras.putSerializable("estudianteUIS", estudianteUIS);
                        extras.putSerializable("periodoActual", periodoActual);
                        extras.putSerializable("arrayAsignaturasCursadas", arrayAsignaturasCursadas);
                        extras.putSerializable("arrayAsignaturasPosibles", arrayAsignaturasPosibles);
                        extras.putSerializable("arrayAsignaturasContexto", arrayAsignaturasContexto);
                        extras.putSerializable("arrayAsignaturasElectivas", arrayAsignaturasElectivas);
                        extras.putSerializable("arrayAsignaturasLibres", arrayAsignaturasLibres);
                        extras.putSerializable("nivelEstudiante",nivelEstudiante);
                        extras.putSerializable("creditosAutorizados",creditosAutorizados);
                        extras.putSerializable("creditoContexto",creditoContexto);
                        extras.putSerializable("creditoTecnicaProfesional",creditoTecnicaProfesional);
                        extras.putSerializable("creditoNivel",creditoNivel);
                        extras.putSerializable("creditosAutorizados",creditosAutorizados);
                        extras.putSerializable("creditoPlanContexto",creditoPlanContexto);
                        extras.putSerializable("creditoPlanTecnica",creditoPlanTecnica);

                        extras.putSerializable("datosContactoConfirmados", datosContactoConfirmados);

                        // Copies the selection into an ArrayList, a Serializable type, before
                        // handing it to putSerializable.
                        ArrayList<Estudiante> estudiantesSeleccionados = new ArrayList<>();
                        estudiantesSeleccionados.addAll(asignaturasSeleccionadas);

                        extras.putSerializable("listadoPrematricula", estudiantesSeleccionados);
                        intet_matricula.putExtras(extras);

                        // This activity finishes after starting the next one. The toast uses the
                        // application context because the activity is already finishing.
                        startActivity(intet_matricula);
                        finish();
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                        Toast.makeText(getApplicationContext(),getString(R.string.noOlvideConfirmar),Toast.LENGTH_SHORT).show();
                    }
                });
                dialogo.create().show();
            }
            //---------------------------------- SHOW ALERTDIALOG--------------------------------
        }catch(Exception e){
            // Only logs the error; the user sees no dialog in this case.
            Log.e("error",e.toString());
        }
    }



    /**
     * A positive answer returns to MenuActivity with only the student and period, so every
     * selection on this screen is dropped. A negative answer just closes the dialog.
     */
    public void showCancelDialog() {
        android.support.v7.app.AlertDialog.Builder dialogo;
        dialogo = new android.support.v7.app.AlertDialog.Builder(this);
        dialogo.setMessage(getString(R.string.cerrarPrematriculaF));
        dialogo.setCancelable(false);

        dialogo.setPositiveButton(getString(R.string.siPrematriculaF), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Intent intet_menu = new Intent(MenuPrematriculaActivity.this, MenuActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable("estudianteUIS", estudianteUIS);
                extras.putSerializable("periodoActual", periodoActual);
                intet_menu.putExtras(extras);
                startActivity(intet_menu);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        dialogo.setNegativeButton(getString(R.string.noPrematriculaF), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        dialogo.create().show();

    }

    /**
     * Back never leaves the screen directly; it always goes through the cancel dialog.
     */
    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    /**
     * Reads the extras before calling actualizarResumen, because the summary iterates the lists
     * and prints the counters loaded here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_prematricula);
        // Locks the screen to portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Layout components
        tvNombreEstudiante = (TextView) findViewById(R.id.tvEstudiante);
        tvProgramaEstudiante = (TextView) findViewById(R.id.tvPrograma);


        // Assumes the activity theme supplies a support action bar. The title set here is replaced
        // below with one that includes the period once extras exist.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        getSupportActionBar().setTitle(getString(R.string.procesoMatricula));



        estudianteUIS = null;

        cardAsignaturasPosibles = (CardView) findViewById(R.id.cardAsignaturasProyectables);
        cardAsignaturasContexto = (CardView) findViewById(R.id.cardAsignaturasContexto);
        cardAsignaturasElectivas = (CardView) findViewById(R.id.cardAsignaturasComplementarias);
        cardAsignaturasLibres = (CardView) findViewById(R.id.cardAsignaturasLibres);
        cardConfirmarDatosCorrespondencia = (CardView) findViewById(R.id.cardConfirmarDatosContacto);
        imgDatosCorrespondencia = (ImageView) findViewById(R.id.imgDatosCorrespondencia);
        imgAsignaturasPosibles = (ImageView) findViewById(R.id.imgAsignaurasProyectables);
        imgAsignaturasContexto = (ImageView) findViewById(R.id.imgAsignaturasContexto);
        imgAsignaturasElectivas = (ImageView) findViewById(R.id.imgAsignaturasComplementarias);
        imgAsignaturasLibres = (ImageView) findViewById(R.id.imgAsignaturasLibres);
        tvResumen1 = (TextView) findViewById(R.id.tvResumen1);
        tvResumen2 = (TextView) findViewById(R.id.tvResumen2);
        btnVerDetalles = (Button) findViewById(R.id.btnInstrucciones);
        btnRevisarMatricula = (Button) findViewById(R.id.btnRevisarMatricula);
        tvNivelEstudiante = (TextView) findViewById(R.id.tvNivel);
        tvCreditosNivel = (TextView) findViewById(R.id.tvCreditosNivel);
        tvCreditosPlanContexto = (TextView) findViewById(R.id.tvCreditosContexto);
        tvCreditosFaltantesContexto = (TextView) findViewById(R.id.tvCreditosFaltantes);
        tvCreditosElectivasPlan = (TextView) findViewById(R.id.tvCreditoElectivasPlan);
        tvCreditosElectivasAutorizados = (TextView) findViewById(R.id.tvCreditosElectivasAutorizadas);

        String messageService = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            estudianteUIS = (Student) extras.getSerializable("estudianteUIS");
            // The name and program are filled only when the student and its document number are
            // present; otherwise the views keep their layout text.
            if (estudianteUIS != null && estudianteUIS.getDocumentNumber() != null) {
                tvNombreEstudiante.setText(new CampusCatalog().capitalizeWords(estudianteUIS.getDisplayName()));
                tvProgramaEstudiante.setText(estudianteUIS.getId() + " " + new CampusCatalog().capitalize(estudianteUIS.getProfile().getNombre()));
            }

            // mensajeSnack is optional. When it is null, the showSnackbar call at the end of
            // onCreate does nothing.
            messageService = (String) extras.getSerializable("mensajeSnack");
            periodoActual = (Period) extras.getSerializable("periodoActual");

            // Example: a period with year 2020 and period 1 makes the title procesoMatricula
            // followed by (2020-1).
            getSupportActionBar().setTitle(getString(R.string.procesoMatricula)+" ("+periodoActual.getAnio()+"-"+periodoActual.getPeriodo()+")");
            arrayAsignaturasCursadas = (ArrayList<Project>) extras.getSerializable("arrayAsignaturasCursadas");
            arrayAsignaturasPosibles = (ArrayList<Estudiante>) extras.getSerializable("arrayAsignaturasPosibles");
            arrayAsignaturasContexto = (ArrayList<Estudiante>) extras.getSerializable("arrayAsignaturasContexto");
            arrayAsignaturasElectivas = (ArrayList<Estudiante>) extras.getSerializable("arrayAsignaturasElectivas");
            arrayAsignaturasLibres = (ArrayList<Estudiante>) extras.getSerializable("arrayAsignaturasLibres");
            nivelEstudiante = (Integer) extras.getSerializable("nivelEstudiante");
            creditosAutorizados = (Integer) extras.getSerializable("creditosAutorizados");
            creditoContexto = (Integer) extras.getSerializable("creditoContexto");
            creditoTecnicaProfesional = (Integer) extras.getSerializable("creditoTecnicaProfesional");
            creditoNivel = (Integer) extras.getSerializable("creditoNivel");
            creditosAutorizados = (Integer) extras.getSerializable("creditosAutorizados");
            creditoPlanContexto = (Integer) extras.getSerializable("creditoPlanContexto");
            creditoPlanTecnica = (Integer) extras.getSerializable("creditoPlanTecnica");
            datosContactoConfirmados = (Boolean) extras.getSerializable("datosContactoConfirmados");

            // Normalizes a missing flag to false before the summary reads it.
            if(datosContactoConfirmados==null)
                datosContactoConfirmados = false;

        }

        // Must run after the extras are read, since it needs the lists non-null.
        actualizarResumen();

        btnRevisarMatricula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmarPrematricula();
            }

        });


        // Unlike the cards, the instructions button opens its screen without checking for an
        // Internet connection.
        btnVerDetalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the full set of extras on, so the instructions screen can hand the same
                // state back when it returns here.
                Intent intet_matricula = new Intent(MenuPrematriculaActivity.this, InstruccionesMatriculaActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable("estudianteUIS", estudianteUIS);
                extras.putSerializable("periodoActual", periodoActual);
                extras.putSerializable("arrayAsignaturasCursadas", arrayAsignaturasCursadas);
                extras.putSerializable("arrayAsignaturasPosibles", arrayAsignaturasPosibles);
                extras.putSerializable("arrayAsignaturasContexto", arrayAsignaturasContexto);
                extras.putSerializable("arrayAsignaturasElectivas", arrayAsignaturasElectivas);
                extras.putSerializable("arrayAsignaturasLibres", arrayAsignaturasLibres);
                extras.putSerializable("nivelEstudiante",nivelEstudiante);
                extras.putSerializable("creditosAutorizados",creditosAutorizados);
                extras.putSerializable("creditoContexto",creditoContexto);
                extras.putSerializable("creditoTecnicaProfesional",creditoTecnicaProfesional);
                extras.putSerializable("creditoNivel",creditoNivel);
                extras.putSerializable("creditosAutorizados",creditosAutorizados);
                extras.putSerializable("creditoPlanContexto",creditoPlanContexto);
                extras.putSerializable("creditoPlanTecnica",creditoPlanTecnica);

                extras.putSerializable("datosContactoConfirmados", datosContactoConfirmados);
                intet_matricula.putExtras(extras);

                startActivity(intet_matricula);
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });


        // Each card first checks connectivity. Without a connection it shows the no-Internet
        // snackbar anchored to tvNombreEstudiante and stays on this screen.
        cardConfirmarDatosCorrespondencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkInternetConnection(tvNombreEstudiante)) {
                    // The contact-data screen receives the current datosContactoConfirmados flag
                    // along with every other extra.
                    Intent intet_matricula = new Intent(MenuPrematriculaActivity.this, RevisarDatosContactoActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("estudianteUIS", estudianteUIS);
                    extras.putSerializable("periodoActual", periodoActual);
                    extras.putSerializable("arrayAsignaturasCursadas", arrayAsignaturasCursadas);
                    extras.putSerializable("arrayAsignaturasPosibles", arrayAsignaturasPosibles);
                    extras.putSerializable("arrayAsignaturasContexto", arrayAsignaturasContexto);
                    extras.putSerializable("arrayAsignaturasElectivas", arrayAsignaturasElectivas);
                    extras.putSerializable("arrayAsignaturasLibres", arrayAsignaturasLibres);
                    extras.putSerializable("nivelEstudiante",nivelEstudiante);
                    extras.putSerializable("creditosAutorizados",creditosAutorizados);
                    extras.putSerializable("creditoContexto",creditoContexto);
                    extras.putSerializable("creditoTecnicaProfesional",creditoTecnicaProfesional);
                    extras.putSerializable("creditoNivel",creditoNivel);
                    extras.putSerializable("creditosAutorizados",creditosAutorizados);
                    extras.putSerializable("creditoPlanContexto",creditoPlanContexto);
                    extras.putSerializable("creditoPlanTecnica",creditoPlanTecnica);

                    extras.putSerializable("datosContactoConfirmados", datosContactoConfirmados);
                    intet_matricula.putExtras(extras);

                    startActivity(intet_matricula);
                    // finish() removes this screen, so this screen's state survives only in the
                    // extras just passed on.
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
            }
        });

        // Same pattern as the contact card: check the connection, forward the full set of extras
        // to the Posibles screen, then finish.
        cardAsignaturasPosibles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkInternetConnection(tvNombreEstudiante)) {
                    Intent intet_matricula = new Intent(MenuPrematriculaActivity.this, AsignaturasProyectablesActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("estudianteUIS", estudianteUIS);
                    extras.putSerializable("periodoActual", periodoActual);
                    extras.putSerializable("arrayAsignaturasCursadas", arrayAsignaturasCursadas);
                    extras.putSerializable("arrayAsignaturasPosibles", arrayAsignaturasPosibles);
                    extras.putSerializable("arrayAsignaturasContexto", arrayAsignaturasContexto);
                    extras.putSerializable("arrayAsignaturasElectivas", arrayAsignaturasElectivas);
                    extras.putSerializable("arrayAsignaturasLibres", arrayAsignaturasLibres);
                    extras.putSerializable("nivelEstudiante",nivelEstudiante);
                    extras.putSerializable("creditosAutorizados",creditosAutorizados);
                    extras.putSerializable("creditoContexto",creditoContexto);
                    extras.putSerializable("creditoTecnicaProfesional",creditoTecnicaProfesional);
                    extras.putSerializable("creditoNivel",creditoNivel);
                    extras.putSerializable("creditosAutorizados",creditosAutorizados);
                    extras.putSerializable("creditoPlanContexto",creditoPlanContexto);
                    extras.putSerializable("creditoPlanTecnica",creditoPlanTecnica);

                    extras.putSerializable("datosContactoConfirmados", datosContactoConfirmados);
                    intet_matricula.putExtras(extras);

                    startActivity(intet_matricula);
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
            }
        });

        // Same forwarding pattern, targeting the Contexto screen.
        cardAsignaturasContexto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkInternetConnection(tvNombreEstudiante)) {
                    Intent intet_matricula = new Intent(MenuPrematriculaActivity.this, AsignaturasContextoActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("estudianteUIS", estudianteUIS);
                    extras.putSerializable("periodoActual", periodoActual);
                    extras.putSerializable("arrayAsignaturasCursadas", arrayAsignaturasCursadas);
                    extras.putSerializable("arrayAsignaturasPosibles", arrayAsignaturasPosibles);
                    extras.putSerializable("arrayAsignaturasContexto", arrayAsignaturasContexto);
                    extras.putSerializable("arrayAsignaturasElectivas", arrayAsignaturasElectivas);
                    extras.putSerializable("arrayAsignaturasLibres", arrayAsignaturasLibres);
                    extras.putSerializable("nivelEstudiante",nivelEstudiante);
                    extras.putSerializable("creditosAutorizados",creditosAutorizados);
                    extras.putSerializable("creditoContexto",creditoContexto);
                    extras.putSerializable("creditoTecnicaProfesional",creditoTecnicaProfesional);
                    extras.putSerializable("creditoNivel",creditoNivel);
                    extras.putSerializable("creditosAutorizados",creditosAutorizados);
                    extras.putSerializable("creditoPlanContexto",creditoPlanContexto);
                    extras.putSerializable("creditoPlanTecnica",creditoPlanTecnica);

                    extras.putSerializable("datosContactoConfirmados", datosContactoConfirmados);
                    intet_matricula.putExtras(extras);

                    startActivity(intet_matricula);
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
            }
        });

        // Same forwarding pattern, targeting the Electivas screen.
        cardAsignaturasElectivas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkInternetConnection(tvNombreEstudiante)) {
                    Intent intet_matricula = new Intent(MenuPrematriculaActivity.this, AsignaturasElectivasActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("estudianteUIS", estudianteUIS);
                    extras.putSerializable("periodoActual", periodoActual);
                    extras.putSerializable("arrayAsignaturasCursadas", arrayAsignaturasCursadas);
                    extras.putSerializable("arrayAsignaturasPosibles", arrayAsignaturasPosibles);
                    extras.putSerializable("arrayAsignaturasContexto", arrayAsignaturasContexto);
                    extras.putSerializable("arrayAsignaturasElectivas", arrayAsignaturasElectivas);
                    extras.putSerializable("arrayAsignaturasLibres", arrayAsignaturasLibres);
                    extras.putSerializable("nivelEstudiante",nivelEstudiante);
                    extras.putSerializable("creditosAutorizados",creditosAutorizados);
                    extras.putSerializable("creditoContexto",creditoContexto);
                    extras.putSerializable("creditoTecnicaProfesional",creditoTecnicaProfesional);
                    extras.putSerializable("creditoNivel",creditoNivel);
                    extras.putSerializable("creditosAutorizados",creditosAutorizados);
                    extras.putSerializable("creditoPlanContexto",creditoPlanContexto);
                    extras.putSerializable("creditoPlanTecnica",creditoPlanTecnica);

                    extras.putSerializable("datosContactoConfirmados", datosContactoConfirmados);
                    intet_matricula.putExtras(extras);

                    startActivity(intet_matricula);
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
            }
        });

        // Same forwarding pattern, targeting the Libres screen.
        cardAsignaturasLibres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkInternetConnection(tvNombreEstudiante)) {
                    Intent intet_matricula = new Intent(MenuPrematriculaActivity.this, AsignaturasLibresActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("estudianteUIS", estudianteUIS);
                    extras.putSerializable("periodoActual", periodoActual);
                    extras.putSerializable("arrayAsignaturasCursadas", arrayAsignaturasCursadas);
                    extras.putSerializable("arrayAsignaturasPosibles", arrayAsignaturasPosibles);
                    extras.putSerializable("arrayAsignaturasContexto", arrayAsignaturasContexto);
                    extras.putSerializable("arrayAsignaturasElectivas", arrayAsignaturasElectivas);
                    extras.putSerializable("arrayAsignaturasLibres", arrayAsignaturasLibres);
                    extras.putSerializable("nivelEstudiante",nivelEstudiante);
                    extras.putSerializable("creditosAutorizados",creditosAutorizados);
                    extras.putSerializable("creditoContexto",creditoContexto);
                    extras.putSerializable("creditoTecnicaProfesional",creditoTecnicaProfesional);
                    extras.putSerializable("creditoNivel",creditoNivel);
                    extras.putSerializable("creditosAutorizados",creditosAutorizados);
                    extras.putSerializable("creditoPlanContexto",creditoPlanContexto);
                    extras.putSerializable("creditoPlanTecnica",creditoPlanTecnica);

                    extras.putSerializable("datosContactoConfirmados", datosContactoConfirmados);
                    intet_matricula.putExtras(extras);

                    startActivity(intet_matricula);
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
            }
        });

        // Runs last, after the views and listeners are ready. It shows the mensajeSnack text, if
        // any, on top of the finished screen.
        showSnackbar(tvNombreEstudiante, messageService);

    }

    /**
     * Inicia el temporizador de inactividad cuando la actividad pasa a segundo plano
     */
    @Override
    protected void onPause() {
        // A fresh Timer is made on every pause. onResume cancels it, so each background stay has
        // at most one pending task.
        super.onPause();
        //Define the timer
        timer = new Timer();
        // When the activity is finishing, the timer is cancelled at once and nothing is scheduled.
        if (isFinishing()) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        else{
            // The task is passed to Timer.schedule, so it runs once on the timer's own thread. It
            // opens InactividadActivity and finishes this screen.
            ScheduledTask task = new ScheduledTask() {
                public void run() {
                    Intent intet_mensajes = new Intent(MenuPrematriculaActivity.this, InactividadActivity.class);
                    startActivity(intet_mensajes);
                    finish();
                }
            };

            //Run the task once after five minutes of inactivity
            timer.schedule(task, 300000);
        }
    }

    @Override
    protected void onResume() {
        // Returning to the screen before the five minutes pass cancels the pending task and clears
        // the field.
        super.onResume();
        if(timer!=null) {
            timer.cancel();
            timer = null;
        }
    }
}
