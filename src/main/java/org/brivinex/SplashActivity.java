/*
 * Decides which screen follows launch. onCreate checks connectivity and, when online, runs
 * UpdateDeviceInfo, which sends the device's ANDROID_ID through ServerUtils on a background
 * thread. Its onPostExecute reads several inputs: the stored coupon code and profile picture, the
 * first-run flag, and the billing subscription state. It then branches on the server's "message"
 * and "trial" fields to open HelpActivity, SubscriptionActivity, NavigationActivity or
 * LoginActivity, and finishes itself. The billing check goes through IabHelper, whose setup and
 * inventory query complete asynchronously and write mSubscribed through mGotInventoryListener.
 */
package org.brivinex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import org.brivinex.Server.HelpActivity;
import org.brivinex.Server.ServerUtils;
import org.brivinex.inapputils.IabHelper;
import org.brivinex.inapputils.IabResult;
import org.brivinex.inapputils.Inventory;
import org.brivinex.inapputils.Purchase;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    /**
     * Created by checkSubscriptionStatus; the setup and inventory callbacks return early when it
     * is null.
     */
    IabHelper mHelper;
    static final String SKU_SUBSCRIPTION = "com.bibleleader.monthly";
    /**
     * Stays false until mGotInventoryListener runs, and is set to true only when the inventory
     * holds a purchase for SKU_SUBSCRIPTION.
     */
    boolean mSubscribed = false;

    /**
     * Called by IabHelper when the inventory query started in checkSubscriptionStatus completes.
     * It records whether a purchase for the subscription SKU exists, and on a failed query it logs
     * and leaves mSubscribed unchanged.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.e("TAG", "Failed to query inventory: " + result);
                return;
            }
            Purchase gasPurchase = inventory.getPurchase(SKU_SUBSCRIPTION);


            mSubscribed = (gasPurchase != null);

            // Logging only; the purchase details do not affect mSubscribed or any routing.
            if (gasPurchase != null) {

                Log.e("TAG", "purchase " + gasPurchase.getOriginalJson());
                Log.e("TAG", "purchase " + gasPurchase.getPurchaseTime());
                Log.e("TAG", "Result getResponse" + result.getResponse());
                Log.e("TAG", "Result getMessage" + result.getMessage());
                Log.e("TAG", "Result toString " + result.toString());
                Log.e("TAG", "Result " + result.getResponse());


            }

            if (mSubscribed) {

                Log.e("TAG", "User  HAVE subscription.");

            } else {
                Log.e("TAG", "User DOES NOT HAVE subscription.");
            }


        }
    };

    /**
     * Static, so a value stored by one instance is seen by any other; it is written only by the
     * connection callbacks below.
     */
    private static IInAppBillingService mService;
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Without a connection no server request is made, and the activity stays open showing the
        // network error.
        boolean isConnected = Common.isInternetAvailable(getApplicationContext());

        if (!isConnected) {
            showLongToast(getResources().getString(R.string.ntwkErrorString));
        } else {

            // ANDROID_ID identifies the device to the server; all navigation from this screen is
            // driven by the reply to this request.
            String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            Log.e("TAG", "DEVICE ID : " + android_id);
            UpdateDeviceInfo nameCheck = new UpdateDeviceInfo(android_id);
            nameCheck.execute();
        }
    }

    /**
     * Creates a new IabHelper and starts its asynchronous setup. On success the setup callback
     * starts the inventory query, whose listener sets mSubscribed. The method returns mSubscribed
     * as it stands at the moment of return, so only a result already delivered to
     * mGotInventoryListener is reflected.
     */
    private boolean checkSubscriptionStatus() {
        // compute your public key and store it in base64EncodedPublicKey

        String base64EncodedPublicKey =
                "YOUR_BASE64_ENCODED_PUBLIC_KEY";


        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);

// enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(false);

