/*
 * Builds levels from a flat string array in which each level takes nine consecutive entries: name,
 * goal, five miner integers and two drop integers. Reading stops at the first row whose first
 * entry is null.
 */
package com.valrelor.core.model;

import java.util.ArrayList;

public class LevelList extends ArrayList<Level> {
    public static LevelList create(String[] values) {
        LevelList levels = new LevelList();

        int rowSize = 9;
        int id = 0;
        // The array needs a null right after the last row. Otherwise indexing runs past the end
        // and throws ArrayIndexOutOfBoundsException.
        while (values[rowSize * id] != null) {
            int i = rowSize * id;
            Level level = new Level();

            level.setName(values[i + 0]);
            level.setGoal(values[i + 1]);

            // Entries 2 to 8 must parse as ints, or NumberFormatException aborts the whole load.
            level.setMinerSize(Integer.parseInt(values[i + 2]));
            level.setMinerX(Integer.parseInt(values[i + 3]));
            level.setMinerY(Integer.parseInt(values[i + 4]));
            level.setMinerDirection(Integer.parseInt(values[i + 5]));
            level.setMinerSpacing(Integer.parseInt(values[i + 6]));

            level.setDropX(Integer.parseInt(values[i + 7]));
            level.setDropY(Integer.parseInt(values[i + 8]));

            levels.add(level);

            id++;
        }

        return levels;
    }
}
