/*
 * Shows the screen where a student confirms a pre-enrollment. onCreate reads the student, the
 * period, four subject lists and several credit figures from the launching intent's extras, then
 * totals the active subjects into a summary text and lists the pre-enrolled subjects. The confirm
 * button checks connectivity and then calls confirmPrematricula, which sends the active subjects
 * as four XML fragments over SOAP and turns the reply's codigo and mensaje into a Campus. A codigo
 * of 2 leads, after a dialog, to ConstanciaPrematriculaActivity; any other nonzero codigo offers a
 * phone call, an email or a way back. onBackPressed returns every received extra to
 * MenuPrematriculaActivity, and onPause and onResume start and cancel an inactivity timer.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.ItemAdapter;
import cyvirex.uis.edu.co.helpers.LoadingTask;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.Campus;
import cyvirex.uis.edu.co.model.Estudiante;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Project;
import cyvirex.uis.edu.co.model.Student;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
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

public class ConfirmacionPrematriculaActivity extends AppCompatActivity{
	/**
	 * Set from the estudianteUIS extra in onCreate; confirmPrematricula dereferences it to build
	 * the request.
	 */
	private Student student;
	/**
	 * Filled only when a reply code other than 2 is shown; while it is null, callAdvisor dials a
	 * fixed fallback number instead.
	 */
	private String phoneNumber;
	/**
	 * Toast text shown after a call starts; it stays null, and no toast appears, until the non-2
	 * reply dialog sets it.
	 */
	private String callMessage;
	/**
	 * Not read on this screen; onBackPressed passes it back to the menu screen unchanged.
	 */
	private ArrayList<Project> passedSubjects;
	/**
	 * These four lists come from the extras; only entries with isActivo() true count in the
	 * summary totals and go into the request.
	 */
	private ArrayList<Estudiante> possibleSubjects;
	private ArrayList<Estudiante> contextSubjects;
	private ArrayList<Estudiante> electiveSubjects;
	private ArrayList<Estudiante> freeSubjects;
	/**
	 * Read from the listadoPrematricula extra; the list view is filled only when it holds at least
	 * one entry.
	 */
	private ArrayList<Estudiante> prematriculatedList;
	private ListView subjectListView;
	/**
	 * Recreated on each confirmation; its keys are the short names the SOAP call reads: metodows,
	 * ce, cp, ne, bd, ap, ac, ae, al, p and p2.
	 */
	private Map<String, Object> requestParams;
	/**
	 * Created in onPause and cancelled in onResume, so it can only fire while the screen is in the
	 * background.
	 */
	private Timer inactivityTimer;

	private TextView studentNameView;
	private TextView programView;
	private TextView optionView;
	private Button confirmButton;
	/**
	 * Defaults to false in onCreate when the extra is absent.
	 */
	private Boolean contactDataConfirmed;
	/**
	 * Credit figures received from the menu screen; studentLevel is sent as ne and
	 * authorizedCredits is shown in the summary, while the rest are only carried back in
	 * onBackPressed.
	 */
	private Integer studentLevel;
	private Integer authorizedCredits;
	private Integer contextCredits;
	private Integer technicalCredits;
	private Integer levelCredits;
	private Integer planContextCredits;
	private Integer planTechnicalCredits;
	private Period currentPeriod;
	//~--- fields ---------------------------------------------------------------

	private List<SoapObject> responseItems = null;

	/**
	 * Verifica la conexion a internet y avisa al usuario si no la hay.
	 */
	private boolean checkInternetConnection(final View view) {
		// Returns false, and shows a snackbar anchored on the given view, when no connection is
		// found; the confirm button then skips the request.
		boolean hasConnection = true;
		VerificarConexionInternet checker = new VerificarConexionInternet();
		if (!checker.isInternetAvailable(ConfirmacionPrematriculaActivity.this)) {
			hasConnection = false;
			checker.showNoInternetSnackbar(view);
		} // end if
		return hasConnection;
	}
	/**
	 * Metodo para llenar el listado de materias prematriculadas
	 */
	private void fillPrematriculatedList() {
		// With a null or empty list, no adapter is set and the list view keeps the visibility its
		// layout gives it.
		if (prematriculatedList != null && prematriculatedList.size() > 0) {
			subjectListView.setVisibility(View.VISIBLE);
			subjectListView.setAdapter(new ItemAdapter(prematriculatedList, R.layout.items_constancia_prematriculadas,
					ConfirmacionPrematriculaActivity.this) {
						// These views are looked up again on every bind, so they always refer to
						// the row currently being filled.
						TextView nameView;
						TextView creditsView;
						TextView levelView;
						TextView priorityView;

						@Override
						public void bindView(Object item, View rootView) {
							if (item != null) {
								nameView 		= (TextView)rootView.findViewById(R.id.tvAsignatura);
								creditsView 	= (TextView)rootView.findViewById(R.id.tvCreditos);
								levelView 		= (TextView)rootView.findViewById(R.id.tvNivel);
								priorityView 	= (TextView)rootView.findViewById(R.id.tvPrioridad);
								// The name is trimmed before it is capitalized and is prefixed
								// with the subject id and a dash.
								nameView.setText(((Estudiante)item).getId() + "-" + new CampusCatalog().capitalize(((Estudiante)item).getNombre().trim()));
								// The credits label uses getSemestre(), the level label
								// getEstado() and the priority label getCreditos(). This is the
								// same mapping confirmPrematricula uses for f_creditos, f_nivel
								// and f_prioridad.
								creditsView.setText(getString(R.string.creditos) + " " + ((Estudiante)item).getSemestre() );
								levelView.setText(getString(R.string.nivel) + " " + ((Estudiante)item).getEstado().trim());
								priorityView.setText(getString(R.string.prioridad) + " " + ((Estudiante)item).getCreditos());
							}// end if
						} // end method bindView
					});

		} // end if	
	}// end method fillPrematriculatedList


	/**
	 * Metodo para confimar el estado final de la prematricula.
	 */
	private void confirmPrematricula(){
		// The anonymous task has its own campus and failed fields; runInBackground sets them, and
		// onLoadFinished chooses the dialog from them.
		new LoadingTask(ConfirmacionPrematriculaActivity.this) {
			Campus campus = null;
			boolean failed = false;
			@Override
			protected Void runInBackground(Void... params) {
				try {
					// The lock is the task instance itself, which is created anew on each click.
					synchronized (this) {
						campus 			= new Campus();
						String apList 	= "";
						String acList 	= "";
						String aeList 	= "";
						String alList 	= "";
						String p  		= "";
						String p2 		= "";
						// A fresh map ensures that no keys from an earlier confirmation are
						// carried into this request.
						requestParams 	= new HashMap();
						// The database name decides which remote method is requested. The comparison
						// is exact and case-sensitive, and any value other than the two
						// unscrambled ones falls through to "rMS".
						if (student.getDatabaseName().equals(new CampusCatalog().unscramble("QmFzZTY0OTlCYXNlNjQxMDVCYXNlNjQxMDlCYXNlNjQxMDFCYXNlNjQxMDBCYXNlNjQ5N0Jhc2U2NDk5QmFzZTY0OTc="))) {
							requestParams.put("metodows", "rM");
						} else if  (student.getDatabaseName().equals(new CampusCatalog().unscramble("QmFzZTY0MTAwQmFzZTY0MTAxQmFzZTY0MTE1QmFzZTY0MTEwQmFzZTY0MTA1QmFzZTY0OTlCYXNlNjQ5Nw=="))) {
							requestParams.put("metodows", "rMI");
						} else {
							requestParams.put("metodows", "rMS");
						} // end if
						// ce carries the student id, cp the profile code, ne the level and bd the
						// database name.
						requestParams.put("ce", student.getId());
						requestParams.put("cp", student.getProfile().getCode());
						requestParams.put("ne", studentLevel);
						requestParams.put("bd", student.getDatabaseName());
						// Revisa la lista de materias posibles
						if (possibleSubjects == null) {
							possibleSubjects = new ArrayList<>();
						} else if (possibleSubjects != null && possibleSubjects.size() > 0) {
							for (Estudiante estudiante: possibleSubjects) {
								if (estudiante.isActivo()) {
									// Possible subjects send only the id of each entry. For
									// example, active ids 101 and 205 give
									// <f_matricula>101</f_matricula><f_matricula>205</f_matricula>.
									apList += "<f_matricula>";
									apList += estudiante.getId();
									apList += "</f_matricula>";
								}
							}
						} // end if
						// Revisa la lista de contexto
						if (contextSubjects == null) {
							contextSubjects = new ArrayList<>();
						} else if (contextSubjects != null && contextSubjects.size() > 0) {
							for (Estudiante estudiante: contextSubjects) {
								if (estudiante.isActivo()) {
									// Context subjects send a full record for each active entry:
									// the code, the level from getEstado(), the trimmed
									// upper-cased name, the credits from getSemestre() and the
									// priority from getCreditos().
									acList += "<f_matricula>";
									acList += "<f_codigo_asignatura>";
									acList += estudiante.getId();
									acList += "</f_codigo_asignatura>";
									acList += "<f_nivel>";
									acList += estudiante.getEstado();
									acList += "</f_nivel>";
									acList += "<f_nombre_asignatura>";
									acList += estudiante.getNombre().trim().toUpperCase();
									acList += "</f_nombre_asignatura>";
									acList += "<f_creditos>";
									acList += estudiante.getSemestre();
									acList += "</f_creditos>";
									acList += "<f_prioridad>";
									acList += estudiante.getCreditos();
									acList += "</f_prioridad>";
									acList += "</f_matricula>";
								}
							}
						} // end if
						// Revisa la lista de electivas
						if (electiveSubjects == null) {
							electiveSubjects = new ArrayList<>();
						} else if (electiveSubjects != null && electiveSubjects.size() > 0) {
							for (Estudiante estudiante: electiveSubjects) {
								if (estudiante.isActivo()) {
									// Electives use the same record layout as context subjects and
									// are collected into ae.
									aeList += "<f_matricula>";
									aeList += "<f_codigo_asignatura>";
									aeList += estudiante.getId();
									aeList += "</f_codigo_asignatura>";
									aeList += "<f_nivel>";
									aeList += estudiante.getEstado();
									aeList += "</f_nivel>";
									aeList += "<f_nombre_asignatura>";
									aeList += estudiante.getNombre().trim().toUpperCase();
									aeList += "</f_nombre_asignatura>";
									aeList += "<f_creditos>";
									aeList += estudiante.getSemestre();
									aeList += "</f_creditos>";
									aeList += "<f_prioridad>";
									aeList += estudiante.getCreditos();
									aeList += "</f_prioridad>";
									aeList += "</f_matricula>";
								}
							}
						} // end if
						// Revisa la lista libre
						if (freeSubjects == null) {
							freeSubjects = new ArrayList<>();
						} else if (freeSubjects != null && freeSubjects.size() > 0) {
							for (Estudiante estudiante: freeSubjects) {
								if (estudiante.isActivo()) {
									// Free subjects use the same record layout again and are
									// collected into al.
									alList += "<f_matricula>";
									alList += "<f_codigo_asignatura>";
									alList += estudiante.getId();
									alList += "</f_codigo_asignatura>";
									alList += "<f_nivel>";
									alList += estudiante.getEstado();
									alList += "</f_nivel>";
									alList += "<f_nombre_asignatura>";
									alList += estudiante.getNombre().trim().toUpperCase();
									alList += "</f_nombre_asignatura>";
									alList += "<f_creditos>";
									alList += estudiante.getSemestre();
									alList += "</f_creditos>";
									alList += "<f_prioridad>";
									alList += estudiante.getCreditos();
									alList += "</f_prioridad>";
									alList += "</f_matricula>";
								}
							}
						} // end if
						// Each fragment starts as an empty string, so all four keys are sent even
						// when a list has no active entries.
						requestParams.put("ap", apList);
						requestParams.put("ac", acList);
						requestParams.put("ae", aeList);
						requestParams.put("al", alList);

						// p is the same fixed value, produced by unscramble, on every request; p2
						// is the student's own password.
						p  = new CampusCatalog().unscramble("QmFzZTY0NDlCYXNlNjQ4M0Jhc2U2NDU0QmFzZTY0MTE1QmFzZTY0MTEyQmFzZTY0MTEyQmFzZTY0OTdCYXNlNjQ3M0Jhc2U2NDUzQmFzZTY0MTAw");
						requestParams.put("p", p);
						p2  = student.getPassword();
						requestParams.put("p2", p2);

						// The call goes out with the service id "JEE8" and passes the student id
						// and password alongside the parameter map. The password is also
						// sent as "p2".
						responseItems = new SoapServiceClient().fetchObjectList(requestParams, "JEE8", "" + student.getId(), student.getPassword());
						SoapObject jsonObject = null;
						// A null or empty reply skips parsing and leaves campus as newly
						// constructed. onLoadFinished shows a dialog only when that id is non-null
						// and nonzero.
						if (responseItems != null && responseItems.size() > 0) {
							// Each item overwrites campus, so with several items the last one
							// decides the outcome, unless an earlier item throws first.
							for (SoapObject item: responseItems) {
								try {
									// The nested key is chosen by the same database name comparison
									// that picked "metodows" above, so each request variant reads
									// the reply field that matches it: rm, rmi or rms.
									if (student.getDatabaseName().equals(new CampusCatalog().unscramble("QmFzZTY0OTlCYXNlNjQxMDVCYXNlNjQxMDlCYXNlNjQxMDFCYXNlNjQxMDBCYXNlNjQ5N0Jhc2U2NDk5QmFzZTY0OTc="))) {
										if(item.getProperty("rm") != null){
											jsonObject = (SoapObject) item.getProperty("rm");
										} // end if
									} else if (student.getDatabaseName().equals(new CampusCatalog().unscramble("QmFzZTY0MTAwQmFzZTY0MTAxQmFzZTY0MTE1QmFzZTY0MTEwQmFzZTY0MTA1QmFzZTY0OTlCYXNlNjQ5Nw=="))) {
										jsonObject = (SoapObject) item.getProperty("rmi");
									} else if (item.getProperty("rms") != null) {
										jsonObject = (SoapObject) item.getProperty("rms");
									} // end if
								} catch (Exception ex) {
									// Si no se puede extraer la respuesta interna se usa el elemento completo
									jsonObject = item;
								}
								// codigo becomes the campus id, and the trimmed mensaje becomes
								// the text that the dialogs show.
								campus.setId(new CampusCatalog().readInteger(jsonObject, "codigo"));
								campus.setName(new CampusCatalog().readTrimmedString(jsonObject, "mensaje"));
								// A codigo of 0 is thrown as a plain Exception. The outer catch
								// treats it as a non-network failure and opens ProblemaActivity.
								if (campus.getId() == 0) {
									throw new Exception();
								} // end if
							}
						} // end if
					}
				} catch (final Exception ex) {
					Log.e("error",ex.toString());
					// Setting failed makes onLoadFinished skip every dialog, since this catch has
					// already handled the error.
					failed = true;
					// Network failures are recognized by type or by the lower-cased text
					// containing java.net. For example, an UnknownHostException prints as
					// java.net.UnknownHostException and matches both tests. These failures show a
					// snackbar and keep the user here; any other error opens ProblemaActivity and
					// closes this screen.
					if (ex != null && (ex.toString().toLowerCase().contains("java.net") ||
							ex instanceof SocketTimeoutException ||
							ex instanceof SocketException ||
							ex instanceof ConnectException ||
							ex instanceof UnknownHostException)) {
						new VerificarConexionInternet().showNoConnectionSnackbar(studentNameView);
					} else {
						Intent intent	= new Intent(ConfirmacionPrematriculaActivity.this, ProblemaActivity.class);
						startActivity(intent);
						finish();
					}
				} // end try
				return null;
			} // end method runInBackground

			@Override
			protected void onLoadFinished() {
				// Dialogs appear only after a run that did not fail and produced a non-null,
				// nonzero id.
				if(!failed){
					if(campus != null && campus.getId() != null && campus.getId()!= 0){
						// Code 2 leads to ConstanciaPrematriculaActivity. Every other nonzero code
						// shows the server message together with call, email and return options.
						if(campus.getId()== 2){
							// Muestra la información obtenida del Host
							android.support.v7.app.AlertDialog.Builder authorizeMail = new android.support.v7.app.AlertDialog.Builder(ConfirmacionPrematriculaActivity.this);
							authorizeMail.setMessage(campus.getName());
							// This dialog is built with setCancelable(false) and has only the accept button,
							// so that button is the only way forward to
							// ConstanciaPrematriculaActivity.
							authorizeMail.setCancelable(false);
							authorizeMail.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									Intent intent = new Intent(ConfirmacionPrematriculaActivity.this, ConstanciaPrematriculaActivity.class);
									Bundle b = new Bundle();
									// Only the student and the period are passed on; the subject
									// lists and credit figures stay behind.
									b.putSerializable("estudianteUIS", student);
									b.putSerializable("periodoActual", currentPeriod);
									intent.putExtras(b); // bundle to intent
									startActivity(intent);
									finish(); // close the current activity
									overridePendingTransition(R.anim.left_in, R.anim.left_out);
								}
							});
							android.support.v7.app.AlertDialog alert =
									authorizeMail.create(); // show dialog
							alert.show();
						} else {
							// Because phoneNumber and callMessage are set here, a later
							// callAdvisor, including one started from onRequestPermissionsResult,
							// dials this number and shows this toast.
							phoneNumber	= new CampusCatalog().unscramble("QmFzZTY0NTZCYXNlNjQ1MUJhc2U2NDU3QmFzZTY0NTJCYXNlNjQ1M0Jhc2U2NDUyQmFzZTY0NTRCYXNlNjQ1NUJhc2U2NDUxQmFzZTY0NDg=");
							callMessage	= getString(R.string.extensionPrematricula);
							android.support.v7.app.AlertDialog.Builder authorizeMail = new android.support.v7.app.AlertDialog.Builder(ConfirmacionPrematriculaActivity.this);
							// The server message is followed directly by a local string, with no
							// separator added between them.
							authorizeMail.setMessage(campus.getName() + getString(R.string.prematriculaNoDisponible2));
							authorizeMail.setCancelable(true);
							authorizeMail.setPositiveButton(getString(R.string.llamarAhora), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Intenta realizar la llamada telefónica
									if (android.support.v4.content.ContextCompat.checkSelfPermission(ConfirmacionPrematriculaActivity.this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
										dialog.cancel();
										callAdvisor();
									} else {
										dialog.cancel();
										Toast.makeText(ConfirmacionPrematriculaActivity.this, getString(R.string.noEsPosibleLLamar), Toast.LENGTH_SHORT).show();
										requestCallPermission();
									}
								}
							});
							authorizeMail.setNegativeButton(getString(R.string.escribirAhora), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									// The recipient address comes from unscramble and is the only
									// entry in the EXTRA_EMAIL array.
									String correo = new CampusCatalog().unscramble("QmFzZTY0MTExQmFzZTY0OTlCYXNlNjQ0NkJhc2U2NDExN0Jhc2U2NDEwMEJhc2U2NDEwMUJhc2U2NDQ2QmFzZTY0MTE1QmFzZTY0MTA1QmFzZTY0MTE3QmFzZTY0NjRCYXNlNjQxMTFCYXNlNjQxMTRCYXNlNjQxMTZCYXNlNjQxMTVCYXNlNjQxMDVCYXNlNjQxMDNCYXNlNjQxMDFCYXNlNjQxMTRCYXNlNjQxMTVCYXNlNjQxMDVCYXNlNjQxMDlCYXNlNjQxMDBCYXNlNjQ5Nw==");
									String[] TO = {correo};
									// The body joins localized pieces with the student's name, id
									// and profile, each followed by one space; a profile with code
									// 2 and name Sistemas appears as 2-Sistemas.
									String message = "";
									/** CREATE THE INTENT **/
									Intent intent = new Intent(Intent.ACTION_SEND);
									// In Android, setType clears any data URI set earlier, so the
									// intent goes out carrying only the text/plain type and the
									// extras.
									intent.setData(Uri.parse("mailto:"));
									intent.setType("text/plain");
									intent.putExtra(Intent.EXTRA_EMAIL, TO);
									intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.asuntoCorreoProblmea));
									message += getString(R.string.cuerpoMensaje1) + " ";
									message += student.getDisplayName() + " ";
									message += getString(R.string.cuerpoMensaje2) + " ";
									message += student.getId() + " ";
									message += getString(R.string.cuerpoMensaje3) + " ";
									message += student.getProfile().getCode() + "-" + student.getProfile().getName() + " ";
									message += getString(R.string.cuerpoMensaje4Matricula);
									intent.putExtra(Intent.EXTRA_TEXT, message);
									// When no app can handle the send intent, a toast reports that
									// no email client exists, and the activity stays open.
									try {
										startActivity(intent);
									} catch (ActivityNotFoundException ex) {
										Toast.makeText(ConfirmacionPrematriculaActivity.this, getString(R.string.noExisteClienteCorreo), Toast.LENGTH_SHORT).show();
									}
								}
							});
							// The neutral button only closes the dialog and leaves the user on
							// this screen.
							authorizeMail.setNeutralButton(getString(R.string.regresar), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							android.support.v7.app.AlertDialog alert = authorizeMail.create(); // show dialog
							alert.show();
						}
					}
				}
			} // end method onLoadFinished
		}.execute();
	}// end method confirmPrematricula

	/**
	 * Metodo para solicitar permisos de llamada
	 */
	private void requestCallPermission() {
		// Request code 1 is the only code that onRequestPermissionsResult handles before retrying
		// callAdvisor.
		Integer MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
		android.support.v4.app.ActivityCompat.requestPermissions(
				ConfirmacionPrematriculaActivity.this,
				new String[]{android.Manifest.permission.CALL_PHONE},
				MY_PERMISSIONS_REQUEST_CALL_PHONE
				);
	}

	/**
	 * Regresa al menu de prematricula al navegar hacia arriba.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation reuses onBackPressed, so it returns to MenuPrematriculaActivity with all
		// the extras.
		onBackPressed();
		return false;
	}// end method a

	/**
	 * método para refrescar el listado
	 */
	public void refreshList() {
		// Rebuilds the adapter from prematriculatedList as it currently stands.
		fillPrematriculatedList();
	}// end method refreshList

	/**
	 * Realiza la llamada telefonica, pidiendo el permiso si no se ha concedido.
	 */
	public void callAdvisor() {
		// Intent (action and data)
		Intent intent = new Intent(Intent.ACTION_CALL);
		// Set data
		if(phoneNumber == null){
			// When the unavailable dialog has not set a number, a fixed fallback number produced
			// by unscramble is dialed.
			intent.setData(Uri.parse("tel:" + new CampusCatalog().unscramble("QmFzZTY0NDhCYXNlNjQ0OEJhc2U2NDQ4QmFzZTY0NTJCYXNlNjQ1MkJhc2U2NDUxQmFzZTY0NTRCYXNlNjQ1NUJhc2U2NDUxQmFzZTY0NDg=")));
		} else {
			intent.setData(Uri.parse("tel:" + phoneNumber));
		}
		// If the call permission is not granted, stops the call
		if (android.support.v4.app.ActivityCompat.checkSelfPermission(ConfirmacionPrematriculaActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			// Without the CALL_PHONE permission the call is not placed. The result of the request
			// arrives in onRequestPermissionsResult, which calls this method again if the
			// permission is granted.
			requestCallPermission();
		} else {
			// Calls the default intent for a phone call
			startActivity(intent);
			// Shows a toast to notify the user about the call
			if(callMessage != null){
				Toast.makeText(this, callMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	public void onBackPressed(){
		// Rebuilds the menu screen's extras from the fields. Lists that confirmPrematricula
		// replaced with empty ones go back empty, and the contact-data flag goes back as false
		// when it was absent.
		Intent intent = new Intent(ConfirmacionPrematriculaActivity.this, MenuPrematriculaActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("estudianteUIS", student);
		b.putSerializable("periodoActual", currentPeriod);
		b.putSerializable("arrayAsignaturasCursadas", passedSubjects);
		b.putSerializable("arrayAsignaturasPosibles", possibleSubjects);
		b.putSerializable("arrayAsignaturasContexto", contextSubjects);
		b.putSerializable("arrayAsignaturasElectivas", electiveSubjects);
		b.putSerializable("arrayAsignaturasLibres", freeSubjects);
		b.putSerializable("nivelEstudiante", studentLevel);
		b.putSerializable("creditosAutorizados", authorizedCredits);
		b.putSerializable("creditoContexto", contextCredits);
		b.putSerializable("creditoTecnicaProfesional", technicalCredits);
		b.putSerializable("creditoNivel", levelCredits);
		b.putSerializable("creditosAutorizados", authorizedCredits);
		b.putSerializable("creditoPlanContexto", planContextCredits);
		b.putSerializable("creditoPlanTecnica", planTechnicalCredits);
		b.putSerializable("datosContactoConfirmados", contactDataConfirmed);
		intent.putExtras(b); // Puts bundle into intent
		startActivity(intent);
		// Finishing this screen ensures that back navigation does not stack a second confirmation
		// screen behind the menu.
		finish(); // close the current activity
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
	// ~--- methods ----------------------------------------------------------
	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle); // Calls the super-class
		setContentView(R.layout.activity_confirmacion_prematricula);
		// The orientation is fixed to portrait, so rotation never recreates the activity with its
		// extras reread.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Initializes the variables referenced to the Views
		studentNameView	= (TextView)findViewById(R.id.tvEstudiante);
		programView 	= (TextView)findViewById(R.id.tvPrograma);
		optionView  	= (TextView)findViewById(R.id.tvOpcionConfirmacion);
		subjectListView = (ListView)findViewById(R.id.lvAsignaturasPrematriculadas);
		confirmButton	= (Button)findViewById(R.id.btnConfirmarMatricula);
		// Configura la barra de acciones
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
		this.getSupportActionBar().setTitle(getString(R.string.confirmarPrematricula));
		// When there are no extras, student stays null, but the confirm button is still wired
		// below.
		student = null;
		// Verifies null value of extras
		Bundle extras = getIntent().getExtras();
		if ( extras != null) {
			// Receives the student info
			student = (Student)extras.getSerializable("estudianteUIS");
			// The header is filled only when the student has a document number.
			if (student instanceof Student && student.getDocumentNumber() != null) {
				studentNameView.setText(new CampusCatalog().capitalizeWords(student.getDisplayName()));
				programView.setText(student.getId() + " " + new CampusCatalog().capitalize(student.getProfile().getName()));
			}
			// Receives the current period info
			currentPeriod = (Period)extras.getSerializable("periodoActual");
			passedSubjects = (ArrayList) extras.getSerializable("arrayAsignaturasCursadas");
			possibleSubjects = (ArrayList) extras.getSerializable("arrayAsignaturasPosibles");
			contextSubjects = (ArrayList) extras.getSerializable("arrayAsignaturasContexto");
			electiveSubjects = (ArrayList) extras.getSerializable("arrayAsignaturasElectivas");
			freeSubjects = (ArrayList) extras.getSerializable("arrayAsignaturasLibres");
			studentLevel = (Integer)extras.getSerializable("nivelEstudiante");
			authorizedCredits = (Integer)extras.getSerializable("creditosAutorizados");
			contextCredits = (Integer)extras.getSerializable("creditoContexto");
			technicalCredits =  (Integer)extras.getSerializable("creditoTecnicaProfesional");
			levelCredits = (Integer)extras.getSerializable("creditoNivel");
			authorizedCredits = (Integer)extras.getSerializable("creditosAutorizados");
			planContextCredits = (Integer)extras.getSerializable("creditoPlanContexto");
			planTechnicalCredits = (Integer)extras.getSerializable("creditoPlanTecnica");

			contactDataConfirmed = (Boolean)extras.getSerializable("datosContactoConfirmados");
			prematriculatedList = (ArrayList)extras.getSerializable("listadoPrematricula");
			if(contactDataConfirmed == null){
				contactDataConfirmed = false;
			}
			// The totals count only active entries. Credits add getSemestre() from the possible,
			// context and elective lists, while free subjects add to the subject count but not to
			// credits. For example, active possible subjects worth 3 and 4 plus one active free
			// subject give 7 credits and 3 subjects.
			Integer credits = 0;
			// This local contextCredits hides the field of the same name, so the field keeps the
			// value read from the extras.
			Integer contextCredits = 0;
			Integer electiveCredits = 0;
			Integer numberOfSubjects = 0;
			for (Estudiante item: possibleSubjects) {
				if(item.isActivo()){
					credits += item.getSemestre();
					numberOfSubjects++;
				}
			}
			for (Estudiante item: contextSubjects) {
				if(item.isActivo()){
					credits += item.getSemestre();
					contextCredits += item.getSemestre();
					numberOfSubjects++;
				}
			}
			for (Estudiante item: electiveSubjects) {
				if(item.isActivo()){
					credits += item.getSemestre();
					electiveCredits += item.getSemestre();
					numberOfSubjects++;
				}
			}
			for (Estudiante item: freeSubjects) {
				if(item.isActivo()){
					numberOfSubjects++;
				}
			}
			// The summary joins a prompt, the selected credits, the authorized credits and the
			// subject count, and ends with an asterisk.
			optionView.setText(getString(R.string.debeConfirmarPrematricula) + " " + getString(R.string.mensajeConfirmacion1) + " " 
					+ credits + " " +  getString(R.string.mensajeConfirmacion2) + " " + authorizedCredits + " "
					+ getString(R.string.mensajeConfirmacion3) + ", " + getString(R.string.mensajeConfirmacion4) + " " + numberOfSubjects +"*");
			refreshList();
		} // end if
		// BUTTON FOR SERVICE CALL - JEE8
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is sent only when a connection is available; otherwise the snackbar
				// from checkInternetConnection is the only response.
				if (checkInternetConnection(studentNameView)) {
					confirmPrematricula();
				} 
			}// end method onClick
		}); // end method setOnClickListener
	} // end method onCreate

	@Override
	protected void onPause() {
		super.onPause();
		// A new timer is created on each pause. If the activity is finishing, the timer is
		// cancelled at once; otherwise InactividadActivity opens after 300000 ms, which is five
		// minutes, unless onResume cancels it first.
		inactivityTimer = new Timer();
		if (this.isFinishing()) {
			if (inactivityTimer != null) {
				inactivityTimer.cancel();
				inactivityTimer = null;
			} // end if
		} else {
			// Creates the scheduled task
			ScheduledTask task = new ScheduledTask(){
				@Override
				public void run() {
					// When the timer fires, the inactivity screen opens and this activity closes,
					// so returning afterwards does not restore this screen.
					Intent intent = new Intent(ConfirmacionPrematriculaActivity.this, InactividadActivity.class);
					startActivity(intent);
					finish();
				} // end method run
			}; // end method task
			// Schedules the task
			inactivityTimer.schedule(task, 300000);
		} // end if
	} // end method onPause

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Only request code 1 is handled. An empty grantResults, as when the request is cancelled,
		// does nothing.
		switch (requestCode) {
		case 1: {
			// If the request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission is granted
				callAdvisor();
			}
			return;
		}
		} // end switch
	} // end method onRequestPermissionsResult

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen before the five minutes pass cancels the pending inactivity
		// task.
		if (inactivityTimer != null) {
			inactivityTimer.cancel();
			inactivityTimer = null;
		} // end if 
	} // end method onResume
} // end class ConfirmacionPrematriculaActivity
