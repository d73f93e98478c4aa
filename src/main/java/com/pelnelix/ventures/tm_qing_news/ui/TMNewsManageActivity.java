/*
 * Lets the user edit two four-column grids of news channels, their own and the recommended ones.
 * Channels load on an io thread, then initRv builds both grids and their tap listeners. The manage
 * button toggles edit mode, which enables drag reordering and makes taps on own channels move them
 * to the recommended grid; taps on recommended channels move them into the own grid at any time.
 * Each move hides the tapped view, flies a temporary copy across rootView along a straight path,
 * and updates both adapters' lists in the animator callbacks. The own list is saved when edit mode
 * is left and after every recommended-to-own move.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Path;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.MyChannelAdapter;
import com.pelnelix.ventures.tm_qing_news.adapter.RecommendChannelAdapter;
import com.pelnelix.ventures.tm_qing_news.common.ChannelTouchCallback;
import com.pelnelix.ventures.tm_qing_news.common.ChannelUtils;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.pojo.ChannelWrap;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TMNewsManageActivity extends TMActivity {

    /**
     * Cap on the number of own channels: once the own grid holds this many, tapping a recommended
     * channel only shows a toast.
     */
    private static final int LIMIT = 999;
    /**
     * Span count of both grids; recommend2my also uses it to tell when the own grid's last row is
     * full.
     */
    private static final int COLUMNS = 4;

    private RecommendChannelAdapter recommendAdapter;
    private MyChannelAdapter myChannelAdapter;
    private ChannelTouchCallback myTouchCallback;
    private RecyclerView recommendRv;
    private RecyclerView myChannelRv;
    /**
     * Edit-mode flag, false at start. While false a tap on an own channel opens it; while true the
     * tap moves the channel out and dragging is enabled.
     */
    private boolean canOperation;
    /**
     * Set when a move starts and cleared in onAnimationEnd; both tap listeners check it so a
     * second tap cannot start a move while the first is in flight.
     */
    private boolean animating = false;
    /**
     * Carries the category removed from the recommended list in onAnimationStart to
     * onAnimationEnd, where it is appended to the own list.
     */
    private PCategory.Category channel;
    private ViewGroup rootView;
    private boolean change;

    private TextView tvManage;
    /**
     * Holds the load and save subscriptions so onDestroy can clear them together.
     */
    private Disposables disposables = new Disposables();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_manage);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        findViewById(R.id.back).setOnClickListener(this);
        myChannelRv = findViewById(R.id.my_channel);
        recommendRv = findViewById(R.id.recommend_channel);
        rootView = findViewById(R.id.root_view);
        tvManage = findViewById(R.id.manage_btn);
        tvManage.setOnClickListener(this);

        // Channels are read on an io thread and the grids are built on the main thread. The
        // adapters stay null until this emits, so the manage button does nothing until then.
        Disposable disposable = Observable.create((ObservableEmitter<ChannelWrap> e) ->
                e.onNext(ChannelUtils.getChannelWrap(TMNewsManageActivity.this))
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channelWrap -> {
                    initRv(channelWrap.myChannel, channelWrap.recommendChannel);
                }, Throwable::printStackTrace);

        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.manage_btn) {
            onClickManageEvent();
        }

    }

    /**
     * Returns early until the channel load has built the adapters. The flag is flipped first, so
     * trigger and setEnable both see the new mode.
     */
    private void onClickManageEvent() {
        if (myChannelAdapter == null) return;
        canOperation = !canOperation;
        myChannelAdapter.trigger();
        myTouchCallback.setEnable(canOperation);
        if (canOperation) {
            tvManage.setText(R.string.tm_qing_news_my_complete);
        } else {
            tvManage.setText(R.string.tm_qing_news_my_manage);
            // Saving happens only on the switch back to normal mode, which also covers any drags
            // and removals made while editing.
            save();
        }
    }

    /**
     * Writes the current own list through ChannelUtils.saveMyChannel, on an io thread. On success
     * the result becomes RESULT_OK with an empty Intent; a failure is only printed and leaves the
     * result unchanged.
     */
    private void save() {
        Disposable disposable = ChannelUtils.saveMyChannel(TMNewsManageActivity.this, myChannelAdapter.getData())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(aBoolean -> {
                    setResult(Activity.RESULT_OK, new Intent());
                }, Throwable::printStackTrace);
        disposables.add(disposable);
    }

    /**
     * Both lists arrive from the load in onCreate. The own grid gets a click listener and an
     * ItemTouchHelper for dragging, and the recommended grid gets a click listener that adds
     * channels.
     */
    private void initRv(@NonNull List<PCategory.Category> myChannel, @NonNull List<PCategory.Category> recommendChannel) {

        myChannelAdapter = new MyChannelAdapter();
        myChannelAdapter.setOnItemClickListener((view, item, position) -> {
            if (!canOperation) {
                // Outside edit mode a tap opens the channel's news page by its plateId and name,
                // and closes this screen.
                TMNewsNavigateActivity.navigate2News(this, item.plateId,item.plateName);
                finish();
            } else {
                // At least one own channel must remain. With a single channel left, a tap in edit
                // mode only shows the toast.
                if (myChannelAdapter.getItemCount() <= 1) {
                    Toast.makeText(this, "至少保留1个", Toast.LENGTH_SHORT).show();
                } else if (canOperation && !animating) {
                    my2recommend(view, position);
                }
            }
        });
        GridLayoutManager manager = new GridLayoutManager(this, COLUMNS);
        myChannelRv.setLayoutManager(manager);
        myChannelRv.setItemAnimator(new DefaultItemAnimator());
        myChannelRv.setAdapter(myChannelAdapter);
        myChannelAdapter.setData(myChannel);

        // The callback works on myChannelAdapter, so drags reorder that adapter's data. Its enable
        // state is switched by onClickManageEvent.
        myTouchCallback = new ChannelTouchCallback(myChannelAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(myTouchCallback);
        itemTouchHelper.attachToRecyclerView(myChannelRv);

        recommendAdapter = new RecommendChannelAdapter();
        // Operation is enabled from the start, so recommended channels can be added without
        // entering edit mode.
        recommendAdapter.setOperationEnable(true);
        recommendAdapter.setOnItemClickListener((view, item, position) -> {
            if (myChannelAdapter.getItemCount() >= LIMIT) {
                Toast.makeText(this, "最多添加" + LIMIT + "个", Toast.LENGTH_SHORT).show();
            } else if (!animating) {
                recommend2my(view, position);
            }
        });

        GridLayoutManager recommendManager = new GridLayoutManager(this, COLUMNS);
        recommendRv.setLayoutManager(recommendManager);
        recommendRv.setItemAnimator(new DefaultItemAnimator());
        recommendRv.setAdapter(recommendAdapter);
        recommendAdapter.setData(recommendChannel);

    }


    @SuppressLint("SetTextI18n")
    private void recommend2my(View view, final int position) {
        animating = true;
        int[] tmpInt = new int[]{0, 0};
        //获取根布局的坐标
        rootView.getLocationInWindow(tmpInt);
        final int rootX = tmpInt[0];
        final int rootY = tmpInt[1];
        //获取点击位置的坐标
        view.getLocationInWindow(tmpInt);
        int beginX = tmpInt[0];
        int beginY = tmpInt[1];
        // Both points are made relative to rootView, which is where the flying copy is placed.
        // Example: root at window (0, 100) and tapped item at (40, 600) give a start of (40, 500).
        beginX -= rootX;
        beginY -= rootY;

        //获取我的频道里最后个位置
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // The own list's size is the index the new channel will take. The target is that cell's
        // top-left corner.
        int lastIndex = myChannelAdapter.getData().size();
        int endX = 0;
        int endY = 0;
        // With an empty grid the target is the first cell: the grid's left and top, plus its
        // padding, plus the item's margins.
        if (lastIndex == 0) {
            endX = myChannelRv.getLeft() + myChannelRv.getPaddingLeft() + params.leftMargin;
            endY = myChannelRv.getTop() + myChannelRv.getPaddingTop() + params.topMargin;
        } else if (lastIndex % COLUMNS == 0) {
            tmpInt[0] = 0;
            tmpInt[1] = 0;
            myChannelRv.getChildAt(lastIndex - COLUMNS).getLocationInWindow(tmpInt);
            endX = tmpInt[0] - rootX;
            endY = tmpInt[1] - rootY + view.getHeight() + params.topMargin + params.bottomMargin;
        } else {
            tmpInt[0] = 0;
            tmpInt[1] = 0;
            myChannelRv.getChildAt(lastIndex - 1).getLocationInWindow(tmpInt);
            endX = tmpInt[0] - rootX + view.getWidth() + params.leftMargin + params.rightMargin;
            endY = tmpInt[1] - rootY;
        }


        Path path = new Path();
        path.moveTo(beginX, beginY);
        path.lineTo(endX, endY);

        // The tapped view is removed at once so that only the flying copy is seen moving.
        recommendRv.removeView(view);

        // The copy uses the recommended item layout with a "+" before the name and the tapped
        // view's size. It is added to rootView for the length of the flight.
        final View cacheView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.tm_qing_news_channel_recommend_item, rootView, false);
        TextView tv = cacheView.findViewById(R.id.tv);
        tv.setText("+" + recommendAdapter.getData().get(position).plateName);

        ViewGroup.LayoutParams cacheParams = new LinearLayout.LayoutParams(view.getWidth(), view.getHeight());
        rootView.addView(cacheView, cacheParams);

        // This ObjectAnimator form animates the copy's x and y properties together along the path,
        // from begin to end in 300 ms.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(cacheView, "x", "y", path);
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onAnimationStart(Animator animation) {
                // position was captured at tap time; the animating flag keeps it valid by blocking
                // other moves until this one ends.
                channel = recommendAdapter.getData().remove(position);
                recommendAdapter.notifyItemRemoved(position);
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onAnimationEnd(Animator animation) {
                // Both grids are fully refreshed before the copy is taken away, so the new cell is
                // in place when the copy disappears.
                recommendAdapter.notifyDataSetChanged();
                myChannelAdapter.getData().add(channel);
                myChannelAdapter.notifyDataSetChanged();
                rootView.removeView(cacheView);
                animating = false;
                // Each addition is saved at once, so added channels persist even if edit mode is
                // never used.
                save();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translateAnimator.setDuration(300);
        translateAnimator.start();
    }

    /**
     * Moves an own channel to the front of the recommended list. The flight ends at the
     * recommended grid's first cell because that is where the channel is inserted.
     */
    private void my2recommend(View view, final int position) {
        animating = true;
        int[] tmpInt = new int[]{0, 0};
        //获取根布局的坐标
        rootView.getLocationInWindow(tmpInt);
        final int rootX = tmpInt[0];
        final int rootY = tmpInt[1];
        //获取点击位置的坐标
        view.getLocationInWindow(tmpInt);
        int beginX = tmpInt[0];
        int beginY = tmpInt[1];
        beginX -= rootX;
        beginY -= rootY;

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        //获取推荐频道第一个位置的坐标
        int endX = recommendRv.getLeft() + recommendRv.getPaddingLeft() + params.leftMargin;
        int endY = recommendRv.getTop() + recommendRv.getPaddingTop() + params.topMargin;

        Path path = new Path();
        path.moveTo(beginX, beginY);
        path.lineTo(endX, endY);
        // The tapped view is removed before the copy is added, as in recommend2my.
        myChannelRv.removeView(view);

        final View cacheView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.tm_qing_news_channel_my_item, rootView, false);
        ((TextView) cacheView.findViewById(R.id.tv)).setText(myChannelAdapter.getData().get(position).plateName);
        ViewGroup.LayoutParams cacheParams = new LinearLayout.LayoutParams(view.getWidth(), view.getHeight());
        rootView.addView(cacheView, cacheParams);

        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(cacheView, "x", "y", path);
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onAnimationStart(Animator animation) {
                PCategory.Category remove = myChannelAdapter.getData().remove(position);
                myChannelAdapter.notifyItemRemoved(position);
                // Both branches put the channel at index 0, which matches notifyItemInserted(0).
                if (recommendAdapter.getItemCount() <= 0) {
                    recommendAdapter.getData().add(remove);
                } else {
                    recommendAdapter.getData().add(0, remove);
                }
                recommendAdapter.notifyItemInserted(0);
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onAnimationEnd(Animator animation) {
                // Nothing is saved here: this path runs only in edit mode, and leaving edit mode
                // saves the own list.
                myChannelAdapter.notifyDataSetChanged();
                recommendAdapter.notifyDataSetChanged();
                rootView.removeView(cacheView);
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // This flight lasts 380 ms, against 300 ms for the opposite direction.
        translateAnimator.setDuration(380);
        translateAnimator.start();
    }
}
