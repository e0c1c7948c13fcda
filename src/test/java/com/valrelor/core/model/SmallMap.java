/*
 * Builds a Game and World over an int array filled with EARTH and copies it into an ARGB bitmap of
 * the same size. set and open write a rectangle into the array and then copy the whole array back
 * into the bitmap, so the two agree after each call. miner adds a miner to the world list, so the
 * order of calls is the order of the list.
 */
package com.valrelor.core.model;

import android.graphics.Bitmap;

/**
 * A small game on a map made in the test: earth everywhere until cells are opened.
 */
public class SmallMap {
    public static final int EARTH = 0xFFA17040;

    public final Game game = new Game();
    public final World world = new World();
    public final int[] data;

    public SmallMap(int width, int height) {
        data = new int[width * height];
        java.util.Arrays.fill(data, EARTH);
        world.setWidth(width);
        world.setHeight(height);
        world.setMapData(data);
        world.setMap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        world.getMap().setPixels(data, 0, width, 0, 0, width, height);
        world.setMiners(new MinerList());
        Drop drop = new Drop();
        // The drop is placed off the map, so no delivery happens unless a test moves it.
        drop.setX(-100);
        drop.setY(-100);
        world.setDrop(drop);
        game.setWorld(world);
        game.setPlayer(new Player());
        game.setGoal(new Goal());
    }

    /** Sets every cell of the rectangle, both corners included. */
    public SmallMap set(int x0, int y0, int x1, int y1, int pixel) {
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                // Cells are stored row by row, at index x + y * width.
                data[x + y * world.getWidth()] = pixel;
            }
        }
        // The whole array is copied, not only the rectangle, so the bitmap always matches data.
        world.getMap().setPixels(data, 0, world.getWidth(), 0, 0, world.getWidth(), world.getHeight());
        return this;
    }

    public SmallMap open(int x0, int y0, int x1, int y1) {
        return set(x0, y0, x1, y1, Pixel.CLEAR);
    }

    public int at(int x, int y) {
        return data[x + y * world.getWidth()];
    }

    /**
     * Every miner gets vy 1, and only the x velocity is chosen by the caller.
     */
    public Miner miner(int x, int y, int vx, Miner.Mode mode) {
        Miner miner = new Miner();
        miner.setMode(mode);
        miner.setX(x);
        miner.setY(y);
        miner.setVX(vx);
        miner.setVY(1);
        world.getMiners().add(miner);
        return miner;
    }
}
