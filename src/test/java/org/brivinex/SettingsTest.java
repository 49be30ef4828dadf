/*
 * Covers RegisterActivity opened in update mode as the settings screen. Its fields are prefilled
 * from the profile that logIn registered, and submit sends the edits to the server. The tests
 * check the snackbar, the values saved in SharedPreferences and the server's state through
 * ServerUtils calls made directly.
 */
package org.brivinex;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.brivinex.Server.ServerUtils;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The drawer's Settings, the profile on the server and the password. */
public class SettingsTest extends AppTestBase {

    private RegisterActivity open() throws InterruptedException {
        // The REG_UPDATE type opens the form for editing the logged-in profile rather than for a
        // new registration.
        Intent intent = new Intent(app, RegisterActivity.class).putExtra(GlobalVariable.REG_TYPE, GlobalVariable.REG_UPDATE);
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // settle after setup lets the profile load finish before any field is read.
        settle();
        return activity;
    }

    private EditText field(RegisterActivity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    @Test
    public void settings_showsSavesProfileAndChangesPassword() throws Exception {
        String coupon = logIn("Ann", "ann@church.example");
        RegisterActivity activity = open();
        assertEquals("Ann", field(activity, R.id.nameEditText).getText().toString());
        assertEquals("ann@church.example", field(activity, R.id.emailEditText).getText().toString());
        // The test never sets the phone, so "555" must come from the profile that logIn
        // registered.
        assertEquals("555", field(activity, R.id.phoneEditText).getText().toString());

        field(activity, R.id.nameEditText).setText("Ann Lee");
        field(activity, R.id.phoneEditText).setText("777");
        field(activity, R.id.passwordEditText).setText("newsecret");
        activity.findViewById(R.id.submitButton).performClick();

        // Filling the password field makes a successful save report the password change.
        assertEquals(text(R.string.passwordChangedString), snackbar(activity));
        SharedPreferences prefs = app.getSharedPreferences(GlobalVariable.APP_NAME, 0);
        assertEquals("Ann Lee", prefs.getString(GlobalVariable.LEADER_NAME, null));
        assertEquals("777", prefs.getString(GlobalVariable.LEADER_PHONE, null));
        assertEquals("newsecret", prefs.getString(GlobalVariable.PASSWORD, null));
        assertEquals("Ann Lee", ServerUtils.getUserInfo(app, coupon).getString("name"));
        // Logging in with the new password succeeds only if the server stored it.
        assertEquals("Success", ServerUtils.loginData(app, "ann@church.example", "newsecret", deviceId(), "t").getString("status"));
    }

    @Test
    public void settings_showsTheServersRefusals() throws Exception {
        logIn("Ann", "ann@church.example");
        // Registers a second account so that Bob's address is already taken when Ann tries to
        // switch to it.
        ServerUtils.registerDate(app, "Bob", "pw", "556", "bob@church.example", deviceId(), null, "token");
        RegisterActivity activity = open();

        field(activity, R.id.emailEditText).setText("bob@church.example");
        field(activity, R.id.passwordEditText).setText("newsecret");
        activity.findViewById(R.id.submitButton).performClick();
        // The server's refusal text is shown word for word in the snackbar.
        assertEquals("Email already registered", snackbar(activity));
        assertEquals("a refused save changes no password", "Error",
                ServerUtils.loginData(app, "ann@church.example", "newsecret", deviceId(), "t").getString("status"));

        // Overwrites the saved current password, so the next submit sends a wrong one and the
        // server's refusal is expected.
        app.getSharedPreferences(GlobalVariable.APP_NAME, 0).edit().putString(GlobalVariable.PASSWORD, "stale").apply();
        field(activity, R.id.emailEditText).setText("ann@church.example");
        activity.findViewById(R.id.submitButton).performClick();
        assertEquals("Current password is wrong", snackbar(activity));
    }
}
