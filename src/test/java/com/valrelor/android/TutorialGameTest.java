/*
 * Opens the tutorial from the main menu and follows every tutorial step in the game screen,
 * checking the panel's text, whether its next button shows, and whether the panel sits at the top
 * or bottom. The first four steps advance by the next button; later ones advance only on the
 * matching player action or as the running game moves on, so the test polls the label for those.
 * Triggers out of turn must leave the step unchanged. The stored tutorial game is gone once the
 * game screen runs, and completing it leaves neither content.data nor statistic.data.
 */
package com.valrelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.valrelor.android.control.Handler.State;
import com.valrelor.android.manager.ContentLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The tutorial, opened from the main menu, walks the player through its steps in the game screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowCanvasSurfaceView.class, qualifiers = "w480dp-h720dp")
public class TutorialGameTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set inside the test so the step helpers can reach the running driver.
     */
    private GameDriver game;

    /**
     * Checks one step: the panel is VISIBLE, shows the string text, shows the next button only
     * when button is true, and has the given vertical gravity; masking with VERTICAL_GRAVITY_MASK
     * drops the horizontal bits, so TOP combined with CENTER_HORIZONTAL still equals TOP.
     */
    private void assertStep(int text, boolean button, int gravity) {
        assertEquals(View.VISIBLE, game.activity.findViewById(R.id.game_view_tutorial).getVisibility());
        assertEquals(context.getString(text), game.label(R.id.game_view_tutorial_text));
        View next = game.activity.findViewById(R.id.game_view_tutorial_button);
        assertEquals(button ? View.VISIBLE : View.GONE, next.getVisibility());
        LinearLayout panel = (LinearLayout) game.activity.findViewById(R.id.game_view_tutorial);
        assertEquals(gravity, panel.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
    }

    private void next() {
        game.activity.findViewById(R.id.game_view_tutorial_button).performClick();
    }

    private void click(int id) {
        game.activity.findViewById(id).performClick();
    }

    /**
     * The menu's own intent is passed to the driver so the tutorial extra reaches GameActivity.
     */
    @Test
    public void tutorialWalksThroughItsSteps() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_button_tutorial).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        game = new GameDriver(intent);
        try {
            // Already false here, although the menu stored a game before GameActivity started.
            assertFalse(ContentLoader.hasContent(context));
            assertStep(R.string.tutorial_intro, true, Gravity.TOP);
            next();
            assertStep(R.string.tutorial_goal, true, Gravity.TOP);
            next();
            assertStep(R.string.tutorial_panel1, true, Gravity.TOP);
            next();
            assertStep(R.string.tutorial_panel2, true, Gravity.TOP);
            next();
            assertStep(R.string.tutorial_start, false, Gravity.BOTTOM);

            // a trigger out of turn moves nothing
            assertTrue(game.waitForState(State.READY, 5));
            click(R.id.game_button_fill);
            click(R.id.game_button_view);
            assertStep(R.string.tutorial_start, false, Gravity.BOTTOM);

            // Starting the game moves to the scroll step only once the loop has run, so the test
            // polls the label for up to 5 s of clock.
            game.tap(100, 300);
            assertTrue(game.waitFor(() -> context.getString(R.string.tutorial_scroll)
                    .equals(game.label(R.id.game_view_tutorial_text)), 5));
            // A first drag of 200 px is not enough to leave the scroll step; after a further 300
            // px, scrollY is below -220 and the fill step shows.
            game.drag(100, 600, 100, 400);
            assertStep(R.string.tutorial_scroll, false, Gravity.BOTTOM);
            game.drag(100, 400, 100, 100);
            assertTrue(game.handler.getScrollY() < -220);
            assertStep(R.string.tutorial_fill1, false, Gravity.BOTTOM);

            // Fill moves on to the second fill step; in the row at y 100 a tap at x 300 leaves it
            // in place, while one at x 400 advances to the dig step.
            click(R.id.game_button_fill);
            assertStep(R.string.tutorial_fill2, false, Gravity.BOTTOM);
            game.tap(300, 100);
            assertStep(R.string.tutorial_fill2, false, Gravity.BOTTOM);
            game.tap(400, 100);
            assertStep(R.string.tutorial_dig1, false, Gravity.BOTTOM);

            click(R.id.game_button_digg);
            assertStep(R.string.tutorial_dig2, false, Gravity.BOTTOM);
            // back to the top of the map, and through the wall
            click(R.id.game_button_view);
            // Dragging down 500 px must bring scrollY back to exactly 0, where digWall's fixed
            // coordinates reach the wall.
            game.drag(100, 100, 100, 600);
            assertEquals(0, game.handler.getScrollY());
            game.digWall();
            // Digging alone does not advance; the pickup step and then the rotate step come later
            // from the running game, each awaited for up to 60 s of clock.
            assertStep(R.string.tutorial_dig2, false, Gravity.BOTTOM);
            assertTrue(game.waitFor(() -> context.getString(R.string.tutorial_pickup)
                    .equals(game.label(R.id.game_view_tutorial_text)), 60));
            assertStep(R.string.tutorial_pickup, false, Gravity.TOP);
            assertTrue(game.waitFor(() -> context.getString(R.string.tutorial_rotate)
                    .equals(game.label(R.id.game_view_tutorial_text)), 60));
            assertStep(R.string.tutorial_rotate, false, Gravity.BOTTOM);

            // After PASSED, one more idle lets the end step show, the only step after the intro
            // steps with a next button; its click hides the panel.
            assertTrue(game.waitForState(State.PASSED, 60));
            game.idle(100);
            assertStep(R.string.tutorial_end, true, Gravity.BOTTOM);
            next();
            assertEquals(View.GONE, game.activity.findViewById(R.id.game_view_tutorial).getVisibility());

            // With one level, a tap after PASSED goes straight to COMPLETED, and after an idle
            // neither data file exists.
            game.tap(100, 300);
            assertEquals(State.COMPLETED, game.handler.getState());
            game.idle(100);
            assertFalse(context.getFileStreamPath("content.data").exists());
            assertFalse(context.getFileStreamPath("statistic.data").exists());
        } finally {
            game.stop();
        }
    }
}
