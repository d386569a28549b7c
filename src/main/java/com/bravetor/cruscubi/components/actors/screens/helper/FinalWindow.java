/*
 * Builds the end-of-level overlay, placed two squares above the screen bottom, that switches
 * between a win screen, a lost screen and a pause screen over a running GameActor. The public game
 * field must be set before any mode method runs, since every one of them reads it. before() resets
 * the overlay for a new level; win(), lost() and pause() each hide all texts and right-slot
 * buttons, turn on their own pieces and call show(), which sets game.paused, while hide() clears
 * it. win() and lost() also record results, update lives and tutorial progress, and send analytics
 * events, and the buttons route to Controller for leaving, replaying, skipping or resuming.
 */
package com.bravetor.cruscubi.components.actors.screens.helper;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.U;
import com.bravetor.cruscubi.analytics.AnalyticsProperty;
import com.bravetor.cruscubi.components.Action;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actions.animation.timed.Bulb;
import com.bravetor.cruscubi.components.actions.control.Delayed;
import com.bravetor.cruscubi.components.actions.control.Timed;
import com.bravetor.cruscubi.components.actors.Button;
import com.bravetor.cruscubi.components.actors.screens.GameActor;
import com.bravetor.cruscubi.components.actors.square.Squares;
import com.bravetor.cruscubi.components.actors.stars.GlassStar;
import com.bravetor.cruscubi.components.actors.stars.WinStars;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.sound.SoundType;
import com.bravetor.cruscubi.files.teacher.Progress;
import com.bravetor.cruscubi.files.teacher.ProgressStatus;
import com.bravetor.cruscubi.levels.Level;

public class FinalWindow extends Actor {

    public final Button levels = new Button(Regions.region("button_levels"), Regions.region("button_levels_pressed"), SoundType.buttonClick) {

        public void click(float x, float y) {
            game.backToBuckets();
        }
    };

    private final Button replay = new Button(Regions.region("button_replay"), Regions.region("button_replay_pressed"), SoundType.buttonClick) {

        public void click(float x, float y) {
            // Replaying from the win or lost screen costs no life; lost() already took the loss's.
            if (game.isPlayedEnoughToLoseLife()) {
                Controller.addLives(-1);
                Controller.glass.refreshLives();
            }
            // The event reports the finished attempt's level, stars, steps, score and formatted
            // time before Controller.replay() restarts it.
            Controller.analytics.event("REPLAY",
                    AnalyticsProperty.p("LEVEL", String.valueOf(game.level.ID)),
                    AnalyticsProperty.p("STARS", String.valueOf(game.getPrizes())),
                    AnalyticsProperty.p("STEPS", String.valueOf(game.steps)),
                    AnalyticsProperty.p("SCORE", String.valueOf(game.score)),
                    AnalyticsProperty.p("TIME", U.format(game.ptime)));
            Controller.replay();
        }
    };

    /**
     * next, continue_ and skip share one position on the right; each mode hides all three through
     * invisibleRightButton and then shows the one it needs.
     */
    private final Button next = new Button(Regions.region("button_next"), Regions.region("button_next_pressed"), SoundType.buttonClick) {

        public void click(float x, float y) {
            Controller.showGameToBucketAnimation(game.level);
        }
    };

    private final Button continue_ = new Button(Regions.region("button_continue"), Regions.region("button_continue_pressed"), SoundType.buttonClick) {

        public void click(float x, float y) {
            continue_();
        }
    };

    private final Button skip = new Button(Regions.region("button_skip"), Regions.region("button_skip_pressed"), SoundType.buttonClick) {

        public void click(float x, float y) {
            Controller.showSkipLevelWindow();
        }
    };

    private final Actor good = new Actor(Regions.region("text_win_good"));

    private final Actor great = new Actor(Regions.region("text_win_great"));

    private final Actor perfect = new Actor(Regions.region("text_win_perfect"));

    private final Actor lost = new Actor(Regions.region("text_lost"));

    private final Actor pause = new Actor(Regions.region("text_pause"));

    public GameActor game;

    /**
     * 4-by-4 grid showing the won level's pattern, with drawWhite run after the squares.
     */
    public final Squares winSquares = new Squares() {
        public void drawElse() {
            drawSquares(false);
            drawWhite();
        }
    };

    private final WinStars winStars = new WinStars();

    private final Actor white = new Actor(Regions.region("white_square"));

    private final Actor black = new Actor(Regions.region("black_square"));

    private final Actor red = new Actor(Regions.region("lost"));

    /**
     * Tells the pause screen apart from win and lost, which ended() and back() rely on.
     */
    private boolean isPaused = false;

