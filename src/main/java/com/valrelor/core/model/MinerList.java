/*
 * List of miners with two liveness queries: alive stops at the first living miner, and aliveCount
 * scans them all. An empty list gives false and 0.
 */
package com.valrelor.core.model;

import java.util.ArrayList;

public class MinerList extends ArrayList<Miner> {
    public boolean alive() {
        boolean result = false;

        for (int i = 0; i < size(); i++) {
            if (get(i).isAlive()) {
                result = true;
                break;
            }
        }

        return result;
    }

    public int aliveCount() {
        int count = 0;

        for (int i = 0; i < size(); i++) {
            if (get(i).isAlive()) {
                count++;
            }
        }

        return count;
    }
}
