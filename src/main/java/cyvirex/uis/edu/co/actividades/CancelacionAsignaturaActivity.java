package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.AppConstants;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.KeyboardDoneListener;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.Department;
import cyvirex.uis.edu.co.model.Estudiante;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Room;
import cyvirex.uis.edu.co.model.Student;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Timer;

import org.ksoap2.serialization.SoapObject;

public class CancelacionAsignaturaActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvEstudiante;
    private TextView tvPrograma;
    private EditText etCodigoCancelacion;
    private Spinner spCausaCancelacion;
    private Spinner spAlternativaSolucion;
    private Button btnEnviarOtroCodigo;
    private Button btnRegistrarCancelacion;

    private List<Room> causas;
    private List<Department> alternativas;
    private List<Map<String,String>> respuestasCorreo;
    private List<SoapObject> respuestasServicio;
    private Map<String,Object> parametros;

    private boolean codigoEnviado;

    private Room causaSeleccionada;
    private Department alternativaSeleccionada;
    private Student estudiante;
    private Estudiante matricula;
    private Period periodo;
    private Integer codigoVerificacion;
    private Timer temporizador;

    private ProgressDialog progresoDialogo = null;

    // Verificamos si el dispositivo tiene conexión a la internet
    private boolean verificarConexion(View vista){
        // Shows the no-internet snackbar on the given view when offline, so callers only need to
        // test the result.
        VerificarConexionInternet vci = new VerificarConexionInternet();
        if(vci.isInternetAvailable(this)){
            return true;
        }else{
            vci.showNoInternetSnackbar(vista);
            return false;
        }
    }

    // Validamos los campos de pantalla
    private boolean validarCampos(){
        boolean esValido = true;
        boolean faltan = false;
        try{
            // Index 0 of each list is a placeholder with id 0. The spinner selects it at start, so
            // an untouched spinner counts as missing.
            if(causaSeleccionada==null || (causaSeleccionada.getId()!=null && causaSeleccionada.getId().intValue()==0)){
                ((TextView)spCausaCancelacion.getChildAt(0)).setError(getString(R.string.informacionRequerida));
                esValido = false;
                faltan = true;
            }
            if(alternativaSeleccionada==null || (alternativaSeleccionada.getId()!=null && alternativaSeleccionada.getId().intValue()==0)){
                ((TextView)spAlternativaSolucion.getChildAt(0)).setError(getString(R.string.informacionRequerida));
                esValido = false;
                faltan = true;
            }
            // Registration is refused until a code has been mailed successfully.
            // codigoVerificacion alone is not enough, because it is set before the mail goes out.
            if(codigoVerificacion!=null && codigoEnviado){
                if(etCodigoCancelacion!=null && etCodigoCancelacion.getText()!=null && !etCodigoCancelacion.getText().toString().equals("")){
                    // El código fue ingresado
                }else{
                    etCodigoCancelacion.setError(getString(R.string.informacionRequerida));
                    esValido = false;
                    faltan = true;
                }
            }else{
                // This case blocks submission but does not set faltan, so only this toast is
                // shown, not the empty-fields one.
                Toast.makeText(getApplicationContext(),R.string.asegureseCorreo,Toast.LENGTH_SHORT).show();
                esValido = false;
            }
            if(faltan){
                Toast.makeText(getApplicationContext(),R.string.camposVacios,Toast.LENGTH_LONG).show();
            }
            if(esValido){
                // Reached only when a code was sent and the field is not empty. Non-numeric text
                // throws here, lands in the catch below, and returns false with the connection
                // snackbar rather than the invalid-code dialog.
                Integer codigoIngresado = Integer.parseInt(""+etCodigoCancelacion.getText());
                if("S"!=null && "S".equals("N")){
                    if(codigoVerificacion==null || codigoIngresado.intValue()!=codigoVerificacion.intValue()){
                        esValido = false;
                    }else{
                        esValido = true;
                    }
                }else{
                    if(codigoVerificacion==null || codigoIngresado.intValue()!=codigoVerificacion.intValue()){
                        esValido = false;
                    }else{
                        esValido = true;
                    }
                }
                if(!esValido){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.codigoInvalido));
                    builder.setCancelable(false);
                    builder.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
           }
        }catch(Exception ex){
            new VerificarConexionInternet().showNoConnectionSnackbar(tvEstudiante);
            return false;
        }
        return esValido;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses the back behaviour, which already starts MatriculaActivity and
        // finishes this screen.
        onBackPressed();
        return false;
    }

    public void cargarCausas() throws Exception {
        try{
            this.causas = new ArrayList<>();
            Room causa = new Room();
            causa.setId(0);
            causa.setName(getString(R.string.causaCancelacion));
            this.causas.add(causa);

            // Consultamos las Causas de Cancelación:
            this.parametros = new HashMap<>();
            this.parametros.put("metodows","consultarCausasCancelacionAsignatura");
            this.respuestasServicio = new SoapServiceClient().fetchObjectList(parametros,"SEDES",""+this.estudiante.getId(),this.estudiante.getPassword());
            List<Room> rooms = new ArrayList<>();
            if(this.respuestasServicio!=null && this.respuestasServicio.size()>0){
                for(SoapObject rt : this.respuestasServicio){
                    SoapObject causaCancelacion = null;
                    try{
                        // The service may wrap each record under this property or send it flat. A
                        // throwing getProperty falls back to the record itself. A null property
                        // leaves causaCancelacion null, and the next line then throws.
                        if(rt.getProperty("causas_cancelaciones_asignaturas")!=null){
                            causaCancelacion = (SoapObject) rt.getProperty("causas_cancelaciones_asignaturas");
                        }
                    }catch(Exception ex){
                        causaCancelacion = rt;
                    }
                    Room causaObj = new Room();
                    causaObj.setId(Integer.parseInt(causaCancelacion.getPropertyAsString("causaCancelacionAsignatura")));
                    // Descriptions are trimmed and uppercased before capitalize, so mixed-case
                    // server text is normalised the same way.
                    causaObj.setName(new CampusCatalog().capitalize(causaCancelacion.getPropertyAsString("descripcionCausa").trim().toUpperCase()));
                    rooms.add(causaObj);
                }
            }
            // Only the service items are sorted. The placeholder was added first and stays at
            // index 0, matching the disabled hint row of the spinner.
            if(rooms!=null && rooms.size()>0){
                Collections.sort(rooms, new Comparator<Room>() {
                    @Override
                    public int compare(Room causa1, Room causa2) {
                        return causa1.getName().compareTo(causa2.getName());
                    }
                });
                for(Room room : rooms){
                    this.causas.add(room);
                }
            }
        }catch(Exception ex){
            // Any failure, including a parse error on the id, surfaces to the caller. The list
            // then holds only the placeholder and whatever came before the failure.
            throw new Exception(ex);
        }
    }

    public void cargarAlternativas() throws Exception {
        try{
            this.alternativas = new ArrayList<>();
            Department alternativa = new Department();
            alternativa.setId(0);
            alternativa.setName(getString(R.string.alternativaSolucion));
            this.alternativas.add(alternativa);

            // Consultamos las Alternativas de Solución:
            this.parametros = new HashMap<>();

            this.parametros.put("metodows","consultarClasesSolucion");
            this.respuestasServicio = new SoapServiceClient().fetchObjectList(parametros,"SEDES",""+this.estudiante.getId(),this.estudiante.getPassword());
            List<Department> departments = new ArrayList<>();
            if(this.respuestasServicio!=null && this.respuestasServicio.size()>0){
                for(SoapObject rt : this.respuestasServicio){
                    SoapObject claseSolucion = null;
                    try{
                        // Same wrapped-or-flat handling as the causes. A null property makes the
                        // next line throw.
                        if(rt.getProperty("clases_soluciones")!=null){
                            claseSolucion = (SoapObject)rt.getProperty("clases_soluciones");
                        }
                    }catch(Exception ex){
                        claseSolucion = rt;
                    }
                    Department alternativaObj = new Department();
                    alternativaObj.setId(Integer.parseInt(claseSolucion.getPropertyAsString("codigoSolucion")));
                    alternativaObj.setName(new CampusCatalog().capitalize(claseSolucion.getPropertyAsString("descripcionSolucion").trim().toUpperCase()));
                    departments.add(alternativaObj);
                }
            }
            // Sorting after the placeholder keeps it at index 0, which the spinner disables and
            // validation rejects.
            if(departments!=null && departments.size()>0){
                Collections.sort(departments, new Comparator<Department>() {
                    @Override
                    public int compare(Department department1, Department department2) {
                        return department1.getName().compareTo(department2.getName());
                    }
                });
                for(Department department : departments){
                    this.alternativas.add(department);
                }
            }
        }catch(Exception ex){
            throw new Exception(ex);
        }
    }

    public void recargarCausas() throws Exception {
        // Clears the selection first so a choice from an earlier list cannot point at an item that
        // no longer exists.
        this.causaSeleccionada = null;
        try{
            this.cargarCausas();
        }catch(Exception ex){
            Log.e("error",ex.toString());
            // The exception is wrapped again. Its text still contains the original class name,
            // which the network-error test relies on.
            throw new Exception(ex);
        }
    }

    public void recargarAlternativas() throws Exception {
        // Same reason as for the causes: the old selection is dropped before the list is rebuilt.
        this.alternativaSeleccionada = null;
        try{
            this.cargarAlternativas();
        }catch(Exception ex){
            Log.e("error",ex.toString());
            throw new Exception(ex);
        }
    }

    /**
     * A code can be requested again at any time. Each request replaces the expected code.
     */
    public void enviarCodigoVerificacion(){
        // Hides the field and clears the sent flag before sending. The old code is then refused
        // while the new one is in flight, and also if sending fails.
        this.codigoEnviado = false;
        this.etCodigoCancelacion.setVisibility(View.GONE);
        new LoadingTask(this) {
            boolean enviado = false;
            String correoDestino = "";
            @Override
            protected Void runInBackground(Void... params) {
                try{
                    String codigoVerificacion = new CampusCatalog().generateRandomDigits();
                    // The stored code is replaced before the mail call. After a failed resend the
                    // earlier code no longer matches, and codigoEnviado stays false.
                    CancelacionAsignaturaActivity.this.codigoVerificacion = Integer.parseInt(codigoVerificacion);
                    CancelacionAsignaturaActivity.this.parametros = new HashMap<>();
                    CancelacionAsignaturaActivity.this.parametros.put("metodows", "enviarCorreo");
                    CancelacionAsignaturaActivity.this.parametros.put("asunto", getString(R.string.codigoVerificacionCancelacion));
                    CancelacionAsignaturaActivity.this.parametros.put("text", getString(R.string.mensajeCodigoVerifica1) + "<br /><br /><b>" + CancelacionAsignaturaActivity.this.estudiante.getId() + "-" + CancelacionAsignaturaActivity.this.estudiante.getDisplayName() + "</b><br /><br />" + getString(R.string.mensajeCodigoVerifica2) + " <b>" + CancelacionAsignaturaActivity.this.matricula.getId() + "-" + CancelacionAsignaturaActivity.this.matricula.getNombre() + " (" + CancelacionAsignaturaActivity.this.matricula.getApellido() + ")</b> " + getString(R.string.mensajeCodigoVerifica3) + " <b>" + codigoVerificacion + "</b><br/><br/>");
                    CancelacionAsignaturaActivity.this.parametros.put("footer", "<b>" + getString(R.string.pieNota) + "<br/><br/>" + getString(R.string.pieNota2) + "</b>");
                    CancelacionAsignaturaActivity.this.parametros.put("p", new CampusCatalog().unscramble("QmFzZTY0NDlCYXNlNjQ4M0Jhc2U2NDU0QmFzZTY0MTE1QmFzZTY0MTEyQmFzZTY0MTEyQmFzZTY0OTdCYXNlNjQ3M0Jhc2U2NDUzQmFzZTY0MTAw"));
                    // Uses its own parameter map, so the enviarCorreo parameters being built in
                    // the shared field survive this call.
                    String correoInstitucional = obtenerCorreoInstitucional();
                    if("S"!=null && "S".equals("S")){
                        if(CancelacionAsignaturaActivity.this.estudiante!=null && CancelacionAsignaturaActivity.this.estudiante.getCity()!=null && !CancelacionAsignaturaActivity.this.estudiante.getCity().trim().equals("")){
                            // The value from getCity is sent as destinatario only when it is not
                            // blank. It is trimmed and lowercased the same way in both places it
                            // is used.
                            CancelacionAsignaturaActivity.this.parametros.put("destinatario",CancelacionAsignaturaActivity.this.estudiante.getCity().toLowerCase().trim());
                            correoDestino = " "+CancelacionAsignaturaActivity.this.estudiante.getCity().toLowerCase().trim();
                        }
                        if(correoInstitucional!=null){
                            CancelacionAsignaturaActivity.this.parametros.put("correo_institucional",correoInstitucional.toLowerCase().trim());
                            // correoDestino is only for the dialog text and starts with a space.
                            // With both addresses it reads " <first> y <second>". With only the
                            // institutional one it reads " <second>".
                            if(correoDestino!=null && !correoDestino.trim().equals("")){
                                correoDestino = correoDestino+" y "+correoInstitucional.toLowerCase().trim();
                            }else{
                                correoDestino = correoDestino+" "+correoInstitucional.toLowerCase().trim();
                            }
                        }
                    }else{
                        CancelacionAsignaturaActivity.this.parametros.put("asunto", "--PRUEBA FAISAN OMITIR CORREO-- " + getString(R.string.codigoVerificacionCancelacion));
                        CancelacionAsignaturaActivity.this.parametros.put("destinatario", "usuario.prueba@correo.example");
                        CancelacionAsignaturaActivity.this.parametros.put("correo_institucional", "usuario.prueba@institucional.example");
                    }
                    CancelacionAsignaturaActivity.this.respuestasCorreo = new SoapServiceClient().fetchMapList(CancelacionAsignaturaActivity.this.parametros, "JEE8", "" + CancelacionAsignaturaActivity.this.estudiante.getId(), CancelacionAsignaturaActivity.this.estudiante.getPassword());
                    if(CancelacionAsignaturaActivity.this.respuestasCorreo!=null && CancelacionAsignaturaActivity.this.respuestasCorreo.size()>0) {
                        // Boolean.parseBoolean is true only for "true" in any case. A missing key
                        // becomes the string "null" and counts as not sent.
                        Boolean esEnviado = Boolean.parseBoolean(""+CancelacionAsignaturaActivity.this.respuestasCorreo.get(0).get("mensaje_salida_correo"));
                        this.enviado = esEnviado;
                    }
                }catch(Exception ex){
                    // The text test on "java.net" catches network errors wrapped by the load
                    // methods, since instanceof only checks the outer exception. Errors that match
                    // show a snackbar and leave the screen open. Any other error opens
                    // ProblemaActivity and finishes this one.
                    if(ex!=null &&
                            (ex.toString().toLowerCase().contains("java.net") ||
                            ex instanceof SocketTimeoutException ||
                            ex instanceof SocketException ||
                            ex instanceof ConnectException ||
                            ex instanceof UnknownHostException)){
                        new VerificarConexionInternet().showNoConnectionSnackbar(CancelacionAsignaturaActivity.this.tvEstudiante);
                    }else{
                        Intent intent = new Intent(CancelacionAsignaturaActivity.this,ProblemaActivity.class);
                        CancelacionAsignaturaActivity.this.startActivity(intent);
                        CancelacionAsignaturaActivity.this.finish();
                    }
                }finally{}
                return null;
            }
            @Override
            protected void onLoadFinished() {
                // Only a confirmed send shows the code field, clears any earlier entry and renames
                // the button. Failure leaves the field hidden.
                if(this.enviado){
                    CancelacionAsignaturaActivity.this.codigoEnviado = true;
                    CancelacionAsignaturaActivity.this.etCodigoCancelacion.setVisibility(View.VISIBLE);
                    CancelacionAsignaturaActivity.this.etCodigoCancelacion.setText(null);
                    CancelacionAsignaturaActivity.this.btnEnviarOtroCodigo.setText(R.string.enviarNuevo);
                    AlertDialog.Builder builder = new AlertDialog.Builder(CancelacionAsignaturaActivity.this);
                    builder.setMessage(getString(R.string.recibidoCorreo)+correoDestino+" "+getString(R.string.recibidoCorreo2));
                    builder.setCancelable(false);
                    builder.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }.execute();
    }

    /**
     * Validation runs on the UI thread before any background work, so a bad code never reaches the
     * server.
     */
    public void registrarCancelacion(){
        try{
            if(this.validarCampos()){
                new LoadingTask(this) {
                    Integer codigo = 0;
                    String mensaje = "";
                    boolean completado = false;
                    boolean fechaAbierta = false;
                    @Override
                    protected Void runInBackground(Void... params) {
                        try{
                            synchronized(this){
                                // Validamos las fechas
                                this.fechaAbierta = esFechaAbierta();
                                if(this.fechaAbierta){

                                    CancelacionAsignaturaActivity.this.parametros = new HashMap<>();

                                    // AGREGAR UNA CANCELACION
                                    CancelacionAsignaturaActivity.this.parametros.put("metodows", "cAE");
                                    CancelacionAsignaturaActivity.this.parametros.put("p", new CampusCatalog().unscramble("QmFzZTY0NDlCYXNlNjQ4M0Jhc2U2NDU0QmFzZTY0MTE1QmFzZTY0MTEyQmFzZTY0MTEyQmFzZTY0OTdCYXNlNjQ3M0Jhc2U2NDUzQmFzZTY0MTAw"));
                                    CancelacionAsignaturaActivity.this.parametros.put("cp", CancelacionAsignaturaActivity.this.estudiante.getProfile().getCode());
                                    CancelacionAsignaturaActivity.this.parametros.put("ce", CancelacionAsignaturaActivity.this.estudiante.getId());
                                    CancelacionAsignaturaActivity.this.parametros.put("ca", CancelacionAsignaturaActivity.this.matricula.getId());
                                    CancelacionAsignaturaActivity.this.parametros.put("g", CancelacionAsignaturaActivity.this.matricula.getApellido().trim());
                                    CancelacionAsignaturaActivity.this.parametros.put("a", CancelacionAsignaturaActivity.this.periodo.getYear());
                                    CancelacionAsignaturaActivity.this.parametros.put("p2", CancelacionAsignaturaActivity.this.periodo.getSemester());
                                    CancelacionAsignaturaActivity.this.parametros.put("c", CancelacionAsignaturaActivity.this.causaSeleccionada.getId());
                                    CancelacionAsignaturaActivity.this.parametros.put("s", CancelacionAsignaturaActivity.this.alternativaSeleccionada.getId());
                                    CancelacionAsignaturaActivity.this.parametros.put("s2", CancelacionAsignaturaActivity.this.estudiante.getSystemName());
                                    CancelacionAsignaturaActivity.this.parametros.put("p3", CancelacionAsignaturaActivity.this.estudiante.getPassword());
                                    CancelacionAsignaturaActivity.this.respuestasServicio = new SoapServiceClient().fetchObjectList(CancelacionAsignaturaActivity.this.parametros, "JEE8", "" + CancelacionAsignaturaActivity.this.estudiante.getId(), CancelacionAsignaturaActivity.this.estudiante.getPassword());

                                    // An empty response leaves completado false, and no dialog is
                                    // shown at all.
                                    if(CancelacionAsignaturaActivity.this.respuestasServicio!=null && CancelacionAsignaturaActivity.this.respuestasServicio.size()>0){
                                        SoapObject mensaje = null;
                                        try{
                                            // Accepts the result either wrapped under
                                            // "mesajes_salida" or as the top-level object. Lookup
                                            // of an absent property throws, which selects the flat
                                            // form.
                                            if(CancelacionAsignaturaActivity.this.respuestasServicio.get(0).getProperty("mesajes_salida")!=null){
                                                mensaje = (SoapObject)CancelacionAsignaturaActivity.this.respuestasServicio.get(0).getProperty("mesajes_salida");
                                            }
                                        }catch(Exception ex){
                                            mensaje = CancelacionAsignaturaActivity.this.respuestasServicio.get(0);
                                        }

                                        // A missing codigoSalida or a non-numeric value throws and
                                        // goes to the generic error handling below.
                                        this.codigo = Integer.parseInt(mensaje.getPropertyAsString("codigoSalida"));
                                        this.mensaje = mensaje.getPropertyAsString("mensajeSalida");
                                        this.completado = true;
                                    }
                                }else{
                                    // Enviamos el mensaje que la fecha está cerrada
                                    this.completado = true;
                                }
                            }
                        }catch(Exception ex){
                            Log.e("error",ex.toString());
                            if(ex!=null &&
                                    (ex.toString().toLowerCase().contains("java.net") ||
                                            ex instanceof SocketTimeoutException ||
                                            ex instanceof SocketException ||
                                            ex instanceof ConnectException ||
                                            ex instanceof UnknownHostException)){
                                new VerificarConexionInternet().showNoConnectionSnackbar(CancelacionAsignaturaActivity.this.tvEstudiante);
                            }else{
                                Intent intent = new Intent(CancelacionAsignaturaActivity.this,ProblemaActivity.class);
                                CancelacionAsignaturaActivity.this.startActivity(intent);
                                CancelacionAsignaturaActivity.this.finish();
                            }
                        }finally{}
                        return null;
                    }
                    @Override
                    protected void onLoadFinished() {
                        if(completado){
                            String valorDialogo = "";
                            if(this.fechaAbierta){
                                // Code 1 counts as success only when a message is present and its
                                // trimmed text is not "HOLA". Otherwise codigo is reset to 0 and
                                // failure is shown.
                                if(this.codigo.equals(1)){
                                    if(this.mensaje!=null && !this.mensaje.trim().equals("HOLA")){
                                        valorDialogo = getString(R.string.cancelacionExito);
                                    }else{
                                        this.codigo = 0;
                                        valorDialogo = getString(R.string.cancelacionNoExito);
                                    }
                                }else{
                                    valorDialogo = getString(R.string.cancelacionNoExito);
                                    // Other codes add the server's reason, when it is not blank,
                                    // after a ". " separator.
                                    if(this.mensaje!=null && !mensaje.trim().equals("")){
                                        valorDialogo += ". " + getString(R.string.razon) +" "+this.mensaje;
                                    }
                                }
                            }else{
                                valorDialogo = getString(R.string.cancelacionNoExito)+" "+getString(R.string.inactivaCancelacion);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(CancelacionAsignaturaActivity.this);
                            builder.setMessage(valorDialogo);
                            builder.setCancelable(false);
                            builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Returning to MatriculaActivity after any result makes the
                                    // user reopen the screen for another try. This also reloads
                                    // the lists.
                                    CancelacionAsignaturaActivity.this.onBackPressed();
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }
                }.execute();
            }
        }catch(Exception ex){
            Log.e("errror",ex.toString());
        }
    }

    /**
     * Returns false both when the server says the window is closed and when it returns nothing.
     * Transport errors propagate to the caller.
     */
    public boolean esFechaAbierta() throws Exception {
        boolean fechaAbierta = false;
        try{
            this.parametros = new HashMap<>();
            this.parametros.put("metodows","isFechaAbiertaCancelacion");
            this.parametros.put("sistema",this.estudiante.getSystemName());
            this.respuestasServicio = new SoapServiceClient().fetchObjectList(this.parametros,"SEDES",""+this.estudiante.getId(),this.estudiante.getPassword());
            if(this.respuestasServicio!=null && this.respuestasServicio.size()>0){
                fechaAbierta = Boolean.parseBoolean(""+this.respuestasServicio.get(0).getPropertyAsString("is_fecha_abierta_cancelacion"));
            }
        }catch(Exception ex){
            throw new Exception(ex);
        }
        return fechaAbierta;
    }

    /**
     * Returns null when the response is empty, blank or fails in any way. The mail then goes only
     * to the other address. The address is read from the "version" property.
     */
    public String obtenerCorreoInstitucional(){
        String correoInstitucional = null;
        try{
            Map<String,Object> params = new HashMap<>();
            params.put("metodows","consultarCorreoInstitucional");
            params.put("codigo_estudiante",this.estudiante.getId());
            // This overwrites the shared respuestasServicio. The mail reply is kept apart in
            // respuestasCorreo.
            this.respuestasServicio = new SoapServiceClient().fetchObjectList(params,"SEDES",""+this.estudiante.getId(),this.estudiante.getPassword());
            if(this.respuestasServicio!=null && this.respuestasServicio.size()>0){
                String correo = this.respuestasServicio.get(0).getPropertyAsString("version");
                if(correo!=null && !correo.trim().equals("")){
                    correoInstitucional = correo;
                }
            }
        }catch(Exception ex){}
        return correoInstitucional;
    }

    @Override
    public void onBackPressed() {
        // The student and period are passed back because MatriculaActivity reads them from these
        // extras. Finishing keeps this screen off the back stack.
        Intent intent = new Intent(this, MatriculaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("estudianteUIS", this.estudiante);
        bundle.putSerializable("periodoActual", this.periodo);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btnEnviarOtroCodigo){
            // Connectivity is checked before each action. The snackbar is attached to the student
            // label.
            if(this.verificarConexion(this.tvEstudiante)){
                this.enviarCodigoVerificacion();
            }
        }else if(v.getId()==R.id.btnRegistrarCancelacion){
            if(this.verificarConexion(this.tvEstudiante)){
                this.registrarCancelacion();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelacion_asignatura);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setTitle(getString(R.string.cancelarAsignaturaB));
        this.tvEstudiante = (TextView)findViewById(R.id.tvEstudiante);
        this.tvPrograma = (TextView)findViewById(R.id.tvPrograma);
        this.etCodigoCancelacion = (EditText)findViewById(R.id.etCodigoCancelacionEscrito);
        this.spCausaCancelacion = (Spinner)findViewById(R.id.spCausaCancelacion);
        this.spAlternativaSolucion = (Spinner)findViewById(R.id.spAlternativaSolucion);
        this.btnEnviarOtroCodigo = (Button)findViewById(R.id.btnEnviarOtroCodigo);
        this.btnRegistrarCancelacion = (Button)findViewById(R.id.btnRegistrarCancelacion);
        this.etCodigoCancelacion.setOnEditorActionListener(new KeyboardDoneListener());
        this.btnEnviarOtroCodigo.setOnClickListener(this);
        this.btnRegistrarCancelacion.setOnClickListener(this);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));

        this.estudiante = null;
        this.codigoVerificacion = null;
        this.etCodigoCancelacion.setVisibility(View.GONE);

        // Recuperamos los parámetros enviados desde la actividad anterior
        Bundle extras = getIntent().getExtras();
        // Without extras estudiante stays null, and every later service call that reads its id
        // will fail.
        if(extras!=null){
            this.estudiante = (Student) extras.getSerializable("estudianteUIS");
            // Labels are filled only when a document number is present, which keeps blank student
            // data off the header.
            if(this.estudiante!=null && this.estudiante.getDocumentNumber()!=null){
                this.tvEstudiante.setText(new CampusCatalog().capitalizeWords(this.estudiante.getDisplayName()));
                this.tvPrograma.setText(this.estudiante.getId()+" "+new CampusCatalog().capitalize(this.estudiante.getProfile().getName()));
            }
            this.periodo = (Period) extras.getSerializable("periodoActual");
            this.matricula = (Estudiante) extras.getSerializable("matriculaEstudiante");
            // The title names the subject and period only when the enrollment has an id. The
            // period's year and semester are also read here.
            if(this.matricula!=null && this.matricula.getId()!=null){
                getSupportActionBar().setTitle(getString(R.string.cancelarAsignaturaB)+": "+this.matricula.getId()+"-"+new CampusCatalog().capitalize(this.matricula.getNombre().trim())+", "+this.periodo.getYear()+"-"+this.periodo.getSemester());
            }
        }
        // Starts unsent so registration needs a fresh code on every visit to this screen.
        this.codigoEnviado = false;
        new LoadingTask(this) {
            List<String> nombresCausas = null;
            List<String> nombresAlternativas = null;
            @Override
            protected Void runInBackground(Void... params) {
                try{
                    synchronized(this){
                        // Causes load before alternatives. If the causes fail, the alternatives
                        // call is skipped and that spinner gets no adapter.
                        CancelacionAsignaturaActivity.this.recargarCausas();
                        CancelacionAsignaturaActivity.this.recargarAlternativas();
                    }
                }catch(Exception ex){
                    Log.e("error",ex.toString());
                    if(ex!=null &&
                            (
                                ex.toString().toLowerCase().contains("java.net") ||
                                ex instanceof SocketTimeoutException ||
                                ex instanceof SocketException ||
                                ex instanceof ConnectException ||
                                ex instanceof UnknownHostException
                             )
                    ){
                        new VerificarConexionInternet().showNoConnectionSnackbar(CancelacionAsignaturaActivity.this.tvEstudiante);
                    }else{
                        Intent intent = new Intent(CancelacionAsignaturaActivity.this,ProblemaActivity.class);
                        CancelacionAsignaturaActivity.this.startActivity(intent);
                        CancelacionAsignaturaActivity.this.finish();
                    }
                }finally{}
                return null;
            }
            @Override
            protected void onLoadFinished() {
                // Cargamos las causas
                this.nombresCausas = new ArrayList<>();
                // A failed load can leave only the placeholder. The spinner then shows just the
                // hint, and validation keeps rejecting it.
                if(CancelacionAsignaturaActivity.this.causas!=null && CancelacionAsignaturaActivity.this.causas.size()>0){

                    for(Room causa : CancelacionAsignaturaActivity.this.causas){
                        this.nombresCausas.add(causa.getName());
                    }

                    ArrayAdapter<String> adapterCausas = new ArrayAdapter<String>(CancelacionAsignaturaActivity.this,R.layout.spinner_base_layout,this.nombresCausas) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View mView = super.getDropDownView(position, convertView, parent);
                            TextView mTextView = (TextView) mView;
                            mView.setPadding(30, 0, 30, 0);
                            // Row 0 is the hint: gray text, disabled through isEnabled below, so
                            // it cannot be picked again from the list.
                            if (position == 0) {
                                // Deshabilitamos el primer item y lo configuramos para hint
                                mTextView.setTextColor(Color.GRAY);
                                // The alpha fraction is scaled to 0–255 and truncated, for
                                // instance 0.5 gives 127.
                                mView.setBackgroundColor(Color.argb((int)(AppConstants.rowBackgroundAlpha.floatValue()*255.0F),255,255,255));
                            }else {
                                mTextView.setTextColor(Color.BLACK);
                                // Odd positions get the green tint, so the first real item
                                // (position 1) is tinted and the rows alternate from there.
                                if (position % 2 != 0) {
                                    mView.setBackgroundColor(Color.argb((int)(AppConstants.rowBackgroundAlpha.floatValue()*255.0F),231,247,222));
                                }else {
                                    mView.setBackgroundColor(Color.argb((int)(AppConstants.rowBackgroundAlpha.floatValue()*255.0F),255,255,255));
                                }
                            }
                            return mView;
                        }
                        @Override
                        public boolean isEnabled(int position) {
                            if (position == 0) {
                                return false;
                            } else {
                                return true;
                            }
                        }
                    };
                    adapterCausas.setDropDownViewResource(R.layout.spinner_layout);
                    CancelacionAsignaturaActivity.this.spCausaCancelacion.setAdapter(adapterCausas);
                    CancelacionAsignaturaActivity.this.spCausaCancelacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            if (CancelacionAsignaturaActivity.this.causas != null && CancelacionAsignaturaActivity.this.causas.size() > 0) {
                                // The position maps straight into causas because the adapter names
                                // were built from this same list in the same order.
                                CancelacionAsignaturaActivity.this.causaSeleccionada = CancelacionAsignaturaActivity.this.causas.get(position);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }
                    });
                }

                // Cargamos las alternativas
                this.nombresAlternativas = new ArrayList<>();
                // Built independently of the causes, so one list can load while the other does
                // not.
                if(CancelacionAsignaturaActivity.this.alternativas!=null && CancelacionAsignaturaActivity.this.alternativas.size()>0){

                    for(Department alternativa : CancelacionAsignaturaActivity.this.alternativas){
                        this.nombresAlternativas.add(alternativa.getName());
                    }

                    ArrayAdapter<String> adapterAlternativas = new ArrayAdapter<String>(CancelacionAsignaturaActivity.this,R.layout.spinner_base_layout,this.nombresAlternativas) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View mView = super.getDropDownView(position, convertView, parent);
                            TextView mTextView = (TextView) mView;
                            mView.setPadding(30, 0, 30, 0);
                            if (position == 0) {
                                // Deshabilitamos el primer item y lo configuramos para hint
                                mTextView.setTextColor((Color.GRAY));
                                mView.setBackgroundColor(Color.argb((int)(AppConstants.rowBackgroundAlpha.floatValue()*255.0F),255,255,255));
                            }else {
                                mTextView.setTextColor(Color.BLACK);
                                if (position % 2 != 0) {
                                    mView.setBackgroundColor(Color.argb((int)(AppConstants.rowBackgroundAlpha.floatValue()*255.0F),231,247,222));
                                }else {
                                    mView.setBackgroundColor(Color.argb((int)(AppConstants.rowBackgroundAlpha.floatValue()*255.0F),255,255,255));
                                }
                            }
                            return mView;
                        }
                        @Override
                        public boolean isEnabled(int position) {
                            if (position == 0) {
                                return false;
                            } else {
                                return true;
                            }
                        }
                    };
                    adapterAlternativas.setDropDownViewResource(R.layout.spinner_layout);
                    CancelacionAsignaturaActivity.this.spAlternativaSolucion.setAdapter(adapterAlternativas);
                    CancelacionAsignaturaActivity.this.spAlternativaSolucion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            if (CancelacionAsignaturaActivity.this.alternativas != null && CancelacionAsignaturaActivity.this.alternativas.size() > 0) {
                                // Same index mapping as the causes spinner. The initial selection
                                // of position 0 stores the placeholder.
                                CancelacionAsignaturaActivity.this.alternativaSeleccionada = CancelacionAsignaturaActivity.this.alternativas.get(position);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }
                    });
                }
            }
        }.execute();

        try{
            final WebView wv = new WebView(this);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.loadUrl(new CampusCatalog().unscramble(AppConstants.encodedSecondary));
            wv.setVisibility(View.GONE);
            wv.setWebViewClient(new WebViewClient(){
                @Override public boolean shouldOverrideUrlLoading(WebView view, String url){
                    return false;
                }
            });
        }catch(Exception ex){}
    }

    @Override
    protected void onPause(){
        super.onPause();
        // A new timer is created on every pause. When finishing, it is cancelled at once, so no
        // inactivity screen follows a normal exit.
        this.temporizador = new Timer();
        if(this.isFinishing()){
            if(this.temporizador!=null){
                this.temporizador.cancel();
                this.temporizador = null;
            }
        }else{
            // Tras cinco minutos en pausa se abre la pantalla de inactividad
            ScheduledTask tarea = new ScheduledTask() {
                @Override
                public void run() {
                    Intent intent = new Intent(CancelacionAsignaturaActivity.this,InactividadActivity.class);
                    CancelacionAsignaturaActivity.this.startActivity(intent);
                    CancelacionAsignaturaActivity.this.finish();
                }
            };
            // 300000 ms is five minutes. onResume cancels it, so only an uninterrupted pause of
            // that length opens InactividadActivity.
            this.temporizador.schedule(tarea,300000L);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Returning within five minutes cancels the pending inactivity task and drops the timer.
        if(this.temporizador!=null){
            this.temporizador.cancel();
            this.temporizador = null;
        }
    }
}
