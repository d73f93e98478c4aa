/*
 * At start-up, reads the asset as UTF-8 text and stores it through TMSharedPUtil. A fresh launch
 * replaces the copy stored before. If the asset cannot be read, the error is printed, whatever was
 * stored earlier stays, and onAfterCreate still runs, so subclasses must not rely on the config
 * being present.
 */
package com.pelnelix.ventures.app;

import android.app.Application;

import com.pelbelio.news.mobile.base.kit.BaseKit;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stores the base config shipped in the asset base_config.json, then runs onAfterCreate().
 */
public class TMApplication extends Application {
    private static final String BASE_CONFIG_ASSET = "base_config.json";

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the config is read, so the asset read can rely on it.
        BaseKit.init(this);
        try {
            TMSharedPUtil.saveTMBaseConfig(this, readAsset(BASE_CONFIG_ASSET));
        } catch (IOException e) {
            e.printStackTrace();
        }
        onAfterCreate();
    }

    /**
     * Runs once the base config is stored.
     */
    protected void onAfterCreate() {
    }

    private String readAsset(String name) throws IOException {
        InputStream in = getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Closed in finally, so a failed read does not leave the asset stream open.
            in.close();
        }
    }
}
