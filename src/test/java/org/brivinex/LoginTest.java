/*
 * Drives LoginActivity under Robolectric by filling the email and password fields and tapping
 * login. On success the test checks that NavigationActivity starts, the leader's details are saved
 * to SharedPreferences and the profile picture is written to a file. Otherwise a snackbar must
 * report empty fields, a malformed email, a wrong password or no network. Accounts are created
 * beforehand with ServerUtils.registerDate, and the login is checked against that account. The
 * forgot-password path opens a dialog, types into the first text field found in it, confirms, and
 * returns the snackbar text.
 */
package org.brivinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.brivinex.Server.ServerUtils;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Logging in, and asking for a new password. */
public class LoginTest extends AppTestBase {

    /**
     * Unlike tapLogin, this waits with settle() before returning, so callers see the finished
     * result of the login request.
     */
    private LoginActivity login(String email, String password) throws InterruptedException {
        LoginActivity activity = tapLogin(email, password);
        settle();
        return activity;
    }

    /**
     * Returns straight after the click while the login request is still running, for tests that
     * control when background work and the main looper run.
     */
    private static LoginActivity tapLogin(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginEmailEditText)).setText(email);
        ((EditText) activity.findViewById(R.id.passwordEditext)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    @Test
    public void logIn_storesLeaderOpensHomeAndSavesPicture() throws Exception {
        // An 8x8 bitmap gives the account a profile picture for the login to download.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ServerUtils.registerDate(app, "Ann", "secret", "555", "ann@church.example", deviceId(), photo, "token");

        LoginActivity activity = login("ann@church.example", "secret");

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), home.getComponent().getClassName());
        // A plain login passes "other" as the response extra, while a response push uses "respo".
        assertEquals("other", home.getStringExtra("response"));
        SharedPreferences prefs = app.getSharedPreferences(GlobalVariable.APP_NAME, 0);
        // The coupon code handed to the home screen must match the one saved in preferences.
        assertEquals(home.getStringExtra(GlobalVariable.COUPEN_CODE), prefs.getString(GlobalVariable.COUPEN_CODE, null));
        assertEquals("Ann", prefs.getString(GlobalVariable.LEADER_NAME, null));
        assertEquals("555", prefs.getString(GlobalVariable.LEADER_PHONE, null));
        assertEquals("secret", prefs.getString(GlobalVariable.PASSWORD, null));
        // The saved path must name a non-empty file, which shows the picture was fetched and
        // written.
        assertTrue("picture downloaded", new File(prefs.getString(GlobalVariable.PROFILE_PIC, "")).length() > 0);
        assertTrue(activity.isFinishing());
        // Building the home screen from that intent must reach its scripture list.
        assertTrue("the home screen starts with that picture", home(home).findViewById(R.id.scriptListview) != null);
    }

    @Test
    public void logIn_opensHomeWithoutWaitingForThePicture() throws Exception {
        ServerUtils.registerDate(app, "Ann", "secret", "555", "ann@church.example", deviceId(),
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "token");
        // Records how many tasks AsyncTask's shared pool has finished, then polls until the count
        // moves. The main looper is run only once the login task has completed.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        LoginActivity activity = tapLogin("ann@church.example", "secret");
        while (pool.getCompletedTaskCount() == done) Thread.sleep(10);

        // Running the queued main-thread work is expected to finish while the server gives no
        // answer, so opening the home screen must not wait on the picture.
        assertTrue(endsWhileTheServerIsSilent(() -> shadowOf(Looper.getMainLooper()).idle()));
        assertEquals(NavigationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logIn_checksFieldsNetworkAndPassword() throws Exception {
        // With both fields empty, the all-fields message takes priority over the email-empty one.
        assertEquals(text(R.string.allFieldEmptyString), snackbar(login("", "")));
        assertEquals(text(R.string.emailEmptyString), snackbar(login("", "secret")));
        assertEquals(text(R.string.enterPasswordString), snackbar(login("ann@church.example", "")));
        // An address without "@" fails the email check.
        assertEquals(text(R.string.validEmailString), snackbar(login("ann.church.example", "secret")));

        ServerUtils.registerDate(app, "Ann", "secret", "555", "ann@church.example", deviceId(), null, "token");
        // A wrong password shows the server's own message text and starts no activity.
        LoginActivity wrong = login("ann@church.example", "wrong");
        assertEquals("Invalid email or password", snackbar(wrong));
        assertNull(shadowOf(wrong).getNextStartedActivity());

        // The network is cut last, because every login after this would fail the same way.
        noNetwork();
        assertEquals(text(R.string.ntwkErrorString), snackbar(login("ann@church.example", "secret")));
    }

    /**
     * Returns the snackbar text shown after confirming the dialog with the given address.
     */
    private String forgot(String email) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.forgottextView).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        editText(dialog.getWindow().getDecorView()).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return snackbar(activity);
    }

    /**
     * A depth-first search that returns the first EditText in child order, or null if there is
     * none. For a view that is not a ViewGroup, the loop condition fails at once.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void forgotPassword_postsTheEmailAndShowsTheAnswer() throws Exception {
        ServerUtils.registerDate(app, "Ann", "secret", "555", "ann@church.example", deviceId(), null, "token");
        // A registered address gets the check-email text, an unknown one gets the server's
        // message, and an empty one gets the enter-email prompt.
        assertEquals(text(R.string.checkEmailStr), forgot("ann@church.example"));
        assertEquals("Email not registered", forgot("bob@church.example"));
        assertEquals(text(R.string.enterEmailId), forgot(""));
    }
}
