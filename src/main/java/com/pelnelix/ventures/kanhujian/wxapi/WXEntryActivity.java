/*
 * Handles requests passed on from WeChat through the ShareSDK handler activity, either relaunching
 * the app or showing a toast.
 */
package com.pelnelix.ventures.kanhujian.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        // Any non-null message only relaunches this app through its own launch intent; the message
        // content is not read.
        if (msg != null) {
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Only app-extend media is shown, as a short toast of its extInfo text; any other media
        // type, or a null message, is ignored.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            Toast.makeText(this, ((WXAppExtendObject) msg.mediaObject).extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
