/*
 * Runs the ringing screen for one alarm whose fields arrive as Intent extras. It plays the
 * ringtone, optionally vibrates, shows over the lock screen and posts a notification whose buttons
 * broadcast nap and close actions back to receivers registered here. Snoozing stops sound and
 * vibration, schedules a BOOT_ALARM broadcast through AlarmManager and shows a countdown; when
 * that broadcast arrives, alarmReceiver starts the ring and the auto-nap timer again. If nobody
 * reacts within three minutes the alarm snoozes itself, and the third auto nap dismisses it.
 * Dismissing reschedules a repeating alarm or deletes a one-shot one, then finish() lets onDestroy
 * release everything.
 */
package com.torriro.alarmclock.activity;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextClock;
import android.widget.TextView;

import com.android.client.StatisticsClient;
import com.torriro.alarmclock.AlarmClock;
import com.torriro.alarmclock.AlarmClockBuilder;
import com.torriro.alarmclock.AlarmSoundPlayer;
import com.torriro.alarmclock.R;
import com.torriro.alarmclock.SlidingLayout;
import com.torriro.alarmclock.util.AlarmClockRepository;
import com.torriro.alarmclock.util.ScreenAdapter;
import com.torriro.alarmclock.database.AlarmClockDao;

/**
 * 闹钟业务处理的相关类
 */
public class AlarmLaunchedActivity extends AppCompatActivity {

    private TextView napButton;
    /**
     * Built once in onCreate from the launching Intent, and every other method reads its fields,
     * so it must be set before any of them runs.
     */
    private AlarmClock alarm;
    /**
     * Set only by startVibration, so it stays null when the alarm does not vibrate.
     */
    private Vibrator vibrator;

    // 闹钟计时器
    private Handler handler;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private Notification notification;

    /**
     * Receivers for the BOOT_ALARM, NAP and CLOSE actions; they stay null until registerReceivers
     * runs at the end of onCreate, which is why onDestroy checks each one.
     */
    private BroadcastReceiver alarmReceiver;
    private BroadcastReceiver napReceiver;
    private BroadcastReceiver closeReceiver;

    /**
     * Replaced together with handler on every scheduleAutoNap call, so removeCallbacks elsewhere
     * can only cancel the most recently scheduled auto nap.
     */
    private Runnable autoNapRunnable;
    private RemoteViews remoteViews;
    /**
     * Shows the snooze countdown; alarmReceiver hides it again when the snoozed alarm rings.
     */
    private TextView restTimeView;

    private PowerManager powerManager;
    private KeyguardManager keyguardManager;
    /**
     * Created by setWakeLockEnabled(true) and released by setWakeLockEnabled(false).
     */
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;


    /**
     * 记录自动贪睡的次数，
     * 达到3次时将关闭闹钟。
     */
    private int napCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 根据屏幕分辨率调节屏幕密度
        ScreenAdapter.adapt(this, 1080, 1920);

        StatisticsClient.init(this);

        // 从Intent中读取闹钟信息
        alarm = readAlarmFromIntent();

        // SlidingLayout, the notification, the ringtone, vibration and the views all read the
        // alarm, so it is read first; setContentView must also come before setupViews, which looks
        // up its widgets in this layout.
        new SlidingLayout(this).setAlarm(AlarmLaunchedActivity.this, alarm);

        // 设置界面
        setContentView(R.layout.activity_boot_alarm);

        StatisticsClient.trackEvent("铃声界面", "打开次数", "", 1);

        // 锁屏时显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // 设置notification
        setupNotification();

        // 播放铃声并设置自动贪睡
        scheduleAutoNap();

        // 是否需要震动
        if (alarm.vibrate) {
            startVibration();
        }

        // 设置组件显示
        setupViews();

        // 注册广播
        registerReceivers();

