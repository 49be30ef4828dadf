/*
 * Serves the scriptures, notes and books tables through Android's content provider interface. It
 * extends the search-suggestions base class but overrides every data method. Each method asks
 * ContentDescriptor.URI_MATCHER for a token. A collection token works on the whole table with the
 * caller's selection. An id token also limits the statement to rows whose id column equals the
 * escaped last path segment. All reads and writes go through the DatabseHelper that onCreate
 * builds, which first copies the bundled database in if none can be opened. Writes pass their URI
 * to notifyChange, and query cursors are registered on their URI, so observers can reload.
 */
package org.brivinex.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

public class ContentProvider extends SearchRecentSuggestionsProvider
{

    /**
     * Set once in onCreate. Every other method assumes it is non-null, so it relies on the
     * platform calling onCreate before any query or write.
     */
    private DatabseHelper databseHelper;

    /**
     * For an id URI, the id from the last path segment is quoted with sqlEscapeString and ANDed
     * with any caller selection, which is kept in parentheses. Collection URIs pass the selection
     * through unchanged, so a null selection deletes every row of that table.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // An unmatched URI yields NO_MATCH, which falls to the default branch and throws before
        // any row is deleted.
        int uriType = ContentDescriptor.URI_MATCHER.match(uri);

        SQLiteDatabase sqlDB = databseHelper.getWritableDatabase();

        int rowsDeleted = 0;

        String Id;

        switch (uriType)
        {
            case ContentDescriptor.ScripturesTable.PATH_TOKEN:
                // DBManager's batch deletes arrive in this branch, because they use the collection
                // URI with an id=? selection.
                rowsDeleted = sqlDB.delete(ContentDescriptor.ScripturesTable.TABLE_NAME, selection, selectionArgs);
                break;

            case ContentDescriptor.ScripturesTable.PATH_FOR_ID_TOKEN:
                Id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection))
                    rowsDeleted = sqlDB.delete(ContentDescriptor.ScripturesTable.TABLE_NAME, ContentDescriptor.ScripturesTable.ID
                            + "=" + DatabaseUtils.sqlEscapeString(Id), null);
                else
                {
                    // The caller selection is appended in parentheses, so a selection
                    // containing OR still only applies to the id's row.
                    rowsDeleted = sqlDB.delete(ContentDescriptor.ScripturesTable.TABLE_NAME, ContentDescriptor.ScripturesTable.ID
                            + "=" + DatabaseUtils.sqlEscapeString(Id) + " and (" + selection + ")", selectionArgs);
                }
                break;


            case ContentDescriptor.NOtesTable.PATH_TOKEN:
                rowsDeleted = sqlDB.delete(ContentDescriptor.NOtesTable.TABLE_NAME, selection, selectionArgs);
                break;

            case ContentDescriptor.NOtesTable.PATH_FOR_ID_TOKEN:
                // With NotesPath/12 and the selection notes like ?, the where clause becomes
                // id='12' and (notes like ?), with the caller's args bound to the placeholder.
                // With no selection, the args are not passed at all.
                Id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(ContentDescriptor.NOtesTable.TABLE_NAME, ContentDescriptor.NOtesTable.ID
                            + "=" + DatabaseUtils.sqlEscapeString(Id), null);
                }
                else
                {
                    rowsDeleted = sqlDB.delete(ContentDescriptor.NOtesTable.TABLE_NAME, ContentDescriptor.NOtesTable.ID
                            + "=" + DatabaseUtils.sqlEscapeString(Id) + " and (" + selection + ")", selectionArgs);
                }
                break;


            case ContentDescriptor.BooksTable.PATH_TOKEN:
                rowsDeleted = sqlDB.delete(ContentDescriptor.BooksTable.TABLE_NAME, selection, selectionArgs);
                break;

            case ContentDescriptor.BooksTable.PATH_FOR_ID_TOKEN:
                Id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection))
                {
                    rowsDeleted = sqlDB.delete(ContentDescriptor.BooksTable.TABLE_NAME, ContentDescriptor.BooksTable.ID
                            + "=" + DatabaseUtils.sqlEscapeString(Id), null);
                }
                else
                {
                    rowsDeleted = sqlDB.delete(ContentDescriptor.BooksTable.TABLE_NAME, ContentDescriptor.BooksTable.ID
                            + "=" + DatabaseUtils.sqlEscapeString(Id) + " and (" + selection + ")", selectionArgs);
                }
                break;



            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Notifies on the URI as given, even when no row was deleted. An unknown URI has already
        // thrown and never reaches this line.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    /**
     * Maps each token to a MIME string: collection tokens return CONTENT_TYPE and id tokens return
     * CONTENT_ITEM_TYPE. Any other URI throws UnsupportedOperationException rather than the
     * IllegalArgumentException the data methods use.
     */
    public String getType(Uri uri)
    {

        String s;

        switch (ContentDescriptor.URI_MATCHER.match(uri)) {

            case ContentDescriptor.ScripturesTable.PATH_TOKEN:
                s = ContentDescriptor.ScripturesTable.CONTENT_TYPE;
                break;

            case ContentDescriptor.ScripturesTable.PATH_FOR_ID_TOKEN:
                s = ContentDescriptor.ScripturesTable.CONTENT_ITEM_TYPE;
                break;

            case ContentDescriptor.NOtesTable.PATH_TOKEN:
                s = ContentDescriptor.NOtesTable.CONTENT_TYPE;
                break;

            case ContentDescriptor.NOtesTable.PATH_FOR_ID_TOKEN:
                s = ContentDescriptor.NOtesTable.CONTENT_ITEM_TYPE;
                break;

            case ContentDescriptor.BooksTable.PATH_TOKEN:
                s = ContentDescriptor.BooksTable.CONTENT_TYPE;
                break;

            case ContentDescriptor.BooksTable.PATH_FOR_ID_TOKEN:
                s = ContentDescriptor.BooksTable.CONTENT_ITEM_TYPE;
                break;

            default:
                throw new UnsupportedOperationException("URI: " + uri + " not supported");
        }
        return s;
    }

