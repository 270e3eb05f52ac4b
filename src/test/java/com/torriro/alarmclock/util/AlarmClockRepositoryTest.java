/*
 * Checks how AlarmClockRepository.scheduleAlarm chooses the next trigger time, the ring name
 * lookups and ScreenAdapter's scaling. arm() builds a Week day alarm at a target's hour and
 * minute, optionally with all seven day flags, schedules it and returns the triggerTime that
 * scheduling wrote into it. Expected times come from minutesFromNow, which builds them from the
 * single now instance with seconds and milliseconds cleared.
 */
package com.torriro.alarmclock.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torriro.alarmclock.AlarmClock;
import com.torriro.alarmclock.AlarmClockBuilder;
import com.torriro.alarmclock.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmClockRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    // One instant for every expectation, so a minute turning over mid-test changes none of them.
    private final Calendar now = Calendar.getInstance();

    /** Arms an alarm at target's hour:minute on the given days (Sunday first) and returns its next time. */
    private long arm(Calendar target, boolean... days) {
        AlarmClockBuilder builder = new AlarmClockBuilder().hour(target.get(Calendar.HOUR_OF_DAY))
                .minute(target.get(Calendar.MINUTE)).repeat("Week day");
        if (days.length > 0) {
            builder.sunday(days[0]).monday(days[1]).tuesday(days[2]).wednesday(days[3])
                    .thursday(days[4]).friday(days[5]).saturday(days[6]);
        }
        AlarmClock alarm = builder.build(5);
        AlarmClockRepository.scheduleAlarm(context, alarm);
        return alarm.triggerTime;
    }

    private Calendar minutesFromNow(int minutes, int days) {
        Calendar time = (Calendar) now.clone();
        time.add(Calendar.MINUTE, minutes);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.add(Calendar.DAY_OF_MONTH, days);
        return time;
    }

    /**
     * Marks only the weekday that lies daysLater after day's. DAY_OF_WEEK runs from 1 (Sunday) to
     * 7, so a Friday (6) with 3 gives index (5 + 3) % 7 = 1, Monday.
     */
    private static boolean[] only(Calendar day, int daysLater) {
        boolean[] days = new boolean[7];
        days[(day.get(Calendar.DAY_OF_WEEK) - 1 + daysLater) % 7] = true;
        return days;
    }

    @Test
    public void armsTheNextEnabledDayThatIsStillToCome() {
        Calendar soon = minutesFromNow(60, 0);
        Calendar passed = minutesFromNow(-1, 0);

        // Without day flags, a time still ahead today rings today, and one a minute past rings
        // tomorrow.
        assertEquals(soon.getTimeInMillis(), arm(soon));
        assertEquals(minutesFromNow(-1, 1).getTimeInMillis(), arm(passed));
        // Only the day three days ahead is on, so the ring is three days away.
        assertEquals(minutesFromNow(60, 3).getTimeInMillis(), arm(soon, only(soon, 3)));
        // Only today's weekday is set and the time is a minute past, so the next ring is a week
        // away, not today.
        assertEquals(minutesFromNow(-1, 7).getTimeInMillis(), arm(passed, only(minutesFromNow(-1, 7), 0)));
        boolean[] everyDay = {true, true, true, true, true, true, true};
        // With all days on, a passed time rolls over to tomorrow.
        assertEquals(minutesFromNow(-1, 1).getTimeInMillis(), arm(passed, everyDay));
    }

    @Test
    public void ringNamesFollowTheDeviceOrderAndTheDefaultIsTheFirst() {
        assertEquals("", AlarmClockRepository.getDefaultRingName(context));
        AppHarness.installRingtones();
        // Names come back in the harness's install order, and the default is the first, Beep.
        assertEquals(java.util.Arrays.asList(AppHarness.RINGTONES), AlarmClockRepository.getRingNames(context));
        assertEquals("Beep", AlarmClockRepository.getDefaultRingName(context));
    }

    @Test
    @Config(qualifiers = "w540dp-h960dp-mdpi")
    public void screenAdapterScalesFixedSizesByTheDesignFactor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // At mdpi, 540x960 dp is 540x960 px, half of the 1080x1920 design size. So every fixed
        // size is halved (width 200 to 100, margins 40 to 20, padding 20 to 10, 168 to 84), while
        // MATCH_PARENT is left alone.
        ScreenAdapter.adapt(activity, 1080, 1920);
        FrameLayout parent = new FrameLayout(activity);
        View child = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(40, 40, 40, 40);
        parent.addView(child, params);
        child.setPadding(20, 20, 20, 20);

        ScreenAdapter.adaptView(parent);

        assertEquals(100, params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(20, params.leftMargin);
        assertEquals(10, child.getPaddingBottom());
        assertEquals(84, ScreenAdapter.scale(168));
    }
}
