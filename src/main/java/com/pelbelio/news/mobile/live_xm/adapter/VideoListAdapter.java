/*
 * Binds a list of VideoItem rows, each with a main MyJzplayer, a hidden ad player and container,
 * counters, a header icon and a praise checkbox. Because holders are recycled, every bind first
 * hides and pauses the row's ad views. When a row's main player reports a play state, the adapter
 * hands that row's ad container and player to onAdPlayListener and remembers the pair in
 * lastAdContainer and lastAdPlayer, so a play in another row can hide the earlier ad and clear
 * ADDisposables. Comment, row and share clicks go to the item listener; praise clicks go to
 * VideoPlayRequest.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.callback.OnAdPlayListener;
import com.pelbelio.news.mobile.live_xm.network.ADDisposables;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.AppInfoUtils;
import com.pelbelio.news.mobile.live_xm.util.CropCircleTransformation;
import com.pelbelio.news.mobile.live_xm.video.VideoPlayRequest;
import com.pelbelio.news.mobile.live_xm.view.MyJzplayer;

import java.util.HashMap;
import java.util.List;

/**
 * 视频列表适配器
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoListHolder> {

    /**
     * Used directly by getItemCount, binding and the praise click, so all three read the same
     * list.
     */
    private List<VideoItem> mList;
    private Activity activity;
    private RequestOptions options;
    /**
     * Records, per bound position, whether the item was already liked; each bind overwrites the
     * entry.
     */
    private HashMap<Integer, Boolean> checkedMap;//点击存储当前点击状态
    private boolean isCloseAll = false;
    private int mPlayIndex = -1;

    public VideoListAdapter(List<VideoItem> mList, Activity activity) {
        // One options object is reused for every header icon load, cropping it to a circle.
        this.options = new RequestOptions().transform(new CropCircleTransformation());
        this.mList = mList;
        this.activity = activity;
        checkedMap = new HashMap<>();
    }

    @Override
    public VideoListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_video_list, parent, false);
        return new VideoListHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(VideoListHolder holder, int position) {
        VideoItem item = mList.get(position);
        // Both fields are refreshed on every bind, and the ad play callback reads position from
        // here rather than at click time.
        holder.item = item;
        holder.position = position;
        try {
            // A recycled holder may still show an ad from its previous row, so the ad views are
            // hidden and paused before new content is shown.
            holder.adContainer.setVisibility(View.INVISIBLE);
            holder.adPlayer.setVisibility(View.INVISIBLE);
            holder.adPlayer.onStatePause();

            holder.tvVideoTitle.setText(item.getVideo_title() + "");
            holder.sourceTitleTv.setText(AppInfoUtils.getAppName(holder.sourceTitleTv.getContext()));
            holder.tvDateBefore.setText(item.getCreate_time() + "");
            // Shown count is real plus default, e.g. 12 real and 100 default likes display 112.
            int thumbs = (item.getThumbs_up_num() + item.getDefault_thumbs_up_num());
            holder.praiseCountTv.setText(thumbs + "");
            holder.commentCountTv.setText(item.getComment_num() + "");
            Glide.with(activity).load(AppInfoUtils.getAppIcon(holder.ivHeader.getContext())).apply(options).into(holder.ivHeader);
            Glide.with(activity).load(item.getVideo_img()).into(holder.jzPlayer.thumbImageView);
            holder.jzPlayer.setParam(item);
            // 1: list screen mode
            holder.jzPlayer.setUp(item.getVideo_src(), 1);
            holder.jzPlayer.positionInList = position;
            // Views are summed the same way before being passed with the duration to the player.
            int scan_num = item.getScan_num() + item.getDefault_scan_num();
            holder.jzPlayer.setTimeCount(scan_num + "", item.getVideo_time());
            // A non-zero like_id means the current user already liked the item.
            if (item.getLike_id() != 0) {
                holder.praiseCb.setChecked(true);
                checkedMap.put(position, true);
            } else {
                holder.praiseCb.setChecked(false);
                checkedMap.put(position, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Listeners are wired once per holder; click handlers read getLayoutPosition when clicked,
     * while the ad callback uses the bound position field.
     */
    class VideoListHolder extends RecyclerView.ViewHolder {

        TextView tvVideoTitle;
        MyJzplayer jzPlayer;
        TextView sourceTitleTv;
        CheckBox praiseCb;
        TextView praiseCountTv;
        ImageView ivComment;
        TextView commentCountTv;
        ImageButton shareIb;
        TextView tvDateBefore;
        ImageView ivHeader;
        JZVideoPlayerStandard adPlayer;
        View adContainer;

        private VideoItem item;
        private int position;

        @TargetApi(21)
        public VideoListHolder(View itemView) {
            super(itemView);
            tvVideoTitle = itemView.findViewById(R.id.tv_video_title);
            jzPlayer = itemView.findViewById(R.id.jz_player);
            sourceTitleTv = itemView.findViewById(R.id.source_title_tv);
            praiseCb = itemView.findViewById(R.id.cb_praise);
            praiseCountTv = itemView.findViewById(R.id.praise_count_tv);
            ivComment = itemView.findViewById(R.id.iv_comment);
            commentCountTv = itemView.findViewById(R.id.comment_count_tv);
            shareIb = itemView.findViewById(R.id.share_ib);
            tvDateBefore = itemView.findViewById(R.id.tv_date_before);

            jzPlayer.setCbStarVisible(false);//点赞

            ivHeader = itemView.findViewById(R.id.source_cover_img);

            adPlayer = itemView.findViewById(R.id.ad_player);
            adContainer = itemView.findViewById(R.id.ad_container);

            // Closing only hides and pauses this row's ad; lastAdPlayer still points at it.
            itemView.findViewById(R.id.close_ad).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adContainer.setVisibility(View.INVISIBLE);
                    adPlayer.setVisibility(View.INVISIBLE);
                    adPlayer.onStatePause();
                }
            });

            jzPlayer.setOnPlayStateCallback(new MyJzplayer.OnPlayStateCallback() {
                @Override
                public void onPlayState(int state) {
                    // Without an ad listener nothing is hidden and lastAdPlayer is not updated.
                    if (onAdPlayListener == null) return;
                    // Only an ad from a different row that is still visible is closed: pending ad
                    // work in ADDisposables is cleared, then its views are hidden and paused.
                    if (adPlayer != lastAdPlayer && lastAdPlayer != null && lastAdPlayer.getVisibility() == View.VISIBLE) {
                        ADDisposables.getInstance().clear();
                        lastAdContainer.setVisibility(View.INVISIBLE);
                        lastAdPlayer.setVisibility(View.INVISIBLE);
                        lastAdPlayer.onStatePause();
                    }

                    // playback started
                    if (state == MyJzplayer.OnPlayStateCallback.STATE_PLAY) {
                        // The pair is remembered only on STATE_PLAY, so the next play in another
                        // row can close it.
                        onAdPlayListener.onAdPlay(adContainer, adPlayer, position);
                        lastAdContainer = adContainer;
                        lastAdPlayer = adPlayer;
                    }
                }
            });

            commentCountTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCommentClick(getLayoutPosition());
                    }
                }
            });
            // Tapping anywhere on the row is reported as a comment click, like the counter and the
            // comment icon.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCommentClick(getLayoutPosition());
                    }
                }
            });
            ivComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCommentClick(getLayoutPosition());
                    }
                }
            });
            shareIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShareClick(getLayoutPosition());
                    }
                }
            });
            praiseCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //点赞逻辑
                    praiseCb.setEnabled(false);
                    // The checkbox stays disabled from here on; only VideoPlayRequest, which
                    // receives the new checked state with the checkbox and count view, can change
                    // that.
                    new VideoPlayRequest(activity, mList.get(getLayoutPosition())).videoPraiseRequest(praiseCb.isChecked(), praiseCb, praiseCountTv);
                }
            });
        }
    }

    public interface OnVideoListItemClickListener {
        void onCommentClick(int pos);

        void onShareClick(int pos);
    }

    private OnVideoListItemClickListener listener;

    public void setItemListener(OnVideoListItemClickListener listener) {
        // A null argument is ignored and the previous listener stays in place.
        if (listener != null) this.listener = listener;
    }

    private OnAdPlayListener onAdPlayListener;

    /**
     * Unlike setItemListener, null is accepted and stops ad hand-off in onPlayState.
     */
    public void setOnAdPlayListener(OnAdPlayListener onAdPlayListener) {
        this.onAdPlayListener = onAdPlayListener;
    }

    /**
     * Shared by every holder: the last ad pair handed to onAdPlayListener, null until the first
     * play.
     */
    View lastAdContainer;
    JZVideoPlayerStandard lastAdPlayer;
}
