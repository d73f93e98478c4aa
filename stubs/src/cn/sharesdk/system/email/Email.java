package cn.sharesdk.system.email;

// Stand-in for ShareSDK's Email platform: only its NAME, the key the app uses with ShareSDK.
public class Email {
    public static final String NAME = "Email";
}