        ScreenAdapter.adapt(this);

    }

    /**
     * 全屏显示
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);


        // Reapplied whenever the window regains focus, so the status and navigation bars are
        // hidden again after another window such as a dialog or the notification shade took focus.
        if (hasFocus) {

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    // 屏蔽BACK键
    public void onBackPressed() {
        // Because super.onBackPressed is not called, Back neither finishes nor leaves the ringing
        // screen.
        return;
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsClient.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsClient.resume(this);
    }

    // 设置组件显示
    private void setupViews() {
        // 显示时钟
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // TextClock needs API 17, hence the version check; on older devices the clock is left
            // as the layout defines it.
            final TextClock clockText = findViewById(R.id.clock_main);
            if (clockText != null) {

                // With no 24-hour pattern, TextClock falls back to the 12-hour "hh:mm" pattern
                // even when the device uses 24-hour time.
                clockText.setFormat24Hour(null);
                clockText.setFormat12Hour("hh:mm");
                TextView ampmText = findViewById(R.id.ampm);
                // AM/PM comes from the alarm's hour, not the current time: hour 12 or later gives
                // PM, so 13 shows PM and 0 shows AM.
                ampmText.setText(alarm.hour >= 12 ? "PM" : "AM");
            }
        }

        // 贪睡按钮
        napButton = findViewById(R.id.id_boot_nap);
        restTimeView = findViewById(R.id.boot_rest_time);
        findViewById(R.id.label).setSelected(true);
        ((TextView) findViewById(R.id.label)).setText(alarm.label);


        // A snooze length of zero means snoozing is not offered; hiding the button also makes
        // napReceiver skip snooze, since it checks this button's visibility.
        if(alarm.snoozeMinutes == 0) {
            napButton.setVisibility(View.GONE);
        }

        // 贪睡按钮监听事件
        findViewById(R.id.id_boot_nap).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 停止响铃
                snooze();
                // Cancelling the pending auto nap keeps it from firing during the snooze and
                // adding to napCount.
                if (handler != null && autoNapRunnable != null) {
                    handler.removeCallbacks(autoNapRunnable);
                }
                StatisticsClient.trackEvent("稍后提醒","点击次数","",1);
            }

        });


    }

    // 播放铃声并设置自动贪睡
    private void scheduleAutoNap() {

        // Called from onCreate and again by alarmReceiver when a snoozed alarm rings, so the
        // ringtone restarts each time with the alarm's sound index, fade-in flag and volume.
        AlarmSoundPlayer.playRingtone(this, alarm.ringIndex, alarm.fadeIn, alarm.volume);

        autoNapRunnable = new Runnable() {

            @Override
            public void run() {
                Log.d("TAG", "autoNap");
                // napCount is never reset, so it grows across snoozes: the first and second auto
                // naps (count 1 and 2) snooze, and the third reaches 3 and dismisses.
                ++napCount;
                if(napCount < 3) {
                    snooze();
                } else {
                    dismissAlarm();
                }
            }

        };

        // 3分钟后autoNap()
        handler = new Handler();
        // The new Handler is bound to the looper of the calling thread, here the main thread, and
        // replaces the one from any earlier call.
        handler.postDelayed(autoNapRunnable, 180000);

    }

    // 停止响铃
    private void stopAlarmSound() {
        AlarmSoundPlayer.stopRingtone();
    }

    // 开启震动
    private void startVibration() {

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Entries alternate wait and vibrate durations in milliseconds: wait 1 s, vibrate 1 s,
        // wait 1 s, vibrate 1 s. Repeat index 2 loops from the third entry, so the pulse continues
        // until cancel() is called.
        long pattern[] = { 1000, 1000, 1000, 1000 };
        vibrator.vibrate(pattern, 2);
    }

    // 停止震动
    private void stopVibration() {
        if (vibrator != null)
            vibrator.cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        StatisticsClient.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatisticsClient.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // finish() from dismissAlarm ends here, so sound, the wake lock, vibration, receivers, the
        // auto nap and the notification are all released here.
        sendBroadcast(new Intent("com.ivy.alarmclock.REST_TIME"));

        // 停止响铃
        stopAlarmSound();
        // Safe to call whether or not alarmReceiver took a lock, since setWakeLockEnabled(false)
        // ignores a lock that is absent or no longer held.
        setWakeLockEnabled(false);

        // 停止震动
        if (alarm.vibrate) {
            stopVibration();
        }

        if (alarmReceiver != null) {
            unregisterReceiver(alarmReceiver);
        }

        if (napReceiver != null) {
            unregisterReceiver(napReceiver);
        }

        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }

        // Without this, a pending auto nap could still run snooze or dismissAlarm after the
        // activity is destroyed.
        if (handler != null && autoNapRunnable != null) {
            handler.removeCallbacks(autoNapRunnable);
        }
        cancelNotification();


    }

    /**
     * Each field comes from an extra, with 0, false or null when the key is absent. Keys match
     * AlarmClockDao's column names except ringPosition, whose column is ring_position. The id goes
     * to build separately, and no next trigger time is read.
     */
    private AlarmClock readAlarmFromIntent() {
        Intent it = getIntent();
        int id = it.getIntExtra("id", 0);
        boolean fadeIn = it.getBooleanExtra("fadein", false);
        String name = it.getStringExtra("name");
        boolean isEnabled = it.getBooleanExtra("enable", false);
        int hour = it.getIntExtra("hour", 0);
        int minute = it.getIntExtra("minute", 0);
        String repeat = it.getStringExtra("repeat");
        boolean sunday = it.getBooleanExtra("sunday", false);
        boolean monday = it.getBooleanExtra("monday", false);
        boolean tuesday = it.getBooleanExtra("tuesday", false);
        boolean wednesday = it.getBooleanExtra("wednesday", false);
        boolean thursday = it.getBooleanExtra("thursday", false);
        boolean friday = it.getBooleanExtra("friday", false);
        boolean saturday = it.getBooleanExtra("saturday", false);
        int ringPosition = it.getIntExtra("ringPosition", 0);
        String ringPath = it.getStringExtra("ring");
        int volume = it.getIntExtra("volume", 0);
        boolean isVibrate = it.getBooleanExtra("vibrate", false);
        int remind = it.getIntExtra("remind", 0);
        AlarmClockBuilder builder = new AlarmClockBuilder();
        return builder.name(name).fadeIn(fadeIn).enable(isEnabled).hour(hour).minute(minute).repeat(repeat).sunday(sunday)
                .monday(monday).tuesday(tuesday).wednesday(wednesday).thursday(thursday).friday(friday).saturday(
                saturday).ringPosition(ringPosition).ring(ringPath).volume(volume).vibrate(isVibrate).remind(
                remind).build(id);
    }

    /**
     * Passing false releases the lock that an earlier call with true took, if it is still held.
     */
    private void setWakeLockEnabled(boolean enable) {
        if (enable) {
            powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // A bright screen lock with ACQUIRE_CAUSES_WAKEUP turns the screen on if it is off;
            // acquire() without a timeout holds it until release, and each true call replaces the
            // field with a new lock.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "bright");
            wakeLock.acquire();
            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            keyguardLock = keyguardManager.newKeyguardLock("unLock");

        } else if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();

        }
    }

    private void setupNotification() {

        // The three click areas send the close broadcast, reopen this activity and send the nap
        // broadcast; closeReceiver and napReceiver in registerReceivers handle the two broadcasts.
        remoteViews = new RemoteViews(getPackageName(),
                R.layout.notification_content);

        Intent napIntent = new Intent("com.ivy.alarmclock.NAP");
        // Both broadcasts use request code 0, but their actions differ, so the system keeps them
        // as separate PendingIntents.
        PendingIntent napPendingIntent = PendingIntent.getBroadcast(this, 0,
                napIntent, 0);

        Intent closeIntent = new Intent("com.ivy.alarmclock.CLOSE");
        PendingIntent closePendingIntent = PendingIntent
                .getBroadcast(this, 0, closeIntent, 0);

        Intent wholeIntent = new Intent(getApplicationContext(), AlarmLaunchedActivity.class);
        PendingIntent wholePendingIntent = PendingIntent.getActivity(this, 0, wholeIntent, 0);

        remoteViews.setOnClickPendingIntent(R.id.notification_close_whole,
                closePendingIntent);

        remoteViews.setOnClickPendingIntent(R.id.notification_whole,
                wholePendingIntent);

        remoteViews.setOnClickPendingIntent(R.id.notification_nap_whole, napPendingIntent);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        notification = notificationBuilder.setCustomContentView(remoteViews)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle("").setContentText("").build();
        // Id 1 is the same id cancelNotification removes.
        notificationManager.notify(1, notification);

    }

    private void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(1);
        }
    }

    private void snooze() {
        stopAlarmSound();
        setWakeLockEnabled(false);
        if (alarm.vibrate&&vibrator.hasVibrator()) {
            stopVibration();
        }
        // The button is hidden so a second nap, from the button or from napReceiver, does nothing
        // until the alarm rings again.
        findViewById(R.id.id_boot_nap).setVisibility(View.GONE);
        restTimeView.setVisibility(View.VISIBLE);
        findViewById(R.id.next_alarm_in).setVisibility(View.VISIBLE);
        // For example, snoozeMinutes 10 gives the current time plus 600000 ms.
        final long alarmTime = System.currentTimeMillis() + alarm.snoozeMinutes * 60000;
        Intent intent = new Intent("com.ivy.alarmclock.BOOT_ALARM");
        // FLAG_CANCEL_CURRENT with the alarm id as request code replaces any earlier snooze
        // broadcast for this alarm, so only the latest snooze time fires; alarmReceiver listens
        // for this action.
        PendingIntent pIntent = PendingIntent.getBroadcast(this, alarm.id,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // From KitKat, set() may deliver late, so setExact keeps the snooze on time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pIntent);
        }

        final Handler timer = new Handler();

        timer.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Runs every second: with 299.5 s left, restSeconds is 299, giving minute 4,
                // second 59 and the text 00:04:59.
                long restTime = alarmTime - System.currentTimeMillis();
                long restSeconds = restTime / 1000;
                int minute = (int) restSeconds / 60;
                int second = (int) restSeconds % 60;
                String restMinuteStr = String.valueOf(minute);
                String restSecondStr = String.valueOf(second);
                restMinuteStr = (minute < 10) ? "0" + restMinuteStr
                        : restMinuteStr;
                restSecondStr = (second < 10) ? "0" + restSecondStr
                        : restSecondStr;
                restTimeView.setText("00:" + restMinuteStr + ":" + restSecondStr);
                // The next tick is posted before the check, and removeCallbacks drops it once
                // restSeconds reaches 0, which ends the countdown.
                timer.postDelayed(this, 1000);
                if (restSeconds <= 0) {
                    timer.removeCallbacks(this);
                }
            }
        }, 0);


    }

    /**
     * 如果闹钟是仅响一次的闹钟，那么将从数据库中删除掉；
     * 如果是非仅响一次的闹钟，则在将其闹钟定时改为下一次响铃的时间；
     */
    public void dismissAlarm(){
        Log.d("TAG", alarm.repeat);
        // Any repeat value other than the only_once string counts as repeating and is scheduled
        // again through AlarmClockRepository.
        if (!alarm.repeat.equals(getString(R.string.only_once))) {

            AlarmClockRepository.scheduleAlarm(AlarmLaunchedActivity.this, alarm);
        } else {
            // Disabling, unscheduling and deleting the row make sure a one-shot alarm cannot fire
            // again.
            alarm.enabled = false;
            AlarmClockRepository.cancelAlarm(AlarmLaunchedActivity.this,
                    alarm.id);
            AlarmClockDao.deleteAlarm(AlarmLaunchedActivity.this,
                    alarm.id);
        }
        cancelNotification();
        finish();
    }

    /**
     * 注册多个广播接收器处理事件
     */
    private void registerReceivers() {
        // Start BootAlarm event
        alarmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Handles the snooze broadcast scheduled in snooze(): it wakes the screen, brings
                // this activity forward and restores the ringing layout before ringing again.
                setWakeLockEnabled(true);
                startActivity(new Intent(context, AlarmLaunchedActivity.class));
                restTimeView.setVisibility(View.GONE);
                findViewById(R.id.next_alarm_in).setVisibility(View.GONE);
                findViewById(R.id.id_boot_nap).setVisibility(View.VISIBLE);
                scheduleAutoNap();
                // 是否需要震动
                if (alarm.vibrate) {
                    startVibration();
                }
            }
        };

        IntentFilter alarmFilter = new IntentFilter();
        alarmFilter.addAction("com.ivy.alarmclock.BOOT_ALARM");
        // Registered at runtime, so these actions are handled only while this activity exists;
        // onDestroy unregisters them.
        registerReceiver(alarmReceiver, alarmFilter);


        // Start Nap event
        napReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Snoozes only while the nap button is visible, that is, while ringing with a
                // non-zero snooze length; the auto nap is cancelled either way.
                if (findViewById(R.id.id_boot_nap).getVisibility() == View.VISIBLE) {
                    snooze();
                }

                if (handler != null && autoNapRunnable != null) {

                    handler.removeCallbacks(autoNapRunnable);
                }

                StatisticsClient.trackEvent("状态栏稍后提醒按钮","点击次数","",1);

            }
        };

        IntentFilter napFilter = new IntentFilter();
        napFilter.addAction("com.ivy.alarmclock.NAP");
        registerReceiver(napReceiver, napFilter);

        // close event
        closeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Takes the same path as the third auto nap: reschedule or delete, then finish.
                AlarmLaunchedActivity.this.dismissAlarm();
                StatisticsClient.trackEvent("状态栏关闭闹钟按钮","点击次数","",1);
            }

        };

        IntentFilter closeFilter = new IntentFilter();
        closeFilter.addAction("com.ivy.alarmclock.CLOSE");
        registerReceiver(closeReceiver, closeFilter);

    }

}
