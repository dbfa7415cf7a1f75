/*
 * Stores reward records, each a category, an image name and a position, in a single SQLite table,
 * and lets callers insert, delete and look them up. openDatabase must run before any other query
 * method, because they all use the static database and helper it sets. The nested helper creates
 * the table the first time the database file is opened, and turns off write-ahead logging each
 * time it opens.
 */
package com.obmetra.globle.tracesketch.rp.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obmetra.globle.tracesketch.rp.EUGeneralHelper;

public class SQLiteRewardQueries {

    public static final String KEY_ROW_ID = "rowid";
    public static final String KEY_IMAGE_POSITION = "image_position";
    public static final String KEY_IMAGE_CATEGORY = "image_category";
    public static final String KEY_IMAGE_NAME = "image_name";

    public static final String SKETCHES_REWARD_TABLE = "sketches_reward_data";

    private Context mContext;
    /**
     * Static: all instances share one database; the latest openDatabase wins (closing the one
     * before) and any closeDatabase closes it.
     */
    private static SQLiteDatabase sqLiteDatabase;
    private static SQLiteOpenHelper sqLiteHelper;

    public static final int DATABASE_VERSION = 1;

    private static final String CREATE_SKETCHES_REWARD_TABLE =
            "create table " + SKETCHES_REWARD_TABLE + " (" + KEY_ROW_ID + " integer primary key autoincrement, "
                    + KEY_IMAGE_POSITION + " integer," + KEY_IMAGE_CATEGORY + " varchar(" + 200 + ")," + KEY_IMAGE_NAME + " varchar(" + 200+")" + ");";

    /**
     * The constructor ignores its name, factory and version arguments and always opens
     * EUGeneralHelper.REWARD_DB_NAME at DATABASE_VERSION. As an inner class, it needs an outer
     * instance to be created.
     */
    public class SQLiteHelper extends SQLiteOpenHelper {
        public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, EUGeneralHelper.REWARD_DB_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SKETCHES_REWARD_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // This runs on every open, so the connection always uses the rollback journal rather
            // than write-ahead logging.
            db.disableWriteAheadLogging();
        }
    }

    public SQLiteRewardQueries(Context context) {
        mContext = context;
    }

    public SQLiteRewardQueries openDatabase() throws SQLException {
        // The helper it replaces is closed, so the screens and adapters that open it again hold one
        // connection, not one each.
        if (sqLiteHelper != null) sqLiteHelper.close();
        sqLiteHelper = new SQLiteHelper(mContext, EUGeneralHelper.REWARD_DB_NAME, null, DATABASE_VERSION);
        // Getting the writable database first lets onCreate build the table on a fresh install
        // before any reads.
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        sqLiteDatabase = sqLiteHelper.getReadableDatabase();
        return this;
    }

    public void closeDatabase() {
        // The helper is static, so this closes the connection for every instance until
        // openDatabase runs again.
        sqLiteHelper.close();
    }

    public long InsertRewardData(String category, String image_name, int image_pos) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_IMAGE_CATEGORY, category);
        contentValues.put(KEY_IMAGE_NAME, image_name);
        contentValues.put(KEY_IMAGE_POSITION, image_pos);
        // Only rowid is unique, so the same category and name can be stored more than once; use
        // CheckImageExist first to avoid that. Returns the new rowid, or -1 if the insert fails.
        return sqLiteDatabase
                .insertWithOnConflict(SKETCHES_REWARD_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void DeleteDataByRowID(int rowID) {
        // rowid is the primary key, so at most one row is removed, and an unknown id removes
        // nothing.
        sqLiteDatabase.delete(SKETCHES_REWARD_TABLE, "rowid=" + rowID, null);
    }

    public void DeleteAllRewardData() {
        // The table is kept and only emptied; AUTOINCREMENT still does not reuse old rowids.
        sqLiteDatabase.execSQL("delete from "+SKETCHES_REWARD_TABLE);
    }

    public boolean CheckImageExist(String categoryname, String imagename) {
        boolean res;
        String selectQuery = null;
        try {
            // If openDatabase never ran, sqLiteHelper is null, and the exception is caught below,
            // giving false.
            sqLiteDatabase = sqLiteHelper.getReadableDatabase();

            selectQuery = "SELECT * FROM " + SKETCHES_REWARD_TABLE + " WHERE " + KEY_IMAGE_CATEGORY + "=? AND " + KEY_IMAGE_NAME + "=?";

            Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{categoryname, imagename});

            // Any number of matches counts as found; for example, two identical rows give a count
            // of 2 and return true.
            res = (cursor == null || cursor.getCount() == 0) ? false : true;
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Query errors are reported as not found.
            res = false;
        }
        return res;
    }


}
