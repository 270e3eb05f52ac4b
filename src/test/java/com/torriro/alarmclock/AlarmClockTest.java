/*
 * Checks that an AlarmClock survives a Parcel round trip. Each field is given a value different
 * from its default, the alarm is written, the Parcel is rewound, and the alarm is read back
 * through CREATOR.
 */
package com.torriro.alarmclock;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {

    /**
     * Joins all twenty fields into one string so a single assertEquals compares them; a field left
     * out here would go unchecked.
     */
    private static String fields(AlarmClock a) {
        return a.id + a.label + a.enabled + a.hour + a.minute + a.repeat + a.sunday + a.monday + a.tuesday
                + a.wednesday + a.thursday + a.friday + a.saturday + a.ringIndex + a.ringName + a.volume
                + a.vibrate + a.snoozeMinutes + a.fadeIn + a.triggerTime;
    }

    @Test
    public void parcelKeepsEveryField() {
        AlarmClock alarm = new AlarmClockBuilder().name("Run").enable(true).hour(6).minute(30).repeat("Weekend")
                .sunday(true).monday(false).tuesday(true).wednesday(false).thursday(true).friday(false)
                .saturday(true).ringPosition(2).ring("Bells").volume(5).vibrate(true).remind(10).fadeIn(true)
                .nextTime(123456789L).build(4);
        Parcel parcel = Parcel.obtain();
        alarm.writeToParcel(parcel, 0);
        // Rewinds to the start so reading begins at the first written value rather than past the
        // end.
        parcel.setDataPosition(0);

        assertEquals(fields(alarm), fields(AlarmClock.CREATOR.createFromParcel(parcel)));
    }
}
