package com.bravetor.cruscubi.levels;

import java.io.Serializable;

/**
 * A prize placed on a level's board, read from the level's JSON.
 */
public class Prise implements Serializable {
    public int x;
    public int y;
    public Type type;

    public enum Type {
        STAR
    }
}
