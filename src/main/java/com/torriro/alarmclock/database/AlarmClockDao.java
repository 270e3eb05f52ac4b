/*
 * Maps AlarmClock objects to and from rows of the alarm_clock table in SQLite. Each operation
 * opens its own database through AlarmClockDbHelper, does one insert, update, delete or full
 * query, and closes it, so no connection is kept between calls. toContentValues and queryAlarms
 * mirror each other: the first writes fields under column names, and the second reads the same
 * columns back through AlarmClockBuilder, turning stored 1/0 values into booleans with toBoolean.
 */
package com.torriro.alarmclock.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torriro.alarmclock.AlarmClock;
import com.torriro.alarmclock.AlarmClockBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库表的增加、修改、删除和查询操作
 */
public class AlarmClockDao {

    /**
     * 获取数据库实例
     * @return 数据库实例
     */
    public static SQLiteDatabase openDatabase(Context context){
        // Version 2 is the schema version; opening a database file created at an older version
        // runs onUpgrade, which drops and recreates the table.
        AlarmClockDbHelper helper = new AlarmClockDbHelper(context, "AlarmClockLab.db", null, 2);
        return helper.getWritableDatabase();
    }

    /**
     * AlarmClock 与 数据库表之间的转换
     * @return 转化后的数据库表元组
     */
    public static ContentValues toContentValues(AlarmClock alarm){

        // The id is left out, so inserts get an autoincrement id and updates never change it;
        // boolean fields are stored by SQLite as 1 or 0.
        ContentValues values = new ContentValues();
        values.put("name", alarm.label);
        values.put("fadein", alarm.fadeIn);
        values.put("enable", alarm.enabled);
        values.put("hour", alarm.hour);
        values.put("minute", alarm.minute);
        values.put("repeat", alarm.repeat);
        values.put("sunday", alarm.sunday);
        values.put("monday", alarm.monday);
        values.put("tuesday", alarm.tuesday);
        values.put("wednesday", alarm.wednesday);
        values.put("thursday", alarm.thursday);
        values.put("friday", alarm.friday);
        values.put("saturday", alarm.saturday);
        values.put("ring_position", alarm.ringIndex);
        values.put("ring",alarm.ringName);
        values.put("volume", alarm.volume);
        values.put("vibrate", alarm.vibrate);
        values.put("remind", alarm.snoozeMinutes);
        values.put("nextTime", alarm.triggerTime);

        return values;
    }

    /**
     * 添加闹钟将信息储存到数据库
     */
    public static void insertAlarm(Context context, AlarmClock alarm){
        ContentValues values = toContentValues(alarm);
        SQLiteDatabase db = openDatabase(context);

        db.insert("alarm_clock", null, values);
        values.clear();
        db.close();
    }

    /**
     * 修改闹钟信息并更新到数据库
     */
    public static void updateAlarm(Context context, AlarmClock alarm){
        ContentValues values = toContentValues(alarm);
        SQLiteDatabase db = openDatabase(context);

        // Matches the row by alarm.id; an id with no row updates nothing.
        db.update("alarm_clock", values, "id=" + alarm.id, null);
        values.clear();
        db.close();
    }

    /**
     * 从数据库中删除指定闹钟
     */
    public static void deleteAlarm(Context context, int alarmId){
        SQLiteDatabase db = openDatabase(context);

        // Deleting an id that has no row removes nothing and is not an error.
        db.delete("alarm_clock", "id=" + alarmId, null);
        db.close();
    }

    /**
     * 从数据库中查询信息并转换为闹钟实体对象列表
     * @return 储存在数据库中的所有的闹钟实体对象的列表
     */
    public static List<AlarmClock> queryAlarms(Context context){

        List<AlarmClock> alarms = new ArrayList<>();
        SQLiteDatabase db = openDatabase(context);
        // Ordered by id descending, so the most recently inserted alarms come first; an empty
        // table gives an empty list.
        Cursor cursor = db.query("alarm_clock", null, null, null, null, null, "id desc");
        AlarmClockBuilder builder;
        AlarmClock alarm;
        while(cursor.moveToNext()){
            builder = new AlarmClockBuilder();
            // Columns are looked up by name, so their order in the table does not matter; nextTime
            // is a real column read back as a long.
            alarm = builder.name(cursor.getString(cursor.getColumnIndex("name")))
                    .fadeIn(toBoolean(cursor.getInt(cursor.getColumnIndex("fadein"))))
                    .enable(toBoolean(cursor.getInt(cursor.getColumnIndex("enable"))))
                    .hour(cursor.getInt(cursor.getColumnIndex("hour")))
                    .minute(cursor.getInt(cursor.getColumnIndex("minute")))
                    .repeat(cursor.getString(cursor.getColumnIndex("repeat")))
                    .sunday(toBoolean(cursor.getInt(cursor.getColumnIndex("sunday"))))
                    .monday(toBoolean(cursor.getInt(cursor.getColumnIndex("monday"))))
                    .tuesday(toBoolean(cursor.getInt(cursor.getColumnIndex("tuesday"))))
                    .wednesday(toBoolean(cursor.getInt(cursor.getColumnIndex("wednesday"))))
                    .thursday(toBoolean(cursor.getInt(cursor.getColumnIndex("thursday"))))
                    .friday(toBoolean(cursor.getInt(cursor.getColumnIndex("friday"))))
                    .saturday(toBoolean(cursor.getInt(cursor.getColumnIndex("saturday"))))
                    .ringPosition(cursor.getInt(cursor.getColumnIndex("ring_position")))
                    .ring(cursor.getString(cursor.getColumnIndex("ring")))
                    .volume(cursor.getInt(cursor.getColumnIndex("volume")))
                    .vibrate(toBoolean(cursor.getInt(cursor.getColumnIndex("vibrate"))))
                    .remind(cursor.getInt(cursor.getColumnIndex("remind")))
                    .nextTime(cursor.getLong(cursor.getColumnIndex("nextTime")))
                    .build(cursor.getInt(cursor.getColumnIndex("id")));
            alarms.add(alarm);
        }
        cursor.close();
        db.close();

        return alarms;
    }

    /**
     * Only 1 maps to true; 0 and every other value give false.
     */
    public static boolean toBoolean(int value){
        return value == 1;
    }
}
