package com.TalmeFen.swipeuputility.LaunchBox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Log;

import com.TalmeFen.swipeuputility.RowItem;

/**
 * Database access helper for the launch box items. Defines the basic CRUD operations and
 * returns Cursors for reading rows.
 */
public class BoxDBAdapter {

    /**
     * Each COL_ constant is a position in ALL_KEYS, which every query here uses as its projection.
     * Reordering ALL_KEYS changes which column each COL_ index reads.
     */
    public static final String KEY_ROWID = "_id";

    public static final String KEY_URI = "uri";
    //Table column 0, the row id (primary key).
    public static final int COL_ROWID = 0;

    public static final String KEY_usericon = "usericon";
    //Table column 1, a string column referencing the URL of the item
    public static final int COL_URI = 1;

    public static final String KEY_usertitle = "usertitle";
    //Table Column 2, a byte array referencing the icon.
    public static final int COL_USERICON = 2;

    public static final String KEY_usersort = "usersort";
    //Table Column 3, a string column referencing the title.
    public static final int COL_USERTITLE = 3;

    //Table Column 4, an integer column referencing the
    // Order in which we want items to appear  in the gridview.
    public static final int COL_USERSORT = 4;

    //Puts all the keys(_id, uri, usericon usertitle, usersort) into an array.
    public static final String[] ALL_KEYS = new String[]{KEY_ROWID, KEY_URI, KEY_usericon, KEY_usertitle, KEY_usersort};

    //Name useed for logging information
    private static final String TAG = "BoxDBAdapter";

    //Database parameters
    public static final String DATABASE_NAME = "MyDb";
    public static final String DATABASE_TABLE = "mainTable";
    /**
     * Raising this number runs onUpgrade on existing installs, which drops the table and every
     * stored item.
     */
    public static final int DATABASE_VERSION = 3;

    //SQL String to create a database.
    private static final String DATABASE_CREATE_SQL = "create table " + DATABASE_TABLE + " ("
            + KEY_ROWID + " integer primary key autoincrement, "
            + KEY_URI + " string not null, "
            + KEY_usericon + " blob not null, "
            + KEY_usertitle + " text not null, "
            + KEY_usersort + " INTEGER);";

    private final Context context;
    private DatabaseHelper myDBHelper;
    private SQLiteDatabase db;

    public BoxDBAdapter(Context context) {
        this.context = context;
        myDBHelper = new DatabaseHelper(this.context);
    }

    /**
     * Close the database
     */
    public void close() {
        // Once the helper is closed, calls through db need open() again.
        myDBHelper.close();
    }

    /**
     * Deletes one row at a time while walking the cursor from getAllRows. Needs open() first.
     */
    public void deleteAll() {
        Cursor c = getAllRows();
        int idColumn = c.getColumnIndexOrThrow(KEY_ROWID);
        if (c.moveToFirst()) {
            do {
                deleteRow(c.getLong(idColumn));
            } while (c.moveToNext());
        }
        c.close();
    }

    //Delete a row from the databse, by rowId( primary key)
    public boolean deleteRow(long rowId) {
        // rowId is a long, so it can be concatenated into the clause without quoting.
        String where = KEY_ROWID + "=" + rowId;

        // True when at least one row matched.
        return db.delete(DATABASE_TABLE, where, null) != 0;
    }

    //Return all data in the database
    public Cursor getAllRows() {
        String where = null;
        // Uses a distinct query with no filter and no ORDER BY, so rows are not sorted by
        // usersort. The cursor is left on the first row, or on no row when the table is empty, and
        // callers read from it without moving first.
        Cursor c = db.query(true, DATABASE_TABLE, ALL_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    //Get a specific row(by rowID- the primary key)
    public Cursor getRow(long rowId) {

        String where = KEY_ROWID + "=" + rowId;
        Cursor c = db.query(true, DATABASE_TABLE, ALL_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    //Add a new row to the database. Takes in the item's fields and returns the new ROW ID.
    public long insertRow(String inputTag1, Bitmap inputBitmap, String inputTitle, int userSort) {
        // usericon is declared not null. When inputBitmap is null the column is left out, the
        // insert fails and -1 is returned instead of a row id.
        ContentValues initialvalues = new ContentValues();
        initialvalues.put(KEY_URI, inputTag1);
        if (inputBitmap != null) {
            initialvalues.put(KEY_usericon, DbBitmapUtility.getBytes(inputBitmap));
        }
        initialvalues.put(KEY_usertitle, inputTitle);
        initialvalues.put(KEY_usersort, userSort);
        return db.insert(DATABASE_TABLE, null, initialvalues);
    }

    //Open the database connection.
    public BoxDBAdapter open() {
        // db stays null until this runs, so every query, insert and delete needs open() first.
        db = myDBHelper.getWritableDatabase();
        return this;
    }

    //Update a row, pass in a RowID(aka the Primary Key), and new parameters.
    public boolean updateRow(long rowId, String inputTag1, Bitmap inputBitmap, String inputTitle, int sortindex) {
        String where = KEY_ROWID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_URI, inputTag1);
        // A null bitmap leaves the stored icon unchanged, while the other columns are always
        // overwritten.
        if (inputBitmap != null) {
            newValues.put(KEY_usericon, DbBitmapUtility.getBytes(inputBitmap));
        }
        newValues.put(KEY_usertitle, inputTitle);
        newValues.put(KEY_usersort, sortindex);
        return db.update(DATABASE_TABLE, newValues, where, null) != 0;
    }

    //Update a row as above, but this time pass in a rowitem object
    public boolean updateRow(RowItem item) {
        return updateRow(item.getDbRowID(), item.getTag1(), item.getImageBitmap(), item.getTitle(), item.getUsersort());


    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // This runs only when the database file does not exist yet.
            db.execSQL(DATABASE_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            Log.w(TAG, "Upgrading application's database from version " +
                    oldVersion + " to " + newVersion + ", which will destroy " +
                    "all old data!");

            // Destroy old database:
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            // Recreate new database:
            onCreate(db);
        }
    }
}
