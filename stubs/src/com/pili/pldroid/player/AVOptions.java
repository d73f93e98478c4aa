/*
 * Stand-in for the PLDroid player (com.pili.pldroid.player), which no registry serves. Written from the
 * app's calls only; see PLVideoTextureView.
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/** A player's options, e.g. "live-streaming" 1 for a live stream. */
public class AVOptions {
    private final Map<String, Integer> ints = new HashMap<>();

    public void setInteger(String key, int value) {
        ints.put(key, value);
    }

    public int getInteger(String key, int def) {
        Integer value = ints.get(key);
        return value == null ? def : value;
    }
}
