/*
 * Logging callback for the WebView module, with verbose through error levels and overloads that
 * take a throwable.
 */
package com.tencent.klevin.base.webview;

public interface IWebLogger {
    void d(String tag, String msg);

    void e(String tag, String msg);

    void i(String tag, String msg);

    void v(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg, Throwable t);

    void w(String tag, Throwable t);
}
