/*
 * Drives the launcher through AppHarness and checks the alarm list against the database and the
 * AlarmManager shadow. The tests cover seeding three default alarms on first start, the empty-list
 * tip and the reload on the REST_TIME broadcast, the started service arming only enabled alarms,
 * the enable toggle, and deletion by long press through DeleteActivity. The list loads on another
 * thread, so each test waits through AppHarness before it reads rows.
 */
package com.torriro.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriro.alarmclock.activity.DeleteActivity;
import com.torriro.alarmclock.database.AlarmClockDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmListFragmentTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Ringtones are installed before every test so that any ringtone lookup the app makes
        // finds the three fake titles.
        AppHarness.installRingtones();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int color(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    /**
     * The shadow records every alarm set and cancelled on AlarmManager, so tests can read what is
     * currently armed.
     */
    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * scheduleAlarm puts the label in the "name" extra, so these labels show which alarms are
     * armed; cancelled ones are no longer listed.
     */
    private List<String> armedLabels() {
        List<String> labels = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            labels.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("name"));
        }
        return labels;
    }

    /** Runs the service that the list starts after its first load. */
    private void runStartedService() {
        // Robolectric only records the service start, so the service is built and run here by hand
        // with flags 0 and start id 1.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmAlertService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AlarmAlertService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void firstStartSeedsTheDefaultAlarmsAndShowsEachRow() throws Exception {
        Activity activity = AppHarness.startLauncher();
        RecyclerView list = AppHarness.waitForRows(activity, 3);

        // Newest first: Ordinary, Weekend, Sport.
        View ordinary = list.getChildAt(0);
        assertEquals("08:00", text(ordinary, R.id.id_alarm_list_time));
        assertEquals("AM", text(ordinary, R.id.id_alarm_list_type));
        // Each set day appears as its short name followed by three spaces, Sunday first.
        assertEquals("Mon.   Tue.   Wed.   Thu.   Fri.   ", text(ordinary, R.id.id_alarm_list_sun));
        assertEquals("Ordinary", text(ordinary, R.id.id_alarm_list_desc));
        assertFalse(ordinary.isSelected());
        assertEquals("Sun.   Sat.   ", text(list.getChildAt(1), R.id.id_alarm_list_sun));
        View sport = list.getChildAt(2);
        assertEquals("06:00", text(sport, R.id.id_alarm_list_time));
        assertEquals("Sport", text(sport, R.id.id_alarm_list_desc));
        // Sport is the one seeded alarm left off: it is selected and its time dimmed to A50WHITE,
        // the styling the toggle test shows for a disabled row.
        assertTrue(sport.isSelected());
        assertEquals(ContextCompat.getColor(app, R.color.A50WHITE), color(sport, R.id.id_alarm_list_time));
        assertEquals(View.GONE, activity.findViewById(R.id.no_alarm_tip).getVisibility());

        // Neither the list recreated, as on rotation, nor a later start seeds again.
        shadowOf(app).clearStartedServices();
        // The recreated activity gets saved state, so MainActivity adds no new fragment and does
        // not bump count; the restored list still reloads, which starts the service again.
        activity.recreate();
        AppHarness.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(3, AppHarness.storedAlarms().size());
        shadowOf(app).clearStartedServices();
        // This second launch reads a count of at least 1, so it must not seed; the table stays at
        // three.
        AppHarness.waitForRows(AppHarness.startLauncher(), 3);
        assertEquals(3, AppHarness.storedAlarms().size());
    }

    @Test
    public void emptyListShowsTheTipAndReloadsOnRestTime() throws Exception {
        // getPreferences names its file after the activity's local class name, so presetting count
        // to 1 here makes MainActivity pass a non-zero count and skip seeding. commit writes
        // synchronously, before the launcher reads the value.
        app.getSharedPreferences("activity.MainActivity", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
        Activity activity = AppHarness.startLauncher();
        assertEquals(0, AppHarness.list(activity).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_alarm_tip).getVisibility());

        // Inserted straight into the database, so the list only shows it after the broadcast
        // below. No day flag is set, so its day text is empty.
        AlarmClockDao.insertAlarm(app, new AlarmClockBuilder().name("Nap").hour(14).minute(5).repeat("Week day").build(0));
        // This broadcast action makes the visible list reload from the database.
        app.sendBroadcast(new Intent("com.ivy.alarmclock.REST_TIME"));
        View row = AppHarness.waitForRows(activity, 1).getChildAt(0);
        assertEquals("14:05", text(row, R.id.id_alarm_list_time));
        assertEquals("PM", text(row, R.id.id_alarm_list_type));
        assertEquals("", text(row, R.id.id_alarm_list_sun));
        assertEquals(View.GONE, activity.findViewById(R.id.no_alarm_tip).getVisibility());
    }

    @Test
    public void startedServiceArmsEveryEnabledAlarm() throws Exception {
        AppHarness.startLauncher();
        runStartedService();

        // Only two of the three seeded alarms are enabled, so Sport is never armed.
        assertEquals(2, armedLabels().size());
        assertTrue(armedLabels().containsAll(List.of("Ordinary", "Weekend")));
        ShadowAlarmManager.ScheduledAlarm armed = alarmManager().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, armed.getType());
        // scheduleAlarm moves the time forward until it is after now, so every armed trigger lies
        // in the future.
        assertTrue(armed.getTriggerAtMs() > System.currentTimeMillis());
    }

    @Test
    public void switchDisarmsAndArmsTheAlarmAndRestylesTheRow() throws Exception {
        Activity activity = AppHarness.startLauncher();
        runStartedService();
        View row = AppHarness.waitForRows(activity, 3).getChildAt(0);
        ImageView toggle = row.findViewById(R.id.id_alarm_list_enable);
        // The test relies on queryAlarms listing Ordinary first, just as the list shows it.
        int ordinaryId = AppHarness.storedAlarms().get(0).id;

        // Switching off stores enabled as false, cancels the alarm's PendingIntent and selects the
        // row so it is drawn dimmed.
        toggle.performClick();
        assertFalse(AppHarness.stored(ordinaryId).enabled);
        assertEquals(List.of("Weekend"), armedLabels());
        assertTrue(row.isSelected());
        assertEquals(R.drawable.item_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        toggle.performClick();
        assertTrue(AppHarness.stored(ordinaryId).enabled);
        assertTrue(armedLabels().contains("Ordinary"));
        assertFalse(row.isSelected());
        assertEquals(R.drawable.item_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        // Enabled rows draw their time and day text in A5; disabled rows switch to A50WHITE.
        int white = ContextCompat.getColor(app, R.color.A5);
        assertEquals(white, color(row, R.id.id_alarm_list_time));
        assertEquals(white, color(row, R.id.id_alarm_list_sun));
    }

    @Test
    public void longPressDeletesOnYesAndKeepsOnCancel() throws Exception {
        Activity activity = AppHarness.startLauncher();
        runStartedService();
        RecyclerView list = AppHarness.waitForRows(activity, 3);
        int ordinaryId = AppHarness.storedAlarms().get(0).id;

        // The long press starts DeleteActivity for a result; the same intent then builds two
        // separate instances, one to cancel and one to confirm.
        list.getChildAt(0).performLongClick();
        Intent delete = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DeleteActivity.class.getName(), delete.getComponent().getClassName());
        DeleteActivity cancelled = Robolectric.buildActivity(DeleteActivity.class, delete).setup().get();
        cancelled.findViewById(R.id.cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(3, AppHarness.storedAlarms().size());
        // Cancel only finishes the screen: the alarm stays stored and both enabled alarms stay
        // armed.
        assertEquals(2, armedLabels().size());

        DeleteActivity confirmed = Robolectric.buildActivity(DeleteActivity.class, delete).setup().get();
        confirmed.findViewById(R.id.yes).performClick();
        assertTrue(confirmed.isFinishing());
        assertEquals(null, AppHarness.stored(ordinaryId));
        // Yes removes the row from the database and disarms it, leaving only Weekend armed.
        assertEquals(List.of("Weekend"), armedLabels());

        // The list reloads only once the result reaches it, so RESULT_OK is delivered by hand;
        // after the reload, Weekend is the first row.
        shadowOf(activity).receiveResult(delete, Activity.RESULT_OK, null);
        assertEquals("Weekend", text(AppHarness.waitForRows(activity, 2).getChildAt(0), R.id.id_alarm_list_desc));
    }
}
