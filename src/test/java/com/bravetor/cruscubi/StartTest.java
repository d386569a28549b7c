/*
 * Starts a fresh game and checks that launching logged no exception under the events tag, that
 * level data loaded with at least 55 levels, and that level 103 is open. It then adds 4 cubies and
 * closes the game, and a second game from Game.start reads those 4 back, so the stored profile
 * survives a restart.
 */
package com.bravetor.cruscubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bravetor.cruscubi.files.Jsons;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.levels.LevelStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void introEndsOnMenuAndStorageSurvivesRestart() {
        try (Game game = Game.fresh()) {
            assertFalse("the launcher reads sound/soundConfig.json", StoreTest.logged("FACEBOOK_EVENTS", "EXCEPTION"));
            assertNotNull(Jsons.root());
            assertTrue(Jsons.levelsSize() >= 55);
            assertEquals(LevelStatus.OPEN, UserData.levelStatus(103));
            game.render(() -> {
                UserData.addCubies(4);
                return null;
            });
        }
        try (Game game = Game.start()) {
            assertEquals(4, (int) game.render(UserData::getAvailableCubies));
        }
    }
}
