/*
 * Opens the OnekeyShare dialog for plain text, a link, or a local image. getInstance keeps one
 * instance with one shared OnekeyShare, and replaces the static context on each call, so later
 * shares use the most recent caller's context. Text and image shares build a fresh OnekeyShare
 * each time, while link shares reuse the shared one and install a callback that fills the share
 * parameters per target platform. getBitmap supplies the app icon as the fallback thumbnail for
 * Weibo and WeChat link shares.
 */
package com.pelnelix.ventures.share.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.bean.TMPictureShare;
import com.pelnelix.ventures.share.bean.TMTextShare;

public class TMShareUtil {
    private static Context mContext;
    private static OnekeyShare onekeyShare;
    static TMShareUtil instance;

    /**
     * The context is replaced on every call even when the instance exists; the shared OnekeyShare
     * is created only with the first instance.
     */
    public static TMShareUtil getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new TMShareUtil();
            onekeyShare = new OnekeyShare();
        }
        return instance;
    }

    public void shareText(TMTextShare textShare) {
        // A new OnekeyShare here keeps the callback and listener set on the shared link-share
        // object out of text shares.
        OnekeyShare textOnekeyShare = new OnekeyShare();
        textOnekeyShare.setText(textShare.getContent());
        textOnekeyShare.show(mContext);
    }

    public void shareLink(TMLinkShare tmLinkShare) {
        // Replaced on each call and run for whichever platform the user picks, reading the
        // tmLinkShare passed to this call.
        onekeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams shareParams) {
                if (platform.getName().equals(SinaWeibo.NAME)) {
                    shareParams.setText(tmLinkShare.getDescription());
                    // A thumbnail containing "http" anywhere is used as is; otherwise it is
                    // treated as relative, so "/img/a.png" becomes BASE_URL + "/img/a.png"; a null
                    // or empty thumbnail falls back to the app icon bitmap.
                    if (tmLinkShare.getThumb() != null && !"".equals(tmLinkShare.getThumb())) {
                        shareParams.setImageUrl(tmLinkShare.getThumb().indexOf("http") != -1
                                ? tmLinkShare.getThumb() : TMServerConfig.BASE_URL +  tmLinkShare.getThumb());
                    } else {
                        shareParams.setImageData(getBitmap(mContext));
                    }
                    shareParams.setUrl(tmLinkShare.getUrl());
                    shareParams.setTitle(tmLinkShare.getTitle());
                } else if (platform.getName().equals(Wechat.NAME)
                        || platform.getName().equals(WechatMoments.NAME)
                        || platform.getName().equals(WechatFavorite.NAME)) {
                    // For the three WeChat targets the title takes the description and the text
                    // takes the title, the reverse of Weibo; SHARE_WEBPAGE sends it as a web page
                    // share.
                    shareParams.setTitle(tmLinkShare.getDescription());
                    shareParams.setUrl(tmLinkShare.getUrl());
                    shareParams.setText(tmLinkShare.getTitle());
                    if (tmLinkShare.getThumb() != null && !"".equals(tmLinkShare.getThumb())) {
                        shareParams.setImageUrl(tmLinkShare.getThumb().indexOf("http") != -1
                                ? tmLinkShare.getThumb()
                                : TMServerConfig.BASE_URL + tmLinkShare.getThumb());
                    } else {
                        shareParams.setImageData(getBitmap(mContext));
                    }
                    shareParams.setShareType(Platform.SHARE_WEBPAGE);
                } else if (platform.getName().equals(QQ.NAME) || platform.getName().equals(QZone.NAME)) {
                    // QQ and QZone pass the thumbnail unchanged, with neither the BASE_URL prefix
                    // nor the icon fallback.
                    shareParams.setText(tmLinkShare.getTitle());
                    shareParams.setImageUrl(tmLinkShare.getThumb());
                    shareParams.setUrl(tmLinkShare.getUrl());
                    shareParams.setTitle(tmLinkShare.getDescription());
                    shareParams.setTitleUrl(tmLinkShare.getUrl());
                    shareParams.setSiteUrl(tmLinkShare.getUrl());
                } else {
                    // Covers every remaining platform, including email and SMS.
                    shareParams.setText(tmLinkShare.getDescription());
                    shareParams.setImageUrl(tmLinkShare.getThumb());
                    shareParams.setUrl(tmLinkShare.getUrl());
                    shareParams.setTitle(tmLinkShare.getTitle());
                }
            }
        });
        onekeyShare.show(mContext);
    }

    public void shareLink(TMLinkShare tmLinkShare, PlatformActionListener platformActionListener) {
        // The listener stays on the shared OnekeyShare, so later calls to the one-argument
        // shareLink also report to it.
        onekeyShare.setCallback(platformActionListener);
        shareLink(tmLinkShare);
    }

    public void shareImagePath(TMPictureShare tmPictureShare) {
        OnekeyShare pictureShare = new OnekeyShare();
        // The content string is used as a local image file path.
        pictureShare.setImagePath(tmPictureShare.getContent());
        pictureShare.show(mContext);
    }

    /**
     * Looks the app icon up through the package manager and assumes it is a BitmapDrawable; any
     * other drawable type makes the cast throw ClassCastException.
     */
    public static synchronized Bitmap getBitmap(Context context) {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        Drawable d = packageManager.getApplicationIcon(applicationInfo);
        BitmapDrawable bd = (BitmapDrawable) d;
        return bd.getBitmap();
    }
}
