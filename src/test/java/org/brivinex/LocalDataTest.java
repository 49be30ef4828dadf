/*
 * Exercises the app's content provider through a ContentResolver for each table in TABLES. The
 * first test inserts two rows, checks the MIME types, reads back by row URI, updates and deletes
 * by id with and without a selection, and clears the table. The loop leaves each table empty
 * before the next one is tested. A second test forces the database helper through an upgrade from
 * schema version 1. A third expects IllegalArgumentException for unknown URIs, for an insert on a
 * row URI and for an unknown projection column.
 */
package org.brivinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.brivinex.database.ContentDescriptor.BooksTable;
import org.brivinex.database.ContentDescriptor.NOtesTable;
import org.brivinex.database.ContentDescriptor.ScripturesTable;
import org.brivinex.database.DatabseHelper;
import org.junit.Test;

/** The content provider's three tables, by table and by id, with its URI and projection checks. */
public class LocalDataTest extends AppTestBase {

    /** Each table: its URI, text column, and the types of the table and of one row. */
    private static final Object[][] TABLES = {
            {ScripturesTable.CONTENT_URI, "scriptures", ScripturesTable.CONTENT_TYPE, ScripturesTable.CONTENT_ITEM_TYPE},
            {NOtesTable.CONTENT_URI, "notes", NOtesTable.CONTENT_TYPE, NOtesTable.CONTENT_ITEM_TYPE},
            {BooksTable.CONTENT_URI, "books", BooksTable.CONTENT_TYPE, BooksTable.CONTENT_ITEM_TYPE}};

    /**
     * Only the scriptures table also gets a "count" value, built from the id; for example, id "7"
     * gives "Ps 1:7".
     */
    private static ContentValues row(Uri table, String column, String id, String text) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put(column, text);
        if (table.equals(ScripturesTable.CONTENT_URI)) values.put("count", "Ps 1:" + id);
        return values;
    }

    /**
     * The cursor is closed by try-with-resources, so callers can pass a query result inline and
     * rows come back in cursor order.
     */
    private static List<String> texts(Cursor cursor, String column) {
        List<String> texts = new ArrayList<>();
        try (Cursor c = cursor) {
            while (c.moveToNext()) texts.add(c.getString(c.getColumnIndex(column)));
        }
        return texts;
    }

    @Test
    public void localData_insertQueryUpdateDeleteByTableAndById() {
        ContentResolver resolver = app.getContentResolver();
        for (Object[] t : TABLES) {
            Uri table = (Uri) t[0];
            String column = (String) t[1];
            // The row URI is the table URI with the id appended as a path segment, and the insert
            // is expected to return exactly this URI.
            Uri seven = Uri.withAppendedPath(table, "7");
            assertEquals("the new row's URI", seven, resolver.insert(table, row(table, column, "7", "first")));
            resolver.insert(table, row(table, column, "8", "second"));
            assertEquals(t[2], resolver.getType(table));
            assertEquals(t[3], resolver.getType(seven));

            String[] projection = {"id", column};
            assertEquals(table.toString(), List.of("first"), texts(resolver.query(seven, projection, null, null, null), column));
            ContentValues changed = new ContentValues();
            changed.put(column, "changed");
            // With an id and no selection, exactly one row must change.
            assertEquals(1, resolver.update(seven, changed, null, null));
            String either = column + " = ? OR " + column + " = ?";
            String[] notSeven = {"first", "second"};
            // Row 7 now reads "changed", so the OR selection holds only for row 8. A count of 0
            // shows that the id is combined with the whole selection, not just its first term,
            // which SQL precedence would otherwise allow.
            assertEquals("id and an OR selection that holds only for 8", 0, resolver.update(seven, changed, either, notSeven));
            // Sorting by id descending puts row 8 first, so the expected order is "second" then
            // "changed".
            assertEquals(List.of("second", "changed"), texts(resolver.query(table, projection, null, null, "id DESC"), column));

            // Row 7's text is no longer "first", so this selection fails for it and nothing is
            // deleted.
            assertEquals("id and a selection that does not hold", 0, resolver.delete(seven, column + " = ?", new String[]{"first"}));
            assertEquals("id and an OR selection that holds only for 8", 0, resolver.delete(seven, either, notSeven));
            // Only the id-only delete removes row 7, which leaves just "second".
            assertEquals(1, resolver.delete(seven, null, null));
            assertEquals(List.of("second"), texts(resolver.query(table, null, null, null, null), column));
            // Deleting by table URI with no selection removes the one remaining row, so the next
            // query finds nothing.
            assertEquals(1, resolver.delete(table, null, null));
            assertEquals(List.of(), texts(resolver.query(table, null, null, null, null), column));
        }
    }

    @Test
    public void localData_upgradeFromVersion1DropsAndRecreatesTheTables() {
        // Opens the database once so it exists, stamps its version as 1 and closes it, so that
        // opening through a new helper runs the upgrade path.
        DatabseHelper old = new DatabseHelper(app);
        old.getWritableDatabase().setVersion(1);
        old.close();
        SQLiteDatabase db = new DatabseHelper(app).getWritableDatabase();
        // A count of 3 means all three tables exist again after the upgrade.
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' and name in ('Scriptures', 'Notes', 'Books')"));
        db.close();
    }

    @Test
    public void localData_rejectsUnknownUrisAndColumns() {
        ContentResolver resolver = app.getContentResolver();
        // A path the provider does not match, under the provider's authority.
        Uri unknown = Uri.parse("content://org.brivinex.database.ContentProvider/SermonsPath");
        ContentValues values = row(NOtesTable.CONTENT_URI, "notes", "1", "text");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, values));
        // An insert at a row URI is rejected even though its table is known.
        assertThrows("insert by id", IllegalArgumentException.class,
                () -> resolver.insert(Uri.withAppendedPath(NOtesTable.CONTENT_URI, "1"), values));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, values, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
        // "colour" is not a column of any table, so every table must reject that projection.
        for (Object[] t : TABLES) {
            assertThrows(t[0].toString(), IllegalArgumentException.class,
                    () -> resolver.query((Uri) t[0], new String[]{"id", "colour"}, null, null, null));
        }
    }
}
