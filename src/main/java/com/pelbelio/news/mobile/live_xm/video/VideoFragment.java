/*
 * Home video screen: a ViewPager of channel pages under a tab strip, with a button to manage
 * channels and a create-live button shown only to permitted users. On activity creation it
 * prepares a live list page and two web pages for TV and radio. It then fetches plate categories,
 * after a storage permission request on API 23 and later, and splits them into enabled and
 * disabled channels using saved preferences. It builds one page per enabled channel. The channel
 * manager returns new lists through onActivityResult, which rebuilds the pages. Login changes
 * re-check the live permission, and onDetach removes the listener and cancels the category
 * request.
 */
package com.pelbelio.news.mobile.live_xm.video;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelbelio.news.mobile.base.db.SPUtil;
import com.pelbelio.news.mobile.base.network.API;
import com.pelbelio.news.mobile.base.network.NetworkManager;
import com.pelbelio.news.mobile.base.network.model.ioption.ISubjectService;
import com.pelbelio.news.mobile.base.rep.PermissonRep;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.AgentWebFragment;
import com.pelbelio.news.mobile.live_xm.LiveHistoryListActivity;
import com.pelbelio.news.mobile.live_xm.LiveListFragment;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.adapter.MainViewPagerAdapter;
import com.pelbelio.news.mobile.live_xm.chanel.ChanelManageActivity;
import com.pelbelio.news.mobile.live_xm.chanel.NewsChannelBean;
import com.pelbelio.news.mobile.live_xm.helper.FragmentBackHelper;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.ApiRes;
import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.TMThemeManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import rx.functions.Action1;

/**
 * 首页 直播
 */
public class VideoFragment extends TMFragment {


    /**
     * True until the channel manager is opened. While true, addFragment inserts the three fixed
     * channels at the head of enableCategory. Once it is false, rebuilds after the manager returns
     * use the returned lists as they are.
     */
    private boolean isFirst = true;

    private View titleRl;

    private MainViewPagerAdapter adapter;
    private ImageView ivAdd;
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    /**
     * Parsed once in onActivityCreated from the saved theme strings; used for the title
     * background, the selected tab text and the indicator line.
     */
    private int themeColor;
    private int nightThemeColor;
    private View createLiveView;

    private Context context;
    private ArrayList<Fragment> fragments;

    private List<VideoCategory> listCategory;
    /**
     * Page used for channel id -1; if it is null, addFragment does not insert the fixed channels.
     */
    private TMFragment mFragment;
    private Fragment h5TV;
    private Fragment h5Broadcast;

    private List<NewsChannelBean> enableCategory;//开启的频道
    private List<NewsChannelBean> disCategory;//关闭的频道

    int checkSelfPermission;

    /**
     * Request code for the channel manager; onActivityResult acts only on this code.
     */
    public final static int CHANEL_ADD = 0x1111;

