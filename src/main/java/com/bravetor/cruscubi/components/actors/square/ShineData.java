/*
 * Per-square shine state. act advances time and splits maxTime into three equal phases: alpha
 * fades in from 0 to 1 while scale grows, both hold, then both fade back out. rotation is never
 * changed here.
 */
package com.bravetor.cruscubi.components.actors.square;

import com.bravetor.cruscubi.U;

public class ShineData {
    public static final float MIN_SCALE = 0.4f;
    public static final float MAX_SCALE = 0.8f;

    public static final float MIN_SHINING_TIME = 3f;
    public static final float MAX_SHINING_TIME = 6f;

    public final float maxScale;
    public final float maxTime;
    public float alpha = 0;
    public float scale = 0;
    public float rotation = 0;

    private float time = 0;

    public ShineData(float maxScale, float maxTime) {
        this.maxScale = maxScale;
        this.maxTime = maxTime;
    }

    /**
     * @return true if finished
     */
    public boolean act(float delta) {
        time += delta;
        // Once time reaches maxTime, act returns true without updating alpha or scale, which keep
        // the values from the previous call.
        if (time >= maxTime) {
            return true;
        }
        // For example, maxTime 6 gives 2-second phases: at time 1 alpha is 0.5, at 3 it is 1, and
        // at 5 it is 0.5 again.
        float intermediate = maxTime / 3f;
        if (time < intermediate) {
            alpha = time / intermediate;
            scale = U.intervalWeight(0, maxScale, alpha);
        } else if (time >= intermediate && time < intermediate * 2) {
            alpha = 1;
            scale = maxScale;
        } else {
            float internal_alpha = (time / intermediate) - 2;
            alpha = 1 - internal_alpha;
            scale = U.intervalWeight(maxScale, 0, internal_alpha);
        }
        return false;
    }
}
