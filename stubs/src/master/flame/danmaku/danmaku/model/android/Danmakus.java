/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku), which no registry serves: a plain renderer of
 * scrolling comments, written from the app's calls only; see ui.widget.DanmakuView.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
    public final List<BaseDanmaku> items = new ArrayList<>();

    @Override
    public void addItem(BaseDanmaku item) {
        items.add(item);
    }
}
