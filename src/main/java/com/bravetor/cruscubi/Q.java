/*
 * Holds global layout and tuning constants. initialize reads the real screen size once and derives
 * the pixel-to-virtual ratio, the virtual height, and how many rows of a 10-column grid fit, with
 * an offset that centres a 15-row area. It must run before the size getters are used;
 * Controller.initIntro already reads ratio().
 */
package com.bravetor.cruscubi;

import com.badlogic.gdx.Gdx;

import java.util.concurrent.TimeUnit;

public class Q {

    public static final int FINGER_ACCELERATION = 20;
    public static final int SCREEN_INERTIA = 40;
    public static final float SQUARE_DYNAMIC_CORRECT_SPEED = 10;
    public static final float SQUARE_ADDED_ALPHA = 0.5f;
    public static final float FINGER_TO_SCREEN = 0.5f;
    public static final float SQUARE_DISAPPEAR_SPEED = 3;
    public static final float SQUARE_APPEAR_SPEED = 1.5f;
    /**
     * Wins in a row needed before the rating dialog may show.
     */
    public static int WINS_STREAK_LENGTH_FOR_RATING = 3;
    /**
     * 30 minutes in ms per life.
     */
    public static final long TIME_FOR_LIVE = 1000 * 60 * 30;
    public static final int MAX_COLORS = 18;
    public static final int MAX_LIVES = 5;
    public static final int ROSE_CUBI_COUNT = 10;

    public static final int FREE_CUBIES = 3;

    private static final int SIZE_X = 10;
    private static int SIZE_Y = 17;

    private static int OFFSET_Y = 0;

    public static final boolean OUTPUT_FPS = false;

    public static final boolean GENERATE_COLORS = false;

    public static final boolean PACKING_FOR_HTML5 = false;

    /**
     * 120 hours (5 days) in ms before the cubi reminder fires.
     */
    public static final long INVOLVE_CUBI_DURATION = 1000L * 60 * 60 * 120;
    public static final int INVOLVE_CUBI_COUNT = 3;
    public static long RESHOW_RATING_DURATION = TimeUnit.DAYS.toMillis(5);

    private static boolean test;
    private static final float WIDTH = 1080f;
    private static float HEIGHT = 1920f;
    private static float stageWidth;
    private static float stageHeight;
    private static float ratio;
    private static final float MIN_HEART_BEAT = 60f;
    /**
     * beatRatio divides MIN_HEART_BEAT by this value, so it is 1 at the initial value.
     */
    private static float HEART_BEAT = MIN_HEART_BEAT;
    private static final float MAX_HEART_BEAT = MIN_HEART_BEAT * 2;

    /**
     * Example for a 1080x1920 screen: 1920*10/1080 = 17.77, floored to 17 > 15, so SIZE_Y is 17
     * and OFFSET_Y is (17-15)/2 = 1. For a 1280x720 screen: 5.6 ≤ 15, so SIZE_Y is 15 and OFFSET_Y
     * is 0. The grid never has fewer than 15 rows.
     */
    public static void initialize(boolean test) {
        Q.test = test;

        stageWidth = Gdx.graphics.getWidth();
        stageHeight = Gdx.graphics.getHeight();

        if (Math.floor(stageHeight * SIZE_X / stageWidth) <= 15) {
            SIZE_Y = 15;
            OFFSET_Y = 0;
        } else {
            SIZE_Y = (int) Math.floor(stageHeight * SIZE_X / stageWidth);
            OFFSET_Y = (SIZE_Y - 15) / 2;
        }

        ratio = stageWidth / WIDTH;
        // The virtual height keeps the aspect ratio: a 720x1280 screen gives ratio 0.667 and
        // HEIGHT 1920.
        HEIGHT = stageHeight / ratio;
    }

    public static float stageWidth() {
        return stageWidth;
    }

    public static float stageHeight() {
        return stageHeight;
    }

    /**
     * Cell width in real pixels, while squareSize is the same cell in virtual units (1080/10 =
     * 108).
     */
    public static float stageSquareWidth() {
        return stageWidth() / SIZE_X;
    }

    public static int sizeX() {
        return SIZE_X;
    }

    public static float squareSize() {
        return WIDTH / SIZE_X;
    }

    public static float width() {
        return WIDTH;
    }

    public static float height() {
        return HEIGHT;
    }

    public static float ratio() {
        return ratio;
    }

    public static int sizeY() {
        return SIZE_Y;
    }

    public static int offsetY() {
        return OFFSET_Y;
    }

    /**
     * Offset in virtual units; for example, OFFSET_Y 1 gives 108.
     */
    public static float squareOffsetY() {
        return OFFSET_Y * squareSize();
    }

    public static float beatRatio() {
        return MIN_HEART_BEAT / HEART_BEAT;
    }

    public static boolean isTest() {
        return test;
    }
}
