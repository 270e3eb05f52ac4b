package com.torriro.alarmclock.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;

import com.torriro.alarmclock.AlarmClock;
import com.torriro.alarmclock.activity.AlarmLaunchedActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Arms and disarms alarms with AlarmManager and lists the device's alarm ringtones.
 */
public class AlarmClockRepository {

    /**
     * Arms the alarm for the next of its enabled days at hour:minute that is still to come (with
     * no day set, the next hour:minute) and keeps that time in alarm.triggerTime. The alarm opens
     * AlarmLaunchedActivity with the extras that its readAlarmFromIntent reads.
     */
    public static void scheduleAlarm(Context context, AlarmClock alarm) {
        boolean[] days = {alarm.sunday, alarm.monday, alarm.tuesday, alarm.wednesday,
                alarm.thursday, alarm.friday, alarm.saturday};
        boolean anyDay = false;
        for (boolean day : days) {
            anyDay |= day;
        }

        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, alarm.hour);
        calendar.set(Calendar.MINUTE, alarm.minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Calendar.SUNDAY is 1, so DAY_OF_WEEK - 1 indexes days.
        while (calendar.getTimeInMillis() <= now
                || (anyDay && !days[calendar.get(Calendar.DAY_OF_WEEK) - 1])) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarm.triggerTime = calendar.getTimeInMillis();

        Intent intent = new Intent(context, AlarmLaunchedActivity.class);
        intent.putExtra("id", alarm.id);
        intent.putExtra("fadein", alarm.fadeIn);
        intent.putExtra("name", alarm.label);
        intent.putExtra("enable", alarm.enabled);
        intent.putExtra("hour", alarm.hour);
        intent.putExtra("minute", alarm.minute);
        intent.putExtra("repeat", alarm.repeat);
        intent.putExtra("sunday", alarm.sunday);
        intent.putExtra("monday", alarm.monday);
        intent.putExtra("tuesday", alarm.tuesday);
        intent.putExtra("wednesday", alarm.wednesday);
        intent.putExtra("thursday", alarm.thursday);
        intent.putExtra("friday", alarm.friday);
        intent.putExtra("saturday", alarm.saturday);
        intent.putExtra("ringPosition", alarm.ringIndex);
        intent.putExtra("ring", alarm.ringName);
        intent.putExtra("volume", alarm.volume);
        intent.putExtra("vibrate", alarm.vibrate);
        intent.putExtra("remind", alarm.snoozeMinutes);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarm.triggerTime,
                pendingAlarm(context, alarm.id, intent));
    }

    public static void cancelAlarm(Context context, int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingAlarm(context, id,
                new Intent(context, AlarmLaunchedActivity.class)));
    }

    /**
     * The request code is the alarm's id, so each alarm has one PendingIntent, replaced when it is
     * armed again.
     */
    private static PendingIntent pendingAlarm(Context context, int id, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The titles of the device's alarm ringtones, in the order in which AlarmSoundPlayer plays
     * them by position.
     */
    public static List<String> getRingNames(Context context) {
        RingtoneManager ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
        Cursor cursor = ringtoneManager.getCursor();
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
        }
        return names;
    }

    /**
     * The title of ringtone 0, the one that the default ring index plays; empty when the device
     * has no alarm ringtone.
     */
    public static String getDefaultRingName(Context context) {
        List<String> names = getRingNames(context);
        return names.isEmpty() ? "" : names.get(0);
    }
}
