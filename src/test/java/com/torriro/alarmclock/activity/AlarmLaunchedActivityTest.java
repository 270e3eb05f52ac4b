/*
 * Tests the ringing screen end to end. Each test stores an alarm, arms it through
 * AlarmClockRepository, fires the resulting activity PendingIntent on the shadow AlarmManager and
 * builds AlarmLaunchedActivity from the intent that firing started. Time only moves through
 * idle(), which advances the main looper's fake clock and runs what falls due, so snoozes, fade-in
 * steps and auto naps happen at exact offsets. Sound, vibration, notification and scheduled alarms
 * are read back from Robolectric shadows, with every MediaPlayer the app creates gathered in
 * players. armed(true) finds the ring's activity alarm, and armed(false) finds any other, such as
 * the snooze broadcast.
 */
package com.torriro.alarmclock.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torriro.alarmclock.AlarmClock;
import com.torriro.alarmclock.AlarmClockBuilder;
import com.torriro.alarmclock.AlarmSoundPlayer;
import com.torriro.alarmclock.AppHarness;
import com.torriro.alarmclock.R;
import com.torriro.alarmclock.SlidingLayout;
import com.torriro.alarmclock.database.AlarmClockDao;
import com.torriro.alarmclock.util.AlarmClockRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

// Instrumented, the app's System.currentTimeMillis() follows the loopers' fake clock, as
// AlarmManager and Handler do, instead of the host's real clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torriro.alarmclock")
public class AlarmLaunchedActivityTest {
    /**
     * What playing() must report while the alarm rings: exactly one started player on this URI,
     * compared by list equality, so any second started player, such as a leftover preview, fails
     * the check.
     */
    private static final List<DataSource> CHIME =
            List.of(DataSource.toDataSource("content://media/internal/audio/media/2"));
    private static final long MINUTE = 60000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new ArrayList<>();
    private AlarmManager alarmManager;
    /**
     * Trigger time of the first arming, kept by ring() so the next-day arming can be checked
     * against it to the millisecond.
     */
    private long rangAt;

    @Before
    public void setUp() {
        AppHarness.installRingtones();
        // Records every MediaPlayer created from here on. Players are never removed, so playing()
        // filters on the STARTED state to tell ringing players from stopped ones.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void ringShowsAlarmPlaysVibratesAndPostsNotification() {
        // alarm() sets 12:30, which is why the AM/PM view must read PM.
        AlarmLaunchedActivity activity = ring(alarm("Every day", true));

        assertEquals("Gym", text(activity, R.id.label));
        assertEquals("PM", text(activity, R.id.ampm));
        assertEquals(CHIME, playing());
        assertTrue(vibrating());
        assertNotNull(notification());
        // Back is ignored while ringing, so the activity keeps running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fadeInRaisesVolumeStepwiseAndSettingsShapeTheRing() {
        AlarmClock alarm = alarm("Every day", true);
        // Hour 11 makes the AM/PM view read AM instead of PM.
        alarm.hour = 11;
        alarm.fadeIn = true;
        alarm.vibrate = false;
        // A snooze of 0 minutes hides the nap button, as the last check expects.
        alarm.snoozeMinutes = 0;
        AlarmLaunchedActivity activity = ring(alarm);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        // Fade-in starts the alarm stream at 0. The checks below expect 3 after 3 s and the
        // alarm's volume of 5 after 13 s in all.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        idle(3000);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        idle(10000);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals("AM", text(activity, R.id.ampm));
        assertFalse(vibrating());
        assertEquals(View.GONE, activity.findViewById(R.id.id_boot_nap).getVisibility());
    }

