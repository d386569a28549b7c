/*
 * Checks how lives and cubi are spent around a level, through taps, back presses and direct calls
 * on the render thread. storeShows reads the glass store actor and one of its windows by field
 * name, and counts the window as shown only when both are visible. The tests cover the life lost
 * by leaving a played level, the hearts store at zero lives, leaving the end window, the cubi
 * button and store, and what back closes in each state.
 */
package com.bravetor.cruscubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actions.tasks.CloseTask;
import com.bravetor.cruscubi.components.actors.screens.GameActor;
import com.bravetor.cruscubi.files.Jsons;
import com.bravetor.cruscubi.files.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LivesAndCubiTest {

    static boolean storeShows(String window) {
        // Checking only the window would pass even while the store actor itself is hidden.
        Actor actor = Game.field(Controller.glass.storeActor, window);
        return Controller.glass.storeActor.visible() && actor.visible();
    }

    @Test
    public void leavingAPlayedGameCostsALifeAndWithNoneTheHeartsStoreOpens() {
        try (Game game = Game.withState("ALL_OPENED")) {
            game.play(142);
            // Three downward swipes of 150 units; after each the test waits for either the input
            // task or the end window, so a move that ends the level does not stall the loop.
            for (int i = 0; i < 3; i++) {
                game.swipe(270, 480, 270, 330);
                game.waitFor(() -> Game.game().finalWindow.visible() || Game.game().currentTask == Game.game().inputTask);
            }
            // Back from a level with moves made costs one life, taking this profile from 5 to 4.
            game.back();
            game.waitFor(() -> Controller.current == Controller.tree);
            assertEquals(4, UserData.getAvailableLives());

            game.render(() -> {
                // Taking the remaining four lives leaves zero, so bucketToGame opens the hearts
                // window and the tree stays current.
                Controller.addLives(-4);
                Controller.setCurrentLevel(com.bravetor.cruscubi.files.Jsons.level(120));
                Controller.bucketToGame();
                return null;
            });
            game.waitFor(() -> storeShows("heartsWindow"));
            assertEquals(Controller.tree, Controller.current);
        }
    }

    @Test
    public void leavingTheWinOrLostScreenByLevelsCostsNoLifeBeyondTheLoss() {
        try (Game game = Game.withState("ALL_OPENED")) {
            game.play(120);
            EndScreensTest.win(game);
            // The assignment's value is the callable's result, so steps is set on the render
            // thread in one expression.
            game.render(() -> Game.game().steps = 4);
            game.tap(() -> Game.field(Game.game().finalWindow, "levels"));
            game.waitFor(() -> Game.shows(Controller.tree));
            // A win left through levels with steps at 4 keeps all five lives.
            assertEquals(5, UserData.getAvailableLives());

            game.play(142);
            game.render(() -> {
                // With 1000 points needed and the piece blocked, the test relies on checkEnd
                // ending the level as a loss.
                Jsons.overridePointsToWin(1000);
                Game.game().steps = 4;
                PlayTest.blockThePiece(Game.game());
                return ((CloseTask) Game.game().closeTask).checkEnd();
            });
            game.waitFor(() -> Game.game().finalWindow.visible());
            game.tap(() -> Game.field(Game.game().finalWindow, "levels"));
            game.waitFor(() -> Game.shows(Controller.tree));
            // The loss costs one life and leaving by levels costs no further one: 5 becomes 4.
            assertEquals(4, UserData.getAvailableLives());
        }
    }

    @Test
    public void theCubiPanelUsesACubiToRemoveSquaresAndWithNoneOpensTheCubiStore() {
        try (Game game = Game.withState("ALL_OPENED")) {
            game.play(120);
            GameActor play = Controller.gameActor;
            int cubies = UserData.getAvailableCubies();
            game.tap(() -> Game.field(Controller.glass, "cubies"));
            // Each tap on the cubi button with cubi in stock spends exactly one.
            game.waitFor(() -> UserData.getAvailableCubies() == cubies - 1);

            game.render(() -> {
                // Subtracting the current count brings the stock to zero whatever the profile
                // gave.
                UserData.addCubies(-UserData.getAvailableCubies());
                return null;
            });
            // With no cubi the same button opens the cubi store instead.
            game.tap(() -> Game.field(Controller.glass, "cubies"));
            game.waitFor(() -> storeShows("cubiesWindow"));
        }
    }

    @Test
    public void backClosesHintsContinuesAPausedGameAndClosesTheStore() {
        try (Game game = Game.fresh()) {
            game.play(103);
            // Waits until the hint has faded in above 0.9 alpha, so back meets it fully shown.
            game.waitFor(() -> ((Actor) Game.field(Game.game(), "collectSame")).alpha() > 0.9f);
            game.back();
            // Back fades the hint to alpha 0 without leaving the game screen.
            game.waitFor(() -> ((Actor) Game.field(Game.game(), "collectSame")).alpha() == 0f);
            assertEquals(Controller.gameActor, Controller.current);
        }
        try (Game game = Game.withState("ALL_OPENED")) {
            game.play(120);
            GameActor play = Controller.gameActor;
            game.tap(() -> Game.field(Controller.glass, "menu"));
            game.waitFor(() -> play.paused);
            // Back on the pause window continues the game the way continue_ does.
            game.back();
            game.waitFor(() -> !play.paused);
            game.render(() -> {
                Controller.showBuyCubiWindow();
                return null;
            });
            game.waitFor(() -> storeShows("cubiesWindow"));
            // Back closes the store window and keeps the game screen current.
            game.back();
            game.waitFor(() -> !((Actor) Game.field(Controller.glass.storeActor, "cubiesWindow")).visible());
            assertEquals(Controller.gameActor, Controller.current);
        }
    }
}
