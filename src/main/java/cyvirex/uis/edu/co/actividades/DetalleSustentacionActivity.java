/*
 * Shows the detail of one sustentacion record handed over in the launching intent: its title,
 * states, dates and site, plus three lists for directores, calificadores and the student works
 * tied to it. onCreate reads the student, the period, the record and nine lookup maps from the
 * extras, copies the maps into the activity's caches and calls reload, which starts loadData.
 * loadData runs a LoadingTask whose background step fills each list from the caches and calls the
 * SOAP service only for entries the caches lack, storing new results back; its finish step binds
 * the lists and record fields to the views. Back and up both return to
 * SolicitudSustentacionGradoActivity carrying the student and period. onPause arms a five-minute
 * inactivity timer that onResume disarms.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.model.Internship;
import cyvirex.uis.edu.co.model.Jury;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Persona;
import cyvirex.uis.edu.co.model.Student;
import cyvirex.uis.edu.co.model.Thesis;
import cyvirex.uis.edu.co.model.ThesisReview;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.ItemAdapter;
import cyvirex.uis.edu.co.helpers.ListViewUtils;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.helpers.ScheduledTask;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.ksoap2.serialization.SoapObject;

/**
 * Detail screen for a single sustentacion; every list it shows is keyed by the record's id, so the
 * record passed in must carry a usable id.
 */
public class DetalleSustentacionActivity extends AppCompatActivity {

    /**
     * Placeholder cards shown instead of the director and calificador lists when those lists come
     * back empty or null.
     */
    private CardView noDirectoresCard, noCalificadoresCard;
    /**
     * Lists sized to their rows after binding, so they render fully inside the surrounding layout
     * instead of scrolling on their own.
     */
    private ListView lvDirectores, lvCalificadores, lvTrabajosEstudiante;
    private TextView estudianteView, programaView, tituloView, codigoTrabajoView, estadoView, notaProyectoView,
            fechaRegistroView, estadoSustentacionView, fechaProgramadaView, horaProgramadaView, fechaGradoView, sitioView;
    /**
     * Lists loadData sets to null, the background step fills from the caches, and onLoadFinished
     * reads to decide what to show.
     */
    private List<Jury> directores;
    private List<Internship> calificadores;
    private List<ThesisReview> trabajosEstudiante;
    /**
     * Student from the extras; its id and password go with every service call, and it is passed
     * back on navigation.
     */
    private Student estudianteUis;
    private Period periodoActual;
    /**
     * Record whose id is the key for the directores, calificadores and student-work caches; a null
     * record makes the background step throw.
     */
    private Thesis sustentacion;
    /**
     * Shared request and response fields: each service call in the background step overwrites
     * both, so they only hold the last call's data.
     */
    private List<SoapObject> serviceResponse = null;
    private Map<String, Object> requestParams;
    /**
     * Inactivity timer armed in onPause and cancelled in onResume; null when nothing is pending.
     */
    private Timer inactivityTimer;
    /**
     * Students keyed by student code; the background step reads getFullName from them for each
     * student work.
     */
    private Map<Integer, Student> estudiantesCache;
    /**
     * Program names keyed by program code; an empty name is cached too, so a code with no name is
     * asked for only once.
     */
    private Map<Integer, String> programaNamesCache, estadoPlanCache;
    /**
     * Personas keyed by the BigDecimal document number, shared by directores and calificadores;
     * BigDecimal.equals compares scale, so the same number with a different scale is a separate
     * key.
     */
    private Map<BigDecimal, Persona> personasCache;
    /**
     * Clase director labels keyed by the clase code that Jury stores through setDuration; a code
     * missing here leaves the director's note null.
     */
    private Map<Integer, String> claseDirectorCache;
    private Map<Integer, Thesis> sustentacionesCache;
    /**
     * Per-record caches keyed by the sustentacion id; only non-empty lists are stored, so an empty
     * result is fetched again on the next reload.
     */
    private Map<Integer, List<Jury>> directoresCache;
    private Map<Integer, List<Internship>> calificadoresCache;
    private Map<Integer, List<ThesisReview>> trabajosEstudianteCache;

    /**
     * Up navigation does exactly what back does; onBackPressed has already started the previous
     * screen and finished this one when false is returned.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    /**
     * Public entry to rerun loading; because loadData checks the caches first, only groups still
     * missing trigger service calls.
     */
    public void reload() {
        loadData();
    }

