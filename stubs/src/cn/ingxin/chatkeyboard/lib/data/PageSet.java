package cn.ingxin.chatkeyboard.lib.data;

import java.util.ArrayList;

import cn.ingxin.emoticons.emoticons.Emoticon;

// Stand-in for the cn.ingxin chat keyboard's page set: one tab of the emoticon panel, its emoticons laid
// out in rows of the given column count.
public class PageSet {
    public final int column;
    public final ArrayList<Emoticon> emoticons;
    public final int icon;

    private PageSet(Builder builder) {
        column = builder.column;
        emoticons = builder.emoticons;
        icon = builder.icon;
    }

    public static class Builder {
        private int column = 7;
        private ArrayList<Emoticon> emoticons = new ArrayList<>();
        private int icon;

        public Builder setColumn(int column) {
            this.column = column;
            return this;
        }

        public Builder setEmoticons(ArrayList<Emoticon> emoticons) {
            this.emoticons = emoticons;
            return this;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public PageSet build() {
            return new PageSet(this);
        }
    }
}