    public FinalWindow() {
        clickable(true);

        x(0);
        y(Q.squareSize() * 2);
        width(Q.width());
        height(Q.height() - Q.squareSize() * 2);

        float buttonWidth = Regions.region("button_levels").getRegionWidth();
        // The gap makes three buttons plus three gaps exactly 8 squares wide, with half a gap
        // outside each outer button; with 100-pixel squares and 200-pixel buttons the gap is (800
        // - 600) / 3, about 66.7, and the left button starts at 133.3.
        float buttonGap = (Q.squareSize() * 8 - 3 * buttonWidth) / 3;
        float buttonsY = Q.height() - (Q.offsetY() + 15) * Q.squareSize() - 84;

        float leftButtonX = Q.squareSize() + buttonGap / 2;

        float centerButtonX = Q.width() / 2 - buttonWidth / 2;
        float rightButtonX = Q.width() - Q.squareSize() - buttonGap / 2 - buttonWidth;

        addChild(red);

        // A half-transparent white band 360 high, starting 25 below the buttons, backs the button
        // row; the black layer dims the whole screen at 0.3 alpha.
        addChild(white.height(360).width(Q.width()).y(buttonsY - 25).alpha(0.5f));

        addChild(black.height(Q.height()).width(Q.width()).alpha(0.3f));

        // The three win texts share one height, centered on row offsetY + 6.5 from the top; the
        // lost and pause texts use row offsetY + 7.
        addChild(good.visible(false).centerXToParentCenterX().y(Q.height() - (Q.offsetY() + 6.5f) * Q.squareSize() - good.parentHeight() / 2));

        addChild(great.visible(false).centerXToParentCenterX().y(Q.height() - (Q.offsetY() + 6.5f) * Q.squareSize() - great.parentHeight() / 2));

        addChild(perfect.visible(false).centerXToParentCenterX().y(Q.height() - (Q.offsetY() + 6.5f) * Q.squareSize() - perfect.parentHeight() / 2));

        addChild(lost.visible(false).centerXToParentCenterX().y(Q.height() - (Q.offsetY() + 7) * Q.squareSize() - lost.parentHeight() / 2));

        addChild(pause.visible(false).centerXToParentCenterX().y(Q.height() - (Q.offsetY() + 7) * Q.squareSize() - pause.parentHeight() / 2));

        addChild(winStars);

        addChild(levels.x(leftButtonX).y(buttonsY));
        addChild(replay.x(centerButtonX).y(buttonsY));
        addChild(next.x(rightButtonX).y(buttonsY));
        addChild(continue_.x(rightButtonX).y(buttonsY));
        addChild(skip.x(rightButtonX).y(buttonsY));

        // Placed three squares in from the left and hidden until initWinSquares runs.
        winSquares.x(Q.squareSize() * 3).y(Q.height() - (Q.offsetY() + 8) * Q.squareSize());
        winSquares.visible(false);

        addChild(winSquares);
    }

    /**
     * Used both by the continue button and by back() while the pause screen shows.
     */
    private void continue_() {
        hide();
        Controller.glass.pause();
    }

    /**
     * True while the win or lost screen shows; the pause screen does not count.
     */
    public boolean ended() {
        return visible() && !isPaused;
    }

    public void back() {
        // On the pause screen back resumes play; on the win or lost screen it leaves the game for
        // the bucket view.
        if (isPaused) {
            continue_();
        } else {
            Controller.gameToBucket();
        }
    }

    private void initWinSquares(Level level, boolean hide3Purple) {
        winSquares.removeAllActions();
        winSquares.refresh(4, 4);
        winSquares.visible(true);

        int prize = game.getPrizes();
        final float timeOffset;
        // Without stars the text is always perfect and the fade time a fixed 1.8; with stars it is
        // 0.5 plus whatever showWinStars returns, and the text follows the prize: 3 gives perfect,
        // 2 great, anything else good.
        if (hide3Purple) {
            timeOffset = 0.5f + 1.3f;
            winStars.resetOnFinal(winSquares);

            perfect.visible(true);
            addBulb(perfect);

        } else {
            winStars.reset();
            timeOffset = 0.5f + Controller.showWinStars();

            if (prize == 3) {
                perfect.visible(true);
                addBulb(perfect);
            } else if (prize == 2) {
                great.visible(true);
                addBulb(great);
            } else {
                good.visible(true);
                addBulb(good);
            }
        }

        winSquares.prepareWinSquaresFromLevel(level, 0.5f, false);

        final float corruptedOverlay = GlassStar.corruptedOverlay(UserData.levelStatus(level));
        // U blends the corrupted overlay between 0.75 and the level's own value by the action's
        // percent, over half of timeOffset; with stars off that is 1.8 / 2 = 0.9.
        winSquares.addAction(new Timed(timeOffset / 2) {
            public boolean percentAct(float percent) {
                winSquares.corruptedAlpha(U.intervalWeight(0.75f, corruptedOverlay, percent));
                return false;
            }
        });
    }

