/*
 * Lists ResponseClass entries by their message text. Tapping a row opens a dialog with the message
 * and follower. The reply button calls Common.sendMail with a greeting and that follower value,
 * and the cancel button closes the dialog.
 */
package org.brivinex.NavigationFragments.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.brivinex.Common;
import org.brivinex.R;
import org.brivinex.Server.ResponseClass;

public class ResponseAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The empty list is only a default; the constructor replaces it with the caller's list.
     */
    ArrayList<ResponseClass> responseClassArrayList = new ArrayList<>();
    LayoutInflater inflater;

    public ResponseAdapter(Context context, ArrayList<ResponseClass> response) {
        this.context = context;
        responseClassArrayList = response;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return responseClassArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return responseClassArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when no recycled view is supplied, and its holder is kept as the
        // view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.response_listview_layout, null);
            holder.responseEmailTextView = (TextView) convertView.findViewById(R.id.responseTextView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.responseEmailTextView.setText(responseClassArrayList.get(position).getMessage());

        // The listener is set on every bind so that a recycled row reads the entry at its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String follower = responseClassArrayList.get(position).getFollower();
                // For a message "msg" and follower "f", the dialog text is "msg\n\n- - \nf".
                String message = responseClassArrayList.get(position).getMessage()+ "\n\n- - \n" + follower;
                showAlert(context,message,follower);
            }
        });
        return convertView;

    }

    /**
     * The dialog is not cancelable, so only its two buttons close it. The reply action sits in the
     * negative slot and cancel in the positive slot.
     */
    private void showAlert(final Context context, String message, final String follower) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)

                .setCancelable(false)

                .setNegativeButton(R.string.send_reply, new DialogInterface.OnClickListener() {

                    @Override

                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                        // The dialog is dismissed before sendMail is called with the fixed
                        // greeting and the follower.
                        Common.sendMail(context,"Hi Follower, ",follower);



                    }

                })

                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override

                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                    }

                });

        final AlertDialog alert = builder.create();

            // The button and window styling waits for onShow, because AlertDialog creates its
            // buttons only when the dialog is shown.
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    ((AlertDialog) dialog).getWindow().setBackgroundDrawableResource(R.drawable.background);

                    Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    // Makes the positive button, which is labelled cancel here, bold.
                    positiveButton.setTypeface(Typeface.DEFAULT_BOLD);
                    positiveButton.invalidate();


                }
            });

            alert.show();

        }





    public class ViewHolder {
        TextView responseEmailTextView;
    }
}
