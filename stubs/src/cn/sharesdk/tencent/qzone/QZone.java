package cn.sharesdk.tencent.qzone;

// Stand-in for ShareSDK's QZone platform: only its NAME, the key the app uses with ShareSDK.
public class QZone {
    public static final String NAME = "QZone";
}
