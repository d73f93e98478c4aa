package com.pelnelix.ventures.bean;

/**
 * The base config shipped in the asset base_config.json.
 */
public class TMBaseConfig {
    private String domain;
    private String configFile;
    private String siteCode;

    public String getDomain() {
        return domain;
    }

    public String getConfigFile() {
        return configFile;
    }

    public String getSiteCode() {
        return siteCode;
    }
}
