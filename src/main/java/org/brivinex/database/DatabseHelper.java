/*
 * Opens the app's SQLite database through SQLiteOpenHelper and seeds it from a database file
 * bundled in the assets. ContentProvider.onCreate first calls createDatabase, which copies the
 * asset to getDBName's path only when no database there opens read-only. It then calls
 * openDataBase to confirm the file opens. onCreate's schema applies when the helper itself creates
 * a file, and onUpgrade rebuilds all three tables empty.
 */
package org.brivinex.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.brivinex.GlobalVariable;

public class DatabseHelper extends SQLiteOpenHelper
{

    /**
     * Holds the trailing comma, so each column built with it must be followed by another column
     * definition.
     */
    private static final String TEXT = " text not null, ";
    private static String DB_PATH = "";

    Context mContext;

    public DatabseHelper(Context context) {
        super(context, "brivinexDb.db", null, GlobalVariable.DATABASE_VERSION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            DB_PATH = context.getApplicationInfo().dataDir +"/databases/";
        } else
        {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }

        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Here id is an integer primary key, so it is the row id and matches the value insert
        // returns. Notes and books use a text id instead.
        String CREATE_SCRIPTURES_TABLE = " create table if not exists " + ContentDescriptor.ScripturesTable.TABLE_NAME + " ( " +
                ContentDescriptor.ScripturesTable.ID + " integer primary key, "
                + ContentDescriptor.ScripturesTable.COUNT + TEXT
                + ContentDescriptor.ScripturesTable.SCRIPTURES + " text)";
        sqLiteDatabase.execSQL(CREATE_SCRIPTURES_TABLE);


        String CREATE_NOTES_TABLE = " create table if not exists " + ContentDescriptor.NOtesTable.TABLE_NAME + " ( " +
                ContentDescriptor.NOtesTable.ID + TEXT
                + ContentDescriptor.NOtesTable.COUNT + " integer, "
                + ContentDescriptor.NOtesTable.NOTES + " text)";
        sqLiteDatabase.execSQL(CREATE_NOTES_TABLE);



        String CREATE_BOOKS_TABLE = " create table if not exists " + ContentDescriptor.BooksTable.TABLE_NAME + " ( " +
                ContentDescriptor.BooksTable.ID + TEXT
                + ContentDescriptor.BooksTable.BOOKS + " text)";
        sqLiteDatabase.execSQL(CREATE_BOOKS_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + ContentDescriptor.BooksTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ContentDescriptor.ScripturesTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ContentDescriptor.NOtesTable.TABLE_NAME);
        // SQLiteOpenHelper runs this only when the file's stored version is nonzero and below
        // DATABASE_VERSION. The drops discard every row, including any copied from the asset,
        // before the empty tables are recreated.
        onCreate(db);
    }

    /**
     * The readable open creates the databases directory and an empty file; the helper then closes
     * it, and copyDatabase overwrites it with the asset. Any IOException from the copy is rethrown
     * as an Error.
     */
    public void createDatabase() throws IOException {
           boolean isDatabaseExist = checkExistanceOfDatabase();

        Log.e("isDatabaseExist",""+isDatabaseExist);

        if(!isDatabaseExist) {
            try{
                this.getReadableDatabase();
                // Closing drops the helper's cached handle, so its next open reads the copied file
                // rather than the one being overwritten.
                this.close();
                copyDatabase();
            }catch (IOException e) {
                throw new Error("Error copying database" + e);
            }
        }
    }


    private boolean checkExistanceOfDatabase(){
        SQLiteDatabase dataentrydb = null;
        try{
            // Any failure, such as a missing file or one that is not a database, is swallowed and
            // leaves the handle null, so the result is false.
            dataentrydb = SQLiteDatabase.openDatabase(getDBName(),null,SQLiteDatabase.OPEN_READONLY);
        }catch (Exception e){}

        if(dataentrydb!=null)
        {
            dataentrydb.close();
        }

        return dataentrydb != null;
    }

    private void copyDatabase() throws IOException {

        InputStream brivinexDb = mContext.getAssets().open("brivinexDb.db");

        FileOutputStream outputStream = new FileOutputStream(getDBName());

        Log.e("FileOutputStream",""+outputStream);

        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the asset, which stops the loop. Each chunk is at most
        // 1024 bytes, and only length bytes are written.
        while(((length = brivinexDb.read(buffer)) > 0)){
            outputStream.write(buffer,0,length);
        }

        outputStream.flush();
        outputStream.close();
        brivinexDb.close();
    }


    /**
     * Built from the parent of getFilesDir, e.g. <dataDir>/databases/brivinexDb.db, the same
     * place SQLiteOpenHelper keeps this name.
     */
    public String getDBName()
    {
        String dbName = "";
        File file = mContext.getFilesDir();
        String root = file.getParentFile().getAbsolutePath();

        String brivinex_path = "/databases/";

        dbName = root + brivinex_path + "brivinexDb.db";

        Log.e("dbLocation",""+dbName);

        return dbName;

    }

    /**
     * Only opens the file to confirm it is readable. The handle is closed again at once, and the
     * provider's queries go through the helper instead.
     */
    public void openDataBase() throws SQLException
    {
        SQLiteDatabase dataentrydb = SQLiteDatabase.openDatabase(getDBName(),null,SQLiteDatabase.OPEN_READONLY);
        Log.e("dataentrydb",""+dataentrydb);
        dataentrydb.close();

    }
}
