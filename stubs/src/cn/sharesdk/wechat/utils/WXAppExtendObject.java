package cn.sharesdk.wechat.utils;

// Stand-in for the WeChat SDK's WXAppExtendObject: an app payload whose extInfo WeChat hands back.
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;

    public WXAppExtendObject() {
    }

    public WXAppExtendObject(String extInfo) {
        this.extInfo = extInfo;
    }
}
