/*
 * Runs the play screen for one level: the square board, its star overlay, the tutorial hints, the
 * final window, and the floating score and combo labels. Each unpaused frame advances the single
 * currentTask, and setTask follows reset() chains to pick it. Touches reach inputTask only while
 * it is current. Score, multiplier, prizes, steps and play time build up here and feed the
 * progress bar, the analytics events and the life penalty on leaving. before() must run on each
 * level entry to reload the level and bucket, reset the hints and restart with createTask.
 */
package com.bravetor.cruscubi.components.actors.screens;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.U;
import com.bravetor.cruscubi.analytics.AnalyticsProperty;
import com.bravetor.cruscubi.components.Action;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actions.animation.HideSquaresAction;
import com.bravetor.cruscubi.components.actions.animation.ShowAndDisappearAction;
import com.bravetor.cruscubi.components.actions.animation.timed.Bulb;
import com.bravetor.cruscubi.components.actions.control.Delayed;
import com.bravetor.cruscubi.components.actions.tasks.CloseTask;
import com.bravetor.cruscubi.components.actions.tasks.CreateTask;
import com.bravetor.cruscubi.components.actions.tasks.GravityTask;
import com.bravetor.cruscubi.components.actions.tasks.InputTask;
import com.bravetor.cruscubi.components.actions.tasks.MoveTask;
import com.bravetor.cruscubi.components.actions.tasks.RemoveCollidedTask;
import com.bravetor.cruscubi.components.actions.tasks.RemoveRandomTask;
import com.bravetor.cruscubi.components.actions.tasks.RemoveTask;
import com.bravetor.cruscubi.components.actions.tasks.Task;
import com.bravetor.cruscubi.components.actors.TextActor;
import com.bravetor.cruscubi.components.actors.fullscreen.Background;
import com.bravetor.cruscubi.components.actors.fullscreen.StageActor;
import com.bravetor.cruscubi.components.actors.screens.helper.FinalWindow;
import com.bravetor.cruscubi.components.actors.square.ShineAction;
import com.bravetor.cruscubi.components.actors.square.Squares;
import com.bravetor.cruscubi.components.actors.stars.SquaresStars;
import com.bravetor.cruscubi.components.actors.stars.Star;
import com.bravetor.cruscubi.components.actors.teacher.Carefully;
import com.bravetor.cruscubi.components.actors.teacher.CollectSame;
import com.bravetor.cruscubi.components.actors.teacher.MoreStars;
import com.bravetor.cruscubi.components.actors.teacher.SwipeAnywhere;
import com.bravetor.cruscubi.components.actors.teacher.UsePower;
import com.bravetor.cruscubi.files.Jsons;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.sound.SoundType;
import com.bravetor.cruscubi.files.teacher.Progress;
import com.bravetor.cruscubi.files.teacher.ProgressStatus;
import com.bravetor.cruscubi.levels.Bucket;
import com.bravetor.cruscubi.levels.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameActor extends StageActor {

    public int dx1;
    public int dx2;
    public int dy1;
    public int dy2;

    public Level level;

    public Bucket bucket;

    public int colors;

    public int endX1 = 0;
    public int endY1 = 0;
    public int endX2 = 0;
    public int endY2 = 0;

    public boolean wasGravity = false;

    public int directX = 0;
    public int directY = 0;

    /**
     * Run of consecutive positive scores, used as the score multiplier. addScore increments it
     * before applying it, so the first scoring gets x1. It returns to 0 on any non-positive score,
     * endCycle, resetScore and before.
     */
    private int multi = 0;
    /**
     * Counts consumePrize calls whether or not stars are enabled. Only before resets it, and
     * analytics reports it as STARS.
     */
    private int prises = 0;
    public int score = 0;
    /**
     * ptime grows by delta on unpaused frames only. steps is compared as a float, so values
     * between 3 and 4 already pass the life-loss check.
     */
    public float ptime = 0;
    public float steps = 0;
    /**
     * Incremented once per unpaused frame in act.
     */
    public int changes = 0;

    private final Task createTask = new CreateTask(this);

    public final InputTask inputTask = new InputTask(this);

    public final Task moveTask = new MoveTask(this);
    public final Task removeTask = new RemoveTask(this);
    public final Task removeCollidedTask = new RemoveCollidedTask(this);
    public final Task removeRandomTask = new RemoveRandomTask(this);
    public final Task gravityTask = new GravityTask(this);
    public final Task closeTask = new CloseTask(this);
    /**
     * The only task whose act runs each frame. Assign it through setTask so that reset() is
     * applied.
     */
    public Task currentTask = null;

    public final FinalWindow finalWindow = new FinalWindow();

    private final Actor scores = new Actor();
    private final Actor combo = new Actor(Regions.region("text_combo"));
    private final Actor comboSuper = new Actor(Regions.region("text_combo_super"));

    public boolean paused = false;

    public final Squares squares;
    public final SquaresStars stars;
    private final Actor teacher;

    private final SwipeAnywhere swipeAnywhere;
    private final CollectSame collectSame;
    private final MoreStars collectStars;
    private final UsePower usePower;
    private final Carefully carefully;

    public GameActor(Background bg) {
        super(bg);
        finalWindow.game = this;

        // The board subclass draws the shine effects after its normal drawing, so the shines sit
        // on top of the squares. The board starts at y = Q.height().
        squares = new Squares() {
            @Override
            public void drawElse() {
                super.drawElse();
                drawShines();
            }
        };
        squares.refresh(Q.sizeX(), Q.sizeY());
        squares.y(Q.height());
        addChild(squares);
        squares.addAction(new ShineAction());

        stars = new SquaresStars();
        addChild(stars);

        // Common parent of every hint overlay, so before() can reset the alpha and actions of all
        // hints through one actor.
        teacher = new Actor();
        addChild(teacher.clickable(true));

        swipeAnywhere = new SwipeAnywhere();
        teacher.addChild(swipeAnywhere.visible(false).alpha(0).centerY(Q.height() - (Q.offsetY() + 5f) * Q.squareSize()));

        // The runnable shows the swipe hint, so the swipe hint follows whenever CollectSame
        // invokes it.
        collectSame = new CollectSame(new Runnable() {
            @Override
            public void run() {
                swipeAnywhere.show();
            }
        });
        teacher.addChild(collectSame.visible(false).alpha(0));

        collectStars = new MoreStars();
        teacher.addChild(collectStars.visible(false).alpha(0));

        usePower = new UsePower();
        teacher.addChild(usePower.visible(false).alpha(0).centerY(Q.height() - (Q.offsetY() + 5f) * Q.squareSize()));

        carefully = new Carefully();
        teacher.addChild(carefully.visible(false).alpha(0));

        addChild(finalWindow);
        // Also called again in before(), so the window is reset on every level entry, not only at
        // construction.
        finalWindow.before();
        scores.clickable(false);
        addChild(scores);

        // Both combo labels stay visible at alpha 0 and only appear through the animations in
        // showCombo. The super label sits two squares lower and 80 pixels further down.
        addChild(combo.visible(true).alpha(0).centerXToParentCenterX().centerY(Q.height() - (Q.offsetY() + 5f) * Q.squareSize()));
        addChild(comboSuper.visible(true).alpha(0).centerXToParentCenterX().centerY(Q.height() - (Q.offsetY() + 3f) * Q.squareSize() - 80f));
    }

    /**
     * The first press pauses and opens the pause window. A second press while paused leaves to the
     * bucket screen, which can cost a life.
     */
    @Override
    public void menu() {
        if (paused) backToBuckets();
        else {
            Controller.glass.menu();
            finalWindow.pause();
            paused = true;
        }
    }

    /**
     * While the final window is hidden, each press closes one showing hint, checked in the order
     * swipe, power, collect-same, stars, and returns without leaving. The Carefully hint is
     * popped, not hidden, and does not return, so that press goes on to the pause or leave step.
     */
    @Override
    public boolean back() {
        if (!finalWindow.visible()) {
            if (swipeAnywhere.alpha() > 0
                    && swipeAnywhere.visible()) {
                swipeAnywhere.hide();
                return true;
            } else if (usePower.alpha() > 0
                    && usePower.visible()) {
                usePower.hide();
                return true;
            } else if (collectSame.visible()
                    && collectSame.alpha() > 0) {
                collectSame.hide();
                return true;
            } else if (collectStars.visible()
                    && collectStars.alpha() > 0) {
                collectStars.hide();
                return true;
            } else if (carefully.visible()
                    && carefully.alpha() > 0) {
                carefully.pop();
            }
        }

        // While paused, the final window handles back itself and the game is not left.
        if (paused) {
            finalWindow.back();
            return true;
        }

        // Otherwise back leaves the level, and it always returns true, so the press is always
        // consumed.
        backToBuckets();
        return true;
    }

    /**
     * Steps is a float, so leaving within the first 3 steps costs no life. Once the win or lost
     * screen shows, the game has ended, and leaving it costs no life either.
     */
    public boolean isPlayedEnoughToLoseLife() {
        return steps > 3 && !finalWindow.ended();
    }

    public void backToBuckets() {
        // The life loss and the GAMEBACK event happen together. Leaving early, or after the end,
        // records neither.
        if (isPlayedEnoughToLoseLife()) {
            Controller.addLives(-1);
            Controller.glass.refreshLives();

            Controller.analytics.event("GAMEBACK",
                    AnalyticsProperty.p("LEVEL", level.ID),
                    AnalyticsProperty.p("STARS", getPrizes()),
                    AnalyticsProperty.p("STEPS", steps),
                    AnalyticsProperty.p("SCORE", score),
                    AnalyticsProperty.p("TIME", ptime));
        }

        // Runs on every exit, whether or not a life was taken.
        Controller.gameToBucket();
    }

    /**
     * Shows the win screen directly, without checking isWin.
     */
    public void skipLevel() {
        finalWindow.win();
    }

    @Override
    public void before(Map<String, Object> params) {
        // Clears every hint and any pending teacher animation so nothing shown in the previous
        // level carries over.
        teacher.alpha(1).removeAllActions();
        swipeAnywhere.visible(false).alpha(0);
        collectSame.visible(false).alpha(0);
        collectStars.visible(false).alpha(0);
        usePower.visible(false).alpha(0);
        carefully.visible(false).alpha(0);

        level = Controller.getCurrentLevel();
        bucket = Controller.getCurrentBucket();

        System.out.println("Level: " + level.ID);
        System.out.println("Bucket: " + bucket.ID);

        colors = level.COLORS.length;

        setBG(level.BG_COLOR);
        finalWindow.before();

        // Stops animations left from the previous level before createTask is started.
        Action.clearActions(this);

        setTask(createTask);

        // Only the multiplier and prize count reset here. score, steps and ptime are not touched,
        // and resetScore resets the score separately.
        endMulti();
        prises = 0;
    }

    /**
     * At most one hint starts, the first branch whose progress state matches. The stars hint needs
     * this level to be among the children of the last level without stars.
     */
    @Override
    public void activationFinished() {
        Controller.analytics.event("GAME_START",
                AnalyticsProperty.p("LEVEL", String.valueOf(level.ID)),
                AnalyticsProperty.p("STARS", String.valueOf(getPrizes())),
                AnalyticsProperty.p("STEPS", String.valueOf(steps)),
                AnalyticsProperty.p("SCORE", String.valueOf(score)),
                AnalyticsProperty.p("TIME", U.format(ptime)));

        if (Progress.progress() == ProgressStatus.TUTORIAL
                && level.ID == Progress.swipeTutorialLevel()) {
            collectSame.pop();
        } else if (Progress.progress() == ProgressStatus.CUBI_TUTORIAL) {
            usePower.show();
        } else if (Progress.progress() == ProgressStatus.STARS_TUTORIAL
                && Jsons.level(Progress.lastWithoutStarsLevel()).CHILDREN.contains(level)) {
            collectStars.pop();
        } else if (Progress.progress() == ProgressStatus.HEARTS_TUTORIAL) {
            carefully.pop();
        }
    }

    public void wasSwipe() {
        if (swipeAnywhere.visible()) {
            swipeAnywhere.hide();
        }
        if (usePower.visible()) {
            usePower.hide();
        }
    }

    /**
     * While paused, time, the frame counter and the current task all freeze.
     */
    @Override
    public void act(float delta) {
        if (!paused) {
            ptime += delta;
            changes++;
            if (currentTask != null) {
                currentTask.act(delta);
            }
        }
    }

    @Override
    public boolean touchDown(float x, float y) {
        // A touch is claimed only when unpaused, when inputTask is current and when inputTask
        // accepts the point. Drag and release below go to inputTask without these checks.
        if (!paused
                && currentTask == inputTask
                && inputTask.down(stageToLocalX(x), stageToLocalY(y))) {
            return true;
        }
        return false;
    }

    @Override
    public void touchDrag(float x, float y, float lastX, float lastY) {
        inputTask.move(stageToLocalX(x), stageToLocalY(y));
    }

    @Override
    public void touchUp(float x, float y) {
        inputTask.up(stageToLocalX(x), stageToLocalY(y));
    }

    /**
     * reset() may return a different task to run instead. The method recurses until some task's
     * reset() returns itself, and that task becomes current. If A.reset() returns B and B.reset()
     * returns B, B is current. A null argument leaves currentTask unchanged.
     */
    public void setTask(Task task) {
        if (task == null) return;

        Task nTask = task.reset();
        if (nTask != task) {
            setTask(nTask);
        } else {
            currentTask = task;
        }
    }

    public boolean isWin() {
        return score >= level.POINTS_TO_WIN;
    }

    /**
     * Also empties the progress bar and ends the combo run.
     */
    public void resetScore() {
        score = 0;
        Controller.setProgress(0);
        endMulti();
    }

    public void consumePrize(Square square) {
        prises++;
        // The star graphic pops only when stars are enabled and the square resolves to a star. The
        // prize is counted either way.
        if (Progress.progress().starsEnabled()) {
            Star consume = stars.resolveStar(square);
            if (consume != null) {
                consume.visible(false);
                Controller.popStar(consume.centerX(), consume.centerY());
            }
        }
    }

    public int getPrizes() {
        return prises;
    }

    public int addScore(int points, int x, int y) {
        // Positive points lose 2, with a floor of 1, and are multiplied by the raised multiplier.
        // With points 5 twice in a row, the first adds 3*1 = 3 and the second 3*2 = 6. The label
        // shows points*100. From the seventh consecutive scoring on, each call also grants a combo
        // bonus.
        if (points > 0) {
            points -= 2;

            if (points <= 0) {
                points = 1;
            }

            addMulti();
            score += points * multi;
            showCombo(multi);

            showScore(points * 100, multi, x, y);

            if (multi >= 7) {
                addComboBonus(x, y);
            }
        } else {
            // Zero or negative points are tripled, the score is floored at 0 and the run ends
            // after the label is shown. With a score of 4 and points -2, the score goes 4 - 6 → 0
            // and the label shows -600.
            points *= 3;
            score += points;
            if (score < 0) {
                score = 0;
            }
            showScore(points * 100, multi, x, y);
            endMulti();
        }

        // Fraction toward the win threshold, for example 30/100 = 0.3. It goes above 1 once the
        // score passes POINTS_TO_WIN.
        Controller.setProgress(score * 1.0f / level.POINTS_TO_WIN);
        // Returns 0 after a penalty, otherwise the new run length.
        return multi;
    }

    private void addMulti() {
        multi++;
    }

    public void endCycle() {
        endMulti();
    }

    public void endMulti() {
        multi = 0;
    }


    /**
     * The score parameter shadows the field and is only the label value. The grid cell is clamped
     * to columns 1..sizeX-2 and rows 2..sizeY-2, then moved up one row. With sizeX 8, x = 7
     * becomes 6.
     */
    public void showScore(int score, int multi, int x, int y) {
        if (x < 1) {
            x = 1;
        }

        if (x > Q.sizeX() - 2) {
            x = Q.sizeX() - 2;
        }

        if (y < 2) {
            y = 2;
        }

        if (y > Q.sizeY() - 2) {
            y = Q.sizeY() - 2;
        }

        y--;

        // A + appears only for positive values and " xN" only when multi ≥ 2, so 300 with multi 2
        // reads "+300 x2".
        TextActor actor = Controller.textMaker.normal(((score > 0) ? "+" : "") + score + ((multi >= 2) ? (" x" + multi) : ""));
        actor.x(x * Q.squareSize());
        // Grid rows count downward, so the screen y is flipped from the top: height - (row +
        // offsetY) * squareSize.
        actor.y(Q.height() - (y + Q.offsetY()) * Q.squareSize());
        actor.addAction(ShowAndDisappearAction.forNumber(1f / Q.beatRatio(), actor));
        scores.addChild(actor);
    }

    /**
     * Uses the same clamp as showScore without the one-row shift. Every call grants one cubi,
     * plays the purchase animation and sound, and logs COMBO_BONUS.
     */
    public void addComboBonus(int x, int y) {
        if (x < 1) {
            x = 1;
        }

        if (x > Q.sizeX() - 2) {
            x = Q.sizeX() - 2;
        }

        if (y < 2) {
            y = 2;
        }

        if (y > Q.sizeY() - 2) {
            y = Q.sizeY() - 2;
        }

        UserData.addCubies(1);

        Controller.glass.storeActor.buyAnimations.showBuyCubi(x * Q.squareSize(), Q.height() - (y + Q.offsetY()) * Q.squareSize(), 0);
        Controller.soundService.play(SoundType.bonusReceived);

        Controller.analytics.event("COMBO_BONUS",
                AnalyticsProperty.p("LEVEL", String.valueOf(level.ID)),
                AnalyticsProperty.p("STARS", String.valueOf(getPrizes())),
                AnalyticsProperty.p("STEPS", String.valueOf(steps)),
                AnalyticsProperty.p("SCORE", String.valueOf(score)),
                AnalyticsProperty.p("TIME", U.format(ptime)));
    }

    /**
     * Runs of 1 show nothing. The grow delay depends on how far the label has shrunk: scale ≥ 1
     * gives 0, scale ≤ 0.8 gives 0.3, and in between it scales linearly, so 0.9 gives 0.1*0.3/0.2
     * = 0.15. Clearing the actions first cancels the pending hide, so repeated combos keep the
     * label up.
     */
    public void showCombo(int combo) {
        if (combo < 2) return;

        Action.clearActions(this.combo);
        float delay0;
        if (this.combo.scaleX() >= 1) {
            delay0 = 0;
        } else if (this.combo.scaleX() <= 0.8) {
            delay0 = 0.3f;
        } else {
            delay0 = (1f - this.combo.scaleX()) * 0.3f / 0.2f;
        }
        float scale0 = this.combo.scaleX() >= 1 ? 1 : this.combo.scaleX();
        float time0 = delay0 + 0.3f;
        this.combo.addDistinctAction(new Bulb(time0, scale0, 1, 1.08f, this.combo.alpha(), delay0 / 0.6f));
        // The label starts fading 1 second after its grow animation ends.
        this.combo.addAction(new Delayed(time0 + 1) {
            @Override
            public void act() {
                Action.hide(GameActor.this.combo, 1);
            }
        });
        // Runs of 3 or more also animate the super label the same way and play the super-combo
        // sound instead of the normal one.
        if (combo >= 3) {
            Action.clearActions(this.comboSuper);
            float delay1;
            if (this.comboSuper.scaleX() >= 1) {
                delay1 = 0;
            } else if (this.comboSuper.scaleX() <= 0.8) {
                delay1 = 0.3f;
            } else {
                delay1 = (1f - this.comboSuper.scaleX()) * 0.3f / 0.2f;
            }
            float scale1 = this.comboSuper.scaleX() >= 1 ? 1 : this.comboSuper.scaleX();
            float time1 = delay1 + 0.3f;
            this.comboSuper.addDistinctAction(new Bulb(time1, scale1, 1, 1.08f, this.comboSuper.alpha(), delay1 / 0.6f));
            this.comboSuper.addAction(new Delayed(time1 + 1) {
                @Override
                public void act() {
                    Action.hide(GameActor.this.comboSuper, 1);
                }
            });
            Controller.soundService.play(SoundType.superCombo);
        } else {
            Controller.soundService.play(SoundType.combo);
        }
    }

    /**
     * Cancels any pending grow or hide, then fades both labels over 3 beats.
     */
    public void hideCombo() {
        Action.clearActions(combo);
        Action.clearActions(comboSuper);
        Action.hide(this.combo, 3f / Q.beatRatio());
        Action.hide(this.comboSuper, 3f / Q.beatRatio());
    }

    /**
     * Dynamic squares are gathered into a list first and then hidden together by one action
     * lasting 3 beats.
     */
    public void removeDynamic() {
        List<Square> removed = new ArrayList<Square>();
        for (Square square : squares.squaresIterable()) {
            if (square.status == Square.DYNAMIC) {
                removed.add(square);
            }
        }
        addAction(new HideSquaresAction(3f / Q.beatRatio(), removed));
    }

    public void usePower() {
        // The power fires only when the cubi feature is unlocked and the user owns a cubi. The
        // power hint closes whether or not it fired.
        if (Progress.progress().cubiEnabled()
                && UserData.hasCubi()) {
            inputTask.forceRemoveRandom();
            Controller.analytics.event("USE_POWER",
                    AnalyticsProperty.p("LEVEL", String.valueOf(level.ID)),
                    AnalyticsProperty.p("STARS", String.valueOf(getPrizes())),
                    AnalyticsProperty.p("STEPS", String.valueOf(steps)),
                    AnalyticsProperty.p("SCORE", String.valueOf(score)),
                    AnalyticsProperty.p("TIME", U.format(ptime)));
        }
        if (usePower.visible()
                && usePower.alpha() > 0) {
            usePower.hide();
        }
    }

    public void replaceStar(int position) {
        finalWindow.replaceStar(position);
    }

    public Actor getStar(int position) {
        return finalWindow.getStar(position);
    }

    public void hidePrize() {
        finalWindow.hidePrize();
    }

    public Actor teacher() {
        return teacher;
    }
}
