/*
 * Shows the student's thesis defense requests as a tappable list built from a chain of
 * authenticated SOAP calls. onCreate reads the student, the period and an optional message from
 * the launching intent, then refrescar runs cargarSustentaciones in a LoadingTask. Its background
 * step fetches the graduation date text, the graduation date, the thesis ids, the defense records
 * for those ids, the director classes and the plan status descriptions. All of these calls share
 * the parametrosConsulta and respuestaServicio fields and fill the lookup maps. onLoadFinished
 * then binds the rows or shows the empty label, and a tap forwards the chosen record and copies of
 * the maps to the detail screen. Back navigation goes to the menu, and onPause and onResume arm
 * and cancel an inactivity timer.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.DismissClickListener;
import cyvirex.uis.edu.co.helpers.ItemAdapter;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.Building;
import cyvirex.uis.edu.co.model.Internship;
import cyvirex.uis.edu.co.model.Jury;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Persona;
import cyvirex.uis.edu.co.model.Student;
import cyvirex.uis.edu.co.model.Thesis;
import cyvirex.uis.edu.co.model.ThesisReview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.ksoap2.serialization.SoapObject;

/**
 * Clase para manejar la UI que lista las solicitudes de sustentacion de los trabajos de grado del estudiante.
 */

public class SolicitudSustentacionGradoActivity extends AppCompatActivity
{
    /**
     * Student read from the "estudianteUIS" extra. Its id, as a string, and its password
     * authenticate every service call, and it is passed on unchanged to the menu and detail
     * screens.
     */
    private Student estudiante;
    /**
     * Period read from the "periodoActual" extra. Its year and term go into the action bar title,
     * and it is forwarded to the next screens.
     */
    private Period periodo;
    private ListView listaSustentaciones;
    /**
     * labelEstudiante also anchors every snackbar on this screen. labelNoSolicitud shows the
     * layout's empty text, or a hint to open the details once rows are shown.
     */
    private TextView labelEstudiante, labelPrograma, labelNoSolicitud;
    /**
     * Set to null at the start of each load and rebuilt by the background step. It is null if the
     * chain fails before the records are built, and empty if no ids or no records come back.
     */
    private List<Thesis> sustentaciones;
    /**
     * Created in onPause and cancelled in onResume or on finish. A pending task fires only if the
     * screen stays paused for the whole delay.
     */
    private Timer inactividadTimer;
    /**
     * This map and the five after it are created only after at least one record has been built.
     * estudiantesPorCodigo gets only the current student, and nombresProgramas gets only the
     * student's program.
     */
    private Map<Integer, Student> estudiantesPorCodigo;
    private Map<Integer, String> nombresProgramas;
    private Map<Integer, String> estadosPlan;
    /**
     * personasPorCodigo and sustentacionesPorCodigo are created here but filled by no statement in
     * this class, so the detail screen receives them empty.
     */
    private Map<BigDecimal, Persona> personasPorCodigo;
    private Map<Integer, String> nombresClaseDirector;
    private Map<Integer, Thesis> sustentacionesPorCodigo;
    /**
     * directoresPorTrabajo, calificadoresPorTrabajo and trabajosEstudiante are also created in
     * cargarSustentaciones and filled by no statement in this class.
     */
    private Map<Integer, List<Jury>> directoresPorTrabajo;
    private Map<Integer, List<Internship>> calificadoresPorTrabajo;
    private Map<Integer, List<ThesisReview>> trabajosEstudiante;

    //lista para almacenar las respuestas del servicio
    private List<SoapObject> respuestaServicio = null;

    //mapa para almacenar los parametros y query string de la url del servicio
    private Map<String, Object> parametrosConsulta;

    /**
     * Gates navigation on connectivity. It returns false and shows the no-internet snackbar on the
     * given view when no connection is reported, and true otherwise.
     */
    private boolean verificarConexion(View view)
    {
        VerificarConexionInternet  verificarConexionInternet = new VerificarConexionInternet();

        if (!verificarConexionInternet.isInternetAvailable(this))
        {
            verificarConexionInternet.showNoInternetSnackbar(view);
            return false;
        }

        return true;
    }

