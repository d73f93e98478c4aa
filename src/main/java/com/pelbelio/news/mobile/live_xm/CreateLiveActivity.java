/*
 * Reads the trimmed title and refuses an empty one with a toast. Otherwise it sends createLive for
 * BaseKit's member id on an io thread and handles the reply on the main thread. The server's msg
 * is always shown, and only code 200 posts LiveCreatedEvent and closes the screen. A network error
 * prints its trace and shows a toast. The subscription is kept in disposables, which onDestroy
 * clears so a late reply does not reach a finished activity.
 */
package com.pelbelio.news.mobile.live_xm;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.pelbelio.news.mobile.base.event.LiveCreatedEvent;
import com.pelbelio.news.mobile.base.kit.BaseKit;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelnelix.ventures.base.TMActivity;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Creates a live with a title on the server for the signed-in member, then posts LiveCreatedEvent.
 */
public class CreateLiveActivity extends TMActivity {
    private EditText titleEt;
    private Disposables disposables = new Disposables();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_live);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        titleEt = findViewById(R.id.title_et);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.create_btn).setOnClickListener(v -> createLive());
    }

    private void createLive() {
        // Trimming makes a title of only spaces count as empty.
        String title = titleEt.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.showToast("请输入直播标题");
            return;
        }
        // With nobody signed in, BaseKit gives member id 0, which is sent as it is.
        disposables.add(Api.getInstance().service.createLive(BaseKit.getUser_id(), title)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    ToastUtil.showToast(result.msg);
                    // Any other code keeps the screen open, so the title can be changed and sent
                    // again.
                    if (result.code == 200) {
                        EventBus.getDefault().post(new LiveCreatedEvent());
                        finish();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    ToastUtil.showToast("网络异常");
                }));
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
