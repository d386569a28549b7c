/*
 * Shows a centered logo fading in, then waits for two independent events: two chained SHOW_TIME
 * delays, one second in total, and the preloadingFinished callback, which builds a hidden board of
 * colored squares. Each event sets its flag and calls finishIntro. The call that finds both flags
 * set starts the main theme, runs the swipe animation over the board and switches to the menu
 * after SHOW_TIME.
 */
package com.bravetor.cruscubi.components.actors.screens;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Action;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actions.animation.IntroSwipeAction;
import com.bravetor.cruscubi.components.actions.control.Delayed;
import com.bravetor.cruscubi.components.actors.fullscreen.StageActor;
import com.bravetor.cruscubi.components.actors.square.Squares;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Intro extends StageActor {
    public static final float SHOW_TIME = 1f / 2f;
    public static final float SHOW_SPEED = 2f;
    public static final float HIDE_SPEED = 2f;
    private final Actor logo;

    private boolean showLogoFinished = false;
    private boolean preloadingFinished = false;

    private Squares squares = null;

    public Intro(TextureRegion logo) {
        super();
        this.logo = new Actor(logo);
        addChild(this.logo);
        this.logo.alpha(0);
        this.logo.x((Q.width() - this.logo.parentWidth()) / 2f);
        this.logo.y((Q.height() - this.logo.parentHeight()) / 2f);
        Action.show(this.logo, SHOW_SPEED);
        // Two nested half-second delays, so the logo counts as done one second after construction.
        addAction(new Delayed(SHOW_TIME) {
            @Override
            public void act() {
                addAction(new Delayed(SHOW_TIME) {
                    @Override
                    public void act() {
                        showLogoFinished = true;
                        finishIntro();
                    }
                });
            }
        });
    }

    public void preloadingFinished() {
        // The near-zero delay runs the setup as an action of this actor instead of inside the
        // caller.
        addAction(new Delayed(0.001f) {
            @Override
            public void act() {
                Controller.initMain();

                squares = new Squares();
                squares.refresh(Q.sizeX(), Q.sizeY());
                // Colors come from this eight-entry table. Within a row each column takes the next
                // entry, and each row starts three entries later, wrapping mod 8. Row 0 starts at
                // index 5, row 1 at index 0 and row 2 at index 3. Only columns from 5 on are
                // filled, and every square starts at alpha 0.
                int[] colorOrder = new int[]{1, 6, 10, 17, 2, 3, 12, 14};
                int pos = 5;
                for (int j = 0; j < Q.sizeY(); j++) {
                    int co = pos;
                    for (int i = 5; i < Q.sizeX(); i++) {
                        Square square = new Square(colorOrder[co], Square.STATIC, i, j, i * Q.squareSize(), j * Q.squareSize());
                        square.alpha = 0;
                        squares.set(i, j, square);
                        co++;
                        co %= 8;
                    }
                    pos += 3;
                    pos %= 8;
                }
                squares.y(Q.height());
                addChild(squares);

                preloadingFinished = true;
                finishIntro();
            }
        });
    }

    private void finishIntro() {
        // Runs only on the second of the two calls, after squares has been built.
        if (preloadingFinished && showLogoFinished) {
            Controller.soundService.loadSavedMute();
            Controller.soundService.startMainTheme();

            addAction(new IntroSwipeAction(squares, SHOW_TIME));
            addAction(new Delayed(SHOW_TIME) {
                @Override
                public void act() {
                    Controller.introToMenu();
                }
            });
        }
    }
}
