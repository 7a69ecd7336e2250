/*
 * Turns incoming cloud push messages into a system notification that opens a matching screen.
 * onHandleWork reads the message extras, ignores send-error and deleted message types, and for
 * conference-call and rep messages stores keys on TelreDor before calling ShowNotification.
 * ShowNotification chooses the activity from the type code, builds a back stack with Home beneath
 * it, creates the notification channel when needed on Android O and later, and posts the
 * notification. Work reaches the service through enqueueWork.
 */
package com.TelreDor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;

public class GcmIntentService extends JobIntentService
{
  /**
   * JobIntentService expects every enqueueWork call for this service to use the same job id.
   */
  static final int SERVICE_JOB_ID = 50;

  public static void enqueueWork(Context context, Intent work) {
    enqueueWork(context, GcmIntentService.class, SERVICE_JOB_ID, work);
  }

  public static int NOTIFICATION_ID = 1;
  /**
   * Serves as the PendingIntent request code and is the value recorded in TelreDor.notifications;
   * this class never changes it.
   */
  public static int NOTIFICATION_COUNT = 1;
  NotificationCompat.Builder builder;

  @Override
  protected void onHandleWork(Intent intent)
  {
    try
    {
      Bundle extras = intent.getExtras();

      GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

      String messageType = gcm.getMessageType(intent);

      // Stays "false" unless a Rep message supplies its own value; only the Rep branch of
      // ShowNotification reads it.
      String sendToActivity = "false";

      // A message with no extras produces no notification.
      if (!extras.isEmpty())
      {
        /*
         * Filter messages based on message type; only regular messages
         * are shown, send errors and deleted messages are ignored.
         */
        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
        {
          // Ignored.
        }
        else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
        {
          // Ignored.
        }
        else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
        {
          String type_code = extras.getString("type_code");
          String alert = extras.getString("alert");

          // The key is stored before the notification is posted, so ConferenceCall, when opened
          // from it, fetches that entry by key.
          if(type_code.equals("ConferenceCall")) {
            TelreDor.setCurrentCalendarEntryKey(extras.getString("calendar_entry_key"));
          }

          if(type_code.equals("Rep"))
          {
            // Stored on TelreDor before the notification is posted, together with the flag that
            // picks the rep screen below.
            TelreDor.setCurrentUserPersonalUserKey(extras.getString("user_personal_user_key"));

            sendToActivity = extras.getString("send_to_activity");
          }

          ShowNotification(type_code, alert, sendToActivity);
        }
      }
    } catch (Exception ex) {
      // Any failure is handed to HandleError and the job ends without a notification.
      TelreDor.HandleError(ex, null);
    }
  }

  private NotificationManager mNotificationManager;

  public void ShowNotification(String typeCode, String alert, String sendToActivity) {
    Intent intent;
    TaskStackBuilder taskStackBuilder;
    Class<?> activity = Home.class;

    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    // "News" and "Corporate" both open News; the two achievement types and any unknown code open
    // Home.
    switch (typeCode) {
      case "Lead":
        activity = Leads.class;
        break;
      case "ITA":
        activity = ITAs.class;
        break;
      case "News":
        activity = News.class;
        break;
      case "Corporate":
        activity = News.class;
        break;
      case "ConferenceCall":
        activity = ConferenceCall.class;
        break;
      case "MyTeamsAchievements":
        activity = Home.class;
        break;
      case "MyAchievements":
        activity = Home.class;
        break;
      case "Rep":
        // The comparison is case-sensitive: only the exact string "False" opens Reps, and any
        // other value, including "false", opens RepActivity.
        if(sendToActivity.equals("False")) //send_to_activity=false...
        {
          activity = Reps.class;
        } else {
          activity = RepActivity.class;
        }

        break;
      default:
        activity = Home.class;
    }

    intent = new Intent(this, activity);
    // Tags the launch with type=notification for the opened activity to read.
    intent.putExtra("type", "notification");

    taskStackBuilder = TaskStackBuilder.create(this);
    // Home sits beneath the target in the back stack, so pressing Back from the target returns to
    // Home instead of leaving the app.
    taskStackBuilder.addNextIntent(new Intent(this, Home.class));
    taskStackBuilder.addNextIntent(intent);

    // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request code and makes
    // a new one, so a tap carries this message's intent rather than an older one.
    PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(NOTIFICATION_COUNT, PendingIntent.FLAG_CANCEL_CURRENT);

    // The shared list on TelreDor is created on first use.
    if (TelreDor.notifications == null) {
      TelreDor.notifications = new ArrayList<Integer>();
    }

    TelreDor.notifications.add(NOTIFICATION_COUNT);

    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    Bitmap icon = BitmapFactory.decodeResource(this.getApplicationContext().getResources(),
      R.drawable.ic_launcher);

    NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
    bigStyle.setBigContentTitle("PlanNet Marketing");
    bigStyle.bigText(alert);

    final String ChannelID = "PlanNet";

    NotificationCompat.Builder mBuilder;

    // API 26 and later require a channel; it is created only if missing, so a channel that already
    // exists keeps the settings it was first created with.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if(notificationManager.getNotificationChannel(ChannelID) == null) {
        NotificationChannel notificationChannel = new NotificationChannel(ChannelID, "PlanNet", NotificationManager.IMPORTANCE_HIGH);

        notificationChannel.setDescription("PlanNet");
        notificationChannel.enableVibration(false);
        notificationChannel.setLightColor(Color.GREEN);

        notificationManager.createNotificationChannel(notificationChannel);
      }

      mBuilder = new NotificationCompat.Builder(this, ChannelID);

      mBuilder.setContentTitle("PlanNet Marketing")
        .setSmallIcon(R.drawable.ic_notify)
        .setLargeIcon(icon)
        .setContentText(alert)
        .setStyle(bigStyle)
        .setContentIntent(pendingIntent)
        .setDefaults(Notification.DEFAULT_ALL)
        .setAutoCancel(true);
    } else {
      // Before API 26 there are no channels, so priority and vibration are set on the builder
      // itself.
      mBuilder = new NotificationCompat.Builder(this);

      mBuilder.setContentTitle("PlanNet Marketing")
        .setSmallIcon(R.drawable.ic_notify)
        .setContentText(alert)
        .setContentIntent(pendingIntent)
        .setLargeIcon(icon)
        .setDefaults(Notification.DEFAULT_ALL)
        .setAutoCancel(true)
        .setVibrate(new long[]{0l})
        .setPriority(Notification.PRIORITY_HIGH);
    }

    // The fixed NOTIFICATION_ID makes each new notification replace the previous one rather than stacking.
    notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
  }
}
