/*
 * Wraps a font cache as an actor. text() sets the string, the actor's width and height come from
 * the cache's first layout, and each draw moves the cache to the actor's stage position, shifted
 * left by the text width when reverse aligned.
 */
package com.bravetor.cruscubi.components.actors;

import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;

public class TextActor extends Actor {

    private final BitmapFontCache cache;
    private final boolean reverseAlign;

    public TextActor(BitmapFontCache cache, boolean reverseAlign) {
        super();
        this.cache = cache;
        this.reverseAlign = reverseAlign;
        updateSize();
    }

    @Override
    protected void drawElse() {
        cache.setAlphas(getStageAlpha());
        updateStagePosition();
        cache.draw(getBatch());
    }

    public void text(String text) {
        cache.setText(text, 0, 0);
        //make sure the text update is reflected in the dimension of the actor
        updateTextPosition();
        updateSize();
    }

    public void updateTextPosition() {
        float cacheX = getCacheX();
        float cacheY = getCacheY();
        if (cache.getX() != cacheX || cache.getY() != cacheY) {
            cache.setPosition(cacheX, cacheY);
        }
    }

    public void updateSize() {
        // Layout sizes are in screen pixels, and dividing by scale and Q.ratio() gives actor
        // units: a 300-pixel layout at scale 1 and ratio 1.5 gives width 200.
        width(cache.getLayouts().first().width / (scaleX() * Q.ratio()));
        height(cache.getLayouts().first().height / (scaleY() * Q.ratio()));
    }

    @Override
    public void updateStagePosition() {
        // Size is refreshed before the stage position is computed, so that position uses the
        // current text's dimensions.
        updateSize();
        super.updateStagePosition();
        updateTextPosition();
    }

    // with reverse alignment the actor's x marks the right edge of the text
    private int getCacheX() {
        float stageX = getStageX();
        // For example, stage x 500 and text width 120 put the cache at 380, so the text ends at
        // 500.
        return (int) (reverseAlign ? stageX - cache.getLayouts().first().width : stageX);
    }

    private int getCacheY() {
        return (int) (getStageY() + cache.getLayouts().first().height);
    }
}
