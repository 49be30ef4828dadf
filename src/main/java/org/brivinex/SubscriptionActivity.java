/*
 * Shows the subscribe and free-trial options and routes the user onward. When online, onCreate
 * builds an IabHelper whose asynchronous setup starts an inventory query. A subscription already
 * owned skips this screen and opens NavigationActivity or LoginActivity; otherwise the options
 * layout is revealed. The subscribe button launches the store purchase flow, whose result returns
 * through onActivityResult to the helper and then to mPurchaseFinishedListener. The free-trial
 * button sends a seven-day end time to the server in UpdateFreeTrial, then records the trial
 * locally and opens LoginActivity.
 */
package org.brivinex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Calendar;

import org.brivinex.Server.ServerUtils;
import org.brivinex.inapputils.IabHelper;
import org.brivinex.inapputils.IabResult;
import org.brivinex.inapputils.Inventory;
import org.brivinex.inapputils.Purchase;
import org.json.JSONObject;

public class SubscriptionActivity extends AppCompatActivity {
    // Debug tag, for logging
    static String TAG = "TAG";
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    /**
     * Product ID used both for the inventory lookup and for the purchase flow; SplashActivity
     * checks the same ID.
     */
    static final String SKU_SUBSCRIPTION = "com.bibleleader.monthly";
    boolean mSubscribed = false;
    Button subscribeButton, freeTrialButton;
    IabHelper mHelper;
    /**
     * Created in UpdateFreeTrial.onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * Hidden until the inventory query answers, so a user who already owns the subscription never
     * sees the options.
     */
    LinearLayout subscLayout;

    public static boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        Log.e(TAG, "payload " + payload);


