/*
 * Holds one miner's state: its mode, a counter kept alongside that mode, position, velocity and
 * the item it carries. The fields are independent, so changing one never adjusts another. isAlive
 * and isVisible are derived from mode alone: KILL makes a miner not alive, INTRO makes it not
 * visible, and every other mode counts as both.
 */
package com.valrelor.core.model;

public class Miner {
    public static enum Mode {
        INTRO,
        WALK,
        JUMP,
        FALL,
        KILL
    }

    private Mode mode;
    /**
     * Stored on its own; setMode leaves it untouched, so a mode change does not zero it.
     */
    private int modeIteration;
    private int x;
    private int y;
    private int vx;
    private int vy;
    /**
     * Starts null, as Java object fields do, until setItem is called.
     */
    private Item item;

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public int getModeIteration() {
        return modeIteration;
    }

    public void setModeIteration(int modeIteration) {
        this.modeIteration = modeIteration;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getVX() {
        return vx;
    }

    public void setVX(int vx) {
        this.vx = vx;
    }

    public int getVY() {
        return vy;
    }

    public void setVY(int vy) {
        this.vy = vy;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    /**
     * A miner dies once it enters KILL and never leaves it.
     */
    public boolean isAlive() {
        // A null mode also counts as alive here, since only KILL makes the comparison false.
        return mode != Mode.KILL;
    }

    /**
     * A miner waiting in INTRO has not walked in yet.
     */
    public boolean isVisible() {
        // A null mode also counts as visible, for the same reason.
        return mode != Mode.INTRO;
    }
}
