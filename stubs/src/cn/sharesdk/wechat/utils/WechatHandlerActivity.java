package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// Stand-in for ShareSDK's WechatHandlerActivity, the base of the app's wxapi.WXEntryActivity that
// WeChat starts. The request comes in the intent: EXTRA_REQ_TYPE is REQ_GET (WeChat asks the app
// for a message) or REQ_SHOW (WeChat shows an app message whose extInfo is EXTRA_EXT_INFO). The
// matching hook runs, then the activity finishes.
public class WechatHandlerActivity extends Activity {
    public static final String EXTRA_REQ_TYPE = "cn.sharesdk.wechat.ReqType";
    public static final String EXTRA_EXT_INFO = "cn.sharesdk.wechat.ExtInfo";
    public static final String REQ_GET = "get";
    public static final String REQ_SHOW = "show";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
        finish();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String type = intent.getStringExtra(EXTRA_REQ_TYPE);
        if (REQ_GET.equals(type)) {
            onGetMessageFromWXReq(new WXMediaMessage());
        } else if (REQ_SHOW.equals(type)) {
            onShowMessageFromWXReq(new WXMediaMessage(
                    new WXAppExtendObject(intent.getStringExtra(EXTRA_EXT_INFO))));
        }
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
