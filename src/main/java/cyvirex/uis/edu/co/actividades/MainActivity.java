/*
 * Drives the student login screen: the student picks a system and an academic program in
 * searchable dialogs, fills in code and password, and a chain of SOAP calls through
 * SoapServiceClient authenticates the student, fills a Student and a Period, and registers the
 * device token before MenuActivity opens. When SharedPreferences hold a saved code, internal
 * system code and program code, onCreate hides the pickers and rebuilds the system and program
 * from freshly loaded catalogs instead. The pickers filter the shared catalogs systemsById and
 * programItems into systemResults and programResults, and a tapped Note is mapped back through its
 * id, which is the entry's position. Every service call writes the shared requestParams,
 * responseObjects and responseRows fields, and failures end either in a no-connection snackbar or
 * in ProblemaActivity.
 */
package cyvirex.uis.edu.co.actividades;

import app.search.SimpleSearchDialog;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.model.Enrollment;
import cyvirex.uis.edu.co.model.Note;
import cyvirex.uis.edu.co.model.Student;
import cyvirex.uis.edu.co.model.Convocatoria;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Periodo;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.KeyboardDoneListener;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.helpers.DismissClickListener;
import cyvirex.uis.edu.co.NotificationCounter;
import cyvirex.uis.edu.co.SoapServiceClient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MainActivity extends AppCompatActivity
{
    private Button systemButton;

    private Button programButton;

    private EditText systemInput;
    private EditText programInput;

    /**
     * Student being built for the session: the system pickers fill its system fields, the program
     * picker fills semester and profile, and the login chain adds identity and status data before
     * it is serialized to the next activity.
     */
    private Student student;
    private Button loginButton;
    private EditText codeInput;
    private EditText passwordInput;
    /**
     * Handle on the saved-credentials preference file; loadPreferences, saveCredentials and
     * clearSavedCredentials each reopen it by the name in R.string.idCredencialGuardadas, so it
     * may still be null only before the first of them runs.
     */
    private SharedPreferences preferences;

    private LinearLayout systemLayout;
    private LinearLayout programLayout;

    /**
     * System catalog from CampusCatalog.getSedes, keyed by Integer; each entry's map is read for
     * the keys posicion, nombreCorto, nombreLargo, baseDatos, codigoSede and codigoInterno, and
     * the pickers and the saved-credential restore look systems up here.
     */
    private Map<Integer,Map<String,Object>> systemsById;
    /**
     * Shared scratch slot for list-of-SoapObject replies; each service call overwrites it, so a
     * value is only meaningful right after the call that set it.
     */
    private  List<SoapObject> responseObjects = null;
    /**
     * Shared scratch slot for list-of-map replies (program lists and the authentication reply);
     * loadProgramsForSystem and the restore in onCreate set it to null before a call so a failed
     * call leaves no stale rows.
     */
    private List<Map<String,String>> responseRows;
    private TextView studentNameView;
    private TextView programLabel;
    private LinearLayout savedCredentialsLayout;
    private Button forgetButton;
    private Button notificationsButton;
    /**
     * Parameter map for the next SOAP call; every call site builds a fresh map and puts the method
     * name under "metodows" before the call.
     */
    private Map<String,Object> requestParams;
    private Button exitButton;
    /**
     * Programs of the chosen system: index 0 holds a placeholder with position 0, and each real
     * program sits at the index equal to its position, which showProgramPicker relies on when it
     * reads programItems.get(id).
     */
    private List<Periodo> programItems;
    /**
     * Period handed to the next activity; fetchMobileVersion and checkSedeEnvironment each replace
     * it with a new object, so only the fields set by the last of them survive.
     */
    private Period period;



    /**
     * Notes shown by the system picker; each filter pass replaces or refills it, and a tapped
     * row's index is read against whatever list it holds at that moment.
     */
    ArrayList<Note> systemResults;
    /**
     * Notes shown by the program picker, rebuilt by loadPrograms on each filter pass; tapped
     * positions index into the latest version.
     */
    ArrayList<Note> programResults;





    /**
     * Builds systemResults from the system catalog. In mode "S" the catalog is reloaded from the
     * service, all systems are listed and the picker opens once loading ends; in any other mode
     * the already loaded catalog is filtered by systemCode. Any failure logs, opens
     * ProblemaActivity and finishes this activity.
     */
    private ArrayList<Note> loadSystems(String systemCode,String mode)
    {
        try
        {
            // Mode "S" comes from the system button; the picker's filter passes "N" so typing only
            // re-filters the catalog already in memory.
            if(mode!=null && mode.equals("S"))
            {
                new LoadingTask(MainActivity.this)
                {
                    @Override
                    protected Void runInBackground(Void... params)
                    {
                        // The catalog must be loaded and systemResults recreated before filtering,
                        // because filterSystems appends into systemResults and would otherwise
                        // fail on null or on an empty catalog.
                        MainActivity.this.loadSystemsFromService();
                        systemResults=new ArrayList<>();
                        MainActivity.this.filterSystems(null);
                        return null;
                    }

                    @Override
                    protected void onLoadFinished()
                    {
                        // The picker opens only after the load step has filled systemResults, so
                        // it never starts with a stale list.
                        MainActivity.this.showSystemPicker();
                    }
                }.execute();
            }
            else
            {
                // A blank or whitespace-only code becomes null, which filterSystems treats as
                // "list every system", for example "  " lists all of them.
                systemCode=(systemCode==null || systemCode.trim().equals("")) ? null : systemCode;
                systemResults=new ArrayList<>();
                filterSystems(systemCode);
            }
        }
        catch(Exception e)
        {
            // A failure here is treated as fatal for the screen: the error is logged and the user
            // is sent to ProblemaActivity.
            Log.e("error",e.toString());
            Intent newIntent= new Intent(MainActivity.this,ProblemaActivity.class);
            startActivity(newIntent);
            finish();
        }
        return systemResults;
    }


    /**
     * Returns true when VerificarConexionInternet reports a connection; otherwise it shows that
     * class's no-internet snackbar anchored on the given view and returns false, so callers skip
     * their network work.
     */
    private boolean checkInternet(View view)
    {
        //Verifica que la conexión a internet esté activada.
        VerificarConexionInternet checkNetwork=new VerificarConexionInternet();
        boolean internetVerified=true;
        if(!checkNetwork.isInternetAvailable(this))
        {
            //Si la verificación de conexión no fue exitosa se muestra el mensaje
            //indicando al usuario que debe activar la conexión a internet.
            checkNetwork.showNoInternetSnackbar(view);
            internetVerified=false;
        }
        return internetVerified;
    }







    /**
     * Reports whether a package with the given name is installed by asking PackageManager for its
     * info; getPackageInfo throws when the package is absent, and any exception is read as "not
     * installed".
     */
    private boolean isPackageInstalled(String uri,Context context)
    {
        boolean packageInstalled;
        PackageManager pm=context.getPackageManager();
        try
        {
            pm.getPackageInfo(uri,PackageManager.GET_ACTIVITIES);
            packageInstalled=true;
        }
        catch (Exception e)
        {
            packageInstalled=false;
        }
        return  packageInstalled;
    }




    /**
     * Rebuilds programResults from programItems, filtered by programCode, and in mode "S" also
     * opens the program picker. programItems is empty or null until a system has been chosen, in
     * which case mode "S" shows an alert asking for a system first. Failures open
     * ProblemaActivity.
     */
    private ArrayList<Note> loadPrograms(String programCode, String mode)
    {
        try
        {
            /* Si el valor de búsqueda de los programas es vacío
            se asigna el valor de nulo
            */
            programCode=(programCode==null || programCode.trim().equals("")) ? null : programCode;
            /*
            Se crea una lista donde se almacenará un objeto nota por programa, con la posición
            del programa como identificador y el nombre del programa seguido de su código como título.
            */
            programResults=new ArrayList<>();
            //Se filtran los programas académicos para obtener el programa buscado en la ventana (si lo hay)
            filterPrograms(programCode);
            // Only the program button passes "S"; the picker's filter calls this with "N", so
            // typing never reopens a dialog.
            if(mode!=null && mode.equals("S"))
            {
                // A list holding only the position-0 placeholder still counts as non-empty here,
                // so the picker opens with whatever filterPrograms kept.
                if(programItems!=null && programItems.size()>0)
                {
                    //Se muestra una lista de selección con los programas obtenidos.
                    showProgramPicker();
                }
                else
                {
                    //Si la lista de programas es vacía se le indica al usuario que primero seleccione un sistema.
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    // The dialog cannot be dismissed by tapping outside; only the accept button
                    // closes it.
                    alert.setMessage(getString(R.string.primeroSistema));
                    alert.setCancelable(false);
                    alert.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert11 = alert.create();
                    alert11.show();
                }
            }
        }
        catch (Exception e)
        {
            Log.e("error",e.toString());
            Intent newIntent= new Intent(MainActivity.this,ProblemaActivity.class);
            startActivity(newIntent);
            finish();
        }
        return programResults;
    }


    /**
     * Appends one Note per catalog system to systemResults, which the caller must have created
     * first. A null systemCode keeps every system; otherwise a system is kept when its short name
     * contains the code, ignoring case and surrounding spaces. Failures open ProblemaActivity.
     */
    private void filterSystems(String systemCode)
    {
        try
        {
            //Si la lista que contiene los sistemas no es vacía se procede a filtrar los sistemas.
            if(systemsById !=null && systemsById.keySet().size()>0)
            {
                //Se recorren los sistemas disponibles.
                for(Map<String,Object> actual:systemsById.values())
                {
                    //Se crea un objeto de tipo nota donde se almacenará el identificador y el título del sistema.
                    Note newNotaPrograma=new Note();
                    // The Note id is the system's posicion value, which showSystemPicker later
                    // uses to find the system again.
                    newNotaPrograma.setId(Integer.parseInt(actual.get("posicion").toString()));
                    newNotaPrograma.setText(actual.get("nombreCorto").toString().trim());
                    //Si el código interno del sistema es 0 se ignora dado que no corresponde a un sistema válido.
                    if(Integer.parseInt(actual.get("codigoInterno").toString())!=0)
                    {
                        // No search text means every system with a non-zero internal code is
                        // listed.
                        if(systemCode==null)
                        {
                            systemResults.add(newNotaPrograma);
                        }
                        else
                        {
                            // Substring match, for example a search of "ce" keeps a short name
                            // "Centro" because "centro" contains "ce".
                            if(actual.get("nombreCorto").toString().trim().toLowerCase().contains(systemCode.trim().toLowerCase()))
                            {
                                systemResults.add(newNotaPrograma);
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            Log.e("error",e.toString());
            Intent newIntent= new Intent(MainActivity.this,ProblemaActivity.class);
            startActivity(newIntent);
            finish();
        }
    }


    /**
     * Appends one Note per program in programItems to programResults, skipping the position-0
     * placeholder. A null programCode keeps all programs; a numeric search text is matched against
     * the program code, any other text against the name, both as case-insensitive substrings.
     * Failures open ProblemaActivity.
     */
    private void filterPrograms(String programCode)
    {
        try
        {
            //Si la lista que contiene los programas no es vacía se procede a filtrar los programas.
            if(programItems !=null && programItems.size()>0)
            {
                //Se recorre la lista donde se almacenan los programas académicos de un sistema especifico.
                for(Periodo currentProgramItem: programItems)
                {
                    //Se crea un objeto de tipo nota donde se almacenará el identificador y el título del programa.
                    Note newNotaPrograma=new Note();
                    // The Note id is the program's position, which equals its index in
                    // programItems.
                    newNotaPrograma.setId(currentProgramItem.getPosicion());
                    // The visible text is the name followed by the code in parentheses, for
                    // example "Arte (25)".
                    newNotaPrograma.setText(currentProgramItem.getNombre()+" ("+currentProgramItem.getSemestre()+")");
                    //Si la posición del programa es 0 se ignora dado que no corresponde a un programa válido.
                    if(currentProgramItem.getPosicion()!=0)
                    {
                        if(programCode==null)
                        {
                            programResults.add(newNotaPrograma);
                        }
                        else
                        {
                            //Si el texto buscado es numérico se busca por código, de lo contrario por nombre.
                            boolean isNumeric;
                            // The search text counts as numeric only when the whole trimmed text
                            // parses as an int; "25" does, "25a" does not.
                            try
                            {
                                Integer.parseInt(programCode.trim());
                                isNumeric=true;
                            }
                            catch (Exception e)
                            {
                                isNumeric=false;
                            }
                            if(isNumeric)
                            {
                                // Numeric search matches inside the code, so "5" keeps programs
                                // with codes 25 and 51.
                                if(currentProgramItem.getSemestre().toString().trim().toLowerCase().contains(programCode.trim().toLowerCase()))
                                {
                                    programResults.add(newNotaPrograma);
                                }
                            }
                            else
                            {
                                if(currentProgramItem.getNombre().toString().trim().toLowerCase().contains(programCode.trim().toLowerCase()))
                                {
                                    programResults.add(newNotaPrograma);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e("error",e.toString());
            Intent newIntent= new Intent(MainActivity.this,ProblemaActivity.class);
            startActivity(newIntent);
            finish();
        }
    }



    /**
     * Checks every login field and marks each missing one with an error instead of stopping at the
     * first, then shows a single toast when any check failed. The system counts as missing while
     * its name is blank or still "Sistema...", and the program while the profile has no semester.
     */
    private  boolean validateLoginFields()
    {
        boolean loginFieldsAreValid=true;

        // Each field check sets the flag independently, so code, password, system and program can
        // all be marked in one pass.
        if(codeInput==null || codeInput.getText()==null || codeInput.getText().toString().trim().equals(""))
        {
            loginFieldsAreValid=false;
            codeInput.setError(getString(R.string.informacionRequerida));
        }
        if(passwordInput ==null || passwordInput.getText()==null || passwordInput.getText().toString().trim().equals(""))
        {
            passwordInput.setError(getString(R.string.informacionRequerida));
            loginFieldsAreValid=false;
        }

        // "Sistema..." is treated as an unselected system, the same as an empty name.
        if(student==null || student.getSystemName()==null || student.getSystemName().trim().equals("") || student.getSystemName().trim().equals("Sistema..."))
        {
            systemInput.setError(getString(R.string.informacionRequerida));
            loginFieldsAreValid=false;
        }
        // The program is stored as the profile's semester value, so a profile without it means no
        // program was picked.
        if(student==null || student.getProfile()==null || student.getProfile().getSemestre()==null)
        {
            programInput.setError(getString(R.string.informacionRequerida));
            loginFieldsAreValid=false;
        }

        // The toast is shown once for all missing fields together.
        if(!loginFieldsAreValid)
        {
            Toast.makeText(getApplicationContext(), R.string.camposVacios,Toast.LENGTH_LONG).show();
        }

        return loginFieldsAreValid;
    }


    /**
     * Replaces the whole system catalog with a fresh copy from CampusCatalog.getSedes; callers
     * filter or search it afterwards.
     */
    private void  loadSystemsFromService()
    {
        systemsById=new CampusCatalog().getSedes();
    }


    /**
     * Opens a searchable dialog over systemResults. Tapping a row copies the matching catalog
     * entry into student, starts loading that system's programs, and clears any earlier program
     * choice. Typing re-filters the catalog through loadSystems in mode "N".
     */
    private  void showSystemPicker()
    {
        final SimpleSearchDialog<Note> systemPicker = new SimpleSearchDialog<>(MainActivity.this,getString(R.string.buscarSistema),
                getString(R.string.escribaNombreSistema), null, systemResults, new app.search.filter.ItemClickListener<app.search.filter.SearchItem>()
        {
            @Override
            public void onItemClick(app.search.filter.SearchDialog dialog, app.search.filter.SearchItem item, int position) {
                // The tapped index points into the current systemResults, and the Note there
                // carries the system's posicion as its id.
                int programPosition = -1;
                Note systemNote = systemResults.get(position);
                programPosition = systemNote.getId();
                if (systemsById != null && systemsById.keySet().size() > 0)
                {
                    // Labeled block so the search can leave both the loop and the block once the
                    // system is found.
                    systemSearch:
                    {
                        // Each catalog key is compared by its entry's posicion; the field reads
                        // that follow use that position value as the map key, so they rely on an
                        // entry's key matching its posicion.
                        for (final Integer systemKey : systemsById.keySet())
                        {
                            //Si la posición del sistema actual no es la del sistema seleccionado en la ventana se pasa al sistema
                            //siguiente.
                            if (Integer.parseInt(systemsById.get(systemKey).get("posicion")+"") != programPosition) {
                                continue;
                            }
                            //De lo contrario se almacenan los datos del sistema al objeto estudiante.
                            student.setSystemName(systemsById.get(programPosition).get("nombreLargo").toString().trim());
                            student.setDatabaseName(systemsById.get(programPosition).get("baseDatos").toString().trim());
                            student.setCredits(Integer.parseInt(systemsById.get(programPosition).get("codigoSede").toString().trim()));
                            student.setQuota(Integer.parseInt(systemsById.get(programPosition).get("codigoInterno").toString().trim()));
                            // Programs are loaded for any key other than 0; loadProgramsForSystem
                            // replaces programItems, so the program picker sees the new system's
                            // programs once that load ends.
                            if (systemKey != 0)
                            {
                                new LoadingTask(MainActivity.this) {
                                    @Override
                                    protected Void runInBackground(Void... params) {
                                        synchronized (this) {
                                            try {
                                                // A failure here is only logged, leaving
                                                // programItems as whatever loadProgramsForSystem
                                                // built before the failure.
                                                loadProgramsForSystem(systemKey);
                                            } catch (Exception e) {
                                                Log.e("error ws", e.toString());
                                            }
                                            return null;
                                        }
                                    }

                                    @Override
                                    protected void onLoadFinished()
                                    {

                                    }
                                }.execute();
                            }
                            // Stops after the first catalog entry whose position matches.
                            break systemSearch;
                        }
                    }
                }
                // Choosing a system always clears the program text, semester and profile, so a
                // program from a previous system cannot be sent with the new one.
                systemInput.setText(systemNote.getText());
                programInput.setText(null);
                student.setSemester(null);
                student.setProfile(new Periodo());
                Toast.makeText(getApplicationContext(), getString(R.string.sistema2) + " "+systemNote.getText()+" "+getString(R.string.seleccionado)+" "+getString(R.string.ahoraSeleccionePrograma),Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

        });

        // Activar filtro
        systemPicker.setFilter(new app.search.filter.CallbackFilter()
        {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint)
            {
                // notifyStarted and notifyFinished bracket each filter pass of the callback
                // filter.
                notifyStarted();
                // Realiza búsqueda y devuelve resultados de búsqueda
                Filter.FilterResults results = new Filter.FilterResults();
                results.values = new ArrayList<Map<String,String>>();
                results.count = 0;
                // Texts of two or more characters filter by name; a single non-blank character
                // clears the list; blank or null lists every system. Length is counted before
                // trimming, so " a" filters by "a".
                if (constraint != null && !constraint.toString().trim().equals("") && constraint.length() >= 2)
                {
                    loadSystems(constraint.toString(),"N");
                }
                else if(constraint != null && !constraint.toString().trim().equals("") && constraint.length()<2)
                {
                    // One character is too short to search, so the picker shows an empty list.
                    systemResults=new ArrayList<>();
                }
                else if(constraint != null && constraint.toString().trim().equals(""))
                {
                    loadSystems(null,"N");
                }
                else
                {
                    loadSystems(null,"N");
                }
                // The filter result shares the systemResults list itself rather than a copy.
                if (systemResults != null)
                {
                    // Lista de sugerencias establecida como datos de filtro
                    try
                    {
                        results.values = systemResults;
                        results.count = systemResults.size();
                    }
                    catch(Exception e)
                    {

                    }
                }
                return results;
            }
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Publica los resultados en la interfaz
                if(results!=null)
                {
                    // publishResults receives the list put in values by performFiltering and hands
                    // it to the dialog's adapter.
                    ArrayList<Note> systemNotes = (ArrayList<Note>)results.values;
                    if (systemNotes != null)
                    {
                        systemPicker.getAdapter().setItems(systemNotes);
                    }
                    notifyFinished();
                }
            }
        });
        systemPicker.show();
    }


    /**
     * Opens a searchable dialog over programResults. Tapping a row copies the chosen program's
     * code and name into student and its profile. Typing re-filters programItems through
     * loadPrograms in mode "N".
     */
    private void showProgramPicker()
    {
        final SimpleSearchDialog<Note> programPicker = new SimpleSearchDialog<>(MainActivity.this,
                getString(R.string.buscarPrograma),
                getString(R.string.escribaNombrePrograma),
                null, programResults, new app.search.filter.ItemClickListener<app.search.filter.SearchItem>()
        {
            @Override
            public void onItemClick(app.search.filter.SearchDialog dialog, app.search.filter.SearchItem item, int position)
            {
                // The tapped index points into the latest programResults; its Note id is the
                // program's position.
                Note selectedProgramNote=programResults.get(position);
                if(programItems !=null && programItems.size()>0)
                {
                    for(Periodo currentPeriod: programItems)
                    {
                        // Confirms that some program has this position before indexing
                        // programItems with it.
                        if(currentPeriod.getPosicion().intValue()==selectedProgramNote.getId().intValue())
                        {
                            // programItems.get(id) works because loadProgramsForSystem places each
                            // program at the index equal to its position, for example position 3
                            // at index 3.
                            student.setSemester(programItems.get(selectedProgramNote.getId()).getSemestre());
                            student.getProfile().setSemestre(programItems.get(selectedProgramNote.getId()).getSemestre());
                            student.getProfile().setNombre(programItems.get(selectedProgramNote.getId()).getNombre());
                            break;
                        }
                    }

                }
                // The field shows the Note text, name and code together.
                programInput.setText(selectedProgramNote.getText());
                Toast.makeText(getApplicationContext(), getString(R.string.programa2) + " "+selectedProgramNote.getText()+" "+getString(R.string.seleccionado),Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

        });

        // Activar filtro
        programPicker.setFilter(new app.search.filter.CallbackFilter()
        {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint)
            {
                notifyStarted();
                // Realiza búsqueda y devuelve resultados de búsqueda
                Filter.FilterResults results = new Filter.FilterResults();
                results.values = new ArrayList<Map<String,String>>();
                results.count = 0;
                // Same length rules as the system picker: two or more characters filter, one
                // character clears, blank or null lists all programs.
                if (constraint != null && !constraint.toString().trim().equals("") && constraint.length() >= 2)
                {

                    loadPrograms(constraint.toString(),"N");
                }
                else if(constraint != null && !constraint.toString().trim().equals("") && constraint.length()<2)
                {
                    programResults=new ArrayList<>();
                }
                else if(constraint != null && constraint.toString().trim().equals(""))
                {
                    loadPrograms(null,"N");
                }
                else
                {
                    loadPrograms(null,"N");
                }
                if (programResults != null)
                {
                    // Lista de sugerencias establecida como datos de filtro
                    try
                    {
                        results.values = programResults;
                        results.count = programResults.size();
                    }
                    catch(Exception e)
                    {

                    }
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Publica los resultados en la interfaz
                if(results!=null)
                {
                    ArrayList<Note> suggestions = (ArrayList<Note>)results.values;
                    if (suggestions != null)
                    {
                        programPicker.getAdapter().setItems(suggestions);
                    }
                    notifyFinished();
                }
            }
        });
        programPicker.show();
    }



    /**
     * Asks whether to forget the saved credentials. On confirmation, with a connection and a saved
     * student code, a "bTE" call is sent with the saved code and the device's Firebase token, and
     * the credentials are cleared only when the reply's is_bte flag is true; the negative button
     * just closes the dialog.
     */
    private void showForgetCredentialsDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.deseaOlvidarCredenciales));
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.desconectarDispositivo), new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, int id)
            {
                // Preferences are reopened so the saved code is read from storage at click time.
                loadPreferences();
                if(checkInternet(forgetButton))
                {
                    // Nothing is sent when no student code is saved.
                    if (preferences != null && !(preferences.getString("codigoEstudiante", null) == null))
                    {
                        new LoadingTask(MainActivity.this) {
                            boolean bteVerified=false;

                            @Override
                            protected Void runInBackground(Void... params)
                            {
                                try
                                {
                                    // The parameters carry the saved student code, the current
                                    // Firebase Instance ID token and a value produced by
                                    // CampusCatalog.unscramble.
                                    requestParams = new HashMap<String, Object>();
                                    requestParams.put("metodows", "bTE");
                                    requestParams.put("ce", preferences.getString("codigoEstudiante", null));
                                    requestParams.put("t", FirebaseInstanceId.getInstance().getToken());
                                    requestParams.put("p",new CampusCatalog().unscramble("QmFzZTY0NDlCYXNlNjQ4M0Jhc2U2NDU0QmFzZTY0MTE1QmFzZTY0MTEyQmFzZTY0MTEyQmFzZTY0OTdCYXNlNjQ3M0Jhc2U2NDUzQmFzZTY0MTAw"));
                                    // The saved code is used as the caller id, with the password
                                    // currently held by student.
                                    responseObjects = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", preferences.getString("codigoEstudiante", null) + "", student.getPassword());
                                    if (responseObjects != null && responseObjects.size()>0)
                                    {
                                        SoapObject soapObject=responseObjects.get(0);
                                        try
                                        {
                                            // Only an is_bte value of true allows the clear; a
                                            // missing reply leaves bteVerified false.
                                            bteVerified=new CampusCatalog().readBoolean(soapObject, "is_bte");
                                        }
                                        catch (Exception e)
                                        {
                                            throw new Exception(e);
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    Log.e("error",e.toString());
                                    // Wrapped exceptions keep the cause's class name in their
                                    // text, so the "java.net" substring catches network failures
                                    // that the instanceof tests miss after wrapping; those show
                                    // the no-connection snackbar, anything else opens
                                    // ProblemaActivity.
                                    if(e!=null && (e.toString().toLowerCase().contains("java.net") || e instanceof SocketTimeoutException || e instanceof SocketException  || e instanceof ConnectException || e instanceof UnknownHostException))
                                    {
                                        //Si la verificación de conexión no fue exitosa se muestra el mensaje
                                        //indicando al usuario que debe activar la conexión a internet.
                                        new VerificarConexionInternet().showNoConnectionSnackbar(programButton);
                                    }
                                    else
                                    {
                                        Intent newIntent= new Intent(MainActivity.this,ProblemaActivity.class);
                                        startActivity(newIntent);
                                        finish();

                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onLoadFinished()
                            {
                                // When the service did not confirm, credentials stay saved and the
                                // screen keeps its current state.
                                if(bteVerified)
                                {
                                    clearSavedCredentials();
                                    dialog.cancel();
                                }
                            }
                        }.execute();
                    }
                }
            }
        });

        // Declining leaves the saved credentials untouched.
        alert.setNegativeButton(getString(R.string.noOlvidar), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        AlertDialog alert11 = alert.create();
        alert11.show();
    }


    /**
     * Función que permite borrar las credenciales almacenadas en el dispositivo dejando el programa en un estado
     * tal que un estudiante puede volver a iniciar sesión con él u otro estudiante.
     */
    private void clearSavedCredentials()
    {

        try
        {
            preferences = getSharedPreferences(getString(R.string.idCredencialGuardadas), Context.MODE_PRIVATE);
            SharedPreferences.Editor savedCredentials = preferences.edit();
            // Clears every key in the credentials file, not only the four that saveCredentials
            // writes.
            savedCredentials.clear();
            // commit writes synchronously, so the keys are gone before the form below is shown
            // again.
            savedCredentials.commit();
            // A new Student drops the system, program and login data of the forgotten student.
            student =new Student();
            codeInput.setText(null);
            studentNameView.setText(null);
            programLabel.setText(null);
            studentNameView.setVisibility(View.GONE);
            programLabel.setVisibility(View.GONE);
            // Hides the saved-credentials panel and shows the code, system and program inputs
            // again, reversing what onCreate does for a returning student.
            savedCredentialsLayout.setVisibility(View.GONE);
            codeInput.setVisibility(View.VISIBLE);
            systemLayout.setVisibility(View.VISIBLE);
            programLayout.setVisibility(View.VISIBLE);
            codeInput.requestFocus();
        }
        catch (Exception e)
        {
            Log.e("esh",e.toString());
        }
    }



    /**
     * Guarda en el dispositivo las credenciales del estudiante que inició sesión.
     */
    private void saveCredentials()
    {

        try
        {
            preferences = getSharedPreferences(getString(R.string.idCredencialGuardadas), Context.MODE_PRIVATE);
            SharedPreferences.Editor savedCredentials = preferences.edit();
            // The four keys written here are the ones onCreate reads; codigoEstudiante,
            // codigoPrograma and codigoInternoSistema must all be present for the
            // returning-student view.
            savedCredentials.putString("codigoEstudiante", student.getId() + "");
            // The stored display name is the first name plus, when present, the second name, each
            // passed through CampusCatalog.capitalizeWords; surnames are not stored.
            savedCredentials.putString("nombreEstudiante", new CampusCatalog().capitalizeWords(student.getFirstName().trim()) + "" + ((student.getSecondName() != null && !student.getSecondName().trim().equals("")) ? (" " + new CampusCatalog().capitalizeWords(student.getSecondName().trim())) : ""));
            // The program code comes from the profile's semester field, where the program picker
            // stores it.
            savedCredentials.putString("codigoPrograma", student.getProfile().getSemestre() + "");
            // The quota field holds the system's codigoInterno, which onCreate compares against
            // the catalog to find the system again.
            savedCredentials.putString("codigoInternoSistema", student.getQuota()+"");
            savedCredentials.commit();
        }
        catch (Exception e)
        {
            Log.e("esh",e.toString());
        }
    }



    /**
     * Reopens the credentials file into preferences; a failure is only logged and leaves the
     * previous value.
     */
    private void loadPreferences()
    {
        try
        {
            preferences=getSharedPreferences(getString(R.string.idCredencialGuardadas), Context.MODE_PRIVATE);
        }
        catch(Exception e)
        {
            Log.e("esh",e.toString());
        }
    }


    /**
     *  Método que consulta los programas académicos presentes en el sistema especificado.
     *
     * @param systemKey clave del sistema en el mapa de sistemas
     */
    public void loadProgramsForSystem(Integer systemKey)
    {
        //Se crea la lista que contendrá los programas.
        programItems =new ArrayList<Periodo>();
        //Si se indicó un sistema
        if(systemKey!=null)
        {
            //Map que almacena los parametros que se envian al servicio web.
            requestParams = new HashMap<String, Object>();
            // Reset first so that a failed call leaves null and the block below adds nothing.
            responseRows=null;
            requestParams.put("metodows","consultarProgramasPorSistema");
            // The system is identified to the service by its long name from the catalog.
            requestParams.put("nombre_sistema",systemsById.get(systemKey).get("nombreLargo"));
            try
            {
                // The student's current id and password are sent as caller data; before login both
                // may still be empty.
                responseRows=new SoapServiceClient().fetchMapList(requestParams,"SEDES",student.getId()+"",student.getPassword());
            }
            catch(Exception e)
            {
                // Network-type failures show the no-connection snackbar; anything else opens
                // ProblemaActivity and finishes this activity.
                if(e!=null && (e.toString().toLowerCase().contains("java.net") || e instanceof SocketTimeoutException || e instanceof SocketException  || e instanceof ConnectException || e instanceof UnknownHostException))
                {
                    //Si la verificación de conexión no fue exitosa se muestra el mensaje
                    //indicando al usuario que debe activar la conexión a internet.
                    new VerificarConexionInternet().showNoConnectionSnackbar(programButton);
                }
                else
                {
                    Intent newIntent= new Intent(MainActivity.this,ProblemaActivity.class);
                    startActivity(newIntent);
                    finish();
                }
            }
            //Si la lista que contiene los programas obtenidos del servicio web no es vacía.
            if(responseRows!=null && responseRows.size()>0)
            {
                /*
                Se agrega primero un elemento por defecto, sin código y con posición 0.
                */
                Periodo newPeriod1=new Periodo();
                // The placeholder has no code and position 0; filterPrograms skips position 0, so
                // it never appears in the picker.
                newPeriod1.setSemestre(null);
                newPeriod1.setNombre("Programa...  ");
                newPeriod1.setPosicion(0);
                programItems.add(newPeriod1);

                //Se recorre la lista con los elementos obtenidos del servicio web.
                List<Periodo> periodsList=new ArrayList<>();
                for(Map<String,String> currentProgram: responseRows)
                {
                    //Se crea un programa con el código y el nombre recibidos.
                    Periodo newPeriod=new Periodo();
                    // Position 0 is temporary; real positions are assigned only after sorting.
                    newPeriod.setPosicion(0);
                    // Names are passed through CampusCatalog.capitalizeWords before sorting, so
                    // sorting uses the capitalized form.
                    String currentProgramName=new CampusCatalog().capitalizeWords(currentProgram.get("nombre").toString());
                    // A code that is not an integer throws NumberFormatException, which propagates
                    // to the caller.
                    newPeriod.setSemestre(Integer.parseInt(currentProgram.get("codigo").toString()));
                    newPeriod.setNombre(currentProgramName.trim());
                    periodsList.add(newPeriod);
                }
                if(periodsList!=null && periodsList.size()>0)
                {
                    //Se ordenan los programas de la lista por nombre
                    Collections.sort(periodsList,new Comparator<Periodo>()
                    {
                        // Orders by name with String.compareTo, which compares characters by their
                        // numeric value, so the order is case-sensitive.
                        public int compareItems(Periodo p1, Periodo p2)
                        {
                            return p1.getNombre().compareTo(p2.getNombre());
                        }
                        @Override
                        public int compare(Periodo o1, Periodo o2)
                        {
                            return compareItems(o1,o2);
                        }
                    });
                    //Se crea una variable entera iniciada en 0 para asignar las posiciones
                    int index=0;
                    //Se recorre la lista ordenada de programas.
                    for(Periodo currentPeriod:periodsList)
                    {
                        // Positions start at 1 after the placeholder, for example sorted names
                        // "Arte" and "Zoologia" get positions 1 and 2 at indices 1 and 2 of
                        // programItems.
                        index++;
                        currentPeriod.setPosicion(index);
                        programItems.add(currentPeriod);
                    }
                }
            }
        }
        else
        {
            // With no system key the list holds only a nameless placeholder, which filterPrograms
            // skips.
            Periodo newPeriod=new Periodo();
            newPeriod.setPosicion(0);
            newPeriod.setSemestre(null);
            programItems.add(newPeriod);
        }
    }















    /**
     * The up arrow behaves like the back key; returning false reports that no further up
     * navigation was done.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        this.onBackPressed();
        return false;
    }


    /**
     * Consulta el año y periodo vigentes del sistema indicado.
     *
     * @param kind nombre del sistema
     * @return si el año obtenido es válido
     * @throws Exception si la consulta falla
     */
    public boolean checkSedeEnvironment(String kind) throws Exception
    {
        boolean accessIsAllowed = true;
        try
        {
            // period is replaced here, dropping any version set earlier by fetchMobileVersion.
            period=new Period();
            requestParams = new HashMap<String, Object>();
            requestParams.put("metodows", "consultarEntornoSede");
            requestParams.put("sistema", kind);
            // The reply is read from responseObjects, which later calls overwrite.
            responseObjects = new SoapServiceClient().fetchObjectList(requestParams, "SEDES", student.getId() + "", student.getPassword());

            if (responseObjects != null && responseObjects.size() > 0)
            {
                SoapObject sedeObj = null;
                try
                {
                    // The environment data may be nested under entorno_sede or sit directly in the
                    // first object.
                    if (responseObjects.get(0).getProperty("entorno_sede") != null)
                    {
                        sedeObj = (SoapObject) responseObjects.get(0).getProperty("entorno_sede");
                    }
                }
                catch (Exception e)
                {
                    // getProperty throws when the property is absent, so the first object itself
                    // is used.
                    sedeObj = responseObjects.get(0);
                }
                //Se asignan el año y el periodo de la sede en el objeto Period.
                period.setYear(Integer.parseInt(sedeObj.getProperty("ano") + ""));
                period.setSemester(Integer.parseInt(sedeObj.getProperty("periodo") + ""));

                if(period==null || (period.getYear()==null && period.getSemester()==null))
                {
                    throw new Exception();
                }
                else
                {
                    // Access is allowed only for a non-zero year, for example ano 0 returns false
                    // while ano with any other value returns true.
                    if(period.getYear() != null && period.getYear() != 0)
                    {
                        accessIsAllowed = true;
                    }
                    else
                    {
                        accessIsAllowed = false;
                    }
                }
            }
            else
            {
                //Si no se obtienen resultados de la información del periodo de sede
                //se asigna acceso falso.
                accessIsAllowed = false;
            }
        }
        catch(Exception e)
        {

            throw new Exception(e);
        }
        return accessIsAllowed;
    }








    /**
     * Attaches the login action. After field and connection checks, a LoadingTask authenticates
     * the student and then, step by step, loads the student record, study plan, status code,
     * modality for one database, checks the system environment and registers the device. Each gate
     * that fails leaves later flags false, and onLoadFinished either opens MenuActivity or shows
     * the message for the first failed gate.
     */
    public void setupLoginButton()
    {
        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reset so a previous attempt cannot leave the student marked as authenticated.
                student.setActive(false);
                if(validateLoginFields())
                {
                    //En este caso se verifica que la conexión a internet este activada
                    if(checkInternet(v))
                    {
                        // Four flags record how far the chain got; onLoadFinished reads them to
                        // choose the message.
                        new LoadingTask(MainActivity.this)
                        {
                            //Variable que permite determinar si el usuario puede acceder a la aplicación.
                            boolean accessGranted=false;
                            boolean passwordVerified = false;
                            boolean ateAccepted=false;
                            boolean sedeChecked=false;

                            @Override
                            protected Void runInBackground(Void... params)
                            {
                                try
                                {
                                    // The typed code is parsed to an integer before any call; a
                                    // code with letters, for example "12a", throws
                                    // NumberFormatException, which is not network-related, so the
                                    // catch below opens ProblemaActivity.
                                    synchronized(this)
                                    {
                                        //Se verifican el usuario y la contraseña del estudiante.
                                        student.setId(Integer.parseInt(codeInput.getText()+""));
                                        requestParams = new HashMap<String, Object>();
                                        requestParams.put("metodows", "is_conectado_estudiante_web_repetido");
                                        requestParams.put("usuario", student.getId());
                                        requestParams.put("contrasena",passwordInput.getText()+"");
                                        // The key sent under clavews is produced by
                                        // CampusCatalog.unscramble.
                                        requestParams.put("clavews",new CampusCatalog().unscramble("QmFzZTY0NTdCYXNlNjQ0OEJhc2U2NDUwQmFzZTY0NDlCYXNlNjQxMTFCYXNlNjQxMTJCYXNlNjQxMTlCYXNlNjQxMTM="));
                                        // This is the authentication call; the following steps run
                                        // only if it marks the student as authenticated.
                                        responseRows= new SoapServiceClient().fetchMapList(requestParams,"MOODLE",student.getId()+"",student.getPassword());
                                        if(responseRows!=null && responseRows.size()>0)
                                        {
                                            Map<String,String> test=responseRows.get(0);
                                            // Boolean.parseBoolean yields true only for the text
                                            // "true" in any case, so a missing is_autenticado key,
                                            // read as "null", counts as not authenticated.
                                            student.setActive(Boolean.parseBoolean(test.get("is_autenticado")+""));
                                        }
                                        if(student.isActive())
                                        {
                                            // The password is kept in the password field only
                                            // after authentication succeeds. Every later service
                                            // call passes it along.
                                            student.setPassword(passwordInput.getText().toString());
                                            requestParams = new HashMap<String, Object>();
                                            requestParams.put("metodows", "consultarEstudiantesUIS");
                                            requestParams.put("codigo_estudiante", student.getId());
                                            requestParams.put("codigo_programa_academico", student.getProfile().getSemestre());
                                            // The student record is requested for the chosen
                                            // program code held in the profile's semester field.
                                            responseObjects = new SoapServiceClient().fetchObjectList(requestParams, "SEDES", student.getId() + "", student.getPassword());

                                            if (responseObjects != null && responseObjects.size() > 0)
                                            {
                                                SoapObject nwObject=null;
                                                // The record may be nested under estudiantes_uis or
                                                // be the first object itself; getProperty throws
                                                // when the property is absent.
                                                try
                                                {
                                                    //Se obtiene el objeto que contiene los datos del estudiante.
                                                    if (responseObjects.get(0).getProperty("estudiantes_uis") != null)
                                                    {
                                                        nwObject = (SoapObject) responseObjects.get(0).getProperty("estudiantes_uis");
                                                    }
                                                }
                                                catch (Exception e)
                                                {
                                                    nwObject = responseObjects.get(0);
                                                }
                                                // documentNumber first takes the codigo of the
                                                // condicionalidad block; the later condicionalidad
                                                // call replaces it when it returns data.
                                                student.setDocumentNumber(Integer.parseInt(((SoapObject) nwObject.getProperty("condicionalidad")).getPropertyAsString("codigo")));
                                                student.setEmail(((SoapObject) nwObject.getProperty("condicionalidad")).getPropertyAsString("descripcion"));
                                                // The system name is copied to country, which the
                                                // later calls send as "sistema".
                                                student.setCountry(student.getSystemName().trim());
                                                student.setPhone(nwObject.getPropertyAsString("tipoDocumentoIdentificacion"));
                                                student.setAddress(nwObject.getPropertyAsString("documentoIdentificacionEstudiante"));
                                                try
                                                {
                                                    // A reply without an email property leaves an empty
                                                    // city value instead of failing the login.
                                                    student.setCity(nwObject.getPropertyAsString("email"));
                                                }
                                                catch (Exception e)
                                                {
                                                    student.setCity("");
                                                }
                                                // The given names go into firstName and secondName
                                                // and the surnames into firstLastName and
                                                // secondLastName. The display name below and
                                                // saveCredentials read them back.
                                                student.setFirstName(nwObject.getPropertyAsString("primerNombre"));
                                                student.setFirstLastName(nwObject.getPropertyAsString("primerApellido"));

                                                try
                                                {
                                                    if(nwObject.getProperty("segundoNombre")!=null)
                                                    {
                                                        student.setSecondName(nwObject.getPropertyAsString("segundoNombre"));
                                                    }
                                                    else
                                                    {
                                                        student.setSecondName("");
                                                    }
                                                }
                                                catch (Exception e)
                                                {
                                                    student.setSecondName("");
                                                }
                                                try
                                                {
                                                    if(nwObject.getProperty("segundoApellido")!=null)
                                                    {
                                                        student.setSecondLastName(nwObject.getPropertyAsString("segundoApellido"));
                                                    }
                                                    else
                                                    {
                                                        student.setSecondLastName("");
                                                    }
                                                }
                                                catch (Exception e)
                                                {
                                                    student.setSecondLastName("");
                                                }
                                                //Se arma el nombre completo del estudiante.
                                                student.setDisplayName(student.getFirstName().trim());
                                                if(student.getSecondName()!=null && !student.getSecondName().trim().equals(""))
                                                {
                                                    student.setDisplayName(student.getDisplayName()+" "+student.getSecondName().trim());
                                                }
                                                student.setDisplayName(student.getDisplayName()+" "+student.getFirstLastName().trim());
                                                if(student.getSecondLastName()!=null && !student.getSecondLastName().trim().equals(""))
                                                {
                                                    student.setDisplayName(student.getDisplayName() + " " + student.getSecondLastName().trim());
                                                }
                                                // The study plan is read with
                                                // CampusCatalog.readInteger into year; a read
                                                // failure aborts the whole chain.
                                                requestParams = new HashMap<String, Object>();
                                                requestParams.put("metodows", "consultarPlanEstudianteSede");
                                                requestParams.put("codigo_estudiante", student.getId());
                                                requestParams.put("codigo_programa", student.getProfile().getSemestre());
                                                requestParams.put("sistema", student.getCountry());
                                                responseObjects = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", student.getId() + "", student.getPassword());

                                                if (responseObjects != null && responseObjects.size() > 0)
                                                {
                                                    try
                                                    {
                                                        SoapObject nObject = responseObjects.get(0);
                                                        student.setYear(new CampusCatalog().readInteger(nObject, "plan_estudiante_sede"));
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        throw new Exception(e);
                                                    }
                                                }
                                                // This result, when present, replaces the
                                                // documentNumber set from the student record, so it
                                                // is the value checked below.
                                                requestParams = new HashMap<String, Object>();
                                                requestParams.put("metodows", "consultarCondicionalidad");
                                                requestParams.put("codigo_estudiante", student.getId());
                                                requestParams.put("codigo_programa", student.getProfile().getSemestre());
                                                requestParams.put("sistema", student.getCountry());
                                                responseObjects = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", student.getId() + "", student.getPassword());
                                                if (responseObjects != null && responseObjects.size() > 0)
                                                {
                                                    try
                                                    {
                                                        SoapObject cObject = responseObjects.get(0);
                                                        student.setDocumentNumber(new CampusCatalog().readInteger(cObject, "condicionalidad_estudiante"));
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        throw new Exception(e);
                                                    }
                                                }

                                                // Modality is requested only when the system's
                                                // database name equals the value from
                                                // CampusCatalog.unscramble; other systems get no
                                                // enrollment.
                                                if (student.getDatabaseName().equals(new CampusCatalog().unscramble("QmFzZTY0MTAwQmFzZTY0MTAxQmFzZTY0MTE1QmFzZTY0MTEwQmFzZTY0MTA1QmFzZTY0OTlCYXNlNjQ5Nw==")))
                                                {
                                                    //Se obtiene la modalidad del estudiante
                                                    requestParams = new HashMap<String, Object>();
                                                    requestParams.put("metodows", "consultarModalidadEstudianteIpred");
                                                    requestParams.put("codigo_estudiante", student.getId());
                                                    requestParams.put("codigo_programa", student.getProfile().getSemestre());
                                                    requestParams.put("sistema", student.getCountry());
                                                    responseObjects = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", student.getId() + "", student.getPassword());
                                                    SoapObject mObject = null;
                                                    if (responseObjects != null && responseObjects.size() > 0)
                                                    {
                                                        // Each result builds a new Enrollment, so the last
                                                        // result in the list decides the stored modality.
                                                        for (SoapObject results : responseObjects)
                                                        {
                                                            //Si el resultado no trae modalidad se conserva la anterior.
                                                            try
                                                            {
                                                                if (results.getProperty("modalidad_estudiante") != null)
                                                                {
                                                                    mObject = (SoapObject) results.getProperty("modalidad_estudiante");
                                                                }
                                                            }
                                                            catch (Exception e)
                                                            {
                                                                mObject = results;
                                                            }

                                                            try
                                                            {
                                                                // Section, modality id and schedule are read through
                                                                // CampusCatalog; any read failure aborts the chain.
                                                                student.setEnrollment(new Enrollment());
                                                                student.getEnrollment().setSectionId(new CampusCatalog().readInteger(mObject, "codigoSeccional"));
                                                                student.getEnrollment().setId(new CampusCatalog().readInteger(mObject, "codigoModadlidad"));
                                                                student.getEnrollment().setNote(new CampusCatalog().readTrimmedString(mObject, "jornada"));
                                                                // An empty schedule is stored as null so later code
                                                                // only has to test for null.
                                                                if (student.getEnrollment().getNote() != null && student.getEnrollment().getNote().trim().equals(""))
                                                                {
                                                                    student.getEnrollment().setNote(null);
                                                                }
                                                            }
                                                            catch (Exception e)
                                                            {
                                                                throw new Exception(e);
                                                            }
                                                        }
                                                    }
                                                }
                                                else
                                                {
                                                    // Systems outside the modality branch carry no
                                                    // enrollment.
                                                    student.setEnrollment(null);
                                                }

                                                //Solo los códigos 0, 1 y 2 permiten continuar con el ingreso.
                                                if(student.getDocumentNumber()!=null && (student.getDocumentNumber()==0 || student.getDocumentNumber()==1 || student.getDocumentNumber()==2))
                                                {
                                                    //Se verifica el entorno de sede del sistema del estudiante.
                                                    sedeChecked=checkSedeEnvironment(student.getSystemName());
                                                    // The environment check runs only for status codes
                                                    // 0, 1 and 2; device registration runs only when it
                                                    // allows access.
                                                    if(sedeChecked)
                                                    {
                                                        //Se registra el dispositivo del estudiante.
                                                        try
                                                        {
                                                            // The "aTE" call registers the student's device with
                                                            // the current Firebase Instance ID token.
                                                            requestParams = new HashMap<String, Object>();
                                                            requestParams.put("metodows", "aTE");
                                                            requestParams.put("ce", student.getId());
                                                            requestParams.put("t", FirebaseInstanceId.getInstance().getToken());
                                                            requestParams.put("p",new CampusCatalog().unscramble("QmFzZTY0NDlCYXNlNjQ4M0Jhc2U2NDU0QmFzZTY0MTE1QmFzZTY0MTEyQmFzZTY0MTEyQmFzZTY0OTdCYXNlNjQ3M0Jhc2U2NDUzQmFzZTY0MTAw"));
                                                            // The password is also sent as p2 in this call.
                                                            requestParams.put("p2", student.getPassword());
                                                            responseObjects = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", student.getId() + "", student.getPassword());

                                                            if (responseObjects != null && responseObjects.size() > 0)
                                                            {
                                                                SoapObject soapObject = responseObjects.get(0);
                                                                try
                                                                {
                                                                    // Access is granted only when is_ate is true; a
                                                                    // missing reply leaves accessGranted false.
                                                                    ateAccepted = new CampusCatalog().readBoolean(soapObject, "is_ate");
                                                                    if(ateAccepted)
                                                                    {
                                                                        accessGranted = true;
                                                                    }
                                                                }
                                                                catch (Exception e)
                                                                {
                                                                    throw new Exception(e);
                                                                }
                                                            }
                                                        }
                                                        catch(Exception e)
                                                        {
                                                            // Every failure in the registration step is rethrown
                                                            // wrapped so the outer catch classifies it.
                                                            throw new Exception(e);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                catch(Exception e)
                                {
                                    Log.e("error",e.toString());
                                    // Network-type failures, including wrapped ones found by the
                                    // "java.net" text, show the no-connection snackbar; other
                                    // failures open ProblemaActivity and finish this activity.
                                    if(e!=null && (e.toString().toLowerCase().contains("java.net") || e instanceof SocketTimeoutException || e instanceof SocketException  || e instanceof ConnectException || e instanceof UnknownHostException))
                                    {
                                        //Si la verificación de conexión no fue exitosa se muestra el mensaje
                                        //indicando al usuario que debe activar la conexión a internet.
                                        new VerificarConexionInternet().showNoConnectionSnackbar(programButton);
                                    }
                                    else
                                    {
                                        //Si la excepción no está relacionada con la conexión se muestra la pantalla de problema.
                                        Intent newIntent= new Intent(MainActivity.this,ProblemaActivity.class);
                                        startActivity(newIntent);
                                        finish();
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onLoadFinished()
                            {
                                //Si se otorgó acceso a la aplicación.
                                if(accessGranted)
                                {
                                    // Credentials are saved before leaving, then MenuActivity
                                    // receives student and period under the keys estudianteUIS and
                                    // periodoActual.
                                    saveCredentials();
                                    Intent nwIntent= new Intent(MainActivity.this,MenuActivity.class);
                                    Bundle nwUser=new Bundle();
                                    nwUser.putSerializable("estudianteUIS", student);
                                    nwUser.putSerializable("periodoActual", period);
                                    nwIntent.putExtras(nwUser);
                                    startActivity(nwIntent);
                                    finish();
                                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                                }
                                else
                                {
                                    /*
                                    Si el acceso no pudo ser concedido al estudiante se muestra el mensaje
                                    asociado a la causa.
                                    */
                                    AlertDialog.Builder alertDialog;
                                    alertDialog=new AlertDialog.Builder(MainActivity.this);
                                    // The message follows the first failed gate: not
                                    // authenticated, a listed blocking status code, the
                                    // environment check, then device registration.
                                    if(!student.isActive())
                                    {
                                        alertDialog.setMessage(getString(R.string.credencialesAccesoIncorrectas));
                                    }
                                    else
                                    {
                                        // These listed status codes get their own message; other
                                        // codes outside 0, 1 and 2 fall through to the environment
                                        // message because checkSedeEnvironment never ran, for
                                        // example code 3 leaves sedeChecked false.
                                        if(student.getDocumentNumber()!=null && (student.getDocumentNumber()==4 || student.getDocumentNumber()==12 || student.getDocumentNumber()==13 || student.getDocumentNumber()==14 || student.getDocumentNumber()==15 || student.getDocumentNumber()==16 || student.getDocumentNumber()==17))
                                        {
                                            alertDialog.setMessage(getString(R.string.credencialesAccesoIncorrectas2));
                                        }
                                        else
                                        {
                                            // Reached also when the chain stopped with an
                                            // exception after authentication, since sedeChecked
                                            // stays false.
                                            if(!sedeChecked)
                                            {
                                                alertDialog.setMessage(getString(R.string.credencialesAccesoIncorrectas3));
                                            }
                                            else
                                            {
                                                // Environment passed but registration was not
                                                // accepted.
                                                if(!ateAccepted)
                                                {
                                                    alertDialog.setMessage(getString(R.string.noPosible));
                                                }
                                            }
                                        }
                                    }
                                    alertDialog.setCancelable(false);
                                    alertDialog.setNegativeButton(getString(R.string.aceptar),new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog,int id)
                                        {
                                            dialog.cancel();
                                        }
                                    });
                                    AlertDialog alert11=alertDialog.create();
                                    alert11.show();
                                }
                            }
                        }.execute();
                    }
                }
            }
        });
    }





    /**
     * Reads the mobile version through fetchMobileVersion and, when it is null or greater than 10,
     * opens ActualizacionActivity and finishes this one. Any failure shows the no-connection
     * snackbar on the login button.
     */
    public void checkAppVersion()
    {
        try
        {
            try
            {
                // fetchMobileVersion stores the version in period, which the check below reads.
                fetchMobileVersion();
            }
            catch(Exception e)
            {
                throw new Exception(e);
            }
            // Example: a reported version of 11 opens the update screen, while an empty reply
            // gives 0 and lets the login screen stay.
            if(period==null || period.getVersion()==null || period.getVersion()>10)
            {
                //Si la versión es nula o mayor a 10 se pide actualizar la aplicación.
                Intent intent=new Intent(MainActivity.this, ActualizacionActivity.class);
                startActivity(intent);
                finish();
                return;
            }
        }
        catch(Exception e)
        {
            Log.e("error",e.toString());
            VerificarConexionInternet verifyInternet=new VerificarConexionInternet();
            // Every failure of the version check, network-related or not, shows the same
            // no-connection snackbar.
            verifyInternet.showNoConnectionSnackbar(loginButton);

        }
    }




    /**
     * Asks the service for the mobile version of app id 2 and stores it in a new period. An empty
     * reply gives 0; a non-numeric version or call failure is rethrown wrapped.
     */
    public Integer fetchMobileVersion() throws Exception
    {
        Integer version=0;
        try
        {
            // period is replaced, so fields set earlier on it are lost.
            period=new Period();
            requestParams = new HashMap<String, Object>();
            requestParams.put("metodows", "consultarVersionMovil");
            requestParams.put("id_app", 2);
            responseObjects = new SoapServiceClient().fetchObjectList(requestParams, "SEDES", student.getId() + "", student.getPassword());
            if (responseObjects != null && responseObjects.size() > 0) {
                SoapObject sedeObj = responseObjects.get(0);
                // The version text is parsed as an int; a missing property reads as "null" and
                // throws.
                version = Integer.parseInt(sedeObj.getProperty("version") + "");
            }
            else
            {
                version = 0;
            }
        }
        catch(Exception e)
        {
            throw new Exception(e);
        }
        // Setting the version after the try means it is stored only when no exception occurred.
        period.setVersion(version);
        return version;
    }




    /**
     * The system button reloads the catalog and opens the system picker, but only after the
     * connection check passes.
     */
    public void setupSystemButton()
    {
          systemButton.setOnClickListener(new View.OnClickListener()
          {
              @Override
              public void onClick(View v)
              {
                  if(checkInternet(v))
                  {
                      loadSystems(null,"S");
                  }
              }
          });
    }


    /**
     * The program button opens the program picker over programs already loaded for the chosen
     * system, after the connection check.
     */
    public void setupProgramButton()
    {
        programButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(checkInternet(v))
                {
                    loadPrograms(null,"S");
                }
            }
        });
    }


    /**
     * Método que muestra un Snackbar de aviso sobre la vista indicada.
     *
     * @param v View que permitirá mostrar el mensaje.
     */
    public void mostrarSnackProblemasComunicacion(View v)
    {
        // Long snackbar with the preproduction text, white text and action, a dismiss action
        // labeled "X", and a fixed RGB background.
        Snackbar npotifyUser = Snackbar.make(v, R.string.preproduccion, Snackbar.LENGTH_LONG).setAction("X",new DismissClickListener()).setActionTextColor(Color.WHITE);
        View nView2 = npotifyUser.getView();
        TextView textViewNew2 = (TextView)nView2.findViewById(R.id.snackbar_text);
        textViewNew2.setTextColor(Color.WHITE);
        nView2.setBackgroundColor(Color.rgb(35,108,143));
        npotifyUser.show();
    }





    /**
     * Delegates to the default back handling, which the exit button also uses.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }





















    /**
     * Builds the login screen in order: binds widgets, configures the password field, restores
     * saved credentials if all three keys exist, attaches the picker, forget, exit, notification
     * and login listeners, marks the notification button when new items exist, warns about another
     * installed package, and finally checks the app version.
     */
    @Override
    protected void onCreate(Bundle nnBundle)
    {
        super.onCreate(nnBundle);
        setContentView(R.layout.activity_main);
        // The screen is locked to portrait.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Configura el action bar
        getSupportActionBar().hide();
        // The title is set even though the action bar is hidden.
        getSupportActionBar().setTitle(getString(R.string.loginEstuidante));
        // Starts with an empty Student that the pickers and login chain fill.
        student =new Student();

        //Se obtienen todos los widgets que serán usados.
        systemButton=(Button)findViewById(R.id.btnSistema);
        programButton=(Button)findViewById(R.id.btnPrograma);
        programInput =(EditText)findViewById(R.id.etPrograma);
        systemInput=(EditText)findViewById(R.id.etSistema);
        loginButton=(Button)findViewById(R.id.btnLogin);
        codeInput =(EditText)findViewById(R.id.etCodigoEstudiante);
        passwordInput =(EditText)findViewById(R.id.etContrasena);
        systemLayout=(LinearLayout)findViewById(R.id.lySistema);
        programLayout=(LinearLayout)findViewById(R.id.lyPrograma);
        studentNameView=(TextView)findViewById(R.id.tvNombreCredencial);
        programLabel=(TextView)findViewById(R.id.tvProgramaCredencial);
        forgetButton=(Button)findViewById(R.id.btnOlvidarCredenciales);
        notificationsButton=(Button)findViewById(R.id.btnNotificaciones);
        exitButton=(Button)findViewById(R.id.btnSalir);
        savedCredentialsLayout=(LinearLayout)findViewById(R.id.lyCredencialesGuardadas);
        //Aviso de preproducción; la condición es siempre falsa.
        if("S".equals("N"))
        {
            mostrarSnackProblemasComunicacion(loginButton);
        }
        codeInput.setOnEditorActionListener(new KeyboardDoneListener());
        passwordInput.setOnEditorActionListener(new KeyboardDoneListener());
        // Default typeface with a password transformation keeps the hidden field in the same font
        // as the other inputs.
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        // Cleared so the check below sees only what loadPreferences read.
        preferences=null;
        //Se cargan, en caso de que existan, las credenciales guardadas.
        loadPreferences();
        // A returning student needs the code, internal system code and program code all saved;
        // then the inputs are hidden and the saved code fills codeInput for the login chain.
        if (preferences != null && !(preferences.getString("codigoEstudiante", null) == null || preferences.getString("codigoInternoSistema", null) == null || preferences.getString("codigoPrograma", null) == null))
        {
            codeInput.setVisibility(View.GONE);
            systemLayout.setVisibility(View.GONE);
            programLayout.setVisibility(View.GONE);
            codeInput.setText(preferences.getString("codigoEstudiante", null).trim());
        }
        // The picker buttons get their listeners inside a LoadingTask; failures are only logged.
        new LoadingTask(MainActivity.this)
        {
            @Override
            protected Void runInBackground(Void... params)
            {
                try
                {
                    setupProgramButton();
                    setupSystemButton();
                }
                catch (Exception e)
                {
                    Log.e("error ws", e.toString());
                }
                return null;
            }
            @Override
            protected void onLoadFinished()
            {

            }
        }.execute();
        try
        {
            // Same three-key test as above decides whether to restore the system and program.
            if (preferences != null && !(preferences.getString("codigoEstudiante", null) == null || preferences.getString("codigoInternoSistema", null) == null || preferences.getString("codigoPrograma", null) == null))
            {
                new LoadingTask(MainActivity.this)
                {
                    @Override
                    protected Void runInBackground(Void... params)
                    {
                        try
                        {
                            //Se busca el sistema guardado en las preferencias.
                            student.setSystemName(null);
                            // System fields are cleared first so that no match in the catalog
                            // leaves the system name null, which onLoadFinished reads as a failed
                            // restore.
                            student.setDatabaseName(null);
                            student.setCredits(null);
                            student.setQuota(null);
                            // The system catalog is loaded here in the background, and the loop matches the
                            // saved internal code against each entry.
                            loadSystemsFromService();
                            // Labeled block so the first matching system ends the search.
                            systemSearch:
                            {
                                if (systemsById != null && systemsById.keySet().size() > 0)
                                {
                                    for (Integer systemKey : systemsById.keySet())
                                    {
                                        // Si el código interno no coincide con el guardado se pasa al sistema siguiente.
                                        if (Integer.parseInt(systemsById.get(systemKey).get("codigoInterno")+"") != Integer.parseInt(preferences.getString("codigoInternoSistema", null)))
                                        {
                                            // Systems whose internal code differs from the saved
                                            // one are skipped; a saved value that is not an
                                            // integer throws and is only logged.
                                            continue;
                                        }
                                        //De lo contrario se almacenan los datos del sistema al objeto estudiante.
                                        student.setSystemName(systemsById.get(systemKey).get("nombreLargo").toString().trim());
                                        student.setDatabaseName(systemsById.get(systemKey).get("baseDatos").toString().trim());
                                        student.setCredits(Integer.parseInt(systemsById.get(systemKey).get("codigoSede").toString().trim()));
                                        student.setQuota(Integer.parseInt(systemsById.get(systemKey).get("codigoInterno").toString().trim()));
                                        // Only this restore path stores the short name in remarks.
                                        student.setRemarks(systemsById.get(systemKey).get("nombreCorto").toString().trim());
                                        break systemSearch;
                                    }
                                }
                            }
                            // Program fields are cleared so a program not found in the reply
                            // leaves the profile without a semester.
                            student.setSemester(null);
                            student.getProfile().setSemestre(null);
                            student.getProfile().setNombre(null);
                            requestParams = new HashMap<String, Object>();
                            responseRows = null;
                            requestParams.put("metodows", "consultarProgramasPorSistema");
                            requestParams.put("nombre_sistema", student.getSystemName());
                            try
                            {
                                // Programs are fetched for the restored system name; if no system
                                // matched, that name is null.
                                responseRows = new SoapServiceClient().fetchMapList(requestParams, "SEDES", student.getId() + "",student.getPassword());
                                //Si la lista que contiene los programas obtenidos del servicio web no es vacía.
                                if (responseRows != null && responseRows.size() > 0)
                                {
                                    //Se busca el programa guardado en las preferencias.
                                    for (Map<String, String> currentProgram : responseRows) {
                                        // The loop has no break, so if several rows carry the
                                        // saved code the last one wins.
                                        if (Integer.parseInt(currentProgram.get("codigo").toString()) == Integer.parseInt(preferences.getString("codigoPrograma", null))) {
                                            student.setSemester(Integer.parseInt(currentProgram.get("codigo").toString()));
                                            student.getProfile().setSemestre(Integer.parseInt(currentProgram.get("codigo").toString()));
                                            student.getProfile().setNombre(new CampusCatalog().capitalizeWords(currentProgram.get("nombre").toString()));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure fetching or parsing programs opens ProblemaActivity
                                // and finishes this activity.
                                Intent intent = new Intent(MainActivity.this, ProblemaActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception e) {
                            Log.e("error ws", e.toString());
                        }
                        return null;
                    }
                    @Override
                    protected void onLoadFinished() {
                        // Both a system and a program must have been restored to show the
                        // saved-credentials panel with the stored name and program.
                        if (student.getProfile().getSemestre() != null && student.getSystemName() != null)
                        {
                            studentNameView.setText(preferences.getString("nombreEstudiante", null));
                            programLabel.setText(student.getProfile().getNombre().trim());
                            studentNameView.setVisibility(View.VISIBLE);
                            programLabel.setVisibility(View.VISIBLE);
                            savedCredentialsLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            // Otherwise the full form comes back and the saved code is cleared
                            // from the input, though the preferences themselves stay.
                            codeInput.setText(null);
                            studentNameView.setText(null);
                            programLabel.setText(null);
                            studentNameView.setVisibility(View.GONE);
                            programLabel.setVisibility(View.GONE);
                            savedCredentialsLayout.setVisibility(View.GONE);
                            codeInput.setVisibility(View.VISIBLE);
                            systemLayout.setVisibility(View.VISIBLE);
                            programLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }.execute();
            }
        }
        catch(Exception e)
        {
            Log.e("shp",e.toString());
        }
        // Opens the confirmation that may clear saved credentials.
        forgetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showForgetCredentialsDialog();
            }
        });
        // The exit button behaves like the back key.
        exitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        notificationsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Notifications open with the current student and period plus "logueo" under
                // actividadPadre, and this activity finishes.
                Intent nwIntent= new Intent(MainActivity.this,NotificacionesActivity.class);
                Bundle nwUser=new Bundle();
                nwUser.putSerializable("estudianteUIS", student);
                nwUser.putSerializable("periodoActual",period);
                nwUser.putString("actividadPadre","logueo");
                nwIntent.putExtras(nwUser);
                startActivity(nwIntent);
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
        try
        {
            // Counts notifications for a Convocatoria with estado "N" through NotificationCounter;
            // failures are only logged.
            Convocatoria opening = new Convocatoria();
            opening.setEstado("N");
            NotificationCounter contador = new NotificationCounter();
            Integer notificacionesNuevas = contador.countNotifications(this, opening);
            if (notificacionesNuevas != null && notificacionesNuevas > 0)
            {
                // More than zero new notifications swaps in the new-notification drawable below
                // the button text.
                notificationsButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.notificacion_nueva_48));
            }
        }
        catch (Exception e)
        {
            Log.e("sqlite",e.toString());
        }
        // The login listener is attached after the student and views are set up, since the chain
        // reads them.
        setupLoginButton();

        //Si la aplicación anterior de estudiantes sigue instalada se muestra un aviso.
        if(isPackageInstalled("estudiantesapp.uis.edu.co",this))
        {
            // The notice cannot be dismissed except with the accept button.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(getString(R.string.appRenovada));
            alert.setCancelable(false);

            alert.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });
            AlertDialog alert11 = alert.create();
            alert11.show();



        }
        // The version check runs last; checkAppVersion handles its own errors, so this catch only
        // logs what escapes.
        new LoadingTask(MainActivity.this)
        {
            @Override
            protected Void runInBackground(Void... params)
            {
                try
                {
                    checkAppVersion();
                }
                catch(Exception e)
                {
                    Log.e("error ws",e.toString());
                }

                return null;
            }

            @Override
            protected void onLoadFinished()
            {

            }
        }.execute();
    }
}
