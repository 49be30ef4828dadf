/*
 * Shows the user's notes in a list and keeps a local content-provider table in step with notes
 * fetched from a server. It also offers bulk deletion. Views, lists and the adapter are held in
 * static fields, so the static helpers and the nested AsyncTask classes can update the screen
 * without a fragment reference. On resume the list is filled from the local table, or, when that
 * table is empty, from the server after a one second delay. The refresh menu item opens a dialog,
 * and its choice, kept in GlobalVariable.DELETE_TYPE, either wipes all notes locally and on the
 * server or trims the local table to databaseCount rows and asks the server for the matching trim.
 */
package org.brivinex.NavigationFragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.brivinex.AddNoteActivity;
import org.brivinex.Class.NotesDBClass;
import org.brivinex.Common;
import org.brivinex.GlobalVariable;
import org.brivinex.NavigationFragments.Adapters.NotesAdapter;
import org.brivinex.NotesClass;
import org.brivinex.R;
import org.brivinex.Server.ServerUtils;
import org.brivinex.database.ContentDescriptor;
import org.brivinex.database.DBManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotesFragment extends Fragment {


    /**
     * These static view and list fields are shared by the static methods and tasks; onCreateView
     * has to run first, since getNotes and the tasks' onPostExecute call noteListview,
     * noMsgTextview and notesAdapter directly.
     */
    static TextView noMsgTextview;
    static ConnectivityManager connectivityManager;
    static NetworkInfo activeNetworkInfo;
    static JSONObject notesJsonObj;
    static JSONArray noteJsonArray;
    static SharedPreferences preferences;
    /**
     * Filled by the getNOtes task, which only appends to it; its size, together with
     * noteArraylistDb, decides whether the refresh menu has anything to delete and whether the
     * trim option is offered.
     */
    static ArrayList<NotesClass> notesWebList = new ArrayList<>();
    static ArrayList<NotesClass> notesArraylist = new ArrayList<>();
    /**
     * Rows read back from the local table through DBManager; this is the list the adapter actually
     * displays.
     */
    static ArrayList<NotesDBClass> noteArraylistDb = new ArrayList<>();
    static NotesAdapter notesAdapter;
    static ListView noteListview;
    String noteString;
    FloatingActionButton refreshButton,addNoteButton;
    /**
     * One ContentValues instance is reused for every insert, and each call overwrites both keys
     * before inserting.
     */
    static final ContentValues contentParams = new ContentValues();
    static Uri uri;
    static CoordinatorLayout coordinatorLayout;
    /**
     * Queried once in onCreateView and closed with the view.
     */
    Cursor cursor;
    /**
     * Row limit for the trim option: the option appears when a list holds more than 50 entries and
     * runs when the table has at least 50 rows.
     */
    Integer databaseCount=50;
    Integer deletCount;
    Intent addNoteIntent;

    public NotesFragment() {
    }
       /*     Notes of user function . Calls getNotes method.To get the values from server and store it in ArrayList to passit to notesadapter Class*/

    public static void getNotes(Context context) {
        // Connectivity is checked first; without an active connected network only a toast is
        // shown, and the list is rebuilt from whatever the local table holds.
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            getNOtes getNotesAsync = new getNOtes(context);
            if (notesArraylist.size() > 0) {
                notesArraylist.clear();
            }
            // The calling thread does not wait for the server: the task's onPostExecute syncs
            // the result list into the table and shows it.
            getNotesAsync.execute();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.ntwkErrorString), Toast.LENGTH_SHORT).show();

        }
        //Get All Data from Database
        noteArraylistDb = DBManager.getAllNotes(context);
        // The adapter is always rebuilt from the local table rather than from the server list, so
        // the screen shows the table contents after the sync, online or not.
        notesAdapter = new NotesAdapter(context, noteArraylistDb);
        noteListview.setAdapter(notesAdapter);

    }
       /*     To store the server values in Notes table in database */

    public static void insertIntoNotesDatabase(Context context, String notesID, String notesMessage) {

        // Writes the id and text into the shared contentParams before inserting; the returned row
        // Uri is kept in the static uri field.
        contentParams.put("id", notesID);
        contentParams.put("notes", notesMessage);

        uri = context.getContentResolver().insert(ContentDescriptor.NOtesTable.CONTENT_URI, contentParams);
    }

    private static void deleteFiftyItemsServer(Context context) {

        // Starts the server trim request asynchronously; the caller continues at once, and the
        // outcome is reported in deleteServerFiftyData.onPostExecute.
        deleteServerFiftyData deleteServerFiftyDataAsync = new deleteServerFiftyData(context);
        deleteServerFiftyDataAsync.execute();

    }
    public static void deleteNoteTable(final Context context) {
        Log.e("deleted", "" + context);
        // A null selection deletes every row in the local notes table before the server request is
        // even sent, so the local wipe stands even if the server call later fails.
        context.getContentResolver().delete(ContentDescriptor.NOtesTable.CONTENT_URI, null, null);

        // To delet the server data
        deleteServerData deleteServerDataAsync = new deleteServerData(context);
        // The server wipe runs in the background, and on success its onPostExecute clears the
        // displayed list.
        deleteServerDataAsync.execute();

    }


       /* class to getNotes details of user from the server and store it in an ArrayList notesWebList*/

    static class getNOtes extends AsyncTask<String, String, ArrayList<NotesClass>> {
        /**
         * Context passed in by the caller and used for the server call.
         */
        Context co;

        public getNOtes(Context context) {

            co = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<NotesClass> doInBackground(String... params) {
            // ServerUtils.getNotes gives null when there is no response, and in that case the
            // shared list is returned as it stands.
            notesJsonObj = ServerUtils.getNotes(co);
            if (notesJsonObj == null) {
                Log.e("hai", "EMPTY");
            } else {
                Log.e("hai", "" + notesJsonObj);
                try {
                    // The "message" field holds a JSON array encoded as a string, so it is parsed
                    // a second time. Each element needs "notes" and "notesid" keys, and a
                    // JSONException ends the loop while keeping the notes read so far.
                    noteJsonArray = new JSONArray(notesJsonObj.getString("message"));
                    for (int i = 0; i < noteJsonArray.length(); i++) {

                        JSONObject jsonObject = noteJsonArray.getJSONObject(i);
                        NotesClass notesClass = new NotesClass();
                        notesClass.setNotes(jsonObject.getString("notes"));
                        notesClass.setNotesid(jsonObject.getString("notesid"));
                        notesWebList.add(notesClass);
                    }


                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                Log.e("notesss", "" + noteJsonArray);
                int count = noteJsonArray != null ? noteJsonArray.length() : 0;
                Log.e("notesss", "" + count);


            }
            // The returned list is the shared static notesWebList itself, so getNotes and the menu
            // check see the same object.
            return notesWebList;
        }

        @Override
        protected void onPostExecute(ArrayList<NotesClass> result) {
            // A failed fetch leaves the list empty and skips the sync.
            notesArraylist = result;
            if (notesArraylist.size() > 0) {
                noteListview.setVisibility(View.VISIBLE);
                noMsgTextview.setVisibility(View.GONE);

                // Each server note replaces any local row with the same id, because the delete
                // by id runs before the insert, so refetching the same note does not pile up
                // duplicates. For example, server notes with ids "4" and "9" delete and
                // reinsert rows 4 and 9 and leave other local rows untouched.
                for (int i = 0; i < notesArraylist.size(); i++) {
                    String selection = "id = ?";
                    String[] selectionArgs = new String[]{notesArraylist.get(i).getNotesid()};
                    co.getContentResolver().delete(ContentDescriptor.NOtesTable.CONTENT_URI, selection, selectionArgs);
                    insertIntoNotesDatabase(co, notesArraylist.get(i).getNotesid(), notesArraylist.get(i).getNotes());

                }
            } else {
                noteListview.setVisibility(View.GONE);
                noMsgTextview.setVisibility(View.VISIBLE);
            }
            noteArraylistDb = DBManager.getAllNotes(co);
            notesAdapter = new NotesAdapter(co, noteArraylistDb);
            noteListview.setAdapter(notesAdapter);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_notes_coordiator_layout, container, false);
        // Static view references are set here and read by static code once this fragment has been
        // created.
        noteListview = (ListView) rootView.findViewById(R.id.noteListView);
        noMsgTextview = (TextView) rootView.findViewById(R.id.noMssgTextView);
        coordinatorLayout=(CoordinatorLayout)rootView.findViewById(R.id.noteCoLayout);
        noMsgTextview.setText(getResources().getString(R.string.noteEmptyString));
        refreshButton = (FloatingActionButton) rootView.findViewById(R.id.refreshFloatButton);

       /*
       Enable menu for this fragment*/
        setHasOptionsMenu(true);

        noteString = "notes";
        final Context context = getActivity();
        // The "BriviNex" preferences supply the "coupencode" value sent with both server
        // delete requests.
        preferences = context.getSharedPreferences("BriviNex", Context.MODE_PRIVATE);

        // The cursor is kept as a field until the view is destroyed.
        cursor = context.getContentResolver().query(ContentDescriptor.NOtesTable.CONTENT_URI, null, null, null, null);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

         /*
         Add button   */
        addNoteButton=(FloatingActionButton)rootView.findViewById(R.id.noteAdd);
        // Opens AddNoteActivity; when the user comes back, onResume reloads the list.
        addNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNoteIntent =new Intent(getActivity(), AddNoteActivity.class);
                startActivity(addNoteIntent);
            }
        });

        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the refresh action, whose handler below opens the delete dialog.
        inflater.inflate(R.menu.action_refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_refresh:
                // With nothing stored locally and nothing fetched, an alert is shown instead of
                // the dialog.
                if (noteArraylistDb.size() ==0 &&  notesWebList.size() ==0) {
                    NotesAdapter.showAlert(getActivity(), getResources().getString(R.string.no_items_to_delete));

                }
                else {
                    showRadioButtonDialog(getActivity());
                }
                break;

        }
        // Returns false even after handling the refresh item.
        return false;
    }

    private void showRadioButtonDialog(Context context){

        // lp is copied from the dialog window's own attributes, set to full width and wrapped
        // height, and applied only after show().
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.setContentView(R.layout.radiobutton_dialog);


        RadioButton radio0 = (RadioButton) dialog.findViewById(R.id.radio0);
        final RadioButton radio1=(RadioButton)dialog.findViewById(R.id.radio1);
        TextView okTextView=(TextView)dialog.findViewById(R.id.okTextview);
        TextView cancelTExtview=(TextView)dialog.findViewById(R.id.cancelTextview);
        TextView del50TExtview=(TextView)dialog.findViewById(R.id.deletefift);
        TextView delSureTExtview=(TextView)dialog.findViewById(R.id.deleteSure);
        delSureTExtview.setText(getResources().getString(R.string.deleteSureStringnotes));

        // The trim option stays hidden unless either list holds more than databaseCount entries;
        // for example, 51 fetched notes show it, while exactly 50 do not.
        if (notesWebList.size()> databaseCount || noteArraylistDb.size()> databaseCount) {
            del50TExtview.setVisibility(View.VISIBLE);
            radio1.setVisibility(View.VISIBLE);
        }

        // The two listeners keep the radios mutually exclusive and record the choice in the global
        // DELETE_TYPE: "1" for deleting everything and "2" for trimming.
        radio0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    GlobalVariable.DELETE_TYPE = "1";
                    radio1.setChecked(false);

                }
            }
        });

        radio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                if (isChecked)
                {
                    GlobalVariable.DELETE_TYPE = "2";
                    radio0.setChecked(false);

                }
            }
        });

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection a snackbar asks for one, but the list is still refreshed by
                // getNotes below.
                if (!radio0.isChecked() && !radio1.isChecked()){
                    Common.showSnackBarForCoordinatorLayout(getActivity(),coordinatorLayout,getResources().getString(R.string.selectionNullStr));
                }
                else {

                    // DELETE_TYPE is global and is set here only by the radio listeners, so the
                    // branch follows the last radio checked.
                    if (GlobalVariable.DELETE_TYPE.equals("1")) {
                        deleteNoteTable(context);

                    }
                    else if (GlobalVariable.DELETE_TYPE.equals("2")) {
                        // Trimming runs only when the displayed table has at least databaseCount
                        // rows. For example, 73 rows give deletCount 23, and
                        // DBManager.deleteRowsNotes receives the limit 50 and the displayed list.
                        if (noteArraylistDb.size()>=databaseCount) {
                            deletCount = noteArraylistDb.size() - databaseCount;
                            try {
                                DBManager.deleteRowsNotes(getActivity(),databaseCount,noteArraylistDb);
                                Common.showSnackBarForCoordinatorLayout(getActivity(),coordinatorLayout, getResources().getString(R.string.refreshStr));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            } catch (OperationApplicationException e) {
                                e.printStackTrace();
                            }
                            // The server trim is requested even if the local trim threw, since the
                            // catches only print the stack trace.
                            deleteFiftyItemsServer(context);
                        }
                        else {
                            Common.showSnackBarForCoordinatorLayout(getActivity(),coordinatorLayout, getResources().getString(R.string.limitNotReachedStr));

                        }
                    }
                }
                // getNotes runs on every OK press, after any background delete request has been
                // started but not necessarily finished.
                getNotes(getActivity());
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
        // Layout params take effect here, after show() has created the dialog window.
        window.setAttributes(lp);

    }

       /*     On resume of activity */

    public void onResume() {
        super.onResume();

            // A fresh local cursor decides the source: if it has any rows, the list is built from
            // the table alone with no network call.
            Cursor cursor = getActivity().getContentResolver().query(ContentDescriptor.NOtesTable.CONTENT_URI, null, null, null, null);
            assert cursor != null;

            if (cursor.getCount() > 0) {
                //Get All Data from Database
                noteArraylistDb = DBManager.getAllNotes(getActivity());

                if (noteArraylistDb.size() > 0) {
                    noteListview.setVisibility(View.VISIBLE);
                    noMsgTextview.setVisibility(View.GONE);
                } else {
                    noteListview.setVisibility(View.GONE);
                    noMsgTextview.setVisibility(View.VISIBLE);
                }
                notesAdapter = new NotesAdapter(getActivity(), noteArraylistDb);
                noteListview.setAdapter(notesAdapter);
            } else {
                // With an empty table a progress dialog is shown, and the Handler starts getNotes
                // one second later and then dismisses the dialog.
                android.os.Handler handler = new android.os.Handler();
                final ProgressDialog dialog = new ProgressDialog(getActivity());
                dialog.setMessage(getResources().getString(R.string.wait));
                dialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been left within the second.
                        if (getActivity() != null) {
                            getNotes(getActivity());
                        }
                        //Remove ProGress Bar Dialog
                        dialog.dismiss();

                    }
                }, 1000);
            }
            cursor.close();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cursor.close();
    }


    //To delete server data class

    private static class deleteServerData extends AsyncTask<String, String, Boolean>
    {
        /**
         * Context kept for the server call and for the snackbar and resources in onPostExecute.
         */
        Context co;

        public deleteServerData(Context context)
        {
            this.co=context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // Sends the saved "coupencode" preference, or an empty string if none is stored, with
            // the notes category; any non-null reply counts as success.
            JSONObject jsonObject = ServerUtils.deleteServerData(co, preferences.getString("coupencode",""), GlobalVariable.CATEGORY_NOTE);
            return jsonObject != null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // On success the displayed list is emptied in place and the existing adapter is
            // notified, which matches the local table already cleared by deleteNoteTable.
            if (aBoolean) {
                Common.showSnackBarForCoordinatorLayout(co,coordinatorLayout,co.getResources().getString(R.string.deleteSuccessStr));
                noteArraylistDb.clear();
                notesAdapter.notifyDataSetChanged();
            }
            else {
                Common.showSnackBarForCoordinatorLayout(co,coordinatorLayout,co.getResources().getString(R.string.ntwkErrorString));

            }


        }

    }

    //To delete fifty items of server data class

    private static class deleteServerFiftyData extends AsyncTask<String, String, Boolean>
    {
        Context co;

        public deleteServerFiftyData(Context context)
        {
            this.co=context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // The keep-50 request with the notes category; any non-null reply counts as success.
            JSONObject jsonObject = ServerUtils.deleteServerFiftyData(co, preferences.getString("coupencode",""), GlobalVariable.CATEGORY_NOTE);
            return jsonObject != null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (aBoolean) {
                Common.showSnackBarForCoordinatorLayout(co,coordinatorLayout,co.getResources().getString(R.string.deleteSuccessStr));
                // On success the list and adapter are rebuilt from the local table, which the
                // local trim has already shortened.
                noteArraylistDb = DBManager.getAllNotes(co);
                notesAdapter = new NotesAdapter(co, noteArraylistDb);
                noteListview.setAdapter(notesAdapter);

            }
            else {
                Common.showSnackBarForCoordinatorLayout(co,coordinatorLayout,co.getResources().getString(R.string.ntwkErrorString));

            }


        }

    }
}
