/*
 * Shows the locally stored scriptures and lets the user delete either all of them or a batch of
 * rows, repeating each delete on the server. onResume calls loadData, which fills the shared
 * static list from DBManager.getAllMessages, requeries the scriptures table into cursor, switches
 * between the empty message and the list, and sets a fresh adapter. The floating button opens a
 * dialog whose radio buttons write GlobalVariable.DELETE_TYPE. The OK handler reads that value and
 * picks either a full local delete followed by deleteServerData, or DBManager.deleteRows followed
 * by deleteServerFiftyData. Both AsyncTasks call the server off the main thread and then update
 * the same static list and adapter.
 */
package org.brivinex.NavigationFragments;

import android.app.Dialog;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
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

import java.util.ArrayList;

import org.brivinex.Class.ScriptureDBClass;
import org.brivinex.Common;
import org.brivinex.GlobalVariable;
import org.brivinex.NavigationFragments.Adapters.NotesAdapter;
import org.brivinex.NavigationFragments.Adapters.ScriptureAdapter;
import org.brivinex.R;
import org.brivinex.Server.ServerUtils;
import org.brivinex.database.ContentDescriptor;
import org.brivinex.database.DBManager;
import org.json.JSONObject;

public class ScriptureFragment extends Fragment {

    /**
     * These fields are static so that the static loadData, deleteScriptureTable and the static
     * AsyncTask classes can reach them. They hold the context and views of the most recently
     * created view.
     */
    static Context context;
    static SharedPreferences preferences;
    static TextView noMsgTextview;
    /**
     * Cursor over the whole scriptures table, closed and replaced on every loadData. The OK
     * handler uses its row count to decide whether a partial delete may run.
     */
    static Cursor cursor;
    static JSONObject json;
    static ListView scriptListview;
    static ScriptureAdapter scriptureAdapter;
    /**
     * loadData replaces this reference instead of filling it in place, which is why each reload
     * builds a new adapter rather than notifying the old one.
     */
    static ArrayList<ScriptureDBClass> scriptureArraylistDb = new ArrayList<>();
    static CoordinatorLayout coordinatorLayout;
    FloatingActionButton refreshButton;
    /**
     * databaseCount (50) is the threshold for the partial delete. deletCount is the row count
     * minus that threshold, so 80 rows give 30.
     */
    Integer databaseCount = 50, deletCount;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_scripture_coordiator_layout, container, false);
        // Without this call the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);
        // Set here because onResume, which runs after onCreateView, calls loadData, and loadData
        // depends on context.
        context = getActivity();
        scriptListview = (ListView) view.findViewById(R.id.scriptListview);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.colayout);
        noMsgTextview = (TextView) view.findViewById(R.id.noMsgTextView);
        refreshButton = (FloatingActionButton) view.findViewById(R.id.refreshFloatButton);
        // The AsyncTasks read the "coupencode" value from this preferences file for their server
        // calls.
        preferences = context.getSharedPreferences("BriviNex", Context.MODE_PRIVATE);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list an alert is shown instead, so the delete dialog opens only
                // when there is something to delete.
                if (scriptureArraylistDb.size() == 0) {
                    NotesAdapter.showAlert(getActivity(), getResources().getString(R.string.no_items_to_delete));
                } else {
                    showRadioButtonDialog();
                }
            }
        });

        return view;


    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the shared save menu and hides its send, select-all and save items, so none of
        // those actions appear on this screen.
        inflater.inflate(R.menu.menu_save, menu);
        MenuItem sendItem = menu.findItem(R.id.action_send);
        sendItem.setVisible(false);

        MenuItem addAllItem = menu.findItem(R.id.action_select_all);
        addAllItem.setVisible(false);

        MenuItem saveMsgItem = menu.findItem(R.id.action_save);
        saveMsgItem.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false for every item lets normal menu handling continue elsewhere.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so the list reflects rows written while the fragment was
        // paused.
        loadData();

    }

    /**
     * Needs onCreateView to have run first, because it uses the static context and views set
     * there.
     */
    public static void loadData() {

        // Empties the old list object, which the current adapter still references, before the
        // reference is pointed at a new list.
        scriptureArraylistDb.clear();
        scriptureArraylistDb = DBManager.getAllMessages(context);
        if (cursor != null) {
            cursor.close();
        }
        cursor = context.getContentResolver().query(ContentDescriptor.ScripturesTable.CONTENT_URI, null, null, null, null);
        assert cursor != null;
        // An empty result hides the list and shows noMsgTextview; any rows reverse that.
        if (scriptureArraylistDb.size() > 0) {
            noMsgTextview.setVisibility(View.GONE);
            scriptListview.setVisibility(View.VISIBLE);
        } else {
            noMsgTextview.setVisibility(View.VISIBLE);
            scriptListview.setVisibility(View.GONE);

        }

        scriptureAdapter = new ScriptureAdapter(context, scriptureArraylistDb);
        scriptListview.setAdapter(scriptureAdapter);

    }


    /**
     * Builds the full-width delete-choice dialog. The two radio buttons are kept mutually
     * exclusive by their own listeners rather than by a group.
     */
    private void showRadioButtonDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copies the window's current attributes so that only width and height differ. They are
        // applied once the dialog is shown.
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.setContentView(R.layout.radiobutton_dialog);

        final RadioButton radio0 = (RadioButton) dialog.findViewById(R.id.radio0);
        final RadioButton radio1 = (RadioButton) dialog.findViewById(R.id.radio1);
        TextView okTextView = (TextView) dialog.findViewById(R.id.okTextview);
        TextView cancelTExtview = (TextView) dialog.findViewById(R.id.cancelTextview);
        TextView del50TExtview = (TextView) dialog.findViewById(R.id.deletefift);
        TextView delSureTExtview = (TextView) dialog.findViewById(R.id.deleteSure);

        delSureTExtview.setText(getResources().getString(R.string.deleteSureStringScript));

    // radio1 and its label are made visible only when the list holds more than 50 entries. With
    // exactly 50, both keep their layout visibility.
    if (scriptureArraylistDb.size() > databaseCount) {
            del50TExtview.setVisibility(View.VISIBLE);
            radio1.setVisibility(View.VISIBLE);
        }

        // Each listener records its choice in the global DELETE_TYPE and unchecks the other
        // button.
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
                // Checking the radio state first stops a DELETE_TYPE left over from an earlier
                // dialog from being acted on when nothing is checked.
                if (!radio0.isChecked() && !radio1.isChecked()) {
                    Common.showSnackBarForCoordinatorLayout(getActivity(), coordinatorLayout, getResources().getString(R.string.selectionNullStr));

                } else if (GlobalVariable.DELETE_TYPE.equals("1")) {
                    deleteScriptureTable();
                } else if (GlobalVariable.DELETE_TYPE.equals("2")) {

                    // At least 50 rows must be in the cursor. For example, 70 rows pass, while 40
                    // rows show the limit-not-reached message.
                    if (cursor.getCount() >= databaseCount) {
                        deletCount = cursor.getCount() - databaseCount;
                        try {
                            // If this throws, the exception is only printed, and the server delete
                            // below still starts.
                            DBManager.deleteRows(getActivity(), databaseCount, scriptureArraylistDb);
                            Common.showSnackBarForCoordinatorLayout(getActivity(), coordinatorLayout, getResources().getString(R.string.refreshStr));
                        } catch (RemoteException | OperationApplicationException e) {
                            e.printStackTrace();
                        }
                        deleteFiftyItemsServer();
                    } else {
                        Common.showSnackBarForCoordinatorLayout(getActivity(), coordinatorLayout, getResources().getString(R.string.limitNotReachedStr));
                    }

                }
                // Runs after every branch, including the nothing-selected one, so the dialog
                // always closes. For deletes, the AsyncTask updates the list again once the server
                // answers.
                loadData();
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
        // Applies the copied full-width attributes after show().
        window.setAttributes(lp);
    }



    private static void deleteFiftyItemsServer() {
        deleteServerFiftyData deleteServerFiftyDataAsync = new deleteServerFiftyData();
        deleteServerFiftyDataAsync.execute();
    }



    /**
     * Deletes every local row first and then starts the server delete. If the server call fails,
     * the local rows stay deleted.
     */
    public static void deleteScriptureTable() {
        Log.e("deleted", "" + context);
        context.getContentResolver().delete(ContentDescriptor.ScripturesTable.CONTENT_URI, null, null);
        deleteServerData deleteServerDataAsync = new deleteServerData();
        deleteServerDataAsync.execute();
    }



    /**
     * doInBackground sends the stored "coupencode" value (empty if unset) and the scriptures
     * category to ServerUtils.deleteServerFiftyData. Any non-null JSON counts as success, and
     * onPostExecute reports the result on the main thread.
     */
    private static class deleteServerFiftyData extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Both tasks write the same static json field.
            json = ServerUtils.deleteServerFiftyData(context, preferences.getString("coupencode", ""), GlobalVariable.CATEGORY_SCRIPTURES);

            return json != null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                Common.showSnackBarForCoordinatorLayout(context, coordinatorLayout, context.getResources().getString(R.string.deleteSuccessStr));
                // Rereads the rows and binds a new adapter, because the list reference itself is
                // replaced.
                scriptureArraylistDb = DBManager.getAllMessages(context);
                Log.e("TAG", "scriptureArraylistDb :" + scriptureArraylistDb.size());
                scriptureAdapter = new ScriptureAdapter(context, scriptureArraylistDb);
                scriptListview.setAdapter(scriptureAdapter);
            } else {
                Common.showSnackBarForCoordinatorLayout(context, coordinatorLayout, context.getResources().getString(R.string.ntwkErrorString));

            }

        }

    }

    /**
     * Server counterpart of the full local delete. On success it empties the list in place rather
     * than rereading the database.
     */
    private static class deleteServerData extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            json = ServerUtils.deleteServerData(context, preferences.getString("coupencode", ""), GlobalVariable.CATEGORY_SCRIPTURES);

            return json != null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                Common.showSnackBarForCoordinatorLayout(context, coordinatorLayout, context.getResources().getString(R.string.deleteSuccessStr));
                // Clears the very list the current adapter holds, so notifyDataSetChanged is
                // enough to empty the view. noMsgTextview visibility is not changed here.
                scriptureArraylistDb.clear();
                scriptureAdapter.notifyDataSetChanged();
            } else {
                Common.showSnackBarForCoordinatorLayout(context, coordinatorLayout, context.getResources().getString(R.string.ntwkErrorString));

            }

        }

    }


}
