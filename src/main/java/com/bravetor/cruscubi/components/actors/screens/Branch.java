/*
 * Shows one level bucket full-screen over a colored background and animates between that view and
 * the tree of buckets. The constructor stacks the background, the main bucket, a hidden overlay
 * bucket and a click hint, then loads the next bucket from progress. showTreeToBucketAnimation
 * zooms a bucket out of the tree to the screen center, and back shrinks it again and hands control
 * to the tree after the same duration. replacePrize fades a gray-only overlay over the bucket
 * after a level changes. Each path sets Controller's current bucket, which updateBucketProgress
 * reads to publish the average completion.
 */
package com.bravetor.cruscubi.components.actors.screens;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.U;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.ColorShade;
import com.bravetor.cruscubi.components.actions.animation.timed.Appear;
import com.bravetor.cruscubi.components.actions.animation.timed.Move;
import com.bravetor.cruscubi.components.actions.control.Delayed;
import com.bravetor.cruscubi.components.actions.control.Timed;
import com.bravetor.cruscubi.components.actors.fullscreen.Background;
import com.bravetor.cruscubi.components.actors.screens.helper.BranchBucket;
import com.bravetor.cruscubi.components.actors.screens.helper.Position;
import com.bravetor.cruscubi.components.actors.teacher.ClickToOpen;
import com.bravetor.cruscubi.files.Jsons;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.sound.SoundType;
import com.bravetor.cruscubi.files.teacher.Progress;
import com.bravetor.cruscubi.levels.Bucket;
import com.bravetor.cruscubi.levels.Level;
import com.bravetor.cruscubi.levels.LevelStatus;

public class Branch extends Actor {

    final private Background background;
    private final Tree tree;

    /**
     * The main bucket's callback hides the tutorial click hint; the overlay bucket gets no
     * callback.
     */
    private final BranchBucket branchBucket = new BranchBucket(new Runnable() {
        @Override
        public void run() {
            clickToOpen.hide();
        }
    });

    /**
     * Second bucket used only by replacePrize as a fading layer; the constructor makes it
     * unclickable so taps are not taken by it.
     */
    private final BranchBucket animationOverlay = new BranchBucket(null);
    private final ClickToOpen clickToOpen = new ClickToOpen();

    public Branch(Tree tree, Background background) {
        this.background = background;
        this.tree = tree;
        this.addChild(background);
        this.addChild(branchBucket);
        // The overlay and hint are initialized at declaration, so reset can already touch them
        // here even though they are added as children only afterwards, after branchBucket.
        prepareBucket(Jsons.bucket(Progress.nextBucket()), null);
        this.addChild(animationOverlay);
        animationOverlay.clickable(false);
        animationOverlay.visible(false);
        animationOverlay.alpha(0f);
        this.addChild(clickToOpen.y(Q.height() - 522 - Q.squareOffsetY()).visible(false));
        this.width(Q.width());
        this.height(Q.height());
        this.clickable(true);
    }

    /**
     * Shows a bucket at once at full scale with no animation; clearing actions first stops a
     * running zoom or a pending hand-off from back from acting on the new bucket.
     */
    public void prepareBucket(final Bucket bucket, Integer colors) {
        removeAllActions();
        Controller.setCurrentBucket(bucket);
        reset(bucket, colors);
        branchBucket.scale(1f);

        // Center the bucket on screen, shifted by its normalized offset
        final Position position = branchBucket.normalizedOffset();

        branchBucket.centerX(Q.width() / 2f + position.X);
        // Same target as the zoom in showTreeToBucketAnimation, so both paths end at one spot;
        // with height 1920 and square size 100 the center Y is 2170 plus the bucket's offset.
        branchBucket.centerY(Q.height() + Q.squareSize() * 5 / 2f + position.Y);

    }

