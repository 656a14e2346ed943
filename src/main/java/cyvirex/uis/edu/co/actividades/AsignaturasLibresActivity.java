/*
 * Lets a student choose free subjects for pre-enrollment. onCreate reads the student, the period,
 * the passed subjects, four subject lists and the credit limits from the launching Intent, then
 * shows the free list with checkboxes. A search dialog queries a SOAP service and adds the picked
 * subject to that list. Checking a box tests elective plus free credits against
 * creditosTecnicaProfesional, and a summary totals the active subjects of all lists. Leaving
 * repacks every list and value into a Bundle for MenuPrematriculaActivity, and a timer started on
 * pause opens an inactivity screen unless resume cancels it.
 */
package cyvirex.uis.edu.co.actividades;

import app.search.filter.CallbackFilter;
import app.search.filter.SearchDialog;
import app.search.filter.ItemClickListener;
import app.search.filter.SearchItem;
import app.search.SimpleSearchDialog;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.SoapServiceClient;
import cyvirex.uis.edu.co.broadcasts.VerificarConexionInternet;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.helpers.ItemAdapter;
import cyvirex.uis.edu.co.helpers.ScheduledTask;
import cyvirex.uis.edu.co.model.Course;
import cyvirex.uis.edu.co.model.Estudiante;
import cyvirex.uis.edu.co.model.Period;
import cyvirex.uis.edu.co.model.Project;
import cyvirex.uis.edu.co.model.Student;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.ksoap2.serialization.SoapObject;

public class AsignaturasLibresActivity extends AppCompatActivity {
	private TextView estudianteTextView;
	private TextView programaTextView;
	private TextView noLibreTextView;
	private TextView operacionesLibresTextView; 
	private Button buscarAsignaturaButton;
	private ListView listaAsignaturas;
	private TextView resumen1TextView;
	private TextView resumen2TextView;
	private Button aceptarRegresarButton;
	private Student estudiante;
	/**
	 * Main subject list received from the menu screen. It is never displayed here, but its active
	 * subjects count in the summary and its ids block duplicates in agregarAsignatura.
	 */
	private ArrayList<Estudiante> asignaturasPosibles;
	/**
	 * The list this screen edits. Rows bind straight to its elements, so checkbox clicks change
	 * these records in place and onBackPressed passes the changed list on.
	 */
	private ArrayList<Estudiante> asignaturasLibres;
	private Map<String, Object> parametrosConsulta;
	/**
	 * Rebuilt from scratch on every search pass that reaches the service.
	 */
	ArrayList<Course> resultadosBusqueda;
	private List<SoapObject> resultadosConsulta = null;
	private List<Estudiante> asignaturasBusqueda;
	/**
	 * Created in onPause; onResume and onDestroy cancel it and set it to null.
	 */
	private Timer inactividadTimer;
	private Period periodoActual;
	/**
	 * Passed or taken subjects; agregarAsignatura rejects any candidate whose id matches one of
	 * them.
	 */
	private ArrayList<Project> asignaturasCursadas;
	private ArrayList<Estudiante> asignaturasContexto;
	private ArrayList<Estudiante> asignaturasElectivas;
	private Integer nivelEstudiante;
	/**
	 * Shown only as the ceiling in the first summary line.
	 */
	private Integer creditosAutorizados;
	private Integer creditosContexto;
	/**
	 * Ceiling for the combined credits of active elective and free subjects, enforced when a
	 * checkbox is ticked.
	 */
	private Integer creditosTecnicaProfesional;
	private Integer creditosNivel;
	private Integer creditosPlanContexto;
	private Integer creditosPlanTecnica;
	private Boolean datosContactoConfirmados;

	/**
	 * Callers use the boolean only to decide whether to go on. On false the snackbar is anchored
	 * to the given view, so the caller does nothing else.
	 */
	private boolean verificarConexion(View view) {
		VerificarConexionInternet conexionInternet = new VerificarConexionInternet();
		// si hay conexión a Internet en este momento
		if (conexionInternet.isInternetAvailable(this)) {
			return true;
		} else {
			conexionInternet.showNoInternetSnackbar(view);
		}
		return false;
	}

