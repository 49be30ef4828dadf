/*
 * Binds a list of BooksDBClass entries to rows showing getBooks(). Each row caches its TextView in
 * a ViewHolder, and tapping a row opens NotesAdapter.showAlert with the same text.
 */
package org.brivinex.NavigationFragments.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.brivinex.Class.BooksDBClass;
import org.brivinex.R;

public class BooksAdapter extends BaseAdapter {

    private final Context context;
    ArrayList<BooksDBClass> noteArrayList;
    LayoutInflater inflater;

    public BooksAdapter(Context context, ArrayList<BooksDBClass> noteList) {
        this.context = context;
        // Keeps the caller's list rather than a copy, so the caller's changes appear after
        // notifyDataSetChanged.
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
        // A row is inflated only when no recycled view is supplied. The holder is kept as the
        // view's tag, so later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.book_note_layout, null);
            holder.notesTextView = (TextView) convertView.findViewById(R.id.scriptTextView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.notesTextView.setText(noteArrayList.get(position).getBooks());

        // The listener is set on every bind so that a recycled row uses its current position, not
        // the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotesAdapter.showAlert(context, noteArrayList.get(position).getBooks());
            }
        });
        return convertView;

    }

    public class ViewHolder {
        TextView notesTextView;
    }
}
