/*
 * Shows the stored alarms in a list, inserts three default alarms the first time, and keeps the
 * list and a countdown to the nearest enabled alarm up to date. Database reads run on short-lived
 * background threads. Each thread replaces the shared alarms list and countdownParts, then posts
 * message 0 to a Handler on the main thread, which redraws the list and shows or hides the
 * empty-list tip. A receiver registered in onCreate and unregistered in onDestroy recomputes the
 * countdown every minute and re-queries on the REST_TIME broadcast. The add button, a row tap and
 * a row long press each open another activity with request code 1, and its result makes the
 * fragment read the alarms again.
 */
package com.torriro.alarmclock;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.client.b;
import com.torriro.alarmclock.activity.CreateAlarmActivity;
import com.torriro.alarmclock.activity.DeleteActivity;
import com.torriro.alarmclock.database.AlarmClockDao;
import com.torriro.alarmclock.util.AlarmClockRepository;
import com.torriro.alarmclock.util.ScreenAdapter;
import com.yanzhenjie.recyclerview.swipe.i;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmListFragment extends Fragment implements View.OnClickListener {
    private Context context;
    /**
     * Copied from the "count" argument; 0 means the default alarms have not yet been inserted for
     * these arguments.
     */
    private int count;
    private AlarmAdapter adapter;
    /**
     * Replaced as a whole by background threads and read by the adapter on the main thread; it
     * starts empty, so the list shows no rows until the first query finishes.
     */
    private List<AlarmClock> alarms;
    private Handler handler;
    /**
     * Hours, minutes and seconds until the nearest enabled alarm, all zero when none is enabled.
     */
    private int[] countdownParts;
    private BroadcastReceiver timeTickReceiver;
    private float enabledAlpha;
    private float disabledAlpha;

    public AlarmListFragment() {

    }

    /**
     * Pass 0 to have setupRecyclerView insert the default alarms; the value is kept in the
     * arguments so it survives recreation of the fragment.
     */
    public static AlarmListFragment newInstance(int count) {
        AlarmListFragment fragment = new AlarmListFragment();
        Bundle args = new Bundle();
        args.putInt("count", count);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the receiver, the handler and the empty alarms list exist
        // before setupRecyclerView starts its thread.
        initialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        ScreenAdapter.adaptView(view);

        setupRecyclerView(view);
        noOp();
        updateTime();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The create, edit and delete activities all use request code 1, so any of their results
        // re-reads the alarms; resultCode is not checked.
        if (requestCode == 1) {
            refreshAlarms();
            reloadAlarms(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in initialize; the receiver lives as long as the fragment,
        // not only as long as its view.
        context.unregisterReceiver(timeTickReceiver);
    }

    private void initialize() {
        context = getActivity();

        enabledAlpha = 1.0f;
        disabledAlpha = 0.0f;
        // Requires arguments, as newInstance sets them.
        count = getArguments().getInt("count", 0);
        alarms = new ArrayList<>();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("com.ivy.alarmclock.REST_TIME");
        timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("receiver", "intent " + intent.getAction());
                // The time tick arrives once a minute, so only the countdown is recomputed from
                // the cached list, without a database query.
                if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                    updateTime();
                    reloadAlarms(false);
                } else if (intent.getAction().equals("com.ivy.alarmclock.REST_TIME")) {
                    Log.d("TAG", "REST_TIME");
                    reloadAlarms(true);
                    refreshAlarms();
                }
            }
        };
        context.registerReceiver(timeTickReceiver, filter);

        // Created in onCreate on the main thread, so handleMessage runs there and may touch the
        // adapter and the views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);

                switch (message.what) {
                    case 0:
                        adapter.notifyDataSetChanged();
                        updateEmptyTip();

                        // Started after the first load has been shown; no other message leads
                        // here.
                        context.startService(new Intent(context, AlarmAlertService.class));
                        break;
                }
            }
        };
    }

    private void setupRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.alarm_alarm_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AlarmAdapter();
        recyclerView.setAdapter(adapter);
        ImageView add = view.findViewById(R.id.alarm_floating_action_button);
        add.setOnClickListener(this);

        // Database work runs off the main thread, and its results reach the UI only through the
        // handler message at the end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (count == 0) {
                    addDefaultAlarms();
                    // The arguments outlive this view and this instance, so a recreated view does
                    // not seed again.
                    getArguments().putInt("count", ++count);
                }

                // Queried after the defaults are inserted, so the first list already contains
                // them.
                alarms = AlarmClockDao.queryAlarms(context);
                countdownParts = getCountdownParts();

                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    private void updateTime() {
        Calendar calendar = Calendar.getInstance();
        int ampm = calendar.get(Calendar.AM_PM);
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
    }

    private void addDefaultAlarms() {
        AlarmClockBuilder builder = new AlarmClockBuilder();
        String tone = AlarmClockRepository.getDefaultRingName(getContext());
        AlarmClock sport = builder.name("Sport").enable(false).hour(6).minute(0).repeat("Every day").sunday(true).monday(true).tuesday(true).wednesday(true).thursday(true).friday(true).saturday(true).ringPosition(0).ring(tone).volume(7).vibrate(true).remind(3).build(0);
        AlarmClock ordinary = builder.name("Ordinary").enable(true).hour(8).minute(0).repeat("Week day").sunday(false).monday(true).tuesday(true).wednesday(true).thursday(true).friday(true).saturday(false).ringPosition(0).ring(tone).volume(7).vibrate(true).remind(3).build(0);
        AlarmClock weekend = builder.name("Weekend").enable(true).hour(9).minute(0).repeat("Weekend").sunday(true).monday(false).tuesday(false).wednesday(false).thursday(false).friday(false).saturday(true).ringPosition(0).ring(tone).volume(7).vibrate(true).remind(3).build(0);
        AlarmClockDao.insertAlarm(context, sport);
        AlarmClockDao.insertAlarm(context, weekend);
        AlarmClockDao.insertAlarm(context, ordinary);
    }

    /**
     * Returns the smallest triggerTime among enabled alarms, or 0 when none is enabled; the first
     * enabled alarm seeds the minimum because the starting 0 would otherwise always win. Example:
     * enabled times 500 and 300 give 300.
     */
    private long findNearestAlarmTime() {
        long nearest = 0;

        for (AlarmClock alarm : alarms) {
            if (alarm.enabled) {
                if (nearest == 0) {
                    nearest = alarm.triggerTime;
                }

                nearest = Math.min(nearest, alarm.triggerTime);
            }
        }

        return nearest;
    }

    private int[] getCountdownParts() {
        int[] parts = new int[3];
        long nearest = findNearestAlarmTime();

        if (nearest == 0) {
            parts[2] = 0;
            parts[1] = 0;
            parts[0] = 0;
        } else {
            // Whole seconds until the alarm, split into hours, minutes and seconds; for example
            // 3725 s gives 1, 2 and 5. Hours are not wrapped at 24.
            long delta = (nearest - System.currentTimeMillis()) / 1000;

            parts[2] = (int) (delta % 60);
            delta /= 60;
            parts[1] = (int) (delta % 60);
            delta /= 60;
            parts[0] = (int) delta;
        }

        return parts;
    }

    @SuppressLint("StringFormatInvalid")
    private void updateEmptyTip() {
        try {
            // getView is null before onCreateView and after the view is destroyed, so a late
            // handler message then changes nothing.
            if (getView() != null) {
                if (alarms.size() == 0) {
                    getView().findViewById(R.id.no_alarm_tip).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.no_alarm_tip).setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With refresh false the cached list is reused and only the countdown is recomputed; with true
     * the alarms are queried again first. The handler binds to the calling thread, which is the
     * main thread for both callers, the receiver and onActivityResult.
     */
    private void reloadAlarms(final boolean refresh) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);

                switch (message.what) {
                    case 0:
                        updateEmptyTip();
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (refresh) {
                    alarms = AlarmClockDao.queryAlarms(context);
                }

                countdownParts = getCountdownParts();

                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Re-queries the alarms and redraws the list, without recomputing the countdown or the empty
     * tip.
     */
    private void refreshAlarms() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);

                switch (message.what) {
                    case 0:
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                alarms = AlarmClockDao.queryAlarms(context);
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Reads the fragment's alarms field directly, so each notifyDataSetChanged shows whatever list
     * the last background thread stored.
     */
    private class AlarmAdapter extends i {
        private AlarmAdapter() {

        }

        @Override
        public RecyclerView.ViewHolder b(View view, int viewType) {
            return createItemHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AlarmViewHolder) holder, position);
        }

        @Override
        public View a(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.alarm_list_item, parent, false);
            ScreenAdapter.adaptView(view);
            return view;
        }

        public AlarmViewHolder createItemHolder(View view, int viewType) {
            return new AlarmViewHolder(view);
        }

        public void bindItem(AlarmListFragment.AlarmViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return alarms.size();
        }
    }

    /**
     * Holds one row's views; alarm is the item last bound and is read by the style helpers.
     */
    private class AlarmViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout root;
        private TextView timeText, typeText, daysText, descText;
        private ImageView toggleImage;
        private AlarmClock alarm;

        public AlarmViewHolder(View itemView) {
            super(itemView);
            root = (FrameLayout) itemView;
            timeText = itemView.findViewById(R.id.id_alarm_list_time);
            typeText = itemView.findViewById(R.id.id_alarm_list_type);
            daysText = itemView.findViewById(R.id.id_alarm_list_sun);
            descText = itemView.findViewById(R.id.id_alarm_list_desc);
            // A TextView marquee scrolls only while the view is selected.
            descText.setSelected(true);
            toggleImage = itemView.findViewById(R.id.id_alarm_list_enable);
        }

        /**
         * Each included name is followed by three spaces, so a weekday alarm gives "Mon.   Tue.
         * Wed.   Thu.   Fri.   " with trailing spaces, and an alarm with no days gives an empty
         * string.
         */
        private void appendDayName(StringBuffer sb, boolean enabled, String name) {
            if (enabled) {
                sb.append(name);
                sb.append("   ");
            }
        }

        private CharSequence buildDaysText(AlarmClock alarm) {
            StringBuffer sb = new StringBuffer();

            appendDayName(sb, alarm.sunday, "Sun.");
            appendDayName(sb, alarm.monday, "Mon.");
            appendDayName(sb, alarm.tuesday, "Tue.");
            appendDayName(sb, alarm.wednesday, "Wed.");
            appendDayName(sb, alarm.thursday, "Thu.");
            appendDayName(sb, alarm.friday, "Fri.");
            appendDayName(sb, alarm.saturday, "Sat.");

            return sb.toString();
        }

        public void bind(int position) {
            final AlarmClock alarm = alarms.get(position);
            this.alarm = alarm;

            toggleImage.setImageResource(alarm.enabled ? R.drawable.item_on : R.drawable.item_off);

            // The hour is shown unconverted and only zero-padded; for example hour 14 and minute 5
            // give "14:05" with "PM".
            String ampm = alarm.hour >= 12 ? "PM" : "AM";
            String hours = alarm.hour >= 10 ? alarm.hour + "" : "0" + alarm.hour;
            String minutes = alarm.minute >= 10 ? alarm.minute + "" : "0" + alarm.minute;

            typeText.setText(ampm);
            timeText.setText(hours + ":" + minutes);
            daysText.setText(buildDaysText(alarm));

            applyDescription();

            if (alarm.enabled) {
                applyEnabledStyle();
            } else {
                applyDisabledStyle();
            }

            // Changes the bound alarm object in place, updates its schedule and the row style at
            // once, then saves it; the list the row was bound from holds the same object, so a
            // later redraw keeps the new state.
            toggleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (alarm.enabled) {
                        alarm.setEnabled(false);
                        AlarmClockRepository.scheduleAlarm(context, alarm);
                        AlarmClockRepository.cancelAlarm(context, alarm.id);
                        toggleImage.setImageResource(R.drawable.item_off);
                        applyDisabledStyle();
                    } else {
                        alarm.setEnabled(true);
                        AlarmClockRepository.scheduleAlarm(context, alarm);
                        toggleImage.setImageResource(R.drawable.item_on);
                        applyEnabledStyle();
                    }

                    AlarmClockDao.updateAlarm(context, alarm);
                    b.a("闹钟开关", "点击次数", "", 1);
                }
            });

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time and looked up in the current alarms list
                    // when the row is clicked; the result comes back as request code 1 and reloads
                    // the list.
                    Intent intent = CreateAlarmActivity.createIntent(context, 2, alarms.get(position));
                    startActivityForResult(intent, 1);
                    b.a("闹钟列表", "点击次数", "", 1);
                }
            });

            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    Intent intent = DeleteActivity.createIntent(context, alarms.get(position).id);
                    startActivityForResult(intent, 1);
                    b.a("闹钟列表", "长点次数", "", 1);
                    return true;
                }
            });
        }

        private void applyEnabledStyle() {
            // The days text is rewritten here too, so toggling an alarm on refreshes it.
            daysText.setText(buildDaysText(alarm));
            int color = ContextCompat.getColor(context, R.color.A5);

            timeText.setTextColor(color);
            daysText.setTextColor(color);
            typeText.setTextColor(color);
            // root's selected flag marks a disabled row; applyDisabledStyle sets it and this
            // clears it.
            root.setSelected(false);
        }

        private void applyDescription() {
            descText.setText(alarm.label);
        }

        private void applyDisabledStyle() {
            int color = ContextCompat.getColor(context, R.color.A50WHITE);

            timeText.setTextColor(color);
            daysText.setTextColor(color);
            typeText.setTextColor(color);
            root.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the add button is registered with this listener; it passes 1 and no alarm to
        // createIntent, while a row tap passes 2 and the row's alarm.
        switch (v.getId()) {
            case R.id.alarm_floating_action_button:
                Intent intent = CreateAlarmActivity.createIntent(context, 1, null);
                startActivityForResult(intent, 1);
                b.a("添加闹钟按钮", "点击次数", "", 1);
                break;
        }
    }

    private void noOp() {

    }
}