	// mostrar listado de asignaturas libres
	private void mostrarAsignaturasLibres() {
		// A null or empty list hides the list and the accept button and shows the no-subjects
		// text. The operations text stays visible in both cases.
		if (asignaturasLibres != null && asignaturasLibres.size() > 0){
			aceptarRegresarButton.setVisibility(View.VISIBLE);
			listaAsignaturas.setVisibility(View.VISIBLE);
			operacionesLibresTextView.setVisibility(View.VISIBLE);
			noLibreTextView.setVisibility(View.GONE);
			// A new adapter is built on each call over the same asignaturasLibres instance, so
			// subjects appended by agregarAsignatura appear once refrescarVista runs.
			listaAsignaturas.setAdapter(new ItemAdapter(asignaturasLibres,
					R.layout.items_asignaturas_prematricula, this) {
				@Override
				public void bindView(final Object item, final View view) {
					if (item != null) {
						TextView asignaturaTextView = (TextView) view.findViewById(R.id.tvAsignatura);
						final TextView nivelTextView = (TextView) view.findViewById(R.id.tvNivel);
						final TextView prioridadTextView = (TextView) view.findViewById(R.id.tvPrioridad);
						final TextView creditosTextView = (TextView) view.findViewById(R.id.tvCreditos);
						final CheckBox checkBox = (CheckBox) view.findViewById(R.id.chkAsignatura);
						// The row labels read fields by position: getSemestre goes under the
						// credits label, getEstado under the level label and getCreditos under the
						// priority label. The search code fills the same fields in the same way.
						asignaturaTextView.setText(((Estudiante) item).getId() + "-"
								+ new CampusCatalog().capitalize(((Estudiante) item).getNombre()));
						creditosTextView.setText(getString(R.string.creditos) + " " + ((Estudiante) item).getSemestre());
						nivelTextView.setText(getString(R.string.nivel) + " " + ((Estudiante) item).getEstado());
						prioridadTextView.setText(getString(R.string.prioridad) + " " + ((Estudiante) item).getCreditos());
						// The checkbox is set from the record each time a row is bound, so a
						// recycled row shows the record's selection and not the state left in the
						// view.
						checkBox.setChecked(((Estudiante) item).isActivo());
						checkBox.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								CheckBox checkBox = (CheckBox) view;
								int idAsignatura = ((Estudiante) item).getId();
								// si se elige una asignatura
								if (checkBox.isChecked()) {
									((Estudiante) item).setActivo(true);
									try {
										// cantidad de créditos de las electivas seleccionadas
										Integer sumaCreditosElectivas = 0;
										// The limit is checked against the active subjects of the
										// elective and free lists, this one included, compared with
										// creditosTecnicaProfesional.
										for (Estudiante asignatura: asignaturasElectivas) {
											if (asignatura.isActivo()) {
												sumaCreditosElectivas += asignatura.getSemestre();
											}
										}
										for (Estudiante asignatura: asignaturasLibres) {
											if (asignatura.isActivo()) {
												sumaCreditosElectivas += asignatura.getSemestre();
											}
										}
										// si se sobrepasan los créditos permitidos
										if (sumaCreditosElectivas > creditosTecnicaProfesional) {
											((Estudiante) item).setActivo(false); 
											checkBox.setChecked(false);
											AlertDialog.Builder builder = new AlertDialog.Builder(AsignaturasLibresActivity.this);
											builder.setMessage(getString(R.string.sobrepasaCreditoAutorizado));
											builder.setCancelable(false);
											builder.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});
											AlertDialog mensaje1 = builder.create();
											mensaje1.show();
										} else {
											((Estudiante) item).setActivo(true);
											checkBox.setChecked(true);
											Toast.makeText(getApplicationContext(), getString(R.string.asignaturaElegida1) + " "
													+ idAsignatura + " " + getString(R.string.asignaturaElegida2) + " " 
													+ getString(R.string.asignaturaElegida3), Toast.LENGTH_SHORT).show();
											// The summary is refreshed only when the selection is
											// kept, because a rejected selection leaves every
											// record as it was.
											actualizarResumen();
										}
									} catch (Exception e) {
									}
								} else {
									// si se deselecciona una asignatura
									((Estudiante) item).setActivo(false);
									checkBox.setChecked(false);
									actualizarResumen();
									Toast.makeText(getApplicationContext(), getString(R.string.asignaturaElegida1) + " "
											+ idAsignatura + " " + getString(R.string.asignaturaElegida4), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}
			});
			actualizarResumen();
		} else {
			aceptarRegresarButton.setVisibility(View.GONE);
			listaAsignaturas.setVisibility(View.GONE);
			operacionesLibresTextView.setVisibility(View.VISIBLE);
			noLibreTextView.setVisibility(View.VISIBLE);
		}
		actualizarResumen();
	}

	/**
	 * Requires all four lists to be non-null, as onCreate loads them. The credit total adds
	 * getSemestre for active subjects of the main, context and elective lists only. Free subjects
	 * add to the subject count but not to the credits shown. Example: two active main subjects of
	 * 4 credits and one active free subject of 3 give 8 credits and 3 subjects.
	 */
	private void actualizarResumen() {
		// se actualiza el panel de resumen con los textos adecuados para los créditos seleccionados solamente
		Integer sumaCreditos = 0;
		Integer sumaCreditosContexto = 0;
		Integer sumaCreditosTecnicaProfesional = 0;
		Integer cantidadAsignaturas = 0;
		for (Estudiante asignatura: asignaturasPosibles) {
			if (asignatura.isActivo()) {
				sumaCreditos += asignatura.getSemestre();
				cantidadAsignaturas += 1;
			}
		}
		for (Estudiante asignatura: asignaturasContexto) {
			if (asignatura.isActivo()) {
				sumaCreditos += asignatura.getSemestre();
				sumaCreditosContexto += asignatura.getSemestre();
				cantidadAsignaturas += 1;
			}
		}
		for (Estudiante asignatura: asignaturasElectivas) {
			if (asignatura.isActivo()) {
				sumaCreditos += asignatura.getSemestre();
				sumaCreditosTecnicaProfesional += asignatura.getSemestre();
				cantidadAsignaturas += 1;
			}
		}
		for (Estudiante asignatura: asignaturasLibres) {
			if (asignatura.isActivo()) {
				cantidadAsignaturas += 1;
			}
		}
		resumen1TextView.setText(getString(R.string.resumenCreditosA) + " " + sumaCreditos + " "
				+ getString(R.string.resumenCreditosA2) + " " + creditosAutorizados);
		resumen2TextView.setText(getString(R.string.resumenCreditosB) + " " + cantidadAsignaturas);
	}

	/**
	 * Gives the search dialog a fresh empty starting list. Items appear only through the filter's
	 * publishResults.
	 */
	private ArrayList<Estudiante> nuevaListaRegistros()  {
		return new ArrayList<Estudiante>();
	}

	/**
	 * Checks run in this order: already passed, already in the main list, already in the free
	 * list. The first match sets the message and ends in a dialog. Otherwise the subject is marked
	 * active, appended and the list rebuilt. The summary is refreshed on both paths. The
	 * creditosTecnicaProfesional ceiling is tested only on checkbox clicks, not here.
	 */
	public void agregarAsignatura(Estudiante asignaturaBeta) {
		String mensaje = "";
		Boolean correcto = true;
		Boolean yaCursada = false;
		// se verifica que la asignatura no se encuentre aprobada
		if (estudiante.getDatabaseName().equals("academic")) {
			for (Project asignatura: asignaturasCursadas) {
				if (asignatura.getCount().equals(asignaturaBeta.getId())) {
					yaCursada = true;
					mensaje = getString(R.string.asignaturaAprobada);
					break;
				}
			}
		} else {
			for (Project asignatura: asignaturasCursadas) {
				// si la nota es válida (como número o letra)
				if ((asignatura.getCode() != null && asignatura.getCode().trim().equals("A"))
						|| (asignatura.getBudget() != null && asignatura.getBudget().doubleValue() >= 3)) {
					if (asignatura.getCount().equals(asignaturaBeta.getId())) {
						yaCursada = true;
						mensaje = getString(R.string.asignaturaAprobada);
						break;
					}
				}
			}
		}
		if (!yaCursada) {
			// Duplicates are looked for only in the main and free lists.
			for (Estudiante asignatura: asignaturasPosibles) {
				if (asignatura.getId().equals(asignaturaBeta.getId())) {
					mensaje = getString(R.string.registroExistenteLista);
					correcto = false;
					break;
				}
			}
			if (correcto) {
				for (Estudiante asignatura: asignaturasLibres) {
					if (asignatura.getId().equals(asignaturaBeta.getId())) {
						mensaje = getString(R.string.registroExistenteLista);
						correcto = false;
						break;
					}
				}
			}
			if (correcto) {
				asignaturaBeta.setActivo(true);
				Toast.makeText(getApplicationContext(), getString(R.string.asignaturaElegida1) + " "
						+ asignaturaBeta.getId() + " " + getString(R.string.asignaturaElegida2)
						+ " " + getString(R.string.asignaturaElegida3), Toast.LENGTH_SHORT).show();
				// This value is what the row then shows after the level label.
				asignaturaBeta.setEstado("11");
				asignaturasLibres.add(asignaturaBeta);
			}
		} else {
			correcto = false;
		}
		actualizarResumen();
		if (correcto) {
			refrescarVista();
		} else {
			AlertDialog.Builder mensaje2 = new AlertDialog.Builder(AsignaturasLibresActivity.this);
			mensaje2.setMessage(mensaje);
			mensaje2.setCancelable(false);
			mensaje2.setNegativeButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog mensaje1 = mensaje2.create();
			mensaje1.show();
		}
	}

	/**
	 * Up navigation takes the same path as back, so the edited lists are handed to the menu screen
	 * in both cases.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return false;
	}

	/**
	 * Connectivity is checked on each click, and a new dialog with its own filter is built every
	 * time, so no search state carries over between dialogs.
	 */
	public void configurarBotonBuscar(){
		this.buscarAsignaturaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (verificarConexion(estudianteTextView)) {
					// configuración del cuadro de diálogo
					final SimpleSearchDialog searchDialog = new SimpleSearchDialog(AsignaturasLibresActivity.this,
							getString(R.string.buscarAsignaturaLibre),
							getString(R.string.escribaCodigoNombreAsignatura),
							null,
							nuevaListaRegistros(),
							new ItemClickListener<SearchItem>() {
								// selección del ítem en la lista
								@Override
								public void onItemClick(SearchDialog Item, SearchItem comparable, int mPosition) {
									// The clicked item is the course of the row shown, whatever
									// resultadosBusqueda the latest search has built since. The
									// course's credits go into setSemestre and its semester value
									// into setCreditos, matching how the rows read those fields.
									Course course = (Course) comparable;
									Estudiante asignatura = new Estudiante();
									asignatura.setId(course.getId());
									asignatura.setNombre(course.getName());
									asignatura.setSemestre(course.getCredits());
									asignatura.setCreditos(course.getSemester());
									agregarAsignatura(asignatura);
									Item.dismiss();
								}
							});
					// filtro de búsqueda del diálogo
					searchDialog.setFilter(new CallbackFilter() {
						@Override
						protected Filter.FilterResults performFiltering(CharSequence filter) {
							SoapObject dato = null;
							// método propio del filtro antes de buscar
							notifyStarted();
							Filter.FilterResults results = new Filter.FilterResults();
							results.values = new ArrayList<SearchItem>();
							results.count = 0;
							// The service is queried only for non-blank text of at least 3
							// characters, counting the untrimmed length. Shorter input returns an
							// empty result, which clears the dialog's list.
							if(filter != null && !filter.toString().trim().equals("") && filter.length() >= 3) {
								// búsqueda de asignaturas posibles por código o por nombre
								try {
									asignaturasBusqueda = null;
									parametrosConsulta = new HashMap<>();
									parametrosConsulta.put("metodows", "consultarAsignaturasLibresElectivas");
									parametrosConsulta.put("ano", periodoActual.getYear());
									parametrosConsulta.put("periodo", periodoActual.getPeriod());
									parametrosConsulta.put("base_datos", estudiante.getDatabaseName());
									Integer numerica = null;
									// The whole text must parse to pick a code search. "123" sends
									// codigo_asignatura 123, while " 123" fails parseInt, which
									// does not trim, so it sends a name search for "123".
									try {
										numerica = Integer.parseInt(filter.toString());
									}
									catch(Exception e) {
										// si no es numérico
									}
									if (numerica == null) {
										parametrosConsulta.put("nombre_asignatura", filter.toString().trim());
									}else {
										parametrosConsulta.put("codigo_asignatura", numerica);
									}
									resultadosConsulta = new SoapServiceClient().fetchObjectList(parametrosConsulta,
											"JEE8", "" + estudiante.getId(),
											estudiante.getPassword());
									// si hay algún resultado
									asignaturasBusqueda = new ArrayList<>();
									if (resultadosConsulta != null && resultadosConsulta.size() > 0) {
										for (SoapObject data: resultadosConsulta) {
											try {
												// When a row carries the wrapping property, its
												// inner object is read. When getProperty throws, the
												// row itself is read as the subject.
												if (data.getProperty("asignaturas_posibles_libres") != null) {
													dato = (SoapObject) data.getProperty("asignaturas_posibles_libres");
												}
											} catch(Exception e) {
												dato = data;
											}
											Estudiante item = new Estudiante();
											// se leen los datos del ksoap
											CampusCatalog catalogo = new CampusCatalog();
											item.setId(catalogo.readInteger(dato, "codigoAsignatura"));
											item.setNombre(catalogo.readTrimmedString(dato, "nombreAsignatura"));
											item.setSemestre(catalogo.readInteger(dato, "creditosAsignatura"));
											// The credits go into setSemestre and the priority
											// into setCreditos, matching the fields the free-list
											// rows display.
											item.setCreditos(catalogo.readInteger(dato, "prioridad"));
											asignaturasBusqueda.add(item);
										}
									}
									// These Course objects become the dialog's items, and
									// onItemClick casts them back to Course.
									resultadosBusqueda = new ArrayList<>();
									if (asignaturasBusqueda != null && asignaturasBusqueda.size() > 0) {
										// This loop variable hides the estudiante field inside the
										// loop, so only the search record is read here.
										for (Estudiante estudiante: asignaturasBusqueda) {
											Course course = new Course();
											course.setId(estudiante.getId());
											course.setName(new CampusCatalog().capitalize(estudiante.getNombre().trim()));
											course.setCredits(estudiante.getSemestre());
											course.setSemester(estudiante.getCreditos());
											resultadosBusqueda.add(course);
										}
									}
									if (resultadosBusqueda != null) {
										try {
											results.values = resultadosBusqueda;
											results.count = resultadosBusqueda.size();
										} catch (Exception e) {
											Log.e("eee", e.toString());
										}
									}
								}
								catch(Exception ow) {
									// Any failure in the query or parsing leaves results as the
									// empty list set before the query, so the dialog shows
									// nothing.
									ow.printStackTrace();
								}
							}
							return results;
						}
						@Override
						protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
							if(results != null) {
								// Replaces the dialog's items with this pass's list.
								// notifyFinished pairs with the notifyStarted call made when
								// filtering began.
								ArrayList<SearchItem> cal = (ArrayList<SearchItem>) results.values;
								if(cal != null)
									searchDialog.getAdapter().setItems(cal);
								// método propio del filtro tras publicar
								notifyFinished();
							}
						}
					});
					searchDialog.show();
				}
			}
		});
	}

	// mostrar listado de las asignaturas elegibles 
	public void refrescarVista() {
		mostrarAsignaturasLibres();
	}
	
	@Override
	public void onBackPressed() {
		// The keys written here are the same keys onCreate reads, so a round trip through the menu
		// screen brings back the lists as edited. finish removes this screen from the back stack
		// before the transition is applied.
		Intent intent = new Intent(this, MenuPrematriculaActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("estudianteUIS", estudiante);
		bundle.putSerializable("periodoActual", periodoActual);
		bundle.putSerializable("arrayAsignaturasCursadas", asignaturasCursadas);
		bundle.putSerializable("arrayAsignaturasPosibles", asignaturasPosibles);
		bundle.putSerializable("arrayAsignaturasContexto", asignaturasContexto);
		bundle.putSerializable("arrayAsignaturasElectivas", asignaturasElectivas);
		bundle.putSerializable("arrayAsignaturasLibres", asignaturasLibres);
		bundle.putSerializable("nivelEstudiante", nivelEstudiante);
		bundle.putSerializable("creditosAutorizados", creditosAutorizados);
		bundle.putSerializable("creditoContexto", creditosContexto);
		bundle.putSerializable("creditoTecnicaProfesional", creditosTecnicaProfesional);
		bundle.putSerializable("creditoNivel", creditosNivel);
		bundle.putSerializable("creditosAutorizados", creditosAutorizados);
		bundle.putSerializable("creditoPlanContexto", creditosPlanContexto);
		bundle.putSerializable("creditoPlanTecnica", creditosPlanTecnica);
		bundle.putSerializable("datosContactoConfirmados", datosContactoConfirmados);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asignaturas_libres);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		estudianteTextView = (TextView) findViewById(R.id.tvEstudiante);
		programaTextView = (TextView) findViewById(R.id.tvPrograma);
		noLibreTextView = (TextView) findViewById(R.id.tvNoLibre);
		operacionesLibresTextView = (TextView) findViewById(R.id.tvOperacionesLibres);
		buscarAsignaturaButton = (Button) findViewById(R.id.btnBuscarAsignatura);
		listaAsignaturas = (ListView) findViewById(R.id.lvAsignaturasLibres);
		resumen1TextView = (TextView ) findViewById(R.id.tvResumen1);
		resumen2TextView = (TextView ) findViewById(R.id.tvResumen2);
		aceptarRegresarButton = (Button) findViewById(R.id.btnAceptarRegresar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
		getSupportActionBar().setTitle(getString(R.string.matriculaAsignaturasLibres));
		// se consigue el objeto estudiante a mostrar
		estudiante  = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			estudiante = (Student) bundle.getSerializable("estudianteUIS");
			// The student header is filled only when a student with a document number arrived. The
			// lists are read in either case.
			if (estudiante != null && estudiante.getDocumentNumber() != null) {
				estudianteTextView.setText(new CampusCatalog().capitalizeWords( estudiante.getDisplayName()));
				programaTextView.setText(estudiante.getId() + " " 
						+ new CampusCatalog().capitalize(estudiante.getProfile().getName()));
			}
			periodoActual = (Period) bundle.getSerializable("periodoActual");
			asignaturasCursadas = (ArrayList<Project>) bundle.getSerializable("arrayAsignaturasCursadas");
			asignaturasPosibles = (ArrayList<Estudiante>) bundle.getSerializable("arrayAsignaturasPosibles");
			asignaturasContexto = (ArrayList<Estudiante>) bundle.getSerializable("arrayAsignaturasContexto");
			asignaturasElectivas = (ArrayList<Estudiante>) bundle.getSerializable("arrayAsignaturasElectivas");
			asignaturasLibres = (ArrayList<Estudiante>) bundle.getSerializable("arrayAsignaturasLibres");
			nivelEstudiante = (Integer) bundle.getSerializable("nivelEstudiante");
			creditosAutorizados = (Integer) bundle.getSerializable("creditosAutorizados");
			creditosContexto = (Integer) bundle.getSerializable("creditoContexto");
			creditosTecnicaProfesional = (Integer) bundle.getSerializable("creditoTecnicaProfesional");
			creditosNivel = (Integer) bundle.getSerializable("creditoNivel");
			creditosAutorizados = (Integer) bundle.getSerializable("creditosAutorizados");
			creditosPlanContexto = (Integer) bundle.getSerializable("creditoPlanContexto");
			creditosPlanTecnica = (Integer) bundle.getSerializable("creditoPlanTecnica");
			datosContactoConfirmados = (Boolean) bundle.getSerializable("datosContactoConfirmados");
			// A missing flag is stored as false, so it goes back to the menu screen as a real
			// value.
			if (datosContactoConfirmados == null) {
				datosContactoConfirmados = false;
			}
		}
		this.aceptarRegresarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		refrescarVista();
		configurarBotonBuscar();
	}

	@Override
	protected void onPause() {
		super.onPause();
		inactividadTimer = new Timer();
		if(this.isFinishing()) {
			if (inactividadTimer != null) {
				inactividadTimer.cancel();
				inactividadTimer = null;
			}
		} else {
			ScheduledTask tarea = new ScheduledTask() {
				@Override
				public void run() {
					Intent intent = new Intent(AsignaturasLibresActivity.this, InactividadActivity.class);
					startActivity(intent);
					finish();
				}
			};
			inactividadTimer.schedule(tarea,300000L); // por 5 minutos
		}
	}

	@Override
	protected void onResume() {
		// Returning before the five minutes pass cancels the pending inactivity task.
		super.onResume();
		if (inactividadTimer != null) {
			inactividadTimer.cancel();
			inactividadTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A timer left by a pause without a later resume would outlive the screen.
		if (inactividadTimer != null) {
			inactividadTimer.cancel();
			inactividadTimer = null;
		}
	}
}
