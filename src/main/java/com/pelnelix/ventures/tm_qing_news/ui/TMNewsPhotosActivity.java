/*
 * Takes an item id, fetches the item's details, and then shows its pictures in a pager along with
 * the current picture's number and text. It keeps the like, star and comment counts on screen.
 * Each request runs on an IO thread, delivers on the main thread and joins the shared Disposables,
 * so onDestroy cancels them. Every action except back waits for details, because those actions
 * read and change that object. The type value picks the news or the theme variant of each
 * endpoint, and mPage tracks the next comment page.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ingxin.android.banner.Adapter;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.CommentsAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.JsonUtils;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.network.ApiService;
import com.pelnelix.ventures.tm_qing_news.pojo.BaseResult;
import com.pelnelix.ventures.tm_qing_news.pojo.Comment;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationDetails;
import com.pelnelix.ventures.tm_qing_news.pojo.PhotoItem;
import com.pelnelix.ventures.tm_qing_news.pojo.Star;
import com.pelnelix.ventures.tm_qing_news.ui.dialog.SubCommentsDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * A photo set (information_type 1 news, else a theme item), opened by information_id or, from the star
 * and history lists, by paramStr (a Star): its pictures one per page with their text, like, star and
 * share, and its comments, where a comment is sent, liked, and its replies opened.
 */
