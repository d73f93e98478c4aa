package cn.sharesdk.system.text;

// Stand-in for ShareSDK's ShortMessage platform: only its NAME, the key the app uses with ShareSDK.
public class ShortMessage {
    public static final String NAME = "ShortMessage";
}
