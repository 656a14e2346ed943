/*
 * Feeds push messages into FireBaseMsgService and checks what the notification screens make of
 * them. Received messages are listed newest first and counted as unread, and a message with a
 * blank title is left out. Opening a message shows its body and lowers the unread count, and
 * leaving the list returns to the login screen. Each push creates a fresh service instance, so the
 * list can only show messages the service has stored somewhere that outlives it.
 */
package cyvirex.uis.edu.co.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.servicios.FireBaseMsgService;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationsTest extends StubTest {

    /**
     * Builds a message from a data map plus a title and body, and delivers it to a newly created
     * service.
     */
    private static void push(Map<String, String> data, String title, String body) {
        Robolectric.buildService(FireBaseMsgService.class).create().get().onMessageReceived(new RemoteMessage(data, title, body));
    }

    /**
     * Reaches the notification list the way a user would, through the login screen's button.
     */
    private static NotificacionesActivity listFromLogin() {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        login.findViewById(R.id.btnNotificaciones).performClick();
        return start(NotificacionesActivity.class, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void receivedMessagesAreStoredAndListedNewestFirstAsUnread() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Matrícula abierta");
        data.put("body", "Ya puede matricularse");
        // This message carries its title and body only in the data map, together with a send time.
        data.put("fecha_hora_enviado", "2026-12-01 08:00:00");
        push(data, null, null);
        // This one carries them as the title and body arguments with empty data; both forms end up
        // listed.
        push(new HashMap<String, String>(), "Pago recibido", "Su pago fue registrado");
        Map<String, String> empty = new HashMap<>();
        // A title of a single space counts as blank, so this message is not listed, which gives 2
        // rows instead of 3.
        empty.put("title", " ");
        empty.put("body", "Sin título");
        push(empty, null, null);

        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 3 of getCompoundDrawables is the bottom drawable, and it must be present once
        // unread messages exist.
        assertNotNull(((Button) login.findViewById(R.id.btnNotificaciones)).getCompoundDrawables()[3]);
        NotificacionesActivity list = listFromLogin();
        ListView rows = (ListView) list.findViewById(R.id.lvNotificaciones);
        assertEquals(2, rows.getAdapter().getCount());
        // The message pushed second comes first in the list.
        assertEquals("Pago recibido", row(rows, 0, R.id.tvTitle));
        assertEquals("Ya puede matricularse", row(rows, 1, R.id.tvBody));
        // Both listed messages are still unread.
        assertEquals("(2) " + list.getString(R.string.sinLeer), list.getSupportActionBar().getSubtitle());
    }

    @Test
    public void openingAMessageShowsItAndMarksItRead() {
        push(new HashMap<String, String>(), "Pago recibido", "Su pago fue registrado");
        push(new HashMap<String, String>(), "Clases canceladas", "No hay clases el lunes");
        NotificacionesActivity list = listFromLogin();
        ListView rows = (ListView) list.findViewById(R.id.lvNotificaciones);
        shadowOf(rows).performItemClick(0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        DetalleNotificacionActivity screen = start(DetalleNotificacionActivity.class, detail);
        String title = text(screen, R.id.tvTitle);
        // Either message may sit in row 0, so the body is checked against whichever title was
        // opened.
        assertEquals(title.equals("Pago recibido") ? "Su pago fue registrado" : "No hay clases el lunes", text(screen, R.id.tvBody));

        // Going back from the detail starts the list again, and it now counts one unread message.
        screen.onBackPressed();
        NotificacionesActivity again = start(NotificacionesActivity.class, shadowOf(screen).getNextStartedActivity());
        assertEquals("(1) " + list.getString(R.string.sinLeer), again.getSupportActionBar().getSubtitle());
        again.onBackPressed();
        // Leaving the list leads to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
