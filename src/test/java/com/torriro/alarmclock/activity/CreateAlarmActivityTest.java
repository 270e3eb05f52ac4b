/*
 * Tests the alarm editor, CreateAlarmActivity, opened either from the launcher's list through the
 * intent the launcher started for a result, or directly through createIntent. Tests drive the
 * editor's dialogs through helpers that click a row, idle the main looper and take the latest
 * dialog. They then press the finish, home or back action and read the outcome from storage
 * through AppHarness and from the shadow AlarmManager through armed(id). player() peeks at
 * AlarmSoundPlayer's static player field to tell whether a ringtone preview is held.
 */
package com.torriro.alarmclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.mrgeneralw.wheelview.view.WheelView;
import com.torriro.alarmclock.AlarmClock;
import com.torriro.alarmclock.AlarmSoundPlayer;
import com.torriro.alarmclock.AppHarness;
import com.torriro.alarmclock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateAlarmActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppHarness.installRingtones();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Formats zero-padded 24-hour time, so 7:05 in the evening becomes 19:05, the form the
     * editor's time view is compared against.
     */
    private static String hhmm(Calendar time) {
        return String.format("%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    private static CreateAlarmActivity open(Intent intent) {
        return Robolectric.buildActivity(CreateAlarmActivity.class, intent).setup().get();
    }

    /**
     * Idling runs the posted work that shows the dialog. If the click shows none, the dialog shown
     * before is returned.
     */
    private static Dialog openDialog(Activity activity, int row) {
        activity.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the id_ring_item view inside the row at position. That row must already be laid out,
     * or findViewHolderForAdapterPosition gives null.
     */
    private static void tapRow(Dialog dialog, int position) {
        RecyclerView list = dialog.findViewById(R.id.list_view);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.id_ring_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setLabel(Activity editor, String label) {
        // Fills the label dialog and presses OK. No idling follows, so callers read the label
        // right away.
        Dialog dialog = openDialog(editor, R.id.label_whole);
        ((EditText) dialog.findViewById(R.id.msg)).setText(label);
        dialog.findViewById(R.id.ok).performClick();
    }

    /**
     * The field is static, hence get(null). Null means no preview player is held.
     */
    private static MediaPlayer player() throws Exception {
        Field field = AlarmSoundPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(null);
    }

    /**
     * Finds the scheduled alarm whose intent carries this id extra and returns only its name and
     * trigger time in a fresh AlarmClock, or null if none carries it. A missing id extra reads as
     * 0.
     */
    private AlarmClock armed(int id) {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getIntExtra("id", 0) == id) {
                AlarmClock armed = new AlarmClock();
                armed.label = intent.getStringExtra("name");
                armed.triggerTime = alarm.getTriggerAtMs();
                return armed;
            }
        }
        return null;
    }

    @Test
    public void addOpensTheEditorWithTheCurrentTimeAndFinishSavesAndArmsIt() throws Exception {
        Activity list = AppHarness.startLauncher();
        // Three rows must be on screen before the add.
        AppHarness.waitForRows(list, 3);
        list.findViewById(R.id.alarm_floating_action_button).performClick();
        // The add button starts the editor for a result, and the test opens that intent itself.
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        // The time is read before and after the editor opens, so a minute turning over in between
        // still matches one of the two readings.
        String before = hhmm(Calendar.getInstance());
        CreateAlarmActivity editor = open(add);
        String shown = text(editor, R.id.time);

        assertTrue(shown.equals(before) || shown.equals(hhmm(Calendar.getInstance())));
        assertEquals(app.getString(R.string.add_alarm), text(editor, R.id.id_toolbar_title));
        assertEquals("Beep", text(editor, R.id.id_add_ring_content));
        shadowOf(editor).clickMenuItem(R.id.id_finish);

        assertTrue(editor.isFinishing());
        List<AlarmClock> stored = AppHarness.storedAlarms();
        // The three alarms plus the new one, which the store returns first.
        assertEquals(4, stored.size());
        AlarmClock added = stored.get(0);
        // Fields left unset take the defaults checked here: the app name as label, Sunday and
        // Saturday on, fade-in on, ring Beep and a 3-minute snooze.
        assertEquals(app.getString(R.string.app_name), added.label);
        assertEquals(shown, String.format("%02d:%02d", added.hour, added.minute));
        assertTrue(added.enabled && added.sunday && added.saturday && added.fadeIn);
        assertEquals("Beep", added.ringName);
        assertEquals(3, added.snoozeMinutes);
        // Finish also arms the new alarm, with its label as the name extra.
        assertEquals(added.label, armed(added.id).label);

        // Delivering RESULT_OK makes the list show a fourth row, with the new alarm's label at the
        // top.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        RecyclerView rows = AppHarness.waitForRows(list, 4);
        assertEquals(added.label,
                ((TextView) rows.getChildAt(0).findViewById(R.id.id_alarm_list_desc)).getText().toString());
    }

    @Test
    public void editSavesAndReArmsWhileCloseAndBackLeaveWithoutSaving() throws Exception {
        Activity list = AppHarness.startLauncher();
        AppHarness.waitForRows(list, 3).getChildAt(0).performClick();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        // Id of the first row's alarm, used to check what each exit stores and arms.
        int id = AppHarness.storedAlarms().get(0).id;

        CreateAlarmActivity closed = open(edit);
        assertEquals(app.getString(R.string.edit_alarm), text(closed, R.id.id_toolbar_title));
        assertEquals("08:00", text(closed, R.id.time));
        assertEquals("Ordinary", text(closed, R.id.label));
        assertEquals(app.getString(R.string.three_minute), text(closed, R.id.id_add_remind_content));
        setLabel(closed, "Run");
        // Home, the toolbar's up action, finishes the editor.
        shadowOf(closed).clickMenuItem(android.R.id.home);
        assertTrue(closed.isFinishing());

        CreateAlarmActivity backed = open(edit);
        setLabel(backed, "Run");
        backed.onBackPressed();
        assertTrue(backed.isFinishing());
        // Neither home nor back stored the new label or armed the alarm.
        assertEquals("Ordinary", AppHarness.stored(id).label);
        assertNull(armed(id));

        CreateAlarmActivity saved = open(edit);
        setLabel(saved, "Run");
        // Only finish stores the new label and re-arms the alarm with it.
        shadowOf(saved).clickMenuItem(R.id.id_finish);
        assertEquals("Run", AppHarness.stored(id).label);
        assertEquals("Run", armed(id).label);
    }

    @Test
    public void eachControlChangesWhatFinishSaves() throws Exception {
        // Opened without an alarm, so the editor starts from its defaults, as the label check
        // below shows.
        CreateAlarmActivity editor = open(CreateAlarmActivity.createIntent(app, 1, null));
        String shown = text(editor, R.id.time);

        // The time dialog: OK without scrolling keeps the shown time; a tapped hour is taken.
        openDialog(editor, R.id.time).findViewById(R.id.ok).performClick();
        assertEquals(shown, text(editor, R.id.time));
        Dialog time = openDialog(editor, R.id.time);
        ((WheelView) time.findViewById(R.id.hour_view)).performItemClick(null, 7, 7);
        time.findViewById(R.id.ok).performClick();
        assertEquals("07" + shown.substring(2), text(editor, R.id.time));

        // A blank label keeps the old one.
        setLabel(editor, "   ");
        assertEquals(app.getString(R.string.app_name), text(editor, R.id.label));
        setLabel(editor, "Run");
        assertEquals("Run", text(editor, R.id.label));

        // Monday starts selected and one click clears it, so the saved alarm has Monday off and
        // the other days on.
        editor.findViewById(R.id.id_custom_mon).performClick();
        assertFalse(editor.findViewById(R.id.id_custom_mon).isSelected());

        // The ringtone dialog plays the tapped one; close keeps it and stops the sound, so does OK.
        Dialog ring = openDialog(editor, R.id.id_add_ring_whole);
        // One row per ringtone the harness installs.
        assertEquals(3, ((RecyclerView) ring.findViewById(R.id.list_view)).getAdapter().getItemCount());
        // Tapping row 2 starts a preview, and close must release it, leaving the static player
        // null.
        tapRow(ring, 2);
        assertTrue(player().isPlaying());
        ring.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(player());
        ring = openDialog(editor, R.id.id_add_ring_whole);
        // Row 1 followed by OK is what gets saved (index 1, Chime), and OK also releases the
        // preview.
        tapRow(ring, 1);
        ring.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(player());

        Dialog snooze = openDialog(editor, R.id.add_remind_whole);
        // Row 2 of the snooze list is ten minutes, saved as 10.
        tapRow(snooze, 2);
        snooze.findViewById(R.id.ok).performClick();
        assertEquals(app.getString(R.string.ten_minutes), text(editor, R.id.id_add_remind_content));

        AppCompatSeekBar volume = editor.findViewById(R.id.add_volume_bar);
        volume.setProgress(4);
        // No real drag happens, so the test calls the release callback a drag would end with. The
        // saved volume of 4 shows the editor took the new progress.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        // Both rows toggle: vibration turns on, and fade-in, on by default, turns off.
        editor.findViewById(R.id.vibrate_whole).performClick();
        editor.findViewById(R.id.fadein_whole).performClick();
        shadowOf(editor).clickMenuItem(R.id.id_finish);

        AlarmClock saved = AppHarness.storedAlarms().get(0);
        assertEquals(7, saved.hour);
        assertEquals("Run", saved.label);
        assertTrue(saved.sunday && saved.tuesday && saved.saturday);
        assertFalse(saved.monday);
        assertEquals(1, saved.ringIndex);
        assertEquals("Chime", saved.ringName);
        assertEquals(10, saved.snoozeMinutes);
        assertEquals(4, saved.volume);
        assertTrue(saved.vibrate);
        assertFalse(saved.fadeIn);

        // Editing copies every field, so saving untouched changes nothing.
        shadowOf(open(CreateAlarmActivity.createIntent(app, 2, saved))).clickMenuItem(R.id.id_finish);
        AlarmClock again = AppHarness.stored(saved.id);
        // The fields are joined into one string per alarm, so a single assertion shows every
        // difference at once.
        assertEquals(saved.label + saved.hour + saved.minute + saved.monday + saved.ringIndex + saved.ringName
                        + saved.snoozeMinutes + saved.volume + saved.vibrate + saved.fadeIn,
                again.label + again.hour + again.minute + again.monday + again.ringIndex + again.ringName
                        + again.snoozeMinutes + again.volume + again.vibrate + again.fadeIn);
    }
}
