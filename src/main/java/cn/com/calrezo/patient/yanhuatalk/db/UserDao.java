/*
 * Writes the chat contacts to the users table through the shared DbOpenHelper, replacing whatever
 * was stored before.
 */
package cn.com.calrezo.patient.yanhuatalk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import cn.com.calrezo.patient.yanhuatalk.domain.User;

/**
 * Stores the chat contact list (user name and nick) in the users table.
 */
public class UserDao {
    public static final String TABLE_NAME = "users";
    public static final String COLUMN_NAME_ID = "username";
    public static final String COLUMN_NAME_NICK = "nick";

    private DbOpenHelper dbHelper;

    public UserDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /** Replaces the stored contacts with the given list. */
    public void saveContactList(List<User> contactList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Every row is deleted first, so an empty list leaves the table empty.
            db.delete(TABLE_NAME, null, null);
            for (User user : contactList) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_NAME_ID, user.getUsername());
                // A null nick is left out of the values, so that row's nick column stays NULL.
                if (user.getNick() != null) {
                    values.put(COLUMN_NAME_NICK, user.getNick());
                }
                // Because username is the key, a name that appears twice in the list keeps only
                // its last entry.
                db.replace(TABLE_NAME, null, values);
            }
        }
    }
}
