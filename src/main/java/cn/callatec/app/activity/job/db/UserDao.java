/*
 * Stores chat friends in the uers table of hx_contacts.db through a private helper.
 * saveContactList replaces the whole table with the given list, then closes the database.
 */
package cn.callatec.app.activity.job.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.callatec.app.activity.job.domain.User;

import java.util.List;

/**
 * 聊天好友的本地存储（SQLite 表 uers）。
 */
public class UserDao {
    public static final String TABLE_NAME = "uers";
    private SQLiteOpenHelper dbHelper;

    public UserDao(Context context) {
        dbHelper = new SQLiteOpenHelper(context, "hx_contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_NAME + " (username TEXT PRIMARY KEY, nick TEXT, header TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** 以新的好友列表替换保存的好友。 */
    public void saveContactList(List<User> contactList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All rows are deleted first, so friends absent from the new list are dropped.
        db.delete(TABLE_NAME, null, null);
        for (User user : contactList) {
            ContentValues values = new ContentValues();
            values.put("username", user.getUsername());
            values.put("nick", user.getNick());
            values.put("header", user.getHeader());
            // replace keeps only the last of several users sharing a username.
            db.replace(TABLE_NAME, null, values);
        }
        db.close();
    }
}
