package cn.sharesdk.sina.weibo;

// Stand-in for ShareSDK's SinaWeibo platform: only its NAME, the key the app uses with ShareSDK.
public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
