package cn.sharesdk.framework;

// Stand-in for ShareSDK's PlatformDb: the signed-in account of one platform.
public class PlatformDb {
    private String userId;

    public String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }
}
