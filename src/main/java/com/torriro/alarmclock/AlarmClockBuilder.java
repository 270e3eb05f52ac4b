/*
 * Fills a private AlarmClock through chained setters that each return the builder. build stamps
 * the id, hands out that instance and replaces it with a new one, so later setter calls cannot
 * change an alarm already built. Fields never set keep Java defaults: null strings, zero numbers
 * and false flags.
 */
package com.torriro.alarmclock;

/**
 * Builds an AlarmClock one field at a time; build hands out the alarm and starts a fresh one, so
 * a builder can be used for several alarms.
 */
public class AlarmClockBuilder {
    private AlarmClock alarm = new AlarmClock();

    /**
     * Several builder names differ from the fields they set: name sets label, enable sets enabled,
     * ringPosition sets ringIndex and ring sets ringName.
     */
    public AlarmClockBuilder name(String name) {
        alarm.label = name;
        return this;
    }

    public AlarmClockBuilder fadeIn(boolean fadeIn) {
        alarm.fadeIn = fadeIn;
        return this;
    }

    public AlarmClockBuilder enable(boolean enabled) {
        alarm.enabled = enabled;
        return this;
    }

    public AlarmClockBuilder hour(int hour) {
        alarm.hour = hour;
        return this;
    }

    public AlarmClockBuilder minute(int minute) {
        alarm.minute = minute;
        return this;
    }

    public AlarmClockBuilder repeat(String repeat) {
        alarm.repeat = repeat;
        return this;
    }

    public AlarmClockBuilder sunday(boolean sunday) {
        alarm.sunday = sunday;
        return this;
    }

    public AlarmClockBuilder monday(boolean monday) {
        alarm.monday = monday;
        return this;
    }

    public AlarmClockBuilder tuesday(boolean tuesday) {
        alarm.tuesday = tuesday;
        return this;
    }

    public AlarmClockBuilder wednesday(boolean wednesday) {
        alarm.wednesday = wednesday;
        return this;
    }

    public AlarmClockBuilder thursday(boolean thursday) {
        alarm.thursday = thursday;
        return this;
    }

    public AlarmClockBuilder friday(boolean friday) {
        alarm.friday = friday;
        return this;
    }

    public AlarmClockBuilder saturday(boolean saturday) {
        alarm.saturday = saturday;
        return this;
    }

    public AlarmClockBuilder ringPosition(int ringIndex) {
        alarm.ringIndex = ringIndex;
        return this;
    }

    public AlarmClockBuilder ring(String ringName) {
        alarm.ringName = ringName;
        return this;
    }

    public AlarmClockBuilder volume(int volume) {
        alarm.volume = volume;
        return this;
    }

    public AlarmClockBuilder vibrate(boolean vibrate) {
        alarm.vibrate = vibrate;
        return this;
    }

    /**
     * remind sets snoozeMinutes, the value scheduleAlarm sends as the "remind" extra.
     */
    public AlarmClockBuilder remind(int snoozeMinutes) {
        alarm.snoozeMinutes = snoozeMinutes;
        return this;
    }

    /**
     * Sets triggerTime directly; scheduleAlarm overwrites it with the computed time whenever the
     * alarm is armed.
     */
    public AlarmClockBuilder nextTime(long triggerTime) {
        alarm.triggerTime = triggerTime;
        return this;
    }

    public AlarmClock build(int id) {
        AlarmClock built = alarm;
        built.id = id;
        // Without this fresh instance, the alarm just returned would be shared with the next build
        // and changed by any further setter call.
        alarm = new AlarmClock();
        return built;
    }
}
