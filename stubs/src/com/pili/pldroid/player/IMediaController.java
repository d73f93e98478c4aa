/*
 * Stand-in for the PLDroid player (com.pili.pldroid.player), which no registry serves. Written from the
 * app's calls only; see PLVideoTextureView.
 */
package com.pili.pldroid.player;

import android.view.View;

/** A player's controls; the player hands itself in as the MediaPlayerControl. */
public interface IMediaController {
    void setMediaPlayer(MediaPlayerControl player);

    void show();

    void show(int timeout);

    void hide();

    boolean isShowing();

    void setEnabled(boolean enabled);

    void setAnchorView(View view);

    interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long position);

        boolean isPlaying();

        int getBufferPercentage();
    }
}
