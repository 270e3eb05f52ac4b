/*
 * Runs every stored alarm that has enabled set through AlarmClockRepository.scheduleAlarm, so each
 * one gets a fresh trigger time and PendingIntent, and offers no binding.
 */
package com.torriro.alarmclock;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torriro.alarmclock.database.AlarmClockDao;
import com.torriro.alarmclock.util.AlarmClockRepository;

/**
 * Arms every enabled alarm in the database, then stops.
 */
public class AlarmAlertService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        for (AlarmClock alarm : AlarmClockDao.queryAlarms(this)) {
            if (alarm.enabled) {
                AlarmClockRepository.scheduleAlarm(this, alarm);
            }
        }
        // stopSelf(startId) stops the service only if no later start request has arrived
        // meanwhile, and START_NOT_STICKY keeps the system from restarting it after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
