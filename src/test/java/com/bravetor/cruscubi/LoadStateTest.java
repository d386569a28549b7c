/*
 * Checks that UserData load states build the profiles the game expects. The first test sets a load
 * state in the root config and runs storage setup again; the second initializes every LoadState in
 * turn on one running game.
 */
package com.bravetor.cruscubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.teacher.Progress;
import com.bravetor.cruscubi.files.teacher.ProgressStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadStateTest {

    @Test
    public void theLoadStateOfTheSoundConfigStartsThatProfile() {
        try (Game game = Game.fresh()) {
            // Reads the launcher's private root so its config can be changed before initStorage
            // runs again.
            Root root = Game.field(game.launcher(), "root");
            root.getConfig().loadState = "ALL_OPENED";
            game.render(() -> {
                Controller.appToEnvironment.initStorage(root);
                return null;
            });
            // Waits instead of asserting at once, since setup may finish after the render call; 10
            // is the cubi count the ALL_OPENED profile gives.
            game.waitFor(() -> UserData.getAvailableCubies() == 10);
            assertEquals(ProgressStatus.PLAY, Progress.progress());
            assertTrue(UserData.levelStatus(142).isWin());
        }
    }

    @Test
    public void everyLoadStateRunsOnTheShippedData() {
        try (Game game = Game.fresh()) {
            // An exception in any state's initialize surfaces through render as an AssertionError
            // and fails the test.
            for (UserData.LoadState state : UserData.LoadState.values()) {
                game.render(() -> {
                    UserData.initialize(state.name());
                    return null;
                });
                assertTrue(state.name(), UserData.levelStatus(103).isWin() || state.name().startsWith("BEGINNING"));
            }
            // Checks the profile left by the last state in declaration order.
            assertTrue(UserData.levelStatus(111).isWin());
        }
    }
}
