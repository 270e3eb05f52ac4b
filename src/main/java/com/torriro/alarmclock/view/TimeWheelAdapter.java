/*
 * Renders each wheel item as a centred TextView with text size 20, reusing the recycled row when
 * one is passed in. The label text comes from getItem of the WheelAdapter base.
 */
package com.torriro.alarmclock.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mrgeneralw.wheelview.view.WheelAdapter;

/**
 * The rows of the time dialog's wheels: one centred text row per label.
 */
public class TimeWheelAdapter extends WheelAdapter<String> {
    private Context context;

    public TimeWheelAdapter(Context context, int timeFormat, boolean isMinute) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is cast without a check, so any recycled view passed in must be a row made
        // here.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(20);
        }
        row.setText(getItem(position));
        return row;
    }
}
