/*
 * Shows every bucket as a small TreeBucket map inside one child actor and lets the player scroll
 * it vertically with inertia. init builds the miniatures and sets the scroll range from the
 * highest open bucket. touchDrag feeds a smoothed speed that act applies each frame, with friction
 * and soft braking near both ends, and act keeps y between getMinimumY and zero. touchDown and
 * touchUp turn a short, still tap on an open bucket into a ClickHandler call. A separate list of
 * invisible gray copies supports a hide-then-fade-in animation driven by
 * hideBucketAndClosedChildren, setOverlayAlpha and showAndRefreshHiddenBuckets.
 */
package com.bravetor.cruscubi.components.actors.screens.helper;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.U;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.Gamma;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actors.fullscreen.FullScreenActor;
import com.bravetor.cruscubi.files.Jsons;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.sound.SoundType;
import com.bravetor.cruscubi.levels.Bucket;
import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ScrollableBuckets extends FullScreenActor {

    /**
     * Longest press accepted as a tap, in System.nanoTime units (300 ms).
     */
    private static final long TIME_TO_PRESS = 300_000_000;
    /**
     * touchUp compares this against the squared displacement between touch down and touch up.
     */
    private static final float RADIUS_TO_PRESS = 50.0f;

    /**
     * One miniature per bucket; only these are hit-tested on touch.
     */
    private final Map<Bucket, TreeBucket> buttons = new HashMap<>();
    private Actor buttonsActor = new Actor();
    /**
     * Gray copies stacked on hidden buckets by addOverlay; an empty list means nothing is hidden
     * (see hasHidden).
     */
    private final ArrayList<TreeBucket> animationOverlay = new ArrayList<>();
    /**
     * Content height that may be scrolled into view; getMinimumY derives the lower scroll limit
     * from it.
     */
    private float openedHeight = 0;
    private long lastTime = 0;
    private float lastX = 0, lastY = 0;
    /**
     * speed is the per-frame shift subtracted from y in act; speedDownOffset, two squares, is how
     * close to a limit braking starts.
     */
    private float speed = 0, speedDownOffset;
    /**
     * Set by touchDrag and cleared by the next act, so friction and braking are skipped for a
     * frame that had a drag.
     */
    private boolean wasDrag = false;
    private TreeBucket clickedButton;

    private final ClickHandler clickHandler;

    public interface ClickHandler {
        void clicked(float x, float y, Bucket bucket);
        void down();
    }

    public ScrollableBuckets(ClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    public ScrollableBuckets init() {
        speedDownOffset = Q.squareSize() * 2;

        clickable(true);
        buttons.clear();
        height(0);
        TreeBucket openedButton = null;
        // Tracks the open bucket with the largest y, so the scroll range can be sized to reveal
        // it.
        for (Bucket bucket : Jsons.buckets()) {
            TreeBucket button = new TreeBucket(bucket).transformToSmall(false);
            if(button.y() > height()) {
                height(button.y());
            }
            if(UserData.isOpen(bucket)) {
                if (openedButton == null || button.y() > openedButton.y()) {
                    openedButton = button;
                }
            }

            buttons.put(bucket, button);
            buttonsActor.addChild(button);
        }

        buttonsActor.y(Q.squareSize()*3);
        addChild(buttonsActor);
        x(0);
        width(Q.width());
        // Replaces the height found in the loop; it must come before setOpenedHeightFromBucket,
        // which clamps against height().
        height(parentHeight() + 7*Q.squareSize());
        setOpenedHeightFromBucket(openedButton);
        // Starts at the lower scroll limit, which needs openedHeight set just above.
        y(getMinimumY());
        return this;
    }

    /**
     * Fades the bucket's existing squares to half-transparent white without rebuilding them.
     */
    public void hideBucket(Bucket bucket) {
        TreeBucket buck = buttons.get(bucket);
        for(Square square : buck.squaresIterable()) {
            square.color = Gamma.WHITE;
            square.alpha = 0.5f;
        }
    }

    public void showBucket(Bucket bucket) {
        // An explicit iterator lets matching overlays be removed during the scan without a
        // ConcurrentModificationException.
        Iterator<TreeBucket> iterator = animationOverlay.listIterator();
        while (iterator.hasNext()) {
            TreeBucket be = iterator.next();
            if(be.bucket == bucket) {
                be.detachSelf();
                iterator.remove();
            }
        }
        buttons.get(bucket).transformToSmall(false);
    }

    /**
     * Redraws the bucket, and each child whose root level is not won, in the hidden white style,
     * then stacks an invisible gray copy on each; later setOverlayAlpha calls fade those copies
     * in.
     */
    public void hideBucketAndClosedChildren(Bucket bucket) {
        Gdx.app.log("CRUS_CUBI", "hide and refresh bucket " + bucket.ID);
        TreeBucket buck = buttons.get(bucket);
        buck.transformToSmall(true);
        addOverlay(bucket);

        for(Bucket child : bucket.children) {
            if(!UserData.levelStatus(child.root).isWin()) {
                Gdx.app.log("CRUS_CUBI", "hide and refresh child bucket " + bucket.ID);
                buck = buttons.get(child);
                buck.transformToSmall(true);
                addOverlay(child);
            }
        }
    }

    private void addOverlay(Bucket bucket) {
        TreeBucket buck = new TreeBucket(bucket);
        buck.smallOnlyGray();
        buck.alpha(0);
        animationOverlay.add(buck);
        buttonsActor.addChild(buck);
    }

    /**
     * Rebuilds every overlaid bucket in its normal style and drops all overlays; a bucket overlaid
     * twice is simply rebuilt twice.
     */
    public void showAndRefreshHiddenBuckets() {
        for(TreeBucket buck : animationOverlay) {
            buttons.get(buck.bucket).transformToSmall(false);
            buck.detachSelf();
        }
        animationOverlay.clear();
    }

    public boolean hasHidden() {
        return !animationOverlay.isEmpty();
    }

    public void setOverlayAlpha(float alpha) {
        for(TreeBucket buck : animationOverlay) {
            buck.alpha(alpha);
        }
    }

    /**
     * Picks the open bucket with the largest fieldY, keeping the first one met on ties. It
     * prepares effects only for buttons whose y is below that bucket's y plus one screen height,
     * then resizes the scroll range. With no open bucket it changes nothing.
     */
    public void before() {
        TreeBucket opened = null;
        for (TreeBucket button: buttons.values()) {
            if (UserData.isOpen(button.bucket)) {
                if(opened == null) {
                    opened = button;
                }
                if(button.bucket.fieldY > opened.bucket.fieldY) {
                    opened = button;
                }
            }
        }
        if(opened == null) {
            return;
        }
        for (TreeBucket button: buttons.values()) {
            if(button.y() < opened.y() + Q.height()) {
                button.prepareEffects();
            }
        }
        setOpenedHeightFromBucket(opened);
    }

    /**
     * Example: with square size 40, a bucket at y 800, screen height 1000 and actor height 2000,
     * openedHeight is 800 + 480 = 1280, inside the [1000, 2000] clamp, so getMinimumY is -280. A
     * null bucket keeps the previous value.
     */
    private void setOpenedHeightFromBucket(TreeBucket bucket) {
        if(bucket == null) {
            return;
        }

        openedHeight = bucket.y() + Q.squareSize() * 12;
        if(openedHeight < Q.height()) {
            openedHeight = Q.height();
        }
        if(openedHeight > height()) {
            openedHeight = height();
        }
    }

    @Override
    public boolean touchDown(float x, float y) {
        // Reset so that a touch hitting no button cannot fire a button from an earlier touch on
        // release.
        clickedButton = null;
        lastTime = System.nanoTime();
        lastX = x;
        lastY = y;

        for (TreeBucket button : buttons.values()) {
            if (button.hit(x, y)) {
                clickedButton = button;
                break;
            }
        }
        clickHandler.down();
        return true;
    }

    @Override
    public void touchDrag(float x, float y, float bx, float by) {
        // Converts the drag step to stage units; steps under 2 in magnitude count as jitter and
        // add nothing.
        float delta = -(y - by)/getStageScaleY();
        if(delta < 2 && delta > -2)  {
            delta = 0;
        }
        // Averages old speed and new step equally: speed 10 with delta 6 gives 8.
        speed = speed * 20/40 + delta * 20/40;
        wasDrag = true;
    }

    @Override
    public void touchUp(float x, float y) {
        if(clickedButton == null) {
            return;
        }
        long stopTime = System.nanoTime();
        if(stopTime - lastTime > TIME_TO_PRESS) {
            return; //too long
        }
        if((x - lastX)*(x - lastX) + (y - lastY)*(y - lastY) > RADIUS_TO_PRESS) {
            return; //finger moved too much
        }
        if(!UserData.isOpen(clickedButton.bucket)) {
            Controller.soundService.play(SoundType.closedClick);
            return;
        }
        // Sums the offsets of the button, buttonsActor and this actor, giving the position in this
        // actor's parent space.
        clickHandler.clicked(clickedButton.x() + buttonsActor.x() + x(), clickedButton.y() + buttonsActor.y() + y(), clickedButton.bucket);
    }

    @Override
    public void act(float delta) {
        // Without a drag this frame, speed decays by 1/40. Within speedDownOffset of a limit while
        // moving toward it, speed is also scaled by the square root of the remaining fraction: 20
        // units left of 80 halves it.
        if(!wasDrag) {
            speed = speed * 39/40;
            if(U.difference(y(), getMinimumY()) < speedDownOffset) {
                if(speed>0) {
                    speed *= Math.sqrt(U.difference(y(), getMinimumY()) / speedDownOffset);
                }
            }
            if(U.difference(y(), getMaximumY()) < speedDownOffset) {
                if(speed<0) {
                    speed *= Math.sqrt(U.difference(y(), getMaximumY()) / speedDownOffset);
                }
            }
        }
        else {
            wasDrag = false;
        }
        // Clamping after the move keeps y within [getMinimumY, 0] even when speed overshoots.
        y(y() - speed);
        if(y() < getMinimumY()) {
            y(getMinimumY());
        }
        if(y() > getMaximumY()) {
            y(getMaximumY());
        }
    }

    private float getMinimumY() {
        return -openedHeight + Q.height();
    }

    private float getMaximumY() {
        return 0;
    }

    /**
     * Linear search by bucket ID that returns null when nothing matches; a null argument throws
     * when it is unboxed.
     */
    public Position findPosition(Integer bucket) {
        for (TreeBucket button : buttons.values()) {
            if (button.bucket.ID == bucket.intValue()) {
                return new Position(button.x() + x(), button.y() + y());
            }
        }
        return null;
    }
}
