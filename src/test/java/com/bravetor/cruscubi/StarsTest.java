/*
 * Checks stars on the board and the progress bar, and that hiding stars mid-flight is harmless. On
 * level 120, already WIN in the BEFORE_HEARTS state, three stars sit on the board, and one swipe
 * ends the level with 2 prizes saved as TWO_PRISE. The bar then reads full on the win screen, part
 * way on the tree, and the overall percentage once the tree's branch is closed.
 */
package com.bravetor.cruscubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravetor.cruscubi.components.actors.screens.GameActor;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.levels.LevelStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StarsTest {

    @Test
    public void boardStarsAreCollectedSavedWithTheWinAndTheBarFollowsScoreBucketAndTree() {
        try (Game game = Game.withState("BEFORE_HEARTS")) {
            assertEquals(LevelStatus.WIN, UserData.levelStatus(120));
            game.play(120);
            GameActor play = Controller.gameActor;
            assertEquals(3, (int) game.render(() -> play.stars.getActors().size()));
            game.swipe(270, 480, 420, 480);
            game.waitFor(() -> play.finalWindow.visible());
            assertEquals(2, play.getPrizes());
            assertEquals(LevelStatus.TWO_PRISE, UserData.levelStatus(120));
            assertEquals(1f, game.render(Controller::getProgress), 0.001f);

            game.tap(() -> Game.field(play.finalWindow, "next"));
            game.waitFor(() -> Game.shows(Controller.tree));
            game.pause(1000);
            float bucket = game.render(Controller::getProgress);
            assertTrue(bucket > 0f && bucket < 1f);
            game.back();
            game.waitFor(() -> !((com.bravetor.cruscubi.components.Actor) Game.field(Controller.tree, "branch")).visible());
            assertEquals(UserData.getProgressInPercents(), game.render(Controller::getProgress), 0.001f);
        }
    }

    @Test
    public void starsHiddenWhileAPoppedStarIsStillFlyingLeaveTheGameRunning() {
        try (Game game = Game.fresh()) {
            game.render(() -> {
                // Hiding the stars 300 ms after one is popped, while it still flies, must leave
                // the menu current.
                Controller.popStar(540, 960);
                return null;
            });
            game.pause(300);
            game.render(() -> {
                Controller.glass.hideStars();
                return null;
            });
            game.pause(800);
            assertTrue(game.render(() -> Controller.current == Controller.menu));
        }
    }
}
