/*
 * Declares logging callbacks taking a tag and message, at three levels.
 */
package com.tencent.klevin.component.network;

public interface NetworkLogger {
    void d(String tag, String msg);

    void e(String tag, String msg);

    void w(String tag, String msg);

    /**
     * Error overload that also passes a throwable.
     */
    void e(String tag, String msg, Throwable tr);
}
