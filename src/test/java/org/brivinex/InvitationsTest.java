/*
 * Each test installs a contacts provider that serves the given addresses and grants READ_CONTACTS
 * when asked. It then logs in, opens the invitations screen, and drives its list, toolbar menu and
 * add dialog. The tests check the rows shown, which positions are ticked, the snackbar text, and
 * the addresses the backend recorded as invited, which are read by reflection. Sends are pointed
 * at a server that answers with an error or stays silent to cover refused and late replies.
 */
package org.brivinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.brivinex.NavigationFragments.NotesFragment;
import org.brivinex.backend.StandInBackend;
import org.brivinex.start.StartApp;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Invitations lists the contacts' addresses, takes more by hand and sends the chosen ones. */
public class InvitationsTest extends AppTestBase {

    /** The device's contacts: email data rows, in the order the provider returns them. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so openInvitations can set the addresses before the app queries the provider;
         * the empty default gives an empty cursor.
         */
        static String[] emails = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the projection the app asks for, in its order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < emails.length; i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // The email column gets the address and every other column gets the row number
                    // counted from 1. With two addresses, the ids are 1 and 2.
                    row[c] = projection[c].equals(ContactsContract.CommonDataKinds.Email.DATA) ? emails[i] : i + 1;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private NavigationActivity activity;
    private String coupon;

    private void openInvitations(boolean granted, String... contacts) throws Exception {
        Contacts.emails = contacts;
        // Registering under the contacts authority makes the app's contact queries reach this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        }
        coupon = logIn("Ann", "ann@church.example");
        activity = home(coupon);
        choose(activity, R.id.invitation);
    }

    private ListView list() {
        return activity.findViewById(R.id.invitationListview);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // A null adapter, before the contacts load, counts as no rows.
        for (int i = 0; list().getAdapter() != null && i < list().getAdapter().getCount(); i++) {
            rows.add((String) list().getAdapter().getItem(i));
        }
        return rows;
    }

