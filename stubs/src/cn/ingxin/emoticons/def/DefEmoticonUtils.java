package cn.ingxin.emoticons.def;

import java.util.ArrayList;
import java.util.Arrays;

import cn.ingxin.emoticons.emoticons.Emoticon;

// Stand-in for cn.ingxin's default emoticon set: a few codes, each a dot of its own colour.
public class DefEmoticonUtils {
    static final ArrayList<Emoticon> EMOTICONS = new ArrayList<>(Arrays.asList(
            new Emoticon("[微笑]", 0xFFFFC107), new Emoticon("[哈哈]", 0xFFFF9800), new Emoticon("[难过]", 0xFF2196F3),
            new Emoticon("[生气]", 0xFFF44336), new Emoticon("[赞]", 0xFF4CAF50), new Emoticon("[爱心]", 0xFFE91E63)));

    public static ArrayList<Emoticon> getEmoticonList() {
        return new ArrayList<>(EMOTICONS);
    }
}
