/*
 * Drives SubscriptionActivity: taking the free trial must write it to the device record and move
 * on to login, and subscribing is expected to fail with a billing error and leave the screen as it
 * is.
 */
package org.brivinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.brivinex.Server.ServerUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The subscription screen, its free trial and the refused purchase. */
public class SubscriptionTest extends AppTestBase {

    private SubscriptionActivity open() throws InterruptedException {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        settle();
        return activity;
    }

    @Test
    public void subscription_freeTrialIsRecordedOnceAndOpensLogin() throws Exception {
        SubscriptionActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subscription_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.free_trial).getVisibility());

        activity.findViewById(R.id.free_trial).performClick();
        settle();

        // Reads the device record back from the server to see what the free-trial button stored.
        JSONObject device = ServerUtils.updateDeviceInfo(deviceId());
        assertEquals("1", device.getString("trial"));
        // Integer division truncates, so a seven-day (168 h) end read a moment later gives 167.
        // The 166 to 168 range also allows for an hour gained or lost to a clock change.
        long hours = (device.getLong("subscription_enddate") - System.currentTimeMillis()) / 3_600_000L;
        assertTrue("seven days, give or take a clock change: " + hours, hours >= 166 && hours <= 168);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A new screen for the same device hides the free-trial button once the trial has been
        // taken.
        assertEquals(View.GONE, open().findViewById(R.id.free_trial).getVisibility());
    }

    @Test
    public void subscription_purchaseIsRefusedWhileUnpaid() throws Exception {
        SubscriptionActivity activity = open();
        // No billing service is bound in this test, so the purchase is expected to end in an error
        // dialog rather than a purchase flow.
        activity.findViewById(R.id.subscribe_bn).performClick();
        settle();

        String message = ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Billing service unavailable"));
        // A refused purchase starts no activity, and the subscription layout stays visible.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subscription_layout).getVisibility());
    }
}
