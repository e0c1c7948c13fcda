/*
 * Saves and restores the high score as a single int in a private app file. Reading falls back to a
 * new Statistic when the file is missing or unreadable, while writing overwrites the file.
 */
package com.valrelor.android.manager;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StatisticLoader {
    private static final String FILE_NAME = "statistic.data";

    private StatisticLoader() {
    }

    public static Statistic getStatistic(Context context) throws IOException {
        DataInputStream inputStream = null;
        try {
            inputStream = new DataInputStream(context.openFileInput(FILE_NAME));
            Statistic statistic = new Statistic();

            statistic.setHighScore(inputStream.readInt());

            return statistic;
        } catch (Exception e) {
            return new Statistic();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    public static void persistStatistic(Context context, Statistic statistic) throws IOException {
        DataOutputStream outputStream = null;
        try {
            // MODE_PRIVATE truncates the file, so it always holds just the latest high score.
            outputStream = new DataOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));

            outputStream.writeInt(statistic.getHighScore());
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }

    }
}
