/*
 * Shows the responses tied to the stored coupon code in a list and lets the user delete them on
 * the server. On creation, if a network is connected, a getResponse task fetches a JSON reply, and
 * createJsonResponseArrayList turns its "message" array into the shared static list behind the
 * adapter. The floating button opens a two-choice dialog: one choice runs deleteServerData, the
 * other runs deleteServerFiftyData and is shown only past 50 items. Every OK tap then queues a
 * reload. The list, adapter, layout, preferences and context are static so the static delete tasks
 * can reach them without a fragment reference.
 */
package org.brivinex.NavigationFragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.brivinex.Common;
import org.brivinex.GlobalVariable;
import org.brivinex.NavigationFragments.Adapters.NotesAdapter;
import org.brivinex.NavigationFragments.Adapters.ResponseAdapter;
import org.brivinex.R;
import org.brivinex.Server.ResponseClass;
import org.brivinex.Server.ServerUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponsesFragment extends Fragment {
    /**
     * Shared by the fetch, parse and delete paths. createJsonResponseArrayList appends to and
     * returns this same object, so it is never replaced by a different list.
     */
    static ArrayList<ResponseClass> responseArraylist = new ArrayList<>();
    static ResponseAdapter responseAdapter;
    static SharedPreferences preferences;
    static JSONArray responseArray;
    /**
     * Last server reply, written by getResponse in the background and read back in its
     * onPostExecute.
     */
    static JSONObject json;
    static CoordinatorLayout responseCoLayout;
    static Context context;
    ListView responseListview;
    LinearLayout responseLayout;
    SharedPreferences sharedPreferences;
    String couponCodeString;
    ProgressDialog mConnectionProgressDialog;
    String jsonStatus = "";
    TextView noMessageTextView;
    NetworkInfo activeNetworkInfo;
    ConnectivityManager connectivityManager;
    /**
     * Size threshold above which the second delete option becomes visible in the dialog.
     */
    Integer databaseCount = 50;

    FloatingActionButton responseActionButton;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_coordinator_responses, container, false);
        // Stored in a static field so the static delete tasks can read preferences and resources
        // after this method returns.
        context = getActivity();
        //inflate view
       noMessageTextView = (TextView) rootView.findViewById(R.id.noMssgTextView);
       sharedPreferences = context.getSharedPreferences("BriviNex", Context.MODE_PRIVATE);
        mConnectionProgressDialog = new ProgressDialog(getActivity());

        // Coupon code sent with the fetch. The delete tasks read the same key again from the
        // static preferences instead of using this field.
        couponCodeString = sharedPreferences.getString("coupencode", "");

        responseListview =  (ListView)rootView.findViewById(R.id.responseListview);
        responseLayout = (LinearLayout) rootView.findViewById(R.id.responseLayout);
        responseCoLayout = (CoordinatorLayout) rootView.findViewById(R.id.responseCoLayout);
        responseActionButton = (FloatingActionButton) rootView.findViewById(R.id.responseRefrah);
        preferences = context.getSharedPreferences("BriviNex", Context.MODE_PRIVATE);

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // Connectivity is checked only once, when the view is created. Without a network, only a
        // toast appears, and the list stays empty until a later reload succeeds.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            new getResponse(getActivity()).execute();
        }else{
            Toast.makeText(getActivity(), getResources().getString(R.string.ntwkErrorString),Toast.LENGTH_LONG).show();
        }

        responseActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button always opens the delete dialog, but only when there is something
                // loaded. An empty list, before any fetch has succeeded, gets an alert instead.
                if(responseArraylist.size() == 0){
                    NotesAdapter.showAlert(getActivity(), getResources().getString(R.string.no_items_to_delete));
                }
                else {
                        showRadioButtonDialog();
                }
            }
        });

        return rootView;
    }
    private void showRadioButtonDialog() {

        // custom dialog
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout values are filled in now but applied only after show(), at the end of the
        // method.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.setContentView(R.layout.radiobutton_dialog);
        final RadioButton radio0 = (RadioButton) dialog.findViewById(R.id.radio0);
        final RadioButton radio1 = (RadioButton) dialog.findViewById(R.id.radio1);
        TextView okTextView = (TextView) dialog.findViewById(R.id.okTextview);
        TextView cancelTExtview = (TextView) dialog.findViewById(R.id.cancelTextview);
        TextView deleteAllTextView = (TextView) dialog.findViewById(R.id.deleteAll);

        TextView del50TExtview = (TextView) dialog.findViewById(R.id.deletefift);
        TextView delSureTExtview = (TextView) dialog.findViewById(R.id.deleteSure);
        delSureTExtview.setText(getResources().getString(R.string.deleteSureStringResponse));
        // With a list of 51 or more, the second option is revealed. At 50 or fewer, only the first
        // radio button can be checked.
        if (responseArraylist.size() > databaseCount)
        {
            del50TExtview.setVisibility(View.VISIBLE);
            radio1.setVisibility(View.VISIBLE);
        }

        // Each listener unchecks the other button. This keeps at most one checked and leaves
        // GlobalVariable.DELETE_TYPE equal to the last one chosen.
        radio0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    GlobalVariable.DELETE_TYPE = "1";
                    radio1.setChecked(false);
                }
            }
        });

        radio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    GlobalVariable.DELETE_TYPE = "2";
                    radio0.setChecked(false);
                }
            }
        });

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DELETE_TYPE is global and keeps its value between dialogs, so a checked button
                // is required before it is trusted.
                if (radio0.isChecked() || radio1.isChecked()) {
                    if (GlobalVariable.DELETE_TYPE.equals("1")) {
                        //calling aysnc task to delete data
                        new deleteServerData().execute();

                    }
                    if (GlobalVariable.DELETE_TYPE.equals("2")) {
                        // Checked again because the list may have changed since the dialog opened.
                        // At exactly 50 items, a snackbar reports the limit instead of deleting.
                        if (responseArraylist.size()>databaseCount) {
                            new deleteServerFiftyData().execute();
                        }
                        else {
                            Common.showSnackBarForCoordinatorLayout(getActivity(), responseCoLayout, getResources().getString(R.string.limitNotReachedStr));
                        }

                    }

            } else {
                    Common.showSnackBarForCoordinatorLayout(getActivity(), responseCoLayout, getResources().getString(R.string.selectionNullStr));

            }

                // Runs on every OK tap, even with no selection. Tasks started with execute() share
                // a serial executor, so this fetch's background work starts after any delete
                // queued just above.
                new getResponse(getActivity()).execute();
                dialog.cancel();
            }
        });

        cancelTExtview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });


        dialog.show();
        //This makes the dialog take up the full width
        window.setAttributes(lp);
    }

    /**
     * Parses json's "message" string as a JSON array. Each element gives a ResponseClass with its
     * "message" and its "emailid" as the follower. Items are appended, so callers clear the list
     * first if they want only the new data. For example, a message of
     * [{"message":"hi","emailid":"x"}] adds one entry with message "hi" and follower "x".
     */
    public static ArrayList<ResponseClass> createJsonResponseArrayList(JSONObject json)
    {
        try {
            responseArray = new JSONArray(json.getString("message"));
        } catch (JSONException e) {
            // A missing or non-array message adds nothing.
            responseArray = new JSONArray();
            e.printStackTrace();
        }
        // A field missing from one element is logged, and a ResponseClass is still added with
        // whatever was set before the failure.
        for (int i = 0; i < responseArray.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = responseArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ResponseClass responsesClass = new ResponseClass();
            try {
                assert jsonObject != null;
                responsesClass.setMessage(jsonObject.getString("message"));
                responsesClass.setFollower(jsonObject.getString("emailid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            responseArraylist.add(responsesClass);
        }
        return responseArraylist;

    }

    /**
     * Fetches the responses for couponCodeString and rebuilds the list behind a progress dialog.
     * It is started on creation and after every OK tap in the delete dialog.
     */
    class getResponse extends AsyncTask<String, String, Boolean> {
        Context co_Context;
        public getResponse(Context co) {
            co_Context = co;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The same ProgressDialog instance is reused by every run and dismissed on each path
            // of onPostExecute.
            mConnectionProgressDialog.setMessage(getResources().getString(R.string.wait));
            mConnectionProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.e("coucm,c", "" + couponCodeString);
            json = ServerUtils.getResponse(co_Context, couponCodeString);
            Log.e("json","" + json );

            // Only a null reply counts as failure here. The status field is checked later on the
            // UI thread.
            return json != null;
        }

        @Override
        protected void onPostExecute(Boolean result1) {
            if (result1) {


                if (json != null) {

                    try {
                        // If "status" is missing, jsonStatus keeps its earlier value. It starts as
                        // "" and never matches "Success" on a first run.
                        jsonStatus = json.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Any other status leaves the current list and adapter as they were and only
                    // dismisses the progress dialog.
                    if (jsonStatus.equals("Success")) {
                        // Cleared first because createJsonResponseArrayList appends to this same
                        // list.
                        responseArraylist.clear();
                        responseArraylist = createJsonResponseArrayList(json);
                        // A new adapter is made on each successful fetch. The delete tasks notify
                        // whichever adapter was set last.
                        responseAdapter = new ResponseAdapter(co_Context, responseArraylist);
                        responseListview.setAdapter(responseAdapter);

                        // An empty reply array swaps the list for the no-message text. Otherwise,
                        // the list is shown again.
                        if (responseArraylist.size() == 0) {
                            responseListview.setVisibility(View.GONE);
                            noMessageTextView.setVisibility(View.VISIBLE);
                        } else {
                            responseListview.setVisibility(View.VISIBLE);
                            noMessageTextView.setVisibility(View.GONE);
                        }
                    }

                    mConnectionProgressDialog.dismiss();
                } else {
                    Toast.makeText(co_Context, co_Context.getResources().getString(R.string.ntwkErrorString), Toast.LENGTH_LONG).show();
                    mConnectionProgressDialog.dismiss();
                }
            } else {
                Toast.makeText(co_Context, co_Context.getResources().getString(R.string.ntwkErrorString), Toast.LENGTH_LONG).show();
                mConnectionProgressDialog.dismiss();
            }
        }
    }


    /**
     * Deletes all of the coupon's responses on the server, then empties the local list. It uses
     * only static state, because it is a static nested class.
     */
    private static class deleteServerData extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            JSONObject json= ServerUtils.deleteServerDataReponse(context, preferences.getString("coupencode",""));
            Log.e("nnmvnb", "" + json);
            // Success means only that a reply came back. Its contents are logged but not
            // inspected.
            return json  != null;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(aBoolean)
            {
                Common.showSnackBarForCoordinatorLayout(context,responseCoLayout , context.getResources().getString(R.string.deleteSuccessStr));
                // The list is cleared in place, so the adapter built by the last fetch sees the
                // change through notifyDataSetChanged.
                responseArraylist.clear();
                responseAdapter.notifyDataSetChanged();

            }else
            {
                Common.showSnackBarForCoordinatorLayout(context,responseCoLayout , context.getResources().getString(R.string.ntwkErrorString));
            }
        }
    }

    /**
     * Runs the server's fifty-item deletion for the coupon and then parses the returned reply into
     * the shared list.
     */
    private static class deleteServerFiftyData extends AsyncTask<String, String, Boolean> {
        JSONObject json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The reply is kept in this task's own field, apart from the fetch task's.
            json = ServerUtils.deleteServerDataReponseFifty(context, preferences.getString("coupencode", ""));
            return json != null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                // createJsonResponseArrayList appends to the same list object the adapter holds, so
                // it is cleared first and the notify call refreshes the view.
                responseArraylist.clear();
                responseArraylist= createJsonResponseArrayList(json);
                responseAdapter.notifyDataSetChanged();
                Common.showSnackBarForCoordinatorLayout(context, responseCoLayout, context.getResources().getString(R.string.deleteSuccessStr));
            } else {
                Common.showSnackBarForCoordinatorLayout(context, responseCoLayout, context.getResources().getString(R.string.ntwkErrorString));
            }
        }
    }
}
