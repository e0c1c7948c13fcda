/*
 * Kinds of item a Miner may hold in its item field.
 */
package com.valrelor.core.model;

public enum Item {
    GOLD,
    RUBIDIUM,
    LIFE_WATER
}
