/*
 * Static helpers for call and message notifications, the status banner, connectivity checks and
 * session teardown. showCallNotification posts an ongoing call notification: its buttons send
 * DISMISS, STOP or ANSWER intents to TaskIntentService, and tapping it reopens CallActivity, or
 * MainActivity once the call has stopped. showMessageNotification adds an inline reply handled by
 * the same service, and showReplyNotification posts under a caller-chosen id. isNetworkAvailable
 * feeds the banner and the call screen's offline dialog. logout and resetSession both reset the
 * message store, cancel every notification and drop AUTH_STATE; logout also clears SDK data.
 */
package com.daltenia.app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.TextView;

import com.daltenia.app.App;
import com.daltenia.app.activity.CallActivity;
import com.daltenia.app.activity.MainActivity;
import com.daltenia.app.activity.MessageActivity;
import com.daltenia.app.services.TaskIntentService;
import com.daltenia.app.staging.R;

import im.ananse.sdk.SdkConstants;
import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.service.ChatController;
import im.ananse.sdk.ui.messages.CallStatus;

import java.util.Random;

import org.apache.commons.validator.routines.EmailValidator;

public class NotificationHelper {

    /**
     * Posts or replaces the call notification under notificationId, or cancels it for the caller
     * of a stopped or failed call, and returns that same id. The given bundle is changed in place:
     * NOTIFICATION_ID is added, and ACTION ends up holding the answer action.
     */
    public static int showCallNotification(final Context context, String title, boolean isCaller, boolean isSilent,
                                           final CallStatus status, Bundle bundle,  int notificationId) {


        // Each service PendingIntent gets a random request code in [0, 1000000). This matters
        // because with flags 0 an existing matching PendingIntent would be reused with its old
        // extras.
        Random rand = new Random();
        Intent notifyIntent = new Intent(context, CallActivity.class);
        if(CallStatus.Stoped.equals(status)){
            notifyIntent = new Intent(context, MainActivity.class);
        }
        // The caller's bundle is changed in place, and all four intents share this
        // NOTIFICATION_ID.
        bundle.putInt("NOTIFICATION_ID", notificationId);
        // putExtras copies the bundle's current values. The tap intent therefore keeps the
        // caller's ACTION, while each later ACTION overwrite reaches only the intents built after
        // it. On return the bundle holds ACTION ANSWER_CALL.
        notifyIntent.putExtras(bundle);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Creates the PendingIntent
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);


        // Adds the intent to the top of the stack
        stackBuilder.addNextIntentWithParentStack(notifyIntent);

        // The request code equals notificationId, so reposting under the same id refreshes the
        // extras of the existing tap intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        int requestCode = notificationId;
        // Gets a PendingIntent containing the entire back stack
        final PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(requestCode, flags);

        Intent notifyIntentDismiss = new Intent(context, TaskIntentService.class);
        notifyIntentDismiss.setAction("im.ananse.app.DISMISS_CALL");
        bundle.putString("ACTION", "im.ananse.app.DISMISS_CALL");
        notifyIntentDismiss.putExtras(bundle);

        requestCode = rand.nextInt(1000000);
        final PendingIntent resultPendingIntentDismiss =
                PendingIntent.getService(context, requestCode, notifyIntentDismiss, 0);


        Intent notifyIntentStop = new Intent(context, TaskIntentService.class);
        notifyIntentStop.setAction("im.ananse.app.STOP_CALL");
        bundle.putString("ACTION", "im.ananse.app.STOP_CALL");
        notifyIntentStop.putExtras(bundle);
        requestCode = rand.nextInt(1000000);
        final PendingIntent resultPendingIntentStop =
                PendingIntent.getService(context, requestCode, notifyIntentStop, 0);

        Intent notifyIntentAnswer = new Intent(context, TaskIntentService.class);
        notifyIntentAnswer.setAction("im.ananse.app.ANSWER_CALL");
        bundle.putString("ACTION", "im.ananse.app.ANSWER_CALL");
        notifyIntentAnswer.putExtras(bundle);
        requestCode = rand.nextInt(1000000);
        final PendingIntent resultPendingIntentAnswer =
                PendingIntent.getService(context, requestCode, notifyIntentAnswer, 0);


