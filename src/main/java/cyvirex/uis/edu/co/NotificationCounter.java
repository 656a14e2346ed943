/*
 * Builds parameterized INSERT, UPDATE and DELETE statements from column-to-value maps and runs
 * them on a database the caller supplies, and separately reads and counts rows of the
 * notificaciones table through a NotificationDbHelper that each read method opens and closes
 * itself. The `?` placeholders follow the order of a map's key set, and the bound values are taken
 * from the same map's values(), which iterate in the same order as long as the map is not changed
 * in between. Table and column names are concatenated into the SQL text; only the values are
 * bound.
 */
package cyvirex.uis.edu.co;

import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.model.Convocatoria;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NotificationCounter  {


    /**
     * Turns the key set into a column list and one placeholder per key, e.g. keys {title, body}
     * give "INSERT INTO notificaciones(title,body) VALUES(?,?)"; if building throws, the error is
     * logged and an empty string is returned.
     */
    private String buildInsertSql(String tableName, Map<String, Object> mapData) {

        String updateSql = "";
        try {

            String afields = "";
            String avalues = "";
            int contaval = 0;
            String afield;
            for (Iterator<String> fieldIterator = mapData.keySet().iterator(); fieldIterator.hasNext();) {
                afield = fieldIterator.next();
                contaval += 1;
                // The counter only marks the first key so that no leading comma is written.
                if (contaval == 1) {
                    afields += afield;
                    avalues += "?";
                } else {
                    afields += "," + afield;
                    avalues += ",?";
                }
            }

            updateSql = "  INSERT INTO " + tableName + "(" + afields + ")";
            updateSql += " VALUES(" + avalues + ")";

        } catch (Exception e) {

            Log.e("sqlite", e.toString());
        }
        return (updateSql);
    }

    /**
     * Writes the SET placeholders first and the WHERE placeholders after them, e.g. values {leido}
     * and args {id} give "UPDATE notificaciones SET leido=? WHERE id=?", so updateRow must bind
     * the values map before the args map.
     */
    private String buildUpdateSql(String tableName, Map<String, Object> mapDataValues, Map<String, Object> mapDataArgs) {

        String updateSql = "";
        String updateValues = "";
        try {

            // generar los campos a actualizar.
            String queryValues = "";
            int fld = 0;
            String key;
            for (Iterator<String> fieldIterator = mapDataValues.keySet().iterator(); fieldIterator.hasNext();) {
                key = fieldIterator.next();
                fld += 1;
                if (fld == 1) {
                    queryValues += key + "=?";
                } else {
                    queryValues += ", " + key + "=?";
                }
            }

            // generar la logica de busqueda.
            fld = 0;
            String updateArgs = "";
            for (Iterator<String> fieldIterator = mapDataArgs.keySet().iterator(); fieldIterator.hasNext();) {
                key = fieldIterator.next();
                fld++;
                if (fld == 1) {
                    // The first search key opens the WHERE clause and later keys are joined with
                    // AND; an empty args map would leave no WHERE clause, which is why the public
                    // callers reject it first.
                    updateArgs += " WHERE " + key + "=?";
                } else {
                    updateArgs += " AND " + key + "=?";
                }

            }

            updateSql += "    UPDATE " + tableName;
            updateSql += "   SET " + queryValues;
            updateSql += " " + updateArgs;

        } catch (Exception e) {
            Log.e("sqlite", e.toString());
        }

        return (updateSql);
    }

    /**
     * Same WHERE construction as the update builder, e.g. args {id} give "DELETE FROM
     * notificaciones WHERE id=?".
     */
    private String buildDeleteSql(String tableName, Map<String, Object> mapDataArgs) {

        String deleteSql = "";
        try {

            // generar la logica de busqueda.
            String updateArgs = "";
            int fld = 0;
            String key;
            for (Iterator<String> fieldIterator = mapDataArgs.keySet().iterator(); fieldIterator.hasNext();) {
                key = fieldIterator.next();
                fld++;
                if (fld == 1) {
                    updateArgs += " WHERE " + key + "=?";
                } else {
                    updateArgs += " AND " + key + "=?";
                }

            }

            deleteSql += "    DELETE FROM " + tableName;
            deleteSql += " " + updateArgs;

        } catch (Exception e) {
            Log.e("sqlite", e.toString());
        }

        return (deleteSql);
    }

    /**
     * Asks SQLite for the rowid of the latest successful insert on this connection, so it must be
     * called on the same db used for the insert; returns null if the query gives no row and wraps
     * read errors in a new Exception.
     */
    public Integer lastInsertId(SQLiteDatabase db) throws Exception {
        Integer result = null;
        Cursor cursor = db.rawQuery("SELECT last_insert_rowid()", null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = Integer.valueOf(cursor.getInt(0));
                }
            } catch (Exception err) {
                throw new Exception(err);
            } finally {
                cursor.close();
            }
        }

        // + retornando...
        return (result);
    }

    /**
     * Opens its own readable database, optionally filters by the template's id and by its
     * getUbicacion value against the leido column, and returns matches with the newest
     * fecha_hora_enviado first. Errors are logged rather than thrown, so the caller gets whatever
     * rows were read before the failure, or an empty list.
     */
    public List<Convocatoria> findNotifications(Context context, Convocatoria convocatoria) {
        List<Convocatoria> items = new ArrayList<>();
        NotificationDbHelper dbHelper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<String> args = new ArrayList<String>();
        try {

            // abrir conexion...
            dbHelper = new NotificationDbHelper(context);
            db = dbHelper.getReadableDatabase();

            // creando filtros...
            String sql = "      SELECT * FROM notificaciones n";
            // "1=1" lets every optional condition below be appended with a plain AND.
            sql += "     WHERE 1=1";

            if (convocatoria != null) {

                if (convocatoria.getId() != null) {
                    sql += " AND n.id = ?";
                    args.add(convocatoria.getId().toString());
                }

                if (convocatoria.getUbicacion() != null) {
                    sql += " AND n.leido = ?";
                    args.add(convocatoria.getUbicacion());
                }

            }

            // creando orden.
            sql += "     ORDER BY n.fecha_hora_enviado DESC";

            // inicializando cursor.
            cursor = db.rawQuery(sql, (args.size() > 0 ? args.toArray(new String[0]) : null));

            // leyendo informacion de la convocatoria.
            while (cursor != null && cursor.moveToNext()) {

                // leyendo informacion de la notificacion.
                Convocatoria notificacion = new Convocatoria();
                // Columns map onto the model as title to titulo, body to tipo, fecha_hora_enviado
                // to fechaInicio, fecha_hora_recibido to fechaFin and leido to ubicacion.
                notificacion.setId(Integer.valueOf( cursor.getInt(cursor.getColumnIndex("id"))) );
                notificacion.setTitulo( cursor.getString(cursor.getColumnIndex("title")) );
                notificacion.setTipo( cursor.getString(cursor.getColumnIndex("body")) );
                notificacion.setFechaInicio( new CampusCatalog().parseTimestamp(cursor.getString(cursor.getColumnIndex("fecha_hora_enviado"))) );
                notificacion.setFechaFin( new CampusCatalog().parseTimestamp(cursor.getString(cursor.getColumnIndex("fecha_hora_recibido"))) );
                notificacion.setUbicacion(cursor.getString(cursor.getColumnIndex("leido")));

                // agregando a lista.
                items.add(notificacion);
            }

        } catch (Exception error) {
            Log.e("sqlite", error.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Database and helper are closed on every call, so the returned list is detached from
            // any open connection.
            db.close();
            dbHelper.close();
        }

        return items;
    }

    /**
     * A null or empty map returns false without touching the database; otherwise the values are
     * bound in values() order to match the placeholders, true means the statement ran, and any
     * execSQL failure is rethrown wrapped.
     */
    public boolean insertRow(SQLiteDatabase db, String tableName, Map<String, Object> mapData) throws Exception {
        boolean result = false;

        // validando...
        if (mapData == null || mapData.size() == 0) {
            return (result);
        }

        // ejecutando sql...
        try {

            db.execSQL(buildInsertSql(tableName, mapData), mapData.values().toArray());
            result = true;

        } catch (Exception e) {

            throw new Exception(e);

        }

        return (result);
    }

    /**
     * Returns false without running anything when there are no search keys; otherwise it binds all
     * SET values followed by all WHERE values, e.g. values {leido:"1"} and args {id:5} bind ["1",
     * 5].
     */
    public boolean updateRow(SQLiteDatabase db, String tableName, Map<String, Object> mapDataValues, Map<String, Object> mapDataArgs) throws Exception {
        boolean result = false;
        List<Object> arguments = new ArrayList<Object>();

        // validando contenido.
        if (mapDataArgs == null || mapDataArgs.size() == 0) {
            return (result);
        }

        if (mapDataArgs == null || mapDataArgs.size() == 0) {
            return (result);
        }

        // ejecutando sql...
        try {
            arguments.addAll(new ArrayList<Object>(mapDataValues.values()));
            arguments.addAll(new ArrayList<Object>(mapDataArgs.values()));
            db.execSQL(buildUpdateSql(tableName, mapDataValues, mapDataArgs), arguments.toArray());
            result = true;

        } catch (Exception e) {

            throw new Exception(e);
        }

        return (result);

    }

    /**
     * Counts rows matching only the leido condition taken from getUbicacion, with no id filter; it
     * returns 0 when the query yields no row or an error is logged.
     */
    public Integer countNotifications(Context context, Convocatoria convocatoria) {
        Integer count=0;
        NotificationDbHelper dbHelper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<String> args = new ArrayList<String>();
        try {

            // abrir conexion...
            dbHelper = new NotificationDbHelper(context);
            db = dbHelper.getReadableDatabase();

            // creando filtros...
            String sql = "      SELECT COUNT(*) AS numero FROM notificaciones n";
            sql += "     WHERE 1=1";

            if (convocatoria != null) {


                if (convocatoria.getUbicacion() != null) {
                    sql += " AND n.leido = ?";
                    args.add(convocatoria.getUbicacion());
                }

            }

            // inicializando cursor.
            cursor = db.rawQuery(sql, (args.size() > 0 ? args.toArray(new String[0]) : null));

            // leyendo el conteo.
            if (cursor !=null && cursor.moveToNext()) {

                // Reads the count through the "numero" alias given to COUNT(*) in the query.
                count =Integer.valueOf( cursor.getInt(cursor.getColumnIndex("numero")));

            }

        } catch (Exception error) {
            Log.e("sqlite", error.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            dbHelper.close();
        }

        return count;
    }

    /**
     * Refuses an empty or null args map, so this method cannot run a DELETE without a WHERE
     * clause; the key values are bound in the same order as the placeholders and failures are
     * rethrown wrapped.
     */
    public boolean deleteRow(SQLiteDatabase db, String tableName, Map<String, Object> mapDataArgs) throws Exception {
        boolean result = false;
        // validando...
        if (mapDataArgs == null || mapDataArgs.size() == 0) {
            return (result);
        }

        // ejecutando sql...
        try {

            db.execSQL(buildDeleteSql(tableName, mapDataArgs), mapDataArgs.values().toArray());
            result = true;

        } catch (Exception e) {

            throw new Exception(e);
        }

        return (result);
    }


}
