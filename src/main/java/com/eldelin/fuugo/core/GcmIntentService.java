/*
 * Turns incoming cloud messages into a status-bar notification on the IntentService worker thread.
 * onHandleIntent classifies each intent by its GCM message type. Send errors and deleted-message
 * notices become notifications built from the whole extras bundle, while data messages and send
 * events use their title and message extras. Every intent, including one with empty extras, ends
 * by handing the intent back to GcmBroadcastReceiver.
 */
package com.eldelin.fuugo.core;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@code IntentService} does the work to display a Gcm notification. Received
 * GCM messages are passed to {@link #sendNotification(String, String)}.
 */
public class GcmIntentService extends IntentService {

  /**
   * Looked up again on every sendNotification call; only that method uses it.
   */
  private NotificationManager notificationManager;
  
  public GcmIntentService() {
    super("GcmIntentService");
    Log.i(TAG, "GcmIntentService created: " + this);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Log.i(TAG, "onHandleIntent() - " + intent);
    
    Bundle extras = intent.getExtras();
    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    String messageType = gcm.getMessageType(intent);

    // When the extras are empty, all notification work is skipped, but the wake lock is still
    // released below.
    if (!extras.isEmpty()) { // has effect of unparcelling Bundle
      // Filter messages based on message type; unrecognized types are only logged.
      if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
        sendNotification("Error", "Send error: " + extras.toString());
      } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
        sendNotification("Server says", "Deleted messages on server: " + extras.toString());

      } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)
          || GoogleCloudMessaging.MESSAGE_TYPE_SEND_EVENT.equals(messageType)) {
        // Missing title or message extras fall back to an empty string; sendNotification later
        // replaces an empty title with the app name.
        String title = "";
        if (extras.containsKey("title")) {
          title = extras.getString("title");
        }
        String message = "";
        if (extras.containsKey("message")) {
          message = extras.getString("message");
        }
        sendNotification(title, message);
      } else {
        Log.w(TAG, "... - WARNING - unknown message type: " + messageType);
      }
    }
    
    // Release the wake lock provided by the WakefulBroadcastReceiver.
    GcmBroadcastReceiver.completeWakefulIntent(intent);
  }

  private void sendNotification(String title, String message) {
    Log.i(TAG, "sendNotification() - " + title + ", " + message);
    notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

    String packageName = getPackageName();
    // Tapping the notification opens the app's launcher activity.
    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
    launchIntent.setAction(Intent.ACTION_MAIN);
    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    // The same launch intent with request code 0 and flags 0 maps every notification to one shared
    // PendingIntent.
    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, launchIntent, 0);

    // For example, a message with no title extra shows the app_name string as its title.
    String contentTitle = title.equals("") ? getString(R.string.app_name) : title;
    
    NotificationCompat.Builder builder =
      new NotificationCompat.Builder(this)
          .setSmallIcon(R.drawable.ic_launcher)
          .setContentTitle(contentTitle)
          .setAutoCancel(true)
          .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
          .setContentText(message);
    
    builder.setContentIntent(contentIntent);
    // NOTIFICATION_ID is fixed at 1, so each new notification replaces the previous one rather
    // than stacking.
    notificationManager.notify(NOTIFICATION_ID, builder.build());
  }
  
  private static final String TAG = "GcmIntentService";
  private static final int NOTIFICATION_ID = 1;
}
