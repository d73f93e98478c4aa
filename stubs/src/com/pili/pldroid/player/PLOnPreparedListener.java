/*
 * Stand-in for the PLDroid player (com.pili.pldroid.player), which no registry serves. Written from the
 * app's calls only; see PLVideoTextureView.
 */
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
