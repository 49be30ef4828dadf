/*
 * Defines the URIs and constants that the provider, the helper and DBManager share. Each nested
 * class describes one table: its URI path, its two matcher tokens, its MIME strings, its table
 * name and its column names. The outer class builds one UriMatcher from those values. The provider
 * looks up each incoming URI's token here to choose a table and to decide whether the last segment
 * is a row id. Each nested CONTENT_URI is the shared base URI followed by that table's path.
 */
package org.brivinex.database;

import android.content.UriMatcher;
import android.net.Uri;

public class ContentDescriptor
{
    /**
     * Shared by every provider call and filled once by the static block below. It maps a URI to
     * one of the six tokens 117 to 122, or to NO_MATCH.
     */
    public static final UriMatcher URI_MATCHER;
    private static final Uri BASE_URI = Uri.parse("content://org.brivinex.database.ContentProvider");

    private static UriMatcher buildUriMatcher()
    {
        // Starting from NO_MATCH means any URI not registered below returns NO_MATCH, which each
        // provider method rejects in its default branch. One example is a URI with two segments
        // after the table path.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        //  Add URI's
        matcher.addURI("org.brivinex.database.ContentProvider", ScripturesTable.PATH, ScripturesTable.PATH_TOKEN); //117
        matcher.addURI("org.brivinex.database.ContentProvider", ScripturesTable.PATH_FOR_ID, ScripturesTable.PATH_FOR_ID_TOKEN);  //118

        matcher.addURI("org.brivinex.database.ContentProvider",NOtesTable.PATH,NOtesTable.PATH_TOKEN); //119
        matcher.addURI("org.brivinex.database.ContentProvider", NOtesTable.PATH_FOR_ID, NOtesTable.PATH_FOR_ID_TOKEN);  //120

        matcher.addURI("org.brivinex.database.ContentProvider", BooksTable.PATH, BooksTable.PATH_TOKEN); //121
        matcher.addURI("org.brivinex.database.ContentProvider", BooksTable.PATH_FOR_ID, BooksTable.PATH_FOR_ID_TOKEN); //122

        return matcher;
    }

    static
    {
        URI_MATCHER = buildUriMatcher();
    }

    public static class BooksTable
    {
        public static final int PATH_FOR_ID_TOKEN = 122;
        public static final String PATH_FOR_ID = BooksTable.PATH + "/*";
        public static final int PATH_TOKEN = 121;
        public static final String PATH = "BooksPath";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dirBooksPath";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.itemBooks";
        public static final String TABLE_NAME = "Books";
        public static final String ID = "id";
        public static final String BOOKS = "books";
        public static final String COUNT = "count";
        public static final String NAME = "Books";
        public static final Uri CONTENT_URI;

        static
        {
            // The path is appended as a single segment, so the URI ends in /BooksPath. Inserts and
            // DBManager use this collection URI.
            CONTENT_URI = ContentDescriptor.BASE_URI.buildUpon().appendPath(PATH).build();
        }
    }

    public static class NOtesTable
    {
        public static final int PATH_FOR_ID_TOKEN = 120;
        public static final String PATH_FOR_ID = NOtesTable.PATH + "/*";
        public static final int PATH_TOKEN = 119;
        public static final String PATH = "NotesPath";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dirNotesPath";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.itemNotes";
        public static final String TABLE_NAME = "Notes";
        public static final String ID = "id";
        public static final String NOTES = "notes";
        public static final String COUNT = "count";
        public static final String NAME = "Notes";
        public static final Uri CONTENT_URI;

        static
        {
            CONTENT_URI = ContentDescriptor.BASE_URI.buildUpon().appendPath(PATH).build();
        }
    }

    public static class ScripturesTable
    {
        public static final int PATH_FOR_ID_TOKEN = 118;
        public static final String PATH_FOR_ID = ScripturesTable.PATH + "/*";
        public static final int PATH_TOKEN = 117;
        public static final String PATH = "ScripturesPath";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dirScripturesPath";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.itemScriptures";
        public static final String TABLE_NAME = "Scriptures";
        public static final String ID = "id";
        public static final String SCRIPTURES = "scriptures";
        public static final String COUNT = "count";
        public static final String NAME = "Scriptures";
        public static final Uri CONTENT_URI;

        static
        {
            CONTENT_URI = ContentDescriptor.BASE_URI.buildUpon().appendPath(PATH).build();
        }
    }
}
