/*
 * Sends a registration request off the main thread and shows the outcome on screen. The
 * constructor captures the form values and builds a progress dialog. onPreExecute shows the
 * dialog, and doInBackground passes the values to ServerUtils.registerDate. onPostExecute
 * dismisses the dialog and reads the returned JSON. A "Success" status stores the returned email
 * in private preferences, shows a success snackbar and calls the callback's done() a second later;
 * any other outcome shows a snackbar with the server message or a network error text.
 */
package org.brivinex.Server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ScrollView;

import org.apache.http.entity.mime.MultipartEntity;
import org.brivinex.Common;
import org.brivinex.GlobalVariable;
import org.brivinex.R;
import org.brivinex.RegisterActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncRegister extends AsyncTask<String, String, Boolean> {
    Context mContext;
    private TaskCallback mCallback;
    ProgressDialog progressDialog;
    String name;
    String passWordString;
    String phoneNoString, emailString, deviceID;
    Bitmap profileFile;
    MultipartEntity multipartEntityReg;
    JSONObject json;
    String registerIdString;
    Intent loginIntent;
    Activity activity;
    String jsonStatus;
    String emial;
    ScrollView scrollVieww;

    public AsyncRegister(Context context, RegisterActivity activity, TaskCallback callback, String name, String passWord,
                         String phoneNo, String email, String devId, Bitmap profile, String regId, ScrollView scrollView ) {

        this.mContext = context;
        this.mCallback = callback;

        // The dialog is built on the activity so it can attach to that activity's window.
        progressDialog = new ProgressDialog(activity);

        this.name = name;
        this.passWordString = passWord;
        this.phoneNoString = phoneNo;
        this.emailString = email;
        this.deviceID = devId;
        this.profileFile = profile;
        this.registerIdString = regId;
        this.scrollVieww = scrollView;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog.setTitle(mContext.getResources().getString(R.string.regProgressMsgString));
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean isSuccess;

        // Only a null reply counts as failure. Any non-null object, even one that reports an error
        // status, is stored in json and counts as success, so onPostExecute must still check its
        // status field.
        JSONObject jsonObjReturn = ServerUtils.registerDate(mContext, name, passWordString, phoneNoString, emailString,
                deviceID, profileFile, registerIdString);
        if (jsonObjReturn == null) {
            isSuccess = false;

        } else {
            isSuccess = true;
            json = jsonObjReturn;
        }
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        progressDialog.dismiss();
        String message = null;

        if (isSuccess) {

            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getResources().
                    getString(R.string.appNameStr), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.apply();
            Log.e("TAG", "JSON " + json);

            try {
                // If "status" is missing, jsonStatus stays null and the reply counts as a failure.
                jsonStatus = json.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Putting the literal first avoids a NullPointerException when status was missing.
            if ("Success".equals(jsonStatus)) {

                Common.showSnackBarScrollview(mContext, scrollVieww,
                        mContext.getResources().getString(R.string.registerSuccessString));

                try {
                    // The stored email is the one the server returned, and it overwrites the value
                    // captured from the form.
                    emailString = json.getString("email");
                    editor.putString(GlobalVariable.EMAIL_ID, emailString);
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                emial= sharedPreferences.getString(GlobalVariable.EMAIL_ID, "");
                Log.e("emailjhf",""+ emial);
                // Delaying done() by one second leaves the success snackbar visible before the
                // callback runs. The Handler binds to the looper of the thread running
                // onPostExecute, which is the main thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mCallback.done();
                    }
                }, 1000);

            } else {

                try {
                    // If "message" is missing, message stays null and the network error text shows.
                    message = json.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (message != null) {
                    Common.showSnackBarScrollview(mContext, scrollVieww, message);
                } else {
                    Common.showSnackBarScrollview(mContext, scrollVieww,
                            mContext.getResources().getString(R.string.ntwkErrorString));
                }

            }

        } else {
            // Reached when registerDate returned null, so there is no JSON to read a message from.
            Log.e("TAG", "Error in registration JSON NULL else case ");
            Common.showSnackBarScrollview(mContext, scrollVieww,
                    mContext.getResources().getString(R.string.ntwkErrorString));
        }

    }
}
