/*
 * Stand-in for the outside wheel-picker library's adapter type: holds the wheel's items, repeated
 * many times over when the wheel loops. Subclasses make the row views.
 */
package com.mrgeneralw.wheelview.view;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class WheelAdapter<T> extends BaseAdapter {
    List<T> data = new ArrayList<>();
    boolean loop;

    @Override
    public int getCount() {
        return loop ? data.size() * WheelView.LOOP_ROUNDS : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position % data.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
