/*
 * Finds groups of three or more same-coloured static squares joined edge to edge, starting from
 * squares moved by the last prepareMovingList call, fades them out and deletes them, then hands
 * control to the gravity task. resetTask flood-fills from each moved square, scores and sounds
 * each group, clears the mark and wasMoved flags, refreshes shadows around removed squares and
 * returns the next task; task runs the fade each frame.
 */
package com.bravetor.cruscubi.components.actions.tasks;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actors.screens.GameActor;
import com.bravetor.cruscubi.levels.Prise;

import java.util.ArrayList;
import java.util.List;

public class RemoveTask extends Task {
    public static final int SNAKE_LENGTH = 3;

    private final ArrayList<Square> remove = new ArrayList<Square>();

    public RemoveTask(GameActor target) {
        super(target);
    }

    @Override
    public Task resetTask() {
        remove.clear();

        ArrayList<Square> snakeLine = new ArrayList<Square>();
        for (Square square : target().squares.squaresIterable()) {
            // Only a moved, unmarked static square starts a search; other members of its group
            // need not have moved. Marked squares already belong to a group found earlier in this
            // pass.
            if (square.status != Square.STATIC || square.mark || !square.wasMoved) {
                //pass
            } else {
                snake(square.posX, square.posY, square.color, snakeLine);
                // Groups smaller than SNAKE_LENGTH stay marked, so their members are not
                // flood-filled again in this pass.
                if (snakeLine.size() >= SNAKE_LENGTH) {
                    for (Square t : snakeLine) {
                        t.removed = true;
                        remove.add(t);
                    }
                    int soundPower = target().addScore(snakeLine.size(), square.posX, square.posY);
                    Controller.soundService.squareDestroy(snakeLine.size(), soundPower);
                }
                snakeLine.clear();
            }
        }

        // Flags are cleared over the whole grid so the next pass starts only from squares that
        // move after this one.
        for (Square square : target().squares.squaresIterable()) {
            square.mark = false;
            square.wasMoved = false;
        }

        for (Square square : remove) {
            splashCheck(square);
            if (square.prise == Prise.Type.STAR) {
                target().consumePrize(square);
            }
        }

        // Returning the gravity task when nothing matched skips an empty fade.
        return remove.isEmpty() ? target().gravityTask : this;
    }

    @Override
    public boolean task(float delta) {
        boolean stillFading = false;
        for (Square square : remove) {
            if (square.alpha < delta * 3) {
                square.alpha = 0.0f;
            } else {
                square.alpha -= delta * 3;
                stillFading = true;
            }
        }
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

    /**
     * Recursive depth-first fill over the four neighbours; marking a square before recursing stops
     * cycles, and recursion depth grows with group size.
     */
    private void snake(int x, int y, int color, List<Square> result) {

        Square square = target().squares.safeGet(x, y);

        if (square != null
                && square.status == Square.STATIC
                && !square.mark
                && square.color == color) {

            result.add(square);
            square.mark = true;

            snake(x + 1, y, color, result);
            snake(x - 1, y, color, result);
            snake(x, y + 1, color, result);
            snake(x, y - 1, color, result);
        }

    }
}
