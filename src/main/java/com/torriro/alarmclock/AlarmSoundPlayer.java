/*
 * Plays a looping alarm ringtone through one static MediaPlayer shared by all calls, so each new
 * ringtone first stops and releases the previous one. The ringtone is picked by its position in
 * the system alarm ringtone list and played on the alarm stream. The stream volume is either set
 * at once or raised from 0 by one step per second.
 */
package com.torriro.alarmclock;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;

import java.io.IOException;

public class AlarmSoundPlayer {
    private static MediaPlayer player;

    public static void playRingtone(Context context, int position, boolean fadeIn, int volume) {
        final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        stopRingtone();
        player = new MediaPlayer();
        RingtoneManager ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
        // loads the ringtone list that getRingtoneUri reads from
        ringtoneManager.getCursor();

        if (fadeIn) {
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        } else {
            // Without fade-in the volume argument is not used; the stream is set straight to 7.
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 7, 0);
        }

        player.reset();

        try {
            Uri uri = ringtoneManager.getRingtoneUri(position);
            player.setDataSource(context, uri);
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setLooping(true);
            player.prepare();
            player.start();

            if (fadeIn) {
                // The handler uses the calling thread's Looper, so playRingtone must run on a
                // thread that has one.
                Handler handler = new Handler();
                final int[] increase = {0};

                // Each run sets the current step, reposts itself, and removes that repost once the
                // step reaches volume; with volume 3 the stream goes 0, 1, 2, 3 over three seconds
                // and stops.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        audioManager.setStreamVolume(
                                AudioManager.STREAM_ALARM,
                                increase[0], 0);

                        handler.postDelayed(this, 1000);

                        if (increase[0] >= volume) {
                            handler.removeCallbacks(this);
                        }

                        ++increase[0];
                    }
                }, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void stopRingtone() {
        // A playing player is stopped; any player is released and dropped.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }
}
