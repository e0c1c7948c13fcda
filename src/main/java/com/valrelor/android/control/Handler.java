/*
 * Keeps the game screen's control state and turns touch input into game actions. A state machine
 * moves through load, ready, running, result and exit states: proceed() leaves LOAD, handle()
 * reacts to touches, and update() advances the game on each tick while running. In RUNNING,
 * touches either scroll the view vertically or stamp dig and fill marks into the world's pixel
 * array and its bitmap. Every state change goes through setState, which calls the registered
 * listeners synchronously.
 */
package com.valrelor.android.control;

import android.graphics.Bitmap;

import com.valrelor.core.manager.GameCreator;
import com.valrelor.core.manager.GameUpdater;
import com.valrelor.core.model.Game;
import com.valrelor.core.model.Goal;
import com.valrelor.core.model.Pixel;
import com.valrelor.core.model.World;

import java.util.ArrayList;
import java.util.List;

public class Handler {
    /**
     * The lifecycle states. proceed() moves LOAD to READY, a touch release moves READY to RUNNING,
     * and update() moves RUNNING to PASSED or FAILED. Later releases lead on to LOAD, COMPLETED or
     * EXIT.
     */
    public static enum State {
        LOAD,
        READY,
        RUNNING,
        PASSED,
        FAILED,
        COMPLETED,
        EXIT;
    }
    
    public static enum Action {
        DOWN,
        MOVE,
        UP;
    }
    
    public static enum Selection {
        VIEW,
        DIGG,
        FILL;
    }
    
    public static enum Orientation {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT;
    }  
    
    /**
     * Called with no argument right after each state change, so a listener reads the new state
     * through getState().
     */
    public static interface HandlerListener {
        public void handleStateChange();
    }
    
    private Game game;
    private Selection selection;
    private Orientation orientation;
    private State state;
    
    /**
     * How far a dig or fill mark is shifted from the touch point. The shift's direction depends on
     * orientation, and init sets the value.
     */
    private int actionOffset;
    private int scrollX;
    private int scrollY;
    /**
     * The visible height, used as the bottom scroll limit. It stays 0 until init is called.
     */
    private int scrollHeight;

    /**
     * The last shifted mark point in world coordinates. It holds Integer.MIN_VALUE while no stroke
     * is in progress.
     */
    private int actionX;
    private int actionY;

    private List<HandlerListener> listeners = new ArrayList<HandlerListener>();

    public Handler(Game game) {
        this.state = State.LOAD;
        this.selection = Selection.VIEW;
        this.orientation = Orientation.BOTTOM;
        this.game = game;
    }
    
    public void init(int scrollWidth, int scrollHeight, int actionOffset) {
        this.scrollHeight = scrollHeight;
        this.actionOffset = actionOffset;
    }

    public Selection getSelection() {
        return this.selection;
    }

    public void setSelection(Selection selection) {
        this.selection = selection;
    }

    public Orientation getOrientation() {
        return this.orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }
    
    public int getScrollX() {
        return this.scrollX;
    }

    public void setScrollX(int scrollX) {
        this.scrollX = scrollX;
    }
    
    public int getScrollY() {
        return this.scrollY;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }
    
    public int getActionX() {
        return this.actionX;
    }

    public int getActionY() {
        return this.actionY;
    }
    
    public Game getGame() {
        return this.game;
    }
    
    public State getState() {
        return this.state;
    }
    
    /**
     * Every transition goes through here so listeners never miss a change.
     */
    private void setState(State state) {
        this.state = state;
        
        notifyHandlerListeners();
    }

