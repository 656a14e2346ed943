package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.model.Program;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.Html;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.a.a.j;

/**
 * Fetches up to three notices before opening the page with code pageCode, then picks one action
 * from them in onLoadFinished.
 */
class MenuActivity$8 extends LoadingTask {
        final String code;
        String pageCode;
        List<Program> messages;
        final MenuActivity activity;

        MenuActivity$8(final MenuActivity activity, Activity callerActivity, String code) {
            super(callerActivity);
            this.activity = activity;
            messages = null;
            this.code = code;
            pageCode = this.code;
        }

        @Override
        protected Void runInBackground(Void... params) {
            try {
                // A null or empty page code skips the request; messages stays null and
                // onLoadFinished navigates directly.
                if (pageCode != null && ! pageCode.equals("")) {
                    activity.requestParams = new HashMap<String, Object>();
                    activity.requestParams.put("metodows", "aEP");
                    activity.requestParams.put("ce", activity.student.getId());
                    activity.requestParams.put("cp", activity.student.getProfile().getCode());
                    activity.requestParams.put("p", new CampusCatalog().unscramble(
                            "QmFzZTY0NDlCYXNlNjQ4M0Jhc2U2NDU0QmFzZTY0MTE1QmFzZTY0MTEyQmFzZTY0MTEyQmFzZTY0OTdCYXNlNjQ3M0Jhc2U2NDUzQmFzZTY0MTAw"));
                    activity.requestParams.put("pa", pageCode);
                    activity.requestParams.put("b", activity.student.getNationality());
                    SoapServiceClient serviceClient = new SoapServiceClient();
                    activity.responses = serviceClient.fetchObjectList(
                            activity.requestParams, "JEE8", "" + activity.student.getId(),
                            activity.student.getObservation());
                    if (activity.responses != null && activity.responses.size() > 0) {
                        messages = new ArrayList<Program>();
                        for (j response : activity.responses) {
                            j aEP = response;
                            try {
                                // A response without "aep" sets aEP to null and is skipped, so
                                // the remaining responses are still read.
                                if (response.c("aep") != null) {
                                    aEP = (j) response.c("aep");
                                } else {
                                    aEP = null;
                                }
                            } catch (Exception e) {
                            }
                            if (aEP == null) {
                                continue;
                            }
                            Program program = new Program();
                            program.setId(Integer.parseInt(aEP.d("codigo")));
                            program.setName(aEP.d("mensaje"));
                            messages.add(program);
                        }
                    }
                }
            } catch (Exception e) {
                // hubo un error !!!
            }
            return null;
        }

        @Override
        protected void onLoadFinished() {
            Program msg1 = null, msg2 = null, msg3 = null;
            // If an id occurs more than once, the last one wins.
            if (messages != null && messages.size() > 0) {
                for (Program program : messages) {
                    if (program.getId() != null && program.getId() == 1 && program.getName() != null) {
                        msg2 = program;
                    }
                    if (program.getId() != null && program.getId() == 2 && program.getName() != null) {
                        msg3 = program;
                    }
                    if (program.getId() != null && program.getId() == 3 && program.getName() != null) {
                        msg1 = program;
                    }
                }
            }
            // An id 2 message blocks navigation: it only shows the notice, and the dialog cannot
            // be dismissed without its button.
            if (msg3 != null) {
                // Crear un cuadro de diálogo
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                try {
                    builder.setMessage(Html.fromHtml(msg3.getName()));
                } catch (Exception e) {
                    builder.setMessage(msg3.getName());
                }
                builder.setCancelable(false);
                builder.setNegativeButton(activity.getString(R.string.aceptar), new MenuActivity$8$1(this));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else if (msg2 != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                try {
                    builder.setMessage(Html.fromHtml(msg2.getName()));
                } catch (Exception e) {
                    builder.setMessage(msg2.getName());
                }
                builder.setCancelable(false);
                builder.setNegativeButton(activity.getString(R.string.aceptar), new MenuActivity$8$2(this, msg1));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else {
                // With no notices the page opens at once, taking the id 3 text when present.
                if (msg1 != null) {
                    activity.navigateToPage(pageCode, msg1.getName());
                } else {
                    activity.navigateToPage(pageCode, null);
                }
            }
        }
    }
