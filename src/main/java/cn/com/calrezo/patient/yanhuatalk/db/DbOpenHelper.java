/*
 * Opens yanhua.db through one lazily created shared helper that the DAOs get from getInstance. The
 * first getWritableDatabase or getReadableDatabase on a new file runs onCreate, which builds both
 * tables.
 */
package cn.com.calrezo.patient.yanhuatalk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: the hele_user contact table of HeleUserDao and the chat contact
 * table of UserDao. One instance per process.
 */
public class DbOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "yanhua.db";
    private static final int DATABASE_VERSION = 1;
    private static DbOpenHelper instance;

    /** The columns HeleUserDao writes and reads; hele_name is the key its replace() relies on. */
    private static final String HELE_USER_TABLE_CREATE = "CREATE TABLE hele_user ("
            + "hele_name TEXT PRIMARY KEY, "
            + "name TEXT, "
            + "mobile TEXT, "
            + "huanxin_id TEXT, "
            + "role INTEGER, "
            + "hospital TEXT, "
            + "technical_title TEXT, "
            + "department TEXT, "
            + "avatar_url TEXT, "
            + "tel1 TEXT, "
            + "tel2 TEXT, "
            + "gender TEXT, "
            + "birthday TEXT, "
            + "idNumber TEXT, "
            + "marriage TEXT, "
            + "cultural_level TEXT, "
            + "province TEXT, "
            + "city TEXT, "
            + "address TEXT);";

    /**
     * Built from UserDao's constants, so the table and the DAO use the same names. With username
     * as the primary key, db.replace overwrites a contact of the same name.
     */
    private static final String USER_TABLE_CREATE = "CREATE TABLE " + UserDao.TABLE_NAME + " ("
            + UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
            + UserDao.COLUMN_NAME_NICK + " TEXT);";

    private DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized, so two threads that ask at once still share a single helper.
     */
    public static synchronized DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            // The application context keeps this long-lived helper from holding on to an activity.
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only for a new database file, so edits to these CREATE
        // strings reach installed copies only through a raised DATABASE_VERSION.
        db.execSQL(HELE_USER_TABLE_CREATE);
        db.execSQL(USER_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
