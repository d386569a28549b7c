/*
 * Loads the sound effects once at construction and plays them scaled by the configured per-type
 * volume. Music goes through the inner MusicHolder, which keeps one Music instance and its type,
 * and plays it at a per-track fade volume times a global volume, pausing at zero and resuming from
 * a saved position. startMainTheme plays music0 and schedules on the executive actor a chain that
 * waits out the track's configured length, fades out over 2 seconds, swaps to a different random
 * track, fades in and schedules the next switch. Mute flags are written to UserData on every
 * change, and muting releases the Music object, which unMute reloads from file.
 */
package com.bravetor.cruscubi.files.sound;

import com.bravetor.cruscubi.U;
import com.bravetor.cruscubi.components.Action;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actions.control.DoAndWait;
import com.bravetor.cruscubi.components.actions.control.Linked;
import com.bravetor.cruscubi.components.actions.control.Timed;
import com.bravetor.cruscubi.components.actions.control.Wait;
import com.bravetor.cruscubi.files.UserData;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SoundService {

    /**
     * Picks the next track in loadDifferentMusic.
     */
    private final Random random = new Random();
	/**
	 * A type whose file was missing maps to null, which play treats as silent.
	 */
	private final Map<SoundType, Sound> sounds = new HashMap<SoundType, Sound>();
    private final MusicHolder music = new MusicHolder();
    private final Actor executiveActor;
    private final Config soundConfig;
    /**
     * The fades in continueMainTheme and startGameTheme change the holder's global volume without
     * updating this field.
     */
    private float musicVolume = 1.0f;
    /**
     * mute silences both effects and music; musicMute silences music only.
     */
    private boolean mute = false;
    private boolean musicMute = false;

    public SoundService(Actor executiveActor, Config soundConfig) {
        long st = System.currentTimeMillis();
        this.executiveActor = executiveActor;
        this.soundConfig = soundConfig;
		// Each load logs and returns null when its file is absent, so construction continues with
		// that effect missing.
		this.sounds.put(SoundType.introToMenu, load(SoundType.introToMenu));
		this.sounds.put(SoundType.menuBulb, load(SoundType.menuBulb));		
		this.sounds.put(SoundType.buttonClick, load(SoundType.buttonClick));
		this.sounds.put(SoundType.changeScreen, load(SoundType.changeScreen));
		this.sounds.put(SoundType.smallPurchase, load(SoundType.smallPurchase));
		this.sounds.put(SoundType.bigPurchase, load(SoundType.bigPurchase));
		this.sounds.put(SoundType.bonusReceived, load(SoundType.bonusReceived));
		this.sounds.put(SoundType.bucketEnlarge, load(SoundType.bucketEnlarge));
		this.sounds.put(SoundType.bucketDecrease, load(SoundType.bucketDecrease));
		this.sounds.put(SoundType.closedClick, load(SoundType.closedClick));
		this.sounds.put(SoundType.closedOpen, load(SoundType.closedOpen));
		this.sounds.put(SoundType.tutorial, load(SoundType.tutorial));
		this.sounds.put(SoundType.tutorialSmall, load(SoundType.tutorialSmall));
		this.sounds.put(SoundType.squareHit, load(SoundType.squareHit));
		this.sounds.put(SoundType.squareDestroy1, load(SoundType.squareDestroy1));
		this.sounds.put(SoundType.squareDestroy2, load(SoundType.squareDestroy2));
		this.sounds.put(SoundType.squareDestroy3, load(SoundType.squareDestroy3));
		this.sounds.put(SoundType.combo, load(SoundType.combo));
		this.sounds.put(SoundType.superCombo, load(SoundType.superCombo));
		this.sounds.put(SoundType.starReceived, load(SoundType.starReceived));
		this.sounds.put(SoundType.usePower, load(SoundType.usePower));
		this.sounds.put(SoundType.lost, load(SoundType.lost));
		this.sounds.put(SoundType.skipLevel, load(SoundType.skipLevel));
		this.sounds.put(SoundType.win, load(SoundType.win));
		this.sounds.put(SoundType.firstStar, load(SoundType.firstStar));
		this.sounds.put(SoundType.secondStar, load(SoundType.secondStar));
		this.sounds.put(SoundType.thirdStar, load(SoundType.thirdStar));
		this.sounds.put(SoundType.firstStarShort, load(SoundType.firstStarShort));
		this.sounds.put(SoundType.secondStarShort, load(SoundType.secondStarShort));
		this.sounds.put(SoundType.thirdStarShort, load(SoundType.thirdStarShort));
		this.sounds.put(SoundType.openPieceMove, load(SoundType.openPieceMove));
		this.sounds.put(SoundType.openPieceOnPlace, load(SoundType.openPieceOnPlace));

        // Tracks are changed by the scheduled switch action, so looping stays off.
        this.music.setLooping(false);
        Gdx.app.log("Time SOUND", String.valueOf( System.currentTimeMillis() - st ));
    }


    public long play(SoundType type) {
        return play(type, 1.0f);
    }

    public long play(SoundType type, float volume) {
        // Returns -1 as the id when nothing is played.
        if (mute || type == null) return -1l;
        Sound sound = sounds.get(type);
        if (sound == null) return -1l;
        // Caller volume multiplies the configured per-type volume, e.g. 0.5 * 0.8 = 0.4.
        return sound.play(volume * soundConfig.volume(type));
    }
    
    public void startMainTheme() {
        this.music.load(MusicType.music0, loadMusic(MusicType.music0));
        // Stopping and zeroing lastPosition makes refreshPlaying start the track at 0;
        // setGlobalVolume then applies full volume.
        this.music.playFromBeginning();
        this.music.setGlobalVolume(1.0f);
        // Schedules the first switch, timed from music0's configured length.
        executiveActor.addDistinctExtendedAction( createMusicSwitchAction(), SoundMarker.class);
    }

    public void continueMainTheme( float interval ) {
        executiveActor.addDistinctAction(new Timed( interval ) {
            @Override
            public boolean percentAct(float percent) {
                // Target rises from 0.3 to 1.0; at percent 0.5 it is 0.3 + 0.35 = 0.65, and the
                // volume is only raised, never lowered here.
                final float targetValue = .3f + percent * .7f;
                if( music.globalVolume < targetValue ) {
                    music.setGlobalVolume( targetValue );
                    return false;
                } else
                    return true;
            }
        });
    }

    public void startGameTheme( float interval ) {
        executiveActor.addDistinctAction(new Timed( interval ) {
            @Override
            public boolean percentAct(float percent) {
                // Target falls from 1.0 to 0.3; at percent 0.5 it is 0.65, and the volume is only
                // lowered here.
                final float targetValue = 1f - percent * .7f;
                if( music.globalVolume > targetValue ) {
                    music.setGlobalVolume( targetValue );
                    return false;
                } else
                    return true;
            }
        });
    }

    private TypeAndMusic loadDifferentMusic( MusicType currentMusic ) {
        for( int i = 0; i < 30; i++ ) {
            // nextInt(length - 1) + 1 gives ordinals 1 to 9 for ten tracks, so music0 is never
            // drawn at random.
            int ordinal = random.nextInt( MusicType.values().length - 1 ) + 1;
            final MusicType musicType = MusicType.values()[ ordinal ];
            if( currentMusic == musicType )
                continue;
            final Music music = loadMusic( musicType );
            if( music != null )
                return new TypeAndMusic( music, musicType );
        }
        // Runs when all 30 draws hit the current track or a missing file.
        for( MusicType musicType : MusicType.values() ) {
            if( currentMusic == musicType || musicType == MusicType.music0 )
                continue;
            final Music music = loadMusic( musicType );
            if( music != null )
                return new TypeAndMusic( music, musicType );
        }
        // Last resort; its Music is null when music0's file is missing too, which
        // createMusicSwitchAction checks.
        return new TypeAndMusic(loadMusic(MusicType.music0), MusicType.music0);
    }

    /**
     * refreshMusicMute writes the just-read flags back unchanged and applies them to the holder.
     */
    public void loadSavedMute() {
        musicMute = UserData.muteMusic();
        mute = UserData.mute();
        refreshMusicMute();
    }

    public void mute() {
        mute = true;
        refreshMusicMute();
    }

    public void unMute() {
        mute = false;
        refreshMusicMute();
    }

    public void musicMute() {
        musicMute = true;
        refreshMusicMute();
    }

    public void musicUnMute() {
        musicMute = false;
        refreshMusicMute();
    }

    /**
     * Either flag silences music; effects are silenced separately through mute in play.
     */
    private void refreshMusicMute() {
        UserData.mute( mute );
        UserData.muteMusic( musicMute );
        if( mute || musicMute )
            music.mute();
        else
            music.unMute();
    }

    public void musicVolume(float perc) {
        // Keeps the raw value, while the holder stores the result of U.normalizePercent.
        musicVolume = perc;
        this.music.setGlobalVolume( perc );
    }

    public float musicVolume() {
        return musicVolume;
    }

    private Sound load(SoundType type) {
        // Path is filesPath, a slash, the file name and the suffix, e.g. sound/win.mp3 with the
        // default config.
        FileHandle fh = file(soundConfig.filesPath + "/" + type.fileName() + soundConfig.soundPostfix);
        // A missing file is logged under MISS_SOUND and yields null instead of failing.
        if (fh.exists()) return Gdx.audio.newSound(fh);
        Gdx.app.log("MISS_SOUND", fh.path());
        return null;
    }

    private Music loadMusic( MusicType type ) {
        FileHandle fh = file(soundConfig.filesPath + "/" + type.fileName() + soundConfig.musicPostfix);
        // Same rule as load, logged under MISS_MUSIC.
        if (fh.exists()) return Gdx.audio.newMusic(fh);
        Gdx.app.log("MISS_MUSIC", fh.path());
        return null;
    }

    private FileHandle file(String path) {
        return soundConfig.internal ? Gdx.files.internal(path) : Gdx.files.local(path);
    }

    /**
     * Volume grows with square count up to 8 and speed up to 6, capped at 0.5; e.g. 4 squares at
     * speed 3 give 0.5 * 0.5 * 0.5 = 0.125.
     */
    public void squareHit(int totalSquares, float speed) {
        float numDiv = totalSquares / 8f;
        if( numDiv > 1 )
            numDiv = 1;
        float speedDiv = speed / 6f;
        if( speedDiv > 1 )
            speedDiv = 1;
        play(SoundType.squareHit, numDiv * speedDiv * .5f );
    }

    public void squareDestroy(int totalSquares, int index) {
        // Index 1 and 2 pick their variants and any other index the third; volume is 0.33 for up
        // to 3 squares, 0.66 for up to 5, else 1.
        play( index == 1 ? SoundType.squareDestroy1 : ( index == 2 ? SoundType.squareDestroy2 : SoundType.squareDestroy3 ), totalSquares <= 3 ? .33f : ( totalSquares <= 5 ? .66f : 1 ) );
    }

    private DelayedSoundChange createMusicSwitchAction() {
        final MusicType currentMusic = music.musicType;
        final float pos = music.music == null ? 0f : music.music.getPosition();
        // Waits out the rest of the track, e.g. length 120 at position 30 gives 90; the negated
        // test below also turns NaN into 0.
        float time = soundConfig.length( currentMusic ) - pos;
        if( !( time > 0 ) ) {
            time = 0;
        }
        // The next track is loaded now, before the wait, so it is ready when the fade-out ends.
        final TypeAndMusic newMusic = loadDifferentMusic(currentMusic);
        // With no loadable track nothing is scheduled, and createNextSwitch adds nothing.
        if( newMusic.music == null )
            return null;
        final Wait wait = new Wait( time );
        // Fades only the per-track volume from 1 to 0 over 2 seconds, so the global main and game
        // fades still apply on top.
        final Timed switchSoundAction = new Timed( 2 ) {
            @Override
            public boolean percentAct(float percent) {
                music.setMusicVolume( 1.0f - percent );
                return false;
            }
        };
        // At zero volume refreshPlaying keeps the new track paused at 0 until the fade-in raises
        // it; while muted, load keeps only the new type so unMute reloads that track.
        final DoAndWait changeMusicAction = new DoAndWait( 0.01f ) {
            @Override
            public void act() {
                music.setMusicVolume( 0 );
                music.load( newMusic.musicType, newMusic.music );
                music.playFromBeginning();
            }
        };
        // Fades the per-track volume back from 0 to 1 over 2 seconds.
        final Timed switchSoundBackAction = new Timed( 2 ) {
            @Override
            public boolean percentAct(float percent) {
                music.setMusicVolume( percent );
                return false;
            }
        };
        final DoAndWait createNextSwitch = new DoAndWait( 0.01f ) {
            @Override
            public void act() {
                // The holder now holds the new track near position 0, so the next wait is about
                // that track's configured length.
                final DelayedSoundChange action = createMusicSwitchAction();
                if( action != null )
                    executiveActor.addDistinctExtendedAction( action, SoundMarker.class );
            }
        };

        return new DelayedSoundChange( wait, switchSoundAction, changeMusicAction,
                switchSoundBackAction, createNextSwitch );
    }

    /**
     * Plays at globalVolume * musicVolume; music is null while muted or before the first load.
     */
    private class MusicHolder {

        private Music music;
        private MusicType musicType;
        private float musicVolume = 1.0f;
        private float globalVolume = 1.0f;
        /**
         * Saved on pause and on mute, and restored when playback restarts.
         */
        private float lastPosition = 0.0f;
        private boolean mute = false;
        private boolean looping = false;

        /**
         * While muted the track is not kept but the type is, so unMute can reload it.
         */
        public void load(MusicType musicType, Music music) {
            // The same type with a track loaded keeps the current track and releases the new one.
            if( this.musicType != musicType || this.music == null ) {
                this.musicType = musicType;
                if( this.music != null ) {
                    this.music.stop();
                    this.music.dispose();
                }
                if( !mute ) {
                    this.music = music;
                    return;
                }
            }
            // A handed-in track that is not stored is released.
            if( music != null ) music.dispose();
        }

        public void playFromBeginning() {
            // When muted lastPosition is left alone, so a later unMute resumes from the saved
            // position.
            if( mute ) return;
            lastPosition = 0f;
            if( music == null ) return;
            music.stop();
            refreshPlaying();
        }

        /**
         * Releases the track entirely, keeping only its type and position, so unMute must reload
         * it from file.
         */
        public void mute() {
            mute = true;
            if( music == null ) return;
            lastPosition = music.getPosition();
            music.stop();
            music.dispose();
            music = null;
        }

        public void unMute() {
            mute = false;
            if( musicType == null ) return;
            // Reloads the current type from file; refreshPlaying then resumes at lastPosition.
            load( musicType, loadMusic( musicType ));
            if( music == null ) return;
            refreshPlaying();
        }

        public void setMusicVolume(float perc) {
            musicVolume = U.normalizePercent(perc);
            refreshPlaying();
        }

        public void setGlobalVolume(float perc) {
            globalVolume = U.normalizePercent(perc);
            refreshPlaying();
        }

        private void refreshPlaying() {
            // do not play
            if( mute ) return;
            // not loaded
            if( music == null ) return;
            // pause, remember position
            if( !( globalVolume * musicVolume > 0.0f ) ) {
                music.pause();
                lastPosition = music.getPosition();
                return;
            }
            // E.g. global 0.3 and track 0.5 play at 0.15.
            music.setVolume( globalVolume * musicVolume );
            if( !music.isPlaying()) {
                music.play();
                // Resumes where a pause or mute left off, or at 0 after playFromBeginning.
                music.setPosition( lastPosition );
            }
            // A freshly loaded track is a new object and does not carry earlier setLooping calls.
            if( looping != music.isLooping() )
                music.setLooping( looping );
        }

        public void setLooping( boolean looping ) {
            this.looping = looping;
            if( music != null )
                music.setLooping( looping );
        }
    }

    /**
     * Tag type passed to addDistinctExtendedAction to identify music-switch actions.
     */
    private interface SoundMarker {
    }

    /**
     * A Timed action tagged with SoundMarker.
     */
    private abstract class SoundChange extends Timed implements SoundMarker {

        public SoundChange(float interval) {
            super(interval);
        }
    }

    /**
     * Wraps the given actions in one Linked action tagged with SoundMarker.
     */
    private class DelayedSoundChange extends Linked implements SoundMarker {

        public DelayedSoundChange(Action... actions) {
            super(actions);
        }

    }

    /**
     * Pairs a loaded track with its type; music can be null only in the music0 fallback.
     */
    private class TypeAndMusic {

        private final MusicType musicType;
        private final Music music;

        private TypeAndMusic(Music music, MusicType musicType) {
            this.music = music;
            this.musicType = musicType;
        }
    }
}
