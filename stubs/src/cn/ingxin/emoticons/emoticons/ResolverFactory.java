package cn.ingxin.emoticons.emoticons;

import java.util.List;

// Stand-in for the cn.ingxin emoticon resolver: finds the emoticon of a code in one emoticon set.
public class ResolverFactory {
    private final List<Emoticon> emoticons;

    public ResolverFactory(List<Emoticon> emoticons) {
        this.emoticons = emoticons;
    }

    /** null when the code is not in this set. */
    public Emoticon resolve(String code) {
        for (Emoticon emoticon : emoticons) {
            if (emoticon.code.equals(code)) return emoticon;
        }
        return null;
    }
}
