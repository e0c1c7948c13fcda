/*
 * Reads and writes two user settings, audio on or off and the mark offset, in a private
 * SharedPreferences file. Each call looks the preferences up again, and each setter commits
 * synchronously.
 */
package com.valrelor.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
    private static final String FILE_NAME = "mb-settings.data";
    private static final String PLAY_AUDIO = "PLAY_AUDIO";
    /**
     * Returned until a value is stored, so audio is on by default.
     */
    private static final boolean PLAY_AUDIO_DEFAULT = true;
    private static final String ACTION_OFFSET = "ACTION_OFFSET";
    /**
     * The default offset of 0 places marks right at the touch point.
     */
    private static final int ACTION_OFFSET_DEFAULT = 0;

    public static boolean isPlayAudio(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(PLAY_AUDIO, PLAY_AUDIO_DEFAULT);
    }

    public static void setPlayAudio(Context context, boolean playAudio) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PLAY_AUDIO, playAudio);
        // commit() writes to disk before returning. Its boolean result is ignored.
        editor.commit();
    }

    public static int getActionOffset(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(ACTION_OFFSET, ACTION_OFFSET_DEFAULT);
    }

    public static void setActionOffset(Context context, int offset) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(ACTION_OFFSET, offset);
        editor.commit();
    }
}
