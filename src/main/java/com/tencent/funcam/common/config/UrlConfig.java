package com.tencent.funcam.common.config;

/**
 * The server address mode ("pref_key_umode"). FerrariApplication publishes the mode in force at
 * start to {@link #currentMode}.
 */
public class UrlConfig {
    public static final int DEFAULT_MODE = 0;

    public static int currentMode = DEFAULT_MODE;
}
