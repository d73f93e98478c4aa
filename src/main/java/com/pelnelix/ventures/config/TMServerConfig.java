package com.pelnelix.ventures.config;

public class TMServerConfig {
    /**
     * The server root with no trailing slash (the base config's domain), set by the splash.
     */
    public static String BASE_URL = "";
}
