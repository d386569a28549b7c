/*
 * Builds the in-game overlay: a top panel holding the menu and pause buttons, a progress bottle,
 * hearts, cubies and glass stars, with the store, purchase animations, thank-you and rating
 * pop-ups stacked on this actor. Callers slide the panel in and out with show and hide, swap the
 * menu and pause buttons with menu and pause, and push new counts through the refresh methods. One
 * shared Squares actor, hidden while idle, carries a level's pieces between the game board and its
 * bucket in the two transition methods, and both of them place it through findPositionOnBucket.
 * back gives the thank-you window priority over the store.
 */
package com.bravetor.cruscubi.components.actors.glass;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Action;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actions.animation.timed.AccelerateMove;
import com.bravetor.cruscubi.components.actions.animation.timed.Appear;
import com.bravetor.cruscubi.components.actions.control.Delayed;
import com.bravetor.cruscubi.components.actions.control.Timed;
import com.bravetor.cruscubi.components.actors.Button;
import com.bravetor.cruscubi.components.actors.screens.helper.Position;
import com.bravetor.cruscubi.components.actors.square.Squares;
import com.bravetor.cruscubi.components.actors.stars.GlassStar;
import com.bravetor.cruscubi.components.actors.stars.GlassStars;
import com.bravetor.cruscubi.components.actors.stars.Rating;
import com.bravetor.cruscubi.components.actors.store.StoreActor;
import com.bravetor.cruscubi.components.actors.store.StoreType;
import com.bravetor.cruscubi.components.actors.store.ThankYou;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.sound.SoundType;
import com.bravetor.cruscubi.files.teacher.Progress;
import com.bravetor.cruscubi.levels.Level;

public class Glass extends Actor {
    public static final float HIDE_TIME = 0.15f;

    /**
     * Starting y of the panel and the y that hide slides it back to; BOTTOM sits two squares
     * lower, the panel's own height.
     */
    private final float UPPER = Q.height();
    private final float BOTTOM = Q.height() - Q.squareSize() * 2;

    private final Actor topPanel;

    private final Button menu;
    private final Button pause;

    private final Bottle progress;

    private final Hearts hearts;
    private final Cubies cubies;

    private final GlassStars glassStars;

    public final BuyAnimations buyAnimations;

    public final StoreActor storeActor;
    private final ThankYou thankYou;

    public final Rating rating;

    private final Squares squaresAnimation;

    public Glass() {
        clickable(true);

        topPanel = new Actor();
        topPanel.clickable(true);
        topPanel.y(UPPER);
        topPanel.width(Q.width());
        topPanel.height(Q.squareSize() * 2);
        addChild(topPanel);

        menu = new Button(Regions.region("button_menu"), Regions.region("button_menu_pressed"), 0, 0, SoundType.buttonClick) {
            @Override
            public void click(float screenX, float screenY) {
                Controller.current.menu();
            }

            @Override
            public boolean touchDown(float screenX, float screenY) {
                // Presses count only while the controller allows the menu button, and each press
                // is mirrored onto the pause button so both share one pressed state whichever of
                // them is faded in.
                if (Controller.isMenuButtonClickable()) {
                    pause.touchDown(screenX, screenY);
                    return super.touchDown(screenX, screenY);
                } else {
                    return false;
                }
            }

            @Override
            public void touchUp(float screenX, float screenY) {
                // The release is forwarded the same way so the pause button never stays in its
                // pressed state.
                pause.touchUp(screenX, screenY);
                super.touchUp(screenX, screenY);
            }
        };
        // Pause has no sound and an empty click; it only receives presses forwarded from menu, so
        // it is made unclickable and starts fully transparent.
        pause = new Button(Regions.region("button_pause"), Regions.region("button_pause_pressed"), 0, 0, null) {
            @Override
            public void click(float screenX, float screenY) {
            }
        };
        pause.clickable(false);
        pause.alpha(0);
        topPanel.addChild(menu);
        topPanel.addChild(pause);
        progress = new Bottle();
        progress.x(Q.width() - Q.squareSize() * 2);
        topPanel.addChild(progress);

        hearts = new Hearts(new Runnable() {
            @Override
            public void run() {
                // The heart store opens only while lives are counted; with hearts disabled or
                // infinite lives a tap does nothing, not even the click sound.
                if (Progress.progress().heartsEnabled() && !UserData.isInfiniteLives()) {
                    storeActor.showStore(StoreType.HEART_ONE);
                    Controller.soundService.play(SoundType.buttonClick);
                }
            }
        });
        // Hidden from the start while hearts are off; refreshLives fades them in once progress
        // enables them.
        if (!Progress.progress().heartsEnabled()) {
            hearts.visible(false);
            hearts.alpha(0);
        }
        hearts.centerX(Q.squareSize() * 7);
        hearts.centerY(Q.squareSize() - 10);
        topPanel.addChild(hearts);

        cubies = new Cubies();
        // Same rule as the hearts, undone later by refreshCubies.
        if (!Progress.progress().cubiEnabled()) {
            cubies.visible(false);
            cubies.alpha(0);
        }
        cubies.centerX(Q.squareSize() * 4);
        cubies.centerY(Q.squareSize() - 10);
        topPanel.addChild(cubies);

        glassStars = new GlassStars();
        topPanel.addChild(glassStars);

        buyAnimations = new BuyAnimations();
        // The store gets the same BuyAnimations instance that this actor keeps in its public
        // field.
        storeActor = new StoreActor(buyAnimations);
        addChild(storeActor);
        addChild(buyAnimations);

        thankYou = new ThankYou();
        addChild(thankYou);

        rating = new Rating();
        addChild(rating);

        // Draws the squares and then the white layer, whose alpha the transitions set through
        // whiteAlpha.
        squaresAnimation = new Squares() {
            @Override
            public void drawElse() {
                drawSquares(false);
                drawWhite();
            }
        };
        addChild(squaresAnimation.visible(false));
    }

