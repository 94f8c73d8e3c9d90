/*
 * Lazily creates one Handler bound to the main looper and returns it, so code on any thread can
 * post work to the main thread.
 */
package com.tencent.klevin.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtils {
    private static volatile Handler mainHandler;

    public static Handler getMainHandler() {
        // Double-checked locking. The volatile field makes the constructed handler visible to
        // threads that skip the lock.
        if (mainHandler == null) {
            synchronized (HandlerUtils.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }
}
