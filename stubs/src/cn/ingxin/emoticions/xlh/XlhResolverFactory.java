package cn.ingxin.emoticions.xlh;

import cn.ingxin.emoticons.emoticons.ResolverFactory;

// Stand-in for cn.ingxin's second emoticon resolver: finds the codes of that set.
public class XlhResolverFactory {
    public static ResolverFactory create() {
        return new ResolverFactory(XlhEmoticonUtils.EMOTICONS);
    }
}
