package com.torriro.alarmclock;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torriro.alarmclock.activity.AlarmLaunchedActivity;

/**
 * Wraps the ringing screen so that it can be slid away to the right; let go past half the width,
 * it dismisses the alarm, else it slides back.
 */
public class SlidingLayout extends FrameLayout {
    private AlarmLaunchedActivity activity;
    private float downX;

    public SlidingLayout(Context context) {
        super(context);
    }

    /**
     * Lays this layout between the window's decor and its content; call it before setContentView.
     */
    public void setAlarm(AlarmLaunchedActivity activity, AlarmClock alarm) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE
                && event.getRawX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float distance = Math.max(0, event.getRawX() - downX);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                scrollTo((int) -distance, 0);
                break;
            case MotionEvent.ACTION_UP:
                if (distance > getWidth() / 2) {
                    activity.dismissAlarm();
                } else {
                    scrollTo(0, 0);
                }
                break;
        }
        return true;
    }
}
