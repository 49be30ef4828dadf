/*
 * Builds the help activity with the subscribed extra set to false and then true, clicks continue,
 * and returns the class of the activity it started.
 */
package org.brivinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.brivinex.Server.HelpActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The help screen of the first run. */
public class HelpTest extends AppTestBase {

    private String continueFrom(boolean subscribed) {
        Intent intent = new Intent(app, HelpActivity.class).putExtra(GlobalVariable.IS_SUBSCRIBED, subscribed);
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        activity.findViewById(R.id.continueButton).performClick();
        // Continuing must also finish the help screen.
        assertTrue(activity.isFinishing());
        // Each call builds a new activity, so the started intent read here belongs to this click
        // alone.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void help_continueOpensSubscriptionOrLogin() {
        assertEquals(SubscriptionActivity.class.getName(), continueFrom(false));
        assertEquals(LoginActivity.class.getName(), continueFrom(true));
    }
}
