/*
 * ARGB colours of map content, plus flag bits kept in low colour bits. ANDing with INVERSE clears
 * all four flags.
 */
package com.valrelor.core.model;

public interface Pixel {
    int CLEAR = 0xFF010001;

    int ITEM_LIFE_WATER = 0xFF4EA0F0;
    int ITEM_GOLD = 0xFFFEE82A;
    int ITEM_RUBIDIUM = 0xFFA63234;

    int FILL = 0xFFA18464;
    int INVERSE = 0xFFFCFEFE;
    int BIT_TUNNEL = 1;
    int BIT_DEATH = 0x100;
    int BIT_MODIFY = 0x10000;
    int BIT_ITEM = 0x20000;
}
