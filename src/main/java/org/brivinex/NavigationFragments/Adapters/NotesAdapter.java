/*
 * Binds a list of NotesDBClass entries to rows showing getNotes(). Tapping a row opens showAlert
 * with the same text; showAlert is the app's plain message dialog.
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

import org.brivinex.Class.NotesDBClass;
import org.brivinex.R;

/**
 * Keeps the caller's list reference rather than its own list, so changes to that list show after
 * notifyDataSetChanged.
 */
public class NotesAdapter extends BaseAdapter {

    private final Context context;
    ArrayList<NotesDBClass> noteArrayList;
    LayoutInflater inflater;

    public NotesAdapter(Context context, ArrayList<NotesDBClass> noteList) {
        this.context = context;
        noteArrayList = noteList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return noteArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return noteArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row view is inflated only when there is none to recycle. The ViewHolder in the view's
        // tag avoids repeating findViewById on reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.book_note_layout, null);
            // The shared row layout names its text view scriptTextView.
            holder.notesTextView = (TextView) convertView.findViewById(R.id.scriptTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.notesTextView.setText(noteArrayList.get(position).getNotes());

        // The listener is set again on every bind, so a recycled row opens the text for its
        // current position, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert(context, noteArrayList.get(position).getNotes());
            }
        });
        return convertView;
    }

    /**
     * Shows the message with an OK button, in the app's dialog style.
     */
    public static void showAlert(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        // The styling is applied in onShow because the dialog's window background and its positive
        // button are only set up once the dialog is shown.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog) dialog).getWindow().setBackgroundDrawableResource(R.drawable.background);
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTypeface(Typeface.DEFAULT_BOLD);
                // Redraws the button so the bold typeface takes effect.
                positiveButton.invalidate();
            }
        });
        alert.show();
    }

    public class ViewHolder {
        TextView notesTextView;
    }
}
