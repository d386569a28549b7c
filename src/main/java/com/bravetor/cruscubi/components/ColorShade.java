/*
 * Maps a heat value to one of four shades through half-open ranges, and gives each shade a colour
 * index. heat(int) maps colour indexes back to heat values. getByHeat checks shades in declaration
 * order, and together the ranges cover -1 inclusive to 2 exclusive.
 */
package com.bravetor.cruscubi.components;

import com.bravetor.cruscubi.U;

public enum ColorShade {
    BLUE(0, -1, -0.2f, 11),
    VIOLET(1, -0.2f, 0.15f, 13),
    BURGUNDY(2, 0.15f, 0.3f, 15),
    RED(3, 0.3f, 2, 1);

    private final int index;
    private final float lowerBoundInclusive, upperBoundExclusive;
    private final int color;

    ColorShade(int index, float lowerBoundInclusive, float upperBoundExclusive, int color) {
        this.index = index;
        this.lowerBoundInclusive = lowerBoundInclusive;
        this.upperBoundExclusive = upperBoundExclusive;
        this.color = color;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Example: 0.15 fails VIOLET's exclusive upper bound and matches BURGUNDY; any heat below -1,
     * or 2 and above, reaches the exception.
     */
    public static ColorShade getByHeat(float heat) {
        for (ColorShade shade : values()) {
            if (shade.lowerBoundInclusive <= heat && shade.upperBoundExclusive > heat) return shade;
        }
        throw new RuntimeException("Invalid heat: " + U.format(heat));
    }

    public int getColor() {
        return color;
    }

    /**
     * Indexes 0 to 11 step from 1 down to -1, passing over 0; 12 to 14 and 15 to 17 add more
     * negative and positive values. Every other index, including Gamma's 18 and 19, gives 0.
     */
    public static float heat(int index) {
        switch (index) {
            case 0:
                return 1;
            case 1:
                return .8f;
            case 2:
                return .6f;
            case 3:
                return .4f;
            case 4:
                return .2f;
            case 5:
                return .1f;
            case 6:
                return -.1f;
            case 7:
                return -.2f;
            case 8:
                return -.4f;
            case 9:
                return -.6f;
            case 10:
                return -.8f;
            case 11:
                return -1;

            case 12:
                return -.9f;
            case 13:
                return -.6f;
            case 14:
                return -.3f;

            case 15:
                return .3f;
            case 16:
                return .6f;
            case 17:
                return .9f;
            default:
                return 0;
        }
    }
}
