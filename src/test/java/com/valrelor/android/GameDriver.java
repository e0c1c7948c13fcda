package com.valrelor.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.valrelor.android.control.Handler;
import com.valrelor.android.control.Handler.State;
import com.valrelor.android.manager.Content;
import com.valrelor.android.manager.ContentLoader;
import com.valrelor.core.model.Game;
import com.valrelor.core.model.LevelList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs GameActivity on a saved game and plays the device's part: the surface and its callbacks,
 * the touches, the clock and the sound decoder.
 */
class GameDriver {
    final ActivityController<GameActivity> controller;
    final GameActivity activity;
    final Handler handler;
    final View map;
    private final ShadowCanvasSurfaceView.CanvasHolder holder;

    /** Saves a game of the given levels (nine strings each, as GameCreator lists them). */
    static Game save(String... levels) throws Exception {
        Game game = com.valrelor.core.manager.GameCreator.create(false);
        String[] values = new String[levels.length + 1];
        System.arraycopy(levels, 0, values, 0, levels.length);
        game.setLevels(LevelList.create(values));
        Content content = new Content();
        content.setGame(game);
        ContentLoader.persistContent(RuntimeEnvironment.getApplication(), content);
        return game;
    }

    GameDriver(Intent intent) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Context context = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(GameActivity.class,
                intent == null ? new Intent(context, GameActivity.class) : intent).setup();
        activity = controller.get();
        handler = ReflectionHelpers.getField(activity, "handler");
        map = activity.findViewById(R.id.game_map_panel);
        holder = (ShadowCanvasSurfaceView.CanvasHolder) ((android.view.SurfaceView) map).getHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, map.getWidth(), map.getHeight());
        }
    }

    /**
     * Moves the clock on, which lets the game loop run its frames, and runs what it posted. The
     * loop sleeps in real time, so the clock runs no more than five times as fast as real time:
     * the loop then keeps within a few frames of the clock.
     */
    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis / 5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles in steps of 100 ms of game clock until the condition holds, at most the given seconds. */
    boolean waitFor(BooleanSupplier condition, int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            idle(100);
        }
        return condition.getAsBoolean();
    }

    boolean waitForState(State state, int seconds) {
        return waitFor(() -> handler.getState() == state, seconds);
    }

    void touch(int action, int x, int y) {
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle(100);
    }

    void drag(int x0, int y0, int x1, int y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    /** Digs through the wall of the plain level map with the dig tool. */
    void digWall() {
        activity.findViewById(R.id.game_button_digg).performClick();
        drag(240, 53, 310, 53);
    }

    String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The device takes the surface away; the game loop ends. */
    void stop() throws InterruptedException {
        Thread thread = ReflectionHelpers.getField(activity, "thread");
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        if (thread != null) {
            thread.join(5000);
        }
    }
}
