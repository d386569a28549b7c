/*
 * Plays levels through Game and checks the window shown at a level's end and where each of its
 * buttons leads. win is shared with LivesAndCubiTest: it clears the collectSame hint if shown,
 * makes one rightward swipe and waits for the final window. The tests cover next after a bucket's
 * first win and after skipping a level, replay, levels, and the pause state that the glass menu
 * button opens.
 */
package com.bravetor.cruscubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actors.screens.Branch;
import com.bravetor.cruscubi.components.actors.screens.GameActor;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.teacher.Progress;
import com.bravetor.cruscubi.files.teacher.ProgressStatus;
import com.bravetor.cruscubi.levels.LevelStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndScreensTest {

    /**
     * Relies on one 150-unit swipe to the right from the board's middle finishing the level; it
     * then waits rather than asserts, so a level this swipe does not finish times out after 20
     * seconds.
     */
    static void win(Game game) {
        // When the collectSame hint is up, back dismisses it first, with pauses so its animation
        // ends before the swipe.
        if (game.render(() -> ((Actor) Game.field(Game.game(), "collectSame")).visible())) {
            game.pause(500);
            game.back();
            game.pause(500);
        }
        game.swipe(270, 480, 420, 480);
        game.waitFor(() -> Game.game().finalWindow.visible());
    }

    @Test
    public void nextGoesToTheBucketWithTheNewPrizeThenReplayAndLevels() {
        try (Game game = Game.fresh()) {
            game.play(103);
            win(game);
            game.tap(() -> Game.field(Controller.gameActor.finalWindow, "next"));
            // Next after the first win of 103 shows the tree with its branch open on bucket 1.
            game.waitFor(() -> Game.shows(Controller.tree));
            assertTrue(game.render(() -> ((Branch) Game.field(Controller.tree, "branch")).visible()));
            assertEquals(1, Controller.getCurrentBucket().ID);
            assertEquals(ProgressStatus.BUCKET_AVAILABLE, Progress.progress());
            assertTrue(UserData.levelStatus(103).isWin());

            game.play(120);
            win(game);
            // Replay runs the level on gameActor2, so the waits below use that actor and Game.game
            // picks it as the screen on show.
            game.tap(() -> Game.field(Controller.gameActor.finalWindow, "replay"));
            game.waitFor(() -> Controller.current == Controller.gameActor2 && Controller.gameActor2.x() == 0f);
            assertEquals(120, Controller.gameActor2.level.ID);
            assertFalse(Controller.gameActor2.finalWindow.visible());

            // Lets the replayed screen settle so the menu tap lands on the glass button.
            game.pause(300);
            game.tap(() -> Game.field(Controller.glass, "menu"));
            game.waitFor(() -> Controller.gameActor2.finalWindow.visible());
            game.tap(() -> Game.field(Controller.gameActor2.finalWindow, "levels"));
            game.waitFor(() -> Game.shows(Controller.tree));
        }
    }

    @Test
    public void nextFromTheLastLevelOfABucketReturnsToTheTree() {
        try (Game game = Game.withState("STARS_INTRODUCED")) {
            game.play(202);
            game.render(() -> {
                // skipLevel runs on the render thread like any game call and ends the level
                // without any moves.
                Controller.skipLevel();
                return null;
            });
            game.waitFor(() -> Game.game().finalWindow.visible());
            game.tap(() -> Game.field(Controller.gameActor.finalWindow, "next"));
            game.waitFor(() -> Game.shows(Controller.tree)
                    && !((Branch) Game.field(Controller.tree, "branch")).visible());
            // Next from this level must open 203 yet return to a tree with no branch shown.
            assertEquals(LevelStatus.OPEN, UserData.levelStatus(203));
        }
    }

    @Test
    public void theMenuButtonPausesContinueResumesAndASecondPressLeaves() {
        try (Game game = Game.withState("ALL_OPENED")) {
            game.play(120);
            GameActor play = Controller.gameActor;
            game.tap(() -> Game.field(Controller.glass, "menu"));
            // The first press pauses the game and shows the final window in its pause form.
            game.waitFor(() -> play.paused && play.finalWindow.visible());
            assertTrue(game.render(() -> ((Actor) Game.field(play.finalWindow, "pause")).visible()));
            game.tap(() -> Game.field(play.finalWindow, "continue_"));
            game.waitFor(() -> !play.paused);
            // The pauses between presses let the window animations end so each tap reaches its
            // button.
            game.pause(500);
            game.tap(() -> Game.field(Controller.glass, "menu"));
            game.waitFor(() -> play.paused);
            game.pause(500);
            // A press while paused leaves the level for the tree instead of resuming.
            game.tap(() -> Game.field(Controller.glass, "menu"));
            game.waitFor(() -> Game.shows(Controller.tree));
        }
    }
}