    /**
     * Registered in onActivityCreated and removed in onDetach. A login re-checks the server
     * permission, and a logout hides the create button at once.
     */
    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            getLivePermission();
        }

        @Override
        public void onLogout() {
            createLiveView.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Holds the category request so onDetach can cancel it.
     */
    private Disposables disposables = new Disposables();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_fragment_layout, container, false);

        // Created here, before onActivityCreated starts the fetch that fills them.
        enableCategory = new ArrayList<>();
        disCategory = new ArrayList<>();

        viewPager = (ViewPager) view.findViewById(R.id.news_view_pager);
        magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        ivAdd = (ImageView) view.findViewById(R.id.iv_add);
        createLiveView = view.findViewById(R.id.create_btn);
        createLiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LiveHistoryListActivity.class);
                startActivity(intent);
            }
        });

        titleRl = view.findViewById(R.id.title_container);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The casts hold because both lists are ArrayList instances, created in
                // onCreateView or taken from getParcelableArrayListExtra.
                isFirst = false;
                Intent intent = new Intent(getActivity(), ChanelManageActivity.class);
                intent.putParcelableArrayListExtra("enable", (ArrayList<? extends Parcelable>) enableCategory);
                intent.putParcelableArrayListExtra("disable", (ArrayList<? extends Parcelable>) disCategory);
                startActivityForResult(intent, CHANEL_ADD);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        CommonUtils.initTitleBar(getActivity(), view.findViewById(R.id.title_container));
        // Shows or hides the create button for a logged-in user; with no user nothing changes.
        getLivePermission();
        if (getArguments() != null) {
            String title = getArguments().getString("title");
            TextView textView = (TextView) view.findViewById(R.id.tv_title);
            textView.setText(title);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unregistered in onDetach, so a detached fragment gets no login events.
        TMLoginManager.registerLoginChangeListener(onLoginListener);
        context = getContext();
        fragments = new ArrayList<>();
        listCategory = new ArrayList<>();
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(context));
        nightThemeColor = Color.parseColor(TMSharedPUtil.getTMNightThemeColor(context));
        // Sets the global mode from the saved night flag so it is in place before onThemeChanged
        // runs.
        TMThemeManager.setThemeMode(TMSharedPUtil.getTMNight(context) ? TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY);
        onThemeChanged();
        // The live list becomes the page for channel id -1.
        setFragment(new LiveListFragment());

        Bundle broadcast = new Bundle();
        broadcast.putString("load_url", API.globalBaseAPI() + "/application/tvradio/h5/gbList.html");

        h5Broadcast = AgentWebFragment.newInstance(broadcast);

        Bundle tv = new Bundle();
        tv.putString("load_url", API.globalBaseAPI() + "/application/tvradio/h5/tvList.html");

        h5TV = AgentWebFragment.newInstance(tv);

        // Before API 23 permissions are granted at install, so the categories are fetched at once;
        // from 23 on, the storage permissions are requested first.
        if (Build.VERSION.SDK_INT < 23) {
            getCategory();
        } else {
            readExternalStorage();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case VideoFragment.CHANEL_ADD:
                // fragments is emptied so addFragment builds the page list afresh. Each channel
                // list is replaced only when the returned intent carries it; otherwise the
                // previous list is kept.
                if (resultCode == Activity.RESULT_OK) {
                    //排除脏数据
                    fragments.clear();
                    if (data.getParcelableArrayListExtra("enable") != null) {
                        enableCategory = data.getParcelableArrayListExtra("enable");
                        Log.e("result_ok", "enable");
                    }
                    if (data.getParcelableArrayListExtra("dis") != null) {
                        disCategory = data.getParcelableArrayListExtra("dis");
                        Log.e("result_ok", "dis");
                    }
                    // isFirst was set false when the manager opened, so the fixed channels are not
                    // inserted a second time.
                    addFragment();
                }
                break;
            default:
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        // titleRl must already be set by onCreateView before this runs.
        if (TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY) {
            titleRl.setBackgroundColor(themeColor);
        } else {
            titleRl.setBackgroundColor(nightThemeColor);
        }
    }

    public void readExternalStorage() {
        // The result flag is not inspected, so the categories load whether or not access was
        // granted. The toast appears only if the permission stream itself fails.
        new RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        getCategory();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.showToast("需要获取相关权限");
                    }
                });
    }

    private void showMessageOKCancel(Activity context, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle("存储空间不可用")
                .setMessage(message)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Loads the categories when the first requested permission was granted, whatever the
        // request code.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getCategory();
        }
    }

    private void getCategory() {
        // The plates are fetched on the IO scheduler and handled on the main thread. Results are
        // appended to listCategory, turned into the enabled and disabled lists, and then into
        // pages.
        Disposable disposable = Api.getInstance().service.getCategory(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiRes<List<VideoCategory>>>() {
                    @Override
                    public void accept(ApiRes<List<VideoCategory>> apiRes) throws Exception {
                        listCategory.addAll(apiRes.data);
                        //筛选请求结果并分别封装到实体类中,添加到集合,再添加到adapter
                        getChannelState();
                        addFragment();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ToastUtil.showToast("网络异常");
                    }
                });
        disposables.add(disposable);
    }

    public void setFragment(TMFragment fragment) {
        mFragment = fragment;
    }

    /**
     * Builds the pages from enableCategory and attaches a new adapter and tab navigator. Each call
     * replaces both, so fragments must hold only this build's pages.
     */
    private void addFragment() {
        ivAdd.setVisibility(View.VISIBLE);

        // The fixed channels go in only on the first build, and only when a live page has been
        // set.
        if (mFragment != null && isFirst) {

            // The fixed channels use ids -1, -2 and -3 and positions 0 to 2. The loop below maps
            // these ids to the live, TV and radio pages.
            NewsChannelBean liveChannel = new NewsChannelBean();
            liveChannel.setIsEnable(0);
            liveChannel.setPosition(0);
            liveChannel.setChannelId("-1");
            liveChannel.setChannelName("直播");
            enableCategory.add(0, liveChannel);

            NewsChannelBean tvChannel = new NewsChannelBean();
            tvChannel.setIsEnable(0);
            tvChannel.setPosition(1);
            tvChannel.setChannelId("-2");
            tvChannel.setChannelName("电视");
            enableCategory.add(1, tvChannel);


            NewsChannelBean radioChannel = new NewsChannelBean();
            radioChannel.setIsEnable(0);
            radioChannel.setPosition(2);
            radioChannel.setChannelId("-3");
            radioChannel.setChannelName("广播");
            enableCategory.add(2, radioChannel);

            //已关闭的固定频道不显示
            for (NewsChannelBean newsChannelBean : disCategory) {
                if (newsChannelBean.getChannelName().equals(liveChannel.getChannelName())) {
                    enableCategory.remove(liveChannel);
                } else if (newsChannelBean.getChannelName().equals(tvChannel.getChannelName())) {
                    enableCategory.remove(tvChannel);
                } else if (newsChannelBean.getChannelName().equals(radioChannel.getChannelName())) {
                    enableCategory.remove(radioChannel);
                }
            }
        }

        // Ids are parsed with Integer.valueOf, so a non-numeric id throws. Example: enabled ids
        // [-1, -2, -3, 12] give pages [live list, TV web, radio web, a video list with plate_id
        // 12].
        for (int i = 0; i < enableCategory.size(); i++) {
            NewsChannelBean channelCategory = enableCategory.get(i);
            if (Integer.valueOf(enableCategory.get(i).getChannelId()) == -1) {
                fragments.add(mFragment);
            } else if (Integer.valueOf(enableCategory.get(i).getChannelId()) == -2) {
                fragments.add(h5TV);
            } else if (Integer.valueOf(enableCategory.get(i).getChannelId()) == -3) {
                fragments.add(h5Broadcast);
            }else {
                VideoListFragment fragment = new VideoListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("plate_id", Integer.valueOf(channelCategory.getChannelId()));
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }

        // A new adapter on the child fragment manager replaces any earlier one.
        adapter = new MainViewPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);//设置默认主页
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setSkimOver(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count follows enableCategory, and the pages follow fragments. Both come
                // from the same loop above, so index i means the same channel in each.
                if (enableCategory == null) {
                    return 0;
                }
                return enableCategory.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(Color.rgb(90, 90, 90));
                colorTransitionPagerTitleView.setTextSize(16);
                colorTransitionPagerTitleView.setSelectedColor(themeColor);
                colorTransitionPagerTitleView.setText(enableCategory.get(index).getChannelName());
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                // Sizes are in pixels from dip2px: 18dp at density 3 gives 54 + 0.5, truncated to
                // 54.
                indicator.setLineWidth(dip2px(18));
                indicator.setLineHeight(dip2px(4));
                indicator.setRoundRadius(dip2px(4));
                indicator.setColors(themeColor);
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding keeps the tab selection and indicator in step with pager scrolling.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Uses the context field set in onActivityCreated, so it must not be called before that.
     */
    public int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Rebuilds both channel lists from listCategory. With a saved selection, each plate is enabled
     * when its name matches a saved enabled entry. Without one, the first four plates are enabled.
     * Both lists are cleared first, so earlier contents never survive.
     */
    private void getChannelState() {
        enableCategory.clear();
        disCategory.clear();

        Gson gson = new Gson();
        Type type = new TypeToken<List<NewsChannelBean>>() {
        }.getType();
        //开启
        List<NewsChannelBean> enable_all = gson.fromJson(SPUtil.getString("video_channel_enable"), type);

        if (enable_all != null && enable_all.size() != 0) {
            //栏目总数
            List<NewsChannelBean> newsChannelBeans = new ArrayList<>();
            //API返回所有栏目
            for (int position = 0; position < listCategory.size(); position++) {
                NewsChannelBean bean = new NewsChannelBean();
                bean.setChannelName(listCategory.get(position).getPlate_name());
                bean.setChannelId(listCategory.get(position).getPlate_id() + "");
                // Positions follow API order, so the enabled list keeps the server order, not the
                // saved order.
                bean.setPosition(position);
                //已经选择过的栏目
                for (int i = 0; i < enable_all.size(); i++) {
                    if (enable_all.get(i).getChannelName().equals(listCategory.get(position).getPlate_name())) {
                        bean.setIsEnable(0);
                        break;
                    } else {
                        bean.setIsEnable(1);
                    }
                }

                newsChannelBeans.add(bean);
            }

            List<NewsChannelBean> inDis = gson.fromJson(SPUtil.getString("video_channel_dis"), type);
            //保留已关闭的网络直播
            if (inDis != null && inDis.size() > 0) {
                for (NewsChannelBean newsChannelBean : inDis) {
                    // Only the fixed channels (negative ids) survive from the saved disabled list.
                    // Every other disabled entry is rebuilt from the API plates.
                    if (Integer.valueOf(newsChannelBean.getChannelId()) < 0) {
                        disCategory.add(newsChannelBean);
                    }
                }

            }

            //把栏目添加到对应的列表
            for (int i = 0; i < newsChannelBeans.size(); i++) {
                List<NewsChannelBean> list;
                if (newsChannelBeans.get(i).getIsEnable() == 0) {
                    //已经被选择的栏目/视频
                    list = enableCategory;
                } else {
                    //未被选择栏目/视频
                    list = disCategory;
                }
                list.add(newsChannelBeans.get(i));
            }

        } else {

            for (int i = 0; i < listCategory.size(); i++) {
                NewsChannelBean bean;
                List<NewsChannelBean> list;
                // Default split: with six plates, plates 0 to 3 are enabled at positions 3 to 6,
                // and plates 4 and 5 are disabled at positions 7 and 8. Adding 3 leaves positions
                // 0 to 2 for the fixed channels.
                if (i >= 4) {
                    bean = new NewsChannelBean();
                    bean.setIsEnable(0);
                    bean.setPosition(i + 3);
                    bean.setChannelId(listCategory.get(i).getPlate_id() + "");
                    bean.setChannelName(listCategory.get(i).getPlate_name());
                    list = disCategory;
                } else {
                    bean = new NewsChannelBean();
                    bean.setIsEnable(1);
                    bean.setPosition(i + 3);
                    bean.setChannelId(listCategory.get(i).getPlate_id() + "");
                    bean.setChannelName(listCategory.get(i).getPlate_name());
                    list = enableCategory;
                }

                list.add(bean);
            }
        }
    }

    /**
     * Asks the server whether the saved user may create live streams and shows the create button
     * only when the reply's flag is true. With no user or a member id below 1 it returns without a
     * request, leaving the button as it is. An error only prints, so the visibility also stays
     * unchanged.
     */
    private void getLivePermission() {
        HashMap<String, Object> params = new HashMap<>();
        TMUser user = TMSharedPUtil.getTMUser(getContext());
        int member_id = -1;
        if (user != null) {
            member_id = user.getMember_id();
        }
        if(member_id < 1){
            return;
        }
        params.put("user_id", member_id);
        // This request uses RxJava 1 schedulers and is not added to disposables, so onDetach does
        // not cancel it.
        NetworkManager.getInstance()
                .create(ISubjectService.class)
                .getPermission(params)
                .subscribeOn(rx.schedulers.Schedulers.newThread())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<PermissonRep>() {
                    @Override
                    public void call(PermissonRep permissionRep) {
                        if (!permissionRep.isRet()) {
                            createLiveView.setVisibility(View.INVISIBLE);
                        } else {
                            createLiveView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onDetach() {
        // Runs before super so the listener and the category request end while the fragment is
        // still attached.
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        disposables.clear();
        super.onDetach();
    }

    @Override
    public boolean onBackPress() {
        return FragmentBackHelper.handleBackPress(this);
    }

}
