/*
 * Holds one alarm's settings as public fields and carries them across a Parcel. writeToParcel and
 * the Parcel constructor must read and write the same fields in the same order, with the ten
 * booleans packed into one array whose positions both sides share. CREATOR is what Parcel readers
 * use to rebuild an instance.
 */
package com.torriro.alarmclock;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One alarm, a row of the alarm_clock table. Its fields are read directly; the setters serve the
 * editor. Parcelable, so that it travels as the editor's "alarm_clock" extra.
 */
public class AlarmClock implements Parcelable {
    /**
     * AlarmClockRepository uses id as the PendingIntent request code, so two alarms with one id
     * would replace each other's schedule.
     */
    public int id;
    public String label;
    public boolean enabled;
    public int hour;
    public int minute;
    public String repeat;
    /**
     * scheduleAlarm reads the seven day flags Sunday first; with none set, the alarm fires at the
     * next hour:minute, whatever the day.
     */
    public boolean sunday;
    public boolean monday;
    public boolean tuesday;
    public boolean wednesday;
    public boolean thursday;
    public boolean friday;
    public boolean saturday;
    /**
     * ringIndex is a position in the list getRingNames returns and ringName the title shown for
     * it; nothing here checks that the two agree.
     */
    public int ringIndex;
    public String ringName;
    public int volume;
    public boolean vibrate;
    /**
     * Travels to the ringing screen as the "remind" extra.
     */
    public int snoozeMinutes;
    public boolean fadeIn;
    // The time the alarm is next armed for, in milliseconds.
    public long triggerTime;

    public AlarmClock() {

    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them; changing one method
     * without the other shifts every later value into the wrong field.
     */
    protected AlarmClock(Parcel in) {
        id = in.readInt();
        label = in.readString();
        hour = in.readInt();
        minute = in.readInt();
        repeat = in.readString();
        ringIndex = in.readInt();
        ringName = in.readString();
        volume = in.readInt();
        snoozeMinutes = in.readInt();
        triggerTime = in.readLong();
        // Index 0 is enabled, 1 to 7 are Sunday to Saturday, 8 is vibrate and 9 is fadeIn,
        // matching the array built in writeToParcel.
        boolean[] flags = in.createBooleanArray();
        enabled = flags[0];
        sunday = flags[1];
        monday = flags[2];
        tuesday = flags[3];
        wednesday = flags[4];
        thursday = flags[5];
        friday = flags[6];
        saturday = flags[7];
        vibrate = flags[8];
        fadeIn = flags[9];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(label);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeString(repeat);
        dest.writeInt(ringIndex);
        dest.writeString(ringName);
        dest.writeInt(volume);
        dest.writeInt(snoozeMinutes);
        dest.writeLong(triggerTime);
        // The order of this array fixes the indices the constructor reads, so new flags must be
        // appended at the same position on both sides.
        dest.writeBooleanArray(new boolean[]{enabled, sunday, monday, tuesday, wednesday, thursday,
                friday, saturday, vibrate, fadeIn});
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable readers such as Intent.getParcelableExtra look up this static field by name to
     * rebuild alarms and typed arrays.
     */
    public static final Creator<AlarmClock> CREATOR = new Creator<AlarmClock>() {
        @Override
        public AlarmClock createFromParcel(Parcel in) {
            return new AlarmClock(in);
        }

        @Override
        public AlarmClock[] newArray(int size) {
            return new AlarmClock[size];
        }
    };

    /**
     * The setters only assign, so they are the same as writing the public fields directly.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setSunday(boolean sunday) {
        this.sunday = sunday;
    }

    public void setMonday(boolean monday) {
        this.monday = monday;
    }

    public void setTuesday(boolean tuesday) {
        this.tuesday = tuesday;
    }

    public void setWednesday(boolean wednesday) {
        this.wednesday = wednesday;
    }

    public void setThursday(boolean thursday) {
        this.thursday = thursday;
    }

    public void setFriday(boolean friday) {
        this.friday = friday;
    }

    public void setSaturday(boolean saturday) {
        this.saturday = saturday;
    }

    public void setRingIndex(int ringIndex) {
        this.ringIndex = ringIndex;
    }

    public void setRingName(String ringName) {
        this.ringName = ringName;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setSnoozeMinutes(int snoozeMinutes) {
        this.snoozeMinutes = snoozeMinutes;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }
}