    /**
     * Runs the whole load chain as one LoadingTask. Each service response is a list of SoapObject
     * elements that is read property by property through CampusCatalog. The results are kept in
     * fields and task locals that onLoadFinished then reads.
     */
    private void cargarSustentaciones()
    {
        // Clearing the list first means that a failure early in the chain leaves no rows from a
        // previous load.
        sustentaciones=null;

        new LoadingTask(SolicitudSustentacionGradoActivity.this)
        {
            // cargoLista turns true only after at least one record has been built and enriched. It
            // is the single flag onLoadFinished uses to decide whether to show rows.
            boolean cargoLista= false;
            // fecha and fechaTexto are read once and later stamped onto every record. They stay
            // null and "" when the service gives nothing.
            Date fecha= null;
            String fechaTexto= "";

            @Override
            protected Void runInBackground(Void... params) {
                try
                {
                    // The whole call chain runs while holding the monitor of this anonymous task
                    // object.
                    synchronized(this)
                    {

                        //consultar la fecha de grado en texto
                        parametrosConsulta = new HashMap<>();
                        // The first call carries only the method name. Like every later call, it
                        // passes the student's id and password and the "JEE8" argument to
                        // fetchObjectList.
                        parametrosConsulta.put("metodows", "consultarFechaGradoTexto");

                        //obtener la respuesta (lista de objetos) tipo SoapObject del servicio
                        respuestaServicio = new SoapServiceClient().fetchObjectList(parametrosConsulta, "JEE8", estudiante.getId() + "", estudiante.getPassword());

                        // validar si el objeto tipo SoapObject no es nulo y si tiene elementos
                        if (respuestaServicio != null && respuestaServicio.size() > 0) {

                            // recorrer el objeto tipo SoapObject para construir la lista
                            for (SoapObject jsonObject : respuestaServicio) {

                                // Each element is read in its own try, so a bad element is
                                // skipped. If several elements carry the property, the last
                                // readable one wins.
                                try {
                                    if (jsonObject.getProperty("fecha_grado_texto") != null)
                                        fechaTexto = new CampusCatalog().readTrimmedString(jsonObject, "fecha_grado_texto");
                                } catch (Exception ignored) {
                                }

                            }
                        }

                        //consultar la fecha de grado
                        parametrosConsulta = new HashMap<>();
                        parametrosConsulta.put("metodows", "consultarFechaGrado");

                        //obtener la respuesta (lista de objetos) tipo SoapObject del servicio
                        respuestaServicio = new SoapServiceClient().fetchObjectList(parametrosConsulta, "JEE8", estudiante.getId() + "", estudiante.getPassword());

                        // validar si el objeto tipo SoapObject no es nulo y si tiene elementos
                        if (respuestaServicio != null && respuestaServicio.size() > 0) {

                            // recorrer el objeto tipo SoapObject para construir la lista
                            for (SoapObject jsonObject : respuestaServicio) {

                                try {
                                    // fecha stays null unless some element has the date and it
                                    // reads successfully. A null fecha then reaches every item at
                                    // the end.
                                    if (jsonObject.getProperty("fecha_grado") != null)
                                        fecha = new CampusCatalog().readDate(jsonObject, "fecha_grado");
                                } catch (Exception ignored) {
                                }

                            }
                        }

                        // Ids are kept in response order, and a repeated id is kept twice.
                        List<Integer> idsTrabajos= new ArrayList<>();

                        //consulta los ids de los trabajos de grado
                        //parametros del servicio web
                        CampusCatalog campusCatalog;
                        parametrosConsulta = new HashMap<>();
                        parametrosConsulta.put("metodows", "consultarIdsTrabajosGrado");
                        parametrosConsulta.put("codigo_estudiante", estudiante.getId());
                        // The thesis ids are requested per student and per program, and the
                        // program code comes from the student's profile.
                        parametrosConsulta.put("codigo_programa", estudiante.getProfile().getCode());

                        //obtener la respuesta (lista de objetos) tipo SoapObject del servicio
                        respuestaServicio = new SoapServiceClient().fetchObjectList(parametrosConsulta, "JEE8", estudiante.getId() + "", estudiante.getPassword());

                        // validar si el objeto tipo SoapObject no es nulo y si tiene elementos
                        if (respuestaServicio != null && respuestaServicio.size() > 0)
                        {
                            // recorrer el objeto tipo SoapObject para construir la lista
                            for (SoapObject jsonObject : respuestaServicio)
                            {
                                // A fresh CampusCatalog is built for each element, and no state is
                                // carried between reads.
                                campusCatalog = new CampusCatalog();

                                try
                                {
                                    if (jsonObject.getProperty("ids_trabajos_grado") != null)
                                        idsTrabajos.add(campusCatalog.readInteger(jsonObject, "ids_trabajos_grado"));
                                }
                                catch (Exception ignored) {}
                            }
                        }


                        // The list becomes non-null here. When no ids came back, the list stays
                        // empty and cargoLista stays false, so the empty label is shown.
                        sustentaciones = new ArrayList<>();

                        if (idsTrabajos != null && idsTrabajos.size() > 0)
                        {
                            //parametros del servicio web
                            parametrosConsulta = new HashMap<>();
                            parametrosConsulta.put("metodows", "consultarSustentaciones");
                            SoapObject objetoJSON= null;
                            Thesis sustentacion= null;

                            // Builds a hyphen-joined id string. For ids [12, 45, 7], the first
                            // pass gives "12", then "12-45", then "12-45-7". contador only marks
                            // the first item.
                            String ids= "";
                            int contador= 0;

                            //codigos de los trabajos separados por guion
                            for(Integer idTrabajo: idsTrabajos)
                            {
                                contador++;

                                if (contador==1)
                                {
                                    ids += idTrabajo;
                                }
                                else
                                {
                                    ids += "-" + idTrabajo;
                                }
                            }

                            // All records are fetched in one call that takes the joined id string.
                            parametrosConsulta.put("codigos_trabajos_grado", ids);
                            parametrosConsulta.put("incluir_adjunto", "N");

                            //obtener la respuesta (lista de objetos) tipo SoapObject del servicio
                            respuestaServicio = new SoapServiceClient().fetchObjectList(parametrosConsulta, "JEE8", estudiante.getId() + "", estudiante.getPassword());

                            // validar si el objeto tipo SoapObject no es nulo y si tiene elementos
                            if (respuestaServicio != null && respuestaServicio.size() > 0)
                            {
                                // recorrer el objeto tipo SoapObject para construir la lista
                                for (SoapObject jsonObject : respuestaServicio)
                                {
                                    // sin la propiedad se conserva el objeto anterior; si falla la lectura se usa el elemento
                                    try {
                                        if (jsonObject.getProperty("sustentaciones") != null)
                                            objetoJSON = (SoapObject) jsonObject.getProperty("sustentaciones");
                                    } catch (Exception error) {
                                        objetoJSON = jsonObject;
                                    }

                                    // One Thesis is built per response element, whatever
                                    // objetoJSON ends up pointing to for that element.
                                    sustentacion = new Thesis();

                                    // Service keys are stored through Thesis setters whose names
                                    // differ from them. bindView reads several of them back
                                    // through the matching getters, so a change of mapping here
                                    // must be mirrored there.
                                    sustentacion.setId(new CampusCatalog().readInteger(objetoJSON, "codigoTrabajoGrado"));

                                    // The four dates share one try. If one read throws, the dates
                                    // after it in this block stay unset, but the text fields below
                                    // are still read.
                                    try
                                    {
                                        sustentacion.setStartDate(new CampusCatalog().readDate(objetoJSON, "fechaHoraRegistra"));
                                        sustentacion.setEndDate(new CampusCatalog().readDate(objetoJSON, "fechaSustenta"));
                                        sustentacion.setDeliveryDate(new CampusCatalog().readDate(objetoJSON, "horaSustenta"));
                                        // The review date set here is replaced at the end of the
                                        // chain by the graduation date fetched first.
                                        sustentacion.setReviewDate(new CampusCatalog().readDate(objetoJSON, "fechaGrado"));

                                    }
                                    catch(Exception e) {}

                                    // Text forms of the dates. tFechaSustenta, held in phase,
                                    // becomes the row's scheduled date, and tHoraSustenta, held in
                                    // resolution, becomes its time.
                                    sustentacion.setLocation(new CampusCatalog().readTrimmedString(objetoJSON, "tFechaHoraRegistra"));
                                    sustentacion.setPhase(new CampusCatalog().readTrimmedString(objetoJSON, "tFechaSustenta"));
                                    sustentacion.setResolution(new CampusCatalog().readTrimmedString(objetoJSON, "tHoraSustenta"));
                                    // Room holds tFechaGrado only until the end of the chain, when
                                    // it is overwritten with fechaTexto for every record.
                                    sustentacion.setRoom(new CampusCatalog().readTrimmedString(objetoJSON, "tFechaGrado"));
                                    sustentacion.setTitle(new CampusCatalog().readTrimmedString(objetoJSON, "observacionEstudiante"));
                                    sustentacion.setStatusCode(new CampusCatalog().readTrimmedString(objetoJSON, "estado"));
                                    // sitioTexto, stored as area, is the row's site label.
                                    sustentacion.setArea(new CampusCatalog().readTrimmedString(objetoJSON, "sitioTexto"));
                                    sustentacion.setKeywords(new CampusCatalog().readTrimmedString(objetoJSON, "documento"));
                                    sustentacion.setObservations(new CampusCatalog().readTrimmedString(objetoJSON, "ruta"));
                                    // The student code and the program code are kept in the
                                    // integer slots hours and evaluatorCount.
                                    sustentacion.setHours(new CampusCatalog().readInteger(objetoJSON, "codigoEstudiante"));
                                    sustentacion.setEvaluatorCount(new CampusCatalog().readInteger(objetoJSON, "codigoPrograma"));
                                    sustentacion.setPresident(new CampusCatalog().readTrimmedString(objetoJSON, "tipoDocumento"));
                                    sustentacion.setCommittee(new CampusCatalog().readTrimmedString(objetoJSON, "tipoCarta"));

                                    // The nested detail fields are cleared first, so a record with
                                    // no transientTrabajoGrado object keeps nulls instead of any
                                    // value the detail may already hold.
                                    sustentacion.getDetail().setModality(null);
                                    sustentacion.getDetail().setId((Integer) null);
                                    sustentacion.getDetail().setWeight((BigDecimal) null);
                                    sustentacion.getDetail().setAddress((String) null);

                                    try
                                    {
                                        // The cast throws if the property is not a SoapObject, and
                                        // the catch below then clears the detail again.
                                        SoapObject trabajoObjeto= (SoapObject) objetoJSON.getProperty("transientTrabajoGrado");

                                        if (trabajoObjeto != null)
                                        {
                                            sustentacion.getDetail().setModality(new CampusCatalog().readTrimmedString(trabajoObjeto, "tituloTrabajo"));
                                            // The plan status code is kept as the detail id and
                                            // later serves as the key into estadosPlan.
                                            sustentacion.getDetail().setId(new CampusCatalog().readInteger(trabajoObjeto, "estadoPlan"));
                                            sustentacion.getDetail().setWeight(new CampusCatalog().readBigDecimal(trabajoObjeto, "notaNumerica"));
                                            sustentacion.getDetail().setAddress(new CampusCatalog().readTrimmedString(trabajoObjeto, "notaCualitativa"));
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        // The reset in the catch drops a half-filled detail. For
                                        // example, a title read before a failed status read is not
                                        // kept.
                                        sustentacion.getDetail().setModality(null);
                                        sustentacion.getDetail().setId((Integer) null);
                                        sustentacion.getDetail().setWeight((BigDecimal) null);
                                        sustentacion.getDetail().setAddress((String) null);
                                    }

                                    sustentaciones.add(sustentacion);
                                }
                            }

                            // Enrichment runs only when at least one record was built. Otherwise
                            // cargoLista stays false.
                            if (sustentaciones != null && sustentaciones.size() > 0)
                            {
                                estudiantesPorCodigo = new HashMap<>();
                                nombresProgramas = new HashMap<>();
                                estadosPlan = new HashMap<>();
                                personasPorCodigo = new HashMap<>();
                                nombresClaseDirector = new HashMap<>();
                                sustentacionesPorCodigo = new HashMap<>();

                                //consulta las clases de los directores
                                //parametros del servicio web
                                parametrosConsulta = new HashMap<>();
                                // Director classes are fetched once for the whole list, not once
                                // per record.
                                parametrosConsulta.put("metodows", "consultaClasesDirectores");

                                //obtener la respuesta (lista de objetos) tipo SoapObject del servicio
                                respuestaServicio = new SoapServiceClient().fetchObjectList(parametrosConsulta, "JEE8", estudiante.getId() + "", estudiante.getPassword());

                                List<Building> clasesDirectores = new ArrayList<>();
                                objetoJSON= null;
                                Building claseDirector= null;

                                // validar si el objeto tipo SoapObject no es nulo y si tiene elementos
                                if (respuestaServicio != null && respuestaServicio.size() > 0)
                                {
                                    // recorrer el objeto tipo SoapObject para construir la lista
                                    for (SoapObject jsonObject : respuestaServicio)
                                    {
                                        try
                                        {
                                            // This uses the same fallback as the records: the
                                            // wrapped object if present, the element itself if
                                            // reading it throws, or else the previous object.
                                            if (jsonObject.getProperty("clases_directores") != null)
                                                objetoJSON = (SoapObject) jsonObject.getProperty("clases_directores");
                                        }
                                        catch (Exception error)
                                        {
                                            objetoJSON = jsonObject;
                                        }

                                        claseDirector = new Building();
                                        claseDirector.setId(new CampusCatalog().readInteger(objetoJSON, "codigo"));
                                        // Class names are stored capitalized, keyed by their
                                        // integer code.
                                        claseDirector.setName(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(objetoJSON, "nombre")));

                                        clasesDirectores.add(claseDirector);
                                    }
                                }

                                if (clasesDirectores != null && clasesDirectores.size() > 0)
                                {
                                    // If two classes share a code, the later one's name replaces
                                    // the earlier one's.
                                    for (Building clase : clasesDirectores)
                                        nombresClaseDirector.put(clase.getId(), clase.getName());
                                }

                                calificadoresPorTrabajo = new HashMap<>();
                                directoresPorTrabajo = new HashMap<>();
                                trabajosEstudiante = new HashMap<>();
                                // Builds a copy of the student with trimmed names and stores it
                                // under the student's id. It is the only entry
                                // estudiantesPorCodigo gets here.
                                Student estudianteCompleto= new Student();
                                estudianteCompleto.setId(estudiante.getId());
                                estudianteCompleto.setFirstLastName(estudiante.getFirstLastName().trim());
                                estudianteCompleto.setSecondLastName(estudiante.getSecondLastName().trim());
                                estudianteCompleto.setFirstName(estudiante.getFirstName().trim());
                                estudianteCompleto.setSecondName(estudiante.getSecondName().trim());

                                estudiantesPorCodigo.put(estudianteCompleto.getId(), estudianteCompleto);
                                // Maps the program code to the trimmed program name taken from the
                                // student's profile.
                                nombresProgramas.put(estudiante.getProfile().getCode(), estudiante.getProfile().getName().trim());

                                for (Thesis sustentacionActual : sustentaciones)
                                {
                                    // Acts as a cache, so each distinct plan status is looked up
                                    // once. For example, statuses 3, 3 and 5 cause two calls. A
                                    // status whose description never arrives is queried again for
                                    // the next record that has it.
                                    if (estadosPlan.get(sustentacionActual.getDetail().getId()) == null)
                                    {
                                        //parametros del servicio web
                                        parametrosConsulta= new HashMap<>();
                                        parametrosConsulta.put("metodows", "consultarDescripcionEstadoPlan");
                                        parametrosConsulta.put("estado_plan", sustentacionActual.getDetail().getId());

                                        //respuesta del servicio web
                                        respuestaServicio= new SoapServiceClient().fetchObjectList(parametrosConsulta, "JEE8", estudiante.getId() + "", estudiante.getPassword());

                                        // validar si el objeto tipo SoapObject no es nulo y si tiene elementos
                                        if (respuestaServicio != null && respuestaServicio.size() > 0)
                                        {
                                            // recorrer el objeto tipo SoapObject para construir la lista
                                            for (SoapObject jsonObject : respuestaServicio)
                                            {
                                                try {

                                                    // Descriptions are stored capitalized, under the
                                                    // status of the record that triggered the call.
                                                    if (jsonObject.getProperty("descripcion_estado_plan") != null)
                                                        estadosPlan.put(sustentacionActual.getDetail().getId(), new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(jsonObject, "descripcion_estado_plan")));
                                                }
                                                catch (Exception ignored)
                                                {}

                                            }
                                        }
                                    }

                                    // The status description goes into the detail's phone field
                                    // and is null if none was found.
                                    sustentacionActual.getDetail().setPhone(estadosPlan.get(sustentacionActual.getDetail().getId()));
                                    // Every record gets the same graduation date and date text,
                                    // which replace the values read from the record itself.
                                    sustentacionActual.setReviewDate(fecha);
                                    sustentacionActual.setRoom(fechaTexto);
                                }


                                // This is set after all maps exist, so the click handler can copy
                                // them without finding a null map.
                                cargoLista= true;
                            }
                        }

                    }
                }
                catch (Exception excepcion)
                {
                    Log.e("error", excepcion.toString());

                    // A failure counts as a network problem if it is one of the listed socket
                    // types or if its text mentions "java.net". Only then is the snackbar shown.
                    // Any other failure opens ProblemaActivity and closes this screen.
                    if (excepcion != null && (excepcion.toString().toLowerCase().contains("java.net") || excepcion instanceof SocketTimeoutException || excepcion instanceof SocketException || excepcion instanceof ConnectException || excepcion instanceof UnknownHostException))
                        new VerificarConexionInternet().showNoConnectionSnackbar(labelEstudiante);
                    else
                    {
                        Intent intent= new Intent(SolicitudSustentacionGradoActivity.this, ProblemaActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

                // There is no result value. onLoadFinished reads cargoLista and sustentaciones
                // instead.
                return null;
            }

            @Override
            protected void onLoadFinished()
            {
                // Both fallback branches hide the list and leave labelNoSolicitud showing its
                // layout text.
                if (cargoLista)
                {
                    if (sustentaciones != null && sustentaciones.size() > 0)
                    {
                        listaSustentaciones.setVisibility(View.VISIBLE);
                        // When rows exist, the same label is reused as a hint to tap a row for
                        // details.
                        labelNoSolicitud.setVisibility(View.VISIBLE);
                        labelNoSolicitud.setText(R.string.verDetalleSustentacion);

                        // Each row uses the items_sustentaciones layout, and bindView fills it
                        // from one Thesis.
                        listaSustentaciones.setAdapter(new ItemAdapter(sustentaciones, R.layout.items_sustentaciones, SolicitudSustentacionGradoActivity.this)
                        {
                            TextView codigoView, tituloView, estadoView, fechaGradoView, fechaProgramadaView, horaProgramadaView, sitioView;
                            @Override
                            public void bindView(Object o, View view)
                            {
                                // A null item leaves the row's views as they are.
                                if (o != null)
                                {
                                    codigoView = (TextView) view.findViewById(R.id.tvCodigoTrabajo);
                                    tituloView = (TextView) view.findViewById(R.id.tvTitulo);
                                    estadoView = (TextView) view.findViewById(R.id.tvEstado);
                                    fechaGradoView = (TextView) view.findViewById(R.id.tvFechaGrado);
                                    fechaProgramadaView = (TextView) view.findViewById(R.id.tvFechaProgramada);
                                    horaProgramadaView = (TextView) view.findViewById(R.id.tvHoraProgramada);
                                    sitioView = (TextView) view.findViewById(R.id.tvSitio);

                                    // Each label pairs a string resource with a Thesis field. The
                                    // title comes from the detail modality (tituloTrabajo), the
                                    // graduation date from room (fechaTexto), the scheduled date
                                    // from phase, the time from resolution and the site from area.
                                    codigoView.setText(getString(R.string.codigoTrabajo) + " " + ((Thesis) o).getId());
                                    tituloView.setText(new CampusCatalog().capitalize(((Thesis) o).getDetail().getModality()));
                                    // The status text comes from getStatusName on Thesis and is
                                    // not one of the values set in this class.
                                    estadoView.setText(getString(R.string.estado) + " " + ((Thesis) o).getStatusName());
                                    fechaGradoView.setText(getString(R.string.fechaGrado) + " " + ((Thesis) o).getRoom());
                                    fechaProgramadaView.setText(getString(R.string.fechaProgramada) + " " + ((Thesis) o).getPhase());
                                    horaProgramadaView.setText(getString(R.string.horaProgramada) + " " + ((Thesis) o).getResolution());
                                    sitioView.setText(getString(R.string.sitio) + " " + new CampusCatalog().capitalize(((Thesis) o).getArea()));
                                }
                            }
                        });

                        listaSustentaciones.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // Without a connection, the tap only shows the no-internet
                                // snackbar and the screen stays put.
                                if(verificarConexion(labelEstudiante))
                                {
                                    // The tapped Thesis, with its stamped graduation date and plan
                                    // status text, goes to the detail screen as
                                    // "sustentacionPersiste".
                                    Thesis sustentacionActual= (Thesis) parent.getItemAtPosition(position);
                                    Intent intent= new Intent(SolicitudSustentacionGradoActivity.this, DetalleSustentacionActivity.class);

                                    Bundle bundle= new Bundle();
                                    bundle.putSerializable("estudianteUIS",	estudiante);
                                    bundle.putSerializable("periodoActual",	periodo);
                                    bundle.putSerializable("sustentacionPersiste",	sustentacionActual);
                                    // Every map is copied into a fresh HashMap so that it can be
                                    // put in the bundle as Serializable. putAll copies only the
                                    // entries, so keys and values are shared with the originals.
                                    Map<Integer, Student> estudiantesPorCodigoH= new HashMap<>();
                                    Map<Integer, String> nombresProgramasH= new HashMap<>();
                                    Map<Integer, String> estadosPlanH= new HashMap<>();
                                    Map<BigDecimal, Persona> personasPorCodigoH= new HashMap<>();
                                    Map<Integer, String> nombresClaseDirectorH= new HashMap<>();
                                    Map<Integer, Thesis> sustentacionesPorCodigoH= new HashMap<>();
                                    Map<Integer, List<Jury>> directoresPorTrabajoH= new HashMap<>();
                                    Map<Integer, List<Internship>> calificadoresPorTrabajoH= new HashMap<>();
                                    Map<Integer, List<ThesisReview>> trabajosEstudianteH= new HashMap<>();
                                    estudiantesPorCodigoH.putAll(estudiantesPorCodigo);
                                    nombresProgramasH.putAll(nombresProgramas);
                                    estadosPlanH.putAll(estadosPlan);
                                    personasPorCodigoH.putAll(personasPorCodigo);
                                    nombresClaseDirectorH.putAll(nombresClaseDirector);
                                    sustentacionesPorCodigoH.putAll(sustentacionesPorCodigo);
                                    directoresPorTrabajoH.putAll(directoresPorTrabajo);
                                    calificadoresPorTrabajoH.putAll(calificadoresPorTrabajo);
                                    trabajosEstudianteH.putAll(trabajosEstudiante);
                                    // These extra keys are the names under which the detail screen
                                    // receives each map.
                                    bundle.putSerializable("mapEstudianteH",	(HashMap) estudiantesPorCodigoH);
                                    bundle.putSerializable("mapNombreProgramaH",	(HashMap) nombresProgramasH);
                                    bundle.putSerializable("mapEstadoPlanH",	(HashMap) estadosPlanH);
                                    bundle.putSerializable("mapPersonaH",	(HashMap) personasPorCodigoH);
                                    bundle.putSerializable("mapClaseDirectorH",	(HashMap) nombresClaseDirectorH);
                                    bundle.putSerializable("mapSustentacionH",	(HashMap) sustentacionesPorCodigoH);
                                    bundle.putSerializable("mapDirectoresH",	(HashMap) directoresPorTrabajoH);
                                    bundle.putSerializable("mapCalificadoresH",	(HashMap) calificadoresPorTrabajoH);
                                    bundle.putSerializable("mapTrabajoEstudianteH",	(HashMap) trabajosEstudianteH);

                                    // The detail screen is started and this one is finished, with
                                    // a left slide transition.
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                                }

                            }
                        });
                    }
                    else
                    {
                        listaSustentaciones.setVisibility(View.GONE);
                        labelNoSolicitud.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    listaSustentaciones.setVisibility(View.GONE);
                    labelNoSolicitud.setVisibility(View.VISIBLE);
                }

            }
        }.execute();
    }