        return true;
    }

    /**
     * Runs when the inventory query ends. On failure the options are revealed along with a network
     * alert, so the user can still act. With a subscription the user is routed on and this
     * activity finishes; without one the options are shown.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {


            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                subscLayout.setVisibility(View.VISIBLE);
                Log.e(TAG, "Failed to query inventory: " + result);
                complain(getResources().getString(R.string.ntwkErrorString));
                return;
            }


            Purchase subscPurchase = inventory.getPurchase(SKU_SUBSCRIPTION);


            mSubscribed = (subscPurchase != null);

            if (subscPurchase != null) {
                Log.e("TAG", "purchase " + subscPurchase.getOriginalJson());
                Log.e("TAG", "purchase " + subscPurchase.getPurchaseTime());
                Log.e("TAG", "Result getResponse" + result.getResponse());

                Log.e("TAG", "Result getMessage" + result.getMessage());
                Log.e("TAG", "Result toString " + result.toString());
                Log.e("TAG", "Result " + result.getResponse());


            }

            if (mSubscribed) {
                subscLayout.setVisibility(View.GONE);
                Log.e(TAG, "User " + (mSubscribed ? "HAS" : "DOES NOT HAVE") + " subscription.");
                // Same preference file and keys as SplashActivity. Both values non-empty opens
                // NavigationActivity with the picture as bytes; otherwise LoginActivity opens.
                SharedPreferences settings = getSharedPreferences("BriviNex", 0);
                String courponCOde = settings.getString("coupencode", "");
                String profile_image = settings.getString("ProfilePic", "");
                if (courponCOde.length() != 0 && profile_image.length() != 0) {
                    Intent loginIntent = new Intent(SubscriptionActivity.this, NavigationActivity.class);
                    loginIntent.putExtra("coupencode", courponCOde);
                    loginIntent.putExtra("ProfilePic", profile_image.getBytes());
                    loginIntent.putExtra("response", "other");
                    startActivity(loginIntent);
                    finish();
                } else {
                    Intent loginIntent = new Intent(SubscriptionActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                    finish();
                }
            } else {
                subscLayout.setVisibility(View.VISIBLE);
                Log.e(TAG, "User " + (mSubscribed ? "HAS" : "DOES NOT HAVE") + " subscription.");


            }
        }
    };

    /**
     * Receives the outcome of launchPurchaseFlow by way of handleActivityResult. A failure shows
     * the result text in an alert, and a success for any other SKU does nothing.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;
            if (result.isFailure()) {
                complain("" + result);
                return;
            }

            if (purchase.getSku().equals(SKU_SUBSCRIPTION)) {

                Log.e("TAG", "expiryTimeMillis " + purchase.getPurchaseTime());
                Log.e("TAG", "purchase " + purchase.getOriginalJson());
                Log.e("TAG", "Result getResponse" + result.getResponse());
                Log.e("TAG", "Result getMessage" + result.getMessage());
                Log.e("TAG", "Result toString " + result.toString());
                Log.e("TAG", "Result " + result.getResponse());


                alert("Thank you for subscribing !");
                mSubscribed = true;

                Intent loginIntent = new Intent(SubscriptionActivity.this, LoginActivity.class);
                // Together these flags start LoginActivity as the root of a new task, clearing the
                // activities already in the current task.
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginIntent);
                finish();
            }

        }
    };







    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        subscribeButton = (Button) findViewById(R.id.subscribe_bn);
        freeTrialButton = (Button) findViewById(R.id.free_trial);
        subscLayout=(LinearLayout)findViewById(R.id.subscription_layout);
        // Stays hidden until mGotInventoryListener decides whether the options should appear.
        subscLayout.setVisibility(View.GONE);


        // A recorded free-trial use hides the trial button; otherwise the button is shown.
        boolean hasUsedFreeTrail = Common.checkFreeTrail(getApplicationContext());
        if (hasUsedFreeTrail) {
            freeTrialButton.setVisibility(View.GONE);

        } else {
            freeTrialButton.setVisibility(View.VISIBLE);
        }


        String base64EncodedPublicKey =
                "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Offline, no helper is created and mHelper stays null; the layout stays hidden and only
        // an alert is shown.
        boolean isConnected = Common.isInternetAvailable(getApplicationContext());

        if (isConnected) {
            mHelper = new IabHelper(this, base64EncodedPublicKey);

// enable debug logging (for a production application, you should set this to false).
            mHelper.enableDebugLogging(true);

// Start setup. This is asynchronous and the specified listener
// will be called once setup completes.

            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {


                    // Oh noes, there was a problem.
                    if (!result.isSuccess()) {
                        complain("Problem setting up in-app billing: " + result);
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;

                    //also check inventory

                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            });
        } else {
            complain(getResources().getString(R.string.ntwkErrorString));
        }
        freeTrialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

//get device id here
                String android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                Log.e("TAG", "DEVICE ID : " + android_id);
                // The device ID is sent to the server together with the computed trial end time.
                UpdateFreeTrial nameCheck = new UpdateFreeTrial(android_id);
                nameCheck.execute();


            }
        });
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checked on each tap before a purchase is launched; the developer payload passed
                // along is empty.
                if (!mHelper.subscriptionsSupported()) {
                    String message = "Subscriptions not supported on your device yet. Sorry!";
                    complain(message);


                } else {


                    String payload = "";


                    // If the helper throws IllegalStateException, the user is asked to retry and
                    // flagEndAsync is called so that a later tap can start the flow again.
                    if (mHelper != null) try {
                        mHelper.launchPurchaseFlow(SubscriptionActivity.this, SKU_SUBSCRIPTION, "subs",
                                RC_REQUEST, mPurchaseFinishedListener, payload);
                    } catch (IllegalStateException e) {
                        Toast.makeText(SubscriptionActivity.this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
                        mHelper.flagEndAsync();
                    }

                }


            }
        });
    }


    /**
     * Every error path in this activity goes through complain, which just shows the message in an
     * alert with a single OK button.
     */
    void complain(String message) {
        alert(message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // very important:
        if (mHelper != null) {
            mHelper.dispose();

            mHelper = null;
        }
    }

    /**
     * Results must be forwarded to the helper so the purchase started with RC_REQUEST reaches
     * mPurchaseFinishedListener; anything the helper does not handle goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null) return;
        // Pass on the activity result to the helper for handling
        if (!(mHelper.handleActivityResult(requestCode, resultCode, data))) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Records trial use under "usedFreetrial" in the BibleleaderFirstRun preferences; apply writes
     * to disk asynchronously.
     */
    private void usedFreeTrial() {
        SharedPreferences settings = getSharedPreferences("BibleleaderFirstRun", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("usedFreetrial", true);
        editor.apply();
    }


    /**
     * Sends the trial end time to the server off the main thread, with a progress dialog shown
     * until the reply arrives.
     */
    private class UpdateFreeTrial extends AsyncTask<String, String, Boolean> {
        JSONObject json;
        String dev_id_string = "";
        long time_millis;

        public UpdateFreeTrial(String android_id) {
            this.dev_id_string = android_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SubscriptionActivity.this);
            progressDialog.setTitle("Please wait...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Calendar cal = Calendar.getInstance();
            // The end time is now plus seven calendar days in the device's time zone. For example,
            // now = T ms gives about T + 604,800,000 ms, shifted by an hour if a daylight-saving
            // change falls in between.
            cal.add(Calendar.DATE, 7);
            this.time_millis = cal.getTimeInMillis();

            Log.e("TAG", "time_millis " + time_millis);
            json = ServerUtils.updateFreeTrial(dev_id_string, time_millis);

            // A null reply from the server counts as failure.
            return json != null;

        }

        @Override
        protected void onPostExecute(Boolean user_idin_int) {
            super.onPostExecute(user_idin_int);
            progressDialog.dismiss();
            // Only after a reply is the trial recorded locally and LoginActivity opened; on
            // failure the alert joins the failure text with the network error string, and this
            // screen stays open.
            if (user_idin_int) {
                usedFreeTrial();
                Intent loginIntent = new Intent(SubscriptionActivity.this, LoginActivity.class);


                startActivity(loginIntent);
                finish();

            } else {
                String message = "Free trial setup failed. ";
                message = message + getResources().getString(R.string.ntwkErrorString);
                complain(message);

            }
        }
    }

}
