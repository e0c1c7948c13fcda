/*
 * Carries the high score that StatisticLoader stores and reads back.
 */
package com.valrelor.android.manager;

public class Statistic {
    private int highScore;

    public int getHighScore() {
        return highScore;
    }

    public void setHighScore(int highScore) {
        this.highScore = highScore;
    }
}
