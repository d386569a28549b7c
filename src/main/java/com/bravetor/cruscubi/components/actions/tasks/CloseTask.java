/*
 * Ends a turn's sliding and decides what comes next. resetTask builds the moving list; if it is
 * empty, the wasGravity flag sends the game to removeTask once, otherwise the cycle ends and
 * checkEnd picks win, loss, removeCollidedTask or inputTask. While squares still move, task slides
 * them at GRAVITY_SPEED, runs splash checks, plays one combined hit sound and switches to
 * removeTask once nothing moved. checkEnd also fills empty cells next to dynamic squares with new
 * added squares.
 */
package com.bravetor.cruscubi.components.actions.tasks;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actors.screens.GameActor;
import com.bravetor.cruscubi.files.teacher.Progress;

public class CloseTask extends Task {

    public CloseTask(GameActor game) {
        super(game);
    }

    @Override
    public Task resetTask() {
        prepareMovingList();
        // With nothing to slide, a pass that follows gravity clears wasGravity and goes to
        // removal; any other pass ends the cycle.
        if(moving.isEmpty()){
            if(target().wasGravity) {
                target().wasGravity = false;
                return target().removeTask;
            }
            target().endCycle();
            return checkEnd();
        }
        return this;
    }

    @Override
    public boolean task(float deltatime) {
        // Distance scales with frame time, so the slide speed does not depend on frame rate.
        final float movePixels = deltatime * GRAVITY_SPEED;
        boolean someMoved = false;
        int hitCount=0;
        float hitPowerSum=0f;
        for (Square square : moving) {
            Task.MoveResult moveResult = move(square, movePixels);
            if(moveResult.moved) {
                someMoved = true;
            }
            // Squares with a positive stoppedSoundPower are counted into one combined hit sound;
            // hits of power 2 and 4 give squareHit(2, 3).
            if(moveResult.stoppedSoundPower>0){
                hitCount+=1;
                hitPowerSum+=moveResult.stoppedSoundPower;
            }
        }
        // Splash checks run in a second pass, after every square has moved this frame.
        for (Square square : moving) {
            splashCheck(square);
        }
        if(hitCount>0){
            float avgSoundPower=hitPowerSum/hitCount;
            Controller.soundService.squareHit(hitCount,avgSoundPower);
        }
        // The next task is set here through setTask, and true ends this task.
        if (!someMoved) {
            moving.clear();
            target().wasGravity = false;
            target().setTask(target().removeTask);
            return true;
        }
        return false;
    }

    /**
     * Scans dx1..dx2 by dy1..dy2 inclusive for dynamic squares and checks the four neighbours of
     * each; the first square with a static neighbour records the end coordinates and stops the
     * scan. A win is tested first and wins over a collision.
     */
    public Task checkEnd(){
        boolean ended = false;
        // !ended stops the outer loop after the inner break records a collision.
        for (int i = target().dx1; i < target().dx2 +1 && !ended; ++i) {
            for (int j = target().dy1; j < target().dy2 +1; ++j) {
                if (target().squares.get(i, j) != null && target().squares.get(i, j).status == Square.DYNAMIC) {
                    int ax = 0;
                    int ay = 0;
                    // All four checks run even after a hit, so each empty neighbour still gets a
                    // square, and a later hit overwrites ax and ay from an earlier one.
                    if (checkCollision(i,j + 1) ) {
                        ended = true;
                        ax = i;
                        ay = j + 1;
                    }
                    if (checkCollision(i, j - 1) ) {
                        ended = true;
                        ax = i;
                        ay = j - 1;
                    }
                    if (checkCollision(i + 1, j) ) {
                        ended = true;
                        ax = i + 1;
                        ay = j;
                    }
                    if (checkCollision(i - 1, j) ) {
                        ended = true;
                        ax = i - 1;
                        ay = j;
                    }
                    if (ended) {
                        target().endX1 = i;
                        target().endY1 = j;
                        target().endX2 = ax;
                        target().endY2 = ay;
                        break;
                    }
                }
            }
        }

        if(target().isWin()){
            target().finalWindow.win();
            // After the final window opens, null is returned instead of a next task.
            return null;
        }else if (ended) {
            if( Progress.progress().heartsEnabled()) {
                target().finalWindow.lost();
                return null;
            }
            else {
                // With hearts turned off, a collision leads to removeCollidedTask instead of the
                // lost window.
                return target().removeCollidedTask;
            }
        }
        // No win and no collision returns play to input.
        return target().inputTask;
    }

    /**
     * An empty cell is filled with a new added square and counts as no collision; only a static
     * square counts as one.
     */
    private boolean checkCollision(int x, int y) {
        if (target().squares.get(x, y) == null) {
            addSquare(x, y);
        } else if (target().squares.get(x, y).status == Square.STATIC) {
            return true;
        }
        return false;
    }

    /**
     * The colour is chosen at random from the first colors entries of the level palette, and x and
     * y are the cell indices multiplied by Q.squareSize().
     */
    public void addSquare(int x, int y) {
        target().squares.set(x,y,new Square(target().level.COLORS[random.nextInt(target().colors)], Square.ADDED, x, y, x * Q.squareSize(), y * Q.squareSize()));
    }
}
