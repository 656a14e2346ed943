/*
 * Walks the pre-enrolment flow starting from the menu. It covers the hub, the contact data review,
 * and choosing subjects by search, from the plan or as free subjects. It also covers the review
 * and confirmation with its stored record and certificate, and the CALL_PHONE permission prompts.
 * Each screen is reached by clicking in the previous one and starting the intent that click fired,
 * so extras the test sets or removes on that intent are what the next screen receives.
 */
package cyvirex.uis.edu.co.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.model.Estudiante;

import java.sql.ResultSet;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PrematriculaTest extends StubTest {

    /**
     * Opens the hub from the menu, putting the contact flag on the intent before the hub is
     * created so the hub sees the chosen value.
     */
    private static MenuPrematriculaActivity hub(boolean contactConfirmed) {
        MenuActivity menu = menu();
        menu.findViewById(R.id.btnPrematricula).performClick();
        Intent hub = nextStarted(menu);
        hub.putExtra("datosContactoConfirmados", contactConfirmed);
        return start(MenuPrematriculaActivity.class, hub);
    }

    /**
     * Presses the negative button of the latest dialog; the tests call this wherever a dialog must
     * be passed to reach the next screen.
     */
    private static void accept() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void contactDataIsSavedAndItsLightTurnsGreen() throws Exception {
        MenuPrematriculaActivity hub = hub(false);
        // The hub shows a credit figure for the level that ends in " 18".
        assertTrue(text(hub, R.id.tvCreditosNivel).endsWith(" 18"));
        hub.findViewById(R.id.cardConfirmarDatosContacto).performClick();
        RevisarDatosContactoActivity contact = start(RevisarDatosContactoActivity.class, nextStarted(hub));
        // The form fills from the server, and waiting for the municipality field keeps the picks
        // below from racing that load.
        waitFor(() -> text(contact, R.id.etMunicipio).length() > 0);
        // Country, department and municipality are chosen in that order, each through its own
        // picker.
        contact.findViewById(R.id.btnPais).performClick();
        pick("Colombia");
        contact.findViewById(R.id.btnDepartamento).performClick();
        pick("Santander");
        contact.findViewById(R.id.btnMunicipio).performClick();
        pick("Floridablanca");
        ((EditText) contact.findViewById(R.id.etDireccion)).setText("Carrera 27 # 10-20");
        ((EditText) contact.findViewById(R.id.etTelefono)).setText("3157654321");
        EditText email = (EditText) contact.findViewById(R.id.etDireccionElectronica);
        // An address without "@" must leave an error on the field instead of saving.
        email.setText("ana.perez.correo.co");
        contact.findViewById(R.id.btnConfirmarActualizarCorrespondencia).performClick();
        assertEquals(contact.getString(R.string.direccionInvalida), email.getError().toString());

        email.setText("ana.perez@correo.co");
        contact.findViewById(R.id.btnConfirmarActualizarCorrespondencia).performClick();
        // With a valid address, the update succeeds and a dialog confirms it.
        assertEquals(contact.getString(R.string.actualizacionExitosaCorrespondencia), dialogMessage());
        accept();
        MenuPrematriculaActivity back = start(MenuPrematriculaActivity.class, nextStarted(contact));
        ImageView light = (ImageView) back.findViewById(R.id.imgDatosCorrespondencia);
        // Back on the hub, the contact data light uses the ok drawable.
        assertEquals(R.drawable.ok, shadowOf(light.getDrawable()).getCreatedFromResId());
        try (ResultSet saved = server.database().createStatement().executeQuery(
                "SELECT codigo_municipio, direccion FROM dato_personal WHERE codigo_estudiante = 2150001")) {
            assertTrue(saved.next());
            assertEquals(68276, saved.getInt(1));
            assertEquals("Carrera 27 # 10-20", saved.getString(2));
        }
    }

    @Test
    public void aContextSubjectIsAddedBySearchAndAnApprovedOneIsRefused() {
        MenuPrematriculaActivity hub = hub(false);
        hub.findViewById(R.id.cardAsignaturasContexto).performClick();
        AsignaturasContextoActivity context = start(AsignaturasContextoActivity.class, nextStarted(hub));
        context.findViewById(R.id.btnBuscarAsignatura).performClick();
        // The search dialog shows asynchronously, so the wait ends once it has the search_query
        // field.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.search_query) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.search_query)).setText("historia");
        // Picking the found subject adds it, and the chosen list must then hold exactly one row.
        pick("Historia de la ciencia");
        ListView chosen = list(context, R.id.lvAsignaturasContexto, 1);
        assertTrue(row(chosen, 0, R.id.tvAsignatura).contains("24110"));

        context.findViewById(R.id.btnBuscarAsignatura).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.search_query) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.search_query)).setText("calculo");
        pick("Calculo diferencial");
        // An already approved subject is refused with a message, and the list stays at one row.
        assertEquals(context.getString(R.string.asignaturaAprobada), dialogMessage());
        assertEquals(1, chosen.getAdapter().getCount());
    }

    /** Chooses the first two plan subjects and opens the review of the pre-enrolment. */
    private static ConfirmacionPrematriculaActivity confirmation() {
        // The hub is opened with contact data marked as confirmed.
        MenuPrematriculaActivity hub = hub(true);
        hub.findViewById(R.id.cardAsignaturasProyectables).performClick();
        AsignaturasProyectablesActivity plan = start(AsignaturasProyectablesActivity.class, nextStarted(hub));
        ListView subjects = list(plan, R.id.lvAsignaturasProyectables, 3);
        for (int position = 0; position < 2; position++) {
            // getView with a null convertView builds a fresh row; clicking its checkbox selects
            // subjects 0 and 1 of the 3 listed.
            subjects.getAdapter().getView(position, null, subjects).findViewById(R.id.chkAsignatura).performClick();
        }
        plan.findViewById(R.id.btnAceptarRegresar).performClick();
        MenuPrematriculaActivity back = start(MenuPrematriculaActivity.class, nextStarted(plan));
        back.findViewById(R.id.btnRevisarMatricula).performClick();
        // The review button shows a dialog first; reading its message waits for it, and accept
        // then passes it.
        dialogMessage();
        accept();
        ConfirmacionPrematriculaActivity confirmation = start(ConfirmacionPrematriculaActivity.class, nextStarted(back));
        // Waits until both chosen subjects are listed, so callers get a loaded screen.
        list(confirmation, R.id.lvAsignaturasPrematriculadas, 2);
        return confirmation;
    }

    @Test
    public void theConfirmationIsStoredAndItsCertificateShown() throws Exception {
        ConfirmacionPrematriculaActivity confirmation = confirmation();
        confirmation.findViewById(R.id.btnConfirmarMatricula).performClick();
        // The success message is checked as a literal here, not as a string resource.
        assertEquals("Prematrícula registrada", dialogMessage());
        accept();
        ConstanciaPrematriculaActivity certificate = start(ConstanciaPrematriculaActivity.class, nextStarted(confirmation));
        ListView listed = list(certificate, R.id.lvAsignaturasPrematriculadas, 2);
        // The certificate lists the two chosen subjects in plan order, 30101 then 30102.
        assertTrue(row(listed, 0, R.id.tvAsignatura).startsWith("30101-"));
        assertTrue(row(listed, 1, R.id.tvAsignatura).startsWith("30102-"));
        try (ResultSet stored = server.database().createStatement().executeQuery("SELECT ap FROM prematricula WHERE codigo_estudiante = 2150001")) {
            assertTrue(stored.next());
            // The stored ap column is text holding an f_matricula element per subject; only the
            // second code is checked.
            assertTrue(stored.getString(1).contains("<f_matricula>30102</f_matricula>"));
        }
    }

    @Test
    public void aRefusedConfirmationAsksAgainForTheCallPermission() throws Exception {
        ConfirmacionPrematriculaActivity confirmation = confirmation();
        // The stored password is changed after login, so the confirmation request is expected to
        // be refused and the screen shows its unavailable message.
        server.database().createStatement().execute("UPDATE estudiante SET contrasena = 'otra' WHERE codigo = 2150001");
        confirmation.findViewById(R.id.btnConfirmarMatricula).performClick();
        assertEquals("No fue posible registrar la prematrícula" + confirmation.getString(R.string.prematriculaNoDisponible2), dialogMessage());
        // Makes the platform report that a rationale should be shown, which is the case where the
        // screen asks again.
        shadowOf(confirmation.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work so the permission request has been made before it is read
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(confirmation).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void theInstructionsAskAgainForTheCallPermission() {
        MenuPrematriculaActivity hub = hub(false);
        hub.findViewById(R.id.btnInstrucciones).performClick();
        InstruccionesMatriculaActivity instructions = start(InstruccionesMatriculaActivity.class, nextStarted(hub));
        shadowOf(instructions.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        // With the same rationale setting, the call button on the instructions screen must request
        // CALL_PHONE.
        instructions.findViewById(R.id.btnLlamar).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(instructions).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void thePlanOpensWithoutSubjectLists() {
        MenuPrematriculaActivity hub = hub(false);
        hub.findViewById(R.id.cardAsignaturasProyectables).performClick();
        Intent intent = nextStarted(hub);
        // Removes all four subject list extras, for example "arrayAsignaturasPosibles"; with none
        // present, the plan screen shows its empty notice.
        for (String list : new String[] {"Posibles", "Contexto", "Electivas", "Libres"}) {
            intent.removeExtra("arrayAsignaturas" + list);
        }
        AsignaturasProyectablesActivity plan = start(AsignaturasProyectablesActivity.class, intent);
        assertEquals(View.VISIBLE, plan.findViewById(R.id.tvNoProyectable).getVisibility());
    }

    @Test
    public void checkedFreeSubjectsCountAgainstTheTechnicalCreditLimit() {
        MenuPrematriculaActivity hub = hub(false);
        hub.findViewById(R.id.cardAsignaturasLibres).performClick();
        Intent intent = nextStarted(hub);
        // Replaces the free-subject list with two one-credit subjects, so checking them adds to
        // the credit count.
        ArrayList<Estudiante> free = new ArrayList<>();
        for (int code : new int[] {24120, 24121}) {
            Estudiante subject = new Estudiante();
            subject.setId(code);
            subject.setNombre("Libre " + code);
            subject.setSemestre(2);
            subject.setCreditos(1);
            free.add(subject);
        }
        intent.putExtra("arrayAsignaturasLibres", free);
        AsignaturasLibresActivity screen = start(AsignaturasLibresActivity.class, intent);
        ListView subjects = list(screen, R.id.lvAsignaturasLibres, 2);
        // The first check is accepted.
        subjects.getAdapter().getView(0, null, subjects).findViewById(R.id.chkAsignatura).performClick();
        CheckBox second = (CheckBox) subjects.getAdapter().getView(1, null, subjects).findViewById(R.id.chkAsignatura);
        second.performClick();
        // The second check goes over the authorised credits, so a dialog explains this and the box
        // is unchecked again.
        assertEquals(screen.getString(R.string.sobrepasaCreditoAutorizado), dialogMessage());
        assertFalse(second.isChecked());
    }
}
