/*
 * Loads the common and rare texture atlases and registers one Gamma built from the common atlas.
 * Region lookups try the common atlas first and fall back to the rare one. initialize must run
 * before region or gamma is called.
 */
package com.bravetor.cruscubi.files;

import com.bravetor.cruscubi.components.Gamma;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.IntMap;

public class Regions {

    private static TextureAtlas common, rare;
    private static final IntMap<Gamma> GAMMAS = new IntMap<>();

    public static TextureRegion region(String name) {
        TextureAtlas.AtlasRegion common = Regions.common.findRegion(name);
        // If neither atlas has the name, the result is null.
        return common == null ? rare.findRegion(name) : common;
    }

    public static Gamma gamma(int ID) {
        return GAMMAS.get(ID);
    }

    public static void initialize() {
        common = new TextureAtlas(Gdx.files.internal("atlases/common.atlas"));
        rare = new TextureAtlas(Gdx.files.internal("atlases/rare.atlas"));
        GAMMAS.clear();
        // Only ID 0 is registered, so gamma returns null for any other ID.
        GAMMAS.put(0, new Gamma(common, "base"));
    }

}
