/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku), which no registry serves: a plain renderer of
 * scrolling comments, written from the app's calls only; see ui.widget.DanmakuView.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

/** Reads the comments a view starts with. */
public abstract class BaseDanmakuParser {
    protected abstract IDanmakus parse();

    public IDanmakus getDanmakus() {
        return parse();
    }
}
