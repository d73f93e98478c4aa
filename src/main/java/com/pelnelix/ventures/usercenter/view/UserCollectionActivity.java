/*
 * Shows the logged-in member's collection as a paged list split into an article tab and a video
 * tab, and opens a tapped entry either as a native Activity or in PcUserCollectionWebActivity.
 * getStarList fetches page index of the tab held in tabNum and appends the rows to mDatas, which
 * the adapter shares by reference. A tab change or a pull-down refresh clears the rows and resets
 * index and isMore before fetching page 1, while a pull-up load-more fetches the next page. Each
 * request remembers its page and tab, so a reply that no longer matches the current state is
 * dropped. Taps read a JSON extend field that decides between starting a class by name and loading
 * a web or bundled asset page.
 */
package com.pelnelix.ventures.usercenter.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.squareup.picasso.Picasso;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.bean.UcCollectionListData;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class UserCollectionActivity extends UCBaseActivity implements View.OnClickListener {
    private static final String TAG = "UserCollectionActivity";

    private ListView listView;
    private AdapterForList listAdapter;
    /**
     * Backing list shared by reference with listAdapter; it is cleared on tab change and refresh
     * and only appended to by getStarList.
     */
    private List<UcCollectionListData> mDatas = new ArrayList<UcCollectionListData>();
    private TabLayout shouchang_tab_layout;
    private TMUser tmUser;
    private ImageView common_back_iv;
    private LinearLayout dadasdsa;
    private SpringView springView;
    /**
     * 1 for the article tab and 2 for the video tab. It is sent with every request and also
     * decides the row view type and whether each row's bofang image is shown.
     */
    private int tabNum = 1;
    /**
     * Next page to request, starting at 1 and incremented after each accepted reply. Together with
     * tabNum it identifies the page the list is waiting for.
     */
    private int  index = 1;
    private int  page_size = 20;
    /**
     * Set to false once a reply shows index at or past totla_page. Example with totla_page 2: page
     * 1 leaves it true, page 2 sets it false, and later load-mores send nothing until a tab change
     * or refresh resets it.
     */
    private Boolean isMore = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_collection);
        common_back_iv = (ImageView) findViewById(R.id.common_back_iv);
        // throttleFirst lets at most one click per second through, so a quick double tap calls
        // finish only once.
        RxView.clicks(common_back_iv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        finish();
                    }
                });
        tmUser = TMSharedPUtil.getTMUser(this);
        shouchang_tab_layout = (TabLayout)findViewById(R.id.shouchang_tab_layout);
        shouchang_tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab change drops the old rows and paging state before the new tab is
                // requested; a late reply for the old tab then fails the page/tab check in
                // getStarList and is ignored.
                mDatas.clear();
                listAdapter.notifyDataSetChanged();
                isMore = true;
                index = 1;
                // Tabs are told apart by their label text. A tab with any other label keeps the
                // previous tabNum but still reloads the list.
                if (tab.getText().toString().equals("视频")){
                    //视频
                    tabNum = 2;
                }
                if (tab.getText().toString().equals("文章")){
                    //文章
                    tabNum = 1;
                }
                getStarList();
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Initial load of page 1 of the article tab. It runs before listAdapter is assigned below,
        // and onNext uses listAdapter, so the reply has to arrive after onCreate has finished.
        getStarList();
        listView = findViewById(R.id.collection_list);
        listAdapter = new AdapterForList(this,mDatas);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //获取跳转部分extend中的内容并转GSON处理
                String extend = mDatas.get(position).getExtend();
                if (TextUtils.isEmpty(extend)) {
                    return;
                }
                // extend must parse to an object whose androidInfo member holds native, src,
                // paramStr and wwwFolder; if any key is missing the tap does nothing.
                JsonObject jsonObject = new Gson().fromJson(extend, JsonObject.class);
                if (jsonObject != null && jsonObject.has("androidInfo")) {
                    JsonObject androidInfo = jsonObject.get("androidInfo").getAsJsonObject();
                    if (androidInfo != null && androidInfo.has("native") && androidInfo.has("src") && androidInfo.has("paramStr") && androidInfo.has("wwwFolder")) {
                        //android原生跳转 true　H5跳转 false
                        if (androidInfo.get("native").getAsBoolean() && !"".equals(androidInfo.get("src").getAsString())) {
                            //跳转路径
                            String src = androidInfo.get("src").getAsString();
                            // With native true, src is treated as a fully qualified class name and
                            // loaded without running its static initializers. Unknown classes and
                            // classes that are not Activity subclasses are ignored; otherwise
                            // paramStr goes to the started Activity as an extra.
                            Class<?> cls = null;
                            try {
                                cls = Class.forName(src, false, getClassLoader());
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            if (cls == null || !Activity.class.isAssignableFrom(cls)) {
                                return;
                            }
                            Intent intent = new Intent(UserCollectionActivity.this, cls);
                            intent.putExtra("paramStr", androidInfo.get("paramStr").getAsString());
                            startActivity(intent);
                        }
                        if (!androidInfo.get("native").getAsBoolean() && !"".equals(androidInfo.get("src").getAsString())) {
                            String webSrc = androidInfo.get("src").getAsString();
                            String webPath;
                            if (webSrc.startsWith("http")) {
                                webPath = webSrc;
                            } else {
                                String assetPath = androidInfo.get("wwwFolder").getAsString() + webSrc;
                                // A joined asset path containing a .. segment is rejected, so the
                                // page cannot resolve to a file outside the pages folder.
                                if (hasParentSegment(assetPath)) {
                                    return;
                                }
                                webPath = "file:///android_asset/pages/" + assetPath;
                            }
                            Intent intent = new Intent();
                            intent.putExtra("paramStr", webPath);
                            intent.setClass(UserCollectionActivity.this, PcUserCollectionWebActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        springView = (SpringView) findViewById(R.id.springview);
        //TODO 刷新控件设置监听
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Posted 100 ms later on a Handler for the calling thread's looper; the header
                // closes first, then rows and paging are reset for the current tabNum and page 1
                // is fetched again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.onFinishFreshAndLoad();
                        mDatas.clear();
                        listAdapter.notifyDataSetChanged();
                        isMore = true;
                        index = 1;
                        getStarList();
                    }
                }, 100);
            }

            @Override
            public void onLoadmore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Load-more keeps index as it is; if isMore is already false getStarList
                        // sends nothing and only the footer closes.
                        springView.onFinishFreshAndLoad();
                        getStarList();
                    }
                }, 100);
            }
        });
        //TODO 给刷新控件添加头布局
        springView.setHeader(new DefaultHeader(this));
        //TODO 给刷新控件添加底部布局
        springView.setFooter(new DefaultFooter(this));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_back_iv) {
            finish();
        }
    }

    /**
     * Turns backslashes into slashes, splits on slash, question mark and hash, and returns true if
     * any segment is exactly .. or its percent-encoded form in any letter case. Example:
     * news/../x.html returns true, while news/a..b.html returns false because no segment is
     * exactly ..
     */
    private static boolean hasParentSegment(String path) {
        for (String segment : path.replace('\\', '/').split("[/?#]")) {
            if ("..".equals(segment) || "%2e%2e".equalsIgnoreCase(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests page index for the current member code and tab, then appends the result to mDatas
     * if the list still waits for that page of that tab. isMore is updated here from the
     * "totla_page" field, and once it is false no request is made. tmUser is read once in onCreate
     * and must be non-null by the time this runs.
     */
    private void getStarList() {
        if (!isMore) {
            return;
        }
        // page and tab capture this request's index and tabNum, so onNext can compare them with
        // the values current when the reply arrives.
        final int page = index;
        final int tab = tabNum;
        TMLoginedUserAjaxModelImpl.getInstance(UserCollectionActivity.this).getStarList(
                index,tmUser.getMember_code(),page_size,tabNum,new RxStringCallback() {
                    @Override
                    public void onNext(Object tag, String response) {
                        Log.d(TAG, "onNext: " + response);
                        Gson gson = new Gson();
                        JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                        if (jsonObject != null && jsonObject.has("code")) {
                            int code = jsonObject.get("code").getAsInt();
                            if (200 == code) {
                                // A page asked for before a tab change, a refresh or another
                                // load-more is not the page the list waits for now.
                                if (page != index || tab != tabNum) {
                                    return;
                                }
                                // Expects data to be a JSON object when code is 200. A reply
                                // without totla_page or without list adds nothing and leaves index
                                // and isMore unchanged.
                                JsonObject data = jsonObject.get("data").getAsJsonObject();
                                if (data != null && data.has("totla_page") && data.has("list")) {
                                    // Uses index before the increment below, so the page just
                                    // received is compared with totla_page; for example, page 3 of
                                    // 3 sets isMore to false and moves index to 4.
                                    if (index >= data.get("totla_page").getAsInt()) {
                                        isMore = false;
                                    } else {
                                        isMore = true;
                                    }
                                    index++;
                                    JsonArray list = data.get("list").getAsJsonArray();
                                    if (list != null) {
                                        for (JsonElement jsonElement : list) {
                                            UcCollectionListData bean = gson.fromJson(jsonElement, UcCollectionListData.class);
                                            mDatas.add(bean);
                                        }
                                        listAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else if (501 == code) {
                                Toast.makeText(UserCollectionActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                                // The stored user is cleared and ModifyMemberSuccessEvent is
                                // posted on the default EventBus so its subscribers learn of the
                                // change before UserCenterActivity opens.
                                TMSharedPUtil.clearTMUser(UserCollectionActivity.this);
                                EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                                startActivity(new Intent(UserCollectionActivity.this, UserCenterActivity.class));
                            } else {
                                // Any other code is expected to carry a msg string, which is shown
                                // as a long toast.
                                String msg = jsonObject.get("msg").getAsString();
                                Toast.makeText(UserCollectionActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(UserCollectionActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Object tag, Throwable ex) {
                        // Transport failures and cancellations only show a toast; index and isMore
                        // are not touched, so the next load-more retries the same page.
                        Toast.makeText(UserCollectionActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel(Object tag, Throwable cex) {
                        Toast.makeText(UserCollectionActivity.this, "请求取消", Toast.LENGTH_LONG).show();
                    }
                });
    }

    static class ViewHolder {
        ImageView img_icon;
        TextView item_text;
    }
    static class ViewHolderVideo {
        ImageView img_icon;
        TextView item_text;
    }

    /**
     * Wraps the same list object as mDatas, so getStarList's appends show after
     * notifyDataSetChanged; because results is mDatas, clear also empties the activity's rows.
     */
    private class AdapterForList extends BaseAdapter {
        private ImageView img_icon_video;
        private Context context = null;
        private List<UcCollectionListData> results; // 自定义的属性变量(自定义数据集)

        public AdapterForList(Context context, List<UcCollectionListData> results) {
            this.context = context;
            this.results = results;
        }

        public int getCount() {
            return results.size();
        }

        public Object getItem(int position) {
            return results.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        // 每个 convert view 都会调用此方法,1-获得该行所要展示的数据2- 获得该行Item的布局3- 初始化布局中的视图控件4-
        // 设置要展示的数据到布局中的视图控件
        // 5-因为该方法覆盖父类,所以必须返回视图
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View v = null;
                // A fresh row view is inflated on every call and convertView is ignored, so no
                // view is reused between rows.
                v = inflater.inflate(
                        R.layout.activity_uc_collection_article_item,
                        parent, false);
                TextView title = (TextView) v.findViewById(R.id.txt_content);
                ImageView imgView =  (ImageView) v.findViewById(R.id.img_icon);
                ImageView bofang =  (ImageView) v.findViewById(R.id.bofang);
                title.setText(results.get(position).getIntro());
                RelativeLayout img = (RelativeLayout)v.findViewById(R.id.Img);
                // A pic that contains http anywhere in the string is loaded as it is, and any
                // other value gets TMServerConfig.BASE_URL in front. Rows with a null or empty pic
                // hide the whole Img container instead.
                if(results.get(position).getPic() != null && !"".equals(results.get(position).getPic())){
                    if(results.get(position).getPic().indexOf("http") != -1){
                        Picasso.with(UserCollectionActivity.this).load(results.get(position).getPic()).into(imgView);
                    }else{
                        Picasso.with(UserCollectionActivity.this).load(TMServerConfig.BASE_URL+results.get(position).getPic()).into(imgView);
                    }

                }else{
                    img.setVisibility(View.GONE);
                }
            // tabNum is read at draw time, so every row follows the current tab: bofang is hidden
            // on the article tab, shown on the video tab, and left as inflated for any other
            // value.
            switch (tabNum) {
                case 1:
                    bofang.setVisibility(View.GONE);
                    break;
                case 2:
                    bofang.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            return v;
        }

        /**
         * 根据当前标签返回视图类型，取值须小于 getViewTypeCount()：
         * 0代表文章，1代表视频
         */
        @Override
        public int getItemViewType(int position) {
            if (1 == tabNum) {
                //文章
                return 0;
            }  else {
                //视频
                return 1;
            }
        }
        @Override
        public int getViewTypeCount() {
            return 2;
        }
        public void add(UcCollectionListData object) {
            if (results == null) {
                results = new ArrayList<>();
            }
            results.add(object);
            this.notifyDataSetChanged();
        }
        public void clear() {
            if (results != null) {
                results.clear();
            }
            this.notifyDataSetChanged();
        }


    }

    @Override
    protected void initTheme() {
        super.initTheme();
       // The header is cast to LinearLayout, so a layout whose base_header_rl is another view type
       // makes this cast throw; day mode uses themeColor, any other mode the night header color.
       LinearLayout base_header_rl = (LinearLayout) findViewById(R.id.base_header_rl);
        if (base_header_rl != null) {
            base_header_rl.setBackgroundColor(TMThemeManager.getThemeMode()==TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.base_header_bg_color_night));
        }
    }
}
