package com.pelnelix.ventures.kanhujian.server;

import com.pelnelix.ventures.api.callback.RxStringCallback;

public interface TMAppAjaxModel {

    /**
     * Requests the start configuration and reports the outcome through callback.
     */
    void getStartConfig(RxStringCallback callback);

    /**
     * The start configuration that follows the one last shown, whose id is startId (0 for none).
     */
    void getStartConfig(int startId, RxStringCallback callback);

    /**
     * The config file named in json ({"file_name": ...}), as raw text.
     */
    void getConfig(String json, RxStringCallback callback);

    /**
     * The latest release for the platform, for an app of the given versionCode.
     */
    void checkUpdateClient(int versionCode, String platform, RxStringCallback callback);
}
