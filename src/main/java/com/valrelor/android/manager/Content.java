/*
 * Wraps the single Game that the tests store and read back through ContentLoader.
 */
package com.valrelor.android.manager;

import com.valrelor.core.model.Game;

public class Content {
    private Game game;

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }
}
