/*
 * Lets the user build a new alarm (mode 1) or edit an existing one (mode 2), then writes it
 * through AlarmClockDao and schedules it if it is enabled. onCreate fills the working record
 * alarmData, either with defaults based on the current time or by copying each field from the
 * Parcelable extra, and binds every row of the form to it. Click handlers, list dialogs and time
 * wheels write into alarmData and refresh their own text or switch image. The only DAO writes are
 * in onOptionsItemSelected, so the close icon and Back leave without storing anything.
 * checkedIndex is shared state between the snooze and ring dialogs.
 */
package com.torriro.alarmclock.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.b.c;
import com.android.b.d;
import com.android.b.e;
import com.mrgeneralw.wheelview.view.WheelView;
import com.torriro.alarmclock.AlarmClock;
import com.torriro.alarmclock.AlarmClockBuilder;
import com.torriro.alarmclock.AlarmSoundPlayer;
import com.torriro.alarmclock.R;
import com.torriro.alarmclock.util.AlarmClockRepository;
import com.torriro.alarmclock.util.ScreenAdapter;
import com.torriro.alarmclock.database.AlarmClockDao;
import com.torriro.alarmclock.view.TimeWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CreateAlarmActivity extends BaseActivity implements OnClickListener {

	private Toolbar toolbar;
	private AlarmClock alarmData;
	/**
	 * 1 creates and 2 edits; any other value keeps the blank record from build(0), sets no title,
	 * and the finish item then stores nothing.
	 */
	private int mode;
	private TextView timeText, remindText, labelText, ringText;
	private WheelView hourWheel; // 时
	private WheelView minuteWheel; // 分
	private View fadeInContainer, remindContainer, ringContainer;
	private LinearLayout adContainer;
	private AppCompatSeekBar volumeBar;
	private ImageView vibrateSwitch;
	/**
	 * ampmMode is 1 for hours before noon and 2 otherwise, and is read only on the 12-hour wheel
	 * path.
	 */
	private int checkedIndex, ampmMode;
	private TextView titleView;
	/**
	 * Filled only in mode 1, as {hour, minute} from currentTime.
	 */
	private int[] currentTimeValues;
	/**
	 * Hold the wheel positions while the time dialog is open; they reach alarmData only when its
	 * OK button is pressed.
	 */
	private int pickedHour, pickedMinute;


	/**
	 * Puts mode under "type" and the alarm under "alarm_clock", the keys onCreate reads back; the
	 * alarm is read only when mode is 2.
	 */
	public static Intent createIntent(Context context, int mode,
                                      AlarmClock alarm) {
		Intent intent = new Intent(context, CreateAlarmActivity.class);
		intent.putExtra("type", mode);
		intent.putExtra("alarm_clock", alarm);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenAdapter.adapt(this, 1080, 1920);
		setContentView(R.layout.activity_add_alarm);
		mode = getIntent().getIntExtra("type", 0);
		// A record is built before the mode check so alarmData is non-null even when mode is
		// neither 1 nor 2.
		alarmData = new AlarmClockBuilder().build(0);

		titleView = findViewById(R.id.id_toolbar_title);
		// New alarms start at the current time with all seven days on, ring 0, the default ring
		// name, snooze 3 and fade-in on.
		if (mode == 1) {
			currentTimeValues = currentTime();
			alarmData.setLabel(getResources().getString(R.string.app_name));
			alarmData.setEnabled(true);
			alarmData.setHour(currentTimeValues[0]);
			alarmData.setMinute(currentTimeValues[1]);
			alarmData.setRepeat("Week day");
			alarmData.setSunday(true);
			alarmData.setMonday(true);
			alarmData.setTuesday(true);
			alarmData.setWednesday(true);
			alarmData.setThursday(true);
			alarmData.setFriday(true);
			alarmData.setSaturday(true);
			alarmData.setRingIndex(0);
			alarmData.setRingName(AlarmClockRepository.getDefaultRingName(this));
			// 7 is also the maximum given to the volume bar below, so a new alarm starts at the
			// top of that scale.
			alarmData.setVolume(7);
			alarmData.setVibrate(false);
			alarmData.setSnoozeMinutes(3);
			alarmData.setFadeIn(true);
			titleView.setText(getString(R.string.add_alarm));
		} else if (mode == 2) {
			// Each field is copied into a fresh record, so edits change only alarmData until they
			// are saved; the copied id is what updateAlarm uses later.
			AlarmClock alarm = getIntent().getParcelableExtra("alarm_clock");
			alarmData = new AlarmClockBuilder().build(0);
			alarmData.setId(alarm.id);
			alarmData.setLabel(alarm.label);
			alarmData.setEnabled(alarm.enabled);
			alarmData.setHour(alarm.hour);
			alarmData.setMinute(alarm.minute);
			alarmData.setRepeat(alarm.repeat);
			alarmData.setSunday(alarm.sunday);
			alarmData.setMonday(alarm.monday);
			alarmData.setTuesday(alarm.tuesday);
			alarmData.setWednesday(alarm.wednesday);
			alarmData.setThursday(alarm.thursday);
			alarmData.setFriday(alarm.friday);
			alarmData.setSaturday(alarm.saturday);
			alarmData.setRingIndex(alarm.ringIndex);
			alarmData.setRingName(alarm.ringName);
			alarmData.setVolume(alarm.volume);
			alarmData.setVibrate(alarm.vibrate);
			alarmData.setSnoozeMinutes(alarm.snoozeMinutes);
			alarmData.setFadeIn(alarm.fadeIn);
			titleView.setText(getString(R.string.edit_alarm));
		}
		// Example: hour 14 gives ampmMode 2, while hours 0 to 11 give 1.
		ampmMode = alarmData.hour < 12 ? 1 : 2;

		// view binding
		toolbar = findViewById(R.id.id_toolbar);
		ringContainer = findViewById(R.id.id_add_ring_whole);
		ringText = findViewById(R.id.id_add_ring_content);
		volumeBar = findViewById(R.id.add_volume_bar);
		volumeBar.setPadding(0, 0, 0, 0);
		volumeBar.setThumbOffset(0);
		vibrateSwitch = findViewById(R.id.add_vibrate_switch);
		remindContainer = findViewById(R.id.add_remind_whole);
		remindText = findViewById(R.id.id_add_remind_content);
		// snoozeLabel returns empty text for any value other than 3, 5, 10, 20 or 30.
		remindText.setText(snoozeLabel(alarmData.snoozeMinutes));
		adContainer = findViewById(R.id.ad_banner);
		labelText = findViewById(R.id.label);
		fadeInContainer = findViewById(R.id.fadein_whole);
		// labelText and timeText must be bound before their update methods run, or those methods
		// would dereference null.
		updateLabelText();
		timeText = findViewById(R.id.time);
		updateTimeText();
		timeText.setOnClickListener(this);
		updateFadeInSwitch();
		fadeInContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				alarmData.fadeIn = !alarmData.fadeIn;
				updateFadeInSwitch();
			}
		});
		findViewById(R.id.label_whole).setOnClickListener(this);

		// The view returned by com.android.client.b.b("default") is added 300 ms later, and
		// adContainer is made visible only when that view is non-null.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				View banner = com.android.client.b.b("default");
				if (banner != null) {
					adContainer.addView(banner);
					adContainer.setVisibility(View.VISIBLE);
				}
			}
		}, 300);

		// view setup
		ScreenAdapter.adapt(this);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		// The up button is drawn with the close icon, and its press goes to onSupportNavigateUp.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		toolbar.setNavigationIcon(R.drawable.close_icon);

		// All seven day views share onClick; updateWeekdayButtons then sets their selected state
		// from alarmData.
		findViewById(R.id.id_custom_mon).setOnClickListener(this);
		findViewById(R.id.id_custom_thu).setOnClickListener(this);
		findViewById(R.id.id_custom_tue).setOnClickListener(this);
		findViewById(R.id.id_custom_fri).setOnClickListener(this);
		findViewById(R.id.id_custom_sat).setOnClickListener(this);
		findViewById(R.id.id_custom_sun).setOnClickListener(this);
		findViewById(R.id.id_custom_wed).setOnClickListener(this);
		updateWeekdayButtons();
		ringText.setText(alarmData.ringName);
		vibrateSwitch.setImageResource(alarmData.vibrate ? R.drawable.item_on : R.drawable.item_off);
		ringContainer.setOnClickListener(this);
		remindContainer.setOnClickListener(this);
		// With a maximum of 7, each progress step maps directly onto alarmData.volume.
		volumeBar.setMax(7);
		volumeBar.setProgress(alarmData.volume);
		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Volume is written only when the drag ends, not on each progress change.
				alarmData.volume = seekBar.getProgress();
				com.android.client.b.a("音量大小", "点击次数", "", 1);
			}
		});
		findViewById(R.id.vibrate_whole).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Flips vibrate and swaps the switch image to match, so the stored value and the
				// image stay in step.
				if (alarmData.vibrate) {
					alarmData.setVibrate(false);
					vibrateSwitch.setImageResource(R.drawable.item_off);
				} else {
					alarmData.setVibrate(true);
					vibrateSwitch.setImageResource(R.drawable.item_on);
				}
				com.android.client.b.a("震动开关", "点击次数", "", 1);
			}
		});
	}


	private void updateFadeInSwitch() {
		((ImageView) findViewById(R.id.fadein_switch)).setImageResource(alarmData.fadeIn ? R.drawable.item_on
				: R.drawable.item_off);
	}

	private void updateLabelText() {
		labelText.setText(alarmData.label);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the ring name again on resume, since it can change while the ring dialog is open.
		ringText.setText(alarmData.ringName);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Refreshes the ring name again when focus returns, for example after a dialog closes.
		if (hasFocus) ringText.setText(alarmData.ringName);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items other than the finish item, such as the up button, go to the default handling.
		if (item.getItemId() != R.id.id_finish) {
			return super.onOptionsItemSelected(item);
		}
		if (mode == 1) {
			AlarmClockDao.insertAlarm(this, alarmData);
			// The first element returned by queryAlarms is taken as the inserted record, and that
			// record, not alarmData, is the one passed to scheduleAlarm.
			AlarmClock alarmNew = AlarmClockDao.queryAlarms(this).get(0);
			if (alarmNew.enabled) {
				AlarmClockRepository.scheduleAlarm(getApplicationContext(), alarmNew);
			}
		} else if (mode == 2) {
			// The update is keyed by the id copied from the extra in onCreate.
			AlarmClockDao.updateAlarm(this, alarmData);
			if (alarmData.enabled) {
				AlarmClockRepository.scheduleAlarm(getApplicationContext(), alarmData);
			}
		}
		com.android.client.b.a("添加闹钟完成按钮", "点击次数", "", 1);
		showInterstitialAd("full_finish", " ");
		setResult(RESULT_OK);
		finish();
		return true;
	}

	private void updateTimeText() {
		int hour = alarmData.hour;
		int minute = alarmData.minute;

		// Pads both parts to two digits: hour 7 and minute 5 give "07:05", and 14:30 stays
		// "14:30".
		String hourStr = hour < 10 ? "0" + hour : String.valueOf(hour);
		String minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute);
		timeText.setText(hourStr + ":" + minuteStr);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The close icon leaves without saving, as Back does.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	/**
	 * show Interstitial Ad
	 *
	 * @param place ad placement
	 */
	public void showInterstitialAd(String place, String adType) {
		if (!com.android.client.b.e("show_inter")) {
			return;
		}
		// The counter stored under "show_inter" goes up by one on every call that gets past the
		// check above.
		int action = c.a().a("show_inter", 0);
		action++;
		c.a().a("show_inter", Integer.valueOf(action));
		// Example: a stored count of 0 becomes 1, which is odd, so the ad is shown; the next call
		// stores 2 and returns early.
		if (action % 2 == 0) {
			return;//隔一次显示一次
		}
		com.android.client.b.c(place);
	}

	/**
	 * The selected state of each day view is what marks it as on, so this must run whenever
	 * alarmData's days are set from outside onClick.
	 */
	void updateWeekdayButtons() {
		findViewById(R.id.id_custom_mon).setSelected(alarmData.monday);
		findViewById(R.id.id_custom_thu).setSelected(alarmData.thursday);
		findViewById(R.id.id_custom_tue).setSelected(alarmData.tuesday);
		findViewById(R.id.id_custom_fri).setSelected(alarmData.friday);
		findViewById(R.id.id_custom_sat).setSelected(alarmData.saturday);
		findViewById(R.id.id_custom_sun).setSelected(alarmData.sunday);
		findViewById(R.id.id_custom_wed).setSelected(alarmData.wednesday);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Each id handled here must also have this activity set as its listener in onCreate.
		switch (id) {
			case R.id.time:
				showTimePicker();
				break;
			case R.id.label_whole:
				showLabelDialog();
				break;
			case R.id.add_remind_whole:
			// Both ids open the snooze dialog; only the analytics event name depends on which id
			// was clicked.
			case R.id.id_add_repeat_whole:
				showSnoozeDialog();
				com.android.client.b.a(id == R.id.id_add_repeat_whole ? "选择重复" : "选择提醒时间", "点击次数", "", 1);
				break;
			case R.id.id_add_ring_whole:
				showRingDialog();
				com.android.client.b.a("选择铃声", "点击次数", "", 1);
				break;
			case R.id.id_custom_mon:
				// Each day case flips the stored flag and sets the clicked view's selected state
				// to the new value, so view and data stay in step without a full refresh.
				boolean mon = !alarmData.monday;
				alarmData.setMonday(mon);
				view.setSelected(mon);
				break;
			case R.id.id_custom_tue:
				boolean tue = !alarmData.tuesday;
				alarmData.setTuesday(tue);
				view.setSelected(tue);
				break;
			case R.id.id_custom_wed:
				boolean wed = !alarmData.wednesday;
				alarmData.setWednesday(wed);
				view.setSelected(wed);
				break;
			case R.id.id_custom_thu:
				boolean thu = !alarmData.thursday;
				alarmData.setThursday(thu);
				view.setSelected(thu);
				break;
			case R.id.id_custom_fri:
				boolean fri = !alarmData.friday;
				alarmData.setFriday(fri);
				view.setSelected(fri);
				break;
			case R.id.id_custom_sat:
				boolean sat = !alarmData.saturday;
				alarmData.setSaturday(sat);
				view.setSelected(sat);
				break;
			case R.id.id_custom_sun:
				boolean sun = !alarmData.sunday;
				alarmData.setSunday(sun);
				view.setSelected(sun);
				break;
			default:
				break;
		}
	}

	private void showSnoozeDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.fragment_ring, null, false);
		ScreenAdapter.adaptView(view);
		RecyclerView listView = view.findViewById(R.id.list_view);
		listView.setLayoutManager(new LinearLayoutManager(this));
		TextView titleView = view.findViewById(R.id.title);
		titleView.setText(R.string.later_remind);

		// options and times are parallel arrays: row i shows options[i] and commits times[i]
		// minutes.
		final int[] options = new int[]{R.string.three_minute,
				R.string.five_minutes, R.string.ten_minutes,
				R.string.twenty_minutes, R.string.half_an_hour};
		final int[] times = new int[]{3, 5, 10, 20, 30};
		// checkedIndex is the checked row of the snooze and ring dialogs, so each resets it when
		// it opens. A snooze value not in times falls back to index 0, which is 3 minutes.
		checkedIndex = 0;
		for (int i = 0; i < times.length; i++) {
			if (times[i] == alarmData.snoozeMinutes) {
				checkedIndex = i;
				break;
			}
		}

		listView.setAdapter(new RecyclerView.Adapter() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View itemView = LayoutInflater.from(CreateAlarmActivity.this).inflate(R.layout.ring_list_item, parent, false);
				return new SnoozeViewHolder(itemView);
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				SnoozeViewHolder viewHolder = (SnoozeViewHolder) holder;
				viewHolder.bind(position);
			}

			@Override
			public int getItemCount() {
				return options.length;
			}

			class SnoozeViewHolder extends RecyclerView.ViewHolder {

				private RelativeLayout itemLayout;
				private TextView labelView;
				private ImageView checkView;

				public SnoozeViewHolder(View itemView) {
					super(itemView);
					itemLayout = itemView.findViewById(R.id.id_ring_item);
					labelView = itemView.findViewById(R.id.ring_list_text);
					checkView = itemView.findViewById(R.id.ring_list_image);
					ScreenAdapter.adaptView(itemView);
				}

				private void bind(final int position) {
					// The string resource id is passed straight to setText, which resolves it.
					final int option = options[position];
					labelView.setText(option);
					// The checked row uses colour A2 and shows its check image; every other row
					// uses A1 and hides it.
					labelView.setTextColor(ContextCompat.getColor(CreateAlarmActivity.this,
							checkedIndex == position ? R.color.A2 : R.color.A1));
					checkView.setVisibility(checkedIndex == position ? View.VISIBLE : View.INVISIBLE);

					itemLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// notifyDataSetChanged only schedules a rebind, so the checkedIndex set
							// on the next line is already in place when the rows are redrawn.
							notifyDataSetChanged();
							checkedIndex = position;
						}
					});
				}
			}
		});

		// The close and OK buttons both dismiss the AlertDialog returned by d.a.
		final AlertDialog dialog = d.a(this, view);
		view.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Only OK commits the choice; close keeps the old snooze value. Example: checked
				// row 3 stores times[3], which is 20 minutes.
				alarmData.setSnoozeMinutes(times[checkedIndex]);
				remindText.setText(snoozeLabel(alarmData.snoozeMinutes));
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Any ringtone still playing is stopped however the dialog is closed.
				AlarmSoundPlayer.stopRingtone();
			}
		});
	}

	private void showRingDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.fragment_ring, null, false);
		ScreenAdapter.adaptView(view);
		RecyclerView listView = view.findViewById(R.id.list_view);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		listView.setLayoutManager(layoutManager);
		// Scrolls so the stored ring appears at the top of the list.
		layoutManager.scrollToPositionWithOffset(alarmData.ringIndex, 0);

		final List<String> ringList = AlarmClockRepository.getRingNames(this);
		// The ring dialog starts its check at the stored ringIndex rather than at 0.
		checkedIndex = alarmData.ringIndex;
		// When there are more than five rings, the list height is capped at 4.55 times the scaled
		// value of 168.
		if (ringList.size() > 5) {
			ViewGroup.LayoutParams linearParams = listView.getLayoutParams();
			linearParams.height = (int) (ScreenAdapter.scale(168) * 4.55f);
			listView.setLayoutParams(linearParams);
		}

		listView.setAdapter(new RecyclerView.Adapter() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View itemView = LayoutInflater.from(CreateAlarmActivity.this).inflate(R.layout.ring_list_item, parent, false);
				return new RingViewHolder(itemView);
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				RingViewHolder viewHolder = (RingViewHolder) holder;
				viewHolder.bind(position);
			}

			@Override
			public int getItemCount() {
				return ringList.size();
			}

			class RingViewHolder extends RecyclerView.ViewHolder {

				private RelativeLayout itemLayout;
				private TextView labelView;
				private ImageView checkView;

				public RingViewHolder(View itemView) {
					super(itemView);
					itemLayout = itemView.findViewById(R.id.id_ring_item);
					labelView = itemView.findViewById(R.id.ring_list_text);
					checkView = itemView.findViewById(R.id.ring_list_image);
					ScreenAdapter.adaptView(itemView);
				}

				private void bind(final int position) {
					String ringName = ringList.get(position);
					labelView.setText(ringName);
					labelView.setTextColor(ContextCompat.getColor(CreateAlarmActivity.this,
							ringName.equals(alarmData.ringName) ? R.color.A2 : R.color.A1));
					checkView.setVisibility(ringName.equals(alarmData.ringName) ? View.VISIBLE : View.INVISIBLE);

					itemLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							AlarmSoundPlayer.stopRingtone();
							AlarmSoundPlayer.stopRingtone();
							// Previews the tapped ring by its position, with volume 7.
							AlarmSoundPlayer.playRingtone(getApplicationContext(), position, false, 7);
							// A tap already stores ringIndex and ringName, so close does not
							// restore the earlier ring; OK writes the same values again from
							// checkedIndex.
							alarmData.setRingIndex(position);
							alarmData.setRingName(ringList.get(position));
							notifyItemChanged(position);
							// The old row must be rebound before checkedIndex moves on so its check
							// mark clears. Both rebinds compare against the ring name already
							// written to alarmData.
							notifyItemChanged(checkedIndex);
							checkedIndex = position;
						}
					});
				}
			}
		});

		final AlertDialog dialog = d.a(this, view);
		view.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				alarmData.setRingIndex(checkedIndex);
				// Reads the name from ringList again, so index and name agree with the checked
				// row.
				alarmData.setRingName(ringList.get(checkedIndex));
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				AlarmSoundPlayer.stopRingtone();
			}
		});
	}

	private void showLabelDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_set_label, null, false);
		ScreenAdapter.adaptView(view);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.create();

		// The dialog is shown only while the activity is not finishing; otherwise e.a is called
		// with a message instead.
		if (isFinishing()) {
			e.a("dialog: invalid context");
		} else {
			dialog.show();
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		// Keeps the keyboard open and resizes the dialog to fit above it.
		if (dialog.getWindow() != null) {
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		final EditText labelInput = view.findViewById(R.id.msg);
		labelInput.setText(alarmData.label);
		// Puts the cursor after the current label so typing appends to it.
		labelInput.setSelection(alarmData.label.length());
		view.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				String inputStr = labelInput.getText().toString().trim();
				// Empty or whitespace-only input keeps the old label; other input is stored
				// trimmed.
				if (inputStr.length() > 0) {
					alarmData.setLabel(inputStr);
					updateLabelText();
				}
			}
		});

		view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	private void showTimePicker() {
		View view = LayoutInflater.from(CreateAlarmActivity.this).inflate(R.layout.new_time_picker_layout, null, false);
		ScreenAdapter.adaptView(view);

		final AlertDialog dialog = d.a(this, view);
		// Always passes 1, so only the 24-hour wheel path runs from here.
		setupTimeWheels(1, view);
		view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Commits the two picked positions, then redraws the time text from alarmData.
				alarmData.hour = pickedHour;
				alarmData.minute = pickedMinute;
				updateTimeText();
			}
		});
	}

	/**
	 * @param timeFormat 12小时/24小时格式
	 * @param view       AlertDialog的内容视图
	 */
	private void setupTimeWheels(int timeFormat, View view) {
		hourWheel = view.findViewById(R.id.hour_view);
		minuteWheel = view.findViewById(R.id.minute_view);
		com.mrgeneralw.wheelview.view.a style = new com.mrgeneralw.wheelview.view.a();
		style.a = Color.TRANSPARENT;//透明背景
		hourWheel.setWheelSize(9);
		minuteWheel.setWheelSize(9);
		// Example: format 1 gives 24 hour rows, any other value gives 12.
		int hourCount = (timeFormat == 1 ? 24 : 12);
		hourWheel.setWheelData(hourLabels(hourCount));
		minuteWheel.setWheelData(minuteLabels());
		hourWheel.setLoop(true);
		minuteWheel.setLoop(true);
		hourWheel.setWheelAdapter(new TimeWheelAdapter(this, 1, false));
		minuteWheel.setWheelAdapter(new TimeWheelAdapter(this, 1, true));
		hourWheel.setStyle(style);
		minuteWheel.setStyle(style);
		// Minute rows run from "00" to "59", so the stored minute is also its row position.
		minuteWheel.setListViewSelection(alarmData.minute);
		minuteWheel.setOnWheelItemSelectedListener(new WheelView.b() {
			@Override
			public void a(int position, Object o) {
				pickedMinute = position;
			}
		}
		);
		if (timeFormat == 1) {
			// On the 24-hour path, the hour row position equals the hour, so it can be used as
			// pickedHour directly.
			hourWheel.setListViewSelection(alarmData.hour);
			hourWheel.setOnWheelItemSelectedListener(new WheelView.b() {
				@Override
				public void a(int position, Object o) {
					pickedHour = position;
				}
			});
		} else {
			// Example: hour 14 with ampmMode 2 selects row 2; picking row 3 later stores 15.
			hourWheel.setListViewSelection(ampmMode == 1 ? alarmData.hour : (alarmData.hour - 12));
			hourWheel.setOnWheelItemSelectedListener(new WheelView.b() {
				@Override
				public void a(int position, Object o) {
					// The 12-hour path writes alarmData.hour at once instead of waiting for OK.
					alarmData.hour = (ampmMode == 1 ? position : (position + 12));
				}
			});
		}
	}

	/**
	 * Maps the snooze minutes to their label; any other value, such as 7, gives an empty string.
	 */
	private String snoozeLabel(int min) {
		String s = "";
		if (min == 3) {
			s = getString(R.string.three_minute);
		} else if (min == 5) {
			s = getString(R.string.five_minutes);
		} else if (min == 10) {
			s = getString(R.string.ten_minutes);
		} else if (min == 20) {
			s = getString(R.string.twenty_minutes);
		} else if (min == 30) {
			s = getString(R.string.half_an_hour);
		}
		return s;
	}

	/**
	 * @return 获取当前时间 [0] 时 [1] 分
	 */
	private int[] currentTime() {
		Calendar calendar = Calendar.getInstance();
		// HOUR_OF_DAY runs from 0 to 23, which matches the 24-hour wheel rows.
		int curHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinutes = calendar.get(Calendar.MINUTE);

		return new int[]{curHour, currentMinutes};
	}

	/**
	 * @param hourCount 12 / 24
	 */
	private List<String> hourLabels(int hourCount) {
		List<String> labels = new ArrayList<String>();
		int index = 0;

		// For 12 hours the list starts with "12" and then runs "01" to "11", which gives twelve
		// labels; for 24 it runs "00" to "23".
		if (hourCount == 12) {
			labels.add("12");
			index = 1;
		}

		for (int i = index; i < hourCount; i++) {
			labels.add((i < 10 ? ("0" + i) : ("" + i)));
		}
		return labels;
	}

	private List<String> minuteLabels() {
		List<String> labels = new ArrayList<String>();
		int minuteNumbers = 60;

		// Produces "00" to "59", so each label's position equals its minute value.
		for (int i = 0; i < minuteNumbers; i++) {
			labels.add((i < 10 ? ("0" + i) : ("" + i)));
		}
		return labels;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls com.android.client.b.a with "default", the same name passed to b.b for the view
		// added in onCreate.
		com.android.client.b.a("default");
	}
}
