/*
 * Reads and writes the flash settings by fixed keys in one private preferences file. Each
 * getInstance call makes a new wrapper, but every wrapper opens the same file, so a value set
 * through one is seen by the others. Getters fall back to defaults when a key is absent: every
 * flag on except DND, a DND window from 2200 to 700, a threshold of 20 %, on and off lengths of
 * 200 ms and 3 repeats.
 */
package com.sydatro.flashlight.flashoncalls.flashlightnotification.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the SharedPreferences of the context given to getInstance. Lengths
 * are in milliseconds and DND times in HHMM form, e.g. 22:00 is 2200.
 */
public class SharePreferenceUtils {

    /**
     * The tests open this same name directly to write the flags that have no setter here.
     */
    private static final String PREFERENCES_NAME = "flash_settings";

    private SharedPreferences preferences;

    private SharePreferenceUtils(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Not cached, but cheap: the platform hands back one SharedPreferences object per file name.
     */
    public static SharePreferenceUtils getInstance(Context context) {
        return new SharePreferenceUtils(context);
    }

    public boolean isFlashOnOff() {
        return preferences.getBoolean("flash_on_off", true);
    }

    public boolean isCall() {
        return preferences.getBoolean("call", true);
    }

    public boolean isSMS() {
        return preferences.getBoolean("sms", true);
    }

    public boolean isSilentMode() {
        return preferences.getBoolean("silent_mode", true);
    }

    public boolean isVibrateMode() {
        return preferences.getBoolean("vibrate_mode", true);
    }

    public boolean isNormalMode() {
        return preferences.getBoolean("normal_mode", true);
    }

    public boolean isDNDOnOff() {
        return preferences.getBoolean("dnd_on_off", false);
    }

    /**
     * The default window of 2200 to 0700 crosses midnight, so its start is larger than its stop.
     */
    public int getDNDStartTime() {
        return preferences.getInt("dnd_start_time", 2200);
    }

    public int getDNDStopTime() {
        return preferences.getInt("dnd_stop_time", 700);
    }

    public int getBattery() {
        return preferences.getInt("battery", 20);
    }

    public void setBattery(int battery) {
        // apply changes the in-memory value at once and writes to disk in the background, so a get
        // right after it sees the new value.
        preferences.edit().putInt("battery", battery).apply();
    }

    public int getCallOnLength() {
        return preferences.getInt("call_on_length", 200);
    }

    public void setCallOnLength(int length) {
        preferences.edit().putInt("call_on_length", length).apply();
    }

    public int getCallOffLength() {
        return preferences.getInt("call_off_length", 200);
    }

    public void setCallOffLength(int length) {
        preferences.edit().putInt("call_off_length", length).apply();
    }

    public int getSMSOnLength() {
        return preferences.getInt("sms_on_length", 200);
    }

    public void setSMSOnLength(int length) {
        preferences.edit().putInt("sms_on_length", length).apply();
    }

    public int getSMSOffLength() {
        return preferences.getInt("sms_off_length", 200);
    }

    public void setSMSOffLength(int length) {
        preferences.edit().putInt("sms_off_length", length).apply();
    }

    public int getTimes() {
        return preferences.getInt("times", 3);
    }

    public void setTimes(int times) {
        preferences.edit().putInt("times", times).apply();
    }
}
