/*
 * Runs the level-tree screen, switching between a scrollable list of level buckets and a Branch
 * view of one bucket, under a fixed two-row strip of squares. before picks the view: with data it
 * opens the Branch on the bucket named in the map, or Controller's current bucket, along with the
 * level to animate; without data it shows the list. Clicking a bucket stores it in Controller,
 * hides it in the list and starts the Branch's enlarge animation from the click point. The return
 * is split into bucketToTreeBefore, which restores the list and reports the bucket's position, and
 * bucketToTreeAfter, which hides the Branch and fades the list back in.
 */
package com.bravetor.cruscubi.components.actors.screens;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actions.control.Delayed;
import com.bravetor.cruscubi.components.actions.control.Timed;
import com.bravetor.cruscubi.components.actors.fullscreen.Background;
import com.bravetor.cruscubi.components.actors.fullscreen.StageActor;
import com.bravetor.cruscubi.components.actors.screens.helper.Position;
import com.bravetor.cruscubi.components.actors.screens.helper.ScrollableBuckets;
import com.bravetor.cruscubi.components.actors.square.Squares;
import com.bravetor.cruscubi.components.actors.teacher.ClickToOpen;
import com.bravetor.cruscubi.files.Jsons;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.sound.SoundType;
import com.bravetor.cruscubi.files.teacher.Progress;
import com.bravetor.cruscubi.files.teacher.ProgressStatus;
import com.bravetor.cruscubi.levels.Bucket;
import com.bravetor.cruscubi.levels.Level;

import java.util.Map;

public class Tree extends StageActor {
    /**
     * Keys of the map passed to before. Values are read as Integer, and a missing key yields null.
     */
    public static final String ANIMATION_LEVEL_ID_KEY = "ANIMATION_LEVEL_ID_KEY";
    public static final String BUCKET_ID_KEY = "BUCKET_ID_KEY";

    private final Squares topSquares = new Squares();
    /**
     * These stay null unless before receives data, and are overwritten on each such call.
     */
    private Integer animationLevelID = null;
    private Integer bucketID = null;

    private final ScrollableBuckets scrollableBuckets;
    private final Branch branch;

    private final ClickToOpen clickToOpen;

    public Tree(Background backgroundDefault) {
        super(backgroundDefault);

        initTopSquares();

        // down reads clickToOpen only when a press happens, after the constructor has assigned it,
        // so touching the list hides the hint.
        scrollableBuckets = new ScrollableBuckets(new ScrollableBuckets.ClickHandler() {
            @Override
            public void down() {
                clickToOpen.hide();
            }

            @Override
            public void clicked(float x, float y, Bucket bucket) {
                Controller.setCurrentBucket(bucket);
                treeToBucket(x, y, bucket);
            }
        }).init();
        addChild(scrollableBuckets);

        Background backgroundTree = new Background(false,
                Regions.region("bg_play0"),
                Regions.region("bg_play1"),
                Regions.region("bg_play2"),
                Regions.region("bg_play3")
        );

        // The Branch uses its own four-region background and starts hidden. The bucket list is
        // shown by default.
        branch = new Branch(this, backgroundTree);
        branch.visible(false);
        addChild(branch);

        addChild(topSquares);

        clickToOpen = new ClickToOpen(true);

        // The hint is placed 500 units past the Y of bucket 1's list position and starts hidden.
        float y = scrollableBuckets.findPosition(1).Y + 500f;
        addChild(clickToOpen.y(y).visible(false));
    }

    @Override
    public void before(Map<String, Object> data) {
        if (data != null) {
            branch.visible(true);
            scrollableBuckets.visible(false);
            animationLevelID = (Integer) data.get(ANIMATION_LEVEL_ID_KEY);
            bucketID = (Integer) data.get(BUCKET_ID_KEY);

            // An absent BUCKET_ID_KEY falls back to the bucket stored by the last click.
            Bucket bucket = bucketID != null ? Jsons.bucket(bucketID) : Controller.getCurrentBucket();

            branch.prepareBucket(bucket, animationLevelID);
        } else {
            scrollableBuckets.visible(true);
            scrollableBuckets.before();
            branch.visible(false);
        }
        // The hint is hidden on every entry; only bucketToTreeAfter shows it.
        clickToOpen.visible(false);
    }

