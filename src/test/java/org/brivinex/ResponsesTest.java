/*
 * Exercises the responses screen of NavigationActivity against the server. Each test gets a coupon
 * from logIn, posts follower responses under it through "Client_Response", then opens the screen.
 * It then checks the list rows, the dialogs, the snackbar and the server-side count. The activity
 * and coupon fields carry state between the helpers, so coupon must be set before respond,
 * openResponses or onServer run, and openResponses must run before list, shown or deleteDialog.
 */
package org.brivinex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Responses lists the followers' responses, shows one with a reply, deletes all or keeps 50. */
public class ResponsesTest extends AppTestBase {
    private NavigationActivity activity;
    /**
     * Set by logIn at the start of every test; respond, openResponses and onServer all send it, so
     * they fail or hit the wrong account if it is still null.
     */
    private String coupon;

    private void respond(String follower, String message) throws Exception {
        post("Client_Response", "couponcode", coupon, "emailid", follower, "message", message);
    }

    /**
     * Reopens the home screen and picks the responses entry each time, so responses posted after
     * an earlier call only appear once this is called again.
     */
    private void openResponses() throws InterruptedException {
        activity = home(coupon);
        choose(activity, R.id.response);
    }

    private ListView list() {
        return activity.findViewById(R.id.responseListview);
    }

    /**
     * Builds every row through the adapter rather than reading the ListView's children, so all
     * rows are read in adapter order even if they are not laid out on screen.
     */
    private List<String> shown() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            View row = list().getAdapter().getView(i, null, list());
            rows.add(((TextView) row.findViewById(R.id.responseTextView)).getText().toString());
        }
        return rows;
    }

    private int onServer() throws Exception {
        // The fetch reply carries the responses as a JSON array encoded in the "message" string,
        // so it is parsed a second time and only its length is returned; the call name is spelled
        // as the server expects it here.
        return new JSONArray(post("Client_Respose_Fetch", "couponcode", coupon).getString("message")).length();
    }

    /** Opens the delete dialog with the floating button. */
    private Dialog deleteDialog() throws InterruptedException {
        activity.findViewById(R.id.responseRefrah).performClick();
        settle();
        return latestDialog();
    }

    private void ok(Dialog dialog) throws InterruptedException {
        dialog.findViewById(R.id.okTextview).performClick();
        settle();
    }

    @Test
    public void responses_newestFirstAndTapRepliesByEmail() throws Exception {
        coupon = logIn("Ann", "ann@church.example");
        respond("bob@mail.example", "Amen");
        respond("cara@mail.example", "Thank you");
        openResponses();

        // Posted as Amen then Thank you, so the later response must come first in the list.
        assertEquals(Arrays.asList("Thank you", "Amen"), shown());
        list().getAdapter().getView(1, null, list()).performClick();
        // The tapped row's dialog shows the message, a blank line, a "- - " line and then the
        // follower's address.
        assertEquals("Amen\n\n- - \nbob@mail.example", dialogMessage());

        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // The dialog's negative button is expected to start a chooser whose wrapped mail intent is
        // addressed to the tapped follower alone.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList("bob@mail.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
    }

    @Test
    public void responses_deleteAllEmptiesServerAndScreen() throws Exception {
        coupon = logIn("Ann", "ann@church.example");
        respond("bob@mail.example", "Amen");
        respond("cara@mail.example", "Thank you");
        openResponses();

        Dialog dialog = deleteDialog();
        // With only two responses the keep-50 choice stays hidden, so radio0 (delete all) is the
        // only option offered.
        assertEquals("keep 50 is offered only past 50", View.GONE, dialog.findViewById(R.id.radio1).getVisibility());
        dialog.findViewById(R.id.radio0).performClick();
        ok(dialog);

        assertEquals(text(R.string.deleteSuccessStr), snackbar(activity));
        // Checks the server as well as the screen, so an empty list that the server still backs
        // would fail here.
        assertEquals(0, onServer());
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noMssgTextView).getVisibility());
    }

    @Test
    public void responses_keepFiftyPastFiftyKeepsTheNewest() throws Exception {
        coupon = logIn("Ann", "ann@church.example");
        // 52 responses is two past the limit; keeping the newest 50 must drop Response 1 and
        // Response 2.
        for (int i = 1; i <= 52; i++) {
            respond("f" + i + "@mail.example", "Response " + i);
        }
        openResponses();

        Dialog dialog = deleteDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.radio1).getVisibility());
        dialog.findViewById(R.id.radio1).performClick();
        ok(dialog);

        assertEquals(50, onServer());
        List<String> shown = shown();
        assertEquals(50, shown.size());
        // The list is newest first, so the 50 kept run from Response 52 at index 0 down to
        // Response 3 at index 49.
        assertEquals("Response 52", shown.get(0));
        assertEquals("Response 3", shown.get(49));
    }

    @Test
    public void responses_aReplyWithoutResponsesOrAfterTheScreenIsLeft() throws Exception {
        coupon = logIn("Ann", "ann@church.example");
        respond("bob@mail.example", "Amen");
        openResponses();
        // The next reply holds a status but no responses, and the test expects an empty list after
        // the delete rather than a crash.
        answering("{\"status\":\"Success\"}");
        ok(deleteDialog());
        assertEquals(0, list().getAdapter().getCount());

        // A server that never answers is open while the test selects responses and then leaves for
        // help. Closing the socket and settling lets the pending request fail after the screen is
        // gone, and the network-error toast is still expected.
        try (ServerSocket silent = silentServer()) {
            select(activity, R.id.response);
            select(activity, R.id.help);
        }
        settle();
        assertEquals(text(R.string.ntwkErrorString), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void responses_deleteNeedsItemsAndAChoice() throws Exception {
        coupon = logIn("Ann", "ann@church.example");
        openResponses();
        deleteDialog();
        // With nothing posted yet, the delete button shows the no-items message instead of the
        // choice dialog.
        assertEquals(text(R.string.no_items_to_delete), dialogMessage());

        respond("bob@mail.example", "Amen");
        openResponses();
        // OK with neither radio chosen must only show the selection snackbar; the server count and
        // the list both keep the one response.
        ok(deleteDialog());
        assertEquals(text(R.string.selectionNullStr), snackbar(activity));
        assertEquals(1, onServer());
        assertEquals(Arrays.asList("Amen"), shown());
    }
}
