/*
 * Holds one level's settings as nine plain fields: a name, a goal kept as text, and seven integers
 * for the miners and a drop point. Every setter stores its value unchecked, so any range or
 * consistency rule between the fields has to be kept by whoever fills the object. No field depends
 * on another, and nothing here derives or validates a value.
 */
package com.valrelor.core.model;

public class Level {
    private String name;
    /**
     * The goal stays a raw string; the tests pass comma-separated goals such as one in
     * GameActivityTest, and nothing in this class parses them.
     */
    private String goal;
    private int minerSize;
    private int minerX;
    private int minerY;
    /**
     * The direction is a bare int rather than an enum, so any int is accepted.
     */
    private int minerDirection;
    private int minerSpacing;
    /**
     * The drop point is held as two separate ints here, not as a Drop object.
     */
    private int dropX;
    private int dropY;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public int getMinerSize() {
        return minerSize;
    }

    public void setMinerSize(int minerSize) {
        this.minerSize = minerSize;
    }

    public int getMinerX() {
        return minerX;
    }

    public void setMinerX(int minerX) {
        this.minerX = minerX;
    }

    public int getMinerY() {
        return minerY;
    }

    public void setMinerY(int minerY) {
        this.minerY = minerY;
    }

    public int getMinerDirection() {
        return minerDirection;
    }

    public void setMinerDirection(int minerDirection) {
        this.minerDirection = minerDirection;
    }

    public int getMinerSpacing() {
        return minerSpacing;
    }

    public void setMinerSpacing(int minerSpacing) {
        this.minerSpacing = minerSpacing;
    }

    public int getDropX() {
        return dropX;
    }

    public void setDropX(int dropX) {
        this.dropX = dropX;
    }

    public int getDropY() {
        return dropY;
    }

    public void setDropY(int dropY) {
        this.dropY = dropY;
    }
}
