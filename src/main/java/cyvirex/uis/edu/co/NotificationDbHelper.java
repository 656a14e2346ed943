package cyvirex.uis.edu.co;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotificationDbHelper extends SQLiteOpenHelper {

    public NotificationDbHelper(Context context){
        // Database file cyvirex.db at schema version 1. Changing the version makes the
        // platform call onUpgrade instead of onCreate.
        super(context, "cyvirex.db",null, 1);
    }

    /**
     * Runs only when the database file does not exist yet. Timestamps are stored as text and
     * parsed when read. leido holds a single character.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creacion de tablas.
        db.execSQL("CREATE TABLE IF NOT EXISTS   notificaciones (                             id INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,                             title VARCHAR(250)  NOT NULL,                             body  TEXT  NOT NULL,                             fecha_hora_recibido  TIMESTAMP NOT NULL,                             fecha_hora_enviado TIMESTAMP NOT NULL,                             leido  VARCHAR(1) NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
