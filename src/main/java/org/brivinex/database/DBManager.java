/*
 * Wraps ContentResolver calls into the provider for callers that work with lists of model objects.
 * Each read method queries a table's collection URI, copies every cursor row into a model object
 * and closes the cursor. A null cursor or one with no rows gives an empty list. Each deleteRows
 * method queues one delete per list entry from a start index and runs the deletes as one batch.
 * Every call goes through the resolver, so it ends in ContentProvider's query or delete for the
 * matching table.
 */
package org.brivinex.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

import org.brivinex.Class.BooksDBClass;
import org.brivinex.Class.NotesDBClass;
import org.brivinex.Class.ScriptureDBClass;

public class DBManager
{

    /**
     * Returns every scripture row in reverse of cursor order, with the count column stored as the
     * verse. No sort order is passed, so the order before reversing is whatever SQLite returns.
     */
    public static ArrayList<ScriptureDBClass> getAllMessages(Context context)
    {
        ArrayList<ScriptureDBClass> data = new ArrayList<ScriptureDBClass>();
        Cursor cursor = context.getContentResolver().query(ContentDescriptor.ScripturesTable.CONTENT_URI, null, null, null, null);

        // A cursor that is non-null but empty is closed too.
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                ScriptureDBClass scriptureClass = new ScriptureDBClass();
                // getColumnIndex returns -1 for a column the cursor lacks. The query's null
                // projection selects all columns, so each name here is found as long as the table
                // has it.
                scriptureClass.setID(cursor.getString(cursor.getColumnIndex(ContentDescriptor.ScripturesTable.ID)));
                scriptureClass.setSCRIPTURES(cursor.getString(cursor.getColumnIndex(ContentDescriptor.ScripturesTable.SCRIPTURES)));
                scriptureClass.setVerse(cursor.getString(cursor.getColumnIndex(ContentDescriptor.ScripturesTable.COUNT)));
                Log.e("TAG","Script id "+scriptureClass.getID());
                data.add(scriptureClass);
                cursor.moveToNext();
            }
            cursor.close();
        }
        else if (cursor != null)
        {
            cursor.close();
        }
        // Reverses after the loop, so rows A, B, C come back as C, B, A. An empty list stays
        // empty.
        Collections.reverse(data);
        return data;
    }


    /**
     * Reads every scripture row's id and text into a list in cursor order. It runs no delete, does
     * not read count and does not reverse the list.
     */
    public static ArrayList<ScriptureDBClass> deleteOneRow(Context context)
    {
        ArrayList<ScriptureDBClass> datas = new ArrayList<ScriptureDBClass>();
        Cursor cursor = context.getContentResolver().query(ContentDescriptor.ScripturesTable.CONTENT_URI, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                ScriptureDBClass scriptureClass = new ScriptureDBClass();
                scriptureClass.setID(cursor.getString(cursor.getColumnIndex(ContentDescriptor.ScripturesTable.ID)));
                scriptureClass.setSCRIPTURES(cursor.getString(cursor.getColumnIndex(ContentDescriptor.ScripturesTable.SCRIPTURES)));
                datas.add(scriptureClass);
                cursor.moveToNext();
            }

            cursor.close();
        }
        else if (cursor != null)
        {
            cursor.close();
        }

        return datas;
    }


    /**
     * Returns the notes newest-first by sorting on id DESC. In the created schema the notes id is
     * a text column, so it is sorted as a number, e.g. "10" before "9".
     */
    public static ArrayList<NotesDBClass> getAllNotes(Context context) {
        // CAST turns each text id into an integer. Text with no leading digits casts to 0, so it
        // sorts after positive ids.
        String SortOrder = "CAST(" + ContentDescriptor.NOtesTable.ID + " AS INTEGER) DESC";
        ArrayList<NotesDBClass> datas = new ArrayList<NotesDBClass>();
        Cursor cursor = context.getContentResolver().query(ContentDescriptor.NOtesTable.CONTENT_URI, null, null,
                null, SortOrder);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                NotesDBClass notesClass = new NotesDBClass();
                notesClass.setID(cursor.getString(cursor.getColumnIndex(ContentDescriptor.NOtesTable.ID)));
                notesClass.setNotes(cursor.getString(cursor.getColumnIndex(ContentDescriptor.NOtesTable.NOTES)));
                datas.add(notesClass);
                cursor.moveToNext();
            }
            cursor.close();
        }
        else if (cursor != null)
        {
            cursor.close();
        }

        return datas;
    }


    /**
     * Sorted on id DESC; the books id is also text, so it is sorted as a number too.
     */
    public static ArrayList<BooksDBClass> getAllBooks(Context context) {
        String SortOrder = "CAST(" + ContentDescriptor.BooksTable.ID + " AS INTEGER) DESC";
        ArrayList<BooksDBClass> datas = new ArrayList<BooksDBClass>();
        Cursor cursor = context.getContentResolver().query(ContentDescriptor.BooksTable.CONTENT_URI, null, null,
                null, SortOrder);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                BooksDBClass booksClass = new BooksDBClass();
                booksClass.setID(cursor.getString(cursor.getColumnIndex(ContentDescriptor.BooksTable.ID)));
                booksClass.setBooks(cursor.getString(cursor.getColumnIndex(ContentDescriptor.BooksTable.BOOKS)));
                datas.add(booksClass);
                cursor.moveToNext();
            }
            cursor.close();
        }
        else if (cursor != null)
        {
            cursor.close();
        }

        // Only logs each book's text and id in sorted order and leaves the list unchanged.
        for(int desc=0;desc<datas.size();desc++)
        {
            Log.e("desccs",""+datas.get(desc).getBooks());
            Log.e("desccsidd",""+datas.get(desc).getID());
        }

        return datas;
    }




    /**
     * Deletes the scripture rows whose ids are in list entries from index databaseCount onward.
     * For example, databaseCount 3 with five entries deletes the ids at indexes 3 and 4. If
     * databaseCount is at least the list size, the batch is empty and nothing is deleted. A null
     * databaseCount throws NullPointerException when it is unboxed in the loop.
     */
    public static ArrayList<ContentProviderOperation> deleteRows(Context context, Integer databaseCount, ArrayList<ScriptureDBClass> arrayList_count) throws RemoteException, OperationApplicationException
    {
        String id = null;
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();


        for (int i = databaseCount; i < arrayList_count.size(); i++)
        {
            id = arrayList_count.get(i).getID();

            Log.e("delet",""+id);

            // The id is bound through ? rather than pasted into the SQL. Each delete targets the
            // collection URI and so reaches the provider's whole-table branch with this selection.
            final String SELECTION = ContentDescriptor.ScripturesTable.ID + "=?";
            final String[] SELECTION_ARGS = {id};
            ops.add(ContentProviderOperation
                    .newDelete(ContentDescriptor.ScripturesTable.CONTENT_URI)
                    .withSelection(SELECTION, SELECTION_ARGS)
                    .build());


        }
        // applyBatch sends all queued deletes to the provider in one call and throws
        // RemoteException or OperationApplicationException on failure. The returned list holds the
        // operations already applied, not their results.
        resolver.applyBatch("org.brivinex.database.ContentProvider", ops);


        return ops;
    }



    /**
     * Same start-index rule for the notes table, matching on its text id column.
     */
    public static ArrayList<ContentProviderOperation> deleteRowsNotes(Context context, Integer databaseCount, ArrayList<NotesDBClass> arrayList_count) throws RemoteException, OperationApplicationException
    {
        String id = null;
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();


        for (int i = databaseCount; i < arrayList_count.size(); i++)
        {
            id = arrayList_count.get(i).getID();

            Log.e("delet",""+id);

            final String SELECTION = ContentDescriptor.NOtesTable.ID + "=?";
            final String[] SELECTION_ARGS = {id};
            ops.add(ContentProviderOperation
                    .newDelete(ContentDescriptor.NOtesTable.CONTENT_URI)
                    .withSelection(SELECTION, SELECTION_ARGS)
                    .build());


        }
        resolver.applyBatch("org.brivinex.database.ContentProvider", ops);


        return ops;
    }


    /**
     * Same start-index rule for the books table, using the ids held in the given list entries.
     */
    public static ArrayList<ContentProviderOperation> deleteRowsBooksTable(Context context, Integer databaseCount, ArrayList<BooksDBClass> arrayList_count) throws RemoteException, OperationApplicationException
    {
        String id = null;
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();


        for (int i = databaseCount; i < arrayList_count.size(); i++)
        {
            id = arrayList_count.get(i).getID();

            Log.e("delet",""+id);

            final String SELECTION = ContentDescriptor.BooksTable.ID + "=?";
            final String[] SELECTION_ARGS = {id};
            ops.add(ContentProviderOperation
                    .newDelete(ContentDescriptor.BooksTable.CONTENT_URI)
                    .withSelection(SELECTION, SELECTION_ARGS)
                    .build());


        }
        resolver.applyBatch("org.brivinex.database.ContentProvider", ops);


        return ops;
    }
}