    /**
     * The bucket starts at quarter scale at the given coordinates with its tree rotation; over 0.5
     * seconds a Move carries it to the center while the Timed action fades in the background,
     * unrotates and enlarges it.
     */
    public void showTreeToBucketAnimation(float bucketXCoord, float bucketYCoord, final Bucket bucket) {
        removeAllActions();
        branchBucket.removeAllActions();
        this.visible(true);
        background.alpha(0f);
        Controller.setCurrentBucket(bucket);
        reset(bucket, null);

        final float initialRotation = resolveRotation(bucket.rotation);
        branchBucket.rotation(initialRotation);

        Position position = branchBucket.normalizedOffset();

        branchBucket.scale(0.25f);
        branchBucket.x(bucketXCoord);
        branchBucket.y(bucketYCoord);

        branchBucket.addAction(new Move(
                Q.width() / 2f + position.X,
                Q.height() + Q.squareSize() * 5 / 2f + position.Y,
                0.5f
        ));
        addAction(new Timed(0.5f) {
            @Override
            public boolean percentAct(float percents) {
                background.alpha(percents);
                // Rotation runs from the tree angle at the start to 0 at the end; a HORIZONTAL
                // bucket goes -90, then -45 halfway, then 0.
                branchBucket.rotation((1f - percents) * initialRotation);

                // Rescaling would shift the bucket, so its center is read before and restored
                // after, keeping it on the path the Move sets.
                float centerX = branchBucket.centerX();
                float centerY = branchBucket.centerY();

                branchBucket.scale(U.intervalWeight(0.25f, 1f, percents));
                branchBucket.centerX(centerX);
                branchBucket.centerY(centerY);

                // The tree's buckets are hidden only on the final frame, so they stay visible
                // behind the fading background until the zoom is done.
                if (percents == 1.0f) {
                    tree.hideScrollableBuckets();
                }
                return false;
            }
        });
        updateBucketProgress();
    }

    /**
     * Hides the overlay and hint and drops their actions so leftovers of replacePrize or a
     * tutorial hint don't carry into the new bucket; the background shade follows the bucket's
     * heat.
     */
    private void reset(Bucket bucket, Integer colors) {
        animationOverlay.visible(false);
        animationOverlay.removeAllActions();
        clickToOpen.visible(false);
        clickToOpen.removeAllActions();
        branchBucket.visible(true);
        branchBucket.bucket = bucket;
        branchBucket.reset(bucket, colors);
        branchBucket.prepareEffects();
        updateBucketProgress();
        setBG(ColorShade.getByHeat(branchBucket.heat()).getIndex());
    }

    /**
     * Going back without forward while the tree is disabled skips the animation and returns to the
     * menu; every path returns true.
     */
    public boolean back(final boolean forward) {
        if (!(forward || Progress.progress().treeEnabled())) {
            Controller.treeToMenu();
            return true;
        }

        removeAllActions();
        branchBucket.removeAllActions();

        final float initialRotation = branchBucket.rotation();
        final float finalRotation = resolveRotation(branchBucket.bucket.rotation);

        final float initialScale = branchBucket.scaleX();
        final float initialAlpha = background.alpha();
        // Duration follows the background's current alpha, so an interrupted zoom reverses
        // proportionally: alpha 1 gives 0.5 seconds, alpha 0.4 gives 0.2.
        final float duration = initialAlpha * 0.5f;

        final Position position = tree.bucketToTreeBefore(branchBucket.bucket);

        // Vertical rotations swap the quarter-square offsets; with square size 100 the target is
        // X+100, Y+437.5 instead of X+137.5, Y+400.
        if (branchBucket.bucket.rotation == Bucket.Rotation.VERTICAL || branchBucket.bucket.rotation == Bucket.Rotation.REVERSE_VERTICAL) {
            branchBucket.addAction(new Move(
                    position.X + Q.squareSize() * 0.25f * 4,
                    position.Y + Q.squareSize() * 0.25f * 5.5f + Q.squareSize() * 3f,
                    duration
            ));
        } else {
            branchBucket.addAction(new Move(
                    position.X + Q.squareSize() * 0.25f * 5.5f,
                    position.Y + Q.squareSize() * 0.25f * 4 + Q.squareSize() * 3f,
                    duration
            ));
        }

        addAction(new Timed(duration) {
            @Override
            public boolean percentAct(float percents) {
                background.alpha(U.intervalWeight(initialAlpha, 0.0f, percents));
                branchBucket.rotation(U.intervalWeight(initialRotation, finalRotation, percents));
                float centerX = branchBucket.centerX();
                float centerY = branchBucket.centerY();
                branchBucket.scale(U.intervalWeight(initialScale, 0.25f, percents));
                branchBucket.centerX(centerX);
                branchBucket.centerY(centerY);
                return false;
            }
        });

        // Fires after the same duration as the shrink, so the tree takes over only once the bucket
        // has reached its tree size; the sound plays only on the forward path.
        addAction(new Delayed(duration) {
            @Override
            public void act() {
                tree.bucketToTreeAfter(branchBucket.bucket);
                if (forward) {
                    Controller.soundService.play(SoundType.closedOpen);
                }
            }
        });
        return true;
    }

