/*
 * Static helpers with no state of their own. Stored values live in three SharedPreferences files,
 * named APP_NAME, APP_NAME_FCM and APP_NAME_RUN. Of the preference readers here, only
 * checkFirstRun also writes, flipping its flag on the first call. The snackbar variants all end in
 * showSnackBar, which ignores its context.
 */
package org.brivinex;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.Patterns;
import android.view.View;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Static helpers shared by the screens: stored values, checks, snackbars and mail.
 */
public class Common {

    /**
     * The token MyInstanceIDListenerService stores; empty until one is stored.
     */
    public static String retieveFCMID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(GlobalVariable.APP_NAME_FCM, Context.MODE_PRIVATE);
        // Defaults to "", so callers test isEmpty, as RegisterActivity.register does before asking
        // Firebase.
        return prefs.getString(GlobalVariable.FCM_REGI_ID, "");
    }

    public static boolean isEmailValid(String email) {
        // A null address returns false before the matcher runs.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void showSnackBar(Context context, View view, String message) {
        // The context argument is unused; the snackbar attaches to the given view.
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showSnackBarScrollview(Context context, ScrollView scrollView, String message) {
        showSnackBar(context, scrollView, message);
    }

    public static void showSnackBarForCoordinatorLayout(Context context, CoordinatorLayout coordinatorLayout, String message) {
        showSnackBar(context, coordinatorLayout, message);
    }

    /**
     * Writes the picture as profile.png in the app's "BibleLeader" folder, the path LoginActivity
     * stores as ProfilePic, and returns that path.
     */
    public static String saveToInternalSorage(Context context, Bitmap bitmap) {
        // getDir creates the private folder when it does not exist yet.
        File directory = new ContextWrapper(context).getDir("BibleLeader", Context.MODE_PRIVATE);
        File path = new File(directory, "profile.png");
        // The fixed file name means each save overwrites the previous picture. Try-with-resources
        // closes the stream even when compress throws.
        try (FileOutputStream fos = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned whether or not the write succeeded.
        return path.getPath();
    }

    public static String getCouponCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(GlobalVariable.APP_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when no coupon has been stored.
        return prefs.getString(GlobalVariable.COUPEN_CODE, "");
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, both give false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * True only the first time it is asked on this install.
     */
    public static boolean checkFirstRun(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(GlobalVariable.APP_NAME_RUN, Context.MODE_PRIVATE);
        // A missing key counts as a first run. The apply then makes later calls see false. For
        // example, the first call returns true and every later call returns false.
        boolean isFirst = prefs.getBoolean(GlobalVariable.IS_FIRST, true);
        if (isFirst) {
            prefs.edit().putBoolean(GlobalVariable.IS_FIRST, false).apply();
        }
        return isFirst;
    }

    /**
     * Whether SubscriptionActivity has recorded the free trial as taken.
     */
    public static boolean checkFreeTrail(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(GlobalVariable.APP_NAME_RUN, Context.MODE_PRIVATE);
        // Defaults to false while nothing has been recorded.
        return prefs.getBoolean(GlobalVariable.USED_FREE_TRAL, false);
    }

    /**
     * True when no process of this package is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list is treated as being in the background.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            // A process matches when it is foreground and either its name is this package or its
            // package list contains this package.
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && (context.getPackageName().equals(processInfo.processName)
                    || (processInfo.pkgList != null && Arrays.asList(processInfo.pkgList).contains(context.getPackageName())))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens an email chooser to the given address with the text filled in.
     */
    public static void sendMail(Context context, String text, String to) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The rfc822 type makes the chooser offer mail apps.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(emailIntent, "Send mail:");
        // NEW_TASK is required because the context may be an application context rather than an
        // activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
