/*
 * Shows a paged list of messages for the logged-in user and opens a tapped message's URL in
 * PcUserCollectionWebActivity. onCreate fetches the first page through getMessageList, which
 * parses each reply and appends its rows to mDatas. The adapter holds that same list object, so
 * notifyDataSetChanged is enough to redraw. index and isMore are shared by getMessageList and the
 * SpringView handlers: a pull-down refresh clears the rows and resets both before fetching page 1
 * again, while a pull-up load-more asks for whatever page index points at. A 501 reply clears the
 * stored user and opens UserCenterActivity.
 */
package com.pelnelix.ventures.usercenter.view;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.bean.UcmessageListData;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PcWeiduNewActivity extends UCBaseActivity implements View.OnClickListener {
    private static final String TAG = "PcUserHistoryActivity";

    private ListView listView;
    private AdapterForList listAdapter;
    /**
     * Backing list passed by reference to listAdapter and never reassigned; getMessageList only
     * appends to it and a refresh only clears it, so the adapter always sees the current rows.
     */
    private List<UcmessageListData> mDatas = new ArrayList<UcmessageListData>();
    private TabLayout shouchang_tab_layout;
    private TMUser tmUser;
    private ImageView common_back_iv;
    private SpringView springView;
    private int tabNum = 1;
    /**
     * Next page to request, starting at 1. It is incremented after every reply that carries
     * total_page and list, so the first load-more after the initial load asks for page 2.
     */
    private int index = 1;
    private int page_size = 20;
    /**
     * Becomes false once a reply shows index at or past total_page; getMessageList then returns
     * without a request until a refresh sets it back to true. Example with total_page 3: pages 1
     * and 2 leave it true, page 3 sets it false and index ends at 4.
     */
    private Boolean isMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_weidu_new);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("消息");
        tmUser = TMSharedPUtil.getTMUser(this);
        // The request starts before listView and listAdapter are set up below, and onNext calls
        // listAdapter.notifyDataSetChanged, so the reply has to arrive after onCreate has
        // finished.
        getMessageList();
        listView = findViewById(R.id.collection_list);
        listAdapter = new AdapterForList(this, mDatas);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String path = mDatas.get(position).getUrl();
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("title", "消息");
                // Relative paths from the server get TMServerConfig.BASE_URL in front; anything
                // starting with http, which includes https, is passed on unchanged as the paramStr
                // extra.
                if (!path.startsWith("http")) {//拼接网站域名
                    path = TMServerConfig.BASE_URL + path;
                }
                intent.putExtra("paramStr", path);
                intent.setClass(PcWeiduNewActivity.this, PcUserCollectionWebActivity.class);
                startActivity(intent);
            }
        });
        springView = findViewById(R.id.springview);
        //TODO 刷新控件设置监听
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // The work is posted 100 ms later on a Handler for the calling thread's looper;
                // the header is closed first, then the rows and paging state are reset so
                // getMessageList starts again from page 1.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.onFinishFreshAndLoad();
                        // Clearing before the request keeps the new page 1 from being appended
                        // after the old rows.
                        mDatas.clear();
                        listAdapter.notifyDataSetChanged();
                        isMore = true;
                        index = 1;
                        getMessageList();
                    }
                }, 100);
            }

            @Override
            public void onLoadmore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.onFinishFreshAndLoad();
                        // Load-more resets nothing: it requests page index, and when isMore is
                        // already false the call returns and only the footer closes.
                        getMessageList();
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
        if (v.getId() == R.id.back_rl) {
            finish();
        }
    }

    /**
     * Requests page index with page_size rows. A 200 reply with data.total_page and data.list
     * updates isMore, advances index and appends the rows; a 501 reply handles an expired login,
     * and any other code shows the server's msg.
     */
    private void getMessageList() {
        if (!isMore) {
            return;
        }
        TMLoginedUserAjaxModelImpl.getInstance(PcWeiduNewActivity.this)
                .messageList(index, page_size, new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                // Gson returns null for an empty response body, which falls through to the error
                // toast in the last else branch.
                JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                if (jsonObject != null && jsonObject.has("code")) {
                    int code = jsonObject.get("code").getAsInt();
                    if (200 == code) {
                        // Expects data to be present and to be a JSON object whenever code is 200.
                        JsonObject data = jsonObject.get("data").getAsJsonObject();
                        if (data != null && data.has("total_page") && data.has("list")) {
                            // The comparison uses index before it is incremented, so it checks the
                            // page that was just received against total_page.
                            if (index >= data.get("total_page").getAsInt()) {
                                isMore = false;
                            } else {
                                isMore = true;
                            }
                            index++;
                            JsonArray list = data.get("list").getAsJsonArray();
                            if (list != null) {
                                for (JsonElement jsonElement : list) {
                                    UcmessageListData bean =
                                            gson.fromJson(jsonElement, UcmessageListData.class);
                                    mDatas.add(bean);
                                }
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (501 == code) {
                        Toast.makeText(PcWeiduNewActivity.this,
                                "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        // The stored user is cleared and ModifyMemberSuccessEvent is posted on the
                        // default EventBus so its subscribers learn of the change before
                        // UserCenterActivity is started.
                        TMSharedPUtil.clearTMUser(PcWeiduNewActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        startActivity(
                                new Intent(PcWeiduNewActivity.this,
                                        UserCenterActivity.class));
                    } else {
                        // Any other code is expected to carry a msg string, which is shown as a
                        // long toast.
                        String msg = jsonObject.get("msg").getAsString();
                        Toast.makeText(PcWeiduNewActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PcWeiduNewActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onError(Object tag, Throwable ex) {
                // Transport failures and cancellations only show a toast; index and isMore are
                // left untouched, so the next load-more asks for the same page again.
                Toast.makeText(PcWeiduNewActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onCancel(Object tag, Throwable cex) {
                Toast.makeText(PcWeiduNewActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Wraps the same list object as mDatas, so rows appended by getMessageList show up after
     * notifyDataSetChanged without going through add.
     */
    private class AdapterForList extends BaseAdapter {
        private ImageView img_icon_video;
        private Context context = null;
        private List<UcmessageListData> results; // 自定义的属性变量(自定义数据集)

        public AdapterForList(Context context, List<UcmessageListData> results) {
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
            // A new row view is inflated on every call and convertView is ignored, so no view is
            // reused between rows.
            v = inflater.inflate(R.layout.content_pc_weidu_new, parent, false);
            TextView title = (TextView) v.findViewById(R.id.title);
            TextView push_time = (TextView) v.findViewById(R.id.push_time);
            TextView content = (TextView) v.findViewById(R.id.content);
            TextView url = (TextView) v.findViewById(R.id.url);

            title.setText(results.get(position).getTitle());
            push_time.setText(results.get(position).getPush_time());
            content.setText(results.get(position).getContent());
            url.setText(results.get(position).getUrl());

            // The url line is hidden for rows whose url is null or empty, the same rows that
            // ignore taps.
            if (TextUtils.isEmpty(results.get(position).getUrl())) {
                url.setVisibility(View.GONE);
            } else {
                url.setVisibility(View.VISIBLE);
            }
            return v;
        }

        public int getViewTypeCount() {
            return 2;
        }

        /**
         * 根据当前标签返回视图类型
         */
        public int getItemViewType(int position) {
            // The result depends only on tabNum and not on position, so every row reports the same
            // type.
            if (1 == tabNum) {
                return 1;
            } else {
                return 2;
            }
        }
        /**
         * add and clear notify the adapter themselves; because results is the mDatas list, clear
         * also empties the activity's rows.
         */
        public void add(UcmessageListData object) {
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
        RelativeLayout base_header_rl = (RelativeLayout) findViewById(R.id.base_header_rl);
        if (base_header_rl != null) {
            // Day mode paints the header with the inherited themeColor and any other mode with the
            // night header color; the null check skips layouts without base_header_rl.
            base_header_rl.setBackgroundColor(TMThemeManager.getThemeMode()==TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.base_header_bg_color_night));
        }
    }
}
