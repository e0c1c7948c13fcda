/*
 * Holds the player's score as an int; GameActivityTest sees it reach -5.
 */
package com.valrelor.core.model;

public class Player {
    private int score;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
