/*
 * Turns push messages into stored scriptures and system notifications. onMessageReceived parses
 * the payload JSON and inserts each scripture push into the scriptures content provider under the
 * next free id. setNotificationAlert then records the message kind in the isScripture preference,
 * broadcasts locally when the app is in the foreground, and posts a notification whose tap opens
 * NavigationActivity. The instance fields hold the last parsed message and are overwritten on each
 * call.
 */
package org.brivinex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.brivinex.database.ContentDescriptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles FCM data messages: flag SCRIPT_TYPE stores a scripture and notifies, flag RESPONSE_TYPE
 * only notifies a response, and other flags are ignored.
 */
public class NotificationReceiver extends FirebaseMessagingService {
    JSONObject jsonObject;
    String scriptString, VerseString, Category, Id, jsonNotificnType;
    /**
     * Category codes passed to setNotificationAlert and put in the local broadcast's "category"
     * extra; any value other than SCRIPTURE is handled as a response.
     */
    int RESPONSE = 0, SCRIPTURE = 1;
    Uri uri;
    PendingIntent notificationPendingIntent;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // The payload must contain a "message" key holding JSON; a missing key (read as the
            // text "null") or bad JSON ends in the JSONException catch with nothing stored.
            jsonObject = new JSONObject(String.valueOf(remoteMessage.getData().get("message")));
            // getString throws JSONException when "flag" is absent, so such a message is dropped
            // by the catch below.
            jsonNotificnType = jsonObject.getString("flag");
            Log.e("flag", jsonNotificnType + "");

            if (jsonNotificnType.equals(GlobalVariable.SCRIPT_TYPE)) {

                // All four keys are required; a missing one throws before the insert, so no
                // partial row is stored.
                scriptString = jsonObject.getString("Actualmessage");
                VerseString = jsonObject.getString("Verse");
                Category = jsonObject.getString("Category");
                Id = jsonObject.getString("Id");
                Log.e("xcxc", scriptString + "");
                Log.e("dcxata", VerseString + "");
                Log.e("dacxta", Category + "");

                // Sorted by id in descending order, so the first row holds the largest id in use.
                Cursor cursor = getApplicationContext().getContentResolver().query(ContentDescriptor.ScripturesTable.CONTENT_URI, null, null, null, ContentDescriptor.ScripturesTable.ID + " DESC");
                int id_new = 0;
                // A null cursor leaves id_new at 0, and an empty table gives 0 + 1 = 1.
                if (cursor != null) {
                    // The new id is the highest id plus one, for example ids 2 to 51 give id 52, so
                    // it stays unique after the oldest rows are deleted.
                    id_new = (cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(ContentDescriptor.ScripturesTable.ID)) : 0) + 1;
                    cursor.close();
                }
                insertIntoScriptureDatabase(String.valueOf(id_new), scriptString, VerseString);

                // The notification text is the scripture followed by its verse in parentheses, for
                // example "text(verse)".
                String scriptureString = scriptString +
                        "(" + VerseString + ")";
                setNotificationAlert(scriptureString, SCRIPTURE);
            } else if (jsonNotificnType.equals(GlobalVariable.RESPONSE_TYPE)) {

                // The message is parsed again from the raw payload, so json holds the same content
                // as jsonObject.
                JSONObject json = new JSONObject(remoteMessage.getData().get("message"));
                String response_message = json.getString("Actualmessage");
                Log.e(" message", json + ".....\n Actualmessage : " + response_message);

                setNotificationAlert(response_message, RESPONSE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void insertIntoScriptureDatabase(String id, String message, String verses) {
        Log.e("TAG", "Script id " + id);
        ContentValues contentNotificnParams = new ContentValues();
        // The verse reference goes into the "count" column and the scripture text into
        // "scriptures"; the id is the string built by the caller.
        contentNotificnParams.put("id", id);
        contentNotificnParams.put("count", verses);
        contentNotificnParams.put("scriptures", message);

        uri = getContentResolver().insert(ContentDescriptor.ScripturesTable.CONTENT_URI, contentNotificnParams);

        if (uri != null) {
            // The second path segment of the returned uri is read as the inserted row id; it is
            // only logged.
            String idString = uri.getPathSegments().get(1);
            int newId = Integer.parseInt(idString);
            if (newId > 0) {
                Log.e("TAG", "Scripture ID " + newId);
            }
        }
    }

    public void setNotificationAlert(String message, int category) {
        SharedPreferences prefss = getSharedPreferences(getResources().getString(R.string.scrip_empty), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefss.edit();
        // A fixed id means each new notification replaces the previous one instead of adding to
        // it.
        int MY_NOTIFICATION_ID = 1;
        Intent notificationIntent = new Intent(getApplicationContext(), NavigationActivity.class);


        // In the foreground the broadcast reaches NavigationActivity's receiver, which may rebuild
        // the screen shown; the system notification is posted in both cases.
        if (!Common.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent("PushNotification");
            pushNotification.putExtra("category", category);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

        }


        int req;
        if (category == SCRIPTURE) {
            notificationIntent.putExtra("response", "other");
            // isScripture is what that receiver reads to choose between the scripture and the
            // responses screen.
            editor.putString("isScripture", "Yes");
            editor.apply();
            req = 0;

        } else {
            // NavigationActivity acts only on "respo", in onCreate and onNewIntent; "other" leaves
            // its default screen.
            notificationIntent.putExtra("response", "respo");
            editor.putString("isScripture", "No");
            editor.apply();
            req = 1;
        }
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request codes 0 and 1 keep the two kinds as separate PendingIntents. With one shared
        // code, the intents would count as equal despite their different extras, and flags 0 would
        // reuse the existing one with its old "response" extra.
        notificationPendingIntent = PendingIntent.getActivity(getApplicationContext(), req, notificationIntent, 0);
        Spanned result;
        // The message may contain HTML markup; API 24 and later take the explicit mode argument,
        // older versions the one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            result = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(message);
        }


        // Auto-cancel removes the notification once it is tapped; DEFAULT_SOUND turns on only the
        // default sound among the defaults.
        Notification myNotification = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(getResources().getString(R.string.pushNotificationString))
                .setContentText(result).setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(notificationPendingIntent)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_stat_name)
                .build();

        NotificationManager myNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        myNotificationManager.notify(MY_NOTIFICATION_ID, myNotification);
    }


}
