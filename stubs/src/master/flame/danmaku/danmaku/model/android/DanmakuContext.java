/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku), which no registry serves: a plain renderer of
 * scrolling comments, written from the app's calls only; see ui.widget.DanmakuView.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** How comments are drawn; its factory makes them. */
public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    public BaseCacheStuffer.Proxy cacheStufferProxy;
    public Map<Integer, Integer> maximumLines;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /**
     * This setter keeps nothing, nor do the others here that only return this, though
     * DanmakuFlameMaster applies each value when drawing; only the proxy and the maximum lines are
     * stored.
     */
    public DanmakuContext setDanmakuStyle(int style, float... values) {
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
        cacheStufferProxy = proxy;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> lines) {
        maximumLines = lines;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> prevent) {
        return this;
    }

    public DanmakuContext setDanmakuMargin(int margin) {
        return this;
    }

    public static class DanmakuFactory {
        public BaseDanmaku createDanmaku(int type) {
            return new BaseDanmaku(type);
        }
    }
}
