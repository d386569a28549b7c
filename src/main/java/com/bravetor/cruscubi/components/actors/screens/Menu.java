/*
 * Builds the main menu screen: a full grid of colored squares, a logo, a play button and two sound
 * toggles, all children of one stage actor. The constructor lays everything out and leaves the
 * widgets at alpha 0. activationFinished fades them in, plays a sound, syncs both toggles with the
 * saved mute settings and calls Progress.recordGameResult(false); after hides them again. The
 * sound toggle gates the music toggle, so music can only be switched while overall sound is on.
 */
package com.bravetor.cruscubi.components.actors.screens;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actions.animation.timed.Appear;
import com.bravetor.cruscubi.components.actions.animation.timed.Bulb;
import com.bravetor.cruscubi.components.actors.Button;
import com.bravetor.cruscubi.components.actors.Toggle;
import com.bravetor.cruscubi.components.actors.fullscreen.Background;
import com.bravetor.cruscubi.components.actors.fullscreen.StageActor;
import com.bravetor.cruscubi.components.actors.square.ShineAction;
import com.bravetor.cruscubi.components.actors.square.Squares;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.sound.SoundType;
import com.bravetor.cruscubi.files.teacher.Progress;
import com.bravetor.cruscubi.levels.Level;

public class Menu extends StageActor {
    /**
     * Shines are drawn after the base drawElse, so they land on top of whatever it renders.
     */
    private final Squares squares = new Squares() {
        @Override
        public void drawElse() {
            super.drawElse();
            drawShines();
        }
    };

    private final Actor logo;
    private final Button play;
    private final Toggle musicToggle;
    private final Toggle allSoundToggle;

    public Menu(Background background) {
        super(background);

        initSquares();

        // squareY counts rows in square units down from the top edge. Worked example: the logo's
        // centre sits at height - (offsetY + 4.5) * squareSize.
        float squareY = 4.5f;

        logo = new Actor(Regions.region("text_crus"));
        logo.x((Q.width() - logo.parentWidth()) / 2f);
        logo.y(Q.height() - (Q.offsetY() + squareY ) * Q.squareSize() - logo.parentHeight() / 2);
        logo.alpha(0);

        play = new Button(Regions.region("button_play"), Regions.region("button_play_pressed"), SoundType.buttonClick) {
            @Override
            public void click(float screenX, float screenY) {
                Controller.menuToTree();
            }
        };
        play.x((Q.width() - play.parentWidth()) / 2f);
        // The play button goes 5.5 rows lower, to row 10, and then one more square down. The
        // toggles below reuse squareY = 10.
        squareY += 5.5f;
        play.y(Q.height() - (Q.offsetY() + squareY) * Q.squareSize() - play.parentHeight() / 2 - Q.squareSize());

        play.alpha(0);

        musicToggle = new Toggle(Regions.region("toggle_music_on"), Regions.region("toggle_music_off"), "MUSIC") {
            @Override
            public void toggle(boolean on) {
                if (on) {
                    Controller.soundService.musicUnMute();
                    // The image is at alpha 0.6 when on and 0.5 when off, so the state shows even
                    // before the icon changes.
                    setImageAlpha(.6f);
                } else {
                    Controller.soundService.musicMute();
                    setImageAlpha(.5f);
                }
            }
        };
        // Both toggles share one row four squares below row 10. Music is centred at column 9 and
        // sound at column 1.
        musicToggle.alpha(0).centerX(Q.squareSize() * 9).centerY(Q.height() - (Q.offsetY() + squareY) * Q.squareSize() - 4 * Q.squareSize());
        musicToggle.setImageAlpha(0.6f);

        allSoundToggle = new Toggle(Regions.region("toggle_sound_on"), Regions.region("toggle_sound_off"), "SOUND") {
            @Override
            public void toggle(boolean on) {
                if (on) {
                    Controller.soundService.unMute();
                    setImageAlpha(.6f);
                    // Muting all sound disables the music toggle and dims it to half alpha.
                    // Unmuting makes it clickable and fully opaque again.
                    musicToggle.clickable(true);
                    musicToggle.setToggleAlpha(1f);
                } else {
                    Controller.soundService.mute();
                    setImageAlpha(.5f);
                    musicToggle.clickable(false);
                    musicToggle.setToggleAlpha(.5f);
                }
            }
        };
        allSoundToggle.alpha(0).centerX(Q.squareSize()).centerY(Q.height() - (Q.offsetY() + squareY) * Q.squareSize() - 4 * Q.squareSize());
        allSoundToggle.setImageAlpha(0.6f);

        addChild(squares);
        addChild(logo);
        addChild(play);
        addChild(allSoundToggle);
        addChild(musicToggle);

        // Shadows are prepared only after initSquares has filled the grid and the squares are
        // attached.
        squares.prepareShadows();
        squares.addAction(new ShineAction());
    }

    private void initSquares() {
        // The eight entries are indexed modulo 8 by the loops below.
        int[] colorOrder = { 1, 6, 10, 17, 2, 3, 12, 14 };

        squares.refresh(Q.sizeX(), Q.sizeY());

        squares.y(Q.height());

        // each row starts three colors further in the color order
        for (int j = 0, k = 0; j < Q.sizeY(); j++, k = (k + 3) % 8) {
            // Trace: row 0 starts at colorOrder[0] = 1, row 1 at index 3 (17), row 2 at index 6
            // (12), and row 3 wraps to index 1 (6). Each step right advances one index.
            for (int i = 0, l = k; i < Q.sizeX(); i++, l = (l + 1) % 8) {
                int level = -1;
                // Only the 15 rows from offsetY to offsetY + 14 read Level.TEACHER, indexed by row
                // relative to offsetY and by column. Other rows keep level -1. Cells whose level
                // equals Square.FREE are left unset.
                if (j - Q.offsetY() >= 0 && j - Q.offsetY() <= 14) {
                    level = Level.TEACHER[j - Q.offsetY()][i];
                }
                if (level != Square.FREE) {
                    squares.set(i, j, new Square(colorOrder[l], level, i, j, i * Q.squareSize(), j * Q.squareSize()));
                    // Alpha is set to 1 so the grid is fully visible from the start, unlike the
                    // widgets.
                    squares.get(i, j).alpha = 1;
                }
            }
        }
    }

    @Override
    public void activationFinished() {
        // Logo and play get the same Bulb animation, while the toggles only fade in with Appear
        // over 0.22.
        play.addAction(new Bulb(0.22f, 0.8f, 1f, 1.03f, 0, 0.8f));
        logo.addAction(new Bulb(0.22f, 0.8f, 1f, 1.03f, 0, 0.8f));
        allSoundToggle.addAction(new Appear(0.22f));
        musicToggle.addAction(new Appear(0.22f));
        Controller.soundService.play(SoundType.menuBulb);
        // Each toggle has its display refreshed and then toggle is called, so the sound service
        // and alphas match the saved setting. The sound toggle is handled last, so when sound is
        // muted its off branch runs last and leaves the music toggle disabled.
        musicToggle.refreshToggle(!UserData.muteMusic());
        musicToggle.toggle(!UserData.muteMusic());
        allSoundToggle.refreshToggle(!UserData.mute());
        allSoundToggle.toggle(!UserData.mute());
        Progress.recordGameResult(false);
    }

    @Override
    public void after() {
        // Resetting alpha to 0 lets the next activationFinished fade everything in from nothing.
        play.alpha(0);
        logo.alpha(0);
        allSoundToggle.alpha(0);
        musicToggle.alpha(0);
    }
}
