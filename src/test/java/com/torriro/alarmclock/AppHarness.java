/*
 * Test support shared by the Robolectric tests. It provides a fake media provider with three alarm
 * ringtones, starts the launcher as the manifest resolves it, and has polling helpers that idle
 * the main looper while background loaders finish. Database reads go straight through
 * AlarmClockDao against the test application.
 */
package com.torriro.alarmclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.torriro.alarmclock.database.AlarmClockDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests and the start share: the device's parts, the launcher, waiting for loaders. */
public class AppHarness {
    /**
     * Titles the fake provider returns, in this order, with _id values 1 to 3.
     */
    public static final String[] RINGTONES = {"Beep", "Chime", "Bells"};

    /** The device's alarm ringtones, and media info so that they can be played. */
    public static void installRingtones() {
        // Registers Ringtones under the "media" authority, so MediaStore content URIs reach it.
        // Each data source is reported as 60000 ms long with no preparation delay, so the media
        // player shadow can prepare and play it.
        Robolectric.setupContentProvider(Ringtones.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Starts the activity that the manifest names as MAIN/LAUNCHER, as the device would. */
    public static Activity startLauncher() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own activities.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // asSubclass throws if the resolved class is not an Activity.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup runs the activity through create, start, resume and becoming visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        // The list shows its first load, then starts the service.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        return activity;
    }

    public static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.alarm_alarm_list);
    }

    /** Waits for the list's loader thread to bring it to count rows, then lays the rows out. */
    public static RecyclerView waitForRows(Activity activity, int count) {
        RecyclerView list = list(activity);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        // Reaching the item count is not enough for getChildAt; idling the looper for 100 ms lets
        // RecyclerView lay out the row views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    /**
     * Polls every 5 ms for up to 10 seconds, idling the main looper between checks so that results
     * posted from background threads are delivered. On timeout or interruption it throws
     * AssertionError, which fails the test.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any sleep, so one that already holds returns at once.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Linear search over the stored alarms; returns null when no row has that id, which the
     * deletion test checks for.
     */
    public static AlarmClock stored(int id) {
        for (AlarmClock alarm : AlarmClockDao.queryAlarms(RuntimeEnvironment.getApplication())) {
            if (alarm.id == id) {
                return alarm;
            }
        }
        return null;
    }

    public static List<AlarmClock> storedAlarms() {
        return AlarmClockDao.queryAlarms(RuntimeEnvironment.getApplication());
    }

    /** The media provider's internal alarm ringtones. */
    public static class Ringtones extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only URIs containing "internal" get rows, and any other URI gets an empty cursor, so
            // each title appears once even when several volumes are queried.
            for (int i = 0; uri.toString().contains("internal") && i < RINGTONES.length; i++) {
                Object[] row = new Object[projection.length];
                for (int column = 0; column < projection.length; column++) {
                    // Every column except _id gets the title, so whichever column is read as the
                    // title finds it.
                    row[column] = "_id".equals(projection[column]) ? (Object) (i + 1) : RINGTONES[i];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
