/*
 * Tests the controller that turns touch actions into game states, view scrolling and tool use, on
 * maps built with SmallMap. The helper running calls init, proceed and one UP action, which leaves
 * the handler in the playing state: the FAILED case shows that a single update then ends the
 * level. One test follows a two-level game from LOAD to EXIT and counts listener calls. The others
 * check how far the view can scroll, which pixels dig and fill change, and where the action offset
 * places the tool point for each orientation.
 */
package com.valrelor.android.control;

import static org.junit.Assert.assertEquals;

import com.valrelor.android.control.Handler.Action;
import com.valrelor.android.control.Handler.Orientation;
import com.valrelor.android.control.Handler.Selection;
import com.valrelor.android.control.Handler.State;
import com.valrelor.core.model.Level;
import com.valrelor.core.model.LevelList;
import com.valrelor.core.model.Pixel;
import com.valrelor.core.model.SmallMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandlerTest {
    /**
     * The dig and fill test places this colour on the right half of the map and expects both tools
     * to leave it unchanged.
     */
    private static final int ROCK = 0xFF606060;

    /**
     * The width passed to init comes from the map, while the scroll height and the action offset
     * are chosen by each test.
     */
    private static Handler running(SmallMap map, int scrollHeight, int actionOffset) {
        Handler handler = new Handler(map.game);
        handler.init(map.world.getWidth(), scrollHeight, actionOffset);
        handler.proceed();
        handler.handle(0, 0, 0, 0, Action.UP);
        return handler;
    }

    private static void up(Handler handler) {
        handler.handle(0, 0, 0, 0, Action.UP);
    }

    @Test
    public void upMovesTheStatesOn() {
        SmallMap map = new SmallMap(20, 20);
        LevelList levels = new LevelList();
        levels.add(new Level());
        levels.add(new Level());
        map.game.setLevels(levels);
        map.game.getGoal().setTimeLimit(1000);
        Handler handler = new Handler(map.game);
        // A one-element array lets the lambda change the count, since a captured local must be
        // effectively final.
        final int[] heard = {0};
        handler.addHandlerListener(() -> heard[0]++);

        up(handler);
        assertEquals(State.LOAD, handler.getState());
        handler.proceed();
        handler.handle(0, 0, 0, 0, Action.DOWN);
        assertEquals(State.READY, handler.getState());
        up(handler);
        assertEquals(State.RUNNING, handler.getState());

        // no points are required: the first update passes the level and moves to the next one
        handler.update();
        // Passing moves the level id from 0 to 1 and raises the player's score to 1.
        assertEquals(State.PASSED, handler.getState());
        assertEquals(1, map.game.getLevelId());
        assertEquals(1, map.game.getPlayer().getScore());
        up(handler);
        // The game has two levels, so after PASSED an UP action loads the second level instead of
        // ending the game.
        assertEquals(State.LOAD, handler.getState());
        handler.proceed();
        up(handler);
        handler.update();
        up(handler);
        // On the last level, the UP action after a pass gives COMPLETED rather than LOAD.
        assertEquals(State.COMPLETED, handler.getState());
        up(handler);
        assertEquals(State.EXIT, handler.getState());
        // Nine calls match the nine state changes LOAD, READY, RUNNING, PASSED, LOAD, RUNNING,
        // PASSED, COMPLETED and EXIT, so proceed adds no call here.
        assertEquals(9, heard[0]);

        SmallMap failing = new SmallMap(20, 20);
        failing.game.setLevels(levels);
        // One point is required and nothing earns a point, so the first update fails the level:
        // the score drops to -5, the level id stays 0, and UP reloads the same level.
        failing.game.getGoal().setPointsRequired(1);
        Handler failed = running(failing, 20, 0);
        failed.update();
        assertEquals(State.FAILED, failed.getState());
        assertEquals(-5, failing.game.getPlayer().getScore());
        assertEquals(0, failing.game.getLevelId());
        up(failed);
        assertEquals(State.LOAD, failed.getState());
    }

    @Test
    public void viewScrollStaysOnTheMap() {
        // The map is 960 high and the view is 800, so the scroll stays between 0 and -160.
        Handler handler = running(new SmallMap(10, 960), 800, 0);
        // A move from y 500 to y 400 scrolls by the difference, -100.
        handler.handle(0, 500, 0, 400, Action.MOVE);
        assertEquals(-100, handler.getScrollY());
        handler.handle(0, 500, 0, 0, Action.MOVE);
        // A further drag of -500 would pass the bottom of the map, so the scroll stops at 800 -
        // 960 = -160.
        assertEquals(-160, handler.getScrollY());
        handler.handle(0, 0, 0, 1000, Action.MOVE);
        // The drag of +1000 is held at 0, the top of the map.
        assertEquals(0, handler.getScrollY());
    }

    @Test
    public void digAndFillChangeOnlyModifiablePixels() {
        // Columns 20 to 39 are this colour and columns 0 to 19 stay earth, so a tool centred on
        // column 20 touches both.
        SmallMap map = new SmallMap(40, 40).set(20, 0, 39, 39, ROCK);
        Handler handler = running(map, 40, 0);
        handler.setSelection(Selection.DIGG);
        handler.handle(20, 20, 20, 20, Action.DOWN);
        // Each change must appear in both the data array and the bitmap.
        assertEquals(Pixel.CLEAR, map.at(15, 20));
        assertEquals(Pixel.CLEAR, map.world.getMap().getPixel(15, 20));
        // Column 5 lies 15 cells from the touch point and stays earth, so the dig does not reach
        // that far.
        assertEquals(SmallMap.EARTH, map.at(5, 20));
        assertEquals(ROCK, map.at(25, 20));

        handler.setSelection(Selection.FILL);
        handler.handle(20, 20, 20, 20, Action.UP);
        // Fill writes FILL over the cleared cells and still leaves ROCK at column 25.
        assertEquals(Pixel.FILL, map.at(15, 20));
        assertEquals(Pixel.FILL, map.world.getMap().getPixel(15, 20));
        assertEquals(ROCK, map.at(25, 20));
    }

    @Test
    public void actionOffsetMovesTheToolPointByOrientation() {
        // With an offset of 40, the tool point moves 40 cells from the touch point, away from the
        // side that gravity pulls towards.
        Handler handler = running(new SmallMap(200, 200), 200, 40);
        handler.setSelection(Selection.DIGG);
        Orientation[] orientations = {Orientation.BOTTOM, Orientation.TOP, Orientation.LEFT, Orientation.RIGHT};
        // For BOTTOM the point (100, 100) becomes (100, 60), and for RIGHT it becomes (60, 100).
        int[][] points = {{100, 60}, {100, 140}, {140, 100}, {60, 100}};
        for (int i = 0; i < orientations.length; i++) {
            handler.setOrientation(orientations[i]);
            handler.handle(100, 100, 100, 100, Action.DOWN);
            assertEquals(points[i][0], handler.getActionX());
            assertEquals(points[i][1], handler.getActionY());
        }
        handler.handle(100, 100, 100, 100, Action.UP);
        // After UP no tool point is set, and getActionX returns Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, handler.getActionX());
    }
}
