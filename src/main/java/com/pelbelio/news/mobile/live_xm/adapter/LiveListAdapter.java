/*
 * Binds LiveDetailsRes entries to rows showing a cover, a station name with the app icon, counts
 * and a share icon, and opens VideoNewPlayActivity when a row is tapped. Live status 0 and 1 are
 * treated as live, and status 2 as playback, both for the row label and for the URL passed to the
 * player. The share icon builds a link share for TMShareUtil from the share package, and only a
 * completed share calls IncVideoUtils to raise the forward count. The Activity is taken from the
 * fragment once, in the constructor.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.pelbelio.news.mobile.base.entity.Live;
import com.pelbelio.news.mobile.base.uicore.util.ImageLoadUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.VideoNewPlayActivity;
import com.pelbelio.news.mobile.live_xm.adapter.holder.LiveListHolder;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.util.AppInfoUtils;
import com.pelbelio.news.mobile.live_xm.util.CropCircleTransformation;
import com.pelbelio.news.mobile.live_xm.util.IncVideoUtils;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;

import java.util.HashMap;
import java.util.List;

public class LiveListAdapter extends RecyclerView.Adapter<LiveListHolder> {
    private List<LiveDetailsRes> mList;
    private Activity activity;
    private Fragment fragment;
    /**
     * Crops the station image to a circle.
     */
    private RequestOptions options = new RequestOptions()
            .transform(new CropCircleTransformation());

    public LiveListAdapter(List<LiveDetailsRes> list, Fragment fragment) {
        mList = list;
        // Captured once, so the fragment should already be attached to its Activity when the
        // adapter is built.
        activity = fragment.getActivity();
        this.fragment = fragment;
    }

    @Override
    public LiveListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.live_list_item_layout, viewGroup, false);
        return new LiveListHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(LiveListHolder holder, int position) {
        final LiveDetailsRes live = mList.get(position);
        // Any exception inside this block, such as get(0) on an empty attachment list, skips the
        // remaining binding steps and leaves the recycled holder's old views; the row click
        // listener after the block is still set.
        try {
            ImageLoadUtil.loadCommonImg(holder.coverImg, live.getAttchments().get(0).getUrl());
            holder.titleTv.setText(live.getTitle());
            if (live.getStation() != null) {
                // The image loaded is the app's own icon from AppInfoUtils, not a station logo,
                // and it and the station title are set only when a station exists.
                Glide.with(activity).load(AppInfoUtils.getAppIcon(holder.sourceCoverImg.getContext())).apply(options).into(holder.sourceCoverImg);
                holder.sourceTitleTv.setText(live.getStation().getTitle());
            }
            // Joining with "" hands setText a String, which keeps a numeric count away from
            // TextView's setText(int) resource-id overload.
            holder.likeCountTv.setText("" + live.getLike_count());
            holder.commentAbleCountTv.setText("" + live.getCommentable_count());
            holder.countNumTv.setText(live.getOnline_count() + " 在线观看");
            holder.shareIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TMLinkShare linkShare = new TMLinkShare();
                    // The title and the description both get a trailing space.
                    linkShare.setDescription(live.getTitle() + " ");
                    linkShare.setTitle(live.getTitle() + " ");
                    // A thumbnail is set only when the first attachment has a non-empty URL.
                    if (live.getAttchments() != null && live.getAttchments().size() > 0) {

                        Live.AttchmentsBean attchmentsBean = live.getAttchments().get(0);
                        if (!TextUtils.isEmpty(attchmentsBean.getUrl())) {
                            linkShare.setThumb(attchmentsBean.getUrl());
                        }
                    }
                    linkShare.setUrl(live.shareUrl);
                    TMShareUtil.getInstance(activity).shareLink(linkShare, new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            // Only a completed share raises "forward_num"; errors and cancels do
                            // nothing.
                            IncVideoUtils.incVideoScan(live.getId(), "forward_num");
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(Platform platform, int i) {

                        }
                    });
                }
            });

            // Any other status value sets no label, so a recycled holder keeps its old text.
            if (live.getLive().getStatus() == 0 || live.getLive().getStatus() == 1) {
                holder.text.setText("直播中...");
            } else if (live.getLive().getStatus() == 2) {
                holder.text.setText("回放");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set outside the try block, so the row stays tappable even when binding failed part of
        // the way.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, VideoNewPlayActivity.class);
                intent.putExtra("PARAM_LIVE_ID", live.getId());
                // The whole entry is passed as JSON alongside the individual extras below.
                intent.putExtra("PARAM_DETAIL_DATA", new Gson().toJson(live));
                // The play URL is live_url for status 0 or 1 and playback_url for status 2; for
                // any other status neither PARAM_PLAY_URL nor PARAM_IS_LIVE is added.
                if (live.getLive().getStatus() == 0 || live.getLive().getStatus() == 1) {
                    intent.putExtra("PARAM_PLAY_URL", live.getLive().getLive_url());
                    intent.putExtra("PARAM_IS_LIVE", true);
                } else if (live.getLive().getStatus() == 2) {
                    intent.putExtra("PARAM_PLAY_URL", live.getLive().getPlayback_url());
                    intent.putExtra("PARAM_IS_LIVE", false);
                }
                intent.putExtra("PARAM_TITLE", live.getTitle());
                intent.putExtra("PARAM_HUMAN_HOUR", live.getHuman_hour());
                // Passes the online count plus one, as a string, so 40 online gives "41".
                intent.putExtra("PARAM_VIEW_COUNT", "" + (live.getOnline_count() + 1));
                intent.putExtra("PARAM_LIKE_COUNT", "" + live.getLike_count());
                intent.putExtra("PARAM_CONTENT",live.getContent());
                intent.putExtra("PARAM_LIVE_TUWEN_URL", live.getLive_tuwen_url());
                // Null when there is no station.
                intent.putExtra("PARAM_STATION_GETLOGO", live.getStation() == null ? null : live.getStation().getLogo());
                intent.putExtra("PARAM_COMMENTABLE_COUNT", live.getCommentable_count() + "");
                if (live.getAttchments() != null && live.getAttchments().size() > 0) {
                    // "src" is added only when there is at least one attachment.
                    intent.putExtra("src", live.getAttchments().get(0).getUrl());
                }
                fragment.startActivity(intent);

            }
        });
    }

    /**
     * Formats a count of seconds as MM:SS, or as HH:MM:SS once there are hours; 3725 gives minute
     * 62 and second 5, then hour 1 and minute 2, so "01:02:05". Hours start only when the minute
     * count is above 60, so 3600 gives "60:00".
     */
    private String getTime(int second) {
        StringBuffer sb = new StringBuffer();
        int minute = second / 60;
        second %= 60;
        int hours = 0;
        if (minute > 60) {
            hours = minute / 60;
            minute %= 60;
        }
        if (hours > 0) {
            sb.append(String.format("%02d", hours));
            sb.append(":");
        }
        sb.append(String.format("%02d", minute));
        sb.append(":");
        sb.append(String.format("%02d", second));

        return sb.toString();
    }

    @Override
    public int getItemCount() {
        // Reads the size of the caller's list on each call, so it reflects changes the caller
        // makes to that list.
        return mList.size();
    }
}
