/*
 * Drives the news home screen: a ViewPager of TMNewsPageFragment pages with a MagicIndicator tab
 * strip, plus a logo and an optional button taken from the server's app config. onActivityCreated
 * starts two requests. In the first, categories with isShow == 2 are dropped, saved through
 * ChannelUtils, then reread from the saved myChannel list and handed to initIndicatorAndPager. In
 * the second, the config is passed to applyConfig. A RESULT_OK return from TMNewsManageActivity
 * rereads the same cache and rebuilds the tabs. The callbacks use views and themeColor set in
 * onViewCreated, which runs before onActivityCreated.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.TMNewsMainAdapter;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.ChannelUtils;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.Logger;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.ChannelWrap;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 主 Fragment
 */
public class TMNewsMainFragment extends TMFragment {
    private ViewPager mViewPager;
    private MagicIndicator magicIndicator;
    /**
     * Request code for the channel manager, matched in onActivityResult.
     */
    private static final int REQUEST_CHANNEL = 1;

    private Disposables disposables = new Disposables();

    /**
     * Read from ServerConfig in onViewCreated, and used by PagerNavigator for the selected title
     * and indicator colors.
     */
    private int themeColor;
    private ImageView imvLogo;
    private ImageView imvMatrixa;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_qing_news_fragment_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        magicIndicator = view.findViewById(R.id.magic_indicator);
        mViewPager = view.findViewById(R.id.news_view_pager);
        imvLogo = view.findViewById(R.id.logo);
        imvMatrixa = view.findViewById(R.id.matrixa);

        // The fragment is the listener for all three views, and onClick dispatches by view id.
        imvMatrixa.setOnClickListener(this);
        view.findViewById(R.id.search).setOnClickListener(this);
        view.findViewById(R.id.manage).setOnClickListener(this);

        themeColor = ServerConfig.getThemeColor(view.getContext());

