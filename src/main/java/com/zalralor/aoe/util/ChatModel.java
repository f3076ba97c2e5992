/*
 * Keeps three message switches, for notifications, sound and vibration, as booleans in a private
 * SharedPreferences file; each getter defaults to true, so a key never written reads as on.
 * Setters save through apply(), which updates memory at once and writes to disk later, so a read
 * right after a set already sees the new value.
 */
package com.zalralor.aoe.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Message notification settings, kept in SharedPreferences. Every switch is on until turned off.
 */
public class ChatModel {

    private static final String PREF_NAME = "aoe_chat_settings";
    private static final String KEY_MSG_NOTIFICATION = "setting_msg_notification";
    private static final String KEY_MSG_SOUND = "setting_msg_sound";
    private static final String KEY_MSG_VIBRATE = "setting_msg_vibrate";

    /**
     * Every instance opens the same named file, so a change made through one is seen by the
     * others.
     */
    private SharedPreferences preferences;

    public ChatModel(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getSettingMsgNotification() {
        return preferences.getBoolean(KEY_MSG_NOTIFICATION, true);
    }

    public void setSettingMsgNotification(boolean on) {
        preferences.edit().putBoolean(KEY_MSG_NOTIFICATION, on).apply();
    }

    public boolean getSettingMsgSound() {
        return preferences.getBoolean(KEY_MSG_SOUND, true);
    }

    public void setSettingMsgSound(boolean on) {
        preferences.edit().putBoolean(KEY_MSG_SOUND, on).apply();
    }

    public boolean getSettingMsgVibrate() {
        return preferences.getBoolean(KEY_MSG_VIBRATE, true);
    }

    public void setSettingMsgVibrate(boolean on) {
        preferences.edit().putBoolean(KEY_MSG_VIBRATE, on).apply();
    }
}
