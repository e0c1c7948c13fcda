/*
 * Drives GameActivity through GameDriver on games saved beforehand, and checks the handler's
 * states, the HUD labels, the stored content and the high score. Each test first saves a game with
 * GameDriver.save and only then builds the driver, since the driver runs the activity on whatever
 * game is stored. Play advances by tapping the map and idling the clock in 100 ms steps, with
 * waits bounded in seconds of game clock. Every test stops the driver in finally so the game loop
 * thread ends even when an assertion fails.
 */
package com.valrelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.view.View;

import com.valrelor.android.control.Handler.Orientation;
import com.valrelor.android.control.Handler.State;
import com.valrelor.android.manager.ContentLoader;
import com.valrelor.android.manager.StatisticLoader;
import com.valrelor.core.model.Game;
import com.valrelor.core.model.Item;
import com.valrelor.core.model.Miner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game screen plays saved games on the plain level map, the device's part played by GameDriver.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowCanvasSurfaceView.class, qualifiers = "w320dp-h533dp-hdpi")
public class GameActivityTest {
    /**
     * One level as nine strings, in the form GameDriver.save takes; index 1 holds the goal string,
     * which levels() overwrites.
     */
    private static final String[] LEVEL = {"level_039", "0,180,1", "1", "16", "6", "1", "20", "434", "59"};
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Repeats LEVEL count times into one flat array and puts goal into each copy's index 1; for
     * count 2 that gives 18 strings, with the goal at indexes 1 and 10.
     */
    private static String[] levels(int count, String goal) {
        String[] levels = new String[count * LEVEL.length];
        for (int i = 0; i < count; i++) {
            System.arraycopy(LEVEL, 0, levels, i * LEVEL.length, LEVEL.length);
            levels[i * LEVEL.length + 1] = goal;
        }
        return levels;
    }

    /**
     * Plays one level from READY to PASSED. The level label must show levelNr, and a tap must
     * start RUNNING at once. After digWall, dig is disabled while view and fill stay enabled. The
     * first miner must then hold GOLD, and the level must reach PASSED, each within 60 seconds of
     * game clock.
     */
    private void playLevel(GameDriver game, int levelNr) {
        assertTrue(game.waitForState(State.READY, 5));
        assertEquals(String.valueOf(levelNr), game.label(R.id.game_label_level));
        game.tap(100, 300);
        assertEquals(State.RUNNING, game.handler.getState());

        game.digWall();
        assertFalse(game.activity.findViewById(R.id.game_button_digg).isEnabled());
        assertTrue(game.activity.findViewById(R.id.game_button_view).isEnabled());
        assertTrue(game.activity.findViewById(R.id.game_button_fill).isEnabled());
        Miner miner = game.handler.getGame().getWorld().getMiners().get(0);
        assertTrue("no miner picked gold up", game.waitFor(() -> miner.getItem() == Item.GOLD, 60));
        assertTrue(game.waitForState(State.PASSED, 60));
    }

    /**
     * Two levels with the goal from LEVEL: passing both must store the game between levels, then
     * delete it and record the total as the high score.
     */
    @Test
    public void savedGamePlaysThroughToTheEnd() throws Exception {
        GameDriver.save(levels(2, "0,180,1"));
        GameDriver game = new GameDriver(null);
        try {
            playLevel(game, 1);
            // At this screen size every HUD label must have some width and end within the decor
            // view's width.
            int screenWidth = game.activity.getWindow().getDecorView().getWidth();
            for (int id : new int[] {R.id.game_label_time, R.id.game_label_points, R.id.game_label_score,
                    R.id.game_label_level, R.id.game_label_miners}) {
                View label = game.activity.findViewById(id);
                int[] location = new int[2];
                label.getLocationOnScreen(location);
                assertTrue("HUD label off the screen", label.getWidth() > 0 && location[0] + label.getWidth() <= screenWidth);
            }
            // The ready sound player is read by reflection; after the level has passed it must not
            // be left in PREPARED.
            MediaPlayer ready = ReflectionHelpers.getField(game.activity, "fxLevelReady");
            assertTrue(shadowOf(ready).getState() != ShadowMediaPlayer.State.PREPARED);
            // Gives the activity 100 ms of clock to store the game before it is read back.
            game.idle(100);
            Game saved = ContentLoader.getContent(context).getGame();
            int score = saved.getPlayer().getScore();
            assertTrue(score > 0);
            // The stored level id is 1 after passing the first level, while the label showed 1 for
            // id 0, so the label is the id plus one.
            assertEquals(1, saved.getLevelId());
            assertEquals(String.valueOf(score), game.label(R.id.game_label_score));

            // A tap after PASSED loads the next level, which playLevel then expects to label as 2.
            game.tap(100, 300);
            playLevel(game, 2);
            // A tap after the last level leads to COMPLETED, after which no game is stored and the
            // high score equals the final total, which must exceed the score stored after level
            // one.
            game.tap(100, 300);
            assertTrue(game.waitForState(State.COMPLETED, 5));
            game.idle(100);
            assertFalse(ContentLoader.hasContent(context));
            int total = game.handler.getGame().getPlayer().getScore();
            assertTrue(total > score);
            assertEquals(total, StatisticLoader.getStatistic(context).getHighScore());

            // A tap on COMPLETED gives EXIT and finishes the activity.
            game.tap(100, 300);
            assertEquals(State.EXIT, game.handler.getState());
            assertTrue(game.activity.isFinishing());
        } finally {
            game.stop();
        }
    }

    /**
     * Three levels with a different goal string: the level must reach FAILED within 10 seconds of
     * clock, with the stored score -5 and the level id still 0.
     */
    @Test
    public void levelOutOfTimeFailsAndLoadsAgain() throws Exception {
        GameDriver.save(levels(3, "0,2,1"));
        GameDriver game = new GameDriver(null);
        try {
            assertTrue(game.waitForState(State.READY, 5));
            game.tap(100, 300);
            assertTrue(game.waitForState(State.FAILED, 10));
            game.idle(100);
            Game saved = ContentLoader.getContent(context).getGame();
            assertEquals(-5, saved.getPlayer().getScore());
            assertEquals(0, saved.getLevelId());

            // A tap after FAILED reloads the same level: id 0, world time back to 0 and the label
            // showing 1.
            game.tap(100, 300);
            assertTrue(game.waitForState(State.READY, 5));
            assertEquals(0, game.handler.getGame().getLevelId());
            assertEquals(0, game.handler.getGame().getWorld().getTime());
            assertEquals("1", game.label(R.id.game_label_level));
        } finally {
            game.stop();
        }
    }

    /**
     * Feeds each reading in values straight to onSensorChanged; each must give the Orientation at
     * the same index: {0,25,-30} LEFT, {0,-25,30} RIGHT, {0,10,0} TOP and {0,-10,5} BOTTOM.
     */
    @Test
    public void tiltTurnsGravity() throws Exception {
        GameDriver.save(LEVEL);
        GameDriver game = new GameDriver(null);
        try {
            // Events need a sensor object, so Robolectric's ShadowSensor builds one of the
            // orientation type.
            Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
            float[][] values = {{0, 25, -30}, {0, -25, 30}, {0, 10, 0}, {0, -10, 5}};
            Orientation[] expected = {Orientation.LEFT, Orientation.RIGHT, Orientation.TOP, Orientation.BOTTOM};
            for (int i = 0; i < values.length; i++) {
                game.activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values[i]).build());
                assertEquals(expected[i], game.handler.getOrientation());
            }
        } finally {
            game.stop();
        }
    }
}
