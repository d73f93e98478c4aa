/*
 * Shows one article page in a WebView, picked by the "type" string extra read in onCreate: "1"
 * asks for the privacy article, "b" for the disclaimer, and any other value for the about-us
 * article. Each fetch goes through an ajax model singleton, and the JSON string it returns reaches
 * an RxStringCallback. On code 200 the "data.content" HTML is rendered and "data.article" replaces
 * the header title. On 501 the saved user is cleared and the user center is opened, and any other
 * code shows the server's "msg". The header colour follows the day/night theme mode.
 */
package com.pelnelix.ventures.usercenter.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;

/**
 * 功能描述：关于我们、免责声明、隐私政策文章页
 */
public class PcMianzheshenminActivity extends UCBaseActivity implements View.OnClickListener {

    /**
     * The tag is 23 characters long, which matches the length limit that older Android versions
     * put on log tags.
     */
    private final static String TAG = "PcMianzheshenminActivit";
    private TextView textVi;
    /**
     * Header title: initView sets a fixed text for the disclaimer and about-us cases, and a
     * successful response overwrites it with "data.article".
     */
    private TextView title_tv;
    /**
     * Despite the name this is a WebView, and it receives the article body as an HTML string.
     */
    private WebView about_us_content_tv;
    /**
     * Selects the article. initView calls equals on it, so callers must put the "type" extra on
     * the launching Intent.
     */
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because initView looks up views by id.
        setContentView(R.layout.activity_pc_mianzheshenmin);
        // Read before initView, which branches on it to choose the request.
        type = getIntent().getStringExtra("type");
        initView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The back area in the header closes this page.
        if (v.getId() == R.id.back_rl) {
            finish();
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        title_tv = (TextView) findViewById(R.id.title_tv);
        about_us_content_tv = (WebView) findViewById(R.id.about_us_content_tv);
        // The privacy branch sets no title here and relies on the response's "article" field for
        // the header text.
        if (type.equals("1")) {
            getPrivacyArticle();
        } else if (type.equals("b")) {
            ((TextView) findViewById(R.id.title_tv)).setText("免责声明");
            getReliefArticle();
        } else {
            ((TextView) findViewById(R.id.title_tv)).setText("关于我们");
            getAboutUsArticle();
        }
    }

    @Override
    protected void initTheme() {
        // The super call comes first; themeColor, used below for day mode, is a field inherited
        // from UCBaseActivity.
        super.initTheme();

        RelativeLayout mHeaderRl = findViewById(R.id.base_header_rl);
        // A layout without base_header_rl gets no header colour. Otherwise day mode uses
        // themeColor and any other mode uses the night header colour resource.
        if (mHeaderRl != null) {
            mHeaderRl.setBackgroundColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.base_header_bg_color_night));
        }
    }

    private void getReliefArticle() {
        // The disclaimer comes from TMUserAjaxModelImpl, while the privacy and about-us articles
        // come from TMLoginedUserAjaxModelImpl.
        TMUserAjaxModelImpl.getInstance(this).getReliefArticle(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                // A null parse result or a body without "code" falls through to the generic
                // network-error toast below.
                JsonObject jsonRet = new Gson().fromJson(response, JsonObject.class);
                if (null != jsonRet && jsonRet.has("code")) {
                    int nCode = jsonRet.get("code").getAsInt();
                    if (200 == nCode) {
                        if (jsonRet.has("data")) {
                            JsonObject dataObject = jsonRet.getAsJsonObject("data");
                            if (null != dataObject) {
                                // A null base URL means relative links in the HTML have no page to
                                // resolve against. "content" and "article" are read without has()
                                // checks, so a 200 response must carry both.
                                about_us_content_tv.loadDataWithBaseURL(null, dataObject.get("content").getAsString(), "text/html", "utf-8", null);
                                title_tv.setText(dataObject.get("article").getAsString());
                            }
                        }
                    } else if (501 == nCode) {
                        // Code 501 is handled as an expired session: toast, clear the stored user,
                        // then open the user center.
                        Toast.makeText(PcMianzheshenminActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        TMSharedPUtil.clearTMUser(PcMianzheshenminActivity.this);
                        Intent centerIntent = new Intent(PcMianzheshenminActivity.this, UserCenterActivity.class);
                        startActivity(centerIntent);
                    } else {
                        // Any other code shows the server's "msg" text, which the response must
                        // contain.
                        Toast.makeText(PcMianzheshenminActivity.this, jsonRet.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PcMianzheshenminActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // A transport failure gets the same toast as an unreadable response.
                Toast.makeText(PcMianzheshenminActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
            }

            // A cancelled request leaves the page as it is, with no message.
            @Override
            public void onCancel(Object tag, Throwable cause) {
            }
        });
    }

    private void getPrivacyArticle() {
        // Same response handling as the disclaimer request: 200 renders the article, 501 forces a
        // new login, other codes show "msg".
        TMLoginedUserAjaxModelImpl.getInstance(this).getPrivacyArticle(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                JsonObject jsonRet = new Gson().fromJson(response, JsonObject.class);
                if (null != jsonRet && jsonRet.has("code")) {
                    int nCode = jsonRet.get("code").getAsInt();
                    if (200 == nCode) {
                        if (jsonRet.has("data")) {
                            JsonObject dataObject = jsonRet.getAsJsonObject("data");
                            if (null != dataObject) {
                                about_us_content_tv.loadDataWithBaseURL(null, dataObject.get("content").getAsString(), "text/html", "utf-8", null);
                                title_tv.setText(dataObject.get("article").getAsString());
                            }
                        }
                    } else if (501 == nCode) {
                        Toast.makeText(PcMianzheshenminActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        TMSharedPUtil.clearTMUser(PcMianzheshenminActivity.this);
                        Intent centerIntent = new Intent(PcMianzheshenminActivity.this, UserCenterActivity.class);
                        startActivity(centerIntent);
                    } else {
                        Toast.makeText(PcMianzheshenminActivity.this, jsonRet.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PcMianzheshenminActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(PcMianzheshenminActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable cause) {
            }
        });
    }

    private void getAboutUsArticle() {
        // About-us article, handled the same way as the other two requests.
        TMLoginedUserAjaxModelImpl.getInstance(this).getAboutUsArticle(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                JsonObject jsonRet = new Gson().fromJson(response, JsonObject.class);
                if (null != jsonRet && jsonRet.has("code")) {
                    int nCode = jsonRet.get("code").getAsInt();
                    if (200 == nCode) {
                        if (jsonRet.has("data")) {
                            JsonObject dataObject = jsonRet.getAsJsonObject("data");
                            if (null != dataObject) {
                                about_us_content_tv.loadDataWithBaseURL(null, dataObject.get("content").getAsString(), "text/html", "utf-8", null);
                                title_tv.setText(dataObject.get("article").getAsString());
                            }
                        }
                    } else if (501 == nCode) {
                        Toast.makeText(PcMianzheshenminActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        TMSharedPUtil.clearTMUser(PcMianzheshenminActivity.this);
                        Intent centerIntent = new Intent(PcMianzheshenminActivity.this, UserCenterActivity.class);
                        startActivity(centerIntent);
                    } else {
                        Toast.makeText(PcMianzheshenminActivity.this, jsonRet.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PcMianzheshenminActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(PcMianzheshenminActivity.this, "网骆错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable cause) {
            }
        });
    }
}
