/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku), which no registry serves: a plain renderer of
 * scrolling comments, written from the app's calls only; see ui.widget.DanmakuView.
 */
package master.flame.danmaku.danmaku.model;

/** A set of comments. */
public interface IDanmakus {
    void addItem(BaseDanmaku item);
}