    private List<String> checked() {
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            // List positions line up with adapter rows, so position i names row i.
            if (list().isItemChecked(i)) checked.add(rows().get(i));
        }
        return checked;
    }

    private void tap(int position) {
        // The row id passed is the position itself.
        list().performItemClick(list().getAdapter().getView(position, null, list()), position, position);
    }

    private void menu(int itemId) throws InterruptedException {
        shadowOf(activity).clickMenuItem(itemId);
        // settle waits for any send the menu item starts.
        settle();
    }

    private boolean menuShows(int itemId) {
        return ((Toolbar) activity.findViewById(R.id.app_bar)).getMenu().findItem(itemId).isVisible();
    }

    /** Types the address into the add dialog that the floating button opens, and presses OK. */
    private String addByHand(String email) throws InterruptedException {
        activity.findViewById(R.id.invitationFloatButton).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // snackbar settles first, so the message reflects the OK press.
        return snackbar(activity);
    }

    /** The addresses the stand-in backend recorded as invited for the coupon. */
    @SuppressWarnings("unchecked")
    private List<String> invited() throws Exception {
        Field invitations = StandInBackend.class.getDeclaredField("invitations");
        invitations.setAccessible(true);
        synchronized (backend) {
            // Null when nothing was ever sent for the coupon; the last test relies on this.
            return (List<String>) ((Map<?, ?>) invitations.get(backend)).get(coupon);
        }
    }

    @Test
    public void invitations_sendsTheTappedContactsWithTheCoupon() throws Exception {
        openInvitations(true, "bob@mail.example", "cara@mail.example", "dan@mail.example");
        assertEquals(Arrays.asList("bob@mail.example", "cara@mail.example", "dan@mail.example"), rows());

        tap(0);
        tap(2);
        // Requests now go through the proxy port to a server that refuses every send.
        answering("{\"status\":\"Error\",\"message\":\"Try again later\"}");
        menu(R.id.action_send);
        assertEquals("a refused send keeps the rows ticked, as it keeps them queued",
                Arrays.asList("bob@mail.example", "dan@mail.example"), checked());

        // Requests go back to the real backend, so the second send is recorded.
        StartApp.useBackend(backend);
        menu(R.id.action_send);
        assertEquals(text(R.string.emailSendString), snackbar(activity));
        // The addresses are recorded in list order: the first and third rows.
        assertEquals(Arrays.asList("bob@mail.example", "dan@mail.example"), invited());
        assertTrue("rows unchecked after sending", checked().isEmpty());
    }

    @Test
    public void invitations_sendsExactlyTheTickedAfterTapsAndSelectAll() throws Exception {
        openInvitations(true, "bob@mail.example", "cara@mail.example", "dan@mail.example", "eve@mail.example");
        // Trace: tapping row 0 ticks bob, select all ticks all four, tapping row 0 unticks bob and
        // tapping row 1 unticks cara, leaving dan and eve.
        tap(0);
        menu(R.id.action_select_all);
        tap(0);
        tap(1);
        List<String> ticked = checked();
        menu(R.id.action_send);

        assertEquals(Arrays.asList("dan@mail.example", "eve@mail.example"), ticked);
        assertEquals(ticked, invited());
    }

    @Test
    public void invitations_contactsLoadOnceThePermissionIsGranted() throws Exception {
        // The first two addresses differ only in case.
        openInvitations(false, "bob@mail.example", "Bob@Mail.example", "cara@mail.example");
        // Without the permission, the screen asks for it and shows no contacts.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(rows().isEmpty());
        assertEquals(text(R.string.emailaddStr), addByHand("eve@mail.example"));
        assertEquals(Arrays.asList("eve@mail.example"), rows());

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment's callback is called directly, as the grant dialog would call it.
        fragment.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});

        // Loading replaces the list, so the address added by hand is no longer shown.
        assertEquals("one row per address, whatever its case", Arrays.asList("bob@mail.example", "cara@mail.example"), rows());
    }

    @Test
    public void invitations_aSendEndingAfterTheScreenIsLeft() throws Exception {
        openInvitations(true, "bob@mail.example");
        tap(0);
        // The silent server accepts the send and never answers; the socket closes when this block
        // ends, after the screen has changed.
        try (ServerSocket silent = silentServer()) {
            shadowOf(activity).clickMenuItem(R.id.action_send);
            // select does not wait, so the screen is left while the send is still pending.
            select(activity, R.id.notes);
        }
        settle();
        // The failed send arrives after the screen is left; the notes screen must stay shown.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotesFragment);
    }

    @Test
    public void invitations_addByHandChecksTheAddress() throws Exception {
        openInvitations(true, "bob@mail.example");

        // An empty address and a malformed address each get their own message, and neither is
        // added.
        assertEquals(text(R.string.allFieldEmptyString), addByHand(""));
        assertEquals(text(R.string.invalid_email), addByHand("not-an-address"));
        assertEquals(Arrays.asList("bob@mail.example"), rows());

        assertEquals(text(R.string.emailaddStr), addByHand("eve@mail.example"));
        assertEquals(Arrays.asList("bob@mail.example", "eve@mail.example"), rows());
        menu(R.id.action_select_all);
        assertEquals("select all reaches the added row", rows(), checked());
    }

    @Test
    public void invitations_selectAllDeselectAndSendNothing() throws Exception {
        openInvitations(true, "bob@mail.example", "cara@mail.example");
        // At first only select all is shown; after it is used, only deselect is shown.
        assertTrue(menuShows(R.id.action_select_all));
        assertFalse(menuShows(R.id.action_de_select));

        menu(R.id.action_select_all);
        assertEquals(rows(), checked());
        assertFalse(menuShows(R.id.action_select_all));
        assertTrue(menuShows(R.id.action_de_select));

        menu(R.id.action_de_select);
        assertTrue(checked().isEmpty());
        assertTrue(menuShows(R.id.action_select_all));

        menu(R.id.action_send);
        // Sending with nothing ticked shows a message and sends nothing, so the backend has no
        // entry for the coupon.
        assertEquals(text(R.string.email_id_null), snackbar(activity));
        assertNull(invited());
    }
}
