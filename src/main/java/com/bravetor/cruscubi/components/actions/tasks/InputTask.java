/*
 * Turns a swipe into a one-cell shift of every dynamic and added square. down, move and up record
 * the drag, snapped to one axis and clamped to one square size. Each task step then either
 * animates the offset forward to a full cell, animates it back to zero, or commits the shift; in
 * the first two cases it redraws squares at the offset. A commit sets directX and directY, moves
 * squares in the grid and switches to moveTask. forceRemoveRandom diverts the next step to
 * removeRandomTask instead.
 */
package com.bravetor.cruscubi.components.actions.tasks;

import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actors.screens.GameActor;
import com.badlogic.gdx.math.Vector2;

public class InputTask extends Task{
    /**
     * Touch point recorded by down, which later drag positions are measured from.
     */
    private final Vector2 startPosition = new Vector2();
    /**
     * Current drag offset in pixels, along a single axis after updateDirection, with length
     * between 0 and max.
     */
    private final Vector2 direction = new Vector2();
    private float moveSpeed;
    private float current = 0;
    private float middle;
    private float max;
    /**
     * goBack, goEnd and end are the snap-back, run-forward and commit states, and task handles
     * them in that order.
     */
    private boolean goBack = false;
    private boolean goEnd = false;
    private boolean end = false;
    /**
     * Checked before anything else in task, so it overrides a swipe in progress.
     */
    private boolean forceRemoveRandom=false;

    public InputTask(GameActor game) {
        super(game);
    }

    @Override
    public Task resetTask() {
        // moveSpeed is ten square sizes per second, and max is one square size, the full length of
        // a swipe.
        moving.clear();
        moveSpeed = Q.squareSize() * 10f;
        max = Q.squareSize();
        middle = max * 0.5f;
        current = 0;
        goBack = false;
        goEnd = false;
        end = false;
        // steps grows by one on each reset of this task.
        target().steps += 1f;
        // Both dynamic and added squares are offset while dragging, and are shifted or dropped on
        // commit.
        for(Square square : target().squares.squaresIterable()){
            if(square.status == Square.DYNAMIC || square.status == Square.ADDED){
                moving.add(square);
            }
        }
        target().squares.prepareShadows();
        return this;
    }

    @Override
    public boolean task(float deltatime) {
        if (forceRemoveRandom){
            forceRemoveRandom=false;
            target().setTask(target().removeRandomTask);
            return true;
        }
        // Pixels per frame: with a 64 px square and a frame of 1/60 s this is about 10.7.
        float delta = moveSpeed * deltatime;
        if (goBack) {
            float len = direction.len();
            // Snap-back shrinks the offset and sets it to zero once less than one frame's distance
            // remains.
            if (len < delta) {
                direction.set(0,0);
                goBack = false;
            } else {
                direction.setLength(len - delta);
            }
        }else if (goEnd){
            float len = direction.len();
            // The forward run stops at max and sets end, so the commit happens on the next step.
            if (max - len < delta) {
                direction.setLength(max);
                goEnd = false;
                end = true;
            } else {
                direction.setLength(len + delta);
            }
        }else if (end){
            // direction lies on one axis, so only one branch matches; a zero offset matches none
            // and keeps the previous directX and directY.
            direction.setLength(max);
            if (direction.x > 0) {
                target().directX = 1;
                target().directY = 0;
            } else if (direction.x < 0) {
                target().directX = -1;
                target().directY = 0;
            } else if (direction.y > 0) {
                target().directY = 1;
                target().directX = 0;
            } else if (direction.y < 0) {
                target().directY = -1;
                target().directX = 0;
            }
            // Every mover's cell is cleared before any is written back, so squares moving into
            // each other's old cells are not overwritten.
            for(Square square : moving){
                target().squares.set(square.posX,square.posY, null);
            }
            while (!moving.isEmpty()){
                Square square =  moving.remove(0);
                // An added square is kept only if it became visible, which updateDrawPosition
                // allows only when a dynamic square lies next to it in the drag direction;
                // otherwise it is removed.
                if(square.status == Square.DYNAMIC || square.alpha > 0) {
                    square.posY = square.posY + target().directY;
                    square.posX = square.posX + target().directX;
                    square.y = square.posY * Q.squareSize();
                    square.x = square.posX * Q.squareSize();
                    target().squares.set(square.posX, square.posY, square);
                }else{
                    target().squares.remove(square,false);
                }
            }
            moving.clear();
            direction.set(0,0);
            target().setTask(target().moveTask);
            target().wasSwipe();
            return true;
        }
        updateDrawPosition();
        return false;
    }

    /**
     * Returns false and ignores the touch while a snap-back or forward run is going on.
     */
    public boolean down(float x, float y) {
        if(!goBack && !goEnd ) {
            startPosition.set(x, y);
            return true;
        }
        return false;
    }

    public void move(float x, float y) {
        updateDirection(x, y);
    }

    /**
     * With max 64 and middle 32, releasing at 40 runs forward to a full cell and releasing at 32
     * snaps back.
     */
    public void up(float x, float y) {
        updateDirection(x,y);
        if(current > middle && current <= max){
            goEnd = true;
        }else if(current <= middle){
            goBack = true;
        }else{
            end = true;
        }
        target().squares.prepareShadows();
    }

    /**
     * The offset is half the finger travel with y flipped, snapped to the main axis: angles within
     * 45 degrees of horizontal keep x, others keep y. A drag of +60 x and -20 y gives (30, 10),
     * about 18 degrees, so (30, 0).
     */
    private void updateDirection(float x, float y) {
        direction.set(x - startPosition.x, -y + startPosition.y);
        direction.scl(0.5f);
        double angle = direction.angleRad();
        if ((angle < Math.PI / 4 && angle > -Math.PI / 4) || angle > Math.PI * 3 / 4 || angle < -Math.PI * 3 / 4) {
            direction.set(direction.x, 0);
        } else {
            direction.set(0, direction.y);
        }
        direction.clamp(0, max);
        current = direction.len();
    }

    /**
     * Dynamic squares follow the offset. An added square follows it and fades in up to alpha 0.5
     * only when the cell next to it in the drag direction holds a dynamic square; otherwise it
     * stays at its cell with alpha 0. Half of max gives alpha 0.25.
     */
    private void updateDrawPosition(){
        int ax = 0;
        int ay = 0;
        if(direction.x > 0){
            ax = 1;
        }else if(direction.x < 0){
            ax=-1;
        }else if(direction.y > 0){
            ay = 1;
        }else if(direction.y < 0){
            ay=-1;
        }
        for(Square square: moving){
            if(square.status == Square.DYNAMIC){
                square.y = square.posY * Q.squareSize() + direction.y;
                square.x = square.posX * Q.squareSize() + direction.x;
            }else{
                if(target().squares.get(square.posX + ax, square.posY + ay) != null && target().squares.get(square.posX + ax, square.posY + ay).status == Square.DYNAMIC){
                    square.alpha = 0.5f * current / max;
                    square.y = square.posY * Q.squareSize() + direction.y;
                    square.x = square.posX * Q.squareSize() + direction.x;
                }else{
                    square.alpha = 0;
                    square.y = square.posY * Q.squareSize();
                    square.x = square.posX * Q.squareSize();
                }
            }
        }
    }

    /**
     * Takes effect on the next task step, which switches to removeRandomTask without handling the
     * swipe.
     */
    public void forceRemoveRandom() {
        this.forceRemoveRandom=true;

    }
}