    private void addBulb(final Actor actor) {
        // Alpha starts at 0 so the text stays unseen during the 0.25 delay before the Bulb action
        // is added.
        actor.alpha(0);
        actor.addAction(new Delayed(0.25f) {
            public void act() {
                actor.addDistinctAction(new Bulb(0.2f, 0.8f, 1f, 1.08f, 0f, 0.5f));
            }
        });
    }

    private void initRed() {
        red.visible(true);
        // Equal end rows mean a flat marker, otherwise it is turned 90 degrees; subtracting y()
        // moves screen y into this actor's coordinates. Ends (3, 4) and (5, 4) give x = 2 squares
        // and y = height - 6 squares - y().
        if (game.endY1 == game.endY2) {
            red.y(Q.height() - (game.endY1 + 2) * Q.squareSize() - y()).x((smaller(game.endX1, game.endX2) - 1) * Q.squareSize());
            red.rotation(0);
        } else{
            red.x((game.endX1 + 2) * Q.squareSize()).y(Q.height() - (smaller(game.endY1, game.endY2) + 3) * Q.squareSize() - y());
            red.rotation(90);
        }
    }

    public void hide() {
        // Undoes show(): overlay out, teacher back, input off and game.paused cleared.
        Action.hide(this, 4);
        Action.show(game.teacher(), 4);
        Action.invisible(this, 0.25f);
        clickable(false);
        game.paused = false;
    }

    public void show() {
        // Every mode ends here, and it resets isPaused to false, so pause() has to set the flag
        // after this call.
        visible(true);
        Action.show(this, 4);
        Action.hide(game.teacher(), 4);
        clickable(true);
        game.paused = true;
        isPaused = false;
    }

    public void before() {
        // Starting at alpha 0 and invisible lets the next show() fade the overlay in from nothing;
        // only the default buttons stay on.
        alpha(0);
        white.visible(true);
        levels.visible(true);
        replay.visible(true);
        next.visible(false);
        continue_.visible(false);
        skip.visible(false);
        lost.visible(false);
        visible(false);
        game.paused = false;
    }

    public void win() {
        invisibleText();
        invisibleRightButton();

        visible(true);
        black.visible(true);
        next.visible(true);
        winStars.visible(true);

        // The result is saved and recorded before the progress checks below read Progress.
        UserData.levelWon(game.level, game.getPrizes());
        Progress.finishLevel(Controller.getCurrentLevel());
        Progress.recordGameResult(true);
        Controller.prepareRatingWindow();
        // Read before the progress checks, so a status change made by this win does not alter how
        // this win is shown.
        boolean hide3Purple = !Progress.progress().starsEnabled();

        // At most one progress step happens per win, checked in this order; the last cubi-free
        // level always takes this first branch, giving the free cubies on its first win and only
        // setting CUBI_TUTORIAL on later ones.
        if (Progress.lastWithoutCubiesLevel() == game.level.ID) {
            if (!Progress.wasInitialCubies()) {
                giveFreeCubies();
            } else {
                Progress.progress(ProgressStatus.CUBI_TUTORIAL);
            }
        } else if(Progress.progress() == ProgressStatus.CUBI_TUTORIAL) {
            Progress.progress(ProgressStatus.CUBI_AVAILABLE);
        } else if (Progress.lastWithoutStarsLevel() == game.level.ID && Progress.progress() == ProgressStatus.CUBI_AVAILABLE) {
            Progress.progress(ProgressStatus.STARS_TUTORIAL);
        } else if (Progress.progress() == ProgressStatus.STARS_TUTORIAL) {
            Progress.progress(ProgressStatus.STARS_AVAILABLE);
        } else if (Progress.progress() == ProgressStatus.STARS_AVAILABLE && Progress.lastWithoutHeartsLevel().contains(game.level)) {
            Progress.progress(ProgressStatus.HEARTS_TUTORIAL);
            Controller.refreshLives();
        } else if (Progress.progress() == ProgressStatus.HEARTS_TUTORIAL) {
            Progress.progress(ProgressStatus.PLAY);
        } else if (game.level.ID == Progress.ROSE_LEVEL_ID) {
            giveRoseCubies();
        }

        game.removeDynamic();
        show();
        initWinSquares(game.level, hide3Purple);

        game.hideCombo();
        Controller.soundService.play(SoundType.win);

        Controller.analytics.event("WIN",
                AnalyticsProperty.p("LEVEL", String.valueOf(game.level.ID)),
                AnalyticsProperty.p("STARS", String.valueOf(game.getPrizes())),
                AnalyticsProperty.p("STEPS", String.valueOf(game.steps)),
                AnalyticsProperty.p("SCORE", String.valueOf(game.score)),
                AnalyticsProperty.p("TIME", U.format(game.ptime)));

        Controller.glass.refreshLives();
    }