    public void menu() {
        Action.clearActions(menu);
        Action.clearActions(pause);
        menu.alpha(1);
        // Every fade and slide here uses Q.beatRatio() * HIDE_TIME as its divisor, so the panel,
        // menu and pause animations all stay in step.
        Action.show(menu, 1 / (Q.beatRatio() * HIDE_TIME));
        Action.hide(pause, 1 / (Q.beatRatio() * HIDE_TIME));
    }

    public void pause() {
        Action.clearActions(menu);
        Action.clearActions(pause);
        Action.show(pause, 1 / (Q.beatRatio() * HIDE_TIME));
        // Menu fades out only after one hide span, so the pause button is already showing over it
        // when it goes.
        menu.addAction(new Delayed(Q.beatRatio() * HIDE_TIME) {
            @Override
            public void act() {
                Action.hide(Glass.this.menu, 1 / (Q.beatRatio() * HIDE_TIME));
            }
        });
    }

    public void hide() {
        topPanel.removeAllActions();
        Action.hide(topPanel, 1 / (Q.beatRatio() * HIDE_TIME));
        // Covering two squares at this speed takes the same span as the fade, and the panel stops
        // at UPPER.
        Action.up(topPanel, Q.squareSize() * 2 / (Q.beatRatio() * HIDE_TIME), UPPER);
        Action.invisible(topPanel, 1 / (Q.beatRatio() * HIDE_TIME));
    }

    public void show() {
        topPanel.removeAllActions();
        // hide left the panel invisible, so visibility has to come back before the fade-in can
        // show anything.
        topPanel.visible(true);
        Action.show(topPanel, 1 / (Q.beatRatio() * HIDE_TIME));
        Action.down(topPanel, Q.squareSize() * 2 / (Q.beatRatio() * HIDE_TIME), BOTTOM);
    }

    public void hideStars() {
        glassStars.disappear();
    }

    public void popStar(float x, float y) {
        // Stars sit inside the panel, so the y is made panel-relative; y 1900 with the panel at
        // 1800 gives 100.
        glassStars.popStar(x, y - topPanel.y());
    }

    public float showWinStars() {
        return glassStars.showWinStars();
    }

    public void setProgress(float value) {
        progress.setProgress(value);
    }

    public float getProgress() {
        return progress.getProgress();
    }

    public void refreshLives() {
        // Fades the hearts in if they were enabled after start; hearts already visible only get a
        // new count.
        if (Progress.progress().heartsEnabled() && !hearts.visible()) {
            hearts.removeAllActions();
            hearts.visible(true);
            hearts.addAction(new Appear(0.5f));
        }
        hearts.refresh();
    }

    public void refreshCubies() {
        if (Progress.progress().cubiEnabled() && !cubies.visible()) {
            cubies.removeAllActions();
            cubies.visible(true);
            cubies.addAction(new Appear(0.5f));
        }
        cubies.refresh();
    }

    public void showBuyHeartsWindow() {
        storeActor.showStore(StoreType.HEART_ONE);
    }

    public void showBuyCubiWindow() {
        storeActor.showStore(StoreType.CUBI_ONE);
    }

    public void showSkipLevelWindow() {
        storeActor.showStore(StoreType.SKIP);
    }

    public void showThankYouWindow() {
        thankYou.pop();
    }

    public void showRating() {
        rating.pop();
    }

