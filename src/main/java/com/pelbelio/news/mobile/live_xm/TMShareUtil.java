/*
 * Opens a ShareSDK one-key share panel for either a picture or a video, and sets the share fields
 * differently for each target platform. A static singleton holds one OnekeyShare panel and the
 * Context from the latest getInstance call. sharePicture and shareVideo each replace the panel's
 * customize callback and then show the panel with that stored context. getInstance must run before
 * either share method, because the panel is created there.
 */
package com.pelbelio.news.mobile.live_xm;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.pelbelio.news.mobile.base.entity.TMShareVideo;

public class TMShareUtil {
    static TMShareUtil instance;
    /**
     * There is one panel for all calls, and each share method overwrites its customize callback,
     * so the panel uses whichever callback was set last before show.
     */
    private static OnekeyShare onekeyShare;
    /**
     * Replaced on every getInstance call, so a show uses the context of the most recent caller.
     */
    private static Context mContext;

    /**
     * Only the first call builds the panel. Each call stores its context, which the next show uses.
     */
    public static TMShareUtil getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new TMShareUtil();
            onekeyShare = new OnekeyShare();
        }
        return instance;
    }

    public void sharePicture(final TMPictureShare tmPictureShare) {

        // ShareSDK calls this once the user picks a platform, and only the branch matching that
        // platform's name fills the params.
        onekeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams shareParams) {
                if (platform.getName().equals(SinaWeibo.NAME)) {
                    shareParams.setText(tmPictureShare.getDescription());
                    shareParams.setImagePath(tmPictureShare.getPath());
                    shareParams.setTitle(tmPictureShare.getTitle());
                } else if (platform.getName().equals(Wechat.NAME) || platform.getName().equals(WechatMoments.NAME) || platform.getName().equals(WechatFavorite.NAME)) {
                    // For the three WeChat targets, the title comes from the description and the
                    // text from the title, which is the reverse of the Weibo branch, and the share
                    // type is forced to image.
                    shareParams.setTitle(tmPictureShare.getDescription());
                    shareParams.setText(tmPictureShare.getTitle());
                    shareParams.setImagePath(tmPictureShare.getPath());
                    shareParams.setShareType(Platform.SHARE_IMAGE);
                } else if (platform.getName().equals(QQ.NAME) || platform.getName().equals(QZone.NAME)) {
                    // QQ and QZone use the same swap as WeChat (text from title, title from
                    // description) but leave the share type as the panel sets it.
                    shareParams.setText(tmPictureShare.getTitle());
                    shareParams.setImagePath(tmPictureShare.getPath());
                    shareParams.setTitle(tmPictureShare.getDescription());
                } else {
                    // Any other platform gets the same mapping as Weibo.
                    shareParams.setText(tmPictureShare.getDescription());
                    shareParams.setImagePath(tmPictureShare.getPath());
                    shareParams.setTitle(tmPictureShare.getTitle());
                }
            }
        });

        onekeyShare.show(mContext);

    }

    public void shareVideo(final TMShareVideo shareVideo) {

        onekeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams shareParams) {
                // The video type is set before the platform check, so it applies to every branch.
                shareParams.setShareType(Platform.SHARE_VIDEO);
                if (platform.getName().equals(SinaWeibo.NAME)) {
                    // Weibo and QQ carry the video URL in the text field; only the WeChat branch
                    // and the fallback call setUrl.
                    shareParams.setText(shareVideo.getVideoUrl());
                    shareParams.setImagePath(shareVideo.getImagePath());
                    shareParams.setTitle(shareVideo.getTittle());
                } else if (platform.getName().equals(Wechat.NAME) || platform.getName().equals(WechatMoments.NAME) || platform.getName().equals(WechatFavorite.NAME)) {
                    shareParams.setText(shareVideo.getText());
                    shareParams.setImagePath(shareVideo.getImagePath());
                    shareParams.setTitle(shareVideo.getTittle());
                    shareParams.setUrl(shareVideo.getVideoUrl());
                } else if (platform.getName().equals(QQ.NAME) || platform.getName().equals(QZone.NAME)) {
                    shareParams.setText(shareVideo.getVideoUrl());
                    shareParams.setImagePath(shareVideo.getImagePath());
                    shareParams.setTitle(shareVideo.getTittle());
                } else {
                    shareParams.setTitle(shareVideo.getTittle());
                    shareParams.setUrl(shareVideo.getVideoUrl());
                    // The fallback also passes the video URL as the file path, and it sets no text
                    // and no image.
                    shareParams.setFilePath(shareVideo.getVideoUrl());
                }
            }
        });
        // Shows the panel with the context stored by the latest getInstance call, which may belong
        // to a different screen than the one that set this callback.
        onekeyShare.show(mContext);
    }
}
