/*
 * Plays levels through the Game harness to check scoring and endings: swipes that score and reach
 * the win screen, a square set beside the piece that either ends the game or only costs points,
 * and the combo and penalty arithmetic of addScore. Each test holds its Game in try-with-resources
 * so it is closed afterwards. It reads the live GameActor from Controller.gameActor and changes it
 * inside game.render, passing results out through the lambda's return value.
 */
package com.bravetor.cruscubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.Gamma;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actions.tasks.CloseTask;
import com.bravetor.cruscubi.components.actions.tasks.Task;
import com.bravetor.cruscubi.components.actors.screens.GameActor;
import com.bravetor.cruscubi.files.Jsons;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.levels.LevelStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @Test
    public void swipesMoveThePieceScoreAndReachTheWinScreen() {
        try (Game game = Game.fresh()) {
            game.tap(() -> Game.field(Controller.menu, "play"));
            game.waitFor(() -> Game.shows(Controller.gameActor));
            game.back();
            GameActor play = Controller.gameActor;
            game.swipeUntil(() -> play.score > 0, 4);
            assertTrue(play.steps > 1);
            game.swipeUntil(() -> play.finalWindow.visible(), 30);
            // Once the final window shows, the score is expected to have reached POINTS_TO_WIN,
            // the win is saved for level 103, and level 120 is open.
            assertTrue(play.score >= play.level.POINTS_TO_WIN);
            assertTrue(game.render(() -> ((Actor) Game.field(play.finalWindow, "next")).visible()));
            assertTrue(UserData.levelStatus(103).isWin());
            assertEquals(LevelStatus.OPEN, UserData.levelStatus(120));
        }
    }

    /** Puts a square of a colour no level uses beside the piece. */
    static void blockThePiece(GameActor play) {
        // Only squares with status 1 inside the dx1..dx2 by dy1..dy2 box count as the piece; the
        // others are skipped.
        for (Square piece : play.squares.squaresIterable()) {
            if (piece.status != 1 || piece.posX < play.dx1 || piece.posX > play.dx2 || piece.posY < play.dy1 || piece.posY > play.dy2) {
                continue;
            }
            // Neighbours are tried at x+1, x-1, y+1, y-1. The first empty or status 2 cell gets a
            // WHITE status 0 square, placed in pixels at x and y times Q.squareSize(). For a piece
            // cell at (3, 4), (4, 4) is tried first. Returning at once adds at most one square per
            // call.
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                int x = piece.posX + d[0], y = piece.posY + d[1];
                Square beside = play.squares.get(x, y);
                if (beside == null || beside.status == 2) {
                    play.squares.set(x, y, new Square(Gamma.WHITE, 0, x, y, x * Q.squareSize(), y * Q.squareSize()));
                    return;
                }
            }
        }
        throw new AssertionError("no free cell beside the piece");
    }

    @Test
    public void aSquareTouchingThePieceEndsTheGameWithHeartsOnAndCostsPointsWithout() {
        // On level 142 in the ALL_OPENED state the block makes checkEnd return null and show the
        // lost window, leaving 4 lives.
        try (Game game = Game.withState("ALL_OPENED")) {
            game.play(142);
            GameActor play = Controller.gameActor;
            Task next = game.render(() -> {
                // Points to win of 1000 put a win out of reach, so the blocked piece alone decides
                // the check.
                Jsons.overridePointsToWin(1000);
                blockThePiece(play);
                return ((CloseTask) play.closeTask).checkEnd();
            });
            assertNull(next);
            assertTrue(game.render(() -> ((Actor) Game.field(play.finalWindow, "lost")).visible()));
            assertEquals(4, UserData.getAvailableLives());
        }
        try (Game game = Game.fresh()) {
            // From a fresh profile on level 103 the same block gives back removeCollidedTask
            // instead. Running it takes 3 points, 10 to 7, with no final window.
            game.play(103);
            GameActor play = Controller.gameActor;
            int[] scores = game.render(() -> {
                Jsons.overridePointsToWin(1000);
                play.score = 10;
                blockThePiece(play);
                Task next = ((CloseTask) play.closeTask).checkEnd();
                assertSame(play.removeCollidedTask, next);
                play.setTask(next);
                return new int[]{play.score};
            });
            assertEquals(10 - 3, scores[0]);
            assertFalse(play.finalWindow.visible());
        }
    }

    @Test
    public void gainsGrowWithTheComboAndPenaltiesCostThreeTimesFlooredAtZero() {
        try (Game game = Game.fresh()) {
            game.play(103);
            GameActor play = Controller.gameActor;
            int[] scores = game.render(() -> {
                // From a reset score, 5 with 3 and 3 adds 3, and the repeat adds 6 as the combo
                // grows. Then -1 takes 3, and -5 would take 15 from 6 but stops at 0.
                play.resetScore();
                play.addScore(5, 3, 3);
                int first = play.score;
                play.addScore(5, 3, 3);
                int combo = play.score;
                play.addScore(-1, 3, 3);
                int penalty = play.score;
                play.addScore(-5, 3, 3);
                return new int[]{first, combo, penalty, play.score};
            });
            assertEquals(3, scores[0]);
            assertEquals(3 + 6, scores[1]);
            assertEquals(9 - 3, scores[2]);
            assertEquals(0, scores[3]);
        }
    }
}
