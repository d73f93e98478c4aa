package cn.ingxin.emoticions.xlh;

import java.util.ArrayList;
import java.util.Arrays;

import cn.ingxin.emoticons.emoticons.Emoticon;

// Stand-in for cn.ingxin's second emoticon set (its package keeps the library's spelling): a few codes,
// each a dot of its own colour.
public class XlhEmoticonUtils {
    static final ArrayList<Emoticon> EMOTICONS = new ArrayList<>(Arrays.asList(
            new Emoticon("[笑哈哈]", 0xFF9C27B0), new Emoticon("[好棒]", 0xFF009688), new Emoticon("[委屈]", 0xFF607D8B),
            new Emoticon("[加油]", 0xFF795548)));

    public static ArrayList<Emoticon> getEmoticonList() {
        return new ArrayList<>(EMOTICONS);
    }
}