        // The notification is ongoing and not auto-cancelled, so it stays up for the whole call.
        // The empty vibration pattern gives it no vibration.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.atlas_color_primary_black))
                .setContentTitle(title)
                .setAutoCancel(false)
                .setContentIntent(resultPendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setOngoing(true)
                .setVibrate(new long[0])
                .setPriority(Notification.PRIORITY_DEFAULT);

        NotificationManager notifyManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Statuses not matched below keep this text and get no buttons.
        String text = context.getString(R.string.call_calling);
        // For a waiting call, the callee gets Dismiss and Answer, plus high priority unless
        // silent; the caller gets Stop.
        if (CallStatus.Waiting.equals(status)) {
          text = context.getString(R.string.call_is_calling);
          if(!isCaller) {

              // Add actions
              builder.addAction(R.drawable.ic_call_end_white_24dp, context.getString(R.string.call_dismiss),
                      resultPendingIntentDismiss);

              builder.addAction(R.drawable.ic_call_white_24dp, context.getString(R.string.call_answer),
                      resultPendingIntentAnswer);


              if (!isSilent) {

                  // Set priority
                  builder.setPriority(Notification.PRIORITY_HIGH);
              }

          }else{

              builder.addAction(R.drawable.ic_call_end_white_24dp, context.getString(R.string.call_stop),
                      resultPendingIntentStop);
          }
        }else if(CallStatus.Negotiating.equals(status)){
                text = context.getString(R.string.call_connecting);
                builder.addAction(R.drawable.ic_call_end_white_24dp, context.getString(R.string.call_stop),
                        resultPendingIntentStop);

        }else if(CallStatus.Started.equals(status)){

                text = context.getString(R.string.call_calling);
                builder.addAction(R.drawable.ic_call_end_white_24dp, context.getString(R.string.call_stop),
                        resultPendingIntentStop);

        }else if(CallStatus.Stoped == status || CallStatus.NegotiationFail == status){

            if(!isCaller) {
                text = context.getString(R.string.you_cap) + " " +
                        context.getString(R.string.atlas_message_preview_call_missed) + " " + title;

                builder.setAutoCancel(true);
                builder.setOngoing(false);
            }else{
                notifyManager.cancel(notificationId);
                return notificationId;
            }
        }



        builder.setContentText(text);
        notifyManager.notify(notificationId, builder.build());

        return notificationId;
    }


