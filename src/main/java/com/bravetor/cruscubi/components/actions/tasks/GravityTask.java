/*
 * Slides squares at GRAVITY_SPEED, using checkSquare to choose one of moveUp, moveRight, moveDown
 * or moveLeft for a square from where it lies relative to the rectangle dx1..dx2 by dy1..dy2. If
 * the moving list built by resetTask is empty, wasGravity is cleared and play goes straight to
 * closeTask. Otherwise each step moves the squares, runs splash checks and plays one combined hit
 * sound, and once nothing moved it sets wasGravity and switches to closeTask.
 */
package com.bravetor.cruscubi.components.actions.tasks;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actors.screens.GameActor;

public class GravityTask extends Task {


    public GravityTask(GameActor game) {
        super(game);
    }

    @Override
    public Task resetTask() {
        prepareMovingList();
        if(moving.isEmpty()){
            target().wasGravity = false;
            return target().closeTask;
        }
        return this;
    }

    @Override
    public boolean task(float deltatime) {
        // Distance scales with frame time, as in CloseTask.
        final float movePixels = deltatime * GRAVITY_SPEED;
        boolean someMoved = false;
        int hitCount=0;
        float hitPowerSum=0f;
        for (Square square : moving) {
            Task.MoveResult moveResult = move(square, movePixels);
            if(moveResult.moved) {
                someMoved = true;
            }
            // Stopped squares are gathered into one sound call with their average power.
            if(moveResult.stoppedSoundPower>0){
                hitCount+=1;
                hitPowerSum+=moveResult.stoppedSoundPower;
            }
        }
        for (Square square : moving) {
            splashCheck(square);
        }
        if(hitCount>0){
            float avgSoundPower=hitPowerSum/hitCount;
            Controller.soundService.squareHit(hitCount,avgSoundPower);
        }
        if(!someMoved) {
            // wasGravity set to true makes CloseTask.resetTask go to removeTask once if nothing
            // then needs to slide.
            target().wasGravity = true;
            moving.clear();
            target().setTask(target().closeTask);
            return true;
        }
        return false;
    }

    @Override
    public void checkSquare(Square square) {
        // Outside the rectangle the four tests run in order, so corners go to the first match: a
        // square with posY < dy1 and posX > dx2 passes the first test and gets moveUp.
        if (square.posY < target().dy1 && square.posX >= target().dx1) {
            moveUp(square);
        } else if (square.posY >= target().dy1 && square.posX > target().dx2) {
            moveRight(square);
        } else if (square.posY > target().dy2 && square.posX <= target().dx2) {
            moveDown(square);
        } else if (square.posY <= target().dy2 && square.posX < target().dx1) {
            moveLeft(square);
        } else {
            // Inside the rectangle each value is the distance to one edge, and the smallest wins;
            // the mix of strict and non-strict tests settles ties. Up 1, left 1, down 3, right 3
            // falls through to moveLeft, because up must be strictly below left.
            int up = square.posY - target().dy1;
            int down = target().dy2 - square.posY;
            int left = square.posX - target().dx1;
            int right = target().dx2 - square.posX;
            if (up <= down && up <= right && up < left) {
                moveUp(square);
            } else if (right <= left && right <= down && right < up) {
                moveRight(square);
            } else if (down <= up && down < right && down <= left) {
                moveDown(square);
            } else {
                moveLeft(square);
            }
        }
    }

}
