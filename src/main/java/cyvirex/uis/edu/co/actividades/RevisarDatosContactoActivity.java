/*
 * Loads a student's contact details from a SOAP service, lets the student edit them, and sends
 * them back. The editable details are address, phone, email, country, department and municipality,
 * plus sede, modality and shift for one database name. onCreate reads the carried extras, then a
 * loading task runs loadContactData to fill contactData and copy it into the inputs. Each picker
 * button calls a fetch method that fills a list of Note items and opens a search dialog. A click
 * in that dialog writes a code and a name into contactData and clears the choices that depend on
 * it. saveContactData validates and posts contactData, and back navigation returns every carried
 * extra to the menu activity.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.ClassSection;
import cyvirex.uis.edu.co.model.Estudiante;
import cyvirex.uis.edu.co.model.Evento;
import cyvirex.uis.edu.co.model.Note;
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
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * The button handlers, the search dialogs and the loading task bodies all share the lookup lists,
 * contactData, requestParams and serviceResponse through the fields below.
 */
public class RevisarDatosContactoActivity extends AppCompatActivity {
    /**
     * studentNameView also serves as the anchor view for every connection snackbar the class
     * shows.
     */
    private TextView studentNameView, programView, correspondenceText, correspondenceNoteView;
    /**
     * The country, department, municipality, sede, modality and shift inputs show names only. The
     * matching codes live in contactData, and validateForm checks both the code and the text.
     */
    private EditText municipioInput, departmentInput, countryInput, addressInput, emailInput, phoneInput, sedeInput, modalidadInput, jornadaInput;
    private Button municipioButton, departmentButton, countryButton, confirmButton, sedeButton, modalidadButton, jornadaButton;
    private LinearLayout sedeLayout, modalidadLayout, jornadaLayout;
    /**
     * Each fetch method assigns a new list to its field, so code must read the field after a fetch
     * rather than keep an earlier reference. The dialog click handlers index these fields by
     * position.
     */
    ArrayList<Note> countries, departments, municipalities, sedes, modalities, shifts;
    /**
     * Only the catch in loadContactData sets this to true. While it is true, every picker button
     * and the confirm button show a no-connection snackbar instead of acting.
     */
    private boolean loadFailed;
    /**
     * Created in onPause to schedule the inactivity screen, and cancelled and cleared in onResume.
     */
    private Timer inactivityTimer;
    /**
     * These counts arrive in onCreate's extras and are written back unchanged in onBackPressed. No
     * other method in this class reads them.
     */
    private Integer studentLevel, authorizedCredits, contextCredits, technicalCredits, levelCredits, planContextCredits, planTechnicalCredits;
    /**
     * The id and password of this Student go with every service call. getProfile().getCode() is
     * sent as the program code, and getDatabaseName() selects the sede, modality and shift branch.
     */
    private Student student;
    private Period period;
    /**
     * contactData holds the form state. Label is the address, Teacher the phone and Code the
     * email. GroupNumber is the municipality code, and the instructor's Titulo is its name. The
     * instructor's Inicio and Lugar are the department code and name, and Fin and Descripcion are
     * the country code and name. Capacity and Note are the sede code and name, PeriodCode and
     * PeriodName the modality, and ShiftCode and ShiftName the shift.
     */
    private ClassSection contactData;
    /**
     * Defaults to false in onCreate when the extra is absent, becomes true only after a successful
     * save, and travels back to the menu in onBackPressed.
     */
    private Boolean contactDataConfirmed;
    /**
     * Like the counts above, these subject lists are only carried through, from onCreate's extras
     * to onBackPressed's bundle.
     */
    private ArrayList<Project> completedSubjects;
    private ArrayList<Estudiante> possibleSubjects, contextSubjects, electiveSubjects, freeSubjects;
    /**
     * Rebuilt as a new map before each service call, so keys from one request never carry into the
     * next.
     */
    private Map<String, Object> requestParams;
    /**
     * Overwritten by every service call. Code that loops over one reply while making nested calls
     * relies on the loop having captured the earlier list reference.
     */
    private List<SoapObject> serviceResponse = null;

    /**
     * Has two modes, chosen by cache. With "S" it reloads every country in a loading task and then
     * opens the country dialog. With any other value, null included, it loads on the calling
     * thread with the given name filter and returns the filled field.
     */
    private ArrayList<Note> fetchCountries(String filter, String cache){
        try{
            // Only the exact string "S" selects the loading task path. The picker buttons pass
            // "S", and the dialog filters pass "N".
            if(cache != null && cache.equals("S")){
                new LoadingTask(this){
                    @Override
                    protected Void runInBackground(Void... params) {
                        // The list must be replaced before loadCountries runs, because
                        // loadCountries appends to the field and never clears it.
                        countries = new ArrayList<>();
                        loadCountries(null);
                        return null;
                    }

                    @Override
                    protected void onLoadFinished() {
                        // The dialog is built over the countries field that runInBackground just
                        // replaced and filled.
                        showCountryDialog();
                    }
                }.execute();
            } else {
                // A blank filter becomes null, so loadCountries sends no nombre_pais key. For
                // example, "   " gives an unfiltered request.
                if(filter == null || filter.trim().equals(""))
                    filter = null;
                countries = new ArrayList<>();
                // This path is used by the dialog filter, which reads the countries field again
                // once the call returns.
                loadCountries(filter);
            }
        }catch(Exception e){
            Log.e("error",e.toString());
            // The error is treated as a connection problem if its text contains "java.net" or its
            // type is one of the four socket exceptions. A SocketTimeoutException matches both
            // tests, because its toString begins with its java.net class name. Any other exception
            // opens ProblemaActivity and closes this screen.
            if (e != null && (e.toString().toLowerCase().contains("java.net")||e instanceof SocketTimeoutException||e instanceof SocketException||e instanceof ConnectException||e instanceof UnknownHostException)) {
                new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
            } else {
                Intent intent2 = new Intent(RevisarDatosContactoActivity.this, ProblemaActivity.class);
                startActivity(intent2);
                finish();
            }
        }
        // In "S" mode the reload happens in the loading task, so the list returned here may not be
        // the one the dialog shows. Callers shown ignore the return value and read the field.
        return countries;
    }

