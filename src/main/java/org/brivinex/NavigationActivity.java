/*
 * Hosts the app's home screen, a drawer-driven shell that swaps one fragment at a time into the
 * container view and keeps the toolbar title in step with the screen shown. onCreate shows the
 * scripture screen, or the responses screen when launched with a "respo" extra, and fills the
 * drawer header from the "BriviNex" preferences. currentTAB records the title index of the shown
 * screen. It is saved across recreation and checked by the local push receiver, which is
 * registered in onResume and removed in onPause. Logout starts a background server call, clears
 * the preferences and returns to LoginActivity.
 */
package org.brivinex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.brivinex.NavigationFragments.Adapters.NotesAdapter;
import org.brivinex.NavigationFragments.AnalyticsFragment;
import org.brivinex.NavigationFragments.BooksFragment;
import org.brivinex.NavigationFragments.HelpFragment;
import org.brivinex.NavigationFragments.InvitaionsFragment;
import org.brivinex.NavigationFragments.NotesFragment;
import org.brivinex.NavigationFragments.ResponsesFragment;
import org.brivinex.NavigationFragments.ScriptureFragment;
import org.brivinex.Server.ServerUtils;
import org.json.JSONObject;

public class NavigationActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawerLayout;
    ImageView profileImgView;
    /**
     * Set by each drawer choice before drawer() commits it; drawer() reads this field rather than
     * taking the fragment as a parameter.
     */
    Fragment fragment;
    Bundle bundle;
    ConnectivityManager connectivityManager;
    NetworkInfo activeNetworkInfo;
    /**
     * Index into the FRAGMENT_TITLES array of the screen shown, from 0 for scriptures to 6 for
     * help. changeTitle is its only writer, and the push receiver compares it with 0 and 5.
     */
    int currentTAB = 0;
    /**
     * Static, so the value outlives this activity and is shared by any instance; onCreate sets it
     * from the launch intent's "coupencode" extra, which is null when that extra is missing.
     */
    public static String couponCodeString;
    /**
     * Built in onCreate and registered only between onResume and onPause, so push broadcasts sent
     * while the activity is paused do not reach it.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer button to the drawer; syncState draws the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
            // Marks the first drawer entry checked so the highlighted item matches the scripture
            // screen shown at start.
            navigationView.getMenu().getItem(0).setChecked(true);
            navigationView.setCheckedItem(R.id.home);
        }

        // The scripture fragment is committed first, so a "respo" intent later in onCreate
        // replaces it with the responses fragment rather than the reverse. A recreated activity
        // (after a rotation) keeps the restored fragment and its title.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragment = new ScriptureFragment();
            fragmentTransaction.replace(R.id.container, fragment, getResources().getString(R.string.scriptureString)).commit();
        } else {
            // The field starts at 0 in the new instance, so currentTAB is restored here; without
            // this the title and the receiver's tab checks would assume the scripture screen.
            changeTitle(savedInstanceState.getInt("currentTAB"));
        }

        bundle = getIntent().getExtras();
        if (bundle != null) {
            couponCodeString = bundle.getString("coupencode");
            LoginActivity.couponCode = couponCodeString;

        }
        // The same "BriviNex" store is cleared on logout, so afterwards the header gets no picture
        // path and the default name.
        SharedPreferences preferences = getSharedPreferences("BriviNex", MODE_PRIVATE);
        String profileFile = preferences.getString("ProfilePic", "");
        String myName = preferences.getString(GlobalVariable.LEADER_NAME, "Bible Leader");

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // decodeFile returns null when the path is empty or cannot be decoded, and
        // setImageBitmap(null) then leaves the header image blank.
        Bitmap bmp = BitmapFactory.decodeFile(profileFile);
        if (navigationView != null) {
            View headerView = navigationView.getHeaderView(0);

            profileImgView = (ImageView) headerView.findViewById(R.id.profilePicImg);
            profileImgView.setImageBitmap(bmp);

            TextView myNameTextView = (TextView) headerView.findViewById(R.id.my_name_tv);
            myNameTextView.setText(myName);

        }


        // getStringExtra returns null when the launching intent has no "response" extra; the
        // scripture fragment then stays, as a recreated activity's restored screen does.
        String responsefragmentStr = getIntent().getStringExtra("response");
        Log.e("TAG", "___________" + responsefragmentStr);
        // The savedInstanceState check stops a rotation from switching back to responses after the
        // user has moved to another screen.
        if (savedInstanceState == null && responsefragmentStr != null && responsefragmentStr.length() > 0) {
            if (responsefragmentStr.equals("respo")) {
                changeToResponse();
            }


        }
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("PushNotification")) {
                    // isScripture in the R.string.scrip_empty preferences is written by
                    // NotificationReceiver: "Yes" after a scripture push, "No" after a response
                    // push.
                    SharedPreferences prefss = getSharedPreferences(getResources().getString(R.string.scrip_empty), MODE_PRIVATE);
                    String responsefragmentStr = prefss.getString("isScripture", "");
                    Log.e("enter", "" + responsefragmentStr);
                    // On "Yes" the scripture screen is rebuilt only if it is showing (tab 0).
                    // Otherwise the flag is set back to "Yes" and the responses screen is rebuilt
                    // only if it is showing (tab 5); other tabs are left alone.
                    if (responsefragmentStr.equals("Yes")) {
                        if (currentTAB == 0) {
                            changeToScripture();
                        }
                    } else {
                        SharedPreferences.Editor editor = prefss.edit();
                        editor.putString("isScripture", "Yes");
                        editor.apply();
                        if (currentTAB == 5) {
                            changeToResponse();
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            // Back first closes an open drawer; only when the drawer is shut does it leave the
            // activity.
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();

            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated; returning true still allows the options menu to be shown,
        // with no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        int id = item.getItemId();
        String tag;
        int position;
        // Each screen entry sets fragment, a fragment tag and its FRAGMENT_TITLES index, then
        // calls drawer(). Positions run from 0 to 6 and must stay in step with that array's order.
        if (id == R.id.scriptures) {
            position = 0;
            tag = "Scriptures";
            fragment = new ScriptureFragment();
            drawer(tag, position);

        } else if (id == R.id.notes) {
            position = 1;
            tag = "Notes";
            fragment = new NotesFragment();
            drawer(tag, position);
        } else if (id == R.id.books) {
            position = 2;
            tag = "Books";
            fragment = new BooksFragment();
            drawer(tag, position);


        } else if (id == R.id.invitation) {
            position = 3;
            tag = "Invitations";
            fragment = new InvitaionsFragment();
            drawer(tag, position);

        } else if (id == R.id.analytics) {
            position = 4;
            tag = "Analytics";
            fragment = new AnalyticsFragment();
            drawer(tag, position);

        } else if (id == R.id.response) {
            position = 5;
            tag = "Responses";
            fragment = new ResponsesFragment();
            drawer(tag, position);

        } else if (id == R.id.help) {
            position = 6;
            tag = "HELP";
            fragment = new HelpFragment();
            drawer(tag, position);

        } else if (id == R.id.feedback) {
            // Feedback, logout and settings leave the current fragment and title unchanged.
            sendFeedback();

        } else if (id == R.id.logout_action) {
            showAlert(getApplicationContext(), getResources().getString(R.string.logout_msg));
        } else if (id == R.id.settings) {
            Intent registerIntent = new Intent(this, RegisterActivity.class);
            // This activity stays on the back stack, so returning from RegisterActivity shows the
            // same screen.
            registerIntent.putExtra(GlobalVariable.REG_TYPE, GlobalVariable.REG_UPDATE);
            startActivity(registerIntent);

        } else {
            // Any other menu id falls through to the about dialog, including one added later
            // without its own branch here.
            NotesAdapter.showAlert(this, getResources().getString(R.string.about_description));

        }

        // Returning true marks the tapped item as the selected one in the drawer.
        return true;
    }

    private void sendFeedback() {
        // ACTION_SEND with recipient, subject and body filled in; the chooser lets the user pick
        // which installed app sends it.
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Bible Leaders : Feedback");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Dear Developer,");
        this.startActivity(Intent.createChooser(emailIntent, "Send Feedback:"));

    }

    /**
     * Negative just closes the dialog; positive logs out. Local prefs are cleared and
     * LoginActivity opens once the logout request is sent; without a connection nothing changes.
     */
    public void showAlert(final Context context, String message) {
        // The dialog is built on the activity, not on the context argument, which is used only for
        // the coupon code and the preferences store.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable(false) means back or a tap outside cannot dismiss it, so the user must
        // choose one of the two buttons.
        builder.setTitle(message).setCancelable(false).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        })
                .setPositiveButton(android.R.string.ok, new
                        DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();

                                // check network
                                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                                // getActiveNetworkInfo returns null when no network is active, so
                                // the null check must come before isConnected.
                                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {

                                    String couponString = Common.getCouponCode(context);
                                    Log.e("TAG", "couponString ROSE" + couponString);
                                    UpdateLogout logout = new UpdateLogout(context, couponString);
                                    // execute runs the logout call off the main thread and returns
                                    // at once; the local sign-out below does not wait for the
                                    // server's answer.
                                    logout.execute();
                                } else {
                                    // With no connection this opens another dialog and keeps the
                                    // session; its OK tries the logout again.
                                    showAlert(getApplicationContext(), "Check Your Internet Connection and try again.");
                                    return;
                                }
                                SharedPreferences settings = context.getSharedPreferences("BriviNex", Context.MODE_PRIVATE);
                                // Clears every key in "BriviNex", including the profile picture
                                // path and the leader name, so the next login starts from
                                // defaults.
                                settings.edit().clear().apply();
                                dialog.cancel();

                                Intent i = new Intent(NavigationActivity.this, LoginActivity.class);
                                // CLEAR_TASK with NEW_TASK makes LoginActivity the root of a fresh
                                // task, so back from it cannot return to this screen; finish()
                                // also ends this instance.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                NavigationActivity.this.startActivity(i);
                                NavigationActivity.this.finish();

                            }
                        });
        AlertDialog alert = builder.create();

        // getButton returns null before the dialog is shown, so the bold positive button and the
        // background are applied in onShow.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog alert = (AlertDialog) dialog;

                Button positive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                alert.getWindow().setBackgroundDrawableResource(R.drawable.background);
                positive.setTypeface(Typeface.DEFAULT_BOLD);
                positive.invalidate();
            }
        });
        alert.show();
    }

    /**
     * Callers must assign fragment first. The tag lets the fragment manager find the fragment by
     * name, and changeTitle keeps the title and currentTAB in step with what was committed.
     */
    private void drawer(String tag, int position) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }
        fragmentTransaction.replace(R.id.container, fragment, tag).commit();
        changeTitle(position);


    }

    private void changeTitle(int position) {
        String[] arrayString = getResources().getStringArray(R.array.FRAGMENT_TITLES);
        // position indexes the array directly, so a value at or past the array's length throws
        // ArrayIndexOutOfBoundsException.
        CharSequence title = arrayString[position];
        setTitle(title);

        currentTAB = position;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // registering the receiver for new notification
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("PushNotification"));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the title and currentTAB after recreation.
        outState.putInt("currentTAB", currentTAB);
    }

    /** A response notification's tap reaches the open home screen here (CLEAR_TOP | SINGLE_TOP). */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("respo".equals(intent.getStringExtra("response"))) {
            changeToResponse();
        }
    }

    /**
     * The push receiver calls this only while tab 0 is showing, so the scripture screen is rebuilt
     * in place and the title index stays 0.
     */
    private void changeToScripture() {
            ScriptureFragment.loadData();
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        ScriptureFragment responsesFragment = new ScriptureFragment();
        fr.replace(R.id.container, responsesFragment, getResources().getString(R.string.responsesString)).commit();
        changeTitle(0);

    }

    /**
     * Used at launch, by onNewIntent and by the push receiver; each call builds a new
     * ResponsesFragment and sets the title index to 5.
     */
    private void changeToResponse() {
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        ResponsesFragment responsesFragment = new ResponsesFragment();
        fr.replace(R.id.container, responsesFragment, getResources().getString(R.string.responsesString)).commit();
        changeTitle(5);

    }


    @Override
    protected void onPause() {

        // unregistering the receiver for new notification
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * An inner, non-static task: it uses the activity's content resolver for the device id, so it
     * keeps a reference to this activity while it runs.
     */
    class UpdateLogout extends AsyncTask<String, String, JSONObject> {

        String cop_code = "";
        Context co;

        public UpdateLogout(Context context, String couponString) {
            co = context;
            this.cop_code = couponString;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected JSONObject doInBackground(String... params) {

            // ANDROID_ID identifies this device to the server, together with the coupon code.
            String deviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);


            // Runs on a background thread, so the server call does not block the main thread.
            return ServerUtils.logoutMe(co, deviceId, cop_code);

        }

    }
}
