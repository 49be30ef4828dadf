/*
 * Shows a checkable list of email addresses taken from the device contacts, lets the user add
 * addresses by hand and select or clear rows, then sends the checked addresses with a stored
 * coupon code to a server. The contacts load in onCreateView when READ_CONTACTS is already
 * granted, or in onRequestPermissionsResult once the user grants it. Both paths rebuild the
 * adapter, reset count and clear the pending list. Row clicks and the menu actions update
 * emailIdsToServer, and the send action starts emailIdtoServer, which reads that list on a
 * background thread and clears it only on a "Success" status.
 */
package org.brivinex.NavigationFragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.brivinex.Common;
import org.brivinex.R;
import org.brivinex.Server.ServerUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitaionsFragment extends Fragment{

    FloatingActionButton inviteFloatButton;
    ConnectivityManager connectivityManager;
    NetworkInfo activeNetworkInfo;
    Context context;
    ProgressDialog mConnectionProgressDialog;
    ListView invitationListView;
    /**
     * listPosition is overwritten by returnPosition on every row click; count tracks the number of
     * rows and bounds the check and uncheck loops in onOptionsItemSelected.
     */
    int listPosition, position, count;
    /**
     * jsonStatus and couponCode are filled from the server reply in onPostExecute;
     * couponCodeString is read once in onCreateView and sent with every request.
     */
    String jsonStatus, couponCode, couponCodeString;
    CoordinatorLayout invitaionColayout;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the contacts permission
     * answer.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 0;
    /**
     * Backing list of the adapter, so rows follow it by index. Loading contacts replaces it
     * wholesale, while the add dialog appends to it.
     */
    ArrayList<String> emailIds = new ArrayList<>();
    ArrayAdapter invitationAdapter;
    JSONObject json, jsonObject;
    /**
     * Addresses queued for sending. It is cleared on each contact load and after a "Success"
     * reply.
     */
    ArrayList<String> emailIdsToServer = new ArrayList<>();
    ContentResolver contentResolver;
    MenuItem saveItem,selectAllItem,deSelectItem;
    SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_invitations_coordiator_layout, container, false);
        setHasOptionsMenu(true);
        context = getActivity();
        inviteFloatButton = (FloatingActionButton) view.findViewById(R.id.invitationFloatButton);
        invitationListView = (ListView) view.findViewById(R.id.invitationListview);
        invitaionColayout = (CoordinatorLayout) view.findViewById(R.id.invitaionColayout);
        mConnectionProgressDialog = new ProgressDialog(getActivity());

        // The coupon code is fetched only here, so a code stored later is not picked up until the
        // view is recreated.
        sharedPreferences=context.getSharedPreferences("BriviNex",Context.MODE_PRIVATE);
        couponCodeString=sharedPreferences.getString("coupencode","");


        // Without the permission, the list starts empty, for addresses added by hand, and the
        // request is sent; the contacts are loaded later in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            Log.e("TAG", "PERMISSION NOT GRANTED");
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
            invitationAdapter = new ArrayAdapter<String>(getActivity(), R.layout.checkedtextview_layout, emailIds);
            invitationListView.setAdapter(invitationAdapter);

        } else {
            Log.e("TAG", "PERMISSION GRANTED");
            emailIds = getNameEmailDetails(getActivity());
            invitationAdapter = new ArrayAdapter<String>(getActivity(), R.layout.checkedtextview_layout, emailIds);
            invitationListView.setAdapter(invitationAdapter);
            // Taken after the adapter is set, so it equals the number of loaded addresses.
            count = invitationListView.getCount();
            // Earlier selections are dropped because they may not match the freshly loaded rows.
            emailIdsToServer.clear();
            Log.e("111", "" + emailIdsToServer);
        }

        // Looks up the clicked address by row position in emailIds and adds it to or removes it
        // from emailIdsToServer to match the row's checked state after the click.
        invitationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnPosition(position);

                String emailStr=emailIds.get(position);


                if (invitationListView.isItemChecked(position))
                {

                    Log.e("TAG","CHECKED");
                    // The contains check stops a row that is checked again from being queued
                    // twice.
                    if(emailIdsToServer.contains(emailStr))
                    {
                        Log.e("TAG","DO NOT ADD");
                    }
                    else {
                        emailIdsToServer.add(emailStr);
                    }


                }
                else
                {   Log.e("TAG","CHECK REMOVED");
                    if(emailIdsToServer.contains(emailStr))
                    {
                        // An address is queued once at most, so removing it at indexOf takes it
                        // off the queue.
                        int positionEmail=emailIdsToServer.indexOf(emailStr);
                        Log.e("TAG","Found email at position : "+positionEmail);
                        emailIdsToServer.remove(positionEmail);

                    }
                    else
                    {
                        Log.e("TAG","Email id NOt found to delete");
                    }

                }

            }
        });

        inviteFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEmailIDtoList();
            }
        });

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.e("TAG", "requestCode " + requestCode);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                Log.e("TAG", "grantResults " + Arrays.toString(grantResults));
                Log.e("TAG", "permissions " + Arrays.toString(permissions));
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    Log.e("TAG", " PERMISSION GRANDEDDDDD   " + Arrays.toString(grantResults) + "\n" + grantResults[0]);
                    emailIds = getNameEmailDetails(getActivity());
                    invitationAdapter = new ArrayAdapter<String>(getActivity(), R.layout.checkedtextview_layout, emailIds);
                    invitationListView.setAdapter(invitationAdapter);
                    count = invitationListView.getCount();
                    emailIdsToServer.clear();

                    Log.e("TAG", " PERMISSION GRANDEDDDDD   " + emailIds);
                }

                return;
            }

        }


    }


    /**
     * Stores the clicked position in listPosition and returns it.
     */
    private int returnPosition(int position) {
        return listPosition = position;
    }

    /**
     * The menu starts with save and deselect hidden and select-all shown; onOptionsItemSelected
     * swaps select-all and deselect as rows are checked or cleared.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_save, menu);
        saveItem = menu.findItem(R.id.action_save);
        saveItem.setVisible(false);
        selectAllItem = menu.findItem(R.id.action_select_all);
        selectAllItem.setVisible(true);
        deSelectItem = menu.findItem(R.id.action_de_select);
        deSelectItem.setVisible(false);
    }

    /**
     * Asks for one address in a dialog and appends it to the list when it is non-empty and passes
     * Common.isEmailValid; otherwise a snackbar explains the rejection.
     */
    public void addEmailIDtoList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        builder.setView(input);

        builder.setTitle(R.string.invite);
        builder.setIcon(android.R.drawable.sym_action_email);

        builder.setMessage(R.string.addEmailIDString)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                        final String emailIdStr = input.getText().toString();

                        // The empty case is tested first so it gets its own message instead of the
                        // invalid-email one.
                        if (!(emailIdStr.isEmpty())) {
                            if (Common.isEmailValid(emailIdStr)) {

                                emailIds.add(emailIdStr);
                                invitationAdapter.notifyDataSetChanged();
                                // The increment lets the select-all and uncheck loops reach the
                                // new row: with 5 contacts, adding one makes count 6 and the loops
                                // cover rows 0 to 5.
                                count=count+1;
                                Common.showSnackBarForCoordinatorLayout(getActivity(), invitaionColayout, getResources().getString(R.string.emailaddStr));

                                scrollListViewToBottom();
                            }
                            else
                            {
                                Common.showSnackBarForCoordinatorLayout(getActivity(), invitaionColayout, getResources().getString(R.string.invalid_email));

                            }

                        }
                        else
                        {
                            Common.showSnackBarForCoordinatorLayout(getActivity(), invitaionColayout, getResources().getString(R.string.allFieldEmptyString));

                        }

                    }
                });
        AlertDialog dialog = builder.create();
        // The button is styled in onShow because getButton returns the dialog's buttons only once
        // the dialog has been shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog) dialog).getWindow().setBackgroundDrawableResource(R.drawable.background);

                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTypeface(Typeface.DEFAULT_BOLD);
                positiveButton.invalidate();
            }
        });
        dialog.show();
    }

    /**
     * Posting defers the selection until the list has processed the adapter change, so the new
     * last row exists when it is selected.
     */
    private void scrollListViewToBottom() {
        invitationListView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                invitationListView.setSelection(invitationAdapter.getCount() - 1);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Checks rows 0 to count-1, queues each address of emailIds once (a row tap may have
            // queued it already) and swaps the visible menu item to deselect.
            case R.id.action_select_all: {

                for(int i = 0; i < count; i++) {
                    invitationListView.setItemChecked(i, true);
                }
                emailIdsToServer.removeAll(emailIds);
                emailIdsToServer.addAll(emailIds);
                Log.e("emaa", "" + emailIdsToServer.toString());
                selectAllItem.setVisible(false);
                deSelectItem.setVisible(true);

            }

            break;
            case R.id.action_de_select: {
                for(int i = 0; i < count; i++) {
                    invitationListView.setItemChecked(i, false);
                }
                // removeAll drops every copy of each listed address, so the queue ends empty of
                // all listed addresses.
                emailIdsToServer.removeAll(emailIds);
                selectAllItem.setVisible(true);
                deSelectItem.setVisible(false);
            }
            break;

            case R.id.action_send: {
                // Sending needs at least one queued address and an active, connected network; each
                // failure shows its own snackbar instead.
                if (emailIdsToServer.size() > 0) {


                    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {

                        new emailIdtoServer().execute();
                    }

                    else {


                        Common.showSnackBarForCoordinatorLayout(getActivity(), invitaionColayout, getResources().getString(R.string.ntwkErrorString));


                    }
                } else {


                    Common.showSnackBarForCoordinatorLayout(getActivity(), invitaionColayout, getResources().getString(R.string.email_id_null));


                }
                // Rows stay checked, like the queue, until a "Success" reply clears both.
            }

            break;
        }

    // Returns false for every item, including the ones handled above.
    return false;
    }

    /**
     * Queries email data rows from the contacts provider and returns the distinct addresses in
     * query order.
     */
    public ArrayList<String> getNameEmailDetails(Context context) {
        ArrayList<String> emailsIds=new ArrayList<>();
        HashSet<String> emailsIdHs = new HashSet<>();
        contentResolver=context.getContentResolver();
        Cursor cursor;
        String[] PROJECTION = new String[] {
                ContactsContract.CommonDataKinds.Email._ID,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.PHOTO_ID,
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID };
        String order = "CASE WHEN "
                + ContactsContract.Contacts.DISPLAY_NAME
                + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
                + ContactsContract.Contacts.DISPLAY_NAME
                + ", "
                + ContactsContract.CommonDataKinds.Email.DATA
                + " COLLATE NOCASE";
        // Excludes rows whose address is stored as an empty string.
        String filter = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";
        cursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, filter, null, order);

        if (cursor.moveToFirst()) {
            do {

                String emlAddr=cursor.getString(3);

                // Skip addresses already seen, ignoring case
                if (emailsIdHs.add(emlAddr.toLowerCase())) {
                    emailsIds.add(emlAddr);
                }
            } while (cursor.moveToNext());
        }
        // Closing the cursor releases the provider query once all rows are read.
        cursor.close();


        return emailsIds;
    }


    /**
     * Runs the send: onPreExecute shows the progress dialog on the UI thread, doInBackground
     * stores the server reply in the jsonObject field, and onPostExecute reads that field rather
     * than its parameter, which is always null.
     */
    class emailIdtoServer extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mConnectionProgressDialog.setMessage(getResources().getString(R.string.wait));
            mConnectionProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.e("TAG",""+emailIdsToServer+"\n "+emailIdsToServer.size());
            Log.e("TAG",""+couponCodeString);

            jsonObject = ServerUtils.emailIdsServer(context, emailIdsToServer,couponCodeString);
            Log.e("TAG", "" + jsonObject);
            return null;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (jsonObject != null) {
                try {
                    // If "status" is missing the exception is caught and jsonStatus keeps its
                    // previous value. If only "couponcode" is missing, jsonStatus has already been
                    // set and is still checked.
                    jsonStatus = jsonObject.getString("status");
                    couponCode=jsonObject.getString("couponcode");


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only a "Success" status clears the queue and confirms; any other status just
                // closes the progress dialog.
                if ("Success".equals(jsonStatus)) {


                    emailIdsToServer.clear();
                    for (int i = 0; i < count; i++)
                        invitationListView.setItemChecked(i, false);
                    Log.e("jsonStatus", "" + emailIdsToServer);
                    Common.showSnackBarForCoordinatorLayout(context, invitaionColayout, context.getResources().getString(R.string.emailSendString));
                }

                mConnectionProgressDialog.dismiss();

            } else {
                Common.showSnackBarForCoordinatorLayout(context, invitaionColayout, context.getResources().getString(R.string.ntwkErrorString));

                mConnectionProgressDialog.dismiss();
            }
        }
    }
}