    /**
     * Builds the sede list for the student's program. For each reply it takes codigoSeccional as
     * the id, makes a second call for that sede's name, and keeps only the first Note for each id.
     * The results are appended to the sedes field.
     */
    private void loadSedes(String filter){
        try{
            requestParams = new HashMap<String, Object>();
            requestParams.put("metodows","consultarSedeIpred");
            requestParams.put("codigo_programa", student.getProfile().getCode());
            // Only a non-blank filter adds nombre_sede, so the service does the name filtering for
            // sedes.
            if(filter != null && !filter.trim().equals("")){
                requestParams.put("nombre_sede",filter.trim());
            }
            // Every service call sends the method name under "metodows" plus the student id and
            // password, through the "JEE8" target. The response is a list of SoapObject
            // replies.
            serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", student.getId() + "", student.getPassword());
            // Results go into a local list and reach sedes only at the end, so an exception
            // partway through adds nothing to sedes.
            ArrayList<Note> sedesTemp = new ArrayList<>();
            if(serviceResponse != null && serviceResponse.size()>0){
                SoapObject objeto2 = null;
                SoapObject objeto3 = null;
                // The enhanced for evaluates serviceResponse once. The per-sede name call that
                // reassigns the field inside the loop therefore does not change which replies are
                // iterated.
                for (SoapObject objeto : serviceResponse) {
                    try{
                        if (objeto.getProperty("sede_ipred") != null) {
                            objeto2 = (SoapObject) objeto.getProperty("sede_ipred");
                        } else {
                            objeto2 = objeto3;
                        }
                    }catch(Exception e){
                        // When getProperty throws, the reply itself is taken as the sede record.
                        objeto2 = objeto;
                    }
                    Note s=new Note();
                    s.setId(new CampusCatalog().readInteger(objeto2,"codigoSeccional"));
                    // A sede with no code aborts the whole load. The catch at the end only logs
                    // it, so sedes stays empty.
                    if(s.getId()==null)
                        throw new Exception();
                    requestParams = new HashMap<String, Object>();
                    requestParams.put("metodows","consultarNombreSeccional");
                    requestParams.put("codigo_seccional",s.getId());
                    // One name lookup per reply means n replies cost n + 1 service calls. For
                    // example, four sede replies make five calls in total.
                    serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", student.getId() + "", student.getPassword());
                    if(serviceResponse != null && serviceResponse.size()>0){
                        try{
                            objeto3 = serviceResponse.get(0);
                            // Any failure reading the name is rethrown, so one bad name reply also
                            // aborts the load and leaves sedes empty.
                            s.setText(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(objeto3, "nombre_seccional_unica")));
                        }catch(Exception e){
                            throw new Exception(e);
                        }
                    } else {
                        objeto3 = null;
                    }
                    // Duplicates are matched by id, and the first one found wins. Replies with ids
                    // 3, 5, 3 give two Notes, 3 then 5.
                    if(sedesTemp!=null && sedesTemp.size()>0){
                        boolean existe=false;
                        for(Note seccional:sedesTemp){
                            if(seccional.getId().intValue() == s.getId().intValue()){
                                existe=true;
                                break;
                            }
                        }
                        if(!existe)
                            sedesTemp.add(s);
                    }
                    else{
                        sedesTemp.add(s);
                    }
                }
            }
            sedes.addAll(sedesTemp);
        }catch(Exception e){
            // Unlike the other loaders, this catch only logs, with no snackbar and no
            // ProblemaActivity. When fetchSedes calls it with "S", the empty list leads to the
            // noSedes alert.
            Log.e("EEEE",e.toString());
        }
    }

    /**
     * Returns false and shows the no-internet snackbar on the given view when the connection check
     * fails. Callers act only on true.
     */
    private boolean checkInternet(View view){
        boolean working = true;
        VerificarConexionInternet verificarConexionInternet = new VerificarConexionInternet();
        if(!verificarConexionInternet.isInternetAvailable(this)) {
            working = false;
            verificarConexionInternet.showNoInternetSnackbar(view);
        }
        return working;
    }

    /**
     * Works like fetchCountries, but in "S" mode it checks the reloaded list before opening a
     * dialog.
     */
    private ArrayList<Note> fetchSedes(String filter, String cache){
        try{
            if(cache != null && cache.equals("S")){
                new LoadingTask(this){
                    @Override
                    protected Void runInBackground(Void... params) {
                        sedes = new ArrayList<>();
                        loadSedes(null);
                        return null;
                    }

                    @Override
                    protected void onLoadFinished() {
                        // With at least one sede the search dialog opens. An empty list, which
                        // includes a load that failed, shows the noSedes message with one dismiss
                        // button instead.
                        if(sedes != null && sedes.size() > 0)
                            showSedeDialog();
                        else{
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(RevisarDatosContactoActivity.this);
                            builder
                                    .setMessage(RevisarDatosContactoActivity.this.getString(R.string.noSedes))
                                    .setCancelable(false)
                                    .setNegativeButton(RevisarDatosContactoActivity.this.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            builder.create().show();
                        }
                    }
                }.execute();
            } else {
                if(filter == null || filter.trim().equals(""))
                    filter = null;
                sedes = new ArrayList<>();
                loadSedes(filter);
            }
        }catch(Exception e){
            Log.e("error",e.toString());
            if (e != null && (e.toString().toLowerCase().contains("java.net")||e instanceof SocketTimeoutException||e instanceof SocketException||e instanceof ConnectException||e instanceof UnknownHostException)) {
                new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
            } else {
                Intent intent2 = new Intent(RevisarDatosContactoActivity.this, ProblemaActivity.class);
                startActivity(intent2);
                finish();
            }
        }
        return sedes;
    }

    /**
     * Appends one Note per reply to countries, in reply order, using codigo as the id and the
     * capitalized nombre as the text. Filtering is left to the service through nombre_pais, and
     * there is no duplicate check.
     */
    private void loadCountries(String filter){
        try{
            requestParams = new HashMap<String, Object>();
            requestParams.put("metodows","consultarPaises");
            if(filter != null && !filter.trim().equals("")){
                requestParams.put("nombre_pais",filter.trim());
            }
            serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", student.getId() + "", student.getPassword());
            SoapObject objeto2 = null;
            if(serviceResponse != null && serviceResponse.size()>0){
                for (SoapObject objeto : serviceResponse) {
                    try{
                        // Each reply is expected to wrap its record under "paises".
                        if (objeto.getProperty("paises") != null) {
                            objeto2 = (SoapObject) objeto.getProperty("paises");
                        }
                    }catch(Exception e){
                        // When getProperty throws, the reply itself is used as the record.
                        objeto2 = objeto;
                    }
                    Note country=new Note();
                    country.setId(new CampusCatalog().readInteger(objeto2,"codigo"));
                    country.setText(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(objeto2, "nombre")));
                    countries.add(country);
                }
            }
        }catch(Exception e){
            Log.e("error",e.toString());
            if (e != null && (e.toString().toLowerCase().contains("java.net")||e instanceof SocketTimeoutException||e instanceof SocketException||e instanceof ConnectException||e instanceof UnknownHostException)) {
                new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
            } else {
                Intent intent2 = new Intent(RevisarDatosContactoActivity.this, ProblemaActivity.class);
                startActivity(intent2);
                finish();
            }
        }
    }

    /**
     * Works the same way as fetchCountries for departments. With "S" it reloads every department
     * of the selected country and then opens the department dialog.
     */
    private ArrayList<Note> fetchDepartments(String filter, String cache){
        try{
            if(cache != null && cache.equals("S")){
                new LoadingTask(this){
                    @Override
                    protected Void runInBackground(Void... params) {
                        departments = new ArrayList<>();
                        loadDepartments(null);
                        return null;
                    }

                    @Override
                    protected void onLoadFinished() {
                        showDepartmentDialog();
                    }
                }.execute();
            } else {
                if(filter == null || filter.trim().equals(""))
                    filter = null;
                departments = new ArrayList<>();
                loadDepartments(filter);
            }
        }catch(Exception e){
            Log.e("error",e.toString());
            if (e != null && (e.toString().toLowerCase().contains("java.net")||e instanceof SocketTimeoutException||e instanceof SocketException||e instanceof ConnectException||e instanceof UnknownHostException)) {
                new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
            } else {
                Intent intent2 = new Intent(RevisarDatosContactoActivity.this, ProblemaActivity.class);
                startActivity(intent2);
                finish();
            }
        }
        return departments;
    }

    /**
     * Loads the departments of the country whose code is in getInstructor().getFin().
     * setupDepartmentButton checks that this code is set before the picker path can run.
     */
    private void loadDepartments(String filter){
        try{
            requestParams = new HashMap<String, Object>();
            requestParams.put("metodows","consultarDepartamentos");
            // The instructor object must exist here. loadContactData always creates it when a
            // reply arrives.
            requestParams.put("codigo_pais", contactData.getInstructor().getFin());
            if(filter != null && !filter.trim().equals("")){
                requestParams.put("nombre_departamento",filter.trim());
            }
            serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", student.getId() + "", student.getPassword());
            SoapObject objeto2 = null;
            if(serviceResponse != null && serviceResponse.size()>0){
                for (SoapObject objeto : serviceResponse) {
                    try{
                        if (objeto.getProperty("departamentos") != null) {
                            objeto2 = (SoapObject) objeto.getProperty("departamentos");
                        }
                    }catch(Exception e){
                        objeto2 = objeto;
                    }
                    Note department=new Note();
                    // Departments use codigoDepartamento and nombreDepartamento, not the codigo
                    // and nombre keys that countries and municipalities use.
                    department.setId(new CampusCatalog().readInteger(objeto2,"codigoDepartamento"));
                    department.setText(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(objeto2, "nombreDepartamento")));
                    departments.add(department);
                }
            }
        }catch(Exception e){
            Log.e("error",e.toString());
            if (e != null && (e.toString().toLowerCase().contains("java.net")||e instanceof SocketTimeoutException||e instanceof SocketException||e instanceof ConnectException||e instanceof UnknownHostException)) {
                new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
            } else {
                Intent intent2 = new Intent(RevisarDatosContactoActivity.this, ProblemaActivity.class);
                startActivity(intent2);
                finish();
            }
        }
    }

    /**
     * Loads the modalities offered for the student's program at the chosen sede. The request
     * carries no name, so filtering happens here, after the reply, against the derived modality
     * names.
     */
    private void loadModalities(String filter){
        try{
            requestParams = new HashMap<String, Object>();
            requestParams.put("metodows","consultarModalidadIpred");
            requestParams.put("codigo_programa", student.getProfile().getCode());
            // The sede code comes from contactData.getCapacity(), which the sede dialog sets and
            // setupModalityButton requires.
            requestParams.put("codigo_sede", contactData.getCapacity());
            serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", student.getId() + "", student.getPassword());
            SoapObject objeto2 = null;
            ArrayList<Note> modalidadesTemp = new ArrayList<>();
            if(serviceResponse != null && serviceResponse.size()>0){
                for (SoapObject objeto : serviceResponse) {
                    try{
                        if (objeto.getProperty("modalidad_ipred") != null) {
                            objeto2 = (SoapObject) objeto.getProperty("modalidad_ipred");
                        }
                    }catch(Exception e){
                        objeto2 = objeto;
                    }
                    boolean passes = true;
                    Note modality=new Note();
                    // The key is read exactly as "codigoModadlidad", and loadContactData uses the
                    // same spelling. The text must match the service's field name.
                    modality.setId(new CampusCatalog().readInteger(objeto2,"codigoModadlidad"));
                    ClassSection aux = new ClassSection();
                    aux.setPeriodCode(modality.getId());
                    // The display name is not read from the reply. A scratch ClassSection is given
                    // the modality code, and its getPeriodName() is capitalized.
                    modality.setText(new CampusCatalog().capitalize(aux.getPeriodName()));
                    // The match is a case-insensitive substring test on trimmed text. A filter of
                    // " CDE " matches the name "Abcdef", and a blank filter lets every modality
                    // through.
                    if (filter != null && !filter.trim().equals("")) {
                        if (modality.getText().toLowerCase().trim().contains(filter.toLowerCase().trim()))
                            passes = true;
                        else
                            passes = false;
                    }
                    if(passes){
                        // Duplicates are matched by modality id, and the first one wins.
                        if(modalidadesTemp!=null && modalidadesTemp.size()>0){
                            boolean existe=false;
                            for(Note modalidad:modalidadesTemp){
                                if(modalidad.getId().intValue() == modality.getId().intValue()){
                                    existe=true;
                                    break;
                                }
                            }
                            if(!existe)
                                modalidadesTemp.add(modality);
                        }
                        else{
                            modalidadesTemp.add(modality);
                        }
                    }
                }
            }
            // Results are appended, so fetchModalities must give the field a new list before each
            // load.
            modalities.addAll(modalidadesTemp);
        }catch(Exception e){
            Log.e("error",e.toString());
            if (e != null && (e.toString().toLowerCase().contains("java.net")||e instanceof SocketTimeoutException||e instanceof SocketException||e instanceof ConnectException||e instanceof UnknownHostException)) {
                new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
            } else {
                Intent intent2 = new Intent(RevisarDatosContactoActivity.this, ProblemaActivity.class);
                startActivity(intent2);
                finish();
            }
        }
    }

    /**
     * Works the same way as fetchCountries for municipalities. With "S" it reloads every
     * municipality of the selected department and then opens the municipality dialog.
     */
    private ArrayList<Note> fetchMunicipalities(String filter, String cache){
        try{
            if(cache != null && cache.equals("S")){
                new LoadingTask(this){
                    @Override
                    protected Void runInBackground(Void... params) {
                        municipalities = new ArrayList<>();
                        loadMunicipalities(null);
                        return null;
                    }

                    @Override
                    protected void onLoadFinished() {
                        showMunicipioDialog();
                    }
                }.execute();
            } else {
                if(filter == null || filter.trim().equals(""))
                    filter = null;
                municipalities = new ArrayList<>();
                loadMunicipalities(filter);
            }
        }catch(Exception e){
            Log.e("error",e.toString());
            if (e != null && (e.toString().toLowerCase().contains("java.net")||e instanceof SocketTimeoutException||e instanceof SocketException||e instanceof ConnectException||e instanceof UnknownHostException)) {
                new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
            } else {
                Intent intent2 = new Intent(RevisarDatosContactoActivity.this, ProblemaActivity.class);
                startActivity(intent2);
                finish();
            }
        }
        return municipalities;
    }

    /**
     * Loads the municipalities of the department whose code is in getInstructor().getInicio(). Any
     * non-blank filter is sent as nombre_municipio, and each reply becomes one Note with no
     * duplicate check.
     */
    private void loadMunicipalities(String filter){
        try{
            requestParams = new HashMap<String, Object>();
            requestParams.put("metodows","consultarMunicipios");
            requestParams.put("codigo_departamento",contactData.getInstructor().getInicio());
            if(filter != null && !filter.trim().equals("")){
                requestParams.put("nombre_municipio",filter.trim());
            }
            serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", student.getId() + "", student.getPassword());
            SoapObject objeto2 = null;
            if(serviceResponse != null && serviceResponse.size()>0){
                for (SoapObject objeto : serviceResponse) {
                    try{
                        if (objeto.getProperty("municipios") != null) {
                            objeto2 = (SoapObject) objeto.getProperty("municipios");
                        }
                    }catch(Exception e){
                        objeto2 = objeto;
                    }
                    Note municipality =new Note();
                    municipality.setId(new CampusCatalog().readInteger(objeto2,"codigo"));
                    municipality.setText(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(objeto2, "nombre")));
                    municipalities.add(municipality);
                }
            }
        }catch(Exception e){
            Log.e("error",e.toString());
            if (e != null && (e.toString().toLowerCase().contains("java.net")||e instanceof SocketTimeoutException||e instanceof SocketException||e instanceof ConnectException||e instanceof UnknownHostException)) {
                new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
            } else {
                Intent intent2 = new Intent(RevisarDatosContactoActivity.this, ProblemaActivity.class);
                startActivity(intent2);
                finish();
            }
        }
    }

    /**
     * Works the same way as fetchCountries for shifts. With "S" it reloads every shift for the
     * chosen sede and modality and then opens the shift dialog.
     */
    private ArrayList<Note> fetchShifts(String filter, String cache){
        try{
            if(cache != null && cache.equals("S")){
                new LoadingTask(this){
                    @Override
                    protected Void runInBackground(Void... params) {
                        shifts = new ArrayList<>();
                        loadShifts(null);
                        return null;
                    }

                    @Override
                    protected void onLoadFinished() {
                        showShiftDialog();
                    }
                }.execute();
            } else {
                if(filter == null || filter.trim().equals(""))
                    filter = null;
                shifts = new ArrayList<>();
                loadShifts(filter);
            }
        }catch(Exception e){
            Log.e("error",e.toString());
            if (e != null && (e.toString().toLowerCase().contains("java.net")||e instanceof SocketTimeoutException||e instanceof SocketException||e instanceof ConnectException||e instanceof UnknownHostException)) {
                new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
            } else {
                Intent intent2 = new Intent(RevisarDatosContactoActivity.this, ProblemaActivity.class);
                startActivity(intent2);
                finish();
            }
        }
        return shifts;
    }

    /**
     * Loads the shifts for the program, sede and modality. Like modalities, the shift names are
     * derived locally and filtered here, not by the service.
     */
    private void loadShifts(String filter){
        try{
            requestParams = new HashMap<String, Object>();
            requestParams.put("metodows","consultarJornadaIpred");
            requestParams.put("codigo_programa", student.getProfile().getCode());
            requestParams.put("codigo_sede", contactData.getCapacity());
            // The modality code comes from contactData.getPeriodCode(), which setupShiftButton
            // requires along with the sede code.
            requestParams.put("codigo_modalidad", contactData.getPeriodCode());
            serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", student.getId() + "", student.getPassword());
            SoapObject objeto2 = null;
            ArrayList<Note> jornadasTemp = new ArrayList<>();
            if(serviceResponse != null && serviceResponse.size()>0){
                for (SoapObject objeto : serviceResponse) {
                    try{
                        if (objeto.getProperty("jornada_ipred") != null) {
                            objeto2 = (SoapObject) objeto.getProperty("jornada_ipred");
                        }
                    }catch(Exception e){
                        objeto2 = objeto;
                    }
                    boolean passes = true;
                    Note shift=new Note();
                    // A shift is identified by a string code in "jornada", kept in extra. Shifts
                    // have no integer id.
                    shift.setExtra(new CampusCatalog().readTrimmedString(objeto2,"jornada"));
                    ClassSection aux = new ClassSection();
                    aux.setShiftCode(shift.getExtra().trim());
                    // The name comes from a scratch ClassSection given the trimmed code, and is
                    // then capitalized.
                    shift.setText(new CampusCatalog().capitalize(aux.getShiftName()));
                    if (filter != null && !filter.trim().equals("")) {
                        if (shift.getText().toLowerCase().trim().contains(filter.toLowerCase().trim()))
                            passes = true;
                        else
                            passes = false;
                    }
                    if(passes){
                        if(jornadasTemp!=null && jornadasTemp.size()>0){
                            boolean existe=false;
                            for(Note jornada:jornadasTemp){
                                // Duplicates are matched on the code with surrounding spaces
                                // removed and case ignored. " a" and "A" count as one shift, and
                                // the first one is kept.
                                if(jornada.getExtra().trim().toLowerCase().equals(shift.getExtra().toLowerCase().trim())){
                                    existe=true;
                                    break;
                                }
                            }
                            if(!existe)
                                jornadasTemp.add(shift);
                        }
                        else{
                            jornadasTemp.add(shift);
                        }
                    }
                }
            }
            shifts.addAll(jornadasTemp);
        }catch(Exception e){
            Log.e("error",e.toString());
            if (e != null && (e.toString().toLowerCase().contains("java.net")||e instanceof SocketTimeoutException||e instanceof SocketException||e instanceof ConnectException||e instanceof UnknownHostException)) {
                new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
            } else {
                Intent intent2 = new Intent(RevisarDatosContactoActivity.this, ProblemaActivity.class);
                startActivity(intent2);
                finish();
            }
        }
    }

    /**
     * Checks every required field and puts an error on each one that is missing. It copies the
     * address and phone into contactData as they pass, and copies the email only once its format
     * is valid. Returns true only when everything passes.
     */
    private boolean validateForm(){
        // No check returns early, so the user sees every missing field at once.
        boolean didItWork = false;
        boolean areFieldsFilled = true;
        // A country counts as chosen only when the country code in contactData and the displayed
        // text are both present. Typed text with no picked code still fails.
        if (contactData == null || contactData.getInstructor() == null || contactData.getInstructor().getFin() == null || countryInput.getText() == null || countryInput.getText().toString().trim().equals("")) {
            countryInput.setError(getString(R.string.informacionRequerida));
            areFieldsFilled = false;
        }
        if (contactData == null || contactData.getInstructor() == null || contactData.getInstructor().getInicio() == null || departmentInput.getText() == null || departmentInput.getText().toString().trim().equals("")) {
            departmentInput.setError(getString(R.string.informacionRequerida));
            areFieldsFilled = false;
        }
        // A municipality code is always required, even if the country and department fields would
        // fail on their own.
        if (contactData == null || contactData.getGroupNumber() == null || municipioInput.getText() == null || municipioInput.getText().toString().trim().equals("")) {
            municipioInput.setError(getString(R.string.informacionRequerida));
            areFieldsFilled = false;
        }
        if (addressInput.getText() != null && !addressInput.getText().toString().trim().equals("")) {
            // The trimmed address is stored right away, even if a later check fails.
            // saveContactData reads it from here.
            contactData.setLabel(addressInput.getText().toString().trim());
        } else {
            addressInput.setError(getString(R.string.informacionRequerida));
            areFieldsFilled = false;
        }
        if (phoneInput.getText() != null && !phoneInput.getText().toString().trim().equals("")) {
            contactData.setTeacher(phoneInput.getText().toString().trim());
        } else {
            phoneInput.setError(getString(R.string.informacionRequerida));
            areFieldsFilled = false;
        }
        // Only emptiness is checked here. The format check waits until every field is filled.
        if (emailInput.getText() == null || emailInput.getText().toString().trim().equals("")) {
            emailInput.setError(getString(R.string.informacionRequerida));
            areFieldsFilled = false;
        }
        // These three checks apply only on the same database name branch that shows the sede,
        // modality and shift rows in onCreate.
        if(student.getDatabaseName().equals(new CampusCatalog().unscramble("QmFzZTY0MTAwQmFzZTY0MTAxQmFzZTY0MTE1QmFzZTY0MTEwQmFzZTY0MTA1QmFzZTY0OTlCYXNlNjQ5Nw=="))){
            if (contactData == null || contactData.getCapacity() == null || sedeInput.getText() == null || sedeInput.getText().toString().trim().equals("")) {
                sedeInput.setError(getString(R.string.informacionRequerida));
                areFieldsFilled = false;
            }
            if (contactData == null || contactData.getPeriodCode() == null || modalidadInput.getText() == null || modalidadInput.getText().toString().trim().equals("")) {
                modalidadInput.setError(getString(R.string.informacionRequerida));
                areFieldsFilled = false;
            }
            // A shift code that is empty after trimming counts as missing, as does a null one.
            if (contactData == null || contactData.getShiftCode() == null || contactData.getShiftCode().trim().equals("") || jornadaInput.getText() == null || jornadaInput.getText().toString().trim().equals("")) {
                jornadaInput.setError(getString(R.string.informacionRequerida));
                areFieldsFilled = false;
            }
        }
        if (!areFieldsFilled) {
            // One toast covers every missing field. The per-field errors show which fields they
            // are.
            Toast toast = Toast.makeText(getApplicationContext(), R.string.camposVacios, Toast.LENGTH_LONG);
            toast.show();
        } else {
            // The format check runs only when everything is filled. If the phone is blank and the
            // email is "a@", the result is a phone error and the toast, the email keeps no error,
            // and the method returns false.
            if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText()).matches()) {
                emailInput.setError(getString(R.string.direccionInvalida));
            } else {
                // Storing the email is the last step before success, so contactData.getCode()
                // holds a valid address whenever the method returns true.
                contactData.setCode(emailInput.getText().toString().trim());
                didItWork = true;
            }
        }
        return didItWork;
    }

    /**
     * Opens a search dialog over municipalities. A click stores that municipality's code and name
     * in contactData and shows the name. Typing reloads the list through the filter below.
     */
    private void showMunicipioDialog(){
        final app.search.SimpleSearchDialog municipioDialog = new app.search.SimpleSearchDialog(RevisarDatosContactoActivity.this, getString(R.string.buscarMunicipio), getString(R.string.escribaNombreMunicipio), null, municipalities, new app.search.filter.ItemClickListener<app.search.filter.SearchItem>() {
            @Override
            public void onItemClick(app.search.filter.SearchDialog dialog, app.search.filter.SearchItem itemHolder, int position) {
                // position indexes the municipalities field. performFiltering puts into that field
                // the same list it hands to the adapter, which keeps the two aligned.
                Note municipalitySl = municipalities.get(position);
                contactData.setGroupNumber(municipalitySl.getId());
                // Picking a municipality clears nothing else, because no other choice depends on
                // it.
                contactData.getInstructor().setTitulo(municipalitySl.getText());
                municipioInput.setText(municipalitySl.getText());
                Toast.makeText(getApplicationContext(), RevisarDatosContactoActivity.this.getString(R.string.municipio2) + " " + municipalitySl.getText() + " " + RevisarDatosContactoActivity.this.getString(R.string.seleccionado), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        municipioDialog.setFilter(new app.search.filter.CallbackFilter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                notifyStarted();
                Filter.FilterResults results = new Filter.FilterResults();
                results.values = new ArrayList<Note>();
                results.count = 0;
                // Constraint length counts untrimmed characters. "  a" has length 3, so it is
                // fetched, and loadMunicipalities trims it to "a". "ab" has length 2, which
                // empties the list without a request.
                if(constraint!=null && !constraint.toString().trim().equals("") && constraint.length()>=3){
                    fetchMunicipalities(constraint.toString(), "N");
                } else if(constraint!=null && !constraint.toString().trim().equals("") && constraint.length()<3){
                    // For a one- or two-character search the list is emptied locally, so the
                    // dialog shows nothing until a third character is typed.
                    municipalities = new ArrayList<>();
                } else {
                    // A null or blank constraint reloads the full list for the department.
                    fetchMunicipalities(null, "N");
                }
                if (municipalities != null) {
                    try {
                        // The field itself is returned, not a copy, so later clicks index the same
                        // list the adapter shows.
                        results.values = municipalities;
                        results.count = municipalities.size();
                    } catch (Exception e) {

                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                if (results != null) {
                    // A null values entry leaves the dialog's current items untouched. Either way,
                    // notifyFinished() is still called afterwards.
                    ArrayList<Note> filterResults = (ArrayList<Note>) results
                            .values;
                    if (filterResults != null)
                        municipioDialog.getAdapter().setItems(filterResults);
                    notifyFinished();
                }
            }
        });
        municipioDialog.show();
    }

    /**
     * Opens a search dialog over shifts. A click stores the shift's trimmed code and name. Typing
     * reloads and filters the shifts for the current sede and modality.
     */
    private void showShiftDialog(){
        final app.search.SimpleSearchDialog jornadaDialog = new app.search.SimpleSearchDialog(RevisarDatosContactoActivity.this, getString(R.string.buscarJornada), getString(R.string.escribaNombreJornada), null, shifts, new app.search.filter.ItemClickListener<app.search.filter.SearchItem>() {
            @Override
            public void onItemClick(app.search.filter.SearchDialog dialog, app.search.filter.SearchItem itemHolder, int position) {
                Note shiftSl = shifts.get(position);
                // validateForm and saveContactData both read this code. The dialog keeps it
                // trimmed.
                contactData.setShiftCode(shiftSl.getExtra().trim());
                contactData.setShiftName(shiftSl.getText());
                jornadaInput.setText(shiftSl.getText());
                Toast.makeText(getApplicationContext(), RevisarDatosContactoActivity.this.getString(R.string.jornada2) + " " + shiftSl.getText() + " " + RevisarDatosContactoActivity.this.getString(R.string.seleccionada), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        jornadaDialog.setFilter(new app.search.filter.CallbackFilter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                notifyStarted();
                Filter.FilterResults results = new Filter.FilterResults();
                results.values = new ArrayList<Note>();
                results.count = 0;
                // Follows the same three cases as the other dialog filters. For shifts the
                // constraint reaches loadShifts, which matches it against the derived names
                // itself.
                if(constraint!=null && !constraint.toString().trim().equals("") && constraint.length()>=3){
                    fetchShifts(constraint.toString(), "N");
                } else if(constraint!=null && !constraint.toString().trim().equals("") && constraint.length()<3){
                    shifts = new ArrayList<>();
                } else {
                    fetchShifts(null, "N");
                }
                if (shifts != null) {
                    try {
                        results.values = shifts;
                        results.count = shifts.size();
                    } catch (Exception e) {

                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                if (results != null) {
                    ArrayList<Note> filterResults = (ArrayList<Note>) results
                            .values;
                    if (filterResults != null)
                        jornadaDialog.getAdapter().setItems(filterResults);
                    notifyFinished();
                }
            }
        });
        jornadaDialog.show();
    }

    /**
     * Opens a search dialog over countries. A click stores the country and clears the department
     * and municipality, so the lower choices cannot belong to another country.
     */
    private void showCountryDialog(){
        final app.search.SimpleSearchDialog countryDialog = new app.search.SimpleSearchDialog(RevisarDatosContactoActivity.this, getString(R.string.buscarPais), getString(R.string.escribaNombrePais), null, countries, new app.search.filter.ItemClickListener<app.search.filter.SearchItem>() {
            @Override
            public void onItemClick(app.search.filter.SearchDialog dialog, app.search.filter.SearchItem itemHolder, int position) {
                Note countrySl = countries.get(position);
                // The country code goes into getInstructor().getFin(). loadDepartments sends it,
                // and setupDepartmentButton checks it.
                contactData.getInstructor().setFin(countrySl.getId());
                contactData.getInstructor().setDescripcion(countrySl.getText());
                // The department and municipality codes and names are cleared, which makes
                // setupMunicipioButton refuse to open until a new department is picked.
                contactData.getInstructor().setInicio((Integer)null);
                contactData.getInstructor().setLugar(null);
                contactData.setGroupNumber((Integer)null);
                contactData.getInstructor().setTitulo(null);
                countryInput.setText(countrySl.getText());
                // The visible inputs are cleared too, so validateForm's text checks fail until the
                // lower choices are made again.
                departmentInput.setText(null);
                municipioInput.setText(null);
                Toast.makeText(getApplicationContext(), getString(R.string.pais2) + " " + countrySl.getText() + " " + getString(R.string.seleccionado) + " " + getString(R.string.ahoraSeleccioneDepartamento), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        countryDialog.setFilter(new app.search.filter.CallbackFilter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                notifyStarted();
                Filter.FilterResults results = new Filter.FilterResults();
                results.values = new ArrayList<Note>();
                results.count = 0;
                // A search of three or more characters is passed to the service as nombre_pais,
                // and a shorter non-blank search empties the list.
                if(constraint!=null && !constraint.toString().trim().equals("") && constraint.length()>=3){
                    fetchCountries(constraint.toString(), "N");
                } else if(constraint!=null && !constraint.toString().trim().equals("") && constraint.length()<3){
                    countries = new ArrayList<>();
                } else {
                    fetchCountries(null, "N");
                }
                if (countries != null) {
                    try {
                        results.values = countries;
                        results.count = countries.size();
                    } catch (Exception e) {

                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                if (results != null) {
                    ArrayList<Note> filterResults = (ArrayList<Note>) results
                            .values;
                    if (filterResults != null)
                        countryDialog.getAdapter().setItems(filterResults);
                    notifyFinished();
                }
            }
        });
        countryDialog.show();
    }

    /**
     * Opens a search dialog over sedes. A click stores the sede and clears the modality and shift,
     * because both lists depend on the sede code.
     */
    private void showSedeDialog(){
        final app.search.SimpleSearchDialog sedeDialog = new app.search.SimpleSearchDialog(RevisarDatosContactoActivity.this, getString(R.string.buscarSede), getString(R.string.escribaNombreSede), null, sedes, new app.search.filter.ItemClickListener<app.search.filter.SearchItem>() {
            @Override
            public void onItemClick(app.search.filter.SearchDialog dialog, app.search.filter.SearchItem itemHolder, int position) {
                Note campusSl = sedes.get(position);
                // The sede code goes into getCapacity(), which loadModalities and loadShifts send
                // as codigo_sede.
                contactData.setCapacity(campusSl.getId());
                contactData.setNote(campusSl.getText());
                // Clearing the modality and shift codes makes setupShiftButton refuse to open
                // until a modality is picked for the new sede.
                contactData.setPeriodCode((Integer)null);
                contactData.setPeriodName(null);
                contactData.setShiftCode(null);
                contactData.setShiftName(null);
                sedeInput.setText(campusSl.getText());
                modalidadInput.setText(null);
                jornadaInput.setText(null);
                Toast.makeText(getApplicationContext(), getString(R.string.sede2) + " " + campusSl.getText() + " " + getString(R.string.seleccionada) + " " + getString(R.string.ahoraSeleccioneModalidad), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        sedeDialog.setFilter(new app.search.filter.CallbackFilter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                notifyStarted();
                Filter.FilterResults results = new Filter.FilterResults();
                results.values = new ArrayList<Note>();
                results.count = 0;
                // A search of three or more characters is passed to the service as nombre_sede. In
                // this synchronous path an empty result just shows an empty list, with no noSedes
                // alert.
                if(constraint!=null && !constraint.toString().trim().equals("") && constraint.length()>=3){
                    fetchSedes(constraint.toString(), "N");
                } else if(constraint!=null && !constraint.toString().trim().equals("") && constraint.length()<3){
                    sedes = new ArrayList<>();
                } else {
                    fetchSedes(null, "N");
                }
                if (sedes != null) {
                    try {
                        results.values = sedes;
                        results.count = sedes.size();
                    } catch (Exception e) {

                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                if (results != null) {
                    ArrayList<Note> filterResults = (ArrayList<Note>) results
                            .values;
                    if (filterResults != null)
                        sedeDialog.getAdapter().setItems(filterResults);
                    notifyFinished();
                }
            }
        });
        sedeDialog.show();
    }

    /**
     * Opens a search dialog over departments of the chosen country. A click stores the department
     * and clears the municipality, which depends on it.
     */
    private void showDepartmentDialog(){
        final app.search.SimpleSearchDialog departmentDialog = new app.search.SimpleSearchDialog(RevisarDatosContactoActivity.this, getString(R.string.buscarDepartamento), getString(R.string.escribaNombreDepartamento), null, departments, new app.search.filter.ItemClickListener<app.search.filter.SearchItem>() {
            @Override
            public void onItemClick(app.search.filter.SearchDialog dialog, app.search.filter.SearchItem itemHolder, int position) {
                Note departmentSl = departments.get(position);
                // The department code goes into getInstructor().getInicio(), which
                // loadMunicipalities sends as codigo_departamento.
                contactData.getInstructor().setInicio(departmentSl.getId());
                contactData.getInstructor().setLugar(departmentSl.getText());
                // Only the municipality is cleared. The country stays as chosen.
                contactData.setGroupNumber((Integer)null);
                contactData.getInstructor().setTitulo(null);
                departmentInput.setText(departmentSl.getText());
                municipioInput.setText(null);
                Toast.makeText(getApplicationContext(), getString(R.string.departamento2) + " " + departmentSl.getText() + " " + getString(R.string.seleccionado) + " " + getString(R.string.ahoraSeleccioneMunicipio), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        departmentDialog.setFilter(new app.search.filter.CallbackFilter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                notifyStarted();
                Filter.FilterResults results = new Filter.FilterResults();
                results.values = new ArrayList<Note>();
                results.count = 0;
                if(constraint!=null && !constraint.toString().trim().equals("") && constraint.length()>=3){
                    fetchDepartments(constraint.toString(), "N");
                } else if(constraint!=null && !constraint.toString().trim().equals("") && constraint.length()<3){
                    departments = new ArrayList<>();
                } else {
                    fetchDepartments(null, "N");
                }
                if (departments != null) {
                    try {
                        results.values = departments;
                        results.count = departments.size();
                    } catch (Exception e) {

                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                if (results != null) {
                    ArrayList<Note> filterResults = (ArrayList<Note>) results
                            .values;
                    if (filterResults != null)
                        departmentDialog.getAdapter().setItems(filterResults);
                    notifyFinished();
                }
            }
        });
        departmentDialog.show();
    }

    /**
     * Opens a search dialog over the modalities at the chosen sede. A click stores the modality
     * and clears the shift, since shifts are loaded per modality.
     */
    private void showModalityDialog(){
        final app.search.SimpleSearchDialog modalidadDialog = new app.search.SimpleSearchDialog(RevisarDatosContactoActivity.this, getString(R.string.buscarModalidad), getString(R.string.escribaNombreModalidad), null, modalities, new app.search.filter.ItemClickListener<app.search.filter.SearchItem>() {
            @Override
            public void onItemClick(app.search.filter.SearchDialog dialog, app.search.filter.SearchItem itemHolder, int position) {
                Note modalitySl = modalities.get(position);
                // The modality code goes into getPeriodCode(), which loadShifts sends as
                // codigo_modalidad.
                contactData.setPeriodCode(modalitySl.getId());
                contactData.setPeriodName(modalitySl.getText());
                contactData.setShiftCode(null);
                contactData.setShiftName(null);
                modalidadInput.setText(modalitySl.getText());
                jornadaInput.setText(null);
                Toast.makeText(getApplicationContext(), getString(R.string.modalidad2) + " " + modalitySl.getText() + " " + getString(R.string.seleccionada) + " " + getString(R.string.ahoraSeleccioneJornada), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        modalidadDialog.setFilter(new app.search.filter.CallbackFilter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                notifyStarted();
                Filter.FilterResults results = new Filter.FilterResults();
                results.values = new ArrayList<Note>();
                results.count = 0;
                // For modalities the constraint reaches loadModalities, which matches it against
                // derived names rather than sending it to the service.
                if(constraint!=null && !constraint.toString().trim().equals("") && constraint.length()>=3){
                    fetchModalities(constraint.toString(), "N");
                } else if(constraint!=null && !constraint.toString().trim().equals("") && constraint.length()<3){
                    modalities = new ArrayList<>();
                } else {
                    fetchModalities(null, "N");
                }
                if (modalities != null) {
                    try {
                        results.values = modalities;
                        results.count = modalities.size();
                    } catch (Exception e) {

                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                if (results != null) {
                    ArrayList<Note> filterResults = (ArrayList<Note>) results
                            .values;
                    if (filterResults != null)
                        modalidadDialog.getAdapter().setItems(filterResults);
                    notifyFinished();
                }
            }
        });
        modalidadDialog.show();
    }

    /**
     * Works the same way as fetchCountries. With "S" it reloads every modality for the program and
     * chosen sede, then opens the modality dialog.
     */
    private ArrayList<Note> fetchModalities(String filter, String cache){
        try{
            if(cache != null && cache.equals("S")){
                new LoadingTask(this){
                    @Override
                    protected Void runInBackground(Void... params) {
                        modalities = new ArrayList<>();
                        loadModalities(null);
                        return null;
                    }

                    @Override
                    protected void onLoadFinished() {
                        showModalityDialog();
                    }
                }.execute();
            } else {
                if(filter == null || filter.trim().equals(""))
                    filter = null;
                // A new list is required because loadModalities appends its results.
                modalities = new ArrayList<>();
                loadModalities(filter);
            }
        }catch(Exception e){
            Log.e("error",e.toString());
            if (e != null && (e.toString().toLowerCase().contains("java.net")||e instanceof SocketTimeoutException||e instanceof SocketException||e instanceof ConnectException||e instanceof UnknownHostException)) {
                new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
            } else {
                Intent intent2 = new Intent(RevisarDatosContactoActivity.this, ProblemaActivity.class);
                startActivity(intent2);
                finish();
            }
        }
        return modalities;
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return false;
    }

    /**
     * Runs validateForm on the calling thread, and only if it passes does it send contactData in a
     * loading task. It then shows a success or failure dialog. Success also sets
     * contactDataConfirmed and returns to the menu.
     */
    public void saveContactData() {
        if (validateForm()) {
            new LoadingTask(RevisarDatosContactoActivity.this){
                // Set in runInBackground and read by onLoadFinished and the dialog button. It
                // stays false unless the reply says otherwise.
                boolean success = false;
                @Override
                protected Void runInBackground(Void... params) {
                    try{
                        requestParams = new HashMap<String, Object>();
                        requestParams.put("metodows","aDPE");
                        // The service expects short keys. cp is the program code, ce the student
                        // id and cs the student's credits.
                        requestParams.put("cp", student.getProfile().getCode());
                        requestParams.put("ce", student.getId());
                        requestParams.put("cs", student.getCredits());
                        // d, t and e read the address, phone and email that validateForm stored in
                        // trimmed form just before this task started.
                        requestParams.put("d", contactData.getLabel().trim());
                        requestParams.put("t", contactData.getTeacher().trim());
                        requestParams.put("e", contactData.getCode().trim());
                        requestParams.put("b", "");
                        // Only the municipality code is sent. The country and department are
                        // implied by it.
                        requestParams.put("cm", contactData.getGroupNumber());
                        requestParams.put("p", new CampusCatalog().unscramble("QmFzZTY0NDlCYXNlNjQ4M0Jhc2U2NDU0QmFzZTY0MTE1QmFzZTY0MTEyQmFzZTY0MTEyQmFzZTY0OTdCYXNlNjQ3M0Jhc2U2NDUzQmFzZTY0MTAw"));
                        requestParams.put("p2", student.getPassword());
                        // The sede, modality and shift codes are added only in the same
                        // database name branch that made them required in validateForm.
                        if(student.getDatabaseName().equals(new CampusCatalog().unscramble("QmFzZTY0MTAwQmFzZTY0MTAxQmFzZTY0MTE1QmFzZTY0MTEwQmFzZTY0MTA1QmFzZTY0OTlCYXNlNjQ5Nw=="))){
                            requestParams.put("bd", student.getDatabaseName());
                            requestParams.put("si", contactData.getCapacity());
                            requestParams.put("mi", contactData.getPeriodCode());
                            requestParams.put("ji", contactData.getShiftCode());
                        }
                        serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", student.getId()+"", student.getPassword());
                        // With no reply list at all, success stays false and the failure message
                        // is shown.
                        if(serviceResponse == null)
                            return null;
                        if(serviceResponse.size()>0){
                            SoapObject objeto = null;
                            try{
                                objeto = serviceResponse.get(0);
                                // The outcome is read only from iadpe in the first reply. A
                                // missing or unreadable value leaves success false.
                                success = (new CampusCatalog().readBoolean(objeto,"iadpe"));
                            }catch(Exception e){
                            }
                        }
                    }catch(Exception e){
                        Log.e("error",e.toString());
                        // The same error classification is used here as everywhere else. A
                        // connection error gives a snackbar, and anything else opens
                        // ProblemaActivity and finishes.
                        if (e != null && (e.toString().toLowerCase().contains("java.net")||e instanceof SocketTimeoutException||e instanceof SocketException||e instanceof ConnectException||e instanceof UnknownHostException)) {
                            new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
                        } else {
                            Intent intent2 = new Intent(RevisarDatosContactoActivity.this, ProblemaActivity.class);
                            startActivity(intent2);
                            finish();
                        }
                    }
                    return null;
                }
                @Override
                protected void onLoadFinished() {
                    String message;
                    // Only on success does contactDataConfirmed change. A failure leaves it at the
                    // value it arrived with.
                    if (success) {
                        contactDataConfirmed = true;
                        message = RevisarDatosContactoActivity.this.getString(R.string.actualizacionExitosaCorrespondencia);
                    } else {
                        message = RevisarDatosContactoActivity.this.getString(R.string.actualizacionFallidaCorrespondencia);
                    }
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(RevisarDatosContactoActivity.this);
                    builder
                            .setMessage(message)
                            .setCancelable(false)
                            .setNegativeButton(RevisarDatosContactoActivity.this.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // On failure the dialog just closes and the form stays filled,
                                    // so the user can correct it and confirm again.
                                    if (success) {
                                        onBackPressed();
                                    }
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                }
            }.execute();
        }
    }

    /**
     * Rebuilds contactData from the service in a chain of lookups. The personal record gives the
     * municipality code, the municipality gives the department code, and the department gives the
     * country code. Each step runs only if the previous code is present. On the database name
     * branch it then loads the student's sede, modality and shift.
     */
    public void loadContactData() {
        try {
            requestParams = new HashMap<String, Object>();
            requestParams.put("metodows", "consultarDatosPersonalEstudianteWeb");
            requestParams.put("codigo_estudiante", student.getId());
            // The sistema parameter carries student.getCountry().
            requestParams.put("sistema", student.getCountry());
            serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", student.getId() + "", student.getPassword());
            SoapObject objeto2 = null;
            if (serviceResponse != null && serviceResponse.size() > 0) {
                SoapObject objeto = serviceResponse.get(0);
                try {
                    // The reply is expected to wrap the record under dato_personal_estudiante_web.
                    // Without that wrapper, or if getProperty throws, the reply itself is read.
                    if (objeto.getProperty("dato_personal_estudiante_web") != null) {
                        objeto2 = (SoapObject) objeto.getProperty("dato_personal_estudiante_web");
                    } else {
                        objeto2 = objeto;
                    }
                } catch (Exception e) {
                    objeto2 = serviceResponse.get(0);
                }
                // contactData stays null if the first call returns nothing. onCreate's
                // onLoadFinished then leaves every input empty.
                contactData = new ClassSection();
                contactData.setGroupNumber(new CampusCatalog().readInteger(objeto2, "codigoMunicipioProcede"));
                // A fresh Evento is always attached. The dialogs and buttons call getInstructor()
                // and rely on it being present.
                contactData.setInstructor(new Evento());
                contactData.setLabel(new CampusCatalog().readTrimmedString(objeto2, "direccionProcede"));
                contactData.setTeacher(new CampusCatalog().readTrimmedString(objeto2, "telefonoProcede"));
                contactData.setCode(new CampusCatalog().readTrimmedString(objeto2, "direccionElectronica"));
                // With no municipality on file, the department and country lookups are skipped,
                // and their fields stay null for the user to pick.
                if (contactData.getGroupNumber() != null) {
                    requestParams = new HashMap<String, Object>();
                    requestParams.put("metodows", "consultarMunicipioPorCodigo");
                    requestParams.put("codigo_municipio", contactData.getGroupNumber());
                    serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", student.getId() + "", student.getPassword());
                    objeto2 = null;
                    if (serviceResponse != null && serviceResponse.size() > 0) {
                        objeto = serviceResponse.get(0);
                        try {
                            if (objeto.getProperty("municipio_por_codigo") != null) {
                                objeto2 = (SoapObject) objeto.getProperty("municipio_por_codigo");
                            } else {
                                objeto2 = objeto;
                            }
                        } catch (Exception e) {
                            objeto2 = serviceResponse.get(0);
                        }
                    } else {
                        objeto2 = null;
                    }
                    // The municipality reply gives both the municipality name and its department
                    // code, which drives the next lookup.
                    contactData.getInstructor().setTitulo(new CampusCatalog().readTrimmedString(objeto2, "nombre"));
                    contactData.getInstructor().setInicio(new CampusCatalog().readInteger(objeto2, "codigoDepartamento"));
                    if (contactData.getInstructor().getInicio() != null) {
                        requestParams = new HashMap<String, Object>();
                        requestParams.put("metodows", "consultarDepartamentoPorCodigo");
                        requestParams.put("codigo_departamento", contactData.getInstructor().getInicio());
                        serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", student.getId() + "", student.getPassword());
                        if (serviceResponse != null && serviceResponse.size() > 0) {
                            objeto = serviceResponse.get(0);
                            try {
                                if (objeto.getProperty("departamento_por_codigo") != null) {
                                    objeto2 = (SoapObject) objeto.getProperty("departamento_por_codigo");
                                } else {
                                    objeto2 = objeto;
                                }
                            } catch (Exception e) {
                                objeto2 = serviceResponse.get(0);
                            }
                            // The department reply supplies the country code and the department's
                            // own name.
                            contactData.getInstructor().setFin(new CampusCatalog().readInteger(objeto2, "codigoPais"));
                            contactData.getInstructor().setLugar(new CampusCatalog().readTrimmedString(objeto2, "nombreDepartamento"));
                            if (contactData.getInstructor().getFin() != null) {
                                requestParams = new HashMap<String, Object>();
                                requestParams.put("metodows", "consultarPaisPorCodigo");
                                requestParams.put("codigo_pais", contactData.getInstructor().getFin());
                                serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", student.getId() + "", student.getPassword());
                                if (serviceResponse != null && serviceResponse.size() > 0) {
                                    objeto = serviceResponse.get(0);
                                    try {
                                        if (objeto.getProperty("pais_por_codigo") != null) {
                                            objeto2 = (SoapObject) objeto.getProperty("pais_por_codigo");
                                        } else {
                                            objeto2 = objeto;
                                        }
                                    } catch (Exception e) {
                                        objeto2 = serviceResponse.get(0);
                                    }
                                    // Only the country's name is read here. Its code was already
                                    // taken from the department reply.
                                    contactData.getInstructor().setDescripcion(new CampusCatalog().readTrimmedString(objeto2, "nombre"));
                                }
                            }
                        }

                    }
                }
                // This branch uses the same database name test as validateForm and
                // saveContactData.
                if (student.getDatabaseName().equals(new CampusCatalog().unscramble("QmFzZTY0MTAwQmFzZTY0MTAxQmFzZTY0MTE1QmFzZTY0MTEwQmFzZTY0MTA1QmFzZTY0OTlCYXNlNjQ5Nw=="))) {
                    requestParams = new HashMap<String, Object>();
                    requestParams.put("metodows", "consultarModalidadEstudianteIpred");
                    requestParams.put("codigo_estudiante", student.getId());
                    requestParams.put("codigo_programa", student.getProfile().getCode());
                    serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", student.getId() + "", student.getPassword());
                    objeto2 = null;
                    if (serviceResponse != null && serviceResponse.size() > 0) {
                        objeto = serviceResponse.get(0);
                        try {
                            if (objeto.getProperty("modalidad_estudiante") != null) {
                                objeto2 = (SoapObject) objeto.getProperty("modalidad_estudiante");
                            } else {
                                objeto2 = objeto;
                            }
                        } catch (Exception e) {
                            objeto2 = serviceResponse.get(0);
                        }
                        // The student's current sede, modality and shift are stored on
                        // student.getEnrollment() and also copied into contactData, so the form
                        // starts with them.
                        student.getEnrollment().setSectionId(new CampusCatalog().readInteger(objeto2, "codigoSeccional"));
                        student.getEnrollment().setId(new CampusCatalog().readInteger(objeto2, "codigoModadlidad"));
                        student.getEnrollment().setNote(new CampusCatalog().readTrimmedString(objeto2, "jornada"));
                        // A shift code that is empty after trimming becomes null, which
                        // validateForm then reports as missing.
                        if(student.getEnrollment().getNote()!=null && student.getEnrollment().getNote().trim().equals("")){
                            student.getEnrollment().setNote(null);
                        }
                        contactData.setCapacity(student.getEnrollment().getSectionId());
                        contactData.setPeriodCode(student.getEnrollment().getId());
                        contactData.setShiftCode(student.getEnrollment().getNote());
                        // A missing sede code is treated as a load failure. The exception reaches
                        // the catch below, which sets loadFailed.
                        if(contactData.getCapacity()==null)
                            throw new Exception();
                        requestParams = new HashMap<String, Object>();
                        requestParams.put("metodows","consultarNombreSeccional");
                        requestParams.put("codigo_seccional",contactData.getCapacity());
                        serviceResponse = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", student.getId() + "", student.getPassword());
                        SoapObject objeto3 = null;
                        if(serviceResponse != null && serviceResponse.size()>0){
                            try{
                                objeto3 = serviceResponse.get(0);
                                // The sede name is kept as returned, and onCreate capitalizes it
                                // when it fills sedeInput.
                                contactData.setNote(new CampusCatalog().readTrimmedString(objeto3, "nombre_seccional_unica"));
                            }catch(Exception e){
                                throw new Exception(e);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("error", e.toString());
            // Once set, this flag blocks every picker and the confirm button for the rest of this
            // screen's life.
            loadFailed = true;
            if (e != null && (e.toString().toLowerCase().contains("java.net") || e instanceof SocketTimeoutException || e instanceof SocketException || e instanceof ConnectException || e instanceof UnknownHostException)) {
                new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
            } else {
                Intent intent2 = new Intent(RevisarDatosContactoActivity.this, ProblemaActivity.class);
                startActivity(intent2);
                finish();
            }
        }
    }

    /**
     * Attaches the country picker handler. It needs a working connection and a successful initial
     * load, and then opens the full country list.
     */
    public void setupCountryButton(){
        countryButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // checkInternet shows its own snackbar when offline, so this branch only handles
                // the loadFailed case.
                if(checkInternet(studentNameView)){
                    if(!loadFailed)
                        fetchCountries(null, "S");
                    else
                        new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
                }
            }
        });
    }

    /**
     * Attaches the sede picker handler. It needs no earlier choice, because sedes depend only on
     * the program.
     */
    public void setupSedeButton(){
        sedeButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if(checkInternet(studentNameView)){
                    if(!loadFailed)
                        fetchSedes(null, "S");
                    else
                        new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
                }
            }
        });
    }

    public void setupDepartmentButton(){
        departmentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(checkInternet(studentNameView)){
                    if(!loadFailed){
                        // A country code must already be in contactData, or the user is told to
                        // pick a country first.
                        if(contactData!=null && contactData.getInstructor()!=null && contactData.getInstructor().getFin()!=null)
                            fetchDepartments(null, "S");
                        else{
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(RevisarDatosContactoActivity.this);
                            builder
                                    .setMessage(RevisarDatosContactoActivity.this.getString(R.string.necesarioPais))
                                    .setCancelable(false)
                                    .setNegativeButton(RevisarDatosContactoActivity.this.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            builder.create().show();
                        }
                    }
                    else
                        new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
                }
            }
        });
    }

    public void setupModalityButton(){
        modalidadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(checkInternet(studentNameView)){
                    if(!loadFailed){
                        // A sede code must be set, or the user is told to pick a sede first.
                        if(contactData!=null && contactData.getCapacity()!=null)
                            fetchModalities(null, "S");
                        else{
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(RevisarDatosContactoActivity.this);
                            builder
                                    .setMessage(RevisarDatosContactoActivity.this.getString(R.string.necesarioSede))
                                    .setCancelable(false)
                                    .setNegativeButton(RevisarDatosContactoActivity.this.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            builder.create().show();
                        }
                    }
                    else
                        new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
                }
            }
        });
    }

    public void setupMunicipioButton(){
        municipioButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if(checkInternet(studentNameView)) {
                    if (!loadFailed) {
                        // The country and department codes must both be set, because picking a
                        // country clears the department code.
                        if(contactData!=null && contactData.getInstructor()!=null && contactData.getInstructor().getFin()!=null && contactData.getInstructor().getInicio()!=null)
                            fetchMunicipalities(null, "S");
                        else{
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(RevisarDatosContactoActivity.this);
                            builder
                                    .setMessage(RevisarDatosContactoActivity.this.getString(R.string.necesarioDepartamento))
                                    .setCancelable(false)
                                    .setNegativeButton(RevisarDatosContactoActivity.this.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            builder.create().show();
                        }
                    } else
                        new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
                }
            }
        });
    }

    public void setupShiftButton(){
        jornadaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(checkInternet(studentNameView)){
                    if (!loadFailed) {
                        // The sede and modality codes must both be set, matching the codigo_sede
                        // and codigo_modalidad that loadShifts sends.
                        if(contactData!=null && contactData.getCapacity()!=null && contactData.getPeriodCode()!=null)
                            fetchShifts(null, "S");
                        else{
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(RevisarDatosContactoActivity.this);
                            builder
                                    .setMessage(RevisarDatosContactoActivity.this.getString(R.string.necesarioModalidad))
                                    .setCancelable(false)
                                    .setNegativeButton(RevisarDatosContactoActivity.this.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            builder.create().show();
                        }
                    } else
                        new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
                }
            }
        });
    }

    /**
     * Returns to MenuPrematriculaActivity with the carried state, using the same extra keys that
     * onCreate reads. Renaming a key on one side breaks the round trip.
     */
    @Override
    public void onBackPressed() {
        Intent intent2 = new Intent(RevisarDatosContactoActivity.this, MenuPrematriculaActivity.class);
        Bundle extras2 = new Bundle();
        extras2.putSerializable("estudianteUIS", student);
        extras2.putSerializable("periodoActual", period);
        extras2.putSerializable("arrayAsignaturasCursadas", completedSubjects);
        extras2.putSerializable("arrayAsignaturasPosibles", possibleSubjects);
        extras2.putSerializable("arrayAsignaturasContexto", contextSubjects);
        extras2.putSerializable("arrayAsignaturasElectivas", electiveSubjects);
        extras2.putSerializable("arrayAsignaturasLibres", freeSubjects);
        extras2.putSerializable("nivelEstudiante", studentLevel);
        extras2.putSerializable("creditosAutorizados", authorizedCredits);
        extras2.putSerializable("creditoContexto", contextCredits);
        extras2.putSerializable("creditoTecnicaProfesional", technicalCredits);
        extras2.putSerializable("creditoNivel", levelCredits);
        extras2.putSerializable("creditosAutorizados", authorizedCredits);
        extras2.putSerializable("creditoPlanContexto", planContextCredits);
        extras2.putSerializable("creditoPlanTecnica", planTechnicalCredits);
        // This is how a successful save reaches the menu. The other values go back exactly as they
        // arrived.
        extras2.putSerializable("datosContactoConfirmados", contactDataConfirmed);
        intent2.putExtras(extras2);
        startActivity(intent2);
        // finish comes before the transition override, so the slide animation applies to leaving
        // this screen.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Binds the views, hides the branch-only rows, reads the extras, and wires the confirm button.
     * It then loads the stored contact data in a loading task before filling the inputs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revisar_datos_contacto);
        // The screen is locked to portrait orientation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        loadFailed = false;

        studentNameView = (TextView) findViewById(R.id.tvEstudiante);
        programView = (TextView) findViewById(R.id.tvPrograma);
        municipioInput = (EditText) findViewById(R.id.etMunicipio);
        municipioButton = (Button) findViewById(R.id.btnMunicipio);
        departmentInput = (EditText) findViewById(R.id.etDepartamento);
        departmentButton = (Button) findViewById(R.id.btnDepartamento);
        countryInput = (EditText) findViewById(R.id.etPais);
        countryButton = (Button) findViewById(R.id.btnPais);
        addressInput = (EditText) findViewById(R.id.etDireccion);
        emailInput = (EditText) findViewById(R.id.etDireccionElectronica);
        phoneInput = (EditText) findViewById(R.id.etTelefono);
        sedeInput = (EditText) findViewById(R.id.etSede);
        sedeButton = (Button) findViewById(R.id.btnSede);
        sedeLayout = (LinearLayout) findViewById(R.id.lySede);
        // The sede, modality and shift rows and the extra note start hidden. onCreate reveals them
        // only for the database name branch below.
        sedeLayout.setVisibility(View.GONE);
        modalidadInput = (EditText) findViewById(R.id.etModalidad);
        modalidadButton = (Button) findViewById(R.id.btnModalidad);
        modalidadLayout = (LinearLayout) findViewById(R.id.lyModalidad);
        modalidadLayout.setVisibility(View.GONE);
        jornadaInput = (EditText) findViewById(R.id.etJornada);
        jornadaButton = (Button) findViewById(R.id.btnJornada);
        jornadaLayout = (LinearLayout) findViewById(R.id.lyJornada);
        jornadaLayout.setVisibility(View.GONE);
        confirmButton = (Button) findViewById(R.id.btnConfirmarActualizarCorrespondencia);
        correspondenceText = (TextView) findViewById(R.id.tvOperacionesCorrespondencia);
        correspondenceNoteView = (TextView) findViewById(R.id.tvOperacionesCorrespondencia3);
        // The extra note view starts hidden along with the three rows, and the same branch reveals
        // it.
        correspondenceNoteView.setVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        getSupportActionBar().setTitle(getString(R.string.actualizarRevisarInformacionPersonal2));

        // student stays null when the intent has no extras. The later calls that use it assume the
        // menu always passes estudianteUIS.
        student = null;
        final Bundle extracted = getIntent().getExtras();
        if (extracted != null) {
            student = (Student) extracted.getSerializable("estudianteUIS");
            if(student!=null && student.getDocumentNumber()!=null){
                // The name and program header is filled only when the student has a document
                // number.
                studentNameView.setText(new CampusCatalog().capitalizeWords(student.getDisplayName()));
                programView.setText(student.getId() + " " + new CampusCatalog().capitalize(student.getProfile().getName()));
            }
            period = (Period) extracted.getSerializable("periodoActual");
            completedSubjects = (ArrayList<Project>)extracted.getSerializable("arrayAsignaturasCursadas");
            possibleSubjects = (ArrayList<Estudiante>)extracted.getSerializable("arrayAsignaturasPosibles");
            contextSubjects = (ArrayList<Estudiante>)extracted.getSerializable("arrayAsignaturasContexto");
            electiveSubjects = (ArrayList<Estudiante>)extracted.getSerializable("arrayAsignaturasElectivas");
            freeSubjects = (ArrayList<Estudiante>)extracted.getSerializable("arrayAsignaturasLibres");
            studentLevel = (Integer)extracted.getSerializable("nivelEstudiante");
            authorizedCredits = (Integer)extracted.getSerializable("creditosAutorizados");
            contextCredits = (Integer)extracted.getSerializable("creditoContexto");
            technicalCredits = (Integer)extracted.getSerializable("creditoTecnicaProfesional");
            levelCredits = (Integer)extracted.getSerializable("creditoNivel");
            authorizedCredits = (Integer)extracted.getSerializable("creditosAutorizados");
            planContextCredits = (Integer)extracted.getSerializable("creditoPlanContexto");
            planTechnicalCredits = (Integer)extracted.getSerializable("creditoPlanTecnica");
            contactDataConfirmed = (Boolean)extracted.getSerializable("datosContactoConfirmados");

            // An absent confirmation extra counts as not confirmed.
            if(contactDataConfirmed==null)
                contactDataConfirmed = false;

            contactData = null;
            // The same database name comparison controls three things here and elsewhere: whether
            // the sede, modality and shift rows are visible, whether validateForm requires them,
            // and whether saveContactData sends them. All three checks must stay in step.
            if(student.getDatabaseName().equals(new CampusCatalog().unscramble("QmFzZTY0MTAwQmFzZTY0MTAxQmFzZTY0MTE1QmFzZTY0MTEwQmFzZTY0MTA1QmFzZTY0OTlCYXNlNjQ5Nw=="))){
                correspondenceText.setText(R.string.opcionesSobreCorrespondencia2);
                correspondenceText.setGravity(Gravity.LEFT);
                sedeLayout.setVisibility(View.VISIBLE);
                modalidadLayout.setVisibility(View.VISIBLE);
                jornadaLayout.setVisibility(View.VISIBLE);
                correspondenceNoteView.setVisibility(View.VISIBLE);
                correspondenceNoteView.setGravity(Gravity.LEFT);
            }
        }

        confirmButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Confirming needs a connection and a successful initial load, like the pickers.
                if(checkInternet(studentNameView)) {
                    if (!loadFailed)
                        saveContactData();
                    else
                        new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
                }
            }
        });

        // Loads the existing contact data, then fills the inputs from contactData.
        new LoadingTask(this){
            boolean success = false;

            @Override
            protected Void runInBackground(Void... params) {
                try {
                    success = false;
                    // The picker listeners are attached only after loadContactData returns, so the
                    // pickers do nothing until then.
                    loadContactData();
                    setupCountryButton();
                    setupDepartmentButton();
                    setupMunicipioButton();
                    setupSedeButton();
                    setupModalityButton();
                    setupShiftButton();
                    // success is set only if nothing escapes loadContactData or the button setup.
                    // Otherwise the inputs stay empty.
                    success = true;
                }catch (Exception e){
                    Log.e("error ws",e.toString());
                }
                return null;
            }

            @Override
            protected void onLoadFinished() {
                if (success) {
                    if (contactData != null) {
                        if (contactData.getInstructor().getTitulo() != null)
                            municipioInput.setText(new CampusCatalog().capitalize(contactData.getInstructor().getTitulo().trim()));
                        if (contactData.getInstructor().getLugar() != null)
                            departmentInput.setText(new CampusCatalog().capitalize(contactData.getInstructor().getLugar().trim()));
                        if (contactData.getInstructor().getDescripcion() != null)
                            countryInput.setText(new CampusCatalog().capitalize(contactData.getInstructor().getDescripcion().trim()));
                        // The email is shown trimmed but not capitalized, unlike the other text
                        // fields.
                        if (contactData.getCode() != null)
                            emailInput.setText(contactData.getCode().trim());
                        if (contactData.getLabel() != null)
                            addressInput.setText(new CampusCatalog().capitalize(contactData.getLabel().trim()));
                        if (contactData.getTeacher() != null)
                            phoneInput.setText(new CampusCatalog().capitalize(contactData.getTeacher().trim()));
                        // Each branch field is filled only when its code and its name are both
                        // present.
                        if(contactData.getCapacity()!=null && contactData.getNote()!=null)
                            sedeInput.setText(new CampusCatalog().capitalize(contactData.getNote().trim()));
                        if(contactData.getPeriodCode()!=null && contactData.getPeriodName()!=null)
                            modalidadInput.setText(new CampusCatalog().capitalize(contactData.getPeriodName().trim()));
                        if(contactData.getShiftCode()!=null && contactData.getShiftName()!=null)
                            jornadaInput.setText(new CampusCatalog().capitalize(contactData.getShiftName().trim()));
                    }
                }
            }
        }.execute();
    }

    /**
     * Unless the activity is finishing, schedules InactividadActivity to open if the screen is not
     * resumed in time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        inactivityTimer = new Timer();
        if(isFinishing()){
            if(inactivityTimer != null) {
                inactivityTimer.cancel();
                inactivityTimer = null;
            }
        } else{
            ScheduledTask scheduledTask = new ScheduledTask() {
                @Override
                public void run() {
                    Intent intent2 = new Intent(RevisarDatosContactoActivity.this, InactividadActivity.class);
                    startActivity(intent2);
                    finish();
                }
            };
            // 300000 ms is 300 seconds, so five minutes away from this screen ends the session
            // screen.
            inactivityTimer.schedule(scheduledTask, 300000);
        }
    }

    /**
     * Returning before the delay cancels the pending inactivity task and clears the timer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(inactivityTimer != null) {
            inactivityTimer.cancel();
            inactivityTimer = null;
        }
    }
}
