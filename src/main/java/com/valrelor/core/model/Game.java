/*
 * Holds one game's mutable state (player, current level index, level list, points, world and goal)
 * behind plain accessors.
 */
package com.valrelor.core.model;

public class Game {
    private Player player;
    private int levelId;
    private LevelList levels;
    private int points;
    private World world;
    private Goal goal;

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public int getLevelNr() {
        // levelId is zero-based and the shown number is one-based, capped at the list size. With 5
        // levels and levelId 5 (all done) it gives 5, not 6.
        int id = levelId + 1;
        if (id > levels.size()) {
            id = levels.size();
        }

        return id;
    }

    public LevelList getLevels() {
        return levels;
    }

    public void setLevels(LevelList levels) {
        this.levels = levels;
    }

    public boolean isCompleted() {
        // True once levelId has passed the last index. Both this and getLevelNr need levels set
        // first, or they throw NullPointerException.
        return levelId >= levels.size();
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    public Goal getGoal() {
        return goal;
    }

    public void setGoal(Goal goal) {
        this.goal = goal;
    }
}
