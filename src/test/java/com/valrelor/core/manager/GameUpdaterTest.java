/*
 * Tests the game update rules, each on a small map built for the test with SmallMap. The rules
 * covered are falling and dying, walking up and down steps, turning at walls, gravity in each
 * orientation, picking up items, delivering them at the drop, and the intro countdown. Helpers
 * build a map, add miners and call GameUpdater.update until a condition holds, with at most 300
 * ticks. Miners are added to the world in the order they are created, and the tests rely on that
 * order when they read the miner list.
 */
package com.valrelor.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valrelor.android.control.Handler.Orientation;
import com.valrelor.core.model.Item;
import com.valrelor.core.model.Miner;
import com.valrelor.core.model.Miner.Mode;
import com.valrelor.core.model.Pixel;
import com.valrelor.core.model.SmallMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

/**
 * The miners' rules, each on a small map made here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameUpdaterTest {

    /** Updates until the condition holds; a walking miner now and then stands still for a tick. */
    private static void updateUntil(SmallMap map, Orientation orientation, BooleanSupplier condition) {
        // The limit of 300 ticks stops the loop if a rule never fires, and the assertion then
        // reports the failure.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            GameUpdater.update(map.game, orientation);
        }
        assertTrue("the condition never held", condition.getAsBoolean());
    }

    private static Miner fallDown(int shaftBottom) {
        // A one-cell-wide shaft runs from row 1 down to shaftBottom, with earth below it, so the
        // miner lands at shaftBottom.
        SmallMap map = new SmallMap(10, 130).open(5, 1, 5, shaftBottom);
        Miner miner = map.miner(5, 1, 1, Mode.WALK);
        GameUpdater.update(map.game, Orientation.BOTTOM);
        // The miner has no floor under it, so the first update switches it to FALL and moves it
        // down one row.
        assertEquals(Mode.FALL, miner.getMode());
        assertEquals(2, miner.getY());
        updateUntil(map, Orientation.BOTTOM, () -> miner.getMode() != Mode.FALL);
        assertEquals(shaftBottom, miner.getY());
        return miner;
    }

    @Test
    public void fallsAndDeaths() {
        // A fall from row 1 to row 50 is survived, and the miner walks again.
        assertEquals(Mode.WALK, fallDown(50).getMode());
        // 107 cells down: more than 100
        Miner dead = fallDown(108);
        assertEquals(Mode.KILL, dead.getMode());
        assertFalse(dead.isAlive());

        // The miner stands on the single cell at (5, 6) set to this colour, and that cell kills it
        // on the first update.
        SmallMap map = new SmallMap(10, 10).open(1, 1, 8, 5).set(5, 6, 5, 6, 0xFF000100);
        Miner miner = map.miner(5, 5, 1, Mode.WALK);
        GameUpdater.update(map.game, Orientation.BOTTOM);
        assertEquals(Mode.KILL, miner.getMode());
        GameUpdater.update(map.game, Orientation.BOTTOM);
        assertEquals(5, miner.getX());
        // On the next update the dead miner stays in column 5 and its mode iteration counts up to
        // 1.
        assertEquals(1, miner.getModeIteration());
    }

    /** A miner on the floor at row 20, column 5, walks right towards column 6, open from row 10 to the given row. */
    private static Miner walkTowards(int columnFloor) {
        // The miner stands on the floor under row 20. Column 6 and the area beyond it have their
        // floor under columnFloor, so columnFloor sets the height of the step: a lower value means
        // a higher step.
        SmallMap map = new SmallMap(20, 30).open(1, 10, 5, 20).open(6, 10, 6, columnFloor).open(7, 10, 18, columnFloor);
        Miner miner = map.miner(5, 20, 1, Mode.WALK);
        // The loop ends when the miner leaves column 5 or stops walking; a jump after a wall is
        // then advanced one more tick to check where the turned miner goes.
        updateUntil(map, Orientation.BOTTOM, () -> miner.getX() != 5 || miner.getMode() != Mode.WALK);
        if (miner.getMode() == Mode.JUMP) {
            GameUpdater.update(map.game, Orientation.BOTTOM);
            assertEquals(4, miner.getX());
            assertEquals(19, miner.getY());
        }
        return miner;
    }

    @Test
    public void walkingStepsWithinTheScanWindowAndTurnsAtWalls() {
        // A step 4 rows down is taken, and vy becomes 1.
        Miner down = walkTowards(24);
        assertEquals(6, down.getX());
        assertEquals(24, down.getY());
        assertEquals(1, down.getVY());

        // A step 5 rows up is climbed, and vy becomes -1.
        Miner up = walkTowards(15);
        assertEquals(6, up.getX());
        assertEquals(15, up.getY());
        assertEquals(-1, up.getVY());

        // A step 6 rows up is not climbed: the miner jumps and vx turns to -1.
        Miner wall = walkTowards(14);
        assertEquals(Mode.JUMP, wall.getMode());
        assertEquals(-1, wall.getVX());
    }

    @Test
    public void eachGravityFallsAndWalksAlongItsOwnAxis() {
        Orientation[] orientations = {Orientation.TOP, Orientation.BOTTOM, Orientation.LEFT, Orientation.RIGHT};
        int[][] falls = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
        int[][] walkStarts = {{5, 1}, {5, 9}, {3, 5}, {7, 5}};
        int[][] walks = {{1, 0}, {1, 0}, {0, 1}, {0, 1}};
        for (int i = 0; i < orientations.length; i++) {
            // In the open 5 by 5 room the miner starts in the middle with no floor below it, so it
            // falls one cell in the direction of gravity.
            SmallMap map = new SmallMap(11, 11).open(3, 3, 7, 7);
            Miner miner = map.miner(5, 5, 1, Mode.WALK);
            GameUpdater.update(map.game, orientations[i]);
            assertEquals(orientations[i].name(), Mode.FALL, miner.getMode());
            assertEquals(5 + falls[i][0], miner.getX());
            assertEquals(5 + falls[i][1], miner.getY());

            // The tall room touches the gravity wall for every orientation. With a velocity of 1,
            // the walker moves +1 across gravity: along x for TOP and BOTTOM, and along y for LEFT
            // and RIGHT.
            SmallMap floor = new SmallMap(11, 11).open(3, 1, 7, 9);
            int[] start = walkStarts[i];
            Miner walker = floor.miner(start[0], start[1], 1, Mode.WALK);
            updateUntil(floor, orientations[i], () -> walker.getX() != start[0] || walker.getY() != start[1]);
            assertEquals(orientations[i].name(), walkStarts[i][0] + walks[i][0], walker.getX());
            assertEquals(walkStarts[i][1] + walks[i][1], walker.getY());
        }
    }

    @Test
    public void walkingMinerPicksUpItemsAndClearsTheBlock() {
        int[] pixels = {Pixel.ITEM_GOLD, Pixel.ITEM_RUBIDIUM, Pixel.ITEM_LIFE_WATER};
        Item[] items = {Item.GOLD, Item.RUBIDIUM, Item.LIFE_WATER};
        for (int i = 0; i < pixels.length; i++) {
            // The 3 by 3 item block lies below the floor in columns 9 to 11, and the miner has
            // picked up the item by the time it reaches column 6.
            SmallMap map = new SmallMap(20, 20).open(1, 1, 18, 8).set(9, 9, 11, 11, pixels[i]);
            Miner miner = map.miner(5, 8, 1, Mode.WALK);
            updateUntil(map, Orientation.BOTTOM, () -> miner.getX() == 6);
            assertEquals(items[i], miner.getItem());
            // The whole block is cleared, in both the data array and the bitmap.
            for (int x = 9; x <= 11; x++) {
                for (int y = 9; y <= 11; y++) {
                    assertEquals(Pixel.CLEAR, map.at(x, y));
                    assertEquals(Pixel.CLEAR, map.world.getMap().getPixel(x, y));
                }
            }
        }
    }

    @Test
    public void fallingMinerPicksUpBelowRowsAsFarDownAsTheMapIsHigh() {
        // 12 wide and 40 high: the block lies in rows 27 to 29, below row 12
        SmallMap map = new SmallMap(12, 40).open(4, 1, 4, 26).set(3, 27, 5, 29, Pixel.ITEM_GOLD);
        // The miner starts falling at row 20 and lands at row 26, on top of the block.
        Miner miner = map.miner(4, 20, 1, Mode.FALL);
        updateUntil(map, Orientation.BOTTOM, () -> miner.getY() == 26);
        assertEquals(Item.GOLD, miner.getItem());
        assertEquals(Pixel.CLEAR, map.at(4, 28));
    }

    private static SmallMap deliver(Item item, int others) {
        SmallMap map = new SmallMap(20, 20).open(1, 1, 18, 10);
        // The drop is moved onto the map, two rows above the carrier.
        map.world.getDrop().setX(10);
        map.world.getDrop().setY(8);
        for (int i = 0; i < others; i++) {
            // These killed miners fill the list ahead of the carrier, so the miner count can be
            // checked without adding live walkers.
            map.miner(2, 10, 1, Mode.KILL);
        }
        Miner carrier = map.miner(10, 10, 1, Mode.WALK);
        carrier.setItem(item);
        // A single update at the drop delivers the item.
        GameUpdater.update(map.game, Orientation.BOTTOM);
        assertNull(carrier.getItem());
        return map;
    }

    @Test
    public void deliveringAtTheAltar() {
        SmallMap gold = deliver(Item.GOLD, 0);
        // Gold gives 1 point, and the carrier stays alive.
        assertEquals(1, gold.game.getPoints());
        assertTrue(gold.world.getMiners().get(0).isAlive());

        SmallMap rubidium = deliver(Item.RUBIDIUM, 0);
        assertEquals(5, rubidium.game.getPoints());
        // Rubidium gives 5 points and kills the carrier.
        assertEquals(Mode.KILL, rubidium.world.getMiners().get(0).getMode());

        SmallMap water = deliver(Item.LIFE_WATER, 0);
        assertEquals(0, water.game.getPoints());
        // Life water gives no points and adds a second walking miner, which moves in the opposite
        // direction to the carrier.
        assertEquals(2, water.world.getMiners().size());
        Miner carrier = water.world.getMiners().get(0);
        Miner born = water.world.getMiners().get(1);
        assertEquals(-carrier.getVX(), born.getVX());
        assertEquals(-carrier.getVY(), born.getVY());
        assertEquals(Mode.WALK, born.getMode());

        // With 79 killed miners plus the carrier, the list already holds 80 miners, and the
        // delivery adds none.
        assertEquals(80, deliver(Item.LIFE_WATER, 79).world.getMiners().size());
    }

    @Test
    public void introCountsDownBeforeWalking() {
        SmallMap map = new SmallMap(10, 10).open(1, 1, 8, 8);
        // An intro miner is hidden while its mode iteration counts down from 2 to 0. It starts
        // walking only on the next update, at the same x.
        Miner miner = map.miner(4, 8, 1, Mode.INTRO);
        miner.setModeIteration(2);
        for (int i = 2; i > 0; i--) {
            assertFalse(miner.isVisible());
            GameUpdater.update(map.game, Orientation.BOTTOM);
            assertEquals(i - 1, miner.getModeIteration());
        }
        assertEquals(Mode.INTRO, miner.getMode());
        GameUpdater.update(map.game, Orientation.BOTTOM);
        assertEquals(Mode.WALK, miner.getMode());
        assertTrue(miner.isVisible());
        assertEquals(4, miner.getX());
        // Three updates raise the world time to 150, which is 50 per update.
        assertEquals(150, map.world.getTime());
    }
}
