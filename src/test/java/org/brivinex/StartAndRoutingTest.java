/*
 * Checks where SplashActivity sends the user. Each test builds the splash screen, waits for its
 * server check and reads the next activity it started. Its state comes from three places: the
 * device record set through ServerUtils.updateFreeTrial with an end time one minute ahead or
 * behind, the first-run mark set by Common.checkFirstRun, and the coupon saved in preferences.
 */
package org.brivinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.brivinex.Server.HelpActivity;
import org.brivinex.Server.ServerUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** SplashActivity routes by the server's answer for the device, the first run and the trial. */
public class StartAndRoutingTest extends AppTestBase {

    private Intent splash() throws InterruptedException {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        // Returns null when the splash started nothing, as in the no-network case.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void startAndRouting_newDeviceOnFirstRunOpensHelp() throws Exception {
        Intent next = splash();
        assertEquals(HelpActivity.class.getName(), target(next));
        // The default passed is true, so the test passes only if the extra is explicitly set to
        // false.
        assertEquals(false, next.getBooleanExtra(GlobalVariable.IS_SUBSCRIBED, true));
    }

    @Test
    public void startAndRouting_withoutNetworkOnlySaysSo() throws Exception {
        noNetwork();
        assertNull(splash());
        assertEquals(text(R.string.ntwkErrorString), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startAndRouting_afterFirstRunByDeviceAndTrial() throws Exception {
        // Called before the splash so that it no longer counts as the first run; an unknown device
        // then goes to subscription rather than help.
        Common.checkFirstRun(app);
        assertEquals("never seen", SubscriptionActivity.class.getName(), target(splash()));

        // A trial end one minute ahead counts as a running trial.
        ServerUtils.updateFreeTrial(deviceId(), System.currentTimeMillis() + 60_000);
        assertEquals("trial running, no login", LoginActivity.class.getName(), target(splash()));

        // A saved coupon and profile picture make the splash treat the user as logged in and
        // forward the coupon to the home screen.
        app.getSharedPreferences(GlobalVariable.APP_NAME, 0).edit().putString(GlobalVariable.COUPEN_CODE, "C1")
                .putString(GlobalVariable.PROFILE_PIC, "/data/profile.png").apply();
        Intent home = splash();
        assertEquals("trial running, logged in", NavigationActivity.class.getName(), target(home));
        assertEquals("C1", home.getStringExtra(GlobalVariable.COUPEN_CODE));

        // An end one minute in the past counts as expired; with nothing paid, the user is sent
        // back to subscription.
        ServerUtils.updateFreeTrial(deviceId(), System.currentTimeMillis() - 60_000);
        assertEquals("trial expired, unpaid", SubscriptionActivity.class.getName(), target(splash()));
    }

    @Test
    public void startAndRouting_knownDeviceOnFirstRunOpensHelp() throws Exception {
        // Even a device the server knows goes to help on the first run, so the first-run check
        // comes before the trial state.
        ServerUtils.updateFreeTrial(deviceId(), System.currentTimeMillis() - 60_000);
        assertEquals(HelpActivity.class.getName(), target(splash()));
    }
}