// Start setup. This is asynchronous and the specified listener
// will be called once setup completes.

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {


                // Oh noes, there was a problem.
                if (!result.isSuccess()) {
                    Log.e("Tag", "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                //also check inventory
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });


        return mSubscribed;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding is attempted only when the connection callback has stored a service.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The toast uses the short duration, but a 9000 ms timer ticking every 1000 ms re-shows it on
     * each tick and once more at the end. This keeps the message visible for roughly nine seconds.
     */
    private void showLongToast(String errMsg) {

        final Toast toast = Toast.makeText(getBaseContext(), errMsg, Toast.LENGTH_SHORT);
        toast.show();
        CountDownTimer countDownTimer = new CountDownTimer(9000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                toast.show();
            }

            @Override
            public void onFinish() {
                toast.show();
            }
        };
        countDownTimer.start();
    }

    /**
     * Both stored values must be non-empty to reach NavigationActivity. For example, an image name
     * with a zero-length coupon code falls through to LoginActivity.
     */
    private void gotoAppHome(String profile_image, String courponCOde) {
        if (courponCOde.length() != 0 && profile_image.length() != 0) {
            Log.e("other", "other");
            Intent loginIntent = new Intent(SplashActivity.this, NavigationActivity.class);
            loginIntent.putExtra("coupencode", courponCOde);
            // The picture string is sent as bytes in the platform default charset.
            loginIntent.putExtra("ProfilePic", profile_image.getBytes());
            loginIntent.putExtra("response", "other");


            startActivity(loginIntent);
        } else {
            Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);


            startActivity(loginIntent);
        }
    }

    /**
     * Sends the device ID to the server in the background, then chooses the next screen from the
     * reply on the main thread.
     */
    private class UpdateDeviceInfo extends AsyncTask<String, String, Boolean> {
        String dev_id_string = "";
        JSONObject json;

        public UpdateDeviceInfo(String android_id) {
            this.dev_id_string = android_id;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Runs off the main thread; a null reply is treated as a failed request.
            json = ServerUtils.updateDeviceInfo(dev_id_string);

            return json != null;

        }

        @Override
        protected void onPostExecute(Boolean user_idin_int) {
            super.onPostExecute(user_idin_int);
            // False means no usable reply, so a network toast is shown and the splash screen is
            // not finished.
            if (user_idin_int) {


                try {
                    // Same preference file and keys that SubscriptionActivity reads when routing
                    // an already subscribed user.
                    SharedPreferences settings = getSharedPreferences("BriviNex", 0);
                    String courponCOde = settings.getString("coupencode", "");
                    String profile_image = settings.getString("ProfilePic", "");


                    Log.e("TAG", "courponCOde "+courponCOde+"\n imageName "+profile_image);
                    boolean isFirstRun = Common.checkFirstRun(getApplicationContext());

                    Log.e("TAG", "isFirstRun : " + isFirstRun);

                    boolean isSubscribed = checkSubscriptionStatus();
                    Log.e("TAG", "isSubscribed : ONE : " + isSubscribed);


                    // The message field arrives as a string holding an integer. Only 1 and 2 are
                    // handled; any other value starts no activity, though the splash screen still
                    // finishes.
                    int message_id = Integer.parseInt(json.getString("message"));
                    switch (message_id) {
                        // First-run users see HelpActivity carrying the subscription flag, and
                        // everyone else goes straight to SubscriptionActivity.
                        case 1:

                            if (isFirstRun) {
                                Intent loginIntent = new Intent(SplashActivity.this, HelpActivity.class);
                                loginIntent.putExtra("isSubscribed", isSubscribed);
                                startActivity(loginIntent);
                            } else {
                                Intent subscribeIntent = new Intent(SplashActivity.this, SubscriptionActivity.class);

                                startActivity(subscribeIntent);
                            }


                            break;


                        case 2:
                            Log.e("TAG", "old user ; check if trial availed or not if not subscribed.");

                            // A trial value of 1 compares the server's end date with the clock;
                            // any other value relies on the billing result alone.
                            int trail = Integer.parseInt(json.getString("trial"));

                            switch (trail) {
                                case 1:
                                    Log.e("TAG", "Trial USed. Compare Stored expirydate");
                                    long current_millis = System.currentTimeMillis();

                                    // Read as epoch milliseconds and compared with the device
                                    // clock. For example, an end date 86,400,000 ms ahead of now
                                    // counts as active, while one equal to now counts as expired
                                    // because the test is strict.
                                    final long current_expiry = Long.parseLong(json.getString("subscription_enddate"));

                                    Log.e("TAG", "current_millis : " + current_millis + "\n current_expiry : " + current_expiry);

                                    if (current_expiry > current_millis) {
                                        Log.e("Expiry", "FAR");
                                        // While the period is active, non-first-run users go home
                                        // without consulting the billing result.
                                        if (isFirstRun) {
                                            Intent loginIntent = new Intent(SplashActivity.this, HelpActivity.class);
                                            loginIntent.putExtra("isSubscribed", isSubscribed);
                                            startActivity(loginIntent);
                                        } else {
                                            gotoAppHome(profile_image, courponCOde);
                                        }
                                    } else {
                                        Log.e("Expiry", "EXPIRED");
                                        if (isFirstRun) {
                                            Intent loginIntent = new Intent(SplashActivity.this, HelpActivity.class);
                                            loginIntent.putExtra("isSubscribed", isSubscribed);
                                            startActivity(loginIntent);
                                        } else {
                                            // After expiry only an active store subscription lets
                                            // the user continue; otherwise SubscriptionActivity
                                            // opens.
                                            Log.e("TAG", "isSubscribed " + isSubscribed);
                                            if (isSubscribed) {

                                                gotoAppHome(profile_image, courponCOde);
                                            } else {
                                                Intent subscribeIntent = new Intent(SplashActivity.this, SubscriptionActivity.class);

                                                startActivity(subscribeIntent);
                                            }

                                        }


                                    }
                                    break;

                                // Same routing as the expired branch, without any end-date
                                // comparison.
                                default:

                                    if (isFirstRun) {
                                        Intent loginIntent = new Intent(SplashActivity.this, HelpActivity.class);
                                        loginIntent.putExtra("isSubscribed", isSubscribed);
                                        startActivity(loginIntent);
                                    } else {
                                        Log.e("TAG", "isSubscribed " + isSubscribed);
                                        if (isSubscribed) {

                                            gotoAppHome(profile_image, courponCOde);
                                        } else {
                                            Intent subscribeIntent = new Intent(SplashActivity.this, SubscriptionActivity.class);

                                            startActivity(subscribeIntent);
                                        }

                                    }
                            }

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Removes the splash screen from the back stack after whichever screen was
                // started.
                finish();
            } else {
                showLongToast(getResources().getString(R.string.ntwkErrorString));
            }
        }
    }
}
