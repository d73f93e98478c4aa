/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku), which no registry serves: a plain renderer of
 * scrolling comments, written from the app's calls only; see ui.widget.DanmakuView.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {
    /** Told when the view is ready to draw, and as it draws. */
    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }
}
