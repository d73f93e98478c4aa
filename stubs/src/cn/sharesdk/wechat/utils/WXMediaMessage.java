package cn.sharesdk.wechat.utils;

// Stand-in for the WeChat SDK's WXMediaMessage: a message from WeChat with its media payload.
public class WXMediaMessage {
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** A payload a message can carry. */
    public interface IMediaObject {
    }
}
