/*
 * One form serves two modes, chosen by the REG_TYPE extra. When the extra equals REG_UPDATE, the
 * screen relabels itself, shows the stored picture and loads the profile through GetProfile, and
 * submit runs updateProfile. Any other value, including a missing extra, makes submit run
 * register. Both paths validate through checkFields, but only register requires a password.
 * register hands its work to AsyncRegister with this activity as the TaskCallback. UpdateProfile
 * saves the profile and only then the password, and stores the accepted values in the APP_NAME
 * preferences.
 */
package org.brivinex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.FileNotFoundException;

import org.brivinex.Server.AsyncRegister;
import org.brivinex.Server.ServerUtils;
import org.brivinex.Server.TaskCallback;
import org.json.JSONObject;

/**
 * Registers a new leader ("1", from the login screen) or, from the drawer's Settings ("0"), shows
 * the leader's profile from the server and saves changes to it and to the password.
 */
public class RegisterActivity extends AppCompatActivity implements TaskCallback {
    /**
     * Tag the two picker launches so onActivityResult can tell a camera result from a gallery
     * result.
     */
    static final int REQUEST_CAMERA = 1, REQUEST_GALLERY = 2;
    EditText nameEditText, emailEditText, phoneEditText, passwordEditText;
    ImageView profileImageView;
    Button submitButton;
    ScrollView scrollView;
    /**
     * Stays null until a picture is picked, and is passed as is to both AsyncRegister and
     * ServerUtils.updateProfile.
     */
    Bitmap profileBitmap;
    /**
     * couponCode is only set in update mode; registration never reads it.
     */
    String registrationType, couponCode;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        scrollView = (ScrollView) findViewById(R.id.registerScrollView);
        nameEditText = (EditText) findViewById(R.id.nameEditText);
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        phoneEditText = (EditText) findViewById(R.id.phoneEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        profileImageView = (ImageView) findViewById(R.id.profileImageView);
        submitButton = (Button) findViewById(R.id.submitButton);
        preferences = getSharedPreferences(GlobalVariable.APP_NAME, Context.MODE_PRIVATE);
        // Null when the extra is absent, which selects registration mode.
        registrationType = getIntent().getStringExtra(GlobalVariable.REG_TYPE);

        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        // The constant-first equals lets a null type fall through to registration without
        // throwing.
        if (GlobalVariable.REG_UPDATE.equals(registrationType)) {
            setTitle(GlobalVariable.SETTINGS);
            submitButton.setText(R.string.saveString);
            passwordEditText.setHint(R.string.newPasswordHint);
            couponCode = Common.getCouponCode(getApplicationContext());
            // decodeFile gives null for an empty or missing path, which leaves the image view
            // without a picture.
            profileImageView.setImageBitmap(BitmapFactory.decodeFile(preferences.getString(GlobalVariable.PROFILE_PIC, "")));
            if (Common.isInternetAvailable(getApplicationContext())) {
                new GetProfile().execute();
            } else {
                showMessage(getResources().getString(R.string.ntwkErrorString));
            }
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalVariable.REG_UPDATE.equals(registrationType)) {
                    updateProfile();
                } else {
                    register();
                }
            }
        });
    }

    private String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Shows what is missing or wrong in the form and returns false; true when it can be posted.
     */
    private boolean checkFields(boolean needPassword) {
        // Name, email and phone are trimmed before the empty check, but the password is checked by
        // raw length. A password of three spaces therefore passes. The checks run in a fixed
        // order: empty fields, email format, network. Only the first failing check's message is
        // shown.
        if (text(nameEditText).isEmpty() || text(emailEditText).isEmpty() || text(phoneEditText).isEmpty()
                || (needPassword && passwordEditText.getText().length() == 0)) {
            showMessage(getResources().getString(R.string.allFieldEmptyString));
        } else if (!Common.isEmailValid(text(emailEditText))) {
            showMessage(getResources().getString(R.string.validEmailString));
        } else if (!Common.isInternetAvailable(getApplicationContext())) {
            showMessage(getResources().getString(R.string.ntwkErrorString));
        } else {
            return true;
        }
        return false;
    }

    private void register() {
        if (checkFields(true)) {
            // The stored token is tried first and Firebase is asked only when it is empty. The
            // result can still be null if Firebase has issued no token yet.
            String regId = Common.retieveFCMID(getApplicationContext());
            if (regId == null || regId.isEmpty()) {
                regId = FirebaseInstanceId.getInstance().getToken();
            }
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The password is sent untrimmed, matching how checkFields counted it.
            new AsyncRegister(getApplicationContext(), this, this, text(nameEditText), passwordEditText.getText().toString(),
                    text(phoneEditText), text(emailEditText), deviceId, profileBitmap, regId, scrollView).execute();
        }
    }

    private void updateProfile() {
        if (checkFields(false)) {
            // An empty password field means the password is left unchanged, because UpdateProfile
            // only resets it when the field is non-empty.
            new UpdateProfile(text(nameEditText), text(phoneEditText), text(emailEditText),
                    passwordEditText.getText().toString()).execute();
        }
    }

    /**
     * Registration succeeded: back to the login screen.
     */
    @Override
    public void done() {
        finish();
    }

    void showMessage(String message) {
        Common.showSnackBarScrollview(getApplicationContext(), scrollView, message);
    }

    private void selectImage() {
        // Choices are later matched by their label text, not by index.
        final CharSequence[] items = {GlobalVariable.TAKE_PHOTO, GlobalVariable.CHOOSE_FROM_GALLERY, GlobalVariable.CANCEL};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(GlobalVariable.ADD_PHOTO);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(GlobalVariable.TAKE_PHOTO)) {
                    // Without an output URI, the camera returns only a small thumbnail in the
                    // "data" extra, which is what the camera branch reads.
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                } else if (items[item].equals(GlobalVariable.CHOOSE_FROM_GALLERY)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_GALLERY);
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling or returning no data keeps any earlier picture in profileBitmap.
        if (resultCode != RESULT_OK || data == null) {
            Toast.makeText(this, GlobalVariable.PICTURE_CANCEL, Toast.LENGTH_SHORT).show();
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            profileBitmap = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQUEST_GALLERY) {
            try {
                // If the stream cannot be opened, profileBitmap keeps its previous value.
                profileBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Shows whatever profileBitmap now holds; this can be null if no picture was ever decoded.
        profileImageView.setImageBitmap(profileBitmap);
    }

    /**
     * Loads the leader's profile from the server into the fields.
     */
    class GetProfile extends AsyncTask<String, String, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            return ServerUtils.getUserInfo(getApplicationContext(), couponCode);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json == null) {
                showMessage(getResources().getString(R.string.ntwkErrorString));
            } else if (GlobalVariable.SERVER_STATUS.equals(json.optString(GlobalVariable.SERVER_STATUS_))) {
                // The reply keys are name, email and phoneno. A missing key fills its field with
                // an empty string.
                nameEditText.setText(json.optString("name"));
                emailEditText.setText(json.optString("email"));
                phoneEditText.setText(json.optString("phoneno"));
            } else {
                showMessage(json.optString("message"));
            }
        }
    }

    /**
     * Saves the profile and, when a new password was typed, changes the password with the stored
     * one as the current password.
     */
    class UpdateProfile extends AsyncTask<String, String, Boolean> {
        String name, phone, email, newPassword;
        JSONObject profileJson, passwordJson;

        UpdateProfile(String name, String phone, String email, String newPassword) {
            this.name = name;
            this.phone = phone;
            this.email = email;
            this.newPassword = newPassword;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // profileJson and passwordJson are kept as fields so that onPostExecute can read both
            // replies on the main thread.
            profileJson = ServerUtils.updateProfile(getApplicationContext(), couponCode, name, phone, email, profileBitmap);
            // The password changes only after the profile was saved; a refused save changes nothing.
            boolean saved = profileJson != null && GlobalVariable.SERVER_STATUS.equals(profileJson.optString(GlobalVariable.SERVER_STATUS_));
            if (saved && !newPassword.isEmpty()) {
                passwordJson = ServerUtils.resetPassword(getApplicationContext(), couponCode, newPassword,
                        preferences.getString(GlobalVariable.PASSWORD, ""));
            }
            // True when every request that was made got a reply. A null profile reply gives false.
            // A refused save gives true, with the password skipped. A saved profile with no new
            // password gives true. A saved profile whose password reply is null gives false.
            return profileJson != null && (!saved || newPassword.isEmpty() || passwordJson != null);
        }

        @Override
        protected void onPostExecute(Boolean replied) {
            if (!replied) {
                showMessage(getResources().getString(R.string.ntwkErrorString));
                return;
            }
            // profileJson is non-null here, because replied can only be true when it is.
            if (!GlobalVariable.SERVER_STATUS.equals(profileJson.optString(GlobalVariable.SERVER_STATUS_))) {
                showMessage(profileJson.optString("message"));
                return;
            }
            // Preferences change only after the server accepted the profile. The picture is
            // written to a file, and its path stored, only when one was picked.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(GlobalVariable.LEADER_NAME, name);
            editor.putString(GlobalVariable.LEADER_PHONE, phone);
            editor.putString(GlobalVariable.LEADER_EMAIL_ID, email);
            if (profileBitmap != null) {
                editor.putString(GlobalVariable.PROFILE_PIC, Common.saveToInternalSorage(getApplicationContext(), profileBitmap));
            }
            editor.apply();
            // A null passwordJson here means no change was attempted, since a missing password
            // reply would already have returned early.
            if (passwordJson == null) {
                showMessage(getResources().getString(R.string.profileUpdatedString));
            } else if (GlobalVariable.SERVER_STATUS.equals(passwordJson.optString(GlobalVariable.SERVER_STATUS_))) {
                // The stored password is updated so the next change sends it as the current
                // password.
                preferences.edit().putString(GlobalVariable.PASSWORD, newPassword).apply();
                // Clearing the field stops a second save from sending the same password change
                // again.
                passwordEditText.setText("");
                showMessage(getResources().getString(R.string.passwordChangedString));
            } else {
                showMessage(passwordJson.optString("message"));
            }
        }
    }
}