    /**
     * Instead of popping the back stack, starts SolicitudSustentacionGradoActivity explicitly so
     * it gets the student and period it needs.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(this, SolicitudSustentacionGradoActivity.class);
        Bundle bundle = new Bundle();
        // Same keys onCreate reads, so the two screens can hand the student and period back and
        // forth.
        bundle.putSerializable("estudianteUIS", estudianteUis);
        bundle.putSerializable("periodoActual", periodoActual);
        intent.putExtras(bundle);
        startActivity(intent);
        // finish runs before the transition override so this screen leaves with the
        // right_in/right_out animation.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_sustentacion);
        // Portrait only, which also avoids a rotation restart rerunning loadData.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        estudianteView = (TextView) findViewById(R.id.tvEstudiante);
        programaView = (TextView) findViewById(R.id.tvPrograma);
        tituloView = (TextView) findViewById(R.id.tvTitulo);
        codigoTrabajoView = (TextView) findViewById(R.id.tvCodigoTrabajo);
        estadoView = (TextView) findViewById(R.id.tvEstado);
        notaProyectoView = (TextView) findViewById(R.id.tvNotaProyecto);
        fechaRegistroView = (TextView) findViewById(R.id.tvFechaRegistro);
        estadoSustentacionView = (TextView) findViewById(R.id.tvEstadoSustentacion);
        fechaProgramadaView = (TextView) findViewById(R.id.tvFechaProgramada);
        horaProgramadaView = (TextView) findViewById(R.id.tvHoraProgramada);
        fechaGradoView = (TextView) findViewById(R.id.tvFechaGrado);
        sitioView = (TextView) findViewById(R.id.tvSitio);
        lvTrabajosEstudiante = (ListView) findViewById(R.id.lvTrabajosEstudiante);
        lvDirectores = (ListView) findViewById(R.id.lvDirectores);
        lvCalificadores = (ListView) findViewById(R.id.lvCalificadores);
        noDirectoresCard = (CardView) findViewById(R.id.noDirectores);
        noCalificadoresCard = (CardView) findViewById(R.id.noCalificadores);

        // The up arrow is routed through onSupportNavigateUp to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        getSupportActionBar().setTitle(getString(R.string.detalleSustentacion));

        // Cleared explicitly so that without extras the student stays null and no load is started.
        estudianteUis = null;

        Bundle bundle = getIntent().getExtras();
        // Without extras the caches stay null and loadData never runs, leaving the layout's
        // default texts on screen.
        if (bundle != null) {

            estudianteUis = (Student) bundle.getSerializable("estudianteUIS");
            // Header filled only when the student has a document number; the program line is the
            // student id followed by the capitalized profile name.
            if (estudianteUis != null && estudianteUis.getDocumentNumber() != null) {
                estudianteView.setText(new CampusCatalog().capitalizeWords(estudianteUis.getDisplayName()));
                programaView.setText(estudianteUis.getId() + " " + new CampusCatalog().capitalize(estudianteUis.getProfile().getNombre()));
            }
            periodoActual = (Period) bundle.getSerializable("periodoActual");
            // The record arrives under "sustentacionPersiste"; everything loadData fetches is
            // keyed by its id.
            sustentacion = (Thesis) bundle.getSerializable("sustentacionPersiste");


            //getting data for caches
            HashMap<Integer, Student> mapEstudiante = (HashMap<Integer, Student>) bundle.getSerializable("mapEstudianteH");
            // Nine lookup maps travel as serialized HashMaps under keys ending in H; the casts are
            // unchecked, so a map of another shape only fails when its values are used.
            HashMap<Integer, String> mapNombrePrograma = (HashMap<Integer, String>) bundle.getSerializable("mapNombreProgramaH");
            HashMap<Integer, String> mapEstadoPlan = (HashMap<Integer, String>) bundle.getSerializable("mapEstadoPlanH");
            HashMap<BigDecimal, Persona> mapPersona = (HashMap<BigDecimal, Persona>) bundle.getSerializable("mapPersonaH");
            HashMap<Integer, String> mapClaseDirector = (HashMap<Integer, String>) bundle.getSerializable("mapClaseDirectorH");
            HashMap<Integer, Thesis> mapSustentacion = (HashMap<Integer, Thesis>) bundle.getSerializable("mapSustentacionH");
            HashMap<Integer, List<Jury>> mapDirectores = (HashMap<Integer, List<Jury>>) bundle.getSerializable("mapDirectoresH");
            HashMap<Integer, List<Internship>> mapCalificadores = (HashMap<Integer, List<Internship>>) bundle.getSerializable("mapCalificadoresH");
            HashMap<Integer, List<ThesisReview>> mapTrabajoEstudiante = (HashMap<Integer, List<ThesisReview>>) bundle.getSerializable("mapTrabajoEstudianteH");



            // Fresh maps are created so that later puts from loadData go to this activity's maps
            // and not to the bundle's; the values themselves are the same objects.
            estudiantesCache = new HashMap<>();
            programaNamesCache = new HashMap<>();
            estadoPlanCache = new HashMap<>();
            personasCache = new HashMap<>();
            claseDirectorCache = new HashMap<>();
            sustentacionesCache = new HashMap<>();
            directoresCache = new HashMap<>();
            calificadoresCache = new HashMap<>();
            trabajosEstudianteCache = new HashMap<>();



            // HashMap.putAll throws NullPointerException on a null map, so all nine extras must be
            // present or onCreate fails here before reload.
            estudiantesCache.putAll(mapEstudiante);
            programaNamesCache.putAll(mapNombrePrograma);
            estadoPlanCache.putAll(mapEstadoPlan);
            personasCache.putAll(mapPersona);
            claseDirectorCache.putAll(mapClaseDirector);
            sustentacionesCache.putAll(mapSustentacion);
            directoresCache.putAll(mapDirectores);
            calificadoresCache.putAll(mapCalificadores);
            trabajosEstudianteCache.putAll(mapTrabajoEstudiante);
            // Loading starts only after every cache exists, because the background step reads all
            // of them.
            reload();

        }
    }

    /**
     * Fills the three lists for the current record, using the caches first and the service for
     * gaps, then binds the record and the lists to the views.
     */
    private void loadData() {

        // Cleared so that values from an earlier pass are not shown if this pass fails before
        // reaching the cache reads.
        directores = null;
        calificadores = null;
        trabajosEstudiante = null;

        // runInBackground fetches and sets loaded; onLoadFinished checks loaded before touching
        // any view.
        new LoadingTask(this) {

            // Becomes true only after all three groups finish without an exception; on any failure
            // the views keep their previous content.
            boolean loaded = false;

            @Override
            protected Void runInBackground(Void... params) {
                try {

                    // Locks the task object itself, so it excludes only other blocks synchronized
                    // on this same task instance.
                    synchronized (this) {


                        //Getting directores and creating the object
                        if (directoresCache.get(sustentacion.getId()) == null) {

                            List<Jury> directores = new ArrayList<>();

                            // Request shape used throughout: "metodows" names the remote method,
                            // the other keys are its parameters.
                            requestParams = new HashMap<String, Object>();
                            requestParams.put("metodows", "consultarDirectoresTrabajoGrado");
                            requestParams.put("codigo_trabajo", sustentacion.getId());
                            // Every call passes the same fixed service argument plus the student
                            // id as a string and the student's password.
                            serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", estudianteUis.getId() + "", estudianteUis.getPassword());

                            // A null or empty response leaves the list empty, and the check below
                            // then keeps it out of the cache.
                            if (serviceResponse != null && serviceResponse.size() > 0) {

                                //Unwrapping each entry of the service response; an entry that can't be unwrapped is used as is
                                SoapObject data = null;
                                for (SoapObject entry : serviceResponse) {
                                    try {
                                        if (entry.getProperty("directores_trabajo_grado") != null) {
                                            data = (SoapObject) entry.getProperty("directores_trabajo_grado");
                                        }
                                    } catch (Exception e) {
                                        data = entry;
                                    }

                                    // Mapping traced for one row: codigoTrabajoGrado goes to id,
                                    // tipoDirector to originCode, documentoIdentidad to amount,
                                    // tipoDocumentoIdentidad to title, claseDirector to duration.
                                    // A row with documentoIdentidad 91234567 gives getAmount()
                                    // 91234567, the key later used for personasCache.
                                    Jury dt = new Jury();
                                    dt.setId(new CampusCatalog().readInteger(data, "codigoTrabajoGrado"));
                                    dt.setOriginCode(new CampusCatalog().readTrimmedString(data, "tipoDirector"));
                                    dt.setAmount(new CampusCatalog().readBigDecimal(data, "documentoIdentidad"));
                                    dt.setTitle(new CampusCatalog().readTrimmedString(data, "tipoDocumentoIdentidad"));
                                    dt.setDuration(new CampusCatalog().readInteger(data, "claseDirector"));

                                    directores.add(dt);
                                }
                            }

                            // The list is never null here; only the size check matters.
                            if (directores != null && directores.size() > 0) {

                                // Stored under the record id so the next reload skips this call.
                                directoresCache.put(sustentacion.getId(), directores);
                            }
                        }

                        //filling the main directores object from cache
                        directores = directoresCache.get(sustentacion.getId());

                        //filling the remaining object
                        if (directores != null) {
                            // The field now holds the cached list, so the Jury objects are
                            // enriched in place and changes persist across reloads. After the
                            // persona step each director also gets its note from
                            // claseDirectorCache keyed by getDuration.
                            for (Jury director : directores) {

                                //setting person data
                                //getting director data
                                if (personasCache.get(director.getAmount()) != null) {
                                    // Cached persona reused with no service call, including one
                                    // found earlier for a calificador with the same document
                                    // number.
                                    director.setDirector(personasCache.get(director.getAmount()));
                                }
                                else {
                                    // Placeholder built from the director's own document type and
                                    // number, so a director whose lookup finds nothing still shows
                                    // a document.
                                    Persona persona = new Persona();
                                    persona.setTipoDocumento(director.getTitle());
                                    // BigDecimal.longValue drops any fractional part, so 91234567
                                    // becomes 91234567L.
                                    persona.setDocumento(director.getAmount().longValue());
                                    director.setDirector(persona);

                                    // Only "I" (internal) and "E" (external) are requested. Any
                                    // other type, or a lookup with no rows, leaves the director
                                    // with this persona, which has no name.
                                    if (director.getOriginCode().equals("I")) {
                                        //Getting persona interna data and creating object

                                        List<Persona> personas = new ArrayList<>();

                                        // Internal lookup keyed by document type and number, taken
                                        // from the placeholder just built.
                                        requestParams = new HashMap<String, Object>();
                                        requestParams.put("metodows", "consultarPersonalInterno");
                                        requestParams.put("tipo_documento", persona.getTipoDocumento());
                                        requestParams.put("documento", persona.getDocumento().longValue());
                                        // Replaces requestParams and serviceResponse, which the
                                        // directores request no longer needs.
                                        serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", estudianteUis.getId() + "", estudianteUis.getPassword());

                                        if (serviceResponse != null && serviceResponse.size() > 0) {

                                            //Unwrapping each entry of the service response
                                            SoapObject data = null;

                                            // Each row is unwrapped from personal_interno when
                                            // possible, otherwise read as it is.
                                            for (SoapObject entry : serviceResponse) {

                                                try {
                                                    if (entry.getProperty("personal_interno") != null) {
                                                        data = (SoapObject) entry.getProperty("personal_interno");
                                                    }
                                                } catch (Exception e) {
                                                    data = entry;
                                                }

                                                // Name parts are trimmed and capitalized one by one
                                                // before being stored.
                                                Persona p = new Persona();

                                                p.setTipoDocumento(new CampusCatalog().readTrimmedString(data, "tipoDocumento"));
                                                p.setDocumento(new CampusCatalog().readLong(data, "documentoIdentidad"));
                                                p.setPrimerApellido(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(data, "primerApellido")));
                                                p.setSegundoApellido(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(data, "segundoApellido")));
                                                p.setPrimerNombre(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(data, "primerNombre")));
                                                p.setSegundoNombre(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(data, "segundoNombre")));
                                                p.setTipoPersona(new CampusCatalog().readTrimmedString(data, "tipoPersona"));

                                                personas.add(p);
                                            }
                                        }

                                        // Only the first returned row is used; caching it under
                                        // the director's amount means a second director or a
                                        // calificador with the same number costs no further call.
                                        if (personas != null && personas.size() > 0) {

                                            personasCache.put(director.getAmount(), personas.get(0));
                                            // Reads back from the cache so the director and the
                                            // cache share one persona object.
                                            director.setDirector(personasCache.get(director.getAmount()));
                                        }

                                    } else if (director.getOriginCode().equals("E")) {
                                        //Getting persona externa data and creating object

                                        List<Persona> personas = new ArrayList<>();

                                        // Mirrors the internal branch but calls
                                        // consultarPersonalExterno and unwraps personal_externo.
                                        requestParams = new HashMap<String, Object>();
                                        requestParams.put("metodows", "consultarPersonalExterno");
                                        requestParams.put("tipo_documento", persona.getTipoDocumento());
                                        requestParams.put("documento", persona.getDocumento().longValue());
                                        // Sent with the same fixed service argument and student
                                        // credentials as every other call.
                                        serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", estudianteUis.getId() + "", estudianteUis.getPassword());

                                        if (serviceResponse != null && serviceResponse.size() > 0) {

                                            //Unwrapping each entry of the service response
                                            SoapObject data = null;

                                            for (SoapObject entry : serviceResponse) {

                                                try {
                                                    if (entry.getProperty("personal_externo") != null) {
                                                        data = (SoapObject) entry.getProperty("personal_externo");
                                                    }
                                                } catch (Exception e) {
                                                    data = entry;
                                                }

                                                // Same field mapping as the internal lookup, so both
                                                // kinds of persona look alike to the list binder.
                                                Persona p = new Persona();

                                                p.setTipoDocumento(new CampusCatalog().readTrimmedString(data, "tipoDocumento"));
                                                p.setDocumento(new CampusCatalog().readLong(data, "documentoIdentidad"));
                                                p.setPrimerApellido(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(data, "primerApellido")));
                                                p.setSegundoApellido(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(data, "segundoApellido")));
                                                p.setPrimerNombre(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(data, "primerNombre")));
                                                p.setSegundoNombre(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(data, "segundoNombre")));
                                                p.setTipoPersona(new CampusCatalog().readTrimmedString(data, "tipoPersona"));

                                                personas.add(p);
                                            }
                                        }

                                        if (personas != null && personas.size() > 0) {

                                            // Cached under the BigDecimal amount, the same key the
                                            // internal branch uses.
                                            personasCache.put(director.getAmount(), personas.get(0));
                                            director.setDirector(personasCache.get(director.getAmount()));
                                        }
                                    }
                                }

                                //getting clase director data and adding it to object
                                director.setNote(claseDirectorCache.get(director.getDuration()));

                                //All done with setting information
                            }
                        }


                        // Same cache-first pattern as directores: the service is asked only when
                        // no non-empty list is stored for this record id.
                        if (calificadoresCache.get(sustentacion.getId()) == null) {
                            //getting calificadores and creating the objects

                            List<Internship> calificadores = new ArrayList<>();

                            // consultarCalificadores takes the same codigo_trabajo parameter as
                            // the directores request.
                            requestParams = new HashMap<String, Object>();
                            requestParams.put("metodows", "consultarCalificadores");
                            requestParams.put("codigo_trabajo", sustentacion.getId());
                            serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", estudianteUis.getId() + "", estudianteUis.getPassword());

                            // Empty or null responses leave the list empty and uncached.
                            if (serviceResponse != null && serviceResponse.size() > 0) {

                                //Unwrapping each entry of the service response
                                SoapObject data = null;

                                for (SoapObject entry : serviceResponse) {

                                    try {
                                        if (entry.getProperty("calificadores") != null) {
                                            data = (SoapObject) entry.getProperty("calificadores");
                                        }
                                    } catch (Exception e) {
                                        data = entry;
                                    }

                                    // Mapping traced for one row: tipoCalificador goes to
                                    // originCode, documentoIdentidad to amount,
                                    // tipoDocumentoIdentidad to title, claseCalificador to
                                    // categoryCode, notaNumerica to total and notaCualitativa to
                                    // location.
                                    Internship calificador = new Internship();
                                    calificador.setId(new CampusCatalog().readInteger(data, "codigoTrabajoGrado"));
                                    calificador.setOriginCode(new CampusCatalog().readTrimmedString(data, "tipoCalificador"));
                                    calificador.setAmount(new CampusCatalog().readBigDecimal(data, "documentoIdentidad"));
                                    calificador.setTitle(new CampusCatalog().readTrimmedString(data, "tipoDocumentoIdentidad"));
                                    calificador.setCategoryCode(new CampusCatalog().readTrimmedString(data, "claseCalificador"));
                                    calificador.setTotal(new CampusCatalog().readBigDecimal(data, "notaNumerica"));
                                    calificador.setLocation(new CampusCatalog().readTrimmedString(data, "notaCualitativa"));

                                    calificadores.add(calificador);
                                }
                            }

                            // Only a non-empty list is cached; an empty one is requested again on
                            // the next reload.
                            if (calificadores != null && calificadores.size() > 0) {

                                // Keyed by record id, parallel to directoresCache.
                                calificadoresCache.put(sustentacion.getId(), calificadores);
                            }
                        }

                        //filling the main calificadores object from cache
                        calificadores = calificadoresCache.get(sustentacion.getId());

                        //Setting persona data for calificadores
                        if (calificadores != null) {
                            // Same persona step as for directores, but with no clase label lookup;
                            // the class shown later comes from the Internship itself.
                            for (Internship calificador :
                                    calificadores) {

                                //setting person data
                                //getting calificador person data
                                if (personasCache.get(calificador.getAmount()) != null) {
                                    // Personas found for directores earlier in this pass are
                                    // reused here through the shared cache.
                                    calificador.setDirector(personasCache.get(calificador.getAmount()));
                                }
                                else {
                                    // Placeholder from the calificador's own document data, kept
                                    // when the lookup finds nothing.
                                    Persona persona = new Persona();
                                    persona.setTipoDocumento(calificador.getTitle());
                                    // Fractional part of the BigDecimal document number is dropped
                                    // by longValue.
                                    persona.setDocumento(calificador.getAmount().longValue());
                                    calificador.setDirector(persona);

                                    // Only "I" and "E" trigger a lookup; any other origin code
                                    // keeps the placeholder with no name.
                                    if (calificador.getOriginCode().equals("I")) {
                                        //Getting persona interna data and creating object

                                        List<Persona> personas = new ArrayList<>();

                                        // Same internal lookup as for directores, keyed by
                                        // document type and number.
                                        requestParams = new HashMap<String, Object>();
                                        requestParams.put("metodows", "consultarPersonalInterno");
                                        requestParams.put("tipo_documento", persona.getTipoDocumento());
                                        requestParams.put("documento", persona.getDocumento().longValue());
                                        // Overwrites the shared request and response fields again.
                                        serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", estudianteUis.getId() + "", estudianteUis.getPassword());

                                        if (serviceResponse != null && serviceResponse.size() > 0) {

                                            //Unwrapping each entry of the service response
                                            SoapObject data = null;

                                            // Rows are unwrapped from personal_interno when
                                            // possible.
                                            for (SoapObject entry : serviceResponse) {

                                                try {
                                                    if (entry.getProperty("personal_interno") != null) {
                                                        data = (SoapObject) entry.getProperty("personal_interno");
                                                    }
                                                } catch (Exception e) {
                                                    data = entry;
                                                }

                                                // Name parts are trimmed and capitalized before
                                                // storage.
                                                Persona p = new Persona();

                                                p.setTipoDocumento(new CampusCatalog().readTrimmedString(data, "tipoDocumento"));
                                                p.setDocumento(new CampusCatalog().readLong(data, "documentoIdentidad"));
                                                p.setPrimerApellido(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(data, "primerApellido")));
                                                p.setSegundoApellido(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(data, "segundoApellido")));
                                                p.setPrimerNombre(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(data, "primerNombre")));
                                                p.setSegundoNombre(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(data, "segundoNombre")));
                                                p.setTipoPersona(new CampusCatalog().readTrimmedString(data, "tipoPersona"));

                                                personas.add(p);
                                            }
                                        }

                                        // First row only, cached under the calificador's amount.
                                        if (personas != null && personas.size() > 0) {

                                            personasCache.put(calificador.getAmount(), personas.get(0));
                                            calificador.setDirector(personasCache.get(calificador.getAmount()));
                                        }

                                    } else if (calificador.getOriginCode().equals("E")) {
                                        //Getting persona externa data and creating object

                                        List<Persona> personas = new ArrayList<>();

                                        // External lookup via consultarPersonalExterno, same
                                        // parameters as the internal one.
                                        requestParams = new HashMap<String, Object>();
                                        requestParams.put("metodows", "consultarPersonalExterno");
                                        requestParams.put("tipo_documento", persona.getTipoDocumento());
                                        requestParams.put("documento", persona.getDocumento().longValue());
                                        // Same credentials as every other call in this pass.
                                        serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", estudianteUis.getId() + "", estudianteUis.getPassword());

                                        if (serviceResponse != null && serviceResponse.size() > 0) {

                                            //Unwrapping each entry of the service response
                                            SoapObject data = null;

                                            // Rows are unwrapped from personal_externo when
                                            // possible.
                                            for (SoapObject entry : serviceResponse) {

                                                try {
                                                    if (entry.getProperty("personal_externo") != null) {
                                                        data = (SoapObject) entry.getProperty("personal_externo");
                                                    }
                                                } catch (Exception e) {
                                                    data = entry;
                                                }

                                                // Same persona field mapping as the other three
                                                // lookups.
                                                Persona p = new Persona();

                                                p.setTipoDocumento(new CampusCatalog().readTrimmedString(data, "tipoDocumento"));
                                                p.setDocumento(new CampusCatalog().readLong(data, "documentoIdentidad"));
                                                p.setPrimerApellido(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(data, "primerApellido")));
                                                p.setSegundoApellido(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(data, "segundoApellido")));
                                                p.setPrimerNombre(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(data, "primerNombre")));
                                                p.setSegundoNombre(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(data, "segundoNombre")));
                                                p.setTipoPersona(new CampusCatalog().readTrimmedString(data, "tipoPersona"));

                                                personas.add(p);
                                            }
                                        }

                                        // First row only, cached and attached to the calificador.
                                        if (personas != null && personas.size() > 0) {

                                            personasCache.put(calificador.getAmount(), personas.get(0));
                                            calificador.setDirector(personasCache.get(calificador.getAmount()));
                                        }
                                    }
                                }
                            }
                        }

                        // Third cache-first group: the student works linked to this record.
                        if (trabajosEstudianteCache.get(sustentacion.getId()) == null) {

                            //Getting trabajos estudiante: codigo estudiante, programa, fecha and trabajo
                            List<ThesisReview> thesisReviews = new ArrayList<>();

                            // consultaTrabajosEstudiante also takes codigo_trabajo, the record id.
                            requestParams = new HashMap<String, Object>();
                            requestParams.put("metodows", "consultaTrabajosEstudiante");
                            requestParams.put("codigo_trabajo", sustentacion.getId());
                            serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", estudianteUis.getId() + "", estudianteUis.getPassword());

                            // Null or empty response leaves the list empty and uncached.
                            if (serviceResponse != null && serviceResponse.size() > 0) {

                                //Unwrapping each entry of the service response
                                SoapObject data = null;
                                for (SoapObject entry : serviceResponse) {

                                    try {
                                        if (entry.getProperty("trabajos_estudiante") != null) {
                                            data = (SoapObject) entry.getProperty("trabajos_estudiante");
                                        }
                                    } catch (Exception e) {
                                        data = entry;
                                    }

                                    // Mapping traced for one row: codigoEstudiante goes to id,
                                    // codigoPrograma to score, fechaRegistro to reviewDate,
                                    // codigoTrabajoGrado to rank. A row with codigoEstudiante
                                    // 2150001 and codigoPrograma 25 later looks up student 2150001
                                    // and program 25.
                                    ThesisReview tt = new ThesisReview();

                                    tt.setId(new CampusCatalog().readInteger(data, "codigoEstudiante"));
                                    tt.setScore(new CampusCatalog().readInteger(data, "codigoPrograma"));
                                    tt.setReviewDate(new CampusCatalog().readDate(data, "fechaRegistro"));
                                    tt.setRank(new CampusCatalog().readInteger(data, "codigoTrabajoGrado"));

                                    thesisReviews.add(tt);
                                }
                            }
                            // Only a non-empty list is cached under the record id.
                            if (thesisReviews != null && thesisReviews.size() > 0) {

                                trabajosEstudianteCache.put(sustentacion.getId(), thesisReviews);
                            }
                        }

                        //populating the trabajos estudiantes object from cache
                        trabajosEstudiante = trabajosEstudianteCache.get(sustentacion.getId());


                        //filling the main object
                        if (trabajosEstudiante != null) {
                            // For each work, the student's name goes into verdict and the program
                            // name into notes; both are read by the list binder.
                            for (ThesisReview trabajo : trabajosEstudiante) {

                                //getting estudiante Data

                                if (estudiantesCache.get(trabajo.getId()) != null) {

                                    // Uses the cached student's getFullName, which covers students
                                    // passed in through mapEstudianteH.
                                    trabajo.setVerdict(estudiantesCache.get(trabajo.getId()).getFullName());
                                }
                                else {

                                    // Lookup by student code through consultaEstudianteUisActivo.
                                    List<Student> estudiantes = new ArrayList<>();

                                    requestParams = new HashMap<String, Object>();
                                    requestParams.put("metodows", "consultaEstudianteUisActivo");
                                    requestParams.put("codigo_estudiante", trabajo.getId());
                                    // Same fixed service argument and credentials as the other
                                    // calls.
                                    serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", estudianteUis.getId() + "", estudianteUis.getPassword());

                                    if (serviceResponse != null && serviceResponse.size() > 0) {

                                        //Unwrapping each entry of the service response
                                        SoapObject data = null;

                                        // Rows are unwrapped from estudiante_uis_activo when
                                        // possible.
                                        for (SoapObject entry : serviceResponse) {

                                            try {
                                                if (entry.getProperty("estudiante_uis_activo") != null) {
                                                    data = (SoapObject) entry.getProperty("estudiante_uis_activo");
                                                }
                                            } catch (Exception e) {
                                                data = entry;
                                            }
                                            // Only the four name parts are read; the other Student
                                            // fields stay unset in the cached object.
                                            Student s = new Student();

                                            s.setFirstLastName(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(data, "primerApellido")));
                                            s.setSecondLastName(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(data, "segundoApellido")));
                                            s.setFirstName(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(data, "primerNombre")));
                                            s.setSecondName(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(data, "segundoNombre")));

                                            estudiantes.add(s);
                                        }
                                    }

                                    // First row only; once cached, the same student code needs no
                                    // further call.
                                    if (estudiantes != null && estudiantes.size() > 0) {

                                        estudiantesCache.put(trabajo.getId(), estudiantes.get(0));
                                        trabajo.setVerdict(estudiantesCache.get(trabajo.getId()).getFullName());
                                    } else {
                                        // A student who is no longer active is listed without a name.
                                        trabajo.setVerdict("");
                                    }
                                }

                                //Getting nombre de programa data and assigning it to trabajo estudiante
                                if (programaNamesCache.get(trabajo.getScore()) != null) {
                                    // Cached program name, which may be an empty string from an
                                    // earlier lookup that found nothing.
                                    trabajo.setNotes(programaNamesCache.get(trabajo.getScore()));
                                }
                                else {

                                    // Stays empty when no response entry has nombre_programa.
                                    String programa = "";

                                    requestParams = new HashMap<String, Object>();
                                    requestParams.put("metodows", "consultarNombrePrograma");
                                    requestParams.put("codigo_programa", trabajo.getScore());
                                    serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", estudianteUis.getId() + "", estudianteUis.getPassword());


                                    // The name is read straight from each top-level entry with no
                                    // unwrapping; with several matching entries the last one wins,
                                    // and failures on an entry are ignored.
                                    if (serviceResponse != null && serviceResponse.size() > 0) {
                                        for (SoapObject entry : serviceResponse) {

                                            try {
                                                if (entry.getProperty("nombre_programa") != null) {
                                                    programa = new CampusCatalog().readTrimmedString(entry, "nombre_programa");
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                    // Cached even when empty, unlike every other lookup here, so a
                                    // program with no name is not requested again.
                                    programaNamesCache.put(trabajo.getScore(), programa);

                                    trabajo.setNotes(programaNamesCache.get(trabajo.getScore()));
                                }
                                //Done getting the programa
                            }
                        }

                        // Reached only if all three groups completed; any exception above skips
                        // it.
                        loaded = true;
                    }
                } catch (Exception e) {
                    // Every failure is logged before it is classified.
                    Log.e("error", e.toString());
                    // The lowercase toString check matches any exception from the java.net
                    // package, because toString starts with the class name;
                    // "java.net.UnknownHostException: host" matches. Anything else, such as a
                    // NullPointerException from a missing record, goes to ProblemaActivity.
                    if (e != null && (e.toString().toLowerCase().contains("java.net") || e instanceof SocketTimeoutException
                            || e instanceof SocketException || e instanceof ConnectException || e instanceof UnknownHostException)) {

                        // The no-connection snackbar is anchored on the student name view and the
                        // screen stays open.
                        VerificarConexionInternet vci = new VerificarConexionInternet();
                        vci.showNoConnectionSnackbar(estudianteView);
                    } else {
                        // Non-network failures leave this screen for ProblemaActivity and finish
                        // it.
                        Intent intent = new Intent(DetalleSustentacionActivity.this, ProblemaActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

                // No result value; the outcome is carried by loaded and the list fields.
                return null;
            }

            // Binds only when the background step set loaded and a record exists; otherwise every
            // view keeps its earlier content.
            @Override
            protected void onLoadFinished() {
                if (loaded && sustentacion != null) {

                    // A missing title shows as blank. The state and site are trimmed before
                    // formatting, so they must not be null.
                    tituloView.setText(getString(R.string.titulo) + " " + new CampusCatalog().capitalize(sustentacion.getDetail().getModality() != null ? sustentacion.getDetail().getModality() : ""));
                    // The record id is shown as is, after the codigoTrabajo label.
                    codigoTrabajoView.setText(getString(R.string.codigoTrabajo) + ": " + sustentacion.getId());
                    // The state text comes from the detail's getPhone value, trimmed and
                    // capitalized.
                    estadoView.setText(getString(R.string.estado) + " " + new CampusCatalog().capitalize(sustentacion.getDetail().getPhone().trim()));
                    // Project grade: a non-blank address wins, trimmed; otherwise weight is used;
                    // with neither, the view is left unchanged. Example: address " 4.5 " shows
                    // 4.5, and a blank address with weight 4.2 shows 4.2.
                    if (sustentacion.getDetail().getAddress() != null && !sustentacion.getDetail().getAddress().trim().equals("")) {
                        notaProyectoView.setText(getString(R.string.notaProyecto) + " " + sustentacion.getDetail().getAddress().trim().trim());
                    }
                    else if (sustentacion.getDetail().getWeight() != null) {
                        notaProyectoView.setText(getString(R.string.notaProyecto) + " " + sustentacion.getDetail().getWeight());
                    }
                    // Registration date comes from getLocation and is shown without
                    // capitalization.
                    fechaRegistroView.setText(getString(R.string.fechaRegistro) + " " + sustentacion.getLocation());
                    // The second state line reads getStatusName, trimmed before capitalizing.
                    estadoSustentacionView.setText(getString(R.string.estado) + " " + new CampusCatalog().capitalize(sustentacion.getStatusName().trim()));
                    // Scheduled date, hour and graduation date come from getPhase, getResolution
                    // and getRoom respectively.
                    fechaProgramadaView.setText(getString(R.string.fechaProgramada) + " " + new CampusCatalog().capitalize(sustentacion.getPhase()));
                    horaProgramadaView.setText(getString(R.string.horaProgramada) + " " + new CampusCatalog().capitalize(sustentacion.getResolution()));
                    fechaGradoView.setText(getString(R.string.fechaGrado) + " " + new CampusCatalog().capitalize(sustentacion.getRoom()));
                    // Site observations come from getArea, trimmed before capitalizing.
                    sitioView.setText(getString(R.string.observacionesSitio) + " " + new CampusCatalog().capitalize(sustentacion.getArea().trim()));

                    // A non-empty list shows the list view and hides the placeholder card;
                    // otherwise the reverse.
                    if (directores != null && directores.size() > 0) {

                        lvDirectores.setVisibility(View.VISIBLE);
                        noDirectoresCard.setVisibility(View.GONE);

                        // Anonymous ItemAdapter over the director list, with one items_directores
                        // row per Jury.
                        lvDirectores.setAdapter(new ItemAdapter(directores, R.layout.items_directores, DetalleSustentacionActivity.this) {

                            // Row views are looked up again on every bind; these fields only hold
                            // the row currently being bound.
                            TextView documentoView, nombreView, tipoView, claseView;

                            @Override
                            public void bindView(Object item, View view) {
                                if (item != null) {

                                    documentoView = (TextView) view.findViewById(R.id.tvDocumentoDirector);
                                    nombreView = (TextView) view.findViewById(R.id.tvNombreDirector);
                                    tipoView = (TextView) view.findViewById(R.id.tvTipoDirector);
                                    claseView = (TextView) view.findViewById(R.id.tvClaseDirector);

                                    // Document shown as title, a dash, then amount: title X with
                                    // amount 91234567 displays X-91234567.
                                    documentoView.setText(getString(R.string.documentoDirector) + " " + ((Jury) item).getTitle() + "-" + ((Jury) item).getAmount());
                                    // The name comes from the attached persona, either a looked-up
                                    // one or the placeholder.
                                    nombreView.setText(getString(R.string.nombreDirector) + " " + new CampusCatalog().capitalizeWords(((Jury) item).getDirector().getNombreCompleto().trim()));
                                    // Type label uses getOrigin, while the lookup branch above
                                    // tested getOriginCode.
                                    tipoView.setText(getString(R.string.tipoDirector) + " " + new CampusCatalog().capitalize(((Jury) item).getOrigin().trim()));
                                    // Clase text is the note set from claseDirectorCache during
                                    // the background step.
                                    claseView.setText(getString(R.string.claseDirector) + " " + new CampusCatalog().capitalize(((Jury) item).getNote().trim()));
                                }
                            }
                        });

                        // Runs after setAdapter so the helper can see the rows it sizes the list
                        // from.
                        ListViewUtils.setListViewHeightBasedOnChildren(lvDirectores);
                    }
                    else {
                        // No directors: placeholder card shown, list removed from the layout.
                        noDirectoresCard.setVisibility(View.VISIBLE);
                        lvDirectores.setVisibility(View.GONE);
                    }

                    // Same show/hide rule as the directores list.
                    if (calificadores != null && calificadores.size() > 0) {

                        lvCalificadores.setVisibility(View.VISIBLE);
                        noCalificadoresCard.setVisibility(View.GONE);

                        // Anonymous ItemAdapter over the calificadores, with one
                        // items_calificadores row each.
                        lvCalificadores.setAdapter(new ItemAdapter(calificadores, R.layout.items_calificadores, DetalleSustentacionActivity.this) {


                            // Fields hold only the row being bound; views are looked up again each
                            // time.
                            TextView documentoView, nombreView, tipoView, claseView, notaNumericaView, notaCualitativaView;

                            @Override
                            public void bindView(Object item, View view) {
                                if (item != null) {

                                    documentoView = (TextView) view.findViewById(R.id.tvDocumentoCalificador);
                                    nombreView = (TextView) view.findViewById(R.id.tvNombreCalificador);
                                    tipoView = (TextView) view.findViewById(R.id.tvTipoCalificador);
                                    claseView = (TextView) view.findViewById(R.id.tvClaseCalificador);
                                    notaNumericaView = (TextView) view.findViewById(R.id.tvNotaNumericaCalificador);
                                    notaCualitativaView = (TextView) view.findViewById(R.id.tvNotaCualitativaCalificador);

                                    // Document, name and type reuse the director labels; only the
                                    // clase and the two grades have calificador labels.
                                    documentoView.setText(getString(R.string.documentoDirector) + " " + ((Internship) item).getTitle() + "-" + ((Internship) item).getAmount());
                                    nombreView.setText(getString(R.string.nombreDirector) + " " + new CampusCatalog().capitalizeWords(((Internship) item).getDirector().getNombreCompleto().trim()));
                                    tipoView.setText(getString(R.string.tipoDirector) + " " + new CampusCatalog().capitalize(((Internship) item).getOrigin().trim()));
                                    // Clase text comes from getCategoryName, while the background
                                    // step stored claseCalificador through setCategoryCode.
                                    claseView.setText(getString(R.string.claseCalificador) + " " + new CampusCatalog().capitalize(((Internship) item).getCategoryName().trim()));
                                    // Numeric grade is the BigDecimal read from notaNumerica; the
                                    // qualitative grade is the notaCualitativa text stored as
                                    // location.
                                    notaNumericaView.setText(getString(R.string.notaNumericaCalificador) + " " + ((Internship) item).getTotal());
                                    notaCualitativaView.setText(getString(R.string.notaCualitativaCalificador) + " " + ((Internship) item).getLocation());
                                }
                            }
                        });

                        // Sized after the adapter is set, as with the directores list.
                        ListViewUtils.setListViewHeightBasedOnChildren(lvCalificadores);
                    }
                    else {
                        // No calificadores: placeholder card shown, list removed.
                        noCalificadoresCard.setVisibility(View.VISIBLE);
                        lvCalificadores.setVisibility(View.GONE);
                    }

                    // Student works have no placeholder card; the list is simply hidden when
                    // empty.
                    if (trabajosEstudiante != null && trabajosEstudiante.size() > 0) {

                        lvTrabajosEstudiante.setVisibility(View.VISIBLE);

                        // Anonymous ItemAdapter with one items_estudiantes row per ThesisReview.
                        lvTrabajosEstudiante.setAdapter(new ItemAdapter(trabajosEstudiante, R.layout.items_estudiantes, DetalleSustentacionActivity.this) {

                            TextView codigoView, nombreView, programaView;

                            @Override
                            public void bindView(Object item, View view) {
                                if (item != null) {

                                    codigoView = (TextView) view.findViewById(R.id.tvCodigoEstudiante);
                                    nombreView = (TextView) view.findViewById(R.id.tvNombreEstudiante);
                                    programaView = (TextView) view.findViewById(R.id.tvProgramaEstudiante);

                                    // Student code comes from getId; the name is the verdict, an
                                    // empty string for a student not found active.
                                    codigoView.setText(getString(R.string.codigoEstudiantil) + " " + ((ThesisReview) item).getId());
                                    nombreView.setText(getString(R.string.nombreEstudiantil) + " " + new CampusCatalog().capitalizeWords(((ThesisReview) item).getVerdict().trim()));
                                    // Program name comes from notes, which may be empty when the
                                    // program lookup found nothing.
                                    programaView.setText(getString(R.string.programaEstudiantil) + " " + new CampusCatalog().capitalize(((ThesisReview) item).getNotes().trim()));
                                }
                            }
                        });

                        // Sized after the adapter is set, like the other two lists.
                        ListViewUtils.setListViewHeightBasedOnChildren(lvTrabajosEstudiante);
                    }
                    else {
                        lvTrabajosEstudiante.setVisibility(View.GONE);
                    }
                }
            }
        }.execute();
    }

    /**
     * A pause that is not a finish starts a countdown; if the screen is not resumed in time it
     * opens InactividadActivity and finishes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // A new Timer replaces the reference on every pause; onResume cancels and clears it before
        // the next pause.
        inactivityTimer = new Timer();
        // When finishing, the fresh timer is cancelled at once so nothing fires after the screen
        // is gone.
        if (isFinishing()) {
            if (inactivityTimer != null) {
                inactivityTimer.cancel();
                inactivityTimer = null;
            }
        }
        else {
            // Timer task body: opens the inactivity screen and finishes this one, running on the
            // timer's own thread.
            ScheduledTask timeTask = new ScheduledTask() {
                @Override
                public void run() {
                    Intent intent = new Intent(DetalleSustentacionActivity.this, InactividadActivity.class);
                    startActivity(intent);
                    DetalleSustentacionActivity.this.finish();
                }
            };
            // 300000 ms is 300 s, so five minutes away from the screen ends the session view.
            inactivityTimer.schedule(timeTask, 300000);
        }
    }

    /**
     * Coming back before the five minutes pass cancels the pending task, so the screen stays open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (inactivityTimer != null) {
            inactivityTimer.cancel();
            inactivityTimer = null;
        }
    }
}
