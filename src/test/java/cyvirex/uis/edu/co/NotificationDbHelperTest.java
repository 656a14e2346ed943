/*
 * Checks, on the Robolectric application context, that opening NotificationDbHelper's writable
 * database creates a notificaciones table whose columns accept a full row that can then be read
 * back.
 */
package cyvirex.uis.edu.co;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationDbHelperTest {

    @Test
    public void createsTheNotificationsTableOnFirstOpen() {
        SQLiteDatabase db = new NotificationDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("title", "Aviso");
        row.put("body", "Texto");
        row.put("fecha_hora_recibido", "2026-12-12 08:00:00");
        row.put("fecha_hora_enviado", "2026-12-12 07:59:00");
        row.put("leido", "N");
        // insertOrThrow throws if the table or any named column is missing, so a schema mismatch
        // fails the test at this step.
        db.insertOrThrow("notificaciones", null, row);
        // try-with-resources closes the cursor. If no row was stored, moveToFirst returns false
        // and getString throws.
        try (Cursor c = db.rawQuery("SELECT title, leido FROM notificaciones", null)) {
            c.moveToFirst();
            assertEquals("Aviso", c.getString(0));
            assertEquals("N", c.getString(1));
        }
    }
}