    /**
     * Shows an indefinite, white-on-blue snackbar whose "X" action dismisses it. A null layout or
     * a blank message shows nothing, and any exception while building it is swallowed.
     */
    public void mostrarMensaje(View layout, String mensaje)
    {
        try
        {
            if (layout != null && mensaje != null && !mensaje.trim().equals(""))
            {
                String mensajeHtml= null;

                try
                {
                    // The converted text is only used to test whether HTML parsing succeeds. If it
                    // does, the snackbar shows the parsed, styled text; if not, it shows the raw
                    // string.
                    mensajeHtml= Html.fromHtml(mensaje).toString();
                }
                catch(Exception error)
                {}

                Snackbar snack;

                if (mensajeHtml != null)
                    snack= Snackbar.make(layout, Html.fromHtml(mensaje), Snackbar.LENGTH_INDEFINITE).setAction("X",new DismissClickListener()).setActionTextColor(Color.WHITE);
                else
                    snack= Snackbar.make(layout, mensaje, Snackbar.LENGTH_INDEFINITE).setAction("X",new DismissClickListener()).setActionTextColor(Color.WHITE);

                View snackView = snack.getView();
                TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
                // Up to five lines are allowed, so longer messages are not cut to the default
                // height.
                textView.setMaxLines(5);

                textView.setTextColor(Color.WHITE);
                // The background color is fixed here rather than taken from a resource.
                snackView.setBackgroundColor(Color.rgb(35, 108, 143));

                //showing the snack
                snack.show();
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * The toolbar up arrow takes the same path as the back key, which starts the menu screen. It
     * returns false.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();

        return false;
    }

    /**
     * Public entry point that reruns the whole load chain and rebuilds every list and map.
     */
    public void refrescar()
    {
        cargarSustentaciones();
    }

    @Override
    public void onBackPressed()
    {
        // Back always goes to MenuActivity with the student and the period, finishes this screen
        // and slides to the right.
        Intent intent= new Intent(SolicitudSustentacionGradoActivity.this, MenuActivity.class);

        Bundle bundle= new Bundle();
        bundle.putSerializable("estudianteUIS",	estudiante);
        bundle.putSerializable("periodoActual", periodo);
        intent.putExtras(bundle);

        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitud_sustentacion_grado);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        labelEstudiante= (TextView) findViewById(R.id.tvEstudiante);
        labelPrograma= (TextView) findViewById(R.id.tvPrograma);
        labelNoSolicitud= (TextView) findViewById(R.id.tvNoSolicitudSustentacion);
        listaSustentaciones= (ListView) findViewById(R.id.lvSustentaciones);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        getSupportActionBar().setTitle(getString(R.string.solicitudSustentacion));

        // The student stays null when the intent has no extras.
        estudiante= null;
        String mensaje= null;

        Bundle extras= getIntent().getExtras();

        if (extras != null)
        {
            estudiante= (Student) extras.getSerializable("estudianteUIS");

            // The header labels are filled only when the student and the document number are
            // present. Otherwise they keep their layout text.
            if (estudiante!= null && estudiante.getDocumentNumber() != null)
            {
                labelEstudiante.setText(new CampusCatalog().capitalizeWords(estudiante.getDisplayName()));
                labelPrograma.setText(estudiante.getId() + " " + new CampusCatalog().capitalize(estudiante.getProfile().getName()));
            }

            periodo = (Period) extras.getSerializable("periodoActual");

            // The optional "mensajeSnack" extra is shown once on arrival, and null means no
            // snackbar.
            mensaje= (String) extras.getSerializable("mensajeSnack");

            // The title gets the period as "(year-term)". This reads periodo whenever extras exist
            // at all.
            getSupportActionBar().setTitle(getString(R.string.solicitudSustentacion) + " ("+periodo.getYear()+"-"+periodo.getTerm()+")");
        }

        // The load is started before the message is shown, and both are anchored to
        // labelEstudiante.
        refrescar();
        mostrarMensaje(labelEstudiante, mensaje);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // A new Timer is created on every pause. The finishing branch cancels it right away, so a
        // timeout is scheduled only when the pause does not end the screen.
        inactividadTimer= new Timer();

        if(isFinishing())
        {
            if(inactividadTimer != null)
            {
                inactividadTimer.cancel();
                inactividadTimer = null;
            }
        }
        else
        {
            // tras cinco minutos sin volver a la pantalla se cierra por inactividad
            ScheduledTask scheduledTask= new ScheduledTask()
            {
                @Override
                public void run()
                {
                    // On timeout, the inactivity screen is opened and this one is closed.
                    Intent intent= new Intent(SolicitudSustentacionGradoActivity.this, InactividadActivity.class);
                    startActivity(intent);
                    finish();
                }
            };


            // The delay is in milliseconds: 300000 = 5 × 60 × 1000.
            inactividadTimer.schedule(scheduledTask,	300000L);
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Returning before the delay cancels the pending timeout. On the first resume the timer is
        // still null, and nothing happens.
        if(inactividadTimer!= null)
        {
            inactividadTimer.cancel();
            inactividadTimer= null;
        }
    }

}
