/*
 * Animates shine on the squares of the target Squares. Each act call advances every active
 * ShineData and clears the ones that finish. It then starts new shines until roughly a tenth of
 * the eligible squares are shining. act always returns false.
 */
package com.bravetor.cruscubi.components.actors.square;

import com.bravetor.cruscubi.U;
import com.bravetor.cruscubi.components.Action;
import com.bravetor.cruscubi.components.Square;

import java.util.ArrayList;
import java.util.Random;

public class ShineAction extends Action<Squares> {
    /**
     * Fraction of eligible squares meant to shine at the same time.
     */
    public static final float SHINING_PROPORTION = 0.1f;
    private final Random random = new Random();

    @Override
    public boolean act(float delta) {
        for (Square sqr : target().squaresIterable()) {
            if (sqr.shineData != null) {
                if (sqr.shineData.act(delta)) {
                    sqr.shineData = null;
                }
            }
        }
        addShining();
        return false;
    }

    void addShining() {
        ArrayList<Square> toChoose = new ArrayList<>();
        int alreadyShiningSquares = 0;
        for (Square sqr : target().squaresIterable()) {
            // Eligible squares are visible (alpha above 0.01), not removed and without shadow;
            // those already shining are counted rather than offered for choice.
            if (sqr.alpha > 0.01f && !sqr.removed && sqr.shadow_alpha == 0) {
                if (sqr.shineData == null) {
                    toChoose.add(sqr);
                } else {
                    alreadyShiningSquares++;
                }
            }
        }
        // With fewer than ten eligible squares nothing new starts; at exactly ten, the target is
        // one.
        if (toChoose.size() + alreadyShiningSquares < 10) {
            return;
        }
        // For example, 25 eligible with 1 shining gives (int) 2.5 = 2 wanted, so 1 more is added;
        // if 3 already shine, the count goes negative and nothing is added.
        int countShining = (int) ((toChoose.size() + alreadyShiningSquares) * SHINING_PROPORTION);
        countShining -= alreadyShiningSquares;
        if (countShining > 0) {
            for (int i = 0; i < countShining; i++) {
                // Removing the pick prevents choosing the same square twice; the count never
                // exceeds toChoose.size(), since it is at most a tenth of the total.
                Square chosen = toChoose.remove(random.nextInt(toChoose.size()));
                // Scale and duration each take a random weight from 0 to 0.99 in steps of 0.01
                // between their limits.
                chosen.shineData = new ShineData(
                        U.intervalWeight(ShineData.MIN_SCALE, ShineData.MAX_SCALE, random.nextInt(100) / 100f),
                        U.intervalWeight(ShineData.MIN_SHINING_TIME, ShineData.MAX_SHINING_TIME, random.nextInt(100) / 100f)
                );
            }
        }
    }
}
