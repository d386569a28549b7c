/*
 * A scene-graph node with its own list of child actors and list of actions, tied into a libGDX
 * scene2d Stage through a single root. initRoot wraps the root in a scene2d actor whose act runs
 * doAct down the tree and whose draw recomputes cached stage values with updateStagePosition
 * before drawing each node. It also adds a stage listener that hands each press to the topmost
 * clickable actor that takes it, and sends the drag and release to that same actor. Local
 * position, size, scale and alpha combine with the parent's to give stage values used for drawing,
 * hit tests and coordinate conversion.
 */
package com.bravetor.cruscubi.components;

import com.bravetor.cruscubi.Q;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.concurrent.CopyOnWriteArrayList;

public class Actor {
    /**
     * When true, doAct prints the class of each action that is still running.
     */
    private static boolean LOG_THINGS = false;


    private float width = 0.0f;
    private float height = 0.0f;
    private float x = 0.0f;
    private float y = 0.0f;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float alpha = 1.0f;
    private float rotation = 0.0f;
    private boolean visible = true;
    private boolean clickable = false;
    /**
     * When true the region is not drawn, but drawElse and the children still are.
     */
    private boolean hided = false;
    private boolean reverseX = false;
    private boolean reverseY = false;
    private TextureRegion region;

    /**
     * Copy-on-write so the tree and its actions can change while doAct, draw or tryTouchDown
     * iterate; each loop sees the list as it was when the loop began.
     */
    private final CopyOnWriteArrayList<Actor> actors = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Action> actions = new CopyOnWriteArrayList<>();
    private Actor parent = null;
    /**
     * Set only on a root by initRoot and dropped by detachSelf; the listener is kept beside it so
     * detachSelf can take it off the stage.
     */
    private com.badlogic.gdx.scenes.scene2d.Actor handler = null;
    private InputListener listener = null;

    /**
     * Remembered by draw so the protected draw overloads can reach it; detachSelf sets it to null,
     * after which they draw nothing.
     */
    private Batch batch = null;
    /**
     * Cached absolute values, accumulated from the root down by updateStagePosition.
     */
    private float stageX = 0.0f;
    private float stageY = 0.0f;
    private float stageWidth = 0.0f;
    private float stageHeight = 0.0f;
    private float stageScaleX = 1.0f;
    private float stageScaleY = 1.0f;
    private float stageAlpha = 1.0f;

    /**
     * Size starts at the region's pixel size; with null, width and height stay 0 and no region is
     * set.
     */
    public Actor(TextureRegion region) {
        if (region != null) {
            height(region.getRegionHeight());
            width(region.getRegionWidth());
            region(region);
        }
    }

    public Actor() {
        this(null);
    }

    /**
     * Detaches first so an actor is never both a child and a root, and an earlier handler and its
     * stage listener are dropped.
     */
    public void initRoot(Stage stage) {
        detachSelf();
        handler = new com.badlogic.gdx.scenes.scene2d.Actor() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The whole tree is recomputed every frame just before drawing, so changes made
                // during act show in the same frame.
                Actor.this.updateStagePosition();
                handler.setBounds(stageX, stageY, stageWidth, stageHeight);
                Actor.this.draw(batch);
            }