    /**
     * VERTICAL and any rotation not listed map to 0 degrees.
     */
    private float resolveRotation(Bucket.Rotation rotation) {
        switch (rotation) {
            case HORIZONTAL:
                return -90f;
            case REVERSE:
                return +90f;
            case REVERSE_VERTICAL:
                return 180f;
            default:
                return 0f;
        }
    }

    /**
     * Averages the level percentages into a 0..1 value: two levels at 100 and 50 give 150 / 200 =
     * 0.75.
     */
    private void updateBucketProgress() {
        Bucket currentBucket = Controller.getCurrentBucket();
        float maxProgress = currentBucket.levels.size() * 100f;
        float goodProgress = 0f;
        for (Level level : currentBucket.levels) {
            goodProgress += UserData.getProgressInPercents(level);
        }
        float relativeProgress = goodProgress / maxProgress;
        Controller.setProgress(relativeProgress);
    }

    /**
     * The main bucket shows the new level state at once, while an overlay drawn with grays only is
     * placed at its position and fades in over 0.5 seconds; then the overlay is hidden and the
     * main bucket switches to grays.
     */
    public void replacePrize(final Level level) {
        branchBucket.showLevel(level);
        branchBucket.prepareEffects();
        animationOverlay.removeAllActions();
        animationOverlay.visible(true);
        animationOverlay.alpha(0f);
        animationOverlay.bucket = Controller.getCurrentBucket();
        animationOverlay.resetToGraysOnly();
        animationOverlay.x(branchBucket.x());
        animationOverlay.y(branchBucket.y());
        animationOverlay.addAction(new Appear(0.5f));
        // The break makes the sound play once however many levels are OPEN.
        for (Level bucketLevel : branchBucket.bucket.levels) {
            if (UserData.levelStatus(bucketLevel) == LevelStatus.OPEN){
                Controller.soundService.play(SoundType.closedOpen);
                break;
            }
        }
        animationOverlay.addAction(new Delayed(0.5f) {
            @Override
            public void act() {
                animationOverlay.visible(false);
                branchBucket.showGrays();
                branchBucket.prepareEffects();
            }
        });
        // Scheduled on Controller rather than on this actor, so this actor's removeAllActions
        // calls do not cancel it.
        Controller.addAbsoluteAction(new Delayed(0.5f) {
            @Override
            public void act() {
                // The hint appears only for the tutorial level and only the first time, since the
                // finished flag is set before showing it.
                if (level.ID == Progress.bucketTutorialLevel() && !Progress.wasBucketTutorial()){
                    Progress.bucketTutorialFinished();
                    clickToOpen.show();
                }
            }
        });
    }

    private Branch setBG(int index) {
        background.changeColor(index);
        return this;
    }

    public Position findLevelPosition(int ID) {
        return branchBucket.findPosition(ID);
    }
}
