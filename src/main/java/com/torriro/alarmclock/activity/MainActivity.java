package com.torriro.alarmclock.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.torriro.alarmclock.AlarmListFragment;
import com.torriro.alarmclock.util.ScreenAdapter;

/**
 * The launcher: shows the alarm list, with count 0 (which seeds the default alarms) only on the
 * app's very first start.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenAdapter.adapt(this, 1080, 1920);
        if (savedInstanceState == null) {
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            int count = preferences.getInt("count", 0);
            preferences.edit().putInt("count", count + 1).apply();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, AlarmListFragment.newInstance(count)).commit();
        }
    }
}
