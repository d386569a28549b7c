/*
 * Drives the level tree from a game saved at STARS_INTRODUCED: it opens the tree from the menu,
 * scrolls the bucket list and back, opens a bucket's branch, taps levels, then backs out to the
 * menu. Private fields of the tree, branch and list are read through Game.field, and each position
 * or draw check runs inside game.render. Steps depend on one another in order: the branch opened
 * for bucket 4 is the one whose levels are tapped, and the four back presses unwind game, branch
 * and tree.
 */
package com.bravetor.cruscubi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actors.screens.Branch;
import com.bravetor.cruscubi.components.actors.screens.helper.BranchBucket;
import com.bravetor.cruscubi.components.actors.screens.helper.ScrollableBuckets;
import com.bravetor.cruscubi.components.actors.screens.helper.TreeBucket;
import com.bravetor.cruscubi.files.Jsons;
import com.bravetor.cruscubi.levels.Bucket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TreeTest {

    /**
     * Each helper looks up the field afresh on every call rather than caching it.
     */
    private static ScrollableBuckets list() {
        return Game.field(Controller.tree, "scrollableBuckets");
    }

    private static Branch branch() {
        return Game.field(Controller.tree, "branch");
    }

    /**
     * The button map is keyed by the Bucket that Jsons.bucket returns for the ID, so an ID with no
     * button yields null.
     */
    private static TreeBucket button(int bucketID) {
        Map<Bucket, TreeBucket> buttons = Game.field(list(), "buttons");
        return buttons.get(Jsons.bucket(bucketID));
    }

    @Test
    public void treeScrollsOpensOpenBucketsAndLevelsAndBacksOut() {
        try (Game game = Game.withState("STARS_INTRODUCED")) {
            game.tap(() -> Game.field(Controller.menu, "play"));
            game.waitFor(() -> Game.shows(Controller.tree));

            float start = game.render(() -> list().y());
            // Drags 400 pixels along x = 270, from y 300 to 700. The check that follows needs
            // start <= scrolled <= 0, for example start -900 and scrolled -500.
            game.swipe(270, 300, 270, 700);
            // Waits before reading y again, so the value read is the one after the drag's pause.
            game.pause(1500);
            float scrolled = game.render(() -> list().y());
            assertNotEquals(start, scrolled, 0.5f);
            assertTrue(scrolled <= 0f && scrolled >= start);
            // The reverse drag must bring the list back to within 0.5 of its first position.
            game.swipe(270, 700, 270, 300);
            game.pause(1500);
            assertEquals(start, game.render(() -> list().y()), 0.5f);

            // Bucket 5 must leave the branch hidden 800 ms after the tap; bucket 4, next, must
            // open it.
            game.tapLevel(() -> button(5), null);
            game.pause(800);
            assertFalse(game.render(() -> branch().visible()));

            game.tapLevel(() -> button(4), null);
            // Both conditions are needed: the branch is visible and the controller's current
            // bucket is 4.
            game.waitFor(() -> branch().visible() && Controller.getCurrentBucket().ID == 4);
            game.pause(1000);
            // Turned, as while a branch opens or closes, every piece of the drawing turns about
            // one point.
            List<float[]> pivots = game.render(() -> {
                BranchBucket bucket = Game.field(branch(), "branchBucket");
                List<float[]> points = new ArrayList<>();
                Field batch = Actor.class.getDeclaredField("batch");
                batch.setAccessible(true);
                Object drawing = batch.get(bucket);
                SpriteBatch recorder = new SpriteBatch() {
                    @Override
                    public void draw(TextureRegion region, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
                        points.add(new float[]{x + originX, y + originY});
                    }
                };
                batch.set(bucket, recorder);
                float rotation = bucket.rotation();
                bucket.rotation(90);
                bucket.drawElse();
                // The rotation and the real batch are put back before returning, so later frames
                // draw with the game's own state.
                bucket.rotation(rotation);
                batch.set(bucket, drawing);
                recorder.dispose();
                return points;
            });
            // Every recorded pivot must match the first to within 0.01.
            for (float[] pivot : pivots) {
                assertArrayEquals(pivots.get(0), pivot, 0.01f);
            }

            // Tapping level 175 must leave the tree as the current screen after 1500 ms; tapping
            // level 135 must open the game on level 135.
            game.tapLevel(() -> Game.field(branch(), "branchBucket"), 175);
            game.pause(1500);
            assertEquals(Controller.tree, Controller.current);

            game.tapLevel(() -> Game.field(branch(), "branchBucket"), 135);
            game.waitFor(() -> Game.shows(Controller.gameActor));
            assertEquals(135, Controller.gameActor.level.ID);

            game.pause(500);
            // Two back presses lead from the game to the tree with the branch still open. The
            // third closes the branch, and the fourth returns to the menu, each confirmed before
            // the next.
            game.back();
            game.pause(1000);
            game.back();
            game.waitFor(() -> Game.shows(Controller.tree) && branch().visible());
            game.back();
            game.waitFor(() -> !branch().visible());
            game.back();
            game.waitFor(() -> Controller.current == Controller.menu);
        }
    }
}
