package com.pelnelix.ventures.inf;

import com.pelnelix.ventures.api.callback.RxStringCallback;

public interface TMIConfigModel {
    /**
     * Fetches the raw text of a config file; name is the JSON {"file_name": ...}.
     */
    void getConfig(String name, RxStringCallback callback);
}
