/*
 * Turns an incoming push message into a stored notification row and a posted system notification.
 * Title and body come from the data payload when both are non-blank there, and otherwise from the
 * notification payload. The sent time is read only from the data payload and falls back to the
 * receive time. The row is inserted inside a transaction, and its new id is put on the intent that
 * opens DetalleNotificacionActivity when the user taps the notification. Any storage failure is
 * logged and ends handling before anything is posted.
 */
package cyvirex.uis.edu.co.servicios;

import cyvirex.uis.edu.co.NotificationCounter;
import cyvirex.uis.edu.co.NotificationDbHelper;
import cyvirex.uis.edu.co.R;
import cyvirex.uis.edu.co.actividades.DetalleNotificacionActivity;
import cyvirex.uis.edu.co.helpers.CampusCatalog;
import cyvirex.uis.edu.co.model.Convocatoria;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FireBaseMsgService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived( RemoteMessage remoteMessage ) {
        try {
            super.onMessageReceived( remoteMessage );
            Convocatoria noti = null;
            try {
                // Each branch needs both title and body to be non-blank after trimming. A data
                // payload with a blank body therefore falls through to the notification payload.
                if ( remoteMessage.getData() != null
                        && remoteMessage.getData().get( "title" ) != null
                        && remoteMessage.getData().get( "body" ) != null
                        && ! remoteMessage.getData().get( "title" ).trim().equals( "" )
                        && ! remoteMessage.getData().get( "body" ).trim().equals( "" ) ) {
                    noti = new Convocatoria();
                    noti.setTitle( ( remoteMessage.getData().get( "title" ) ).trim() );
                    noti.setBody( ( remoteMessage.getData().get( "body" ) ).trim() );
                    if ( remoteMessage.getData().get( "fecha_hora_enviado" ) != null
                            && ! remoteMessage.getData().get( "fecha_hora_enviado" ).trim().equals( "" ) ) {
                        // The raw timestamp string is parsed and then shifted with CampusCatalog
                        // before it is kept as the sent time.
                        noti.setSentAt( new CampusCatalog().shiftToGmt5( new CampusCatalog().parseTimestamp( remoteMessage.getData().get( "fecha_hora_enviado" ) ) ) );
                    }
                } else if ( remoteMessage.getNotification() != null
                        && remoteMessage.getNotification().getTitle() != null
                        && remoteMessage.getNotification().getBody() != null
                        && ! ( remoteMessage.getNotification().getTitle() ).trim().equals( "" )
                        && ! ( remoteMessage.getNotification().getBody() ).trim().equals( "" ) ) {
                    noti = new Convocatoria();
                    noti.setTitle( ( remoteMessage.getNotification().getTitle() ).trim() );
                    noti.setBody( ( remoteMessage.getNotification().getBody() ).trim() );
                }
            } catch ( Exception ex ) {
                // a message that cannot be read is handled with whatever was read so far
            }
            // A null value here means neither payload had a usable title and body, so nothing is
            // stored or shown.
            if ( noti != null ) {
                noti.setReceivedAt( new CampusCatalog().nowGmt5() );
                if ( noti.getSentAt() == null ) {
                    // Defaulting to the receive time keeps both timestamp columns filled.
                    noti.setSentAt( noti.getReceivedAt() );
                }
                NotificationDbHelper dbHelper = null;
                SQLiteDatabase db = null;
                try {
                    dbHelper = new NotificationDbHelper( this );
                    db = dbHelper.getWritableDatabase();
                    // The insert and the id read are committed only if both succeed. Otherwise
                    // endTransaction in the finally block rolls them back.
                    db.beginTransaction();
                    Map<String, Object> pairs = new HashMap<>();
                    pairs.put( "title", noti.getTitle() );
                    pairs.put( "body", noti.getBody() );
                    pairs.put( "fecha_hora_recibido", new CampusCatalog().formatTimestamp( noti.getReceivedAt() ) );
                    pairs.put( "fecha_hora_enviado", new CampusCatalog().formatTimestamp( noti.getSentAt() ) );
                    // "N" marks the stored row as unread.
                    pairs.put( "leido", "N" );
                    new NotificationCounter().insertRow( db, "notificaciones", pairs );
                    noti.setId( new NotificationCounter().lastInsertId( db ) );
                    db.setTransactionSuccessful();
                } catch ( Exception ex ) {
                    Log.e( "sqlite", ex.toString() );
                    // The rethrow sends control to the outer catch, which logs under "fcm" and
                    // skips posting the notification.
                    throw new Exception( ex );
                } finally {
                    // endTransaction runs whether or not the transaction was marked successful,
                    // and it must come before the database is closed.
                    if ( db != null ) {
                        db.endTransaction();
                        db.close();
                    }
                    if ( dbHelper != null ) {
                        dbHelper.close();
                    }
                }
                Intent intent = new Intent( this, DetalleNotificacionActivity.class );
                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                intent.putExtra( "id", noti.getId() );
                // The current epoch milliseconds are truncated to an int, so a value of 4294967297
                // becomes 1. A negative result is flipped to positive, giving each message its own
                // request code for a one-shot PendingIntent.
                int pendingReqCode = ( int ) ( new Date().getTime() );
                PendingIntent pendingIngtent = PendingIntent.getActivity( this, ( pendingReqCode < 0 ? pendingReqCode * -1 : pendingReqCode ), intent, PendingIntent.FLAG_ONE_SHOT );
                NotificationCompat.Builder builder = new NotificationCompat.Builder( this, "Default" )
                        .setSmallIcon( R.drawable.ic_stat_icono_mensajes )  //Icono que se ve en el topbar
                        .setLargeIcon( BitmapFactory.decodeResource( this.getResources(), R.mipmap.ic_launcher ) ) //Icono que se ve en la notificacion
                        .setContentTitle( noti.getTitle() )
                        .setContentText( noti.getBody() )
                        .setStyle( new NotificationCompat.BigTextStyle().bigText( noti.getBody() ).setBigContentTitle( noti.getTitle() ) )
                        .setAutoCancel( true )
                        .setContentIntent( pendingIngtent );
                NotificationManager notificationManager = ( NotificationManager ) getSystemService( Context.NOTIFICATION_SERVICE );
                // Notification channels exist only from API 26. The channel is created on every
                // message with the id "Default", which matches the builder's channel id.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                    NotificationChannel channel = new NotificationChannel( "Default", getString( R.string.default_notification_channel_id ), NotificationManager.IMPORTANCE_HIGH );
                    notificationManager.createNotificationChannel( channel );
                }
                // The notification id is also derived from the clock, so messages arriving in
                // different milliseconds post separate entries instead of replacing one another.
                notificationManager.notify( ( int ) ( new Date().getTime() ), builder.build() );
            }
        } catch ( Exception ex ) {
            Log.e( "fcm", ex.toString() );
        }
    }
}
