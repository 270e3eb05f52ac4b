/*
 * Gives subclasses statistics tracking by passing each lifecycle step (create, start, resume,
 * pause, stop and destroy) to StatisticsClient right after the framework call.
 */
package com.torriro.alarmclock.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.android.client.StatisticsClient;

public class BaseActivity extends AppCompatActivity {
    /**
     * This overrides onCreate even without the annotation, so a subclass that calls super.onCreate
     * gets StatisticsClient.init.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsClient.init(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        StatisticsClient.resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsClient.pause();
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
        StatisticsClient.destroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only delegates, so subclasses can override it and still call super.
        super.onWindowFocusChanged(hasFocus);
    }
}
