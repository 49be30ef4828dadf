/*
 * Covers the notes and books screens of NavigationActivity. Items posted to the server for a
 * leader's coupon are fetched into the local notes and books tables and shown in list views. New
 * items are added through AddNoteActivity and AddBookActivity. The refresh menu item opens a
 * dialog to delete everything or keep only the newest fifty. Checks compare three views of the
 * same data: the local table read through the content provider, the list adapter's rows, and the
 * server's List_Views listing. Tests seed the server with ServerUtils before opening a screen,
 * then wait with settle() or later() so the fetch can write its rows.
 */
package org.brivinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.brivinex.Server.ServerUtils;
import org.brivinex.backend.StandInBackend;
import org.brivinex.database.ContentDescriptor.BooksTable;
import org.brivinex.database.ContentDescriptor.NOtesTable;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The server's notes and books synced into the local tables; add one; tap; delete all or keep 50. */
public class NotesAndBooksTest extends AppTestBase {

    /**
     * Opens the home screen, picks a drawer item and waits one step so that screen's fetch can
     * land before the caller checks anything.
     */
    private NavigationActivity open(int drawerItem) throws InterruptedException {
        NavigationActivity activity = home("C1");
        choose(activity, drawerItem);
        later(1);
        return activity;
    }

    /** The texts of a local table, newest server id first. */
    private List<String> stored(Uri table, String column) {
        List<String> texts = new ArrayList<>();
        // The CAST makes the sort numeric whatever type the ids are stored as; compared as text,
        // "9" would come before "55" in descending order.
        try (Cursor c = app.getContentResolver().query(table, null, null, null, "CAST(id AS INTEGER) DESC")) {
            while (c.moveToNext()) texts.add(c.getString(c.getColumnIndex(column)));
        }
        return texts;
    }

