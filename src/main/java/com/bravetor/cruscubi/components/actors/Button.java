/*
 * A clickable image that swaps to an optional pressed image while held, plays its click sound on
 * each accepted press, and calls the subclass's click only when the release lands on the button.
 * touchDown shows the PRESSED child and touchUp hides it again, so the two calls must pair up.
 */
package com.bravetor.cruscubi.components.actors;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.files.sound.SoundType;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public abstract class Button extends Actor {
    protected final Actor PRESSED;
    protected final SoundType clickSound;

    public Button(TextureRegion notPressed, TextureRegion pressed, SoundType clickSound) {
        this(notPressed, pressed, 0, 0, clickSound);
    }

    public Button(TextureRegion notPressed, TextureRegion pressed, float x, float y, SoundType clickSound) {
        super(notPressed);
        clickable(true);
        // Without a pressed image PRESSED stays null, and presses then change no visuals.
        if (pressed != null) {
            PRESSED = new Actor(pressed);
            PRESSED.visible(false);
            addChild(PRESSED);
        } else {
            PRESSED = null;
        }
        x(x);
        y(y);
        this.clickSound = clickSound;
    }

    @Override
    public boolean touchDown(float x, float y) {
        // An invisible button returns false so it declines the touch and plays no sound.
        if (!visible()) {
            return false;
        }
        if (PRESSED != null) {
            PRESSED.visible(true);
            hided(true);
        }
        Controller.soundService.play(clickSound);
        return true;
    }

    @Override
    public void touchUp(float x, float y) {
        if (PRESSED != null) {
            PRESSED.visible(false);
            hided(false);
        }
        if (hit(x, y)) {
            click(x, y);
        }
    }

    public abstract void click(float x, float y);
}
