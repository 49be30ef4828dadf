/*
 * Shows the user's books in a list, loading them from a local content provider table or, when that
 * table is empty, from the server. A server fetch runs on an AsyncTask but is waited on, and each
 * fetched book replaces any local row with the same id before the list is rebuilt from the
 * database. The options menu opens a dialog that either clears all books (local table plus server)
 * or trims them with DBManager and a matching server call. All views, lists and the context are
 * static fields set in onCreateView, so the static methods and tasks work only after a view has
 * been created.
 */
package org.brivinex.NavigationFragments;

import android.annotation.SuppressLint;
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
import android.os.Handler;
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

import org.brivinex.AddBookActivity;
import org.brivinex.BooksClass;
import org.brivinex.Class.BooksDBClass;
import org.brivinex.Common;
import org.brivinex.GlobalVariable;
import org.brivinex.NavigationFragments.Adapters.BooksAdapter;
import org.brivinex.NavigationFragments.Adapters.NotesAdapter;
import org.brivinex.R;
import org.brivinex.Server.ServerUtils;
import org.brivinex.database.ContentDescriptor;
import org.brivinex.database.DBManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is held in static fields so that the static getBooks, insertIntoBooksDatabase,
 * deleteBookTable and the nested AsyncTasks can reach the views, lists and context without an
 * instance; a newly created view overwrites them.
 */
public class BooksFragment extends Fragment {
    FloatingActionButton addBookButton;
    Intent addBookIntent;
    /**
     * Set to the hosting activity in onCreateView; every static method uses it for the content
     * resolver, resources and toasts.
     */
    static Context context;
    static TextView noMsgTextview;
    static ListView bookListview;
    static CoordinatorLayout coordinatorLayout;
    static ConnectivityManager connectivityManager;
    static NetworkInfo activeNetworkInfo;
    static JSONObject json;
    static JSONArray bookJsonArray;
    /**
     * Books parsed from the last server response; the fetch task appends to this same list and
     * returns it.
     */
    static ArrayList<BooksClass> bookArraylist = new ArrayList<>();
    static BooksAdapter booksAdapter;
    /**
     * Books read from the local table through DBManager; this is the list the adapter displays.
     */
    static ArrayList<BooksDBClass> bookArraylistDb = new ArrayList<>();
    static Uri uri;
    /**
     * One shared ContentValues reused for every insert; each put overwrites the same two keys, so
     * no stale columns build up between rows.
     */
    final static ContentValues contentParams = new ContentValues();
    static SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Integer deletCount;
    /**
     * Queried once in onCreateView and closed with the view.
     */
    Cursor cursor;
    /**
     * Threshold for the trim option: the option is shown only when a list holds more than this
     * many books.
     */
    Integer databaseCount;

