/*
 * Feeds push payloads to NotificationReceiver, started as a service, and checks what follows. Flag
 * "1" stores a scripture in the local table and posts a notification that opens the home screen.
 * Flag "2" posts a notification that opens the responses screen, and it refreshes that screen only
 * while it is shown. The unknown flag, the non-JSON payload and the missing message extra tested
 * here do nothing. The notification's content intent is read back and delivered to
 * NavigationActivity, both at a fresh start and to an instance already running, in front or
 * stopped. A last test starts MyInstanceIDListenerService and checks that the Firebase token lands
 * where LoginActivity reads it.
 */
package org.brivinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brivinex.NavigationFragments.ResponsesFragment;
import org.brivinex.Server.MyInstanceIDListenerService;
import org.brivinex.database.ContentDescriptor;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Pushes, through NotificationReceiver, and the token refresh, through MyInstanceIDListenerService. */
public class PushesTest extends AppTestBase {

    /**
     * The message is pasted in without escaping, so it must contain no double quote or backslash.
     */
    private static String payload(String flag, String message) {
        return "{\"flag\":\"" + flag + "\",\"Actualmessage\":\"" + message + "\",\"Verse\":\"John 3:16\",\"Category\":\"100\",\"Id\":\"7\"}";
    }

    private void push(Intent extras) throws InterruptedException {
        // Delivers one start command carrying the extras, then settles so any background work the
        // service began can finish.
        Robolectric.buildService(NotificationReceiver.class, extras).create().startCommand(0, 1);
        settle();
    }

    private void push(String flag, String message) throws InterruptedException {
        push(new Intent().putExtra("message", payload(flag, message)));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The activity the notification's tap would start. */
    private static Intent opens(Notification notification) {
        // The notification's content intent is a PendingIntent, and the shadow exposes the Intent
        // it wraps.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** The stored scriptures as id|verse|text rows. */
    private List<String> scriptures() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(ContentDescriptor.ScripturesTable.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex(ContentDescriptor.ScripturesTable.ID)) + "|"
                        + c.getString(c.getColumnIndex(ContentDescriptor.ScripturesTable.COUNT)) + "|"
                        + c.getString(c.getColumnIndex(ContentDescriptor.ScripturesTable.SCRIPTURES)));
            }
        }
        return rows;
    }

    private static List<String> rows(ListView list, int textId) {
        List<String> rows = new ArrayList<>();
        // A list with no adapter yet reads as empty instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return rows;
    }

    @Test
    public void pushes_scriptureIsStoredAndNotified() throws Exception {
        push("1", "For God so loved the world");

        // The payload's verse is stored in the count column beside the message text.
        assertEquals(Arrays.asList("1|John 3:16|For God so loved the world"), scriptures());
        Notification notification = notifications().get(0);
        // The notification text is the message followed by the verse in parentheses.
        assertEquals("For God so loved the world(John 3:16)", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = opens(notification);
        assertEquals(NavigationActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("other", opens.getStringExtra("response"));
    }

    @Test
    public void pushes_responseNotificationOpensResponses() throws Exception {
        logIn("Ann", "ann@church.example");
        push("2", "Bob answered");

        // A response push stores no scripture.
        assertTrue(scriptures().isEmpty());
        Notification notification = notifications().get(0);
        assertEquals("Bob answered", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = opens(notification);
        assertEquals("respo", opens.getStringExtra("response"));

        NavigationActivity activity = home(opens);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ResponsesFragment);
        // Index 5 of FRAGMENT_TITLES is the title expected for the responses screen.
        assertEquals(app.getResources().getStringArray(R.array.FRAGMENT_TITLES)[5], activity.getTitle().toString());
    }

    @Test
    public void pushes_responseTapShowsResponsesOnTheOpenHomeScreen() throws Exception {
        String coupon = logIn("Ann", "ann@church.example");
        ActivityController<NavigationActivity> home = Robolectric.buildActivity(NavigationActivity.class, homeIntent(coupon)).setup();
        push("2", "Bob answered");
        Intent opens = opens(notifications().get(0));

        // Pause, new intent, resume is how Android delivers a new intent to an activity in the
        // foreground.
        home.pause().newIntent(opens).resume();
        settle();
        assertTrue("in front", home.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof ResponsesFragment);

        // Switching away first shows that the intent itself brings the responses screen back.
        choose(home.get(), R.id.scriptures);
        // Stopping and saving state before delivery follows the path of an activity brought back
        // from the background.
        home.pause().stop().saveInstanceState(new Bundle()).newIntent(opens).restart().resume();
        settle();
        assertTrue("in the background", home.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof ResponsesFragment);
        assertEquals(app.getResources().getStringArray(R.array.FRAGMENT_TITLES)[5], home.get().getTitle().toString());
    }

    @Test
    public void pushes_unknownFlagOrBadPayloadStoresAndNotifiesNothing() throws Exception {
        // Three bad inputs: an unknown flag, a message that is not JSON, and no "message" extra at
        // all.
        push("3", "Something else");
        push(new Intent().putExtra("message", "not json"));
        push(new Intent().putExtra("other", "no message key"));
        assertTrue(scriptures().isEmpty());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void pushes_scripturePushRefreshesTheShownScriptures() throws Exception {
        NavigationActivity activity = home(logIn("Ann", "ann@church.example"));
        assertTrue(rows(activity.findViewById(R.id.scriptListview), R.id.scriptTextView).isEmpty());

        push("1", "In the beginning");

        ListView list = activity.findViewById(R.id.scriptListview);
        assertEquals(Arrays.asList("In the beginning"), rows(list, R.id.scriptTextView));
    }

    @Test
    public void pushes_responsePushRefreshesOnlyTheShownResponses() throws Exception {
        String coupon = logIn("Ann", "ann@church.example");
        NavigationActivity activity = home(coupon);
        choose(activity, R.id.help);
        Fragment help = activity.getSupportFragmentManager().findFragmentById(R.id.container);

        // The list is filled from the server, so each response is posted there before its push.
        post("Client_Response", "couponcode", coupon, "emailid", "bob@mail.example", "message", "Amen");
        push("2", "Amen");
        // With another screen in front, the push must not replace it.
        assertEquals("another screen stays", help, activity.getSupportFragmentManager().findFragmentById(R.id.container));

        choose(activity, R.id.response);
        post("Client_Response", "couponcode", coupon, "emailid", "cara@mail.example", "message", "Praise");
        push("2", "Praise");
        ListView list = activity.findViewById(R.id.responseListview);
        // The newest response comes first.
        assertEquals(Arrays.asList("Praise", "Amen"), rows(list, R.id.responseTextView));
    }

    @Test
    public void tokenRefresh_storesTheTokenWhereLoginReadsIt() throws Exception {
        // One start command is expected to store the current token.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);

        String token = FirebaseInstanceId.getInstance().getToken();
        // The preferences file and key are named as literals, so the test pins the exact place the
        // token is kept.
        assertEquals(token, app.getSharedPreferences("bibleleaderandroid", 0).getString("FCM_REG_ID", null));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(token, login.registerIdString);
    }
}