    @Test
    public void napStopsRingingAndRingsAgainAfterSnoozeInterval() {
        AlarmLaunchedActivity activity = ring(alarm("Every day", true));
        // The snooze time is measured from here, before the click, which is why a 1 s tolerance is
        // allowed below.
        long napTime = now();

        activity.findViewById(R.id.id_boot_nap).performClick();
        idle(0);
        assertEquals(List.of(), playing());
        assertFalse(vibrating());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.boot_rest_time).getVisibility());
        // The countdown starts at the alarm's 5 snooze minutes. 4:59 is also accepted in case a
        // second passes before the text is set.
        assertTrue(text(activity, R.id.boot_rest_time).matches("00:0(5:00|4:59)"));
        ScheduledAlarm snooze = armed(false);
        // The snooze is armed as a non-activity PendingIntent with this broadcast action, not as
        // the ring's activity alarm.
        assertEquals("com.ivy.alarmclock.BOOT_ALARM", shadowOf(snooze.operation).getSavedIntent().getAction());
        assertEquals(napTime + 5 * MINUTE, snooze.triggerAtTime, 1000);

        // The auto nap is due at 3 minutes; it must not move the snooze.
        idle(4 * MINUTE);
        assertEquals(snooze.triggerAtTime, armed(false).triggerAtTime);
        // A ringtone preview still playing gives way to the alarm.
        AlarmSoundPlayer.playRingtone(app, 0, false, 7);
        // fire() idles the remaining minute up to the snooze's trigger time. Afterwards only CHIME
        // may be in STARTED state, so the preview must have stopped.
        fire(snooze);
        assertEquals(CHIME, playing());
        assertTrue(vibrating());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_boot_nap).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.boot_rest_time).getVisibility());
    }

    @Test
    public void unansweredRingSnoozesTwiceThenDismisses() {
        AlarmLaunchedActivity activity = ring(alarm("Every day", true));

        // First ring: it is still playing 1 s before the 3-minute auto nap and silent once the nap
        // is reached.
        idle(3 * MINUTE - 1000);
        assertEquals(CHIME, playing());
        idle(1000);
        assertEquals(List.of(), playing());
        // Second ring, set off by the auto nap's snooze alarm.
        fire(armed(false));
        assertEquals(CHIME, playing());
        // The latest wake lock is the one taken for this second ring, and the next auto nap must
        // release it.
        PowerManager.WakeLock bright = ShadowPowerManager.getLatestWakeLock();
        assertTrue(bright.isHeld());
        idle(3 * MINUTE);
        assertEquals(List.of(), playing());
        assertFalse(bright.isHeld());
        // Third ring: instead of a third nap, its 3 minutes end with the activity finishing.
        fire(armed(false));
        assertEquals(CHIME, playing());
        assertFalse(activity.isFinishing());
        idle(3 * MINUTE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void slidingAwayDismissesAndArmsRepeatingAlarmForItsNextTime() {
        AlarmLaunchedActivity activity = ring(alarm("Every day", true));

        // A slide over 40% of the layout's width neither dismisses nor arms anything, while 80%
        // dismisses.
        slide(activity, 0.4f);
        assertFalse(activity.isFinishing());
        assertNull(armed(true));
        slide(activity, 0.8f);
        assertTrue(activity.isFinishing());
        assertNull(notification());
        // Every day is on, so the next arming is exactly one day after the first: rangAt plus
        // 86,400,000 ms.
        assertEquals(rangAt + 24 * 60 * MINUTE, armed(true).triggerAtTime);
    }

    @Test
    public void notificationNapSnoozesAndCloseDeletesOnlyOnceAlarm() {
        // A once alarm with no days. The notification's RemoteViews are inflated into real views
        // so that its buttons can be clicked.
        AlarmLaunchedActivity activity = ring(alarm(app.getString(R.string.only_once), false));
        View buttons = notification().contentView.apply(activity, new FrameLayout(activity));

        buttons.findViewById(R.id.notification_nap_whole).performClick();
        idle(0);
        assertEquals(List.of(), playing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.boot_rest_time).getVisibility());
        assertNotNull(armed(false));

        // Closing a once alarm finishes the activity, removes the notification, arms nothing and
        // deletes the alarm from storage.
        buttons.findViewById(R.id.notification_close_whole).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
        assertNull(notification());
        assertNull(armed(true));
        assertEquals(List.of(), AppHarness.storedAlarms());
    }

    /**
     * Builds the test alarm: Gym at 12:30, ring position 1 named Chime, volume 5, vibration on and
     * a 5-minute snooze. The days flag sets all seven weekdays to one value.
     */
    private static AlarmClock alarm(String repeat, boolean days) {
        return new AlarmClockBuilder().name("Gym").enable(true).hour(12).minute(30).repeat(repeat)
                .sunday(days).monday(days).tuesday(days).wednesday(days).thursday(days)
                .friday(days).saturday(days).ringPosition(1).ring("Chime").volume(5)
                .vibrate(true).remind(5).build(0);
    }

    private AlarmLaunchedActivity ring(AlarmClock alarm) {
        // get(0) assumes the inserted alarm is the first one the query returns.
        AlarmClockDao.insertAlarm(app, alarm);
        AlarmClockRepository.scheduleAlarm(app, AlarmClockDao.queryAlarms(app).get(0));
        // The ring itself is armed as an activity PendingIntent.
        ScheduledAlarm armed = armed(true);
        rangAt = armed.triggerAtTime;
        fire(armed);
        // Firing that PendingIntent records the started activity on the shadow application.
        // Building from its intent gives the activity the extras the app put in it.
        return Robolectric.buildActivity(AlarmLaunchedActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private void fire(ScheduledAlarm alarm) {
        // Advances the fake clock exactly to the trigger time, so now() equals it when the alarm
        // fires, then idles for 0 to run what the firing posted.
        idle(alarm.triggerAtTime - now());
        shadowOf(alarmManager).fireAlarm(alarm);
        idle(0);
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent is an activity intent (true) or is not
     * (false), or null when there is none.
     */
    private ScheduledAlarm armed(boolean activity) {
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).isActivityIntent() == activity) {
                return alarm;
            }
        }
        return null;
    }

    private void slide(AlarmLaunchedActivity activity, float fraction) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View layout = null;
        for (int i = 0; i < decor.getChildCount(); i++) {
            // Keeps the last SlidingLayout among the decor's children, and the method needs at
            // least one.
            layout = decor.getChildAt(i) instanceof SlidingLayout ? decor.getChildAt(i) : layout;
        }
        float end = layout.getWidth() * fraction;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        // Down at x 0, moves to half and all of the distance, then up at the end. For a 1000 px
        // wide layout and 0.8 that gives 0, 400, 800 and 800, all at y 10.
        float[] xs = {0, end / 2, end, end};
        for (int i = 0; i < actions.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], xs[i], 10, 0));
        }
    }

    private List<DataSource> playing() {
        return players.stream().filter(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED)
                .map(p -> shadowOf(p).getDataSource()).collect(Collectors.toList());
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
    }

    private static String text(AlarmLaunchedActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The app's clock; the test class itself is not instrumented. */
    private static long now() {
        return ShadowSystem.currentTimeMillis();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due by then; 0 only runs
        // what is already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
