/*
 * Receives a student, the current period, subject lists and credit counts as serializable intent
 * extras, shows the student's name and program, and offers buttons to phone or email for help.
 * When the student's database name matches a fixed value, the problem text, phone number, toast
 * and email recipients all switch together. Back puts every received extra under its same key and
 * returns to MenuPrematriculaActivity, so that screen gets its state back. A timer set in onPause
 * opens InactividadActivity after five minutes unless onResume cancels it first. A call without
 * the CALL_PHONE permission requests it under code 1, and the grant handler then places the call.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.Estudiante;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Project;
import cyvirex.uis.edu.co.model.Student;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;

public class InstruccionesMatriculaActivity extends AppCompatActivity {

    private TextView studentText, programText, problemsText;
    private Period period;
    private Student student;
    private ArrayList<Project> takenSubjects;
    private ArrayList<Estudiante> possibleSubjects, contextSubjects, electiveSubjects, freeSubjects;
    /**
     * Boxed Integers, so an extra that is absent stays null and is passed back as null by
     * onBackPressed.
     */
    private Integer studentLevel, authorizedCredits, contextCredits, technicalCredits, levelCredits, creditoPlanContexto, creditoPlanTecnica;
    private Button writeButton, callButton;
    /**
     * Defaults to false in onCreate when the extra is absent.
     */
    private Boolean contactConfirmed;
    /**
     * Created in each onPause and cancelled and cleared in onResume, so at most the latest pause's
     * task is tracked.
     */
    private Timer timer;
    /**
     * Set by each call-button click and read by callPhone. Both stay null until the first click.
     */
    private String fixPhoneNumber, fixMessageToast;


    private void requestCallPermission() {
        // Must match case 1 in onRequestPermissionsResult, which retries the call when the
        // permission is granted.
        int requestCode = 1;
        android.support.v4.app.ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CALL_PHONE}, requestCode);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    /**
     * Builds an ACTION_CALL intent with a tel: URI from fixPhoneNumber, or from a fixed value
     * while no click has set it. The call starts only if CALL_PHONE is held. Otherwise the
     * permission is requested and the call is left to the grant callback.
     */
    public void callPhone() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        if(fixPhoneNumber == null) {
            callIntent.setData(Uri.parse("tel:QmFzZTY0NDhCYXNlNjQ0OEJhc2U2NDQ4QmFzZTY0NTJCYXNlNjQ1MkJhc2U2NDUxQmFzZTY0NTRCYXNlNjQ1NUJhc2U2NDUxQmFzZTY0NDg="));
        } else {
            callIntent.setData(Uri.parse("tel:" + fixPhoneNumber));
        }

        // Checked again here because this method is also reached from onRequestPermissionsResult.
        if(android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestCallPermission();
        }else{
            startActivity(callIntent);
            // The toast appears only once the call intent has been started, and only if a click
            // chose a message.
            if( fixMessageToast != null)
                Toast.makeText(this,fixMessageToast,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Each value goes under the same key onCreate read it from, so the menu screen restores
        // the same student, lists and credits.
        Intent intent = new Intent(this, MenuPrematriculaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("estudianteUIS", student);
        bundle.putSerializable("periodoActual", period);
        bundle.putSerializable("arrayAsignaturasCursadas", takenSubjects);
        bundle.putSerializable("arrayAsignaturasPosibles", possibleSubjects);
        bundle.putSerializable("arrayAsignaturasContexto", contextSubjects);
        bundle.putSerializable("arrayAsignaturasElectivas", electiveSubjects);
        bundle.putSerializable("arrayAsignaturasLibres", freeSubjects);
        bundle.putSerializable("nivelEstudiante", studentLevel);
        bundle.putSerializable("creditosAutorizados", authorizedCredits);
        bundle.putSerializable("creditoContexto", contextCredits);
        bundle.putSerializable("creditoTecnicaProfesional", technicalCredits);
        bundle.putSerializable("creditoNivel", levelCredits);
        bundle.putSerializable("creditosAutorizados", authorizedCredits);
        bundle.putSerializable("creditoPlanContexto", creditoPlanContexto);
        bundle.putSerializable("creditoPlanTecnica", creditoPlanTecnica);
        // Carries false when the flag arrived missing, because onCreate defaulted it.
        bundle.putSerializable("datosContactoConfirmados", contactConfirmed);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        // Runs after finish so the right-slide animation covers the return to the menu.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instrucciones_matricula);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        studentText = (TextView) findViewById(R.id.tvEstudiante);
        programText = (TextView) findViewById(R.id.tvPrograma);
        writeButton = (Button) findViewById(R.id.btnEscribir);
        callButton = (Button) findViewById(R.id.btnLlamar);
        problemsText = (TextView) findViewById(R.id.tvProblemas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        getSupportActionBar().setTitle(getString(R.string.instrucciones));
        // The student stays null when the intent has no extras. In that case no text is set and
        // neither button gets a listener.
        student = null;

        // Obtenemos el bundle con el argumento del almumno.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            student = (Student) bundle.getSerializable("estudianteUIS");
            // Name and program are shown only when the student has a document number. For example,
            // a student with a null document number leaves both text views as the layout defines
            // them.
            if (student != null && student.getDocumentNumber() != null) {
                // The display name has every word capitalized. The program line below joins the
                // id, a space and the program name passed through capitalize.
                studentText.setText(new CampusCatalog().capitalizeWords(student.getDisplayName()));
                programText.setText(student.getId() + " " +
                        new CampusCatalog().capitalize(student.getProfile().getName()));
            }
            // Each extra is cast to the type onBackPressed stored it as. A key that is absent
            // yields null.
            period = (Period) bundle.getSerializable("periodoActual");
            takenSubjects = (ArrayList) bundle.getSerializable("arrayAsignaturasCursadas");
            possibleSubjects = (ArrayList) bundle.getSerializable("arrayAsignaturasPosibles");
            contextSubjects = (ArrayList) bundle.getSerializable("arrayAsignaturasContexto");
            electiveSubjects = (ArrayList) bundle.getSerializable("arrayAsignaturasElectivas");
            freeSubjects = (ArrayList) bundle.getSerializable("arrayAsignaturasLibres");
            studentLevel = (Integer) bundle.getSerializable("nivelEstudiante");
            authorizedCredits = (Integer) bundle.getSerializable("creditosAutorizados");
            contextCredits = (Integer) bundle.getSerializable("creditoContexto");
            technicalCredits = (Integer) bundle.getSerializable("creditoTecnicaProfesional");
            levelCredits = (Integer) bundle.getSerializable("creditoNivel");
            authorizedCredits = (Integer) bundle.getSerializable("creditosAutorizados");
            creditoPlanContexto = (Integer) bundle.getSerializable("creditoPlanContexto");
            creditoPlanTecnica = (Integer) bundle.getSerializable("creditoPlanTecnica");
            contactConfirmed = (Boolean) bundle.getSerializable("datosContactoConfirmados");
            if (contactConfirmed == null) {
                contactConfirmed = false;
            }


            // This database name comparison is repeated in the call and email handlers. A match
            // switches the problem text, the phone number, the toast and the email recipients
            // together, so all three places must stay in step.
            if (student.getDatabaseName().equals(new CampusCatalog().unscramble("QmFzZTY0MTAwQmFzZTY0MTAxQmFzZTY0MTE1QmFzZTY0MTEwQmFzZTY0MTA1QmFzZTY0OTlCYXNlNjQ5Nw=="))) {
                // For any other database name, the problem text keeps what the layout sets.
                problemsText.setText(R.string.msjPrematriculaSextaIpred);
            }

            // Every click recomputes the number and toast before calling, so callPhone always sees
            // the values for this student.
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The default number and toast are reset on every click and then overridden
                    // for the matching database. A previous click's choice never carries over.
                    fixPhoneNumber = new CampusCatalog().unscramble("QmFzZTY0NTZCYXNlNjQ1MUJhc2U2NDU3QmFzZTY0NTJCYXNlNjQ1M0Jhc2U2NDUyQmFzZTY0NTRCYXNlNjQ1NUJhc2U2NDUxQmFzZTY0NDg=");
                    // Default toast text, replaced below when the database name matches.
                    fixMessageToast = getString(R.string.extensionPrematricula);
                    if (student.getDatabaseName().equals(new CampusCatalog().unscramble("QmFzZTY0MTAwQmFzZTY0MTAxQmFzZTY0MTE1QmFzZTY0MTEwQmFzZTY0MTA1QmFzZTY0OTlCYXNlNjQ5Nw=="))) {
                        fixPhoneNumber = "QmFzZTY0NDhCYXNlNjQ0OEJhc2U2NDQ4QmFzZTY0NTJCYXNlNjQ1MkJhc2U2NDUxQmFzZTY0NTRCYXNlNjQ1NUJhc2U2NDUxQmFzZTY0NDg=";
                        fixMessageToast = getString(R.string.extensionPrematricula2);
                    }
                    // With the permission, the call is placed now. Without it, a toast explains
                    // that calling is not possible and the permission is requested. On grant, the
                    // callback calls callPhone using the fields this click has just set.
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(InstruccionesMatriculaActivity.this,
                            Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        callPhone();
                    } else {
                        Toast.makeText(InstruccionesMatriculaActivity.this,
                                getString(R.string.noEsPosibleLLamar), Toast.LENGTH_SHORT).show();
                        requestCallPermission();
                    }
                }
            });
            // Opens an email composer through ACTION_SEND as plain text, with recipients, body and
            // subject chosen from the student's database name.
            writeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // recipients is used for every student except the matching database, which
                    // gets recipients2 and a different opening text.
                    String recipients[] = {new CampusCatalog().unscramble("QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NjRCYXNlNjQxMTFCYXNlNjQxMTRCYXNlNjQxMTZCYXNlNjQxMTVCYXNlNjQxMDVCYXNlNjQxMDNCYXNlNjQxMDFCYXNlNjQxMTRCYXNlNjQxMTVCYXNlNjQxMDVCYXNlNjQxMDlCYXNlNjQxMDBCYXNlNjQ5Nw==")};
                    String recipients2[] = {new CampusCatalog().unscramble("QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NjRCYXNlNjQxMDBCYXNlNjQxMDFCYXNlNjQxMTRCYXNlNjQxMTJCYXNlNjQxMDVCYXNlNjQxMTVCYXNlNjQ5N0Jhc2U2NDEwOUJhc2U2NDEwMUJhc2U2NDExNkJhc2U2NDExNUJhc2U2NDEwNUJhc2U2NDExNQ==")};
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setData(Uri.parse("mailto:"));
                    intent.setType("text/plain");
                    if (student.getDatabaseName().equals(new CampusCatalog().unscramble("QmFzZTY0MTAwQmFzZTY0MTAxQmFzZTY0MTE1QmFzZTY0MTEwQmFzZTY0MTA1QmFzZTY0OTlCYXNlNjQ5Nw=="))) {
                        intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients2);
                        // The body joins the display name, id, program code and program name
                        // between string resources, with single spaces and a dash between code and
                        // name.
                        intent.putExtra(android.content.Intent.EXTRA_TEXT,
                                getString(R.string.cuerpoMensaje1b)
                                        + " "
                                        + student.getDisplayName()
                                        + " "
                                        + getString(R.string.cuerpoMensaje2)
                                        + " "
                                        + student.getId()
                                        + " "
                                        + getString(R.string.cuerpoMensaje3)
                                        + " "
                                        + student.getProfile().getCode()
                                        + "-"
                                        + student.getProfile().getName()
                                        + " "
                                        + getString(R.string.cuerpoMensaje4Matricula));
                    } else {
                        // Non-matching students get the default recipients and the body that
                        // starts with cuerpoMensaje1. It is built the same way as the other body,
                        // apart from that first resource.
                        intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                        intent.putExtra(android.content.Intent.EXTRA_TEXT,
                                getString(R.string.cuerpoMensaje1)
                                        + " "
                                        + student.getDisplayName()
                                        + " "
                                        + getString(R.string.cuerpoMensaje2)
                                        + " "
                                        + student.getId()
                                        + " "
                                        + getString(R.string.cuerpoMensaje3)
                                        + " "
                                        + student.getProfile().getCode()
                                        + "-"
                                        + student.getProfile().getName()
                                        + " "
                                        + getString(R.string.cuerpoMensaje4Matricula));
                    }
                    // The subject resource is the same in both branches.
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.asuntoCorreoProblmea));

                    // With no app able to handle the send intent, startActivity throws
                    // ActivityNotFoundException. A toast is shown instead of crashing.
                    try {
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(InstruccionesMatriculaActivity.this,
                                getString(R.string.noExisteClienteCorreo), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A new Timer is made on every pause, replacing any earlier reference.
        timer = new Timer();
        // When the activity is finishing, the fresh timer is cancelled at once and no inactivity
        // task is scheduled.
        if (isFinishing()) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } else {
            // Runs on the timer's background thread. It opens InactividadActivity and finishes
            // this screen, so returning later does not show these instructions again.
            ScheduledTask scheduledTask = new ScheduledTask() {
                @Override
                public void run() {
                    Intent intent = new Intent(InstruccionesMatriculaActivity.this, InactividadActivity.class);
                    startActivity(intent);
                    finish();
                }
            };
            // 300000 ms is 300 seconds, which is five minutes of staying paused before the
            // inactivity screen opens.
            timer.schedule(scheduledTask, 300000); //Set how long before to start calling the TimerTask (in milliseconds)
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1, the call permission request, is handled. Any other code is ignored.
        switch (requestCode) {
            case 1: {
                // An empty result array means the request was interrupted. In that case, or on
                // denial, no call is placed.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back before the five minutes pass cancels the pending task, so the inactivity
        // screen does not open.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