    /**
     * (x0, y0) and (x1, y1) are the start and end of one touch segment in view coordinates.
     * Outside RUNNING, only an UP action does anything.
     */
    public void handle(int x0, int y0, int x1, int y1, Action action) {
        if (this.state == State.LOAD) {
            // nothing to do in load state
        } else if (this.state == State.READY) {
            if (action == Action.UP) {
                setState(State.RUNNING);
            }
        } else if (this.state == State.RUNNING) {
            // scroll the view or update the world map (dig or fill)
            x0 -= scrollX;
            y0 -= scrollY;
            x1 -= scrollX;
            y1 -= scrollY;

            // The scroll was subtracted above, which turns view coordinates into world
            // coordinates. VIEW uses only y1 - y0, so the subtraction cancels out there.
            if (this.selection == Selection.VIEW) {
                // Clamps scrollY to [scrollHeight - worldHeight, 0]. With scrollHeight 800, world
                // height 2000 and scrollY -300, a drag from y 100 to 150 gives -250. A result of
                // -1300 is clamped to -1200.
                int newScrollY = scrollY + y1 - y0;
                if (newScrollY > 0) {
                    scrollY = 0;
                } else if (newScrollY < scrollHeight - game.getWorld().getHeight()) {
                    scrollY = scrollHeight - game.getWorld().getHeight();
                } else {
                    scrollY = newScrollY;
                }
            } else if (this.selection == Selection.DIGG || this.selection == Selection.FILL) {
                int actionXOffset = 0;
                int actionYOffset = 0;
                // Shifts the mark away from the finger. With actionOffset 40, BOTTOM marks at y -
                // 40, TOP at y + 40, LEFT at x + 40 and RIGHT at x - 40.
                if (this.orientation == Orientation.BOTTOM) {
                    actionYOffset = -actionOffset;
                } else if (this.orientation == Orientation.TOP) {
                    actionYOffset = actionOffset;
                } else if (this.orientation == Orientation.LEFT) {
                    actionXOffset = actionOffset;
                } else if (this.orientation == Orientation.RIGHT) {
                    actionXOffset = -actionOffset;
                }
                
                // DIGG stamps Pixel.CLEAR with radius 10, and FILL stamps Pixel.FILL with the
                // wider radius 14.
                if (this.selection == Selection.DIGG) {
                    // Both colors keep BIT_MODIFY set, so painted pixels stay editable by
                    // later marks. A color without that bit would lock the pixels it paints.
                    mark(x0 + actionXOffset, y0 + actionYOffset, x1 + actionXOffset, y1 + actionYOffset, Pixel.CLEAR, 10);
                } else {
                    mark(x0 + actionXOffset, y0 + actionYOffset, x1 + actionXOffset, y1 + actionYOffset, Pixel.FILL, 14);
                }
                
                // A release ends the stroke, so the action point goes back to the sentinel.
                // Otherwise it follows the shifted end of the segment.
                if (action == Action.UP) {
                    actionX = Integer.MIN_VALUE;
                    actionY = Integer.MIN_VALUE;
                } else {
                    actionX = x1 + actionXOffset;
                    actionY = y1 + actionYOffset;
                }
            }
        } else if (this.state == State.PASSED) {
            // A passed level leads to COMPLETED when the whole game is done, and otherwise back to
            // LOAD for the next level.
            if (action == Action.UP) {
                if (this.game.isCompleted()) {
                    setState(State.COMPLETED);
                } else {
                    setState(State.LOAD);
                }
            }
        } else if (this.state == State.FAILED) {
            if (action == Action.UP) {
                setState(State.LOAD);
            }
        } else if (this.state == State.COMPLETED) {
            if (action == Action.UP) {
                setState(State.EXIT);
            }
        }
    }

