/*
 * Listens for Firebase instance ID token refreshes and saves each new non-empty token under the
 * FCM_REG_ID key in private shared preferences, where other code can read it later.
 */
package org.brivinex.Server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {


    SharedPreferences.Editor editor;

    /**
     * Called when the InstanceID token is generated or updated; stores the new token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        Log.e("onTokenRefresh", "Refreshed token: " );
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Only whether a token arrived is logged, not the token value.
        Log.e("onTokenRefresh", "Refreshed token received: " + (refreshedToken != null));
        // A null or empty token leaves the previously saved value untouched.
        if (refreshedToken != null && !refreshedToken.isEmpty()) {

            SharedPreferences sharedPreferences = getSharedPreferences("bibleleaderandroid",
                    Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.putString("FCM_REG_ID", refreshedToken);
            editor.apply();

        }


    }


}
