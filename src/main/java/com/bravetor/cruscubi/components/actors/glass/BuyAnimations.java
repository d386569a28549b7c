/*
 * Plays purchase feedback. A heart or cubi store icon pops in at the start point, flies to its
 * counter near the top, fades out, and the counter refreshes. A positive bonus then credits extra
 * lives or cubies and runs the matching Bonus popup, whose panel flies to the same spot.
 * showBonusCubi instead waits until the tree screen is current, visible and clickable before
 * crediting and showing a cubi bonus.
 */
package com.bravetor.cruscubi.components.actors.glass;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.analytics.AnalyticsProperty;
import com.bravetor.cruscubi.components.Action;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actions.animation.timed.AccelerateMove;
import com.bravetor.cruscubi.components.actions.animation.timed.Bulb;
import com.bravetor.cruscubi.components.actions.animation.timed.HideAndInvisible;
import com.bravetor.cruscubi.components.actions.control.Delayed;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.UserData;
import com.badlogic.gdx.Gdx;

public class BuyAnimations extends Actor {

    private final Actor heart = new Actor(Regions.region("heart_store"));
    private final Bonus bonusHeart;
    private final Actor cubi;
    private final Bonus bonusCubi;

    public BuyAnimations() {
        heart.visible(false);
        addChild(heart);

        // Hearts land 7 and cubies 4 squareSize units from the left, one square plus 10 below the
        // top. Each Bonus target repeats its icon's flight target.
        bonusHeart = new Bonus(true, (7 * Q.squareSize()), Q.height() - Q.squareSize() - 10);
        addChild(bonusHeart);

        cubi = new Actor(Regions.region("cubi_store"));
        cubi.visible(false);
        addChild(cubi);

        bonusCubi = new Bonus(false, 4 * Q.squareSize(), Q.height() - Q.squareSize() - 10);
        addChild(bonusCubi);
    }

    public void showBuyHeart(float startX, float startY, final int bonus) {
        // Alpha starts at 0 so the pop can fade the icon in, and clearing earlier actions restarts
        // the sequence if a purchase repeats.
        heart.x(startX).y(startY).alpha(0);
        heart.removeAllActions();
        heart.visible(true);
        heart.addAction(Bulb.pop(0.5f, 1, 1, 1.2f));
        heart.addAction(new Delayed(0.5f) {
            @Override
            public void act() {
                heart.addAction(new AccelerateMove<>(7 * Q.squareSize(), Q.height() - Q.squareSize() - 10, 0.5f, 0.5f));
            }
        });
        heart.addAction(new Delayed(1f) {
            @Override
            public void act() {
                heart.addAction(new HideAndInvisible(0.5f));
                // The counter refresh coincides with the icon's arrival, after a 0.5 s pop and a
                // 0.5 s flight.
                Controller.refreshLives();
            }
        });

        if (bonus > 0) {
            // At 1.4 s, while the icon is fading, the bonus lives are added and the popup shows
            // them. Nothing is credited when bonus is 0 or negative.
            heart.addAction(new Delayed(1.4f) {
                @Override
                public void act() {
                    Controller.addLives(bonus);
                    bonusHeart.pop(bonus);
                }
            });
        }
    }

    public void showBuyCubi(float startX, float startY, final int bonus) {
        cubi.x(startX).y(startY).alpha(0);
        cubi.removeAllActions();
        cubi.visible(true);
        cubi.addAction(Bulb.pop(0.5f, 1, 1, 1.2f));
        cubi.addAction(new Delayed(0.5f) {
            @Override
            public void act() {
                cubi.addAction(new AccelerateMove<>(4 * Q.squareSize(), Q.height() - Q.squareSize() - 10, 0.5f, 0.5f));
            }
        });
        cubi.addAction(new Delayed(1f) {
            @Override
            public void act() {
                cubi.addAction(new HideAndInvisible(0.5f));
                Controller.refreshCubies();
            }
        });

        if (bonus > 0) {
            // Same timing as the heart, but cubies are credited through UserData rather than
            // Controller.
            cubi.addAction(new Delayed(1.4f) {
                @Override
                public void act() {
                    UserData.addCubies(bonus);
                    bonusCubi.pop(bonus);
                }
            });
        }
    }

    public void showBonusCubi(final int bonus) {
        if (bonus > 0) {
            addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    // Returns false and credits nothing while the tree screen is not current,
                    // visible and clickable. Once it is, the bonus is credited, shown and logged
                    // with the level id, and the action returns true.
                    if (Controller.current == Controller.tree && Controller.tree.visible() && Controller.tree.clickable()) {
                        Gdx.app.log("INVOLVE", "showing bonus cubi animation");
                        UserData.addCubies(bonus);
                        bonusCubi.pop(bonus);
                        Controller.analytics.event("INVOLVE_CUBI", AnalyticsProperty.p("count", String.valueOf(bonus)),
                                                   AnalyticsProperty.p("LEVEL", String.valueOf(Controller.getCurrentLevelIDSafe())));
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
