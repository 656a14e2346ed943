/*
 * Shows a teaching-evaluation web page for the student in a WebView, with JavaScript and zoom
 * controls turned on. onCreate reads the student and period from the intent extras and gets the
 * page address from CampusCatalog.unscramble. It then POSTs the student id and program code as
 * form data, and later links open inside the same WebView. Back, up and the five-minute inactivity
 * timer behave as in the debts screen and return the student and period to MenuActivity.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Student;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Timer;

public class EvaluacionDocenteActivity extends AppCompatActivity {

    private Timer timer;

    private Student student;
    private Period period;

    /**
     * Returns false because onBackPressed has already started the menu and finished this activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        // Sends the student and period back under the keys MenuActivity expects, so the session
        // carries over.
        Intent mainIntent = new Intent(EvaluacionDocenteActivity.this, MenuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("estudianteUIS", student);
        bundle.putSerializable("periodoActual", period);

        mainIntent.putExtras(bundle);
        EvaluacionDocenteActivity.this.startActivity(mainIntent);
        EvaluacionDocenteActivity.this.finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluacion_docente);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        getSupportActionBar().setTitle(getString(R.string.evaluacionDocente));

        // Without extras the student stays null; building postdata then throws inside the try and
        // nothing is loaded.
        student = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            student = (Student) extras.getSerializable("estudianteUIS");
            period = (Period) extras.getSerializable("periodoActual");
        }

        Toast.makeText(this, getString(R.string.cargandoPagina), Toast.LENGTH_SHORT).show();

        //cargar el webview
        WebView webView = (WebView)findViewById(R.id.webViewEvaluacionDocente);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled so the page's scripts can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        String url = null;
        String postdata = null;
        try{
            // If unscramble throws, both url and postdata stay null and the page is not requested.
            url = new CampusCatalog().unscramble("QmFzZTY0MTIwQmFzZTY0MTEyQmFzZTY0MTE1QmFzZTY0OTdCYXNlNjQ0NkJhc2U2NDEwMUJhc2U2NDExNkJhc2U2NDExMEJhc2U2NDk3QmFzZTY0MTA1QmFzZTY0MTAwQmFzZTY0MTE3QmFzZTY0MTE2QmFzZTY0MTE1QmFzZTY0MTAxQmFzZTY0OTVCYXNlNjQxMTBCYXNlNjQxMDVCYXNlNjQxMDNCYXNlNjQxMTFCYXNlNjQxMDhCYXNlNjQ0N0Jhc2U2NDEwMUJhc2U2NDExNkJhc2U2NDExMEJhc2U2NDk3QmFzZTY0MTA1QmFzZTY0MTAwQmFzZTY0MTE3QmFzZTY0MTE2QmFzZTY0MTE1QmFzZTY0MTAxQmFzZTY0OTVCYXNlNjQ5N0Jhc2U2NDExNkJhc2U2NDExNUJhc2U2NDEwMUJhc2U2NDExN0Jhc2U2NDk5QmFzZTY0MTEwQmFzZTY0MTAxQmFzZTY0NDdCYXNlNjQxMDFCYXNlNjQxMTZCYXNlNjQxMTBCYXNlNjQxMDFCYXNlNjQ5OUJhc2U2NDExMUJhc2U2NDEwMEJhc2U2NDEwOEJhc2U2NDk3QmFzZTY0MTE4QmFzZTY0MTAxQmFzZTY0NDdCYXNlNjQxMTFCYXNlNjQ5OUJhc2U2NDQ2QmFzZTY0MTE3QmFzZTY0MTAwQmFzZTY0MTAxQmFzZTY0NDZCYXNlNjQxMTVCYXNlNjQxMDVCYXNlNjQxMTdCYXNlNjQ0NkJhc2U2NDEyMkJhc2U2NDk3QmFzZTY0MTE0QmFzZTY0MTE2QmFzZTY0OTdCYXNlNjQ5OUJhc2U2NDEwOEJhc2U2NDk3QmFzZTY0NDdCYXNlNjQ0N0Jhc2U2NDU4QmFzZTY0MTE1QmFzZTY0MTEyQmFzZTY0MTE2QmFzZTY0MTE2QmFzZTY0MTA0");
            // A student with id 2151234 and program code 111 gives the body
            // "txtCodigoEst=2151234&txtProgramaAcad=111".
            postdata = "txtCodigoEst=" + student.getId() + "&txtProgramaAcad=" + student.getProfile().getCode();

        }catch (Exception e){}
        // The student code and program are sent as a form-encoded POST body to the page; without
        // them nothing is sent.
        if (postdata != null) {
            // The body is sent as bytes in the platform default charset.
            webView.postUrl(url, postdata.getBytes());
        }

        // Returning false lets the WebView load each clicked link itself instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        Toast.makeText(this, getString(R.string.informacionAdicionalEvaluacionDocente), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause replaces the timer, and it is cancelled at once when the activity is
        // finishing.
        timer = new Timer();
        if (isFinishing()){
            if (timer != null){
                timer.cancel();
                timer = null;
            }
        }else {
            ScheduledTask scheduledTask = new ScheduledTask(){
                public void run() {
                    Intent intent = new Intent(EvaluacionDocenteActivity.this, InactividadActivity.class);
                    EvaluacionDocenteActivity.this.startActivity(intent);
                    EvaluacionDocenteActivity.this.finish();
                }
            };
            // Five minutes, 300000 ms, in the background leads to InactividadActivity unless
            // onResume runs first.
            timer.schedule(scheduledTask, 300000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels the pending inactivity redirect when the user comes back in time.
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }
}