    private static List<String> shown(ListView list) {
        List<String> texts = new ArrayList<>();
        // Calling getView with a null convertView inflates a fresh row for each position, so every
        // item is read, including ones that would be off screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.scriptTextView)).getText().toString());
        }
        return texts;
    }

    /** The texts the server lists for the leader, newest first. */
    private static List<String> onServer(String coupon, String category) throws Exception {
        // The reply holds the list as a JSON array encoded inside its "message" string, hence the
        // second parse.
        JSONArray items = new JSONArray(post("List_Views", "couponcode", coupon, "category", category).getString("message"));
        List<String> texts = new ArrayList<>();
        // Notes carry their text under "notes" and books under "message".
        for (int i = 0; i < items.length(); i++) texts.add(items.getJSONObject(i).getString(category.equals("Notes") ? "notes" : "message"));
        return texts;
    }

    /** The send times the stand-in keeps for the leader's notes ("notes") or books ("books"); its API does not list them. */
    @SuppressWarnings("unchecked")
    private List<Long> sendTimes(String store, String coupon) throws Exception {
        // Reads by reflection the backend's private field named by store, a map from coupon to
        // items. Each item's private extra() method returns the send time as a string of
        // milliseconds.
        Field field = StandInBackend.class.getDeclaredField(store);
        field.setAccessible(true);
        List<Long> times = new ArrayList<>();
        // Locking on backend keeps this read from overlapping any update that synchronizes on the
        // same object.
        synchronized (backend) {
            for (Object item : ((Map<String, List<?>>) field.get(backend)).get(coupon)) {
                Method extra = item.getClass().getDeclaredMethod("extra");
                extra.setAccessible(true);
                times.add(Long.parseLong((String) extra.invoke(item)));
            }
        }
        return times;
    }

    private static Dialog deleteDialog(NavigationActivity activity) {
        // The refresh menu item is what opens the delete dialog.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        return latestDialog();
    }

    /**
     * Picks a radio option, confirms with OK, and settles so the delete and its server calls
     * finish before the caller checks anything.
     */
    private static void choose(Dialog dialog, int radio) throws InterruptedException {
        dialog.findViewById(radio).performClick();
        dialog.findViewById(R.id.okTextview).performClick();
        settle();
    }

    /**
     * Chooses "keep 50" on a screen holding items 1 to 55; the table, the server and the screen,
     * synced again, then hold items 55 to 6.
     */
    private void keep50(NavigationActivity activity, String coupon, int drawerItem, Uri table, String column,
            String category, int listId, String item) throws Exception {
        Dialog dialog = deleteDialog(activity);
        // With 55 items the keep-50 option is shown; with two notes it is hidden, as the
        // delete-all test checks.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.radio1).getVisibility());
        choose(dialog, R.id.radio1);
        List<String> kept = stored(table, column);
        // Items 1 to 55 sorted newest first lose 1 to 5, so index 0 holds item 55 and index 49
        // holds item 6.
        assertEquals(50, kept.size());
        assertEquals(item + " 55", kept.get(0));
        assertEquals(item + " 6", kept.get(49));
        // The server must list the same fifty items, in the same order.
        assertEquals(kept, onServer(coupon, category));
        // Choosing the drawer item again fetches anew. The list must equal what was kept, so the
        // deleted items must not come back from the server.
        choose(activity, drawerItem);
        later(1);
        assertEquals("synced again", kept, shown(activity.findViewById(listId)));
    }

    /**
     * Builds the add screen from the intent the button started, so it gets the same extras it
     * would get in the app.
     */
    private <T extends AddNoteActivity> T startAdd(NavigationActivity activity, int fab, Class<T> screen) {
        activity.findViewById(fab).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void notes_serverNotesSyncedIntoTableAndTapShowsOne() throws Exception {
        String coupon = logIn("Ann", "ann@church.example");
        ServerUtils.sentNotes(app, coupon, 0L, "Pray daily");
        ServerUtils.sentNotes(app, coupon, 0L, "Read Psalm 23");
        ListView list = open(R.id.notes).findViewById(R.id.noteListView);

        // The later note comes first, both in the table and on screen.
        assertEquals(List.of("Read Psalm 23", "Pray daily"), stored(NOtesTable.CONTENT_URI, "notes"));
        assertEquals(List.of("Read Psalm 23", "Pray daily"), shown(list));
        // Row 1 is the older note, and tapping it shows its text in a dialog.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("Pray daily", dialogMessage());
    }

    @Test
    public void notes_addNoteNeedsTextThenPostsWithItsSendTimeAndRefreshes() throws Exception {
        String coupon = logIn("Ann", "ann@church.example");
        ServerUtils.sentNotes(app, coupon, 0L, "Pray daily");
        NavigationActivity activity = open(R.id.notes);
        AddNoteActivity add = startAdd(activity, R.id.noteAdd, AddNoteActivity.class);

        add.findViewById(R.id.sendButton).performClick();
        // Sending with no text only shows the empty-message snackbar, and the screen stays open
        // for the next attempt.
        assertEquals(text(R.string.emptyMessageString), snackbar(add));

        ((EditText) add.findViewById(R.id.messageEditText)).setText("Fast on Friday");
        add.findViewById(R.id.dateButton).performClick();
        // The chosen date and time are later compared with the send time the backend stored.
        DatePickerDialog date = (DatePickerDialog) latestDialog();
        date.updateDate(2031, Calendar.MARCH, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        add.findViewById(R.id.timeButton).performClick();
        TimePickerDialog time = (TimePickerDialog) latestDialog();
        time.updateTime(18, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.sendButton).performClick();
        settle();

        assertTrue(add.isFinishing());
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(2031, Calendar.MARCH, 14, 18, 30);
        // Index 1 is the note just added, after the seeded one.
        long sent = sendTimes("notes", coupon).get(1);
        // Subtracting sent % 60_000 drops seconds and milliseconds, since the pickers set only
        // hour and minute; for example, 125_400 becomes 120_000.
        assertEquals(chosen.getTimeInMillis(), sent - sent % 60_000);
        // After sending, the notes are fetched again, and each must appear once, newest first.
        assertEquals("refetched without duplicates", List.of("Fast on Friday", "Pray daily"), stored(NOtesTable.CONTENT_URI, "notes"));
        assertEquals(List.of("Fast on Friday", "Pray daily"), shown(activity.findViewById(R.id.noteListView)));
    }

    @Test
    public void notes_withoutNetworkOnlySaysSo() throws Exception {
        String coupon = logIn("Ann", "ann@church.example");
        ServerUtils.sentNotes(app, coupon, 0L, "Pray daily");
        // The network is cut before the screen opens, so the fetch only shows a toast and leaves
        // the table and the list empty.
        noNetwork();
        ListView list = open(R.id.notes).findViewById(R.id.noteListView);

        assertEquals(text(R.string.ntwkErrorString), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), stored(NOtesTable.CONTENT_URI, "notes"));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void notesAndBooks_theFetchNeitherHoldsTheScreenNorOutlivesIt() throws Exception {
        logIn("Ann", "ann@church.example");
        NavigationActivity activity = home("C1");
        choose(activity, R.id.notes);
        // A second must pass while the server does not answer, so neither fetch holds the main
        // thread.
        assertTrue("notes", endsWhileTheServerIsSilent(AppTestBase::oneSecond));
        choose(activity, R.id.books);
        assertTrue("books", endsWhileTheServerIsSilent(AppTestBase::oneSecond));

        // Leaving the notes screen at once and waiting must raise nothing, so a fetch that ends
        // after its screen is gone must not touch that screen.
        choose(activity, R.id.notes);
        choose(activity, R.id.scriptures);
        later(1);
    }

    @Test
    public void notes_deleteAllClearsTableAndServer() throws Exception {
        String coupon = logIn("Ann", "ann@church.example");
        ServerUtils.sentNotes(app, coupon, 0L, "Pray daily");
        ServerUtils.sentNotes(app, coupon, 0L, "Read Psalm 23");
        NavigationActivity activity = open(R.id.notes);

        Dialog dialog = deleteDialog(activity);
        // With only two notes the keep-50 option is hidden, which leaves delete all.
        assertEquals(View.GONE, dialog.findViewById(R.id.radio1).getVisibility());
        choose(dialog, R.id.radio0);

        assertEquals(List.of(), stored(NOtesTable.CONTENT_URI, "notes"));
        assertEquals(List.of(), onServer(coupon, "Notes"));
        assertEquals(0, ((ListView) activity.findViewById(R.id.noteListView)).getAdapter().getCount());
        // A second delete on an empty list shows the no-items message instead of the choice.
        deleteDialog(activity);
        assertEquals(text(R.string.no_items_to_delete), dialogMessage());
    }

    @Test
    public void notes_keep50KeepsTheNewestFiftyLocallyAndOnServer() throws Exception {
        String coupon = logIn("Ann", "ann@church.example");
        // 55 notes is five more than are kept.
        for (int i = 1; i <= 55; i++) ServerUtils.sentNotes(app, coupon, 0L, "Note " + i);
        keep50(open(R.id.notes), coupon, R.id.notes, NOtesTable.CONTENT_URI, "notes", "Notes", R.id.noteListView, "Note");
    }

    @Test
    public void books_addBookPostsItAndTheSyncedListShowsIt() throws Exception {
        String coupon = logIn("Ann", "ann@church.example");
        ServerUtils.sentBooks(app, coupon, 0L, "Mere Christianity");
        NavigationActivity activity = open(R.id.books);
        ListView list = activity.findViewById(R.id.bookListView);
        assertEquals(List.of("Mere Christianity"), shown(list));

        AddBookActivity add = startAdd(activity, R.id.addNote, AddBookActivity.class);
        ((EditText) add.findViewById(R.id.messageEditText)).setText("The Pilgrim's Progress");
        add.findViewById(R.id.sendButton).performClick();
        settle();

        assertTrue(add.isFinishing());
        assertEquals(List.of("The Pilgrim's Progress", "Mere Christianity"), onServer(coupon, "Books"));
        assertEquals(List.of("The Pilgrim's Progress", "Mere Christianity"), shown(list));
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("The Pilgrim's Progress", dialogMessage());
    }

    @Test
    public void books_keep50ThenDeleteAll() throws Exception {
        String coupon = logIn("Ann", "ann@church.example");
        for (int i = 1; i <= 55; i++) ServerUtils.sentBooks(app, coupon, 0L, "Book " + i);
        NavigationActivity activity = open(R.id.books);
        keep50(activity, coupon, R.id.books, BooksTable.CONTENT_URI, "books", "Books", R.id.bookListView, "Book");

        // After keep-50, delete all still clears the table, the server and the list.
        choose(deleteDialog(activity), R.id.radio0);
        assertEquals(List.of(), stored(BooksTable.CONTENT_URI, "books"));
        assertEquals(List.of(), onServer(coupon, "Books"));
        assertEquals(0, ((ListView) activity.findViewById(R.id.bookListView)).getAdapter().getCount());
    }
}
