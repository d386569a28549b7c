/*
 * Builds TextActor objects from one bitmap font loaded at six fixed scales, each multiplied by
 * Q.ratio(). Callers ask either for a scale or for a maximum width. For a width request the text
 * is first measured with the 1.0 font and turned into a scale. ofScale then picks the largest
 * loaded scale not above the request, falling back to the smallest one. Each actor gets its own
 * font cache holding its text.
 */
package com.bravetor.cruscubi.files;

import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.actors.TextActor;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TextMaker {

    /**
     * Insertion order is kept, and ofScale depends on entries running from the largest scale to
     * the smallest.
     */
    private final LinkedHashMap<Float, BitmapFont> fonts;
    private final BitmapFontCache sizeChecker;

    public TextMaker() {
        fonts = new LinkedHashMap<Float, BitmapFont>();

        // These must stay in descending order, or ofScale will not return the largest scale that
        // fits.
        newFont(1.5f);
        newFont(1.0f);
        newFont(0.78f);
        newFont(0.64f);
        newFont(0.57f);
        newFont(0.45f);

        // Width requests are measured against the 1.0 font, whose scale is exactly Q.ratio().
        sizeChecker = ofScale(1.0f).getValue().newFontCache();
    }

    public TextActor normal(String text) {
        return textOfScale(text, 1.0f, false);
    }

    public TextActor normal(String text, float maxLengthInCruscublocks) {
        return textOfWidth(text, maxLengthInCruscublocks, false, 0f);
    }

    public TextActor normal(String text, float maxLengthInCruscublocks, float defaultScale) {
        return textOfWidth(text, maxLengthInCruscublocks, false, defaultScale);
    }

    public TextActor normalOfScale(String text, float scale) {
        return textOfScale(text, scale, false);
    }

    public TextActor reverse(String text) {
        return textOfScale(text, 1.0f, true);
    }

    public TextActor reverse(String text, float maxLengthInCruscublocks) {
        return textOfWidth(text, maxLengthInCruscublocks, true, 0f);
    }

    public TextActor reverse(String text, float maxLengthInCruscublocks, float defaultScale) {
        return textOfWidth(text, maxLengthInCruscublocks, true, defaultScale);
    }

    public TextActor reverseOfScale(String text, float scale) {
        return textOfScale(text, scale, true);
    }

    private TextActor textOfWidth(String text, float maxLengthInCruscublocks, boolean reverse, float defaultScale) {
        sizeChecker.setText(text, 0, 0);

        // Empty text gives a width of 0, and the division below then yields Infinity, which picks
        // 1.5. If the limit is also 0 it yields NaN, which matches no entry and falls back to
        // 0.45.
        float length = sizeChecker.getLayouts().first().width;
        // For example, if maxLengthInCruscublocks times Q.ratio() is 150 and the measured width is
        // 200, the result is 0.75, and ofScale then picks 0.64 because 0.78 is too large.
        float desiredScale = maxLengthInCruscublocks * Q.ratio() / length;

        // A defaultScale of 0 means no cap; otherwise it limits growth, so a desired 1.2 with a
        // default of 1.0 becomes 1.0.
        if (defaultScale != 0f && desiredScale > defaultScale) {
            desiredScale = defaultScale;
        }

        return textOfScale(text, desiredScale, reverse);
    }

    private TextActor textOfScale(String text, float desiredScale, boolean reverse) {

        Map.Entry<Float, BitmapFont> entry = ofScale(desiredScale);

        BitmapFont actualFont = entry.getValue();
        // A fresh cache per actor keeps each actor's text separate from the other actors using the
        // same font.
        BitmapFontCache cache = actualFont.newFontCache();
        cache.setText(text, 0, 0);

        TextActor result = new TextActor(cache, reverse);
        // The actor is scaled by the chosen font's key, not by the requested scale.
        result.scale(entry.getKey());

        return result;
    }

    private void newFont(float scale) {
        // Each scale loads its own copy of the font, because the scale is set on that font's data.
        BitmapFont font = new BitmapFont(Gdx.files.internal("fonts/font.fnt"));
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        font.getData().setScale(Q.ratio() * scale);
        fonts.put(scale, font);
    }

    /**
     * Returns the first entry whose key does not exceed the request. A request of 0.6 gives 0.57
     * and 2.0 gives 1.5. Below 0.45 the loop ends with the last entry, 0.45, still held.
     */
    private Map.Entry<Float, BitmapFont> ofScale(float desiredScale) {

        Iterator<Map.Entry<Float, BitmapFont>> iterator = fonts.entrySet().iterator();

        Map.Entry<Float, BitmapFont> entry = null;

        while (iterator.hasNext()) {
            entry = iterator.next();
            if (entry.getKey() <= desiredScale) {
                return entry;
            }
        }

        return entry;
    }

}
