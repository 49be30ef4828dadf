/*
 * Opens RegisterActivity from the login screen's register button, fills its four fields, taps
 * submit and returns the snackbar text. A photo is chosen through the image view's dialog, where
 * item 0 starts the camera and item 1 the gallery, and the test feeds results back with
 * receiveResult. A successful registration is confirmed by logging in through
 * ServerUtils.loginData and checking the name and picture returned. Failures cover empty or
 * malformed fields, an address already registered, a cancelled pick, a reply without status, and
 * no network.
 */
package org.brivinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.brivinex.Server.ServerUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Registering from the login screen, with a photo from the camera or the gallery. */
public class RegisterTest extends AppTestBase {

    /**
     * The register screen is built from the intent the login screen started, so it receives
     * whatever extras login passed.
     */
    private RegisterActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.registerBtn).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    private String submit(RegisterActivity activity, String name, String email, String phone, String password)
            throws InterruptedException {
        ((EditText) activity.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) activity.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) activity.findViewById(R.id.phoneEditText)).setText(phone);
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText(password);
        activity.findViewById(R.id.submitButton).performClick();
        return snackbar(activity);
    }

    /** Taps the photo and chooses the dialog's item; returns the intent the app started for it. */
    private Intent choosePhoto(RegisterActivity activity, int item) {
        activity.findViewById(R.id.profileImageView).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        // With a null view, the item index serves as both the position and the id.
        dialog.getListView().performItemClick(null, item, item);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void register_postsTheLeaderWithACameraPhotoAndReturnsToLogin() throws Exception {
        RegisterActivity activity = open();
        Intent camera = choosePhoto(activity, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The camera result carries the bitmap under the "data" extra, as ACTION_IMAGE_CAPTURE
        // returns it without an output URI.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        assertEquals(text(R.string.registerSuccessString), submit(activity, "Ann", "ann@church.example", "555", "secret"));
        // Waiting one step lets the return to the login screen take place.
        later(1);
        assertTrue("back to login", activity.isFinishing());

        JSONObject login = ServerUtils.loginData(app, "ann@church.example", "secret", deviceId(), "token");
        assertEquals("Ann", login.getString("name"));
        // A non-empty profileimage shows the photo was sent with the registration.
        assertFalse("photo posted", login.getString("profileimage").isEmpty());
    }

    @Test
    public void register_checksFieldsPhotoResultsAndTheServersAnswer() throws Exception {
        RegisterActivity activity = open();
        assertEquals(text(R.string.allFieldEmptyString), submit(activity, "Ann", "", "555", "secret"));
        assertEquals(text(R.string.validEmailString), submit(activity, "Ann", "ann@", "555", "secret"));

        ServerUtils.registerDate(app, "Ann", "secret", "555", "ann@church.example", deviceId(), null, "token");
        // The upper-cased address must still count as already registered, so the screen must stay
        // open.
        assertEquals("Email already registered", submit(activity, "Ann", "ANN@church.example", "555", "secret"));
        assertFalse(activity.isFinishing());

        Intent gallery = choosePhoto(activity, 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        // A cancelled pick only shows the cancel toast.
        assertEquals(GlobalVariable.PICTURE_CANCEL, ShadowToast.getTextOfLatestToast());

        // A real PNG is written to the cache so the gallery result points at a file that can be
        // decoded.
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertNotNull(((ImageView) activity.findViewById(R.id.profileImageView)).getDrawable());

        // With a reply that lacks a status, the screen shows the network error and stays open.
        answering("{}");
        assertEquals("a reply without status", text(R.string.ntwkErrorString), submit(activity, "Bob", "bob@church.example", "556", "secret"));
        assertFalse(activity.isFinishing());

        // The network is cut last, since every submit after this would fail the same way.
        noNetwork();
        assertEquals(text(R.string.ntwkErrorString), submit(activity, "Bob", "bob@church.example", "556", "secret"));
    }
}
