package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

// Stand-in for OnekeyShare's ShareContentCustomizeCallback: lets the app fill the share's content
// for the platform the user picked.
public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
