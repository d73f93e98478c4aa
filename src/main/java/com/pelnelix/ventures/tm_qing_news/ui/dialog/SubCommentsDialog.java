/*
 * Shows the replies under one comment in a full-screen dialog fragment, loads them page by page,
 * and lets the user post a reply, toggle likes and insert emoticons. onViewCreated binds the views
 * and builds the list and the emoticon panel. onActivityCreated then reads commentId,
 * informationId and mType from the arguments and requests the first page. loadData, sendComment
 * and handleLike each use the news endpoint when mType is 1 and the theme endpoint otherwise; they
 * run the request on the io scheduler, deliver on the main thread and add the Disposable to
 * disposables. mPage is shared paging state: loads advance it and a successful post resets it to
 * 1.
 */
package com.pelnelix.ventures.tm_qing_news.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.ingxin.chatkeyboard.lib.Kb;
import cn.ingxin.chatkeyboard.lib.callback.OnEmoticonClickListener;
import cn.ingxin.chatkeyboard.lib.data.PageSet;
import cn.ingxin.emoticions.xlh.XlhEmoticonUtils;
import cn.ingxin.emoticions.xlh.XlhResolverFactory;
import cn.ingxin.emoticons.def.DefEmoticonUtils;
import cn.ingxin.emoticons.def.DefResolverFactory;
import cn.ingxin.emoticons.emoticons.Emoticon;
import cn.ingxin.emoticons.emoticons.XEmoticon;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.CommentsAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.Logger;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.Comment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SubCommentsDialog extends DialogFragment {

    private Disposables disposables;
    /**
     * These argument keys are written by newInstance and read back in onActivityCreated, so both
     * sides must use the same constants.
     */
    private static final String COMMENT_ID = "comment_id";
    private static final String INFORMATION_ID = "informationId";
    private static final String INFORMATION_TYPE = "INFORMATIONID_TYPE"; //1 新闻  2 专题

    /**
     * Built in initEmoji and used to insert a picked emoticon into etInput and to handle the
     * delete operation.
     */
    private XEmoticon xEmoticon;

    private EditText etInput;
    private ImageView imvEmoji;
    private LinearLayout emojiContent;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private CommentsAdapter adapter;
    private Kb mKb;

    /**
     * Both ids come from the arguments and stay 0 if no bundle is present. commentId selects whose
     * replies are listed and is sent as the parent when posting; informationId is passed only to
     * the send calls.
     */
    private int commentId;
    private int informationId;
    /**
     * This is the next page to request, counting from 1. A successful load increments it, a failed
     * load leaves it as is so the next load-more retries the same page, and a successful post sets
     * it back to 1.
     */
    private int mPage = 1;
    private static final int PAGE_SIZE = 10;
    /**
     * Any value other than 1, including 0 when no argument was set, sends every call to the theme
     * endpoints.
     */
    private int mType;

    /**
     * Every request subscription made by this dialog is collected here and cancelled when it is
     * detached.
     */
    public SubCommentsDialog() {
        disposables = new Disposables();
    }

    /**
     * The ids go into the fragment arguments rather than fields, so they are read back in
     * onActivityCreated and survive the system recreating the fragment.
     */
    public static SubCommentsDialog newInstance(int commentId, int informationId, int informationType) {
        SubCommentsDialog dialog = new SubCommentsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(COMMENT_ID, commentId);
        bundle.putInt(INFORMATION_ID, informationId);
        bundle.putInt(INFORMATION_TYPE, informationType);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the platform title divider if the dialog has one, then stretches the window to
        // fill the screen, anchored bottom center with a transparent background. Any exception is
        // only printed, and the dialog keeps its default window look.
        try {
            int identify = getResources().getIdentifier("android:id/titleDivider", null, null);
            View titleDivider = getDialog().findViewById(identify);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(Color.TRANSPARENT);
            }

            Window dialogWindow = getDialog().getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_qing_news_dialog_sub_comments, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The views must be found before initRefreshAndRecycler and initEmoji run, because both
        // use these fields.
        etInput = view.findViewById(R.id.et_input);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recycler_view);
        imvEmoji = view.findViewById(R.id.emoji);
        emojiContent = view.findViewById(R.id.fl_emoji);
        imvEmoji.setOnClickListener(v -> setEmoji());
        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.send).setOnClickListener(v -> sendComment());
        initRefreshAndRecycler(getContext());
        initEmoji();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            commentId = bundle.getInt(COMMENT_ID);
            informationId = bundle.getInt(INFORMATION_ID);
            mType = bundle.getInt(INFORMATION_TYPE);
        }
        // This runs after onViewCreated, so refreshLayout and adapter already exist. mPage is
        // still 1 here, so setData gets false as its second argument.
        loadData();
    }

    @Override
    public void onDetach() {
        // Cancelling here stops late results from calling getContext() or touching refreshLayout
        // and adapter after the fragment has left its activity.
        disposables.clear();
        super.onDetach();
    }

    private void initEmoji() {
        xEmoticon = new XEmoticon.Builder()
                .addResolverFactory(XlhResolverFactory.create())
                .addResolverFactory(DefResolverFactory.create()).build();

        ArrayList<Emoticon> defEmoticonList = DefEmoticonUtils.getEmoticonList();
        ArrayList<Emoticon> xlhEmoticonList = XlhEmoticonUtils.getEmoticonList();

        // Two pages of seven columns each, one for the default set and one for the Xlh set, each
        // with its own icon.
        PageSet pageSet1 = new PageSet.Builder().setColumn(7).setEmoticons(defEmoticonList).setIcon(R.mipmap.d_weixiao).build();
        PageSet pageSet2 = new PageSet.Builder().setColumn(7).setEmoticons(xlhEmoticonList).setIcon(R.mipmap.lxh_xiaohaha).build();

        // mKb is attached to emojiContent, which must already be found. A tapped emoticon is
        // inserted into etInput through xEmoticon, so xEmoticon must be built first.
        // DELETE_OPERATION removes from etInput, and any other operation type is ignored.
        mKb = new Kb.Builder(this)
                .addPageSet(pageSet1)
                .addPageSet(pageSet2)
                .setOnEmoticonClickListener(new OnEmoticonClickListener() {
                    @Override
                    public void onEmoticonClick(Emoticon emoticon, int page, int pos) {
                        xEmoticon.insert2View(etInput, emoticon);
                    }

                    @Override
                    public void onOperation(String type) {
                        if ("DELETE_OPERATION".equals(type)) {
                            XEmoticon.deleteEvent(etInput);
                        }
                    }
                })
                .with(emojiContent).build();
    }

    private void setEmoji() {
        // 100: nothing shown, 101: emoji panel shown, 102: soft keyboard shown
        switch (mKb.getKbState()) {
            case 100:
                imvEmoji.setImageResource(R.mipmap.tm_qing_news_input);
                mKb.showKb();
                break;
            case 101:
                imvEmoji.setImageResource(R.mipmap.tm_qing_news_biaoqing);
                mKb.openSoftKeyboard(etInput);
                break;
            case 102:
                imvEmoji.setImageResource(R.mipmap.tm_qing_news_input);
                mKb.closeSoftKeyboard();
                break;
            // Any other state code leaves both the icon and the input mode unchanged.
            default:
                break;
        }
    }

    private void initRefreshAndRecycler(Context context) {
        // Pull-to-refresh is turned off, so load-more from the footer is the only way pages after
        // the first are requested. The content stays scrollable while a load is running.
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));
        refreshLayout.setFooterHeight(80);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setDisableContentWhenLoading(false);
        refreshLayout.setEnableRefresh(false);
        // Each load-more calls loadData, which requests whatever page mPage currently holds.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> loadData());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CommentsAdapter();
        // Like taps go to handleLike with the tapped comment and its adapter position.
        adapter.setLikeClickListener((v, comment, position) -> handleLike(comment, position));
        recyclerView.setAdapter(adapter);
    }

    private void loadData() {
        int userId = ServerConfig.getUserId(getContext());
        // A request for page 1 clears the no-more-data flag, so load-more works again after a
        // reset, for example after posting a reply once the last page had already been reached.
        if (mPage == 1) refreshLayout.setNoMoreData(false);
        Disposable subscription;
        if(mType == 1) {
            subscription = Api.getInstance().service
                    .getSubCommentList(commentId, userId, mPage, PAGE_SIZE, 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // Page 1 calls setData with false and every later page with true.
                        adapter.setData(result.page.list, mPage != 1);
                        mPage++;
                        // For example, with totalPage 3, loading page 3 moves mPage to 4, which
                        // exceeds 3, so the footer shows no more data. With a single page, page 1
                        // gives 2 > 1 and loading stops at once.
                        if (mPage > result.page.totalPage) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadMore(300);
                        }
                    }, throwable -> {
                        // On error mPage is not advanced and the footer reports failure, so the
                        // next load-more asks for the same page again.
                        refreshLayout.finishLoadMore(false);
                        throwable.printStackTrace();
                    });
        } else {
            // Same handling as the news branch, only against the theme sub-comment endpoint.
            subscription = Api.getInstance().service
                    .getThemeSubCommentList(commentId, userId, mPage, PAGE_SIZE, 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        adapter.setData(result.page.list, mPage != 1);
                        mPage++;
                        if (mPage > result.page.totalPage) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadMore(300);
                        }
                    }, throwable -> {
                        refreshLayout.finishLoadMore(false);
                        throwable.printStackTrace();
                    });
        }
        disposables.add(subscription);
    }

    private void sendComment() {
        // TextUtils.isEmpty treats whitespace-only text as not empty, so it is sent. An empty
        // field returns before anything else changes.
        int userId = ServerConfig.getUserId(getContext());
        String content = etInput.getText().toString();
        if(TextUtils.isEmpty(content)) return;
        // The field is cleared before the request is made, so the typed text is gone whatever the
        // outcome.
        etInput.setText(null);
        Disposable subscription;
        if(mType == 1) {
            // The reply is posted with commentId as its parent and informationId alongside it.
            subscription = Api.getInstance().service
                    .sendComment(informationId, userId, content, commentId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // Only code 200 counts as success. Any other code shows the server's
                        // message and leaves the list as it is.
                        if (result.code == 200) {
                            Toast.makeText(getContext(), "评论成功", Toast.LENGTH_SHORT).show();
                            // Resetting to page 1 makes loadData request the first page again and
                            // clear the no-more-data state, so the list reloads from the start.
                            mPage = 1;
                            loadData();
                        } else {
                            ToastUtils.showToast(getContext(), result.message);
                        }
                    }, throwable -> {
                        Toast.makeText(getContext(), "评论失败", Toast.LENGTH_SHORT).show();
                        throwable.printStackTrace();
                    });
        } else {
            subscription = Api.getInstance().service
                    .sendThemeComment(informationId, userId, content, commentId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        if (result.code == 200) {
                            Toast.makeText(getContext(), "评论成功", Toast.LENGTH_SHORT).show();
                            mPage = 1;
                            loadData();
                        } else {
                            ToastUtils.showToast(getContext(), result.message);
                        }
                    }, throwable -> {
                        Toast.makeText(getContext(), "评论失败", Toast.LENGTH_SHORT).show();
                        throwable.printStackTrace();
                    });
        }
        disposables.add(subscription);
    }

    private void handleLike(Comment comment, int position) {
        // CommonUtils.toLogin gives the logged-in user or null, and on null nothing is sent.
        TMUser tmUser = CommonUtils.toLogin(getContext());
        if (tmUser == null) return;
        int memberId = tmUser.getMember_id();
        // This local shadows the field, so the like targets the tapped reply and not the parent
        // comment.
        int commentId = comment.commentId;
        // The code treats likeId 0 as not liked and sends the add call; any other value sends the
        // delete call. mType picks the news or theme variant, as elsewhere in this class.
        Disposable subscription = (comment.likeId == 0
                ? (mType == 1 ? Api.getInstance().service.addLike(commentId, memberId)
                        : Api.getInstance().service.addThemeLike(commentId, memberId))
                : (mType == 1 ? Api.getInstance().service.deleteLike(commentId, memberId)
                        : Api.getInstance().service.deleteThemeLike(commentId, memberId)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.code != 200) {
                        ToastUtils.showToast(getContext(), result.message);
                        return;
                    }
                    // toggle the local like state once the request succeeded
                    if (comment.likeId > 0) {
                        comment.likeId = 0;
                        comment.likeCount = comment.likeCount - 1;
                    } else {
                        comment.likeId = 1;
                        comment.likeCount = comment.likeCount + 1;
                    }
                    // Only the row at the position captured when the like was tapped is redrawn.
                    adapter.notifyItemChanged(position);
                }, throwable -> {
                    // Failures are only logged, and the like state and count stay unchanged.
                    throwable.printStackTrace();
                    Logger.e("点赞或取消操作失败");
                });
        disposables.add(subscription);
    }
}
