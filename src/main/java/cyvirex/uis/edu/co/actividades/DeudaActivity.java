/*
 * Displays the debts a student owes, fetched from a SOAP service, and returns the student to the
 * menu on back or up. onCreate takes the student and period from the launching intent's extras and
 * fills the header labels. It then calls loadDebts, whose LoadingTask fetches the responses in the
 * background, turns each one into a Payment, and in onLoadFinished either binds the list or shows
 * the no-debt label. Network failures show a connectivity snackbar, and any other failure opens
 * ProblemaActivity. Between onPause and onResume a five-minute timer waits to send the user to
 * InactividadActivity.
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
import cyvirex.uis.edu.co.model.Payment;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Student;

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
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.ksoap2.serialization.SoapObject;

public class DeudaActivity extends AppCompatActivity {

    /**
     * Raw SOAP entries from the latest fetch; only loadDebts reads them.
     */
    private List<SoapObject> responses = null;

    private TextView studentLabel;
    private TextView programLabel;
    private TextView noDebtLabel;
    private ListView debtList;

    /**
     * Null unless an inactivity countdown is pending; onPause creates it and onResume cancels it.
     */
    private Timer timer;

    private Student student;
    private Period period;

    /**
     * Null until the background step replaces it with a list; onLoadFinished treats null and empty
     * alike and shows the no-debt label.
     */
    private List<Payment> debts;
    private Map<String, Object> requestParams;

    /**
     * Always gives two decimals and groups digits with the default locale's symbols, so in an
     * English locale 1234567.5 gives "$ 1,234,567.50" and 0.5 gives "$ .50", because the integer
     * digits are optional; null gives just "$ ".
     */
    private String formatCurrency(BigDecimal bd){
        DecimalFormat df = new DecimalFormat("###,###.00");
        String money = "";
        if (bd != null)
            money = df.format(bd);

        return "$ " + money;
    }

    private void loadDebts(){
        // Cleared before the task starts; the background step sets an empty list before the
        // service call, so a failed or empty fetch still ends in the no-debt view.
        debts = null;
        new LoadingTask(DeudaActivity.this){
            @Override
            protected Void runInBackground(Void... params) {
                try{
                    // Locks the anonymous LoadingTask instance itself, not the activity.
                    synchronized (this) {
                        debts = new ArrayList<Payment>();
                        requestParams = new HashMap<String, Object>();
                        requestParams.put("metodows", "consultarDeudasEstudiante");
                        // A null student throws a NullPointerException here; its text has no
                        // "java.net", so the catch opens ProblemaActivity.
                        requestParams.put("codigo_estudiante", student.getId());

                        // Authenticates with the student id as text and the student's password,
                        // asking for the list under the "JEE8" name.
                        responses = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", "" + student.getId(), student.getPassword());

                        debts = new ArrayList<>();

                        // A null or empty response leaves debts empty, so no rows are shown.
                        if (responses != null && responses.size() > 0) {
                            // entries without "deudas_estudiante" reuse the previous entry
                            SoapObject objResponse1 = null;
                            for (SoapObject obj : responses) {
                                try {
                                    // If the property lookup throws, the catch leaves obj as the
                                    // raw response entry and the fields below are read from it
                                    // directly.
                                    objResponse1 = obj.getProperty("deudas_estudiante") != null ? (SoapObject) obj.getProperty("deudas_estudiante") : objResponse1;
                                    obj = objResponse1;
                                } catch (Exception e) {
                                }

                                Payment payment = new Payment();
                                // The fields are read from whichever object obj now points to; the
                                // adapter shows only the amount, description and code, and the
                                // other values stay on the Payment.
                                payment.setCode(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(obj, "centroCosto")));
                                payment.setDescription(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(obj, "descripcion")));
                                payment.setAmount(new CampusCatalog().readBigDecimal(obj, "valor"));
                                payment.setDate(new CampusCatalog().readDate(obj, "fechaAutoriza"));
                                payment.setInstallments(new CampusCatalog().readInteger(obj, "codigoUnidad"));
                                payment.setMonths(new CampusCatalog().readInteger(obj, "error"));
                                payment.setReference(new CampusCatalog().capitalize(new CampusCatalog().readTrimmedString(obj, "tipoDeuda")));
                                debts.add(payment);
                                // Usually obj already equals objResponse1; after a failed lookup
                                // this makes the raw entry the fallback for the next entry.
                                objResponse1 = obj;
                            }
                        }
                    }
                }catch (Exception e){
                    Log.e("error", e.toString());
                    // Any message containing "java.net", or any of the listed socket errors,
                    // counts as a connectivity problem. A SocketTimeoutException therefore shows
                    // the snackbar, while a parse or null error leaves this screen for
                    // ProblemaActivity.
                    if (e == null || (! (e.toString().toLowerCase().contains("java.net") || e instanceof SocketTimeoutException || e instanceof SocketException || e instanceof ConnectException || e instanceof UnknownHostException ))){
                        Intent i = new Intent(DeudaActivity.this, ProblemaActivity.class);
                        startActivity(i);
                        finish();
                    }else{
                        new VerificarConexionInternet().showNoConnectionSnackbar(studentLabel);
                    }
                }
                return null;
            }

            @Override
            protected void onLoadFinished() {
                // Runs after the background step and switches between the list and the no-debt
                // label.
                if (debts != null && debts.size() > 0) {
                    debtList.setVisibility(View.VISIBLE);
                    noDebtLabel.setVisibility(View.GONE);

                    // Each row uses the debt item layout, and bindView fills its three text views
                    // from one Payment.
                    debtList.setAdapter(new ItemAdapter(debts, R.layout.items_deudas_estudiante, DeudaActivity.this) {
                        TextView valueView;
                        TextView descriptionView;
                        TextView centerView;

                        @Override
                        public void bindView(Object item, View view) {
                            if (item != null) {
                                valueView = (TextView) view.findViewById(R.id.tvValorDeuda);
                                descriptionView = (TextView) view.findViewById(R.id.tvDescripcionDeuda);
                                centerView = (TextView) view.findViewById(R.id.tvCentroCosto);

                                // The amount is shown through formatCurrency, so a null amount
                                // displays as "$ ".
                                valueView.setText(formatCurrency(((Payment) item).getAmount()));
                                descriptionView.setText("" + ((Payment) item).getDescription().trim());
                                centerView.setText("" + ((Payment) item).getCode().trim());
                            }
                        }
                    });
                }else{
                    debtList.setVisibility(View.GONE);
                    noDebtLabel.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * Does nothing for a null view or a blank message. The message is parsed as HTML; if parsing
     * throws, the raw text is used instead. The snackbar stays until its "X" action is tapped,
     * shows up to five lines of white text on a fixed blue background, and any exception raised
     * while building it is ignored.
     */
    public void showSnackbar(View view, String message) {
        String text = null;
        try {
            if (view == null || message == null || message.trim().equals(""))
                return;

            try {
                text = Html.fromHtml(message).toString();
            } catch (Exception e1) {
                text = null;
            }

            Snackbar snackbar;
            if (text != null) {
                snackbar = Snackbar.make(view, Html.fromHtml(message), Snackbar.LENGTH_INDEFINITE)
                        .setAction("X", new DismissClickListener())
                        .setActionTextColor(Color.WHITE);
            } else {
                snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                        .setAction("X", new DismissClickListener())
                        .setActionTextColor(Color.WHITE);
            }

            View snackbarLayout = snackbar.getView();
            TextView textView = (android.widget.TextView) snackbarLayout.findViewById(R.id.snackbar_text);
            textView.setMaxLines(5);
            textView.setTextColor(Color.WHITE);

            snackbarLayout.setBackgroundColor(Color.rgb(35, 108, 143));
            snackbar.show();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Navigation is already done by onBackPressed, which starts the menu and finishes this
        // activity.
        return false;
    }

    /**
     * Public entry point that starts another full fetch through loadDebts.
     */
    public void reloadDebts(){
        loadDebts();
    }

    @Override
    public void onBackPressed() {
        // Starts a new MenuActivity instead of going back through the stack, and passes student
        // and period under the same keys onCreate reads, so the menu keeps the session.
        Intent mainIntent = new Intent(DeudaActivity.this, MenuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("estudianteUIS", student);
        bundle.putSerializable("periodoActual", period);

        mainIntent.putExtras(bundle);
        DeudaActivity.this.startActivity(mainIntent);
        DeudaActivity.this.finish();
        // Applied after startActivity and finish to replace the default animation with the
        // slide-right pair.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deuda);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        studentLabel = (TextView) findViewById(R.id.tvEstudiante);
        programLabel = (TextView) findViewById(R.id.tvPrograma);
        noDebtLabel = (TextView) findViewById(R.id.tvNoDeuda);
        debtList = (ListView) findViewById(R.id.lvDeudasEstudiante);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        getSupportActionBar().setTitle(getString(R.string.deudasEstudiante));

        // Without extras the student stays null, and the later fetch fails into ProblemaActivity.
        student = null;
        String message = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            student = (Student) extras.getSerializable("estudianteUIS");
            // The header labels are filled only when a first name is present; otherwise they keep
            // their layout text.
            if (student != null && student.getFirstName() != null){
                studentLabel.setText(new CampusCatalog().capitalizeWords(student.getDisplayName()));
                programLabel.setText(student.getId() + " " + new CampusCatalog().capitalize(student.getProfile().getName()));
            }
            // Optional message from the caller; a null value makes showSnackbar return at once.
            message = (String) extras.getSerializable("mensajeSnack");
            period = (Period) extras.getSerializable("periodoActual");
        }
        reloadDebts();
        showSnackbar(studentLabel, message);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any earlier Timer is replaced. When the activity is finishing, the new timer is
        // cancelled at once and no countdown starts.
        timer = new Timer();
        if (isFinishing()){
            if (timer != null){
                timer.cancel();
                timer = null;
            }
        }else {
            ScheduledTask scheduledTask = new ScheduledTask(){
                public void run() {
                    Intent intent = new Intent(DeudaActivity.this, InactividadActivity.class);
                    DeudaActivity.this.startActivity(intent);
                    DeudaActivity.this.finish();
                }
            };
            // 300000 ms is five minutes of inactivity before the user is sent to
            // InactividadActivity.
            timer.schedule(scheduledTask, 300000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning before five minutes cancels the pending inactivity redirect.
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }
}
