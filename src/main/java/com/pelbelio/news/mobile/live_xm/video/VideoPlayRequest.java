package com.pelbelio.news.mobile.live_xm.video;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.pojo.Star;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.JsonUtils;
import com.pelnelix.ventures.bean.TMUser;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A video's like and star for the signed-in member; the check box shows what the server then holds.
 */
public class VideoPlayRequest {
    private final Activity activity;
    private final VideoItem item;

    public VideoPlayRequest(Activity activity, VideoItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Likes the video or takes the like back; the count shows the likes then. The box, disabled by the caller, is enabled again.
     */
    public void videoPraiseRequest(boolean checked, CheckBox cb, TextView countTv) {
        TMUser user = CommonUtils.toLogin(activity);
        if (user == null) {
            cb.setChecked(!checked);
            cb.setEnabled(true);
            return;
        }
        Api.getInstance().service.likeVideo(item.getVideo_id(), user.getMember_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    item.setLike_id(result.like.likeId);
                    item.setThumbs_up_num(result.like.count);
                    cb.setChecked(result.like.likeId != 0);
                    countTv.setText("" + (result.like.count + item.getDefault_thumbs_up_num()));
                    cb.setEnabled(true);
                }, throwable -> {
                    throwable.printStackTrace();
                    cb.setChecked(!checked);
                    cb.setEnabled(true);
                    ToastUtil.showToast("网络异常");
                });
    }

    /**
     * Stars the video or takes the star back; the star opens this video's detail from the member's star list.
     */
    public void starVideo(boolean checked, CheckBox cb, VideoItem item) {
        TMUser user = CommonUtils.toLogin(activity);
        if (user == null) {
            cb.setChecked(!checked);
            return;
        }
        Star star = new Star();
        star.videoId = item.getVideo_id();
        Api.getInstance().service.starVideo(item.getVideo_id(), user.getMember_id(), 1,
                "com.pelbelio.news.mobile.live_xm.video.VideoPlayDetailActivity", JsonUtils.toJson(star))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    item.setStar_id(result.star.starId);
                    cb.setChecked(result.star.starId != 0);
                    ToastUtil.showToast(result.star.starId != 0 ? "收藏成功" : "取消收藏成功");
                }, throwable -> {
                    throwable.printStackTrace();
                    cb.setChecked(!checked);
                    ToastUtil.showToast("网络异常");
                });
    }
}