            @Override
            public void act(float delta) {
                Actor.this.doAct(delta);
            }
        };
        stage.addListener(listener = new InputListener() {
            private float lastX;
            private float lastY;
            private Actor actor;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false makes scene2d skip touchDragged and touchUp for this press, and a
                // press that nothing takes keeps the earlier one's actor, so actor is non-null in
                // both.
                Actor touched = Actor.this.tryTouchDown(event.getStageX(), event.getStageY());
                if (touched == null) return false;
                actor = touched;
                lastX = event.getStageX();
                lastY = event.getStageY();
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // The previous stage point is passed along so the touched actor can compute the
                // drag distance; both points are stage coordinates.
                actor.touchDrag(event.getStageX(), event.getStageY(), lastX, lastY);
                lastX = event.getStageX();
                lastY = event.getStageY();
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Goes to the actor that took the press, even when the release lands outside it.
                actor.touchUp(event.getStageX(), event.getStageY());
            }

        });
        stage.addActor(handler);
        // The root's scale on both axes is overwritten with Q.ratio(), replacing any scale set
        // earlier.
        scaleX(Q.ratio()).scaleY(Q.ratio());
        updateStagePosition();
        // This first bounds setting is replaced by the cached stage rectangle on the first draw.
        handler.setBounds(x(), y(), Q.stageWidth(), Q.stageHeight());
    }

    /**
     * An invisible actor skips its actions, its own act and every child, so a hidden subtree is
     * paused. Order each tick: actions, then act, then children.
     */
    private void doAct(float delta) {
        if (!visible()) return;
        for (Action action : getActions()) {
            // An action removed earlier in this tick, as removeAllActions does, is still in the
            // snapshot but no longer targets this actor, so it is skipped.
            if (action.target() != this) continue;
            if (action.act(delta)) removeAction(action);
            else if (LOG_THINGS) System.out.println("Acting: " + action.getClass().getSimpleName());
        }
        act(delta);
        for (Actor actor : getActors()) {
            actor.doAct(delta);
        }

    }

    /**
     * Takes the action out of any earlier owner's list first, so one instance is never listed by
     * two actors; reset runs on every add.
     */
    public void addAction(Action action) {
        if (action.target() != null) {
            //noinspection unchecked
            action.target().getActions().remove(action);
        }
        action.target(this);
        action.reset();
        getActions().add(action);
    }

    /**
     * Replaces actions of exactly the new action's class; instances of its subclasses or
     * superclasses stay.
     */
    public void addDistinctAction(Action action) {
        Action.clearActions(this, action.getClass());
        addAction(action);
    }

    /**
     * The caller picks the family to replace: every action of type or a subtype goes before the
     * new one is added.
     */
    public <A extends Action> void addDistinctExtendedAction(A action, Class<? super A> type) {
        Action.clearExtended(this, type);
        addAction(action);
    }


    public void removeAction(Action action) {
        getActions().remove(action);
        action.target(null);
    }

    /**
     * Targets are cleared before the list, so a doAct loop already walking its snapshot skips each
     * one by its target check.
     */
    public void removeAllActions() {
        for (Action action : actions) {
            action.target(null);
        }
        actions.clear();
    }

    /**
     * Children are searched from last to first, the reverse of draw order, so the one drawn on top
     * is offered the press first. A non-clickable or invisible actor blocks its whole subtree.
     * This actor tests itself only when no child takes the press, and a false from touchDown lets
     * the press fall through to siblings drawn beneath.
     */
    private Actor tryTouchDown(float x, float y) {
        if (!clickable() || !visible()) return null;
        for (int i = getActors().size() - 1; i >= 0; i--) {
            Actor actor = getActors().get(i).tryTouchDown(x, y);
            if (actor != null) return actor;
        }
        if (hit(x, y) && touchDown(x, y)) return this;
        return null;
    }

    /**
     * Inclusive on all four edges, ignores rotation, and uses cached stage bounds. Example: stageX
     * 10 and stageWidth 20 accept x from 10 to 30.
     */
    public boolean hit(float x, float y) {
        return !(x < stageX || y < stageY || x > stageX + stageWidth || y > stageY + stageHeight);
    }

    /**
     * Children draw after their parent, so they appear on top. They are visited even when this
     * actor is invisible or faded, but updateStagePosition has then set their stageAlpha to 0, so
     * the 0.01 test stops them drawing.
     */
    private void draw(Batch batch) {
        if (this.batch != batch) this.batch = batch;
        if (visible() && stageAlpha > 0.01f) {
            if (region() != null) {
                if (!hided()) {
                    draw(region(), stageX, stageY, stageWidth, stageHeight, rotation(), stageAlpha, reverseX(), reverseY());
                }
            }
            drawElse();
        }
        for (Actor actor : getActors()) {
            actor.draw(batch);
        }
    }

    protected boolean draw(TextureRegion region, float x, float y, float width, float height, float rotation, float alpha, boolean flipX, boolean flipY) {
        // Draws nothing without a batch, at alpha 0 or below, or when the rectangle lies wholly
        // outside 0..Q.stageWidth() by 0..Q.stageHeight(); the result says whether it drew.
        if (batch != null && alpha > 0 && x + width >= 0 && y + height >= 0 && x <= Q.stageWidth() && y <= Q.stageHeight()) {
            batch.setColor(1, 1, 1, alpha);
            // With origin 0,0, rotation turns about the bottom-left corner, and a scale of -1
            // mirrors about the left or bottom edge, so a region flipped on X covers x - width to
            // x.
            batch.draw(region, x, y, 0, 0, width, height, flipX ? -1 : 1, flipY ? -1 : 1, rotation);
            return true;
        }
        return false;
    }

    /**
     * Same culling, but rotation turns about originX, originY measured from x, y, and there is no
     * flipping.
     */
    protected boolean draw(TextureRegion region, float x, float y, float width, float height, float rotation, float originX, float originY, float alpha) {
        if (batch != null && alpha > 0 && x + width >= 0 && y + height >= 0 && x <= Q.stageWidth() && y <= Q.stageHeight()) {
            batch.setColor(1, 1, 1, alpha);
            batch.draw(region, x, y, originX, originY, width, height, 1, 1, rotation);
            return true;
        }
        return false;
    }

    protected boolean draw(TextureRegion region, float x, float y, float width, float height,
                           float rotation, float alpha) {
        return draw(region, x, y, width, height, rotation, alpha, false, false);
    }

    protected void draw(TextureRegion region, float x, float y, float width, float height,
                        float alpha) {
        draw(region, x, y, width, height, 0.0f, alpha);
    }

    protected Batch getBatch() {
        return batch;
    }

    /**
     * Position uses only the parent's accumulated scale, while size uses the accumulated scale
     * including this actor's own. Example: parent at stage 100,50 with stage scale 2; child x 10,
     * scaleX 1.5 and width 20 give stageX 120, stage scale 3 and stageWidth 60. It recurses into
     * every child, so calling it on the highest changed actor refreshes the whole subtree.
     */
    public void updateStagePosition() {
        if (parent() != null) {
            stageX = (x() * parent().stageScaleX) + parent().stageX;
            stageY = (y() * parent().stageScaleY) + parent().stageY;
            stageScaleX = parent().stageScaleX * scaleX();
            stageScaleY = parent().stageScaleY * scaleY();
            stageHeight = height() * stageScaleY;
            stageWidth = width() * stageScaleX;
            // An invisible or nearly transparent parent forces 0, hiding the whole subtree; a root
            // takes its own alpha regardless of its visible flag.
            if (parent().visible() && parent().stageAlpha > 0.01f)
                stageAlpha = parent().stageAlpha * alpha();
            else
                stageAlpha = 0.0f;
        } else {
            stageX = x();
            stageY = y();
            stageScaleX = scaleX();
            stageScaleY = scaleY();
            stageHeight = height() * stageScaleY;
            stageWidth = width() * stageScaleX;
            stageAlpha = alpha();
        }
        for (Actor actor : actors) {
            actor.updateStagePosition();
        }
    }

    /**
     * Detaching first also removes the actor as a root if it was one. Being added at the end puts
     * it on top when drawing and first in the touch search.
     */
    public void addChild(Actor actor) {
        actor.detachSelf();
        getActors().add(actor);
        actor.parent = this;
        actor.updateStagePosition();
    }

    /**
     * Afterwards position, size and scale fall back to the local values, as for a root; stageAlpha
     * keeps its last value.
     */
    public void detachSelf() {
        if (parent != null) {
            parent.getActors().remove(this);
            parent = null;
        }
        if (handler != null) {
            handler.getStage().removeListener(listener);
            handler.clear();
            handler.remove();
            handler = null;
        }
        batch = null;
        stageX = x();
        stageY = y();
        stageHeight = height();
        stageWidth = width();
        stageScaleX = scaleX();
        stageScaleY = scaleY();
    }

    /**
     * Each child takes itself out of this list, and the loop carries on over its snapshot.
     */
    public void removeAllChildren() {
        for (Actor actor : getActors()) {
            actor.detachSelf();
        }
    }

    public Actor parent() {
        return parent;
    }

    public float getStageX() {
        return stageX;
    }

    public float getStageY() {
        return stageY;
    }

    public float getStageWidth() {
        return stageWidth;
    }

    public float getStageHeight() {
        return stageHeight;
    }

    public float getStageScaleX() {
        return stageScaleX;
    }

    public float getStageScaleY() {
        return stageScaleY;
    }

    public float getStageAlpha() {
        return stageAlpha;
    }

    /**
     * Inverse of localToStageX, from cached values with no rotation. Example: stageX 120 and stage
     * scale 3 turn stage x 150 into local x 10.
     */
    public float stageToLocalX(float stageX) {
        return (stageX - this.stageX) / stageScaleX;
    }

    public float stageToLocalY(float stageY) {
        return (stageY - this.stageY) / stageScaleY;
    }

    public float localToStageX(float localX) {
        return localX * stageScaleX + this.stageX;
    }

    public float localToStageY(float localY) {
        return localY * stageScaleY + this.stageY;
    }


    /**
     * Centres within the parent's unscaled width, or Q.width() for a root, using this actor's
     * scaled width. Example: parent width 200, width 40 and scaleX 1.5 give x = (200 - 60) / 2 =
     * 70.
     */
    public Actor centerXToParentCenterX() {
        x(((parent != null ? parent.width() : Q.width()) - parentWidth()) / 2);
        return this;
    }

    /**
     * Uses the scaled width from parentWidth(). Example: centerX 100 with width 40 and scaleX 1.5
     * gives x = 100 - 30 = 70.
     */
    public Actor centerX(float centerX) {
        x(centerX - parentWidth() / 2);
        return this;
    }

    public Actor centerY(float centerY) {
        y(centerY - parentHeight() / 2);
        return this;
    }

    public float centerX() {
        return x() + parentWidth() / 2;
    }

    public float centerY() {
        return y() + parentHeight() / 2;
    }

    /**
     * Hook called by doAct each tick after this actor's actions and before its children, and only
     * while the actor is visible.
     */
    public void act(float delta) {
    }

    /**
     * Called while visible with stageAlpha above 0.01, even if region is null or hided is set;
     * getBatch and the protected draw overloads work here.
     */
    protected void drawElse() {
    }

    public Actor x(float x) {
        this.x = x;
        return this;
    }

    public Actor y(float y) {
        this.y = y;
        return this;
    }

    public Actor width(float width) {
        this.width = width;
        return this;
    }

    public Actor height(float height) {
        this.height = height;
        return this;
    }

    public Actor alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public Actor visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public Actor scale(float scale) {
        scaleX(scale);
        scaleY(scale);
        return this;
    }

    public TextureRegion region() {
        return region;
    }

    public Actor region(TextureRegion region) {
        this.region = region;
        return this;
    }

    /**
     * By default every press that hits is taken; return false to pass it on. Coordinates are stage
     * coordinates.
     */
    public boolean touchDown(float x, float y) {
        return true;
    }

    public void touchDrag(float x, float y, float lastX, float lastY) {
    }

    public void touchUp(float x, float y) {
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    /**
     * This actor's own width times its own scale, that is, its size in the parent's units.
     */
    public float parentWidth() {
        return width() * scaleX();
    }

    public float parentHeight() {
        return height() * scaleY();
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public float scaleX() {
        return scaleX;
    }

    public Actor scaleX(float scaleX) {
        this.scaleX = scaleX;
        return this;
    }

    public float scaleY() {
        return scaleY;
    }

    public Actor scaleY(float scaleY) {
        this.scaleY = scaleY;
        return this;
    }

    public float alpha() {
        return alpha;
    }

    public float rotation() {
        return rotation;
    }

    public Actor rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public boolean visible() {
        return visible;
    }

    public boolean clickable() {
        return clickable;
    }

    public Actor clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public boolean hided() {
        return hided;
    }

    public Actor hided(boolean hided) {
        this.hided = hided;
        return this;
    }

    public Actor reverseX(boolean reverseX) {
        this.reverseX = reverseX;
        return this;
    }

    public boolean reverseX() {
        return reverseX;
    }

    public Actor reverseY(boolean reverseY) {
        this.reverseY = reverseY;
        return this;
    }

    public boolean reverseY() {
        return reverseY;
    }

    public CopyOnWriteArrayList<Actor> getActors() {
        return actors;
    }

    public CopyOnWriteArrayList<Action> getActions() {
        return actions;
    }


}
