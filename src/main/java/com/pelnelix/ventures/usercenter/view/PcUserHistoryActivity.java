/*
 * Lists the signed-in user's reading history, grouped by day, and opens the page a row points to.
 * onCreate reads the stored user, asks for the first page and sets up a SpringView.
 * Pull-to-refresh empties mDatas and resets paging before asking again, and load-more asks for the
 * next index. Each successful response appends, for every entry in "time_list", one title row
 * followed by the "list" items whose formatted create time contains that day's string. mDatas is
 * the same list object the adapter reads. Tapping a row reads "androidInfo" from the row's extend
 * JSON and starts either a native Activity named by class or PcUserCollectionWebActivity with a
 * remote or asset URL.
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
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.bean.UcHistoryListData;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.utils.TMDateUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class PcUserHistoryActivity extends UCBaseActivity implements View.OnClickListener {

    private ImageView common_back_iv;//返回按钮
    private final static String TAG = "PcUserHistoryActivity";
    /**
     * Holds both day title rows and history item rows. The adapter is built on this exact list, so
     * the list is changed here and then the adapter is told to refresh.
     */
    private List<UcHistoryListData> mDatas = new ArrayList<>();
    private AdapterForList listAdapter;
    private ListView listView;
    /**
     * Not reassigned in this class, so getItemViewType returns 1 for every row.
     */
    private int tabNum = 1;
    /**
     * One-based number of the next page to request. Each successful page advances it, and refresh
     * resets it to 1.
     */
    private int index = 1;
    /**
     * Number of history records asked for per request.
     */
    private int page_size = 20;
    /**
     * True while the last requested page was below the server's total page count, and reset to
     * true on refresh.
     */
    private Boolean isMore = true;
    /**
     * Read once in onCreate. getFootprintList calls getMember_code on it, so a stored user must
     * exist when this screen opens.
     */
    private TMUser tmUser;
    private TabLayout shouchang_tab_layout;
    private SpringView springView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_user_history);
        common_back_iv = findViewById(R.id.common_back_iv);
        // throttleFirst lets the first tap through and drops further taps within one second, so a
        // double tap does not call finish twice.
        RxView.clicks(common_back_iv).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
            finish();
            }
        });
        // The user is loaded before the first request because the request sends the member code.
        tmUser = TMSharedPUtil.getTMUser(PcUserHistoryActivity.this);
        getFootprintList();
        listView = findViewById(R.id.collection_list);
        // The adapter wraps mDatas itself rather than a copy, so rows appended in the response
        // handler show after notifyDataSetChanged.
        listAdapter = new AdapterForList(this, mDatas);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String jsonString = mDatas.get(position).getExtend();
                // Rows without an extend string, such as day title rows, do nothing when tapped.
                if (TextUtils.isEmpty(jsonString)) return;
                Gson gson = new Gson();
                JsonObject jsonData = gson.fromJson(jsonString, JsonObject.class);
                if (null != jsonData && jsonData.has("androidInfo")) {
                    JsonObject dataObject = jsonData.get("androidInfo").getAsJsonObject();
                    // All four keys must be present; a row missing any of them is ignored.
                    if (dataObject != null && dataObject.has("native") && dataObject.has("src") && dataObject.has("paramStr") && dataObject.has("wwwFolder")) {
                        if (dataObject.get("native").getAsBoolean() && !"".equals(dataObject.get("src").getAsString())) {
                            String src = dataObject.get("src").getAsString();
                            Class clazz = null;
                            try {
                                // The second argument false loads the class without running its
                                // static initializers. A missing class leaves clazz null, and a
                                // class that is not an Activity is rejected on the next line.
                                clazz = Class.forName(src, false, getClassLoader());
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            if (clazz == null || !Activity.class.isAssignableFrom(clazz)) return;
                            Intent intent = new Intent(PcUserHistoryActivity.this, clazz);
                            intent.putExtra("paramStr", dataObject.get("paramStr").getAsString());
                            startActivity(intent);
                        }
                        // Non-native entry: src is either a remote URL or a page path inside the
                        // app's bundled pages.
                        if (!dataObject.get("native").getAsBoolean() && !"".equals(dataObject.get("src").getAsString())) {
                            Intent intent = new Intent();
                            // Any src beginning with "http" counts as remote, which covers "https"
                            // too, and is loaded exactly as given.
                            boolean isRemote = dataObject.get("src").getAsString().startsWith("http");
                            // Local paths are checked on wwwFolder plus src. For example, "news/"
                            // + "../x.html" contains a ".." segment, so the tap is ignored.
                            if (!isRemote && !staysInsideFolder(dataObject.get("wwwFolder").getAsString() + dataObject.get("src").getAsString())) return;
                            String pageSrc = isRemote ? dataObject.get("src").getAsString() : ("file:///android_asset/pages/" + dataObject.get("wwwFolder").getAsString() + dataObject.get("src").getAsString());
                            intent.putExtra("paramStr", pageSrc);
                            intent.setClass(PcUserHistoryActivity.this, PcUserCollectionWebActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        springView = findViewById(R.id.springview);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // After a 100 ms delay the header is closed, the rows are cleared and the first
                // page is requested again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.onFinishFreshAndLoad();
                        // Clearing and notifying before the new request empties the list on screen
                        // right away, and resetting index makes the request ask for page 1.
                        mDatas.clear();
                        listAdapter.notifyDataSetChanged();
                        isMore = true;
                        index = 1;
                        getFootprintList();
                    }
                }, 100);
            }

            @Override
            public void onLoadmore() {
                // Load-more asks for the current index, which the previous successful response
                // already advanced.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.onFinishFreshAndLoad();
                        getFootprintList();
                    }
                }, 100);
            }
        });
        // Header and footer views for the pull-down refresh and pull-up load gestures.
        springView.setHeader(new DefaultHeader(this));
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
     * The query is cut first, then the fragment. The rest is split on both '/' and '\', and the
     * check fails if any segment reads ".." after each "%2e" (either case) is turned into a dot.
     * Examples: "a/%2E%2e/b" gives false, "p.html?x=../y" gives true because the query is dropped,
     * and "a/..b/c" gives true because "..b" is not "..".
     */
    private static boolean staysInsideFolder(String relativePath) {
        String path = relativePath;
        int cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        // The regex character class matches either a forward slash or a backslash.
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment.replaceAll("(?i)%2e", "."))) {
                return false;
            }
        }
        return true;
    }

    private void getFootprintList() {
        // Requests page index with page_size rows for this member; the two trailing 1 arguments
        // are passed through unchanged.
        TMLoginedUserAjaxModelImpl.getInstance(this).getFootprintList(index, tmUser.getMember_code(), page_size, 1, 1, new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject jsonData = gson.fromJson(response, JsonObject.class);
                if (null != jsonData && jsonData.has("code")) {
                    int nCode = jsonData.get("code").getAsInt();
                    if (200 == nCode) {
                        // A 200 response must include a "data" object; the has() checks on the
                        // next line guard only "totla_page" and "list".
                        JsonObject dataJsonObject = jsonData.get("data").getAsJsonObject();
                        if (dataJsonObject != null) {
                            if (dataJsonObject.has("totla_page") && dataJsonObject.has("list")) {
                                // Compared before the increment. With index 1 and totla_page 3,
                                // isMore becomes true and index becomes 2; at index 3 it becomes
                                // false.
                                isMore = index < dataJsonObject.get("totla_page").getAsInt() ? true : false;
                                index++;
                                JsonArray jsonArray = dataJsonObject.get("list").getAsJsonArray();
                                // "time_list" is read without a has() check, so a 200 response
                                // with "list" must also carry it.
                                JsonArray jsonArrayTime = dataJsonObject.get("time_list").getAsJsonArray();
                                if (jsonArray != null && jsonArrayTime != null) {
                                    Log.d(TAG, "onNext: cfscds");
                                    // 每个日期先插入一条标题，再插入当天的记录
                                    for (JsonElement jsonElementDate : jsonArrayTime) {
                                        Log.d(TAG, "onNext: 122");
                                        UcHistoryListData ucHistoryListData = new UcHistoryListData();
                                        ucHistoryListData.setIs_title(true);
                                        JsonObject itemObject = jsonElementDate.getAsJsonObject();
                                        // The count in the title comes from the server's "num"
                                        // field, not from how many items are matched below.
                                        ucHistoryListData.setTitle_big(itemObject.get("days").getAsString() + " 阅读了" + itemObject.get("num").getAsInt() + "条新闻");
                                        mDatas.add(ucHistoryListData);
                                        // Every day scans the whole item list, so the work is days
                                        // times items. An item whose formatted time contains more
                                        // than one day string appears under each of those days.
                                        for (JsonElement jsonElementItem : jsonArray) {
                                            Log.d(TAG, "onNext: 12232");
                                            UcHistoryListData itemObjectList = gson.fromJson(jsonElementItem, UcHistoryListData.class);
                                            itemObjectList.setIs_title(false);
                                            String itemTime = TMDateUtil.timeStamp2Date(itemObjectList.getCreate_time() + "", "");
                                            // Matching is a substring test of the day string
                                            // inside the formatted create time, not an equality
                                            // check.
                                            if (itemTime.indexOf(itemObject.get("days").getAsString()) != -1) {
                                                mDatas.add(itemObjectList);
                                            }
                                        }
                                    }
                                    // Notified once, after all title and item rows from this page
                                    // have been appended.
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else if (501 == nCode) {
                        Toast.makeText(PcUserHistoryActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        TMSharedPUtil.clearTMUser(PcUserHistoryActivity.this);
                        // Posted to the default EventBus so that subscribers elsewhere can react
                        // to the cleared user before the user center opens.
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        Intent centerIntent = new Intent(PcUserHistoryActivity.this, UserCenterActivity.class);
                        startActivity(centerIntent);
                    } else {
                        Toast.makeText(PcUserHistoryActivity.this, jsonData.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PcUserHistoryActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(PcUserHistoryActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable cause) {
                // Unlike the article page, a cancelled history request tells the user.
                Toast.makeText(PcUserHistoryActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void initTheme() {
        super.initTheme();

        // Here the header view is a LinearLayout, and it gets the same day/night colour choice as
        // the other pages.
        LinearLayout mHeaderRl = findViewById(R.id.base_header_rl);
        if (mHeaderRl != null) {
            mHeaderRl.setBackgroundColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.base_header_bg_color_night));
        }
    }

    /**
     * Draws mDatas as either a day title row or a history item row, using one layout whose two
     * sections are shown or hidden per row.
     */
    private class AdapterForList extends BaseAdapter {

        private ImageView img_icon_video;
        private Context context = null;

        public AdapterForList(Context context, List<UcHistoryListData> paraDatas) {
            super();
            this.context = context;
            // results is the activity's mDatas list itself, so both see every change.
            this.results = paraDatas;
        }

        private List<UcHistoryListData> results;

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public int getViewTypeCount() {
            // Android requires each getItemViewType result to lie between 0 and this count minus
            // one.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return 1 == tabNum ? 1 : 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is not reused, so no state
            // carried over from an earlier row needs resetting.
            View view = LayoutInflater.from(context).inflate(R.layout.activity_uc_history_item, parent, false);
            LinearLayout is_title = (LinearLayout) view.findViewById(R.id.is_title);
            LinearLayout is_content = (LinearLayout) view.findViewById(R.id.is_content);
            TextView line14_tv = (TextView) view.findViewById(R.id.line14_tv);
            TextView title_big = (TextView) view.findViewById(R.id.title_big);
            ImageView imgicon = (ImageView) view.findViewById(R.id.imgicon);
            TextView txt_conent = (TextView) view.findViewById(R.id.txt_conent);
            // Title rows show only the day heading; item rows show the intro text and separator
            // line and hide the heading.
            if (true == results.get(position).getIs_title()) {
                is_title.setVisibility(View.VISIBLE);
                is_content.setVisibility(View.GONE);
                title_big.setText(results.get(position).getTitle_big());
            } else {
                is_content.setVisibility(View.VISIBLE);
                line14_tv.setVisibility(View.VISIBLE);
                is_title.setVisibility(View.GONE);
                txt_conent.setText(results.get(position).getIntro());
                // Type 1 uses the text icon, and any other type uses the play icon.
                imgicon.setBackgroundResource(1 == results.get(position).getType() ? R.drawable.icon_wenben : R.drawable.icon_bofang);
            }
            return view;
        }

        public void add(UcHistoryListData contact) {
            // A null list is replaced before adding. Because results is mDatas, add and clear
            // change the activity's list as well.
            if (results == null) {
                results = new ArrayList<UcHistoryListData>();
            }
            results.add(contact);
            notifyDataSetChanged();
        }

        public void clear() {
            if (results != null) {
                results.clear();
            }
            notifyDataSetChanged();
        }
    }
}