    /**
     * Stamps discs of the given radius along the segment, but only on pixels carrying flag bit
     * BIT_MODIFY. Each touched square is then copied to the bitmap. mapData must be row-major with
     * width w, matching the bitmap.
     */
    private void mark(int x0, int y0, int x1, int y1, int color, int radius) {
        World world = game.getWorld();
        Bitmap map = world.getMap();
        int w = map.getWidth();
        int h = map.getHeight();
        int[] mapData = world.getMapData();
        
        // The segment length, rounded to whole units, sets how many stamps are made.
        int dist = (int) Math.round(Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0)));
        // Stamps are placed every radius/6 + 1 units: every 2 for radius 10 and every 3 for radius
        // 14. With dist 7 and inc 2, stamps fall at 0, 2, 4 and 6, so the exact end point is
        // stamped only when dist is a multiple of inc.
        int inc = radius / 6 + 1;
        for (int pos = 0; pos <= dist; pos += inc) {
            int x = x0;
            int y = y0;
            // When dist is 0, the single stamp sits at (x0, y0), and the check avoids dividing by
            // zero.
            if (dist > 0) {
                x += (x1 - x0) * pos / dist;
                y += (y1 - y0) * pos / dist;
            }
            
            // A point counts only if localX² + localY² < radius². For radius 10, (10, 0) and (6,
            // 8) both give 100 and are left out.
            int max = radius * radius - 1;
            for (int localX = -radius; localX <= radius; localX++) {
                for (int localY = -radius; localY <= radius; localY++) {
                    if (localX * localX + localY * localY > max) {
                        continue;
                    }
                    // Disc points outside the bitmap are skipped, so a stamp near an edge is
                    // simply cut off.
                    if (x + localX < 0 || x + localX >= w || y + localY < 0 || y + localY >= h) {
                        continue;
                    }
                    
                    int flagPixel = mapData[(y + localY) * w + x + localX];
                    if ((flagPixel & Pixel.BIT_MODIFY) != 0) {
                        mapData[(y + localY) * w + x + localX] = color;
                    }
                }
            }
            
            // The (2r+1)-wide square around the stamp centre is clipped to the bitmap before
            // copying. For radius 10 and centre x 3, the start -7 becomes 0 and the width 21
            // becomes 14, covering columns 0 to 13. With w 100 and centre 95, the width becomes
            // 15, covering columns 85 to 99.
            x -= radius;
            y -= radius;
            int sizeX = radius + radius + 1;
            int sizeY = radius + radius + 1;
            if (x < 0) {
                sizeX += x;
                x = 0;
            } else if (x + sizeX > w) {
                sizeX = w - x;
            }
            if (y < 0) {
                sizeY += y;
                y = 0;
            } else if (y + sizeY > h) {
                sizeY = h - y;
            }
            
            // Nothing is copied when the square lies wholly outside the bitmap.
            if (sizeX <= 0 || sizeY <= 0) {
                continue;
            }
            
            // mapData has row stride w, so the offset y*w + x is where the clipped square's
            // top-left pixel sits. setPixels then copies it into the same place on the bitmap.
            int offset = y * w + x;
            map.setPixels(mapData, offset, w, x, y, sizeX, sizeY);
        }
    }
    
    /**
     * Only acts in LOAD. It resets the scroll and the action point for the new level, then enters
     * READY.
     */
    public void proceed() {
        if (this.state == State.LOAD) {
            scrollX = 0;
            scrollY = 0;
            actionX = Integer.MIN_VALUE;
            actionY = Integer.MIN_VALUE;
            setState(State.READY);
        }
    }

    public void update() {
        if (this.state == State.LOAD) {
            // nothing to do in load state
        } else if (this.state == State.READY) {
            // nothing to do in ready state
        } else if (this.state == State.RUNNING) {
            // Advances the game one step using the current orientation, then checks the goal.
            GameUpdater.update(game, orientation);
            
            Goal goal = this.game.getGoal();
            if (goal.isEnded(this.game)) {
                if (goal.isPassed(this.game)) {
                    // The level is changed before setState, so listeners told of PASSED or FAILED
                    // already see the updated game.
                    GameCreator.levelUp(this.game);
                    setState(State.PASSED);
                } else {
                    GameCreator.levelAgain(this.game);
                    setState(State.FAILED);
                }
            }
        } else if (this.state == State.PASSED) {
            // nothing to do in passed state
        } else if (this.state == State.FAILED) {
            // nothing to do in failed state
        } else if (this.state == State.COMPLETED) {
            // nothing to do in completed state
        }
    }

    public void addHandlerListener(HandlerListener listener) {
        listeners.add(listener);
    }

    public void removeHandlerListener(HandlerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs on the caller's thread, in the order the listeners were added.
     */
    private void notifyHandlerListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).handleStateChange();
        }
    }
}
