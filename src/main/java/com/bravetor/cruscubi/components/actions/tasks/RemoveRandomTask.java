/*
 * Spends one cubi to fade out and delete a random 15% of the static squares, scoring them and
 * consuming any star prizes among them, then hands control to the gravity task. resetTask picks
 * the squares and returns the next task; task runs the fade each frame and switches the target
 * when done.
 */
package com.bravetor.cruscubi.components.actions.tasks;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actors.screens.GameActor;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.teacher.Progress;
import com.bravetor.cruscubi.levels.Prise;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RemoveRandomTask extends Task {
    private final static float REMOVE_SPEED = 3.0f;
    private final ArrayList<Square> remove = new ArrayList<Square>();

    public RemoveRandomTask(GameActor target) {
        super(target);
    }

    @Override
    public Task resetTask() {
        List<Square> squares = new ArrayList<Square>();
        for (Square square : target().squares.squaresIterable()) {
            if (square.status == Square.STATIC) {
                squares.add(square);
            }
        }

        // Truncated: 20 static squares give 3, while 6 give 0, which skips the whole action
        // without spending a cubi.
        int removeCount = (int) (squares.size() * 0.15f);

        if (removeCount < 1 || !Progress.progress().cubiEnabled() || !UserData.hasCubi()) {
            return target().gravityTask;
        }

        UserData.addCubies(-1);
        Controller.refreshCubies();

        // Draws indexes until enough distinct ones are collected; the set absorbs repeats, and the
        // loop ends because removeCount never exceeds the list size.
        Set<Integer> removeIndexes = new HashSet<Integer>();
        while (removeIndexes.size() < removeCount) {
            removeIndexes.add(random.nextInt(squares.size()));
        }

        remove.clear();
        for (Integer removeIndex : removeIndexes) {
            final Square square = squares.get(removeIndex);
            if (square.prise == Prise.Type.STAR) {
                target().consumePrize(square);
            }
            square.removed = true;
            remove.add(square);
        }
        // Score is the number removed, reported at the fixed coordinates 5, 5 rather than at a
        // square.
        target().addScore(remove.size(), 5, 5);

        return this;
    }

    /**
     * Same fade as the other removal tasks: alpha drops by 3 per second of delta and squares leave
     * the grid only when all have reached 0.
     */
    @Override
    public boolean task(float delta) {
        boolean stillFading = false;
        for (Square square : remove) {
            if (square.alpha < delta * REMOVE_SPEED) {
                square.alpha = 0.0f;
            } else {
                square.alpha -= delta * REMOVE_SPEED;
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
}
