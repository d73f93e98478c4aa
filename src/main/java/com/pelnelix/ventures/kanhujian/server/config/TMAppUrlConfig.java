package com.pelnelix.ventures.kanhujian.server.config;

public class TMAppUrlConfig {
    public static final String GET_START_CONFIG = "/member/Login/getStartConfig";
}
