/*
 * Stand-in for the outside wheel-picker library: a list whose selected item is the one in its
 * middle, chosen by scrolling or tapping, and reported to the listener.
 */
package com.mrgeneralw.wheelview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ListView {
    static final int LOOP_ROUNDS = 1000;

    public interface b {
        void a(int position, Object item);
    }

    private List data = new ArrayList();
    private WheelAdapter adapter;
    private boolean loop;
    private int wheelSize;
    private int selection;
    private int pendingRow = -1;
    private b listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
                setListViewSelection(row % data.size());
            }
        });
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                int row = pointToPosition(getWidth() / 2, getHeight() / 2);
                if (state == SCROLL_STATE_IDLE && row != INVALID_POSITION) {
                    selection = row % data.size();
                    notifySelected();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    /** The number of rows the wheel shows; its height is that many rows. */
    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize;
    }

    public void setWheelData(List data) {
        this.data = data;
        refresh();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        refresh();
    }

    public void setWheelAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
        refresh();
    }

    public void setStyle(a style) {
        setBackgroundColor(style.a);
    }

    /** Selects the item at position and brings it to the middle of the wheel. */
    public void setListViewSelection(int position) {
        selection = position;
        pendingRow = loop ? position + data.size() * (LOOP_ROUNDS / 2) : position;
        requestLayout();
        notifySelected();
    }

    /** The listener hears the item selected now, and each one selected later. */
    public void setOnWheelItemSelectedListener(b listener) {
        this.listener = listener;
        notifySelected();
    }

    private void refresh() {
        if (adapter != null) {
            adapter.data = data;
            adapter.loop = loop;
            adapter.notifyDataSetChanged();
        }
    }

    private void notifySelected() {
        if (listener != null && selection < data.size()) {
            listener.a(selection, data.get(selection));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adapter != null && !data.isEmpty() && wheelSize > 0) {
            View row = adapter.getView(0, null, this);
            row.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(row.getMeasuredHeight() * wheelSize,
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pendingRow >= 0 && getChildCount() > 0) {
            int row = pendingRow;
            pendingRow = -1;
            setSelectionFromTop(row, (getHeight() - getChildAt(0).getHeight()) / 2);
        }
    }
}
