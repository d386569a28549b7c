/*
 * Shows a heart panel with a lives counter and runs the supplied callback on release; the counter
 * text is set at construction and again on each refresh.
 */
package com.bravetor.cruscubi.components.actors.glass;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actors.TextActor;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.teacher.Progress;

public class Hearts extends Actor {
    private final TextActor count;
    private final Runnable onClick;

    public Hearts(Runnable onClick) {
        super(Regions.region("heart_panel"));
        count = Controller.textMaker.reverse(heartsAsString());
        count.x(80f);
        count.y(45f);
        addChild(count);
        this.onClick = onClick;
        clickable(true);
        refresh();
    }

    public void refresh() {
        count.text(heartsAsString());
    }

    public static String heartsAsString() {
        // Gives the available lives only when hearts are enabled and lives are finite, otherwise
        // the infinity sign; infinite lives show ∞ even with hearts on.
        return Progress.progress().heartsEnabled() && !UserData.isInfiniteLives() ?
                String.valueOf(UserData.getAvailableLives()) : "∞";
    }

    @Override
    public void touchUp(float screenX, float screenY) {
        // Any release runs the callback, with no check of the press; a null callback makes taps do
        // nothing.
        if (onClick != null) {
            onClick.run();
        }
    }
}
