/*
 * Fades out and deletes each static square touching a dynamic square inside the target's zone,
 * taking one point per square, then hands control to the gravity task. resetTask gathers the
 * squares and returns the task to run next; task is then called each frame until the fade ends and
 * it switches the target itself.
 */
package com.bravetor.cruscubi.components.actions.tasks;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actors.screens.GameActor;
import com.bravetor.cruscubi.files.sound.SoundType;
import com.bravetor.cruscubi.files.teacher.Progress;

import java.util.ArrayList;

public class RemoveCollidedTask extends Task {
    private final static float REMOVE_SPEED = 3.0f;
    private final ArrayList<Square> remove = new ArrayList<Square>();

    public RemoveCollidedTask(GameActor target) {
        super(target);
    }

    /**
     * Returns the gravity task directly, removing nothing, when hearts are enabled; otherwise
     * returns this even if nothing was found, so task finishes on its first call.
     */
    @Override
    public Task resetTask() {
        remove.clear();

        if (Progress.progress().heartsEnabled()) {
            return target().gravityTask;
        }
        addTouchingDynamic();

        return this;
    }

    @Override
    public boolean task(float delta) {
        boolean stillFading = false;
        // Alpha falls by 3 per second of delta: with delta 0.1 an opaque square goes 1, 0.7, 0.4,
        // 0.1, then snaps to 0 because 0.1 is below the 0.3 step.
        for (Square square : remove) {
            if (square.alpha < delta * REMOVE_SPEED) {
                square.alpha = 0.0f;
            } else {
                square.alpha -= delta * REMOVE_SPEED;
                stillFading = true;
            }
        }
        // Squares leave the grid only once all of them are fully transparent.
        if (!stillFading) {
            while (!remove.isEmpty()) {
                Square square = remove.remove(0);
                target().squares.remove(square, true);
            }
            target().setTask(target().gravityTask);
            return true;
        }
        return false;
    }

    private void addTouchingDynamic() {

        // Bounds are inclusive, so dx2 and dy2 are scanned too.
        for (int x = target().dx1; x < target().dx2 + 1; x++) {
            for (int y = target().dy1; y < target().dy2 + 1; y++) {
                if (target().squares.get(x, y) != null && target().squares.get(x, y).status == Square.DYNAMIC) {
                    checkCollision(x, y + 1);
                    checkCollision(x, y - 1);
                    checkCollision(x + 1, y);
                    checkCollision(x - 1, y);
                }
            }
        }
    }

    private void checkCollision(int x, int y) {
        Square square = target().squares.get(x, y);
        // The removed flag keeps a square touching two dynamic squares from being queued, scored
        // and sounded twice.
        if (square != null && square.status == Square.STATIC && !square.removed) {
            square.removed = true;
            square.corruptedAlpha = 0.5f;
            remove.add(square);
            target().addScore(-1, square.posX, square.posY);
            Controller.soundService.play(SoundType.closedClick);
        }
    }
}
