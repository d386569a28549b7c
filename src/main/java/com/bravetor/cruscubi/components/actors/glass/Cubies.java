/*
 * A clickable cubi panel that shows the cubi count as text. refresh rereads the count, and a
 * release calls Controller.usePower.
 */
package com.bravetor.cruscubi.components.actors.glass;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actors.TextActor;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.teacher.Progress;

public class Cubies extends Actor {
    /**
     * Field initializers run before the constructor body, so the label already exists when it is
     * added as a child.
     */
    private final TextActor count = Controller.textMaker.reverse(cubiAsString());

    public Cubies() {
        super(Regions.region("cubi_panel"));
        addChild(count);
        count.x(80);
        count.y(52);
        clickable(true);
        refresh();
    }

    public void refresh() {
        count.text(cubiAsString());
    }

    public static String cubiAsString() {
        // Shows "∞" when cubies are not enabled in progress or the user has infinite cubies, and
        // otherwise the available count.
        return Progress.progress().cubiEnabled()
                ? UserData.isInfiniteCubies()
                ? "∞"
                : String.valueOf(UserData.getAvailableCubies())
                : "∞";
    }

    @Override
    public void touchUp(float x, float y) {
        Controller.usePower();
    }
}
