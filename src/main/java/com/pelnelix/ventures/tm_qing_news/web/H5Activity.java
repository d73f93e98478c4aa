/*
 * Hosts an H5Fragment web page under a title bar with back, share and star buttons. onCreate takes
 * the page address either from extras put by startH5/startExternalH5 or from a paramStr JSON
 * holding a Star, then adds the fragment with that address and the external flag. updateJsInfo,
 * the H5Callback method, shows or hides share and star. Star taps and completed shares are passed
 * to the fragment, and back presses go through FragmentBackHelper first.
 */
package com.pelnelix.ventures.tm_qing_news.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.JsonUtils;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Star;

import java.util.HashMap;

public class H5Activity extends TMActivity implements H5Callback {

    /**
     * Extra keys shared by both start methods and onCreate; EXTERNAL is also reused as a key in
     * the fragment's argument bundle.
     */
    private static final String TITLE = "TITLE";
    private static final String LOAD_URL = "LOAD_URL";
    private static final String DESCRIPTION = "DESCRIPTION";
    private static final String THUMBNAIL = "THUMBNAIL";
    private static final String EXTERNAL = "EXTERNAL";

    private ImageView imvShare;
    private ImageView imvStar;

    private String loadUrl;
    private String title;
    private String description;
    private String thumbnail;
    /**
     * True only for starts through startExternalH5; it decides whether share appends a suffix to
     * the URL.
     */
    private boolean isExternal;

    private H5Fragment h5Fragment;

    public static void startH5(Context context, String title, String loadUrl, String description, String thumbnail) {
        Intent intent = new Intent(context, H5Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(LOAD_URL, loadUrl);
        bundle.putString(DESCRIPTION, description);
        bundle.putString(THUMBNAIL, thumbnail);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same extras as startH5 plus EXTERNAL set to true. startH5 leaves EXTERNAL out, and onCreate
     * reads its absence as false.
     */
    public static void startExternalH5(Context context, String title, String loadUrl, String description, String thumbnail) {
        Intent intent = new Intent(context, H5Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(LOAD_URL, loadUrl);
        bundle.putString(DESCRIPTION, description);
        bundle.putString(THUMBNAIL, thumbnail);
        bundle.putBoolean(EXTERNAL, true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_h5);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        TextView tvTitle = findViewById(R.id.dc_title_tv);
        imvStar = findViewById(R.id.star);
        // The activity is the click listener for all three buttons; onClick tells them apart by
        // view id.
        findViewById(R.id.back).setOnClickListener(this);
        imvShare = findViewById(R.id.share);
        imvShare.setOnClickListener(this);
        imvStar.setOnClickListener(this);
        // startH5 and startExternalH5 give LOAD_URL; the star and history lists give only paramStr.
        if (getIntent().hasExtra(LOAD_URL)) {
            Bundle bundle = getIntent().getExtras();
            title = bundle.getString(TITLE);
            loadUrl = bundle.getString(LOAD_URL);
            description = bundle.getString(DESCRIPTION);
            thumbnail = bundle.getString(THUMBNAIL);
            isExternal = bundle.getBoolean(EXTERNAL, false);
        } else {
            String paramStr = getIntent().getStringExtra("paramStr");
            Star star = JsonUtils.fromJson(paramStr, Star.class);
            // A null Star, or one with an empty h5url, shows an error toast and finishes before
            // any fragment is added, so h5Fragment stays null.
            if (star != null && !TextUtils.isEmpty(star.h5url)) {
                // This path sets no title, description or thumbnail, so those fields stay null.
                loadUrl = star.h5url;
                isExternal = false;
            } else {
                ToastUtils.showToast(this, "参数错误");
                finish();
                return;
            }
        }
        tvTitle.setText(title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // The address goes to the fragment under "load_url", a different key from the activity's
        // own LOAD_URL extra.
        bundle.putString("load_url", loadUrl);
        bundle.putBoolean(EXTERNAL, isExternal);
        h5Fragment = H5Fragment.newInstance(bundle);
        transaction.add(R.id.common_content_ll, h5Fragment, H5Fragment.class.getName());
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.share) {
            share();
        } else if (id == R.id.star) {
            if (h5Fragment != null) {
                h5Fragment.handleStar();
            }
        }
    }

    @Override
    public void updateJsInfo(@Nullable JSInfo jsInfo) {
        // Missing info or an informationId of 0 hides both buttons. Otherwise both are shown, and
        // a nonzero starId picks the yellow star while zero picks the white one.
        if (jsInfo == null || jsInfo.informationId == 0) {
            imvStar.setVisibility(View.INVISIBLE);
            imvShare.setVisibility(View.INVISIBLE);
        } else {
            imvStar.setVisibility(View.VISIBLE);
            imvShare.setVisibility(View.VISIBLE);
            imvStar.setImageResource(jsInfo.starId != 0 ? R.mipmap.tm_qing_news_star_yellow : R.mipmap.tm_qing_news_star_white);
        }
    }

    @Override
    public void onBackPressed() {
        // handleBackPress returns true when it consumed the press; only otherwise does the default
        // handling close the activity.
        boolean interceptBackPress = FragmentBackHelper.handleBackPress(this);
        if (!interceptBackPress) {
            super.onBackPressed();
        }
    }

    private void share() {
        // Sharing needs the fragment to exist and canReprint to allow it; otherwise a refusal
        // toast is shown.
        if (h5Fragment != null && h5Fragment.canReprint()) {
            // An empty or null description falls back to the title, and a single space is
            // prepended to both.
            String desc = TextUtils.isEmpty(description) ? title : description;
            TMLinkShare linkShare = new TMLinkShare();
            linkShare.setDescription(" " + desc);
            linkShare.setTitle(" " + title);
            // A non-external page is shared as loadUrl plus "/undefined", so a loadUrl U becomes
            // U/undefined; external URLs are shared unchanged.
            linkShare.setUrl(isExternal ? loadUrl : loadUrl + "/undefined");
            linkShare.setThumb(thumbnail);
            TMShareUtil.getInstance(this).shareLink(linkShare, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    ToastUtils.showToast(H5Activity.this, "分享成功");
                    if (h5Fragment != null) {
                        // Only a completed share is reported to the fragment; errors and cancels
                        // do nothing.
                        h5Fragment.handleShareCallback();
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            });
        } else {
            ToastUtils.showToast(this, "不允许分享");
        }
    }
}