public class TMNewsPhotosActivity extends TMActivity {
    /**
     * Intent extra keys. When no id is given, the id and type come from the paramStr Star instead.
     */
    private static final String INFORMATION_ID = "information_id";
    private static final String INFORMATION_TYPE = "information_type";
    /**
     * Number of comments fetched per page.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Holds every running request so that onDestroy can cancel them.
     */
    private final Disposables disposables = new Disposables();
    private final PhotoAdapter photoAdapter = new PhotoAdapter();
    /**
     * Null until loadDetails succeeds. Until then onClick ignores every button except back.
     */
    private InformationDetails details;
    private int informationId;
    /**
     * A value of 1 selects the news endpoints; any other value selects the theme ones.
     */
    private int type;
    /**
     * Next comment page to fetch, counted from 1. It is reset to 1 before a fresh list is loaded.
     */
    private int mPage = 1;
    private ViewPager pager;
    private TextView tvIndex, tvTitle, tvText, tvLike, tvComments;
    private ImageView imvStar;
    private View commentPanel;
    private EditText etInput;
    private SmartRefreshLayout refreshLayout;
    private CommentsAdapter commentsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_photos);
        pager = findViewById(R.id.photo_pager);
        tvIndex = findViewById(R.id.photo_index);
        tvTitle = findViewById(R.id.photo_title);
        tvText = findViewById(R.id.photo_text);
        tvLike = findViewById(R.id.like);
        tvComments = findViewById(R.id.comments);
        imvStar = findViewById(R.id.star);
        commentPanel = findViewById(R.id.comment_panel);
        etInput = findViewById(R.id.et_input);
        refreshLayout = findViewById(R.id.refreshLayout);
        // All of these buttons go to onClick, which tells them apart by id.
        for (int id : new int[]{R.id.back, R.id.like, R.id.star, R.id.share, R.id.comments, R.id.comment_close, R.id.send}) {
            findViewById(id).setOnClickListener(this);
        }
        pager.setAdapter(photoAdapter);
        // Keeps the index and text in step with the visible picture.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPhoto(position);
            }
        });
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Pull-to-refresh is off. The comment list only grows by loading more at its end, and it
        // restarts from the comments button or after a comment is sent.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(refreshLayout -> loadComments());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        commentsAdapter = new CommentsAdapter();
        commentsAdapter.setLikeClickListener((v, comment, position) -> likeComment(comment, position));
        // Opens the comment's replies in a dialog and passes the item id and type, so the dialog
        // uses the same family of endpoints.
        commentsAdapter.setReplyClickListener((v, comment, position) -> SubCommentsDialog
                .newInstance(comment.commentId, informationId, type).show(getSupportFragmentManager(), "replies"));
        recyclerView.setAdapter(commentsAdapter);

        // The id extra defaults to 0, which means none was given. The type defaults to 1, which
        // means news.
        informationId = getIntent().getIntExtra(INFORMATION_ID, 0);
        type = getIntent().getIntExtra(INFORMATION_TYPE, 1);
        // JsonUtils gives null for a missing or malformed paramStr, and that case falls through to
        // the id check below.
        Star star = JsonUtils.fromJson(getIntent().getStringExtra("paramStr"), Star.class);
        // The Star is used only when no id extra came. For example, a Star with informationId 42
        // and picType 2 opens theme item 42.
        if (informationId == 0 && star != null) {
            informationId = star.informationId;
            type = star.picType;
        }
        // Without an id there is nothing to load, so the screen shows a toast, closes and returns
        // before loadDetails.
        if (informationId == 0) {
            ToastUtils.showToast(this, "参数错误");
            finish();
            return;
        }
        loadDetails();
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests so that their callbacks no longer run after the screen is gone.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (details == null) {
            return;
        } else if (id == R.id.like) {
            like();
        } else if (id == R.id.star) {
            star();
        } else if (id == R.id.share) {
            share();
        } else if (id == R.id.comments) {
            commentPanel.setVisibility(View.VISIBLE);
            // Opening the panel restarts at page 1, so the list is replaced instead of appended
            // to.
            mPage = 1;
            loadComments();
        } else if (id == R.id.comment_close) {
            commentPanel.setVisibility(View.GONE);
        } else if (id == R.id.send) {
            sendComment();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open comment panel. Only a press with the panel closed leaves the
        // screen.
        if (commentPanel.getVisibility() == View.VISIBLE) {
            commentPanel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private boolean isNews() {
        return type == 1;
    }

    private ApiService api() {
        return Api.getInstance().service;
    }

    /**
     * Shared request path: it subscribes on an IO thread and delivers onResult on the main thread.
     * On failure it prints the stack trace and shows the given text as a toast. The subscription
     * joins disposables.
     */
    private <T> void call(Observable<T> observable, Consumer<T> onResult, String failure) {
        disposables.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResult, throwable -> {
                    throwable.printStackTrace();
                    ToastUtils.showToast(this, failure);
                }));
    }

    private void loadDetails() {
        int userId = ServerConfig.getUserId(this);
        // A user id of 0 means no user, and it is sent as null instead of 0.
        Integer memberId = userId == 0 ? null : userId;
        call(isNews() ? api().getInfoDetails(informationId, memberId) : api().getThemeInfoDetails(informationId, memberId),
                result -> {
                    // A reply without details shows the server's message and closes the screen,
                    // because there is nothing to show.
                    if (result.details == null) {
                        ToastUtils.showToast(this, result.message);
                        finish();
                        return;
                    }
                    details = result.details;
                    photoAdapter.setData(details.imgArray);
                    photoAdapter.notifyDataSetChanged();
                    tvTitle.setText(details.informationTitle);
                    // The listener reacts only to page changes, so the first picture's index and
                    // text are set here.
                    showPhoto(0);
                    showCounts();
                }, "网络错误");
    }

    private void showPhoto(int position) {
        List<PhotoItem> photos = photoAdapter.getItems();
        // With no pictures, both fields are blanked instead of calling photos.get. Otherwise
        // position 0 of 5 pictures shows 1/5.
        tvIndex.setText(photos.isEmpty() ? "" : (position + 1) + "/" + photos.size());
        tvText.setText(photos.isEmpty() ? "" : photos.get(position).content);
    }

    private void showCounts() {
        // The shown like count is the real count plus the default count, so 3 and 10 show 赞 13.
        tvLike.setText("赞 " + (details.thumbsUpNum + details.defaultThumbsupNum));
        // A non-zero likeId marks the item as liked by this user, and starId works the same way
        // for the star icon.
        tvLike.setSelected(details.likeId != 0);
        imvStar.setImageResource(details.starId != 0 ? R.mipmap.tm_qing_news_star_yellow : R.mipmap.tm_qing_news_star_white);
        tvComments.setText("评论 " + details.commentCount);
    }

    private void like() {
        // A null user from toLogin stops the action before any request is sent.
        TMUser user = CommonUtils.toLogin(this);
        if (user == null) {
            return;
        }
        int memberId = user.getMember_id();
        // The current state picks the request: if the item is not liked the request adds a like,
        // and if it is liked the request removes it.
        boolean adding = details.likeId == 0;
        Observable<BaseResult> observable = adding
                ? (isNews() ? api().addInformationLike(informationId, memberId) : api().addThemeInformationLike(informationId, memberId))
                : (isNews() ? api().deleteInformationLike(informationId, memberId) : api().deleteThemeInformationLike(informationId, memberId));
        call(observable, result -> {
            if (result.code != 200) {
                ToastUtils.showToast(this, result.message);
                return;
            }
            // On success the local state is flipped without refetching. likeId becomes 1 or 0 and
            // the count moves by one, so 5 becomes 6 when a like is added.
            details.likeId = adding ? 1 : 0;
            details.thumbsUpNum += adding ? 1 : -1;
            showCounts();
        }, "网络错误");
    }

    /**
     * The star keeps this screen's class and the set as a Star, so the star list opens it again.
     */
    private void star() {
        TMUser user = CommonUtils.toLogin(this);
        if (user == null) {
            return;
        }
        int memberId = user.getMember_id();
        boolean adding = details.starId == 0;
        // The saved Star's fields match what onCreate reads back from paramStr.
        Star star = new Star();
        star.informationId = informationId;
        star.picType = type;
        String src = getClass().getName();
        Observable<BaseResult> observable = adding
                ? (isNews() ? api().addStar(informationId, memberId, true, src, JsonUtils.toJson(star), 1)
                : api().addThemeStar(informationId, memberId, "true", src, JsonUtils.toJson(star), 1))
                : (isNews() ? api().deleteStar(informationId, memberId) : api().deleteThemeStar(informationId, memberId));
        call(observable, result -> {
            if (result.code != 200) {
                // Unlike like(), a refused star shows a fixed network-error text instead of the
                // server's message.
                ToastUtils.showToast(this, "网络错误");
                return;
            }
            details.starId = adding ? 1 : 0;
            ToastUtils.showToast(this, adding ? "收藏成功" : "取消收藏成功");
            showCounts();
        }, "网络错误");
    }

    private void share() {
        // An isReprint of 0 forbids sharing; any other value allows it.
        if (details.isReprint == 0) {
            ToastUtils.showToast(this, "不允许分享");
            return;
        }
        List<PhotoItem> photos = photoAdapter.getItems();
        // The first picture is the thumbnail. It is also the link when the item has no
        // originalUrl. With no pictures, both can be null.
        String picture = photos.isEmpty() ? null : photos.get(0).img;
        TMLinkShare linkShare = new TMLinkShare();
        linkShare.setTitle(" " + details.informationTitle);
        linkShare.setDescription(" " + details.informationTitle);
        linkShare.setUrl(TextUtils.isEmpty(details.originalUrl) ? picture : details.originalUrl);
        linkShare.setThumb(picture);
        TMShareUtil.getInstance(this).shareLink(linkShare, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtils.showToast(TMNewsPhotosActivity.this, "分享成功");
                // After a completed share, the server's forward count is raised. The reply is
                // ignored, and only a failure shows a toast.
                call(isNews() ? api().incInformationNum(informationId, "forward_num")
                        : api().incThemeInformationNum(informationId, "forward_num"), result -> {
                }, "网络错误");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
    }

    private void loadComments() {
        int userId = ServerConfig.getUserId(this);
        // A fresh first page clears the footer's no-more-data state, which an earlier last page
        // may have set.
        if (mPage == 1) refreshLayout.setNoMoreData(false);
        // Unlike call(), a failure here shows no toast. It only ends the footer's loading as
        // failed.
        disposables.add((isNews() ? api().getCommentList(informationId, userId, mPage, PAGE_SIZE, 1)
                : api().getThemeCommentList(informationId, userId, mPage, PAGE_SIZE, 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The second argument is true for every page after the first, because mPage is
                    // read before it is incremented.
                    commentsAdapter.setData(result.page.list, mPage != 1);
                    mPage++;
                    // mPage now names the next page. For example, after page 3 of 3 mPage is 4, so
                    // the footer stops loading.
                    if (mPage > result.page.totalPage) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    // mPage stays unchanged on failure, so the next load-more asks for the same
                    // page again.
                    refreshLayout.finishLoadMore(false);
                }));
    }

    private void sendComment() {
        String content = etInput.getText().toString().trim();
        // Blank or whitespace-only input sends nothing.
        if (content.isEmpty()) {
            return;
        }
        TMUser user = CommonUtils.toLogin(this);
        if (user == null) {
            return;
        }
        // The input is cleared as soon as the request is made, before any reply arrives.
        etInput.setText(null);
        int memberId = user.getMember_id();
        call(isNews() ? api().sendComment(informationId, memberId, content, null)
                : api().sendThemeComment(informationId, memberId, content, null), result -> {
            if (result.code != 200) {
                ToastUtils.showToast(this, result.message);
                return;
            }
            ToastUtils.showToast(this, "评论成功");
            // On success the count goes up locally and the comment list reloads from page 1.
            details.commentCount++;
            showCounts();
            mPage = 1;
            loadComments();
        }, "评论失败");
    }

    private void likeComment(Comment comment, int position) {
        TMUser user = CommonUtils.toLogin(this);
        if (user == null) {
            return;
        }
        int memberId = user.getMember_id();
        // Same toggle as like(), but on the comment's own likeId and count.
        boolean adding = comment.likeId == 0;
        Observable<BaseResult> observable = adding
                ? (isNews() ? api().addLike(comment.commentId, memberId) : api().addThemeLike(comment.commentId, memberId))
                : (isNews() ? api().deleteLike(comment.commentId, memberId) : api().deleteThemeLike(comment.commentId, memberId));
        call(observable, result -> {
            if (result.code != 200) {
                ToastUtils.showToast(this, result.message);
                return;
            }
            comment.likeId = adding ? 1 : 0;
            comment.likeCount += adding ? 1 : -1;
            // Only the changed row is rebound, using the position the adapter passed with the
            // click.
            commentsAdapter.notifyItemChanged(position);
        }, "网络错误");
    }

    /** The set's pictures, one page each. */
    private static class PhotoAdapter extends Adapter<PhotoItem> {
        /**
         * Each page is a new ImageView that Glide fills. The placeholder is shown while loading
         * and on error.
         */
        @NonNull
        @Override
        public View getItemView(@NonNull ViewGroup container, @NonNull PhotoItem item, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            GlideApp.with(image).load(item.img)
                    .placeholder(R.mipmap.tm_qing_news_placeholder).error(R.mipmap.tm_qing_news_placeholder).into(image);
            return image;
        }
    }
}
