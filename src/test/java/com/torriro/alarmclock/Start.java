/*
 * Installs the harness's ringtones, starts the launcher activity and waits until its RecyclerView
 * has one row per stored alarm. It then prints the activity's name and row count, and for each row
 * the texts of the four views listed below on one line.
 */
package com.torriro.alarmclock;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: `mvn -B test -Dtest=Start` starts the launcher activity under
 * Robolectric and prints what its list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        AppHarness.installRingtones();
        Activity activity = AppHarness.startLauncher();
        RecyclerView list = AppHarness.waitForRows(activity, AppHarness.storedAlarms().size());
        System.out.println(activity.getClass().getSimpleName() + " shows " + list.getChildCount() + " alarms:");
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : new int[]{R.id.id_alarm_list_time, R.id.id_alarm_list_type,
                    R.id.id_alarm_list_sun, R.id.id_alarm_list_desc}) {
                row.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append("  ");
            }
            // Each text is followed by two spaces, and trim removes the pair left after the last
            // one.
            System.out.println(row.toString().trim());
        }
    }
}
