/*
 * Signs a user in. The login button checks the fields and connectivity, then runs loginDetailSend,
 * which sends the email, password, device id and FCM token through ServerUtils. On a Success
 * status it stores the returned coupon, name and phone with the email and password in preferences
 * and opens NavigationActivity. If no profile.png exists in the app's private BibleLeader
 * directory, it then starts MyNetworkTask to download the profile image and hand it to Common for
 * saving. The forgotten-password link opens a dialog whose email goes to forgotPw. Both tasks
 * share the activity's progress dialog and jsonStatus field.
 */
package org.brivinex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.brivinex.Server.ServerUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Prefix for profile image URLs; it begins with an escaped double quote, which MyNetworkTask
     * strips along with any backslashes before opening the URL.
     */
    static String src = "\"http://app-server.example/images/profiles/";
    /**
     * Smallest screen width, in density-independent pixels, that isTablet treats as a tablet.
     */
    private static final int TABLET_DP = 600;
    Button loginButton, registerBtn;
    JSONObject json;
    EditText emailEditText, passwordEditText;
    LinearLayout loginLinearLayout;
    ConnectivityManager connectivityManager;
    NetworkInfo activeNetworkInfo;
    /**
     * Static, so the coupon from the last successful login stays readable from other classes while
     * the process lives.
     */
    public static String couponCode;
    String msgString, couponCideStr, jsonStatus, deviceId, registerIdString, leaderEmailString, passwordString, imageUrl;
    Intent registerIntent, loginIntent;
    public ProgressDialog mConnectionProgressDialog;
    SharedPreferences.Editor editor;
    SharedPreferences prefss;
    Boolean validEmailBoolean;
    Context context;
    Bitmap bit, myBitmap;
    TextView forgottextview;

    /**
     * Converts the default display's pixel width to dp by dividing by the density, using the width
     * only. For example, 1200 px at density 2.0 gives 600 dp and returns true, while 1080 px at
     * 3.0 gives 360 dp and returns false.
     */
    public static boolean isTablet(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float dp;
        float widthPixels = outMetrics.widthPixels;
        float density = context.getResources().getDisplayMetrics().density;
        dp = widthPixels / density;

        return dp >= TABLET_DP;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginButton = (Button) findViewById(R.id.loginButton);
        registerBtn = (Button) findViewById(R.id.registerBtn);
        emailEditText = (EditText) findViewById(R.id.loginEmailEditText);
        loginLinearLayout = (LinearLayout) findViewById(R.id.loginLinearLayout);
        passwordEditText = (EditText) findViewById(R.id.passwordEditext);
        forgottextview = (TextView) findViewById(R.id.forgottextView);
        context = getApplicationContext();
        // Reuses a token Common already has; otherwise asks Firebase directly and caches only a
        // non-empty result in the APP_NAME_FCM preferences, so a later launch can find it.
        registerIdString = Common.retieveFCMID(getApplicationContext());
        Log.e("gettinginID", "Refreshed token: " + registerIdString);
        if (registerIdString == null || registerIdString.isEmpty()) {
            // getToken can return null before Firebase has issued a token, so the value later sent
            // with the login may still be null.
            registerIdString = FirebaseInstanceId.getInstance().getToken();
            if (registerIdString != null && !registerIdString.isEmpty()) {
                SharedPreferences prefs = getSharedPreferences(
                        GlobalVariable.APP_NAME_FCM, MODE_PRIVATE);
                editor = prefs.edit();
                editor.putString(GlobalVariable.FCM_REGI_ID, registerIdString);
                editor.apply();
            }
        }
        mConnectionProgressDialog = new ProgressDialog(this);
        // The editor field is reassigned here to the appNameStr preferences, and the login click
        // writes the email through it.
        prefss = getSharedPreferences(getResources().getString(R.string.appNameStr), Context.MODE_PRIVATE);
        editor = prefss.edit();
        // ANDROID_ID identifies this device to the server in the login request.
        deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        forgottextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert();
                Log.e("jcvnmc",""+couponCideStr);
            }
        });



        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalVariable.SERVER_DATA_TYPE = 2;
                leaderEmailString = emailEditText.getText().toString();
                passwordString = passwordEditText.getText().toString();
                // Empty-field checks come first; email format and network are checked only when
                // both fields are filled. The else-if chain shows a single message, so two empty
                // fields give allFieldEmptyString rather than two separate messages.
                if (leaderEmailString.length() != 0
                        && passwordEditText.length() != 0) {
                    validEmailBoolean = Common.isEmailValid(leaderEmailString);
                    if (validEmailBoolean) {
                        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        activeNetworkInfo = connectivityManager
                                .getActiveNetworkInfo();
                        if (activeNetworkInfo != null
                                && activeNetworkInfo.isConnected()) {
                            // The email is saved before the request, so it stays stored even if
                            // the login then fails.
                            editor.putString(GlobalVariable.LEADER_EMAIL_ID, leaderEmailString);
                            editor.apply();
                            // A new task is created per click because an AsyncTask instance can
                            // execute only once.
                            new loginDetailSend(leaderEmailString, passwordString,
                                    deviceId, registerIdString).execute();
                        } else {
                            Common.showSnackBar(getApplicationContext(), loginLinearLayout, getResources().getString(R.string.ntwkErrorString));
                        }
                    } else {
                        Common.showSnackBar(getApplicationContext(), loginLinearLayout, getResources().getString(R.string.validEmailString));
                    }
                } else if (leaderEmailString.length() == 0
                        && passwordString.length() == 0) {
                    Common.showSnackBar(getApplicationContext(), loginLinearLayout, getResources().getString(R.string.allFieldEmptyString));
                } else if (leaderEmailString.length() == 0) {
                    Common.showSnackBar(getApplicationContext(), loginLinearLayout, getResources().getString(R.string.emailEmptyString));
                } else if (passwordString.length() == 0) {
                    Common.showSnackBar(getApplicationContext(), loginLinearLayout, getResources().getString(R.string.enterPasswordString));
                }
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                registerIntent = new Intent(LoginActivity.this,
                        RegisterActivity.class);
                registerIntent
                        .putExtra(GlobalVariable.REG_TYPE, GlobalVariable.REG_REGISTER);
                startActivity(registerIntent);
            }
        });
    }

    /**
     * Runs the login request off the main thread; the constructor copies the values read at click
     * time, so later edits to the fields do not change the request in flight.
     */
    class loginDetailSend extends AsyncTask<String, String, Boolean> {

        String email = "";
        String password = "";
        String deviceid_string = "";
        String reg_string = "";

        public loginDetailSend(String leaderEmailString, String passwordString, String deviceId,
                               String registerIdString) {
            email = leaderEmailString;
            password = passwordString;
            deviceid_string = deviceId;
            reg_string = registerIdString;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown here and dismissed first thing in onPostExecute, covering both success and
            // failure.
            mConnectionProgressDialog.setMessage(getResources().getString(R.string.wait));
            mConnectionProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Stores the reply in the activity's json field; a null reply returns false, which
            // onPostExecute reports as a network error.
            json = ServerUtils.loginData(getApplicationContext(), email,
                    password, deviceid_string, reg_string);
            Log.e("TAG", "json LOGIN " + json);
            return json != null;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {

            mConnectionProgressDialog.dismiss();
            String profileFile = "";
            if (isSuccess) {
                try {
                    // A JSONException from any missing key (status, couponcode, profileimage, name
                    // or phoneno) skips the rest of this branch and only prints the stack trace,
                    // so no screen change or message follows.
                    jsonStatus = json.getString("status");
                    if (jsonStatus.equals("Success")) {
                        String my_pass = "";
                        couponCode = json.getString("couponcode");
                        imageUrl = json.getString("profileimage");
                        String name = json.getString("name");
                        String phone_string = json.getString("phoneno");
                        my_pass = password;
                        ContextWrapper cw = new ContextWrapper(context);
                        // getDir creates the BibleLeader directory in app-private storage if
                        // needed; only the path of profile.png is passed on, not the image itself.
                        File directory = cw.getDir("BibleLeader", Context.MODE_PRIVATE);
                        File path = new File(directory, "profile.png");
                        profileFile = path.getPath();
                        loginIntent = new Intent(LoginActivity.this, NavigationActivity.class);
                        loginIntent.putExtra(GlobalVariable.COUPEN_CODE,
                                couponCode);
                        loginIntent.putExtra(
                                GlobalVariable.PROFILE_PIC,
                                profileFile);
                        loginIntent.putExtra("response", "other");

                        //Setting couponcode here to the Shared Preferences
                        SharedPreferences prefs = context.getSharedPreferences(
                                GlobalVariable.APP_NAME, MODE_PRIVATE);
                        // This local editor writes to the APP_NAME preferences, not to the
                        // appNameStr preferences held by the outer editor field.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(GlobalVariable.COUPEN_CODE,
                                couponCode);
                        editor.putString(GlobalVariable.PROFILE_PIC,
                                profileFile);
                        editor.putString(GlobalVariable.LEADER_NAME, name);
                        editor.putString(GlobalVariable.LEADER_PHONE, phone_string);
                        // Uses the activity's leaderEmailString field, which holds the email from
                        // the most recent click.
                        editor.putString(GlobalVariable.LEADER_EMAIL_ID, leaderEmailString);
                        editor.putString(GlobalVariable.PASSWORD, my_pass);
                        editor.apply();


                        // The activity finishes before the image check; the download below still
                        // runs and uses only the application context.
                        startActivity(loginIntent);
                        finish();
                        File file = new File(path.getPath());
                        // When profile.png already exists, no download is made, so the server
                        // image is not fetched while that file remains.
                        if (file.exists() && !file.isDirectory()) {
                            Log.e("TAG", "Profile found");
                        } else {
                            // imageUrl is appended as-is to src, so the URL keeps src's leading
                            // quote until MyNetworkTask removes it.
                            String urlProfImage = src + imageUrl;
                            Log.e("PROFILE", "NOT FOUND " + urlProfImage);
                            MyNetworkTask mAsyncGetJson = new MyNetworkTask(urlProfImage,name,phone_string,my_pass);
                            mAsyncGetJson.execute();
                        }
                    } else {
                        try {
                            // On any non-Success status the server's message is shown; if message
                            // is absent, msgString keeps its earlier value, which is null on first
                            // use.
                            msgString = json.getString("message");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        Common.showSnackBar(getApplicationContext(), loginLinearLayout, msgString);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Common.showSnackBar(getApplicationContext(), loginLinearLayout, getResources().getString(R.string.ntwkErrorString));
            }
        }

    }


    /**
     * Sends the email from the forgot-password dialog to ServerUtils.forgotPassword. Its own json
     * field shadows the activity's, so a stored login response is left untouched.
     */
    class forgotPw extends AsyncTask<String, String, Boolean> {
        JSONObject json;
        String emailIDString = "";

        public forgotPw(String coupon) {
            this.emailIDString = coupon;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mConnectionProgressDialog.setMessage(getResources().getString(R.string.wait));
            mConnectionProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            json = ServerUtils.forgotPassword(emailIDString);
            Log.e("jsonforgot",""+json);
            return json != null;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            mConnectionProgressDialog.dismiss();
            // Checking json here matches isSuccess, since doInBackground returns json != null.
            if (json != null) {
                try {
                    jsonStatus = json.getString("status");
                    if (jsonStatus.equals(GlobalVariable.SERVER_STATUS)) {
                        Common.showSnackBar(getApplicationContext(), loginLinearLayout, getResources().getString(R.string.checkEmailStr));
                    } else if (jsonStatus.equals("Error")) {
                        String msgString = json.getString("message");
                        Common.showSnackBar(getApplicationContext(), loginLinearLayout, msgString);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                mConnectionProgressDialog.dismiss();
                Common.showSnackBar(getApplicationContext(), loginLinearLayout, getResources().getString(R.string.ntwkErrorString));
            }
        }
    }

    /**
     * Builds a non-cancelable dialog holding one email field. Only a non-empty entry starts
     * forgotPw, and unlike the login button this path does not run Common.isEmailValid.
     */
    public void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
// Set up the input
        final EditText input = new EditText(context);
// Input expects an email address
        input.setHint("Email Id");
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);

        builder.setView(input);
        builder.setTitle(R.string.type_email)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The dialog closes first, so the snackbar or progress dialog that
                                // follows appears over the login screen.
                                dialog.cancel();
                                String emailIdStr = input.getText().toString();
                                if (emailIdStr.length() != 0) {
                                    new forgotPw(emailIdStr).execute();
                                } else {
                                    Common.showSnackBar(getApplicationContext(), loginLinearLayout, getResources().getString(R.string.enterEmailId));
                                }
                            }

                        });
        AlertDialog dialog = builder.create();
        // Styling is applied in onShow because the dialog's window and buttons are available only
        // once it is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog) dialog).getWindow().
                        setBackgroundDrawableResource(R.drawable.background);
                Button b = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                b.setTypeface(Typeface.DEFAULT_BOLD);
                b.invalidate();
            }
        });
        dialog.show();


    }

    /**
     * Downloads the profile image after a login and passes the decoded bitmap to
     * Common.saveToInternalSorage; it also copies the name, phone and password given at
     * construction.
     */
    private class MyNetworkTask extends AsyncTask<URL, Void, Bitmap> {
        String profileImageURLString ="";
        String myName ="";
        String myPhone ="";
        String my_password="";

        public MyNetworkTask(String urlProfImage, String name, String phone_string, String my_pass) {
            this.profileImageURLString = urlProfImage;
            this.myName = name;
            this.myPhone = phone_string;
            this.my_password = my_pass;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Bitmap doInBackground(URL... urls) {
            // Removes every backslash and double quote, which clears the escaped quote at the
            // start of src and any JSON-style escaped slashes in the image path.
            String imgStr = profileImageURLString.replace("\\","").replace("\"","");
            Bitmap bitmap = null;
            try {
                URL url = new URL(imgStr);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                myBitmap = BitmapFactory.decodeStream(input);
                String profileFile = Common.saveToInternalSorage(getApplicationContext(), myBitmap);
                Log.e("Saved", "profileFile "+profileFile);
                bitmap = myBitmap;
                input.close();
                connection.disconnect();


            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * The result is not used here, because the save already happened in doInBackground.
         */
        @Override
        protected void onPostExecute(Bitmap result) {

        }
    }


}
