/*
 * Creates and versions the SQLite database behind AlarmClockDao: onCreate builds the alarm_clock
 * table, and onUpgrade discards it and builds a fresh one.
 */
package com.torriro.alarmclock.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlarmClockDbHelper extends SQLiteOpenHelper {

    /**
     * Columns declared boolean get numeric affinity in SQLite and hold the 1/0 values
     * AlarmClockDao writes; AUTOINCREMENT keeps deleted ids from being reused.
     */
    static final String CREATE = "create table alarm_clock (" +
            "id integer primary key autoincrement," +
            "name text," +
            "enable boolean," +
            "hour integer," +
            "minute integer," +
            "repeat text," +
            "sunday boolean," +
            "monday boolean," +
            "tuesday boolean," +
            "wednesday boolean," +
            "thursday boolean," +
            "friday boolean," +
            "saturday boolean,"+
            "ring_position integer," +
            "ring text," +
            "volume integer," +
            "vibrate boolean," +
            "remind integer," +
            "fadein boolean," +
            "nextTime real)";

    public AlarmClockDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change wipes every stored alarm, since nothing is copied before the table is
        // dropped.
        db.execSQL("drop table if exists alarm_clock");
        onCreate(db);
    }
}
