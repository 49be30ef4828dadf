/*
 * Checks the scripture list on the home screen, which is shown newest first, along with its tap
 * dialog and its delete dialog. Scriptures get in two ways: push delivers a JSON payload to
 * NotificationReceiver as a started service, and store inserts rows straight through the content
 * provider's ScripturesTable. storedIds reads the table back sorted by id, so assertions on stored
 * rows compare in id order.
 */
package org.brivinex;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.brivinex.database.ContentDescriptor.ScripturesTable;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The pushed scriptures, newest first; tap shows one; delete all or keep the newest 50. */
public class ScripturesTest extends AppTestBase {

    private void push(String text, String verse) {
        // Text and verse are spliced into the JSON unescaped, so they must contain no quote or
        // backslash or the payload stops parsing.
        String json = "{\"flag\":\"1\",\"Actualmessage\":\"" + text + "\",\"Verse\":\"" + verse + "\",\"Category\":\"Faith\",\"Id\":\"9\"}";
        Intent intent = new Intent(app, NotificationReceiver.class).putExtra("message", json);
        // Creates the receiver and delivers one start command with startId 1, so the push is
        // handled inside the test without a running device.
        Robolectric.buildService(NotificationReceiver.class, intent).create().startCommand(0, 1);
    }

    /**
     * Writes a row directly with id N, reference "Ps N" in the count column and text "Verse N",
     * skipping the push path so ids and counts are under the test's control.
     */
    private void store(int id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("count", "Ps " + id);
        values.put("scriptures", "Verse " + id);
        app.getContentResolver().insert(ScripturesTable.CONTENT_URI, values);
    }

    private List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        // Sorting by id makes the returned list ascending and independent of insertion order; the
        // try closes the cursor.
        try (Cursor c = app.getContentResolver().query(ScripturesTable.CONTENT_URI, null, null, null, "id")) {
            while (c.moveToNext()) ids.add(c.getInt(c.getColumnIndex("id")));
        }
        return ids;
    }

    private static Dialog deleteDialog(NavigationActivity activity) {
        activity.findViewById(R.id.refreshFloatButton).performClick();
        return latestDialog();
    }

    private static String rowText(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.scriptTextView)).getText().toString();
    }

    @Test
    public void scriptures_pushedShownNewestFirstAndTapShowsOne() throws Exception {
        push("For God so loved the world", "John 3:16");
        push("The Lord is my shepherd", "Psalm 23:1");
        ListView list = home("C1").findViewById(R.id.scriptListview);

        assertEquals(2, list.getAdapter().getCount());
        // Psalm was pushed second, so it heads the newest-first list.
        assertEquals("The Lord is my shepherd", rowText(list, 0));
        assertEquals("For God so loved the world", rowText(list, 1));
        list.getAdapter().getView(1, null, list).performClick();
        // The tap dialog shows the text, a space, a line break, then the verse in parentheses
        // after a space.
        assertEquals("For God so loved the world \n (John 3:16)", dialogMessage());
    }

    @Test
    public void scriptures_deleteNeedsAChoiceThenDeletesAll() throws Exception {
        store(1);
        store(2);
        NavigationActivity activity = home("C1");

        Dialog dialog = deleteDialog(activity);
        dialog.findViewById(R.id.okTextview).performClick();
        // OK with no radio chosen only shows the selection snackbar, and both stored rows remain.
        assertEquals(text(R.string.selectionNullStr), snackbar(activity));
        assertEquals(List.of(1, 2), storedIds());

        dialog = deleteDialog(activity);
        // radio0 deletes every row; settle lets the deletion and list refresh finish before the
        // checks.
        dialog.findViewById(R.id.radio0).performClick();
        dialog.findViewById(R.id.okTextview).performClick();
        settle();
        assertEquals(List.of(), storedIds());
        assertEquals(0, ((ListView) activity.findViewById(R.id.scriptListview)).getAdapter().getCount());

        // The table is now empty, so the button shows the no-items message rather than the choice
        // dialog.
        deleteDialog(activity);
        assertEquals(text(R.string.no_items_to_delete), dialogMessage());
    }

    @Test
    public void scriptures_keep50OfferedAboveFiftyAndKeepsTheNewest() throws Exception {
        for (int id = 1; id <= 50; id++) store(id);
        NavigationActivity activity = home("C1");
        Dialog dialog = deleteDialog(activity);
        // At exactly 50 rows keep-50 is hidden; it is offered only once there are more than 50.
        assertEquals("50 items: no keep-50", View.GONE, dialog.findViewById(R.id.radio1).getVisibility());
        dialog.findViewById(R.id.cancelTextview).performClick();

        store(51);
        // Choosing the scriptures entry again reloads the list so that row 51 is counted before
        // the dialog opens.
        choose(activity, R.id.scriptures);
        dialog = deleteDialog(activity);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.radio1).getVisibility());
        dialog.findViewById(R.id.radio1).performClick();
        dialog.findViewById(R.id.okTextview).performClick();
        settle();

        List<Integer> ids = storedIds();
        assertEquals(50, ids.size());
        // Keeping the newest 50 of ids 1 to 51 drops id 1, so the smallest id left is 2.
        assertEquals(2, (int) ids.get(0));
        ListView list = activity.findViewById(R.id.scriptListview);
        assertEquals(50, list.getAdapter().getCount());
        // The list is newest first, so the highest id, 51, heads it.
        assertEquals("Verse 51", rowText(list, 0));

        push("Sing to the Lord a new song", "Psalm 96:1");
        // The push carries an Id of 9, yet the stored row gets id 52 and sorts after the 50 kept
        // rows, at index 50.
        assertEquals("a push after the trim is kept", 52, (int) storedIds().get(50));
    }
}