    public BooksFragment() {
        // Fixed at 50 for every instance.
        databaseCount = 50;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater
                .inflate(
                        R.layout.fragment_books_coordiator_layout, container,
                        false);
        bookListview = (ListView) root.findViewById(R.id.bookListView);
        noMsgTextview = (TextView) root.findViewById(R.id.noMssgTextView);
        coordinatorLayout = (CoordinatorLayout) root.findViewById(R.id.bookColayout);
        setHasOptionsMenu(true);
        addBookButton = (FloatingActionButton) root.findViewById(R.id.addNote);
        context = getActivity();
        preferences = context.getSharedPreferences("BriviNex", Context.MODE_PRIVATE);

        // This snapshot is kept in the field until the view is destroyed; onResume runs its own
        // separate query.
        cursor = context.getContentResolver().query(ContentDescriptor.BooksTable.CONTENT_URI, null, null, null, null);

        addBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addBookIntent = new Intent(getActivity(), AddBookActivity.class);
                startActivity(addBookIntent);
            }
        });
        return root;
    }

    /*
    delete option
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.action_refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item opens the delete dialog only if either list holds a book; otherwise an
        // alert is shown through NotesAdapter.
        switch (item.getItemId()) {
            case R.id.action_refresh:

                if (bookArraylist.size() == 0 && bookArraylistDb.size() == 0) {
                    NotesAdapter.showAlert(getActivity(), getResources().getString(R.string.no_items_to_delete));
                } else {
                    showRadioButtonDialog();
                }
                break;
            default:
                break;
        }
        // Always returns false, whichever item was chosen.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A local query picks the source on every resume: rows already stored are shown directly,
        // and only an empty table triggers a server fetch.
        Cursor cursor = context.getContentResolver().query(ContentDescriptor.BooksTable.CONTENT_URI, null, null, null, null);

        assert cursor != null;
        Log.e("getCount", "" + cursor.getCount());
        if (cursor.getCount() > 0) {
            bookArraylistDb = DBManager.getAllBooks(context);

            // getAllBooks can return an empty list even though the cursor had rows, so visibility
            // is decided from the list size.
            if (bookArraylistDb.size() > 0) {
                bookListview.setVisibility(View.VISIBLE);
                noMsgTextview.setVisibility(View.GONE);
            } else {
                bookListview.setVisibility(View.GONE);
                noMsgTextview.setVisibility(View.VISIBLE);
            }
            booksAdapter = new BooksAdapter(context, bookArraylistDb);
            bookListview.setAdapter(booksAdapter);
        } else {
            // With an empty table a progress dialog is shown and the fetch is started one second
            // later, when the dialog is dismissed.
            final Handler handler = new Handler();
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getResources().getString(R.string.wait));
            dialog.show();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getBooks();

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

    /**
     * Requires onCreateView to have run first, because it uses the static context, list view and
     * message view. Whether or not the network call succeeds, the adapter is rebuilt from the
     * local table, so offline users still see the books stored earlier.
     */
    public static void getBooks() {

        /*
        check network connection
         */
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active connection the server step is skipped and only a toast is shown; the list
        // is still reloaded from the database below.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            @SuppressLint("StaticFieldLeak")
            getBooks getBooksAsync = new getBooks();
            // The list is emptied first because the task appends into this same list; without
            // clearing, a second refresh would duplicate every book.
            if (bookArraylist.size() > 0) {
                bookArraylist.clear();
            }
            // The books fetched from the server are stored and shown in onPostExecute, so the
            // calling thread does not wait for them.
            getBooksAsync.execute();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.ntwkErrorString), Toast.LENGTH_SHORT).show();
        }

        // The displayed list always comes from the database, not from the server list, so it
        // reflects the inserts just made.
        bookArraylistDb = DBManager.getAllBooks(context);
        booksAdapter = new BooksAdapter(context, bookArraylistDb);
        bookListview.setAdapter(booksAdapter);


    }

    /**
     * Writes one book row with columns id and books; the provider's returned Uri is kept in the
     * static uri field.
     */
    public static void insertIntoBooksDatabase(String id, String message) {

        contentParams.put("id", id);
        contentParams.put("books", message);

        uri = context.getContentResolver().insert(ContentDescriptor.BooksTable.CONTENT_URI, contentParams);

    }

    /*
       get books from server
 */

    static class getBooks extends AsyncTask<String, String, ArrayList<BooksClass>> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * Fills bookArraylist from the server reply: the top-level "message" value is itself a
         * JSON array string, and each element supplies the book text under "message" and its id
         * under "booksid".
         */
        @Override
        protected ArrayList<BooksClass> doInBackground(String... strings) {

            json = ServerUtils.getBooks(context);

            // A null reply leaves the list unchanged and returns it, so the caller treats it the
            // same as an empty result.
            if (json == null) {
                Log.e("TAG", "JSON NULL" + json);
            } else {
                Log.e("sjcxmbc", "" + json);
                try {

                    // Any missing key or malformed array throws JSONException and stops parsing;
                    // books parsed before the failure stay in the list.
                    bookJsonArray = new JSONArray(json.getString("message"));

                    /*
                    Iterate thru the json array and fill the arraylist with all the books
                     */

                    for (int i = 0; i < bookJsonArray.length(); i++) {

                        JSONObject jsonObject = bookJsonArray.getJSONObject(i);
                        BooksClass booksClass = new BooksClass();

                        booksClass.setBooks(jsonObject.getString("message"));
                        booksClass.setBooksid(jsonObject.getString("booksid"));
                        bookArraylist.add(booksClass);

                        Log.e("hai", "" + bookArraylist.get(0).getBooks());


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returns the static list itself, which onPostExecute then assigns back to the same field.
            return bookArraylist;
        }

        @Override
        protected void onPostExecute(ArrayList<BooksClass> result) {
            bookArraylist = result;
            if (bookArraylist.size() > 0) {
                //If > 0 , make the listview visible and the textview gone
                bookListview.setVisibility(View.VISIBLE);
                noMsgTextview.setVisibility(View.GONE);
                //Replace each fetched book in the local database
                for (int i = 0; i < bookArraylist.size(); i++) {
                    String id = "id = ?";
                    context.getContentResolver().delete(ContentDescriptor.BooksTable.CONTENT_URI, id,
                            new String[]{bookArraylist.get(i).getBooksid()});

                        /*
                        insert values to database
                         */
                    insertIntoBooksDatabase(bookArraylist.get(i).getBooksid(),
                            bookArraylist.get(i).getBooks());

                }
            } else {
                bookListview.setVisibility(View.GONE);
                noMsgTextview.setVisibility(View.VISIBLE);
            }
            bookArraylistDb = DBManager.getAllBooks(context);
            booksAdapter = new BooksAdapter(context, bookArraylistDb);
            bookListview.setAdapter(booksAdapter);
        }


    }

    /*
    show radio button dialog
     */
    private void showRadioButtonDialog() {

        // custom dialog
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The params copy the window's current attributes and then widen the dialog to the full
        // screen width.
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
        TextView del50TExtview = (TextView) dialog.findViewById(R.id.deletefift);
        TextView delSureTExtview = (TextView) dialog.findViewById(R.id.deleteSure);
        delSureTExtview.setText(getResources().getString(R.string.deleteSureStringBooks));


        // The trim option stays hidden unless a list exceeds databaseCount; with 51 books and a
        // threshold of 50 it appears, with exactly 50 it does not.
        if (bookArraylist.size() > databaseCount || bookArraylistDb.size() > databaseCount) {
            del50TExtview.setVisibility(View.VISIBLE);
            radio1.setVisibility(View.VISIBLE);
        }
        /*
        on radio button check change listener
         */
        radio0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    GlobalVariable.DELETE_TYPE = "1";
                    radio1.setChecked(false);
                } else {
                    GlobalVariable.DELETE_TYPE = "0";
                }
            }
        });


        radio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    GlobalVariable.DELETE_TYPE = "2";
                    radio0.setChecked(false);
                } else {
                    GlobalVariable.DELETE_TYPE = "0";
                }
            }
        });
        /*
        OK textview
         */
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If neither button is checked, only a snackbar is shown, but getBooks and the
                // dialog close below still run.
                if (!radio0.isChecked() && !radio1.isChecked()) {
                    Common.showSnackBarForCoordinatorLayout(getActivity(), coordinatorLayout,
                            getResources().getString(R.string.selectionNullStr));

                } else if (GlobalVariable.DELETE_TYPE.equals("1")) {
                    deleteBookTable();
                } else if (GlobalVariable.DELETE_TYPE.equals("2")) {
                    // Uses the count of the displayed table; with 70 rows and a threshold of 50
                    // the trim runs, with 40 the limit message is shown.
                    if (bookArraylistDb.size() >= databaseCount) {
                        deletCount = bookArraylistDb.size() - databaseCount;
                        try {
                            // DBManager trims the local table, given the threshold and the
                            // displayed list, before the matching server request starts.
                            DBManager.deleteRowsBooksTable(getActivity(), databaseCount, bookArraylistDb);
                            Common.showSnackBarForCoordinatorLayout(getActivity(), coordinatorLayout,
                                    getResources().getString(R.string.refreshStr));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (OperationApplicationException e) {
                            e.printStackTrace();
                        }

                        //delete from server
                        deleteFiftyItemsServer();
                    } else {
                        Common.showSnackBarForCoordinatorLayout(getActivity(), coordinatorLayout,
                                getResources().getString(R.string.limitNotReachedStr));
                    }
                }
                Log.e("bvcvb", "" + GlobalVariable.DELETE_TYPE);
                // Runs for every OK press, so the list is refetched or reloaded right after the
                // chosen delete; the server delete tasks may still be running at this point.
                getBooks();
                dialog.cancel();
            }
        });

        cancelTExtview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
        // The full-width, wrap-height params are set on the window only after the dialog has been
        // shown.
        window.setAttributes(lp);
    }

    /*
   delete fifty items
    */
    private static void deleteFiftyItemsServer() {
        @SuppressLint("StaticFieldLeak")
        deleteServerFiftyData deleteServerFiftyDataAsync = new deleteServerFiftyData();
        deleteServerFiftyDataAsync.execute();
    }

    /*
    delete book table
     */

    public static void deleteBookTable() {
        Log.e("deleted", "" + context);
        context.getContentResolver().delete(ContentDescriptor.BooksTable.CONTENT_URI, null, null);
        //now delete book from server

        @SuppressLint("StaticFieldLeak")
        deleteServerData deleteServerDataAsync = new deleteServerData();
        deleteServerDataAsync.execute();
    }

    /*
         delete server data of a user
         */
    private static class deleteServerData extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The request is keyed by the stored "coupencode" preference, or an empty string when none
         * is saved; any non-null reply counts as success, whatever its content.
         */
        @Override
        protected Boolean doInBackground(String... strings) {

            json = ServerUtils.deleteServerData(
                    context,
                    preferences.getString("coupencode", ""),
                    GlobalVariable.CATEGORY_BOOKS
            );

            return json != null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // On success the displayed list is emptied in place and the current adapter is
            // notified, so no new adapter is needed.
            if (result) {
                Common.showSnackBarForCoordinatorLayout(context, coordinatorLayout,
                        context.getResources().getString(R.string.deleteSuccessStr));
                bookArraylistDb.clear();
                booksAdapter.notifyDataSetChanged();

            } else {
                Common.showSnackBarForCoordinatorLayout(context, coordinatorLayout,
                        context.getResources().getString(R.string.ntwkErrorString));
            }

        }
    }

    /*
   delete server data of a user -50
    */
    private static class deleteServerFiftyData extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Same pattern as the full delete but calls the trim endpoint with its own fixed argument;
         * only a null reply is treated as failure.
         */
        @Override
        protected Boolean doInBackground(String... strings) {

            json = ServerUtils.deleteServerFiftyData(
                    context,
                    preferences.getString("coupencode", ""),
                    GlobalVariable.CATEGORY_BOOKS
            );

            return json != null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Unlike the full delete, success reloads the remaining rows from the local table and
            // installs a new adapter, since only part of the list was removed.
            if (result) {
                Common.showSnackBarForCoordinatorLayout(context, coordinatorLayout,
                        context.getResources().getString(R.string.deleteSuccessStr));
                bookArraylistDb = DBManager.getAllBooks(context);
                booksAdapter = new BooksAdapter(context, bookArraylistDb);
                bookListview.setAdapter(booksAdapter);
            } else {
                Common.showSnackBarForCoordinatorLayout(context, coordinatorLayout,
                        context.getResources().getString(R.string.ntwkErrorString));
            }

        }
    }


}
