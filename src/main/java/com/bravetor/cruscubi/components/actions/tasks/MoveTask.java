/*
 * Carries out a committed swipe in direction directX, directY. resetTask works out in the grid
 * which dynamic squares slide and the cell where each stops, turns them static and promotes added
 * squares to dynamic. Each task step then moves pixel positions toward those cells at three times
 * GRAVITY_SPEED and fades in promoted squares. It splash-checks each square once on arrival, plays
 * one combined hit sound, and switches to removeTask once a frame passes with nothing moving or
 * fading.
 */
package com.bravetor.cruscubi.components.actions.tasks;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actors.screens.GameActor;

import java.util.ArrayList;
import java.util.HashSet;

public class MoveTask extends Task {
    /**
     * Squares promoted from added to dynamic in this reset; task fades their alpha up to 1.
     */
    private final ArrayList<Square> added = new ArrayList<>();
    /**
     * Squares already splash-checked since the last reset, so tryCheckShadows checks each one only
     * once.
     */
    private final HashSet<Square> forShadows = new HashSet<>();

    public MoveTask(GameActor game) {
        super(game);
    }

    @Override
    public Task resetTask() {
        moving.clear();
        added.clear();
        forShadows.clear();
        // A dynamic square slides only if the next cell in the swipe direction holds no dynamic
        // square.
        for(Square square: target().squares.squaresIterable()){
            if(square.status == Square.DYNAMIC){
                Square waitSquare=target().squares.get(square.posX + target().directX, square.posY + target().directY);
                if(waitSquare == null || waitSquare.status != Square.DYNAMIC){
                    moving.add(square);
                    square.wasMoved=true;
                }
            }
        }
        // Promotion comes after the moving list is built, so squares added on this turn are not
        // movers.
        for(Square square: target().squares.squaresIterable()){
            if(square.status == Square.ADDED) {
                added.add(square);
                square.status = Square.DYNAMIC;
            }
        }
        // Each mover leaves its cell, becomes static and steps cell by cell while the next cell is
        // inside the grid and empty; squares already placed in this loop block later ones.
        for(Square square : moving) {
            target().squares.set(square.posX,square.posY, null);
            square.status = Square.STATIC;
            int y = square.posY;
            int x = square.posX;
            // sound power grows with every cell the square travels
            square.soundPower=0;
            // With directX 1 and Q.sizeX() 6, a square at x 2 with cells 3 to 5 empty stops at x 5
            // with soundPower 3.
            while (target().directX + x >= 0 && target().directY + y >= 0 && target().directX + x < Q.sizeX() && target().directY + y < Q.sizeY() && target().squares.get(target().directX + x,target().directY + y) == null) {
                y += target().directY;
                x += target().directX;
                square.soundPower+=1;
            }
            square.posY = y;
            square.posX = x;
            target().squares.set(square.posX,square.posY,square);
        }

        // Movers are static by now, so the second loop covers only the other dynamic squares,
        // including the newly promoted ones.
        for(Square square : moving) {
            target().squares.prepareShadows(square);
        }
        for(Square square: target().squares.squaresIterable()) {
            if(square.status==Square.DYNAMIC) {
                target().squares.prepareShadows(square);
            }
        }
        return this;
    }

    @Override
    public boolean task(float deltatime) {
        float movePixels = GRAVITY_SPEED * deltatime * 3f;
        boolean someMoved = false;
        for (Square square : added) {
            // Alpha rises by 1.5 per second, about two thirds of a second from 0; while any square
            // is still fading, someMoved stays true.
            float deltaAlpha = 1.5f * deltatime;
            if (1f - square.alpha < deltaAlpha) {
                square.alpha = 1f;
            } else {
                square.alpha += deltaAlpha;
                someMoved = true;
            }
        }
        int hitCount=0;
        float hitPowerSum=0f;
        for (Square square : moving) {
            // True only if the square had not reached its target pixel before this frame, so a hit
            // is counted only on the frame it arrives.
            boolean wasMoving = square.posY * Q.squareSize() != square.y || square.posX * Q.squareSize() != square.x;
            boolean someStopped = false;
            if (target().directX == 0) {
                if (target().directY > 0) {
                    // The gap between target and current pixel is the distance left; below one
                    // frame's step the square snaps to its cell, so 10 px left with a 15 px step
                    // snaps.
                    if (square.posY * Q.squareSize() - square.y < movePixels) {
                        square.y = square.posY * Q.squareSize();
                        tryCheckShadows(square);
                        someStopped = true;
                    } else {
                        square.y += movePixels;
                        someMoved = true;
                    }
                } else if (target().directY < 0) {
                    // Moving toward smaller y the gap is negative, so it is compared with
                    // -movePixels.
                    if (square.posY * Q.squareSize() - square.y > -movePixels) {
                        square.y = square.posY * Q.squareSize();
                        tryCheckShadows(square);
                        someStopped = true;
                    } else {
                        square.y -= movePixels;
                        someMoved = true;
                    }
                }
            } else if (target().directY == 0) {
                if (target().directX > 0) {
                    if (square.posX * Q.squareSize() - square.x < movePixels) {
                        square.x = square.posX * Q.squareSize();
                        tryCheckShadows(square);
                        someStopped = true;
                    } else {
                        square.x += movePixels;
                        someMoved = true;
                    }
                } else if (target().directX < 0) {
                    if (square.posX * Q.squareSize() - square.x > -movePixels) {
                        square.x = square.posX * Q.squareSize();
                        tryCheckShadows(square);
                        someStopped = true;
                    } else {
                        square.x -= movePixels;
                        someMoved = true;
                    }
                }
            }
            // The hit's power is the number of cells travelled: two squares arriving together
            // after 3 and 1 cells give squareHit(2, 2).
            if(wasMoving && someStopped){
                hitCount+=1;
                hitPowerSum+=square.soundPower;
            }
        }
        if(hitCount>0){
            float avgSoundPower=hitPowerSum/hitCount;
            Controller.soundService.squareHit(hitCount,avgSoundPower);
        }
        // The task ends only when no square moved and no fade is still running.
        if(!someMoved){
            target().setTask(target().removeTask);
            return true;
        }
        return false;
    }

    /**
     * Arrived squares pass through this on every later frame, and the set keeps the splash check
     * to once per square.
     */
    private void tryCheckShadows(Square square){
        if(!forShadows.contains(square)){
            forShadows.add(square);
            splashCheck(square);
        }
    }
}
