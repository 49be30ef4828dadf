/*
 * Each test logs in on the backend and opens NavigationActivity with the coupon. It then drives
 * the drawer through AppTestBase helpers and checks the fragment in the container, the title, the
 * intents started and the dialogs shown. The server's view of the login is read by reflection into
 * the backend's private fields. Preferences, the backend and the started intent together show
 * whether log out went through or was cancelled.
 */
package org.brivinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.brivinex.NavigationFragments.AnalyticsFragment;
import org.brivinex.NavigationFragments.BooksFragment;
import org.brivinex.NavigationFragments.HelpFragment;
import org.brivinex.NavigationFragments.InvitaionsFragment;
import org.brivinex.NavigationFragments.NotesFragment;
import org.brivinex.NavigationFragments.ResponsesFragment;
import org.brivinex.NavigationFragments.ScriptureFragment;
import org.brivinex.backend.StandInBackend;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The home screen and its drawer, feedback, log out and about, all from NavigationActivity. */
public class HomeAndDrawerTest extends AppTestBase {

    /** Whether the stand-in backend still counts this device as logged in for the coupon. */
    private boolean deviceLoggedIn(String coupon) throws Exception {
        // The names must match the backend's private fields; if one is renamed, this throws
        // NoSuchFieldException rather than returning false.
        Field leaders = StandInBackend.class.getDeclaredField("leaders");
        leaders.setAccessible(true);
        // Holding the backend's monitor keeps this read from interleaving with backend code
        // synchronized on the same object.
        synchronized (backend) {
            // An unknown coupon gives null here, and the next line then throws a
            // NullPointerException.
            Object leader = ((Map<?, ?>) leaders.get(backend)).get(coupon);
            Field devices = leader.getClass().getDeclaredField("loggedInDevices");
            devices.setAccessible(true);
            return ((Collection<?>) devices.get(leader)).contains(deviceId());
        }
    }

    @Test
    public void homeAndDrawer_headerShowsLeaderAndScripturesFirst() throws Exception {
        String coupon = logIn("Ann", "ann@church.example");
        // An odd 12x7 size lets the header image be identified by its dimensions alone.
        String picture = Common.saveToInternalSorage(app, Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888));
        // Stored before home opens, because the header is filled in during the activity's
        // creation.
        app.getSharedPreferences(GlobalVariable.APP_NAME, 0).edit().putString(GlobalVariable.PROFILE_PIC, picture).apply();

        NavigationActivity activity = home(coupon);

        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("Ann", ((TextView) nav.getHeaderView(0).findViewById(R.id.my_name_tv)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) nav.getHeaderView(0).findViewById(R.id.profilePicImg)).getDrawable()).getBitmap();
        assertEquals("the saved picture", "12x7", shown.getWidth() + "x" + shown.getHeight());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ScriptureFragment);
        // The static coupon field is taken from the intent extra that home passes.
        assertEquals(coupon, NavigationActivity.couponCodeString);
    }

    @Test
    public void homeAndDrawer_startsWithoutTheResponseExtra() throws Exception {
        // Unlike homeIntent, this intent has no "response" extra; the activity must still open on
        // the scriptures screen.
        Intent intent = new Intent(app, NavigationActivity.class).putExtra(GlobalVariable.COUPEN_CODE, logIn("Ann", "ann@church.example"));
        assertTrue(home(intent).getSupportFragmentManager().findFragmentById(R.id.container) instanceof ScriptureFragment);
    }

    @Test
    public void homeAndDrawer_eachItemShowsItsScreenAndTitle() throws Exception {
        NavigationActivity activity = home(logIn("Ann", "ann@church.example"));
        int[] items = {R.id.scriptures, R.id.notes, R.id.books, R.id.invitation, R.id.analytics, R.id.response, R.id.help};
        Class<?>[] screens = {ScriptureFragment.class, NotesFragment.class, BooksFragment.class, InvitaionsFragment.class,
                AnalyticsFragment.class, ResponsesFragment.class, HelpFragment.class};
        // The titles array is indexed in parallel with items and screens, so all three must keep
        // the same order.
        String[] titles = app.getResources().getStringArray(R.array.FRAGMENT_TITLES);
        // Backwards, so that Scriptures replaces another screen rather than the one onCreate shows.
        for (int i = items.length - 1; i >= 0; i--) {
            choose(activity, items[i]);
            // The expected title is passed as the message, so a failure names the screen that
            // broke.
            assertEquals(titles[i], screens[i], activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            assertEquals(titles[i], activity.getTitle().toString());
        }
    }

    @Test
    public void homeAndDrawer_rotationKeepsTheShownScreenAndTitle() throws Exception {
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class,
                homeIntent(logIn("Ann", "ann@church.example"))).setup();
        settle();
        choose(controller.get(), R.id.notes);

        // recreate destroys and rebuilds the activity from its saved state, as a rotation does.
        NavigationActivity rotated = controller.recreate().get();
        settle();
        assertTrue(rotated.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotesFragment);
        // Index 1 of the titles array is the notes title, matching the notes screen chosen above.
        assertEquals(app.getResources().getStringArray(R.array.FRAGMENT_TITLES)[1], rotated.getTitle().toString());
    }

    @Test
    public void feedback_opensEmailChooserToDeveloper() throws Exception {
        NavigationActivity activity = home(logIn("Ann", "ann@church.example"));
        choose(activity, R.id.feedback);

        // Feedback starts a chooser that wraps a send intent instead of starting the mail intent
        // directly.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Arrays.asList("feedback@mail.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
    }

    @Test
    public void about_showsTheAboutText() throws Exception {
        NavigationActivity activity = home(logIn("Ann", "ann@church.example"));
        choose(activity, R.id.about);
        // dialogMessage reads the message view of the latest dialog.
        assertEquals(text(R.string.about_description), dialogMessage());
    }

    @Test
    public void logOut_okPostsLogoutClearsLeaderAndOpensLogin() throws Exception {
        String coupon = logIn("Ann", "ann@church.example");
        NavigationActivity activity = home(coupon);
        // Precondition: logging in registered this device on the server.
        assertTrue(deviceLoggedIn(coupon));

        choose(activity, R.id.logout_action);
        // The confirmation dialog shows the logout message as its title.
        assertEquals(text(R.string.logout_msg), ((TextView) latestDialog().findViewById(R.id.alertTitle)).getText().toString());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle waits for the logout request started by OK.
        settle();

        assertFalse("the server forgot the device's login", deviceLoggedIn(coupon));
        // Log out clears every stored preference, not just the coupon.
        assertTrue(app.getSharedPreferences(GlobalVariable.APP_NAME, 0).getAll().isEmpty());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Both flags are needed so that login starts a new task and the old back stack is cleared.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logOut_cancelKeepsTheSession() throws Exception {
        String coupon = logIn("Ann", "ann@church.example");
        NavigationActivity activity = home(coupon);

        choose(activity, R.id.logout_action);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();

        assertTrue(deviceLoggedIn(coupon));
        // Cancel leaves the stored coupon untouched.
        assertEquals(coupon, Common.getCouponCode(app));
        // Nothing was started and the activity stays open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
