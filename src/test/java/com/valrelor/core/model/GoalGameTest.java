/*
 * Tests the level goal and the game's level bookkeeping. The goal ends when enough points are
 * reached, when the time limit is passed, or when the only miner is killed, and it scores only a
 * pass. LevelList.create reads a flat string array in which nine values describe each level and
 * null marks the end. The level number is capped at the number of levels, and reaching an id equal
 * to the level count marks the game as completed.
 */
package com.valrelor.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GoalGameTest {

    @Test
    public void goalEndsPassesAndScores() {
        Game game = new Game();
        World world = new World();
        world.setMiners(new MinerList());
        Miner miner = new Miner();
        miner.setMode(Miner.Mode.WALK);
        world.getMiners().add(miner);
        // World time 45500 against a limit of 60000 leaves 14500.
        world.setTime(45500);
        game.setWorld(world);
        Goal goal = new Goal();
        goal.setTimeLimit(60000);
        goal.setPointsRequired(2);

        game.setPoints(1);
        assertFalse(goal.isEnded(game));
        // One point of the two required does not end the goal, and the score is 0.
        assertEquals(0, goal.getScore(game));
        game.setPoints(2);
        assertTrue(goal.isEnded(game));
        assertTrue(goal.isPassed(game));
        // Passed with 14500 left, the score is 15.
        assertEquals(15, goal.getScore(game));

        game.setPoints(1);
        world.setTime(60000);
        // A time equal to the limit has not yet ended the goal, while 60001 has; an ended goal
        // that is not passed scores 0.
        assertFalse(goal.isEnded(game));
        world.setTime(60001);
        assertTrue(goal.isEnded(game));
        assertEquals(0, goal.getScore(game));

        world.setTime(0);
        miner.setMode(Miner.Mode.KILL);
        // At time 0, the killing of the world's only miner ends the goal.
        assertTrue(goal.isEnded(game));
    }

    @Test
    public void levelNumberIsCappedAndCompletedFollowsTheLastLevel() {
        Game game = new Game();
        // Each level takes nine values in order: name, goal, miner size, miner x, miner y, miner
        // direction, miner spacing, drop x and drop y.
        game.setLevels(LevelList.create(new String[] {
                "level_a", "0,180,1", "1", "16", "6", "1", "20", "434", "59",
                "level_b", "0,240,3", "3", "17", "7", "-1", "21", "435", "60",
                null}));
        Level second = game.getLevels().get(1);
        assertEquals(2, game.getLevels().size());
        assertEquals("level_b", second.getName());
        assertEquals("0,240,3", second.getGoal());
        assertEquals(3, second.getMinerSize());
        assertEquals(17, second.getMinerX());
        assertEquals(7, second.getMinerY());
        assertEquals(-1, second.getMinerDirection());
        assertEquals(21, second.getMinerSpacing());
        assertEquals(435, second.getDropX());
        assertEquals(60, second.getDropY());

        game.setLevelId(1);
        // The level id counts from 0, so id 1 is level number 2.
        assertEquals(2, game.getLevelNr());
        assertFalse(game.isCompleted());
        game.setLevelId(2);
        // Id 2 equals the number of levels, so the number is capped at 2 and the game counts as
        // completed.
        assertEquals(2, game.getLevelNr());
        assertTrue(game.isCompleted());
    }
}
