/*
 * Holds the relative endpoint paths; they are compile-time constants, which lets TMAppApiServer
 * use them inside its annotations.
 */
package com.pelnelix.ventures.kanhujian.server.config;

public class TMAppUrlConfig {
    public static final String GET_START_CONFIG = "/member/Login/getStartConfig";
    public static final String GET_CONFIG = "/api/Appconf/getConfig";
    public static final String CHECK_UPDATE_CLIENT = "/api/Appversion/checkUpdateClient";
}