    public void lost() {
        // A loss during the cubi tutorial ends it and moves straight to CUBI_AVAILABLE.
        if (Progress.progress() == ProgressStatus.CUBI_TUTORIAL) {
            Progress.progress(ProgressStatus.CUBI_AVAILABLE);
        }

        visible(true);
        invisibleText();
        invisibleRightButton();
        lost.visible(true);
        // Clears actions left from an earlier lost screen before addBulb queues a new delayed
        // Bulb.
        lost.removeAllActions();
        addBulb(lost);

        initRed();
        // Unlike win and pause, the lost screen shows no black dim, and it offers skip in the
        // right slot.
        black.visible(false);
        skip.visible(true);
        winStars.visible(false);
        winSquares.visible(false);

        show();
        game.hideCombo();

        // A life is taken here only when hearts are enabled.
        if (Progress.progress().heartsEnabled()) Controller.addLives(-1);
        Progress.recordGameResult(false);
        Controller.refreshLives();
        Controller.soundService.play(SoundType.lost);


        Controller.analytics.event("LOST",
                AnalyticsProperty.p("LEVEL", String.valueOf(game.level.ID)),
                AnalyticsProperty.p("STARS", String.valueOf(game.getPrizes())),
                AnalyticsProperty.p("STEPS", String.valueOf(game.steps)),
                AnalyticsProperty.p("SCORE", String.valueOf(game.score)),
                AnalyticsProperty.p("TIME", U.format(game.ptime)));
    }

    public void pause() {
        visible(true);
        invisibleText();
        invisibleRightButton();
        pause.visible(true);
        addBulb(pause);
        black.visible(true);
        continue_.visible(true);
        winStars.visible(false);
        winSquares.visible(false);

        show();
        // Set after show(), which resets it to false.
        isPaused = true;
        game.hideCombo();

        Controller.glass.refreshLives();
    }

    private void invisibleText() {
        // Also hides the win stars and the red marker, so each mode starts from a bare overlay.
        lost.visible(false);
        pause.visible(false);
        good.visible(false);
        great.visible(false);
        perfect.visible(false);
        winStars.visible(false);
        red.visible(false);
    }

    private void invisibleRightButton() {
        skip.visible(false);
        next.visible(false);
        continue_.visible(false);
    }

    public void replaceStar(int star) {
        winStars.replaceStar(star);
    }

    public Actor getStar(int star) {
        return winStars.getStar(star);
    }

    public void hidePrize() {
        winSquares.visible(false);
    }

    private int smaller(int p1, int p2) {
        return p1 >= p2 ? p2 : p1;
    }

    private void giveFreeCubies() {
        // Marking the initial cubies as given sends later wins on this level to the other branch
        // in win(); the sound and cubi animation follow after a delay of 1.
        Progress.progress(ProgressStatus.CUBI_TUTORIAL);
        UserData.addCubies(Q.FREE_CUBIES);
        Progress.initialCubiesAdded();
        Controller.addAbsoluteAction(new Delayed(1) {
            public void act() {
                Controller.soundService.play(SoundType.bonusReceived);
                Controller.glass.buyAnimations.showBuyCubi(800 - Q.squareSize() * 4, Q.height() - 400, 0);
            }
        });
    }

    private void giveRoseCubies() {
        // wasRosePrise guards the gift so it is paid once; rosePriseGiven sets that flag right
        // after the cubies are added.
        if (Progress.wasRosePrise()) return;
        UserData.addCubies(Q.ROSE_CUBI_COUNT);
        Progress.rosePriseGiven();
        Controller.addAbsoluteAction(new Delayed(1) {
            public void act() {
                Controller.soundService.play(SoundType.bonusReceived);
                Controller.glass.buyAnimations.showBuyCubi(800 - Q.squareSize() * 4, Q.height() - 400, 0);
            }
        });
    }
}
