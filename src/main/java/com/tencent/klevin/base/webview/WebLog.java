/*
 * Holds the current WebView logger in a volatile static field.
 */
package com.tencent.klevin.base.webview;

/**
 * WebView 模块的日志出口，由宿主 SDK 设置。
 */
public class WebLog {
    private static volatile IWebLogger logger;

    public static void setLogger(IWebLogger webLogger) {
        logger = webLogger;
    }
}
