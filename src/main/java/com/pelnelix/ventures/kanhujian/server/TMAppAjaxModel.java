package com.pelnelix.ventures.kanhujian.server;

import com.pelnelix.ventures.api.callback.RxStringCallback;

/**
 * Empty subclass; all behavior comes from the support-library FileProvider.
 */
public interface TMAppAjaxModel {

    /**
     * Requests the start configuration and reports the outcome through callback.
     */
    void getStartConfig(RxStringCallback callback);
}
