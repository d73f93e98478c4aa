/*
 * Fetches config files through a lazily made singleton that passes each request to the user
 * centre's TMUserAjaxModelImpl, using the context stored by the latest getInstance call.
 */
package com.pelnelix.ventures.inf.impl;

import android.content.Context;

import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.inf.TMIConfigModel;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;

/**
 * Config files come from /api/Appconf/getConfig, which the user centre's model already calls.
 */
public class TMIConfigModelImpl implements TMIConfigModel {
    static TMIConfigModelImpl instance;
    static Context mContext;

    public static TMIConfigModelImpl getInstance(Context context) {
        // Every call replaces the stored context, and only the application context is kept, so no
        // activity is held. The instance itself is created once.
        mContext = context.getApplicationContext();
        if (instance == null) {
            instance = new TMIConfigModelImpl();
        }
        return instance;
    }

    @Override
    public void getConfig(String name, RxStringCallback callback) {
        TMUserAjaxModelImpl.getInstance(mContext).getConfig(name, callback);
    }
}
