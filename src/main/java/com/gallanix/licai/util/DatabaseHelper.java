/*
 * Opens the info.db SQLite database at version 1 and creates the user table that MessageDao reads
 * and writes.
 */
package com.gallanix.licai.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "info.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters, because MessageDao inserts by position: null for _id, then content
        // through is_read. Only id is the primary key, so a repeated id is what INSERT OR IGNORE
        // skips.
        db.execSQL("CREATE TABLE IF NOT EXISTS user"
                + "(_id INTEGER,content VARCHAR,createUid VARCHAR,gmtCreate VARCHAR,gmtWrite VARCHAR,id INTEGER PRIMARY KEY," +
                "ownerId VARCHAR,title VARCHAR,userId VARCHAR,writeUid VARCHAR,is_read INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