    @Override
    public boolean back() {
        if (branch.visible()) {
            branch.back(false);
        } else {
            Controller.treeToMenu();
        }
        // Always reports the back press as handled, in either view.
        return true;
    }

    @Override
    public void menu() {
        back();
    }

    /**
     * The clicked bucket is hidden in the list while the Branch animates from the click point.
     */
    private void treeToBucket(float x, float y, Bucket bucket) {
        scrollableBuckets.hideBucket(bucket);
        branch.showTreeToBucketAnimation(x, y, bucket);
        Controller.soundService.play(SoundType.bucketEnlarge);
    }

    public void hideScrollableBuckets() {
        scrollableBuckets.visible(false);
    }

    public Position bucketToTreeBefore(Bucket bucket) {
        scrollableBuckets.removeAllActions(); // stop possible previous calls and restore
        scrollableBuckets.visible(true);
        scrollableBuckets.before();
        scrollableBuckets.hideBucketAndClosedChildren(bucket);
        // Progress is recomputed from UserData so the displayed percentage reflects levels just
        // played.
        Controller.setProgress(UserData.getProgressInPercents());

        Controller.soundService.play(SoundType.bucketDecrease);

        // Gives the caller the bucket's position in the list.
        return scrollableBuckets.findPosition(bucket.ID);
    }

    public void bucketToTreeAfter(Bucket bucket) {
        // Clears actions left from bucketToTreeBefore or an earlier return before new ones are
        // queued.
        scrollableBuckets.removeAllActions();
        branch.visible(false);
        scrollableBuckets.showBucket(bucket);

        // Over 0.5 the overlay alpha rises with percent from 0 to 1.
        scrollableBuckets.addAction(new Timed(.5f) {
            @Override
            public boolean percentAct(float percent) {
                scrollableBuckets.setOverlayAlpha(percent);
                return false;
            }
        });

        // show new buckets if there are some
        if (scrollableBuckets.hasHidden()) {
            // The 0.5 delay matches the fade above, so new buckets appear after it ends. The first
            // time, progress moves to TREE_AVAILABLE and the hint is shown once.
            scrollableBuckets.addAction(new Delayed(0.5f) {
                @Override
                public void act() {
                    scrollableBuckets.showAndRefreshHiddenBuckets();
                    if (!Progress.progress().treeEnabled()) {
                        Progress.progress(ProgressStatus.TREE_AVAILABLE);
                        clickToOpen.show();
                    }
                }
            });
        }

        // Shown only once, after the final level is won; thankYouShowed stops it from repeating.
        if (UserData.levelStatus(Progress.FINAL_LEVEL_ID).isWin() && !Progress.wasThankYou()) {
            Controller.glass.showThankYouWindow();
            Progress.thankYouShowed();
        }
    }

    public void replacePrize(Level level) {
        branch.replacePrize(level);
    }

    public Position findLevelPosition(int levelID) {
        return branch.findLevelPosition(levelID);
    }

    private void initTopSquares() {
        // The palette differs from the menu grid's, and the strip has just two rows.
        int[] colorOrder = { 2, 6, 14, 17, 1, 3, 12, 10 };

        topSquares.refresh(Q.sizeX(), 2);
        topSquares.sizeX = Q.sizeX();
        topSquares.sizeY = 2;

        topSquares.y(Q.height());

        // each row starts six colors further in the color order
        for (int j = 0, k = 3; j < 2; j++, k = (k + 6) % 8) {
            // Trace: row 0 starts at colorOrder[3] = 17, and row 1 at index (3 + 6) % 8 = 1, which
            // is 6.
            for (int i = 0, l = k; i < Q.sizeX(); i++, l = (l + 1) % 8) {
                // Every strip square gets level Square.BLACK.
                topSquares.set(i, j, new Square(colorOrder[l], Square.BLACK, i, j, i * Q.squareSize(), j * Q.squareSize()));
                topSquares.get(i, j).alpha = 1;
            }
        }
        topSquares.prepareShadows();
    }

    public void bucketToTree() {
        // Passes true, unlike back(), which passes false to the same branch method.
        branch.back(true);
    }
}
