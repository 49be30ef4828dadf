/*
 * Binds ScriptureDBClass entries to rows that show the scripture text and its verse, caching both
 * TextViews in a ViewHolder. Tapping a row opens NotesAdapter.showAlert with the text and verse
 * combined.
 */
package org.brivinex.NavigationFragments.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.brivinex.Class.ScriptureDBClass;
import org.brivinex.R;

public class ScriptureAdapter extends BaseAdapter {

    private final Context context;
    ArrayList<ScriptureDBClass> noteArrayList;
    LayoutInflater inflater;

    public ScriptureAdapter(Context context, ArrayList<ScriptureDBClass> noteList) {
        this.context = context;
        // Keeps the caller's list rather than a copy. ScriptureFragment relies on this when it
        // clears the list and calls notifyDataSetChanged.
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when no recycled view is supplied. Both TextViews are looked up
        // once and kept in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_layout, null);
            holder.notesTextView = (TextView) convertView.findViewById(R.id.scriptTextView);
            holder.versesTextView = (TextView) convertView.findViewById(R.id.versesTextView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.notesTextView.setText(noteArrayList.get(position).getSCRIPTURES());
        holder.versesTextView.setText(noteArrayList.get(position).getVerse());

        // The listener is set on every bind so that a recycled row reads the entry at its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For scripture "A" and verse "B", the alert text is "A \n (B)".
                String message = noteArrayList.get(position).getSCRIPTURES() + " \n (" + noteArrayList.get(position).getVerse() + ")";
                NotesAdapter.showAlert(context, message);
            }
        });
        return convertView;

    }

    public class ViewHolder {
        TextView notesTextView;
        TextView versesTextView;
    }
}
