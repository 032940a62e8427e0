package com.selroren.dsp.extra;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps each slot's AttractData in SQLite.
 */
public class DataSaveUtils extends SQLiteOpenHelper {
    private static final String TABLE = "attract";

    public DataSaveUtils(Context context) {
        // Version 1 with an empty onUpgrade, so raising the version leaves the existing table as
        // it is.
        super(context.getApplicationContext(), "mh_attract.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (sid TEXT PRIMARY KEY, show_count INTEGER, update_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The slot's record; a slot not seen before gets one that never showed.
     */
    public AttractData dbFindAData(String sid) {
        // Writable because a missing slot gets a row inserted. The helper is closed on return, so
        // each call reopens the database.
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"show_count", "update_time"}, "sid = ?", new String[]{sid}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                // Columns 0 and 1 follow the projection order: show_count, update_time.
                return new AttractData(sid, cursor.getInt(0), cursor.getLong(1));
            }
            ContentValues values = new ContentValues();
            values.put("sid", sid);
            values.put("show_count", 0);
            values.put("update_time", 0L);
            db.insert(TABLE, null, values);
            return new AttractData(sid, 0, 0);
        } finally {
            cursor.close();
            close();
        }
    }

    /**
     * Counts one more show of the slot's master coupon ad, now.
     */
    public void dbAddShow(String sid) {
        // Reading first creates a missing row, so the update below always finds it.
        AttractData data = dbFindAData(sid);
        ContentValues values = new ContentValues();
        values.put("show_count", data.attractShowCount + 1);
        values.put("update_time", System.currentTimeMillis());
        try {
            getWritableDatabase().update(TABLE, values, "sid = ?", new String[]{sid});
        } finally {
            close();
        }
    }
}
