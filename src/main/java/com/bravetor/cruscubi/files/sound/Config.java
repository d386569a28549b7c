/*
 * Holds sound settings: maps keyed by enum constant name give per-sound volume and per-track
 * length, and lookups fall back to 1.0 and 120 when the map or key is absent.
 */
package com.bravetor.cruscubi.files.sound;

import java.util.Map;

public class Config {
    /**
     * True reads from packaged internal assets, false from local storage.
     */
    public boolean internal = true;
    public Map<String, Float> volumes;
    public Map<String, Float> musicLength;
    public String soundPostfix = ".mp3";
    public String musicPostfix = ".mp3";
    public String filesPath = "sound";
    public String loadState = null;

    public float volume(SoundType type) {
        if (volumes == null) return 1.0f;
        Float res = volumes.get(type.name());
        return res == null ? 1.0f : res;
    }

    public float length(MusicType type) {
    	if (musicLength == null)return 120.0f;
        Float res = musicLength.get(type.name());
        return res == null ? 120.0f : res;
    }


}
