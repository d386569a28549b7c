/*
 * Mutable record for one cell, all in public fields: colour, a status from the constants below,
 * grid position posX, posY, float position x, y, and flags, alpha and shadow values. The
 * constructor stores its arguments unchanged; the only status that changes a default is BLACK,
 * which starts shadow_alpha at 0.6 instead of 0.
 */
package com.bravetor.cruscubi.components;

import com.bravetor.cruscubi.components.actors.square.ShineData;
import com.bravetor.cruscubi.levels.Prise;

public class Square {
    public static final int BLACK = -1;
    public static final int FREE = -100;
    public static final int STATIC = 0;
    public static final int DYNAMIC = 1;
    public static final int ADDED = 2;
    public int status;
    public int color;
    public int shadows = 0;
    public int level = 0;
    public boolean removed = false;
    public boolean mark = false;
    public boolean wasMoved = false;
    public int posX = 0;
    public int posY = 0;
    public float x = 0;
    public float y = 0;
    public float alpha = 0;
    public float shadow_alpha = 0;
    public float corruptedAlpha = 0;
    public int soundPower = 0;
    public Prise.Type prise = null;
    public ShineData shineData = null;

    public Square(int color, int status, int posX, int posY, float x, float y) {
        this.status = status;
        this.posY = posY;
        this.posX = posX;
        this.y = y;
        this.x = x;
        this.color = color;
        if (status == BLACK) shadow_alpha = 0.6f;
    }
}