    public void gameToBucketAnimation(Level level) {
        float corruptedOverlay = GlassStar.corruptedOverlay(UserData.levelStatus(level));

        squaresAnimation.removeAllActions();
        // Starts on the game board: three squares from the left and offsetY + 6 squares below the
        // top.
        squaresAnimation.x(Q.squareSize() * 3).y(Q.height() - (Q.offsetY() + 6) * Q.squareSize());
        squaresAnimation.visible(true);
        squaresAnimation.alpha(1f);
        squaresAnimation.prepareWinSquaresFromLevel(level, corruptedOverlay, false);

        Controller.setCurrentBucket(level.BUCKET);
        Controller.hidePrizeOnGame();
        Controller.soundService.play(SoundType.openPieceMove);
        Position positionOnBucket = findPositionOnBucket(level);
        squaresAnimation.addAction(new AccelerateMove<>(positionOnBucket.X, positionOnBucket.Y, 0.5f, 0.5f));
        // The white layer fades from 1 to 0 over the same 0.5 that the Delayed below waits before
        // hiding the squares.
        squaresAnimation.addAction(new Timed(0.5f) {
            @Override
            public boolean percentAct(float percent) {
                squaresAnimation.whiteAlpha(1 - percent);
                return false;
            }
        });
        Controller.gameToBucket(level.ID);

        // After the half-second flight the piece is hidden, the prize swapped in and the rating
        // window requested.
        this.addAction(new Delayed(0.5f) {
            @Override
            public void act() {
                squaresAnimation.visible(false);
                Controller.replacePrize(level);
                Controller.soundService.play(SoundType.openPieceOnPlace);
                Controller.showRatingWindow();
            }
        });

        // Return to the tree when no child level stays in this bucket
        boolean nextLevel = false;
        for (final Level l : level.CHILDREN) {
            // A child counts only if its bucket ID equals this level's BUCKET_ID; a level with no
            // children skips the loop and schedules the return.
            if (l.BUCKET.ID == level.BUCKET_ID) {
                nextLevel = true;
                break;
            }
        }
        if (!nextLevel) {
            // At 0.9 the return starts 0.4 after the piece lands at 0.5.
            this.addAction(new Delayed(0.9f) {
                @Override
                public void act() {
                    Controller.bucketToTree();
                }
            });
        }
    }

    public void bucketToGameAnimation(Level level) {
        Controller.setCurrentLevel(level);
        squaresAnimation.removeAllActions();
        squaresAnimation.visible(true);
        // Unwon levels are drawn gray with no corruption overlay; won ones take the overlay from
        // their saved status.
        boolean showGrayLevel = !UserData.levelStatus(level).isWin();
        float corruptedOverlay = showGrayLevel
                ? 0 : GlassStar.corruptedOverlay(UserData.levelStatus(level));
        squaresAnimation.prepareWinSquaresFromLevel(level, corruptedOverlay, showGrayLevel);
        squaresAnimation.whiteAlpha(0);
        Position positionOnBucket = findPositionOnBucket(level);
        squaresAnimation.centerX(positionOnBucket.X).centerY(positionOnBucket.Y);
        Controller.bucketToGame();
        // Target is the board position used in gameToBucketAnimation moved two squares further on
        // each axis.
        squaresAnimation.addAction(new AccelerateMove<>(Q.squareSize() * 3 + Q.squareSize() * 2,
                Q.height() - (Q.offsetY() + 6) * Q.squareSize() + Q.squareSize() * 2,
                0.5f, 0.5f));
        squaresAnimation.addAction(new Timed(0.5f) {
            @Override
            public boolean percentAct(float percent) {
                // On the last step the actor is hidden as well as transparent, leaving it idle for
                // the next transition.
                if (percent == 1) {
                    squaresAnimation.visible(false);
                }
                squaresAnimation.alpha(1 - percent);
                return false;
            }
        });
    }

    private Position findPositionOnBucket(Level level) {
        Position position = Controller.findLevelPosition(level);
        // Must run after prepareWinSquaresFromLevel, since it reads the prepared squares; the
        // minimums start at three squares, so the offset taken never exceeds that.
        float lowestX = Q.squareSize() * 3;
        float lowestY = Q.squareSize() * 3;
        for (Square square : squaresAnimation.squaresIterable()) {
            if (square.x < lowestX) {
                lowestX = square.x;
            }
            if (square.y < lowestY) {
                lowestY = square.y;
            }
        }
        // With squareSize 100, squares at x 100 and 200 and y 0 and 100, a level position of (500,
        // 800) and a 400 by 400 parent, this returns (500 - 100 + 200, 800 + 0 + 200) = (600,
        // 1000).
        return new Position(position.X - lowestX + squaresAnimation.parentWidth() / 2,
                position.Y + lowestY + squaresAnimation.parentHeight() / 2);
    }

    public boolean back() {
        // An open thank-you window is closed first and consumes the back request; otherwise the
        // store decides.
        if (thankYou.visible()) {
            thankYou.hide();
            return true;
        }
        return storeActor.back();
    }
}
