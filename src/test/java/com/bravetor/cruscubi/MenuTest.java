package com.bravetor.cruscubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravetor.cruscubi.components.actors.screens.Branch;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.sound.SoundType;
import com.bravetor.cruscubi.files.teacher.Progress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void playInTutorialGoesStraightIntoTheRootLevel() {
        try (Game game = Game.fresh()) {
            game.tap(() -> Game.field(Controller.menu, "play"));
            game.waitFor(() -> Controller.current == Controller.gameActor);
            assertEquals(103, Controller.gameActor.level.ID);
        }
    }

    @Test
    public void playOpensTheNextBucketOnceBucketsAreOnAndTheTreeFromCubiAvailable() {
        try (Game game = Game.withState("FIRST_BRANCH_FINISHED")) {
            game.tap(() -> Game.field(Controller.menu, "play"));
            game.waitFor(() -> Controller.current == Controller.tree);
            assertTrue(game.render(() -> ((Branch) Game.field(Controller.tree, "branch")).visible()));
            assertEquals(Progress.nextBucket(), Controller.getCurrentBucket().ID);
        }
        try (Game game = Game.withState("ALL_OPENED")) {
            game.tap(() -> Game.field(Controller.menu, "play"));
            game.waitFor(() -> Controller.current == Controller.tree);
            assertFalse(game.render(() -> ((Branch) Game.field(Controller.tree, "branch")).visible()));
        }
    }

    @Test
    public void soundAndMusicTogglesMuteAndAreSavedAcrossARestart() {
        try (Game game = Game.fresh()) {
            game.tap(() -> Game.field(Controller.menu, "musicToggle"));
            assertTrue(UserData.muteMusic());
            assertTrue(game.render(() -> (Boolean) Game.field(Controller.soundService, "musicMute")));
            game.tap(() -> Game.field(Controller.menu, "allSoundToggle"));
            assertTrue(UserData.mute());
            assertEquals(-1L, (long) game.render(() -> Controller.soundService.play(SoundType.buttonClick)));
        }
        try (Game game = Game.start()) {
            assertTrue(UserData.mute());
            assertTrue(UserData.muteMusic());
            game.tap(() -> Game.field(Controller.menu, "allSoundToggle"));
            assertFalse(UserData.mute());
            assertFalse(game.render(() -> (Boolean) Game.field(Controller.soundService, "mute")));
        }
    }
}
