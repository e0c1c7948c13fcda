/*
 * Holds a running level's state: map Bitmap, its pixel array and Canvas, map size, miners, drop
 * and elapsed time. All members are plain fields with accessors, so nothing here validates or
 * links them.
 */
package com.valrelor.core.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class World {
    public static final int TIME_STEP = 50;

    private Bitmap map;
    /**
     * Nothing in this class keeps this array in step with map, so whoever sets one must keep the
     * other consistent.
     */
    private int[] mapData;
    private Canvas canvas;

    private int width;
    private int height;
    private MinerList miners;
    private Drop drop;
    /**
     * Goal.isEnded compares this against its time limit and getScore divides the remainder by
     * 1000, so it must be in the same unit as that limit.
     */
    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public Bitmap getMap() {
        return map;
    }

    public void setMap(Bitmap map) {
        this.map = map;
    }

    public int[] getMapData() {
        return mapData;
    }

    public void setMapData(int[] mapData) {
        this.mapData = mapData;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public MinerList getMiners() {
        return miners;
    }

    public void setMiners(MinerList miners) {
        this.miners = miners;
    }

    public Drop getDrop() {
        return drop;
    }

    public void setDrop(Drop drop) {
        this.drop = drop;
    }
}
