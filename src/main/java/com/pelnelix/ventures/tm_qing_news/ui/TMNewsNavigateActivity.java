/*
 * Hosts one page chosen by the extras of the Intent that started it; the static navigate2 methods
 * build those Intents. onCreate acts on the first of these it finds: a non-empty fragment class
 * name, then a positive service id, then a positive plate id. A service id is fetched through Api
 * on an io thread. The result is shown on the main thread either as a fragment instantiated by
 * class name (serviceType 1) or as an H5Fragment that loads the service URL. A failed fetch or
 * instantiation shows a toast and closes the activity.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.ServiceInfo;
import com.pelnelix.ventures.tm_qing_news.web.H5Fragment;
import com.pelnelix.ventures.tools.change_activity.TitleChange;

import java.lang.reflect.Method;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TMNewsNavigateActivity extends TMActivity implements TitleChange {

    /**
     * Intent extra keys. PLATE_ID is also the argument key given to the news page fragment.
     */
    private static final String FRAGMENT_PATH = "fragment_path";
    private static final String TITLE_NAME = "title_name";
    private static final String SERVICE_ID = "service_id";
    private static final String PLATE_ID = "plate_id";
    private View titleView;
    private TextView tvTitle;

    private Disposables disposables = new Disposables();

    /**
     * The fragment is named by a class-name string and is only resolved at runtime by
     * Fragment.instantiate in toFragment.
     */
    public static void navigate2Discover(Context context) {
        Intent intent = new Intent(context, TMNewsNavigateActivity.class);
        intent.putExtra(FRAGMENT_PATH, "com.pelnelix.ventures.tm_discover.ui.TMDiscoverMainFragment");
        intent.putExtra(TITLE_NAME, "发现");
        context.startActivity(intent);
    }

    public static void navigate2Matrixa(Context context) {
        Intent intent = new Intent(context, TMNewsNavigateActivity.class);
        intent.putExtra(FRAGMENT_PATH, "com.pelnelix.ventures.tm_qing_matrixa.views.TMMatrixaListFragment");
        intent.putExtra(TITLE_NAME, "矩阵号");
        context.startActivity(intent);
    }

    /**
     * No title is passed; a web service's title comes from its fetched info.
     */
    public static void navigate2Service(Context context, int serviceId) {
        Intent intent = new Intent(context, TMNewsNavigateActivity.class);
        intent.putExtra(SERVICE_ID, serviceId);
        context.startActivity(intent);
    }

    /**
     * Used by the channel manage screen to open one channel's news page.
     */
    public static void navigate2News(Context context, int categoryId, String titleName) {
        Intent intent = new Intent(context, TMNewsNavigateActivity.class);
        intent.putExtra(PLATE_ID, categoryId);
        intent.putExtra(TITLE_NAME, titleName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_navigate);
        titleView = findViewById(R.id.title_container);
        CommonUtils.initTitleBar(this, titleView);
        tvTitle = findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(this);

        String titleName = getIntent().getStringExtra(TITLE_NAME);
        tvTitle.setText(titleName);

        String fragmentPath = getIntent().getStringExtra(FRAGMENT_PATH);
        // A fragment path takes precedence, and the service and plate extras are then ignored.
        if (!TextUtils.isEmpty(fragmentPath)) {
            toFragment(fragmentPath);
            return;
        }

        // The -1 default and the > 0 checks mean an id of zero or less counts as absent.
        int serviceId = getIntent().getIntExtra(SERVICE_ID, -1);
        if (serviceId > 0) {
            Disposable disposable = Api.getInstance().service.serviceInfo(serviceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(tResult -> {
                        ServiceInfo info = tResult.data;
                        // With no data in the reply nothing is added, and the activity stays open
                        // with an empty content area.
                        if (info != null) {
                            toService(info);
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        Toast.makeText(this, "跳转失败", Toast.LENGTH_SHORT).show();
                        finish();
                    });
            disposables.add(disposable);
            return;
        }

        int plateId = getIntent().getIntExtra(PLATE_ID, -1);
        if (plateId > 0) {
            Fragment fragment = new TMNewsNoLazyPageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(PLATE_ID, plateId);
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.content_ll, fragment);
            // commitAllowingStateLoss lets the transaction commit even if the activity's state has
            // already been saved.
            fragmentTransaction.commitAllowingStateLoss();

            return;
        }

    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    /**
     * Fragment.instantiate throws when the class cannot be found or created. The catch turns that
     * into a toast and closes the activity.
     */
    private void toFragment(String fragmentPath) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = Fragment.instantiate(this, fragmentPath);
            fragmentTransaction.add(R.id.content_ll, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(this, "跳转失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void toService(@NonNull ServiceInfo serviceInfo) {
        // serviceType 1 means a native fragment named by androidSrc, with the title bar hidden;
        // any other type loads the URL in an H5Fragment.
        boolean nativ = serviceInfo.serviceType == 1;
        if (nativ) {
            titleView.setVisibility(View.GONE);
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                Fragment fragment = Fragment.instantiate(this, serviceInfo.androidSrc);
                // For class names containing TMOCRFragment, setAKSK(String, String) is called by
                // reflection with ak and null. A missing method throws and lands in the catch
                // below.
                if (serviceInfo.androidSrc.contains("TMOCRFragment")) {
                    Method m = fragment.getClass().getMethod("setAKSK", String.class, String.class);
                    m.invoke(fragment, serviceInfo.ak, null);
                }

                fragmentTransaction.add(R.id.content_ll, fragment);
                fragmentTransaction.commitAllowingStateLoss();

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "跳转失败", Toast.LENGTH_SHORT).show();
                finish();
            }

        } else {
            titleView.setVisibility(View.VISIBLE);
            tvTitle.setText(serviceInfo.serviceName);
            String url = serviceInfo.url;
            TMUser tmUser = TMSharedPUtil.getTMUser(this);
            Bundle bundle = new Bundle();
            // Type 2 passes EXTERNAL and leaves the URL as is. For other web types, when a stored
            // user has a member code, its member id is appended: "page" becomes "page?user_id=42"
            // and "page?a=1" becomes "page?a=1&user_id=42".
            if (serviceInfo.serviceType == 2) {
               bundle.putBoolean("EXTERNAL", true);
            } else {
                if (tmUser != null && tmUser.getMember_code() != null) {
                    if (url.contains("?")) {
                        url += "&user_id=" + tmUser.getMember_id();
                    } else {
                        url += "?user_id=" + tmUser.getMember_id();
                    }
                }
            }
            // The possibly extended URL reaches H5Fragment under the key load_url.
            bundle.putString("load_url", url);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            H5Fragment h5Fragment = H5Fragment.newInstance(bundle);
            fragmentTransaction.add(R.id.content_ll, h5Fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * The TitleChange callbacks leave the title bar as it is.
     */
    @Override
    public void hideTitle() {
    }

    @Override
    public void showTitle() {
    }
}