        CommonUtils.initTitleBar(getActivity(), view.findViewById(R.id.title_container));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The map step sits before observeOn, so filtering, saving and rereading the cache all run
        // on the io thread, and only the tab set-up runs on the main thread.
        Disposable disposable = Api.getInstance().service.getCategory()
                .subscribeOn(Schedulers.io())
                .map(categoryList -> {
                    if (categoryList.categoryList != null) {
                        Iterator<PCategory.Category> iterator = categoryList.categoryList.iterator();
                        while (iterator.hasNext()) {
                            PCategory.Category category = iterator.next();
                            // Categories with isShow equal to 2 are removed through the iterator,
                            // which avoids a ConcurrentModificationException during the loop.
                            if (category.isShow == 2) {
                                iterator.remove();
                            }
                        }
                    }
                    // The pager is built from the cached channel list returned below, not from the
                    // network list, so the tabs follow the stored myChannel order.
                    ChannelUtils.saveAllChannel(getActivity(), categoryList.categoryList);
                    return getCategoryFromCache();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::initIndicatorAndPager, Throwable::printStackTrace);

        Disposable configDisposable = Api.getInstance().service.getAppConfig(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // When data or config is missing, the error is logged and the logo and button
                    // are left as they are.
                    if (result.data == null
                            || result.data.config == null) {
                        Logger.e("app config error");
                        return;
                    }

                    // 处理配置数据
                    applyConfig(result.data.config);
                }, Throwable::printStackTrace);
        disposables.add(disposable);
        disposables.add(configDisposable);
    }

    @Override
    public void onDetach() {
        // Clears both request subscriptions and any cache reread started from onActivityResult.
        disposables.clear();
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search) {
            startActivity(new Intent(getActivity(), TMNewsSearchActivity.class));
        } else if (id == R.id.manage) {
            // Started for a result so that onActivityResult can rebuild the tabs after channels
            // change.
            startActivityForResult(new Intent(getActivity(), TMNewsManageActivity.class), REQUEST_CHANNEL);
        } else if (id == R.id.matrixa) {
            TMNewsNavigateActivity.navigate2Matrixa(getActivity());
        }
    }

    private void applyConfig(AppConfig.Config config) {
        // Stores the config through AppConfiger before updating the views.
        AppConfiger.getInstance().saveConfig(getContext(), config);
        GlideApp.with(this)
                .load(config.siteHomeLogo)
                .into(imvLogo);
        // INVISIBLE keeps the button's space in the layout, so the title bar does not shift when
        // it is hidden.
        if (config.matrixSwitch) {
            imvMatrixa.setVisibility(View.VISIBLE);
            GlideApp.with(this)
                    .load(config.matrixLogo)
                    .into(imvMatrixa);
        } else {
            imvMatrixa.setVisibility(View.INVISIBLE);
        }
    }

    private void initIndicatorAndPager(@NonNull List<PCategory.Category> categoryList) {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());

        commonNavigator.setSkimOver(true);

        // A new navigator is made on every call, so the tab titles match the list just passed in.
        commonNavigator.setAdapter(new PagerNavigator(categoryList));

        // On later calls, such as after channel management, the existing pager adapter gets the
        // new list through resetData; only the first call creates the adapter.
        if (mViewPager.getAdapter() instanceof TMNewsMainAdapter) {
            ((TMNewsMainAdapter) mViewPager.getAdapter()).resetData(categoryList);
        } else {
            TMNewsMainAdapter pagerAdapter = new TMNewsMainAdapter(getChildFragmentManager(), categoryList);

            // Keeps up to 8 pages on each side of the current one alive.
            mViewPager.setOffscreenPageLimit(8);
            mViewPager.setAdapter(pagerAdapter);
        }

        // After every rebuild, the pager goes back to the first tab.
        mViewPager.setCurrentItem(0);
        magicIndicator.setNavigator(commonNavigator);
        // Binding links page scrolling to the indicator just set on the MagicIndicator.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * Returns a new list holding the stored myChannel categories, each tagged with
     * TMNewsPageFragment as its targetClazz.
     */
    private List<PCategory.Category> getCategoryFromCache() {
        ChannelWrap channelWrap = ChannelUtils.getChannelWrap(getActivity());
        List<PCategory.Category> categoryList = new ArrayList<>();
        for (PCategory.Category category : channelWrap.myChannel) {
            category.targetClazz = TMNewsPageFragment.class;

            categoryList.add(category);
        }

        return categoryList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results leave the tabs unchanged.
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == REQUEST_CHANNEL) {
            // The cache is read off the main thread and emitted once; a failed read is only printed.
            Disposable disposable = Observable.<List<PCategory.Category>>create(emitter -> emitter.onNext(getCategoryFromCache()))
                    .subscribeOn(Schedulers.io())
                    .observeOn((AndroidSchedulers.mainThread()))
                    .subscribe(this::initIndicatorAndPager, Throwable::printStackTrace);
            disposables.add(disposable);
        }
    }

    private class PagerNavigator extends CommonNavigatorAdapter {
        private List<PCategory.Category> categoryList;

        PagerNavigator(List<PCategory.Category> categoryList) {
            this.categoryList = categoryList;
        }

        @Override
        public int getCount() {
            // A null list yields no tabs.
            if (categoryList == null) return 0;
            return categoryList.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
            // Unselected titles are gray, and the selected one takes themeColor.
            colorTransitionPagerTitleView.setNormalColor(Color.rgb(90, 90, 90));
            colorTransitionPagerTitleView.setTextSize(16);
            colorTransitionPagerTitleView.setSelectedColor(themeColor);
            colorTransitionPagerTitleView.setText(categoryList.get(index).plateName);
            // Tapping a title moves the pager to the same index that was captured for that title.
            colorTransitionPagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index));
            return colorTransitionPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
            linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            // The indicator is an 18dp by 4dp bar with a 4dp corner radius, converted to pixels by
            // dip2px.
            linePagerIndicator.setLineWidth(CommonUtils.dip2px(context, 18));
            linePagerIndicator.setLineHeight(CommonUtils.dip2px(context, 4));
            linePagerIndicator.setRoundRadius(CommonUtils.dip2px(context, 4));
            linePagerIndicator.setColors(themeColor);
            return linePagerIndicator;
        }
    }
}
