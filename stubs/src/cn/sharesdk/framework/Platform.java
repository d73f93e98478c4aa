/*
 * Fakes sign-in in memory: showUser posts its work to the main looper, so the listener is never
 * called from inside showUser itself, and a platform without dev info gets onError instead of a
 * user.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

// Stand-in for ShareSDK's Platform: one sign-in/share platform. No outside client is reached: a
// platform set up through ShareSDK.setPlatformDevInfo counts as installed, and showUser signs in
// an account made from the platform's name and its app id, reported on the main looper.
public class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_VIDEO = 6;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HashMap<String, Object> devInfo;
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    Platform(String name) {
        this.name = name;
    }

    void setDevInfo(HashMap<String, Object> devInfo) {
        this.devInfo = devInfo;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is stored but nothing here reads it, so it changes nothing, unlike ShareSDK, where
     * disabling SSO sends authorization through the web page instead of the client app.
     */
    public void SSOSetting(boolean disabled) {
        ssoDisabled = disabled;
    }

    public boolean isClientValid() {
        return devInfo != null;
    }

    /**
     * removeCookie is ignored and only the stored user id is cleared, whereas ShareSDK also drops
     * the saved authorization and, when asked, the web cookies.
     */
    public void removeAccount(boolean removeCookie) {
        db.setUserId(null);
    }

    /** Signs in (account == null: the platform's own account) and reports the user's fields. */
    public void showUser(String account) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!isClientValid()) {
                    listener.onError(Platform.this, ACTION_USER_INFOR,
                            new IllegalStateException(name + " is not set up"));
                    return;
                }
                String uid = name + "_" + appId();
                db.setUserId(uid);
                String nickname = name + "用户";
                HashMap<String, Object> user = new HashMap<>();
                user.put("id", uid);
                if ("QQ".equals(name)) {
                    user.put("nickname", nickname);
                    user.put("figureurl_qq_2", "");
                    user.put("gender", "男");
                } else if ("Wechat".equals(name)) {
                    user.put("openid", uid);
                    user.put("nickname", nickname);
                    user.put("headimgurl", "");
                    user.put("sex", 1);
                } else if ("SinaWeibo".equals(name)) {
                    user.put("screen_name", nickname);
                    user.put("avatar_hd", "");
                    user.put("gender", "m");
                } else {
                    user.put("nickname", nickname);
                }
                listener.onComplete(Platform.this, ACTION_USER_INFOR, user);
            }
        });
    }

    private String appId() {
        for (String key : new String[]{"AppId", "AppKey", "Id"}) {
            Object value = devInfo.get(key);
            if (value != null) {
                return String.valueOf(value);
            }
        }
        return "";
    }

    /** The content of one share, filled by the app's customize callback. */
    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<>();

        public void setText(String text) {
            params.put("text", text);
        }

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setSiteUrl(String siteUrl) {
            params.put("siteUrl", siteUrl);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            params.put("imagePath", imagePath);
        }

        public void setImageData(Bitmap imageData) {
            params.put("imageData", imageData);
        }

        public void setFilePath(String filePath) {
            params.put("filePath", filePath);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public HashMap<String, Object> toMap() {
            return new HashMap<>(params);
        }
    }
}