    public static Uri getContactPhotoUri(long contactId) {
        Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    /**
     * Same steps as logout, except that SDK data is kept. apply() writes the AUTH_STATE removal
     * asynchronously.
     */
    public static void resetSession(Context context) {
        App.getMessageStore().reset();
        cancelAllNotifications(context);
        //Clears Session
        SharedPreferences sharedPreferences = context.getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove("AUTH_STATE").apply();

    }

    /**
     * A null context is tolerated and cancels nothing. This matters because callers may pass a
     * fragment context that is already gone.
     */
    public static void cancelNotification(Context context, int notificationId) {

        if (context != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }
    }


    /**
     * Posts a dismissable "replied" notice under notificationId, replacing any notification with
     * that id. Tapping it opens the conversation once, since the PendingIntent is one-shot.
     */
    public static void showReplyNotification(final Context context, int notificationId, String conversationID) {

        // Creates an explicit intent for an Activity in your app
        final Intent notifyIntent = new Intent(context, MessageActivity.class);
        notifyIntent.putExtra("CONVERSATION_ID", conversationID);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Creates the PendingIntent
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds the intent to the top of the stack
        stackBuilder.addNextIntentWithParentStack(notifyIntent);

        int requestCode = notificationId;
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;

        // Gets a PendingIntent containing the entire back stack
        final PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(requestCode, flags);

        Resources res = context.getResources();
        final Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(res.getString(R.string.action_replied))
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setOngoing(false);


        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(notificationId, builder.build());
    }

    /**
     * The checks run in order and only the first match shows: no network (red), outdated app
     * (blue, tap opens the store), push notifications switched off (blue); otherwise the banner is
     * hidden.
     */
    public static void bindUpdateBanner(final Context context, TextView updateBanner) {

        if(!NotificationHelper.isNetworkAvailable(context)){

            updateBanner.setVisibility(View.VISIBLE);
            updateBanner.setText(R.string.error_no_internet);
            updateBanner.setBackgroundColor(Color.RED);
        }else if(SdkHelpers.isAppOutdated(context, SdkConstants.MIN_SDK_VERSION)){

            updateBanner.setVisibility(View.VISIBLE);
            updateBanner.setText(R.string.update_new_version);
            updateBanner.setBackgroundColor(context.getResources().getColor(R.color.atlas_color_primary_blue));

            updateBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String appPackageName = context.getPackageName();
                    // The store app's market URI is tried first. The web page is the fallback when
                    // no app can handle that URI.
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });
        }
        else if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_push_notification_switch), false)) {

            updateBanner.setVisibility(View.VISIBLE);
            updateBanner.setText(R.string.error_no_push_notification);
            updateBanner.setBackgroundColor(context.getResources().getColor(R.color.atlas_color_primary_blue));

        } else {

            updateBanner.setText("");
            updateBanner.setVisibility(View.GONE);
        }


    }


    /**
     * notificationId is unboxed when used as the request code and id, so it must not be null.
     */
    public static void showMessageNotification(Context context, String title, String body, String conversationID, String senderTag, Integer notificationId) {

        Intent notifyIntent = new Intent(context, MessageActivity.class);
        notifyIntent.putExtra("CONVERSATION_ID", conversationID);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Creates the PendingIntent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds the intent to the top of the stack
        stackBuilder.addNextIntentWithParentStack(notifyIntent);

        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;

        // Gets a PendingIntent containing the entire back stack
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(notificationId, flags);


        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(body);

        // The lock-screen public version shows only the app name and the sender tag. The full body
        // stays in the private main notification.
        NotificationCompat.Builder publicNotification =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(context.getResources().getColor(R.color.atlas_color_primary_black))
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(senderTag)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);



        // Resource name used when no alert tone has been chosen.
        String defaultAlertTone = "notifications_carme_48k";

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String sound = sharedPref.getString(context.getResources().getString(R.string.pref_key_sound_alerttone), defaultAlertTone);

        // A name with no raw resource yields id 0, which still goes into the sound URI.
        int soundId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());


        // A fresh random code keeps each reply intent separate, so one message's reply target does
        // not overwrite another's.
        int requestCode = new Random().nextInt(1000000);
        Resources res = context.getResources();
        String replyLabel = res.getString(R.string.reply_label);
        // The typed reply arrives under the key TEXT_REPLY, so the service handling INLINE_REPLY
        // must read that same key.
        RemoteInput remoteInput = new RemoteInput.Builder("TEXT_REPLY")
                .setLabel(replyLabel)
                .build();


        final Intent replyIntent = new Intent(context, TaskIntentService.class);
        replyIntent.setAction("com.daltenia.app.action.INLINE_REPLY");
        replyIntent.putExtra("CONVERSATION_ID", conversationID);
        replyIntent.putExtra("NOTIFICATION_ID", notificationId);
        replyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);


        final PendingIntent replyPendingIntent =
                PendingIntent.getService(context, requestCode, replyIntent,  PendingIntent.FLAG_UPDATE_CURRENT);

        // Build the reply action and add the remote input
        NotificationCompat.Action replyAction =
                new NotificationCompat.Action.Builder(R.drawable.message_send_button_icon,
                        context.getString(R.string.action_reply), replyPendingIntent)
                        .addRemoteInput(remoteInput).build();


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor(context.getResources().getColor(R.color.atlas_color_primary_black))
                    .setContentTitle(title)
                    .setContentText(body)
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                            + "://" + context.getPackageName() + "/" + soundId))
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    .setPublicVersion(publicNotification.build())
                    .setStyle(bigTextStyle)
                    .addAction(replyAction);

        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(notificationId, builder.build());

    }


    public static boolean isValidEmail(String email) {
        return EmailValidator.getInstance().isValid(email);
    }

    /**
     * Store reset, SDK clear and notification cancel run before the saved auth state is removed.
     */
    public static void logout(Context context) {
        App.getMessageStore().reset();
        // Logout from the SDK
        ChatController.getInstance(context).clearAllData();
        cancelAllNotifications(context);
        //Clears Session
        SharedPreferences sharedPreferences = context.getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove("AUTH_STATE").apply();

    }


    /**
     * True only when there is an active network that reports itself connected; no active network
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        return isConnected;
    }

    public static void cancelAllNotifications(Context context) {

        if (context != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }

    }
}