    /**
     * Only the three collection URIs are accepted; an id URI falls to the default branch and
     * throws. The result is null when sqlDB.insert fails, because it then returns -1 and no item
     * URI is built.
     */
    public Uri insert(Uri uri, ContentValues values)
    {


        int uriType = ContentDescriptor.URI_MATCHER.match(uri);
        SQLiteDatabase sqlDB = databseHelper.getWritableDatabase();
        Uri return_uri = null;
        long id = 0;

        Log.e("insert","");

        switch (uriType)
        {
            case ContentDescriptor.ScripturesTable.PATH_TOKEN:
                // The values must hold the table's not-null columns, such as count for scriptures,
                // or insert returns -1.
                id = sqlDB.insert(ContentDescriptor.ScripturesTable.TABLE_NAME, null, values);
                if(id > 0)
                {
                    // The returned URI is the table's CONTENT_URI with the row id appended, e.g.
                    // CONTENT_URI/7, so its path segments are the table path and the row id.
                    return_uri = ContentUris.withAppendedId(ContentDescriptor.ScripturesTable.CONTENT_URI, id);
                    getContext().getContentResolver().notifyChange(return_uri, null);
                }
                break;



            case ContentDescriptor.NOtesTable.PATH_TOKEN:
                id = sqlDB.insert(ContentDescriptor.NOtesTable.TABLE_NAME, null, values);
                if(id > 0)
                {
                    // Notes are addressed by their id column, which is text and not the row id.
                    return_uri = Uri.withAppendedPath(ContentDescriptor.NOtesTable.CONTENT_URI, values.getAsString(ContentDescriptor.NOtesTable.ID));
                    getContext().getContentResolver().notifyChange(return_uri, null);
                }
                break;


            case ContentDescriptor.BooksTable.PATH_TOKEN:
                id = sqlDB.insert(ContentDescriptor.BooksTable.TABLE_NAME, null, values);
                if(id > 0)
                {
                    // The item URI carries the caller's id value: id "5" gives BooksPath/5. That
                    // URI matches PATH_FOR_ID_TOKEN for a later update or delete.
                    return_uri = Uri.withAppendedPath(ContentDescriptor.BooksTable.CONTENT_URI, values.getAsString(ContentDescriptor.BooksTable.ID));
                    getContext().getContentResolver().notifyChange(return_uri, null);
                }
                break;


            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // This second notification, on the URI passed in, runs even when the insert failed, so
        // observers of the whole table are told either way.
        getContext().getContentResolver().notifyChange(uri, null);

        return return_uri;
    }

    /**
     * Prepares the database before any call. createDatabase copies the asset if no readable
     * database exists. openDataBase then throws SQLException if the file still cannot be opened,
     * which fails provider start-up instead of returning true.
     */
    public boolean onCreate()
    {
        Context context = getContext();
        databseHelper = new DatabseHelper(context);

        try {
            // An IOException is only printed here, so start-up continues to the open check below.
            databseHelper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            databseHelper.openDataBase();}
        catch(SQLException sqle){
            throw sqle;
        }
        return (true);

    }

    /**
     * Uses the same routing and where-clause building as delete, applies values to the matched
     * rows, and returns the count SQLite reports as changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int uriType = ContentDescriptor.URI_MATCHER.match(uri);
        SQLiteDatabase sqlDB = databseHelper.getWritableDatabase();
        int rowsUpdated = 0;

        String id;

        switch (uriType)
        {
            case ContentDescriptor.ScripturesTable.PATH_TOKEN:
                rowsUpdated = sqlDB.update(ContentDescriptor.ScripturesTable.TABLE_NAME, values, selection, selectionArgs);
                break;

            case ContentDescriptor.ScripturesTable.PATH_FOR_ID_TOKEN:
                id = uri.getLastPathSegment();

                // With an id URI and no selection, only id='<segment>' limits the update.
                // Otherwise the caller's clause is ANDed in parentheses, as in delete.
                if(TextUtils.isEmpty(selection))
                {
                    rowsUpdated = sqlDB.update(ContentDescriptor.ScripturesTable.TABLE_NAME, values, ContentDescriptor.ScripturesTable.ID
                            + "=" + DatabaseUtils.sqlEscapeString(id), null);
                }
                else
                {
                    rowsUpdated = sqlDB.update(ContentDescriptor.ScripturesTable.TABLE_NAME, values, ContentDescriptor.ScripturesTable.ID
                            + "=" + DatabaseUtils.sqlEscapeString(id) + " and (" + selection + ")", selectionArgs);
                }
                break;


            case ContentDescriptor.NOtesTable.PATH_TOKEN:
                rowsUpdated = sqlDB.update(ContentDescriptor.NOtesTable.TABLE_NAME, values, selection, selectionArgs);
                break;

            case ContentDescriptor.NOtesTable.PATH_FOR_ID_TOKEN:
                id = uri.getLastPathSegment();

                if(TextUtils.isEmpty(selection))
                {
                    rowsUpdated = sqlDB.update(ContentDescriptor.NOtesTable.TABLE_NAME, values, ContentDescriptor.NOtesTable.ID
                            + "=" + DatabaseUtils.sqlEscapeString(id), null);
                }
                else
                {
                    rowsUpdated = sqlDB.update(ContentDescriptor.NOtesTable.TABLE_NAME, values, ContentDescriptor.NOtesTable.ID
                            + "=" + DatabaseUtils.sqlEscapeString(id) + " and (" + selection + ")", selectionArgs);
                }
                break;


            case ContentDescriptor.BooksTable.PATH_TOKEN:
                rowsUpdated = sqlDB.update(ContentDescriptor.BooksTable.TABLE_NAME, values, selection, selectionArgs);
                break;

            case ContentDescriptor.BooksTable.PATH_FOR_ID_TOKEN:
                id = uri.getLastPathSegment();

                if(TextUtils.isEmpty(selection))
                {
                    rowsUpdated = sqlDB.update(ContentDescriptor.BooksTable.TABLE_NAME, values, ContentDescriptor.BooksTable.ID
                            + "=" + DatabaseUtils.sqlEscapeString(id), null);
                }
                else
                {
                    rowsUpdated = sqlDB.update(ContentDescriptor.BooksTable.TABLE_NAME, values, ContentDescriptor.BooksTable.ID
                            + "=" + DatabaseUtils.sqlEscapeString(id) + " and (" + selection + ")", selectionArgs);
                }
                break;


            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Notifies on the URI as given, even when zero rows changed. An update through an id URI
        // therefore notifies that item URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }


    /**
     * Checks the projection against the table's known columns, sets the table, and for id URIs
     * adds an id condition that the builder ANDs with the caller's selection.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();


        int uriType = ContentDescriptor.URI_MATCHER.match(uri);

        switch (uriType)
        {
            case ContentDescriptor.ScripturesTable.PATH_TOKEN:
                // The projection check runs before the database is opened, so a bad projection
                // throws without touching the database.
                scriptureData(projection);
                queryBuilder.setTables(ContentDescriptor.ScripturesTable.TABLE_NAME);
                break;

            case ContentDescriptor.ScripturesTable.PATH_FOR_ID_TOKEN:
                scriptureData(projection);
                queryBuilder.setTables(ContentDescriptor.ScripturesTable.TABLE_NAME);
                // appendWhere text is not bound as an argument, so the id is quoted with
                // sqlEscapeString first. For example, ScripturesPath/3 adds id='3'.
                queryBuilder.appendWhere(ContentDescriptor.ScripturesTable.ID + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;


            case ContentDescriptor.NOtesTable.PATH_TOKEN:
                notesData(projection);
                queryBuilder.setTables(ContentDescriptor.NOtesTable.TABLE_NAME);
                break;

            case ContentDescriptor.NOtesTable.PATH_FOR_ID_TOKEN:
                notesData(projection);
                queryBuilder.setTables(ContentDescriptor.NOtesTable.TABLE_NAME);
                queryBuilder.appendWhere(ContentDescriptor.NOtesTable.ID + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;


            case ContentDescriptor.BooksTable.PATH_TOKEN:
                bookData(projection);
                queryBuilder.setTables(ContentDescriptor.BooksTable.TABLE_NAME);
                break;

            case ContentDescriptor.BooksTable.PATH_FOR_ID_TOKEN:
                bookData(projection);
                queryBuilder.setTables(ContentDescriptor.BooksTable.TABLE_NAME);
                queryBuilder.appendWhere(ContentDescriptor.BooksTable.ID + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;


            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = databseHelper.getReadableDatabase();

        // No grouping or having is used. A null sortOrder leaves the row order to SQLite;
        // DBManager passes an explicit order only for notes and books.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;

    }

    /**
     * Throws IllegalArgumentException when any requested column is outside id, scriptures and
     * count. A null projection means all columns and passes. The sets drop duplicates, so {id, id}
     * passes while {id, title} throws.
     */
    private void scriptureData(String[] projection) {
        String[] availableColumnsScripture = { ContentDescriptor.ScripturesTable.ID,
                ContentDescriptor.ScripturesTable.SCRIPTURES,
                ContentDescriptor.ScripturesTable.COUNT};
        // Check if the caller has requested a column which does not exist
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(availableColumnsScripture));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }
    /**
     * Same check for the books table, allowing id, books and count. For example, {books} passes
     * and {notes} throws.
     */
    private void bookData(String[] projection) {
        String[] availableColumnsBooks = { ContentDescriptor.BooksTable.ID,
                ContentDescriptor.BooksTable.BOOKS,
                ContentDescriptor.BooksTable.COUNT};
        // Check if the caller has requested a column which does not exist
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(availableColumnsBooks));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }
    /**
     * Allows id, notes and count, and runs for both notes tokens before the table is set.
     */
    private void notesData(String[] projection) {
        String[] availableColumnsNotes = { ContentDescriptor.NOtesTable.ID,
                ContentDescriptor.NOtesTable.NOTES,
                ContentDescriptor.NOtesTable.COUNT};
        // Check if the caller has requested a column which does not exist
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(availableColumnsNotes));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }
}
