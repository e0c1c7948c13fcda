/*
 * Plain integer x and y position whose setters store any value unchecked.
 */
package com.valrelor.core.model;

public class Drop {
    private int x;
    private int y;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
