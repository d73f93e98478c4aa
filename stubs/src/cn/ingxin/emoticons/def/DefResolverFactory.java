package cn.ingxin.emoticons.def;

import cn.ingxin.emoticons.emoticons.ResolverFactory;

// Stand-in for cn.ingxin's default emoticon resolver: finds the codes of the default set.
public class DefResolverFactory {
    public static ResolverFactory create() {
        return new ResolverFactory(DefEmoticonUtils.EMOTICONS);
    }
}
