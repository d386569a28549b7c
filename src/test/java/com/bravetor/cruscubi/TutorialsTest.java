/*
 * Plays chosen levels from saved states and checks that teaching hints appear and that the
 * Progress status moves along its line, as the game records it. A hint is found by reading the
 * named field of the running game. Levels are mostly ended at once with skip, but the first test
 * uses EndScreensTest.win. Each test runs in its own try block, so the game is closed when the
 * block ends.
 */
package com.bravetor.cruscubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.teacher.Progress;
import com.bravetor.cruscubi.files.teacher.ProgressStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {

    /**
     * A hint counts as shown only when it is visible and its alpha is above 0, so one still fading
     * in from 0 does not pass.
     */
    private static boolean shown(String hint) {
        Actor actor = Game.field(Game.game(), hint);
        return actor.visible() && actor.alpha() > 0;
    }

    private static void skip(Game game) {
        // Calls Controller.skipLevel inside game.render, then waits until the game's final window
        // is visible.
        game.render(() -> {
            Controller.skipLevel();
            return null;
        });
        game.waitFor(() -> Game.game().finalWindow.visible());
    }

    @Test
    public void firstLevelsTeachCollectingSwipingTheBucketAndCubiPower() {
        try (Game game = Game.fresh()) {
            // On a fresh game, level 103 must show collectSame. After a win and a tap on next, the
            // tree must appear and Progress must record the bucket tutorial.
            game.play(103);
            game.waitFor(() -> shown("collectSame"));
            EndScreensTest.win(game);
            game.tap(() -> Game.field(Controller.gameActor.finalWindow, "next"));
            game.waitFor(() -> Game.shows(Controller.tree));
            game.waitFor(Progress::wasBucketTutorial);
        }
        try (Game game = Game.withState("FIRST_BRANCH_FINISHED")) {
            // From FIRST_BRANCH_FINISHED, winning level 166 leaves 3 cubies and status
            // CUBI_TUTORIAL. Level 134 then shows usePower, and winning it sets CUBI_AVAILABLE.
            game.play(166);
            EndScreensTest.win(game);
            assertEquals(3, UserData.getAvailableCubies());
            assertEquals(ProgressStatus.CUBI_TUTORIAL, Progress.progress());
            game.play(134);
            game.waitFor(() -> shown("usePower"));
            EndScreensTest.win(game);
            assertEquals(ProgressStatus.CUBI_AVAILABLE, Progress.progress());
        }
    }

    @Test
    public void starsHeartsAndPlayGatesFollowTheTeachingLine() {
        try (Game game = Game.withState("CUBI_ADDED")) {
            game.render(() -> {
                // Forces the status to CUBI_AVAILABLE before the first level, so each skip below
                // moves one step along the chain: 60 leads to STARS_TUTORIAL, 135 to
                // STARS_AVAILABLE, 202 to HEARTS_TUTORIAL and 203 to PLAY.
                Progress.progress(ProgressStatus.CUBI_AVAILABLE);
                return null;
            });
            game.play(60);
            skip(game);
            assertEquals(ProgressStatus.STARS_TUTORIAL, Progress.progress());
            game.play(135);
            game.waitFor(() -> shown("collectStars"));
            skip(game);
            assertEquals(ProgressStatus.STARS_AVAILABLE, Progress.progress());
            game.play(202);
            skip(game);
            assertEquals(ProgressStatus.HEARTS_TUTORIAL, Progress.progress());
            game.play(203);
            // Only visibility is checked for carefully; its alpha is not.
            game.waitFor(() -> ((Actor) Game.field(Game.game(), "carefully")).visible());
            skip(game);
            assertEquals(ProgressStatus.PLAY, Progress.progress());
        }
    }

    @Test
    public void roseLevelGivesTenCubiOnceAndTheLastLevelThanks() {
        try (Game game = Game.withState("END")) {
            int cubies = UserData.getAvailableCubies();
            // The first skip of level 184 adds 10 cubies. The repeat must leave the count at that
            // same total.
            game.play(184);
            skip(game);
            assertEquals(cubies + 10, UserData.getAvailableCubies());
            game.play(184);
            skip(game);
            assertEquals(cubies + 10, UserData.getAvailableCubies());

            // Skipping level 111 and tapping next must show the glass's thankYou and set
            // Progress.wasThankYou.
            game.play(111);
            skip(game);
            game.tap(() -> Game.field(Controller.gameActor.finalWindow, "next"));
            game.waitFor(() -> ((Actor) Game.field(Controller.glass, "thankYou")).visible());
            assertTrue(Progress.wasThankYou());
        }
    }
}
