/*
 * Starts the game to its menu in chosen profiles and checks the play button and the two sound
 * toggles. Play is checked for a fresh tutorial profile, for a profile with a finished first
 * branch and for one where the tree is available. The sound test sets both mutes, restarts on the
 * same storage to see them kept, then wraps Gdx.audio in a proxy to count Music objects loaded and
 * not yet disposed.
 */
package com.bravetor.cruscubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.bravetor.cruscubi.components.actors.screens.Branch;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.sound.SoundType;
import com.bravetor.cruscubi.files.teacher.Progress;
import com.bravetor.cruscubi.files.teacher.ProgressStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void playInTutorialGoesStraightIntoTheRootLevel() {
        try (Game game = Game.fresh()) {
            // In a fresh profile play skips the tree and opens level 103 at once.
            game.tap(() -> Game.field(Controller.menu, "play"));
            game.waitFor(() -> Controller.current == Controller.gameActor);
            assertEquals(103, Controller.gameActor.level.ID);
        }
    }

    @Test
    public void playOpensTheNextBucketOnceBucketsAreOnAndTheTreeFromTreeAvailable() {
        try (Game game = Game.withState("FIRST_BRANCH_FINISHED")) {
            game.tap(() -> Game.field(Controller.menu, "play"));
            game.waitFor(() -> Controller.current == Controller.tree);
            assertTrue(game.render(() -> ((Branch) Game.field(Controller.tree, "branch")).visible()));
            // The bucket shown must be the one Progress names as next.
            assertEquals(Progress.nextBucket(), Controller.getCurrentBucket().ID);
        }
        try (Game game = Game.withState("CUBI_ADDED")) {
            assertEquals(ProgressStatus.TREE_AVAILABLE, Progress.progress());
            game.tap(() -> Game.field(Controller.menu, "play"));
            game.waitFor(() -> Controller.current == Controller.tree);
            // With TREE_AVAILABLE the tree opens with no branch shown.
            assertFalse(game.render(() -> ((Branch) Game.field(Controller.tree, "branch")).visible()));
        }
    }

    @Test
    public void soundAndMusicTogglesMuteAndAreSavedAcrossARestart() {
        try (Game game = Game.fresh()) {
            game.tap(() -> Game.field(Controller.menu, "musicToggle"));
            // Read on the test thread right after tap, which has already run the touch on the
            // render thread and paused 50 ms.
            assertTrue(UserData.muteMusic());
            assertTrue(game.render(() -> (Boolean) Game.field(Controller.soundService, "musicMute")));
            game.tap(() -> Game.field(Controller.menu, "allSoundToggle"));
            assertTrue(UserData.mute());
            // The sound service returns -1 from play while all sound is muted.
            assertEquals(-1L, (long) game.render(() -> Controller.soundService.play(SoundType.buttonClick)));
        }
        // Game.start keeps storage, unlike Game.fresh, so the mutes saved above must be read back.
        try (Game game = Game.start()) {
            assertTrue(UserData.mute());
            assertTrue(UserData.muteMusic());
            game.tap(() -> Game.field(Controller.menu, "allSoundToggle"));
            assertFalse(UserData.mute());
            assertFalse(game.render(() -> (Boolean) Game.field(Controller.soundService, "mute")));

            // Music on loads its track; each menu visit switches music and sound on again while
            // it plays, and what that loads is released.
            List<Music> loaded = new CopyOnWriteArrayList<>();
            // The real audio is kept so the proxy can forward to it and be undone afterwards.
            Audio audio = Gdx.audio;
            game.render(() -> Gdx.audio = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[]{Audio.class}, (proxy, method, args) -> {
                // Every Audio call is forwarded; only Music results are recorded and wrapped, the
                // rest returned as they are.
                Object made = method.invoke(audio, args);
                if (!(made instanceof Music)) return made;
                loaded.add((Music) made);
                return Proxy.newProxyInstance(Music.class.getClassLoader(), new Class<?>[]{Music.class}, (music, call, values) -> {
                    // A dispose removes the track from the list before forwarding, so loaded holds
                    // only tracks not yet disposed.
                    if (call.getName().equals("dispose")) loaded.remove(made);
                    return call.invoke(made, values);
                });
            }));
            try {
                game.render(() -> {
                    Controller.soundService.musicUnMute();
                    Controller.soundService.unMute();
                    return null;
                });
            } finally {
                // Restored on the render thread in finally, so later code never sees the proxy
                // even if the unmute calls fail.
                game.render(() -> Gdx.audio = audio);
            }
            // Exactly one live track must remain: the one music on loads, with anything further
            // the calls load disposed again.
            assertEquals(loaded.toString(), 1, loaded.size());
        }
    }
}
