/*
 * Process-wide singleton that keeps receivers together with their intent filters. On
 * sendBroadcast, it posts onReceive for each receiver whose filter matches the intent's action to
 * the main handler. Delivery is asynchronous: the sender returns before any receiver runs, and
 * each receiver gets the application context captured on the first getInstance.
 */
package com.tencent.klevin.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内广播：只在 SDK 内部分发，在主线程上回调接收者。
 */
public class LocalBroadcastHelper {
    private static volatile LocalBroadcastHelper instance;

    private final Context appContext;
    /**
     * Keyed by receiver, so registering the same receiver again replaces its filter rather than
     * adding a second entry. The concurrent map lets a send iterate while another thread
     * registers.
     */
    private final Map<BroadcastReceiver, IntentFilter> receivers = new ConcurrentHashMap<>();

    private LocalBroadcastHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The first caller's context is the one kept; later calls return the same instance whatever
     * context they pass.
     */
    public static LocalBroadcastHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalBroadcastHelper.class) {
                if (instance == null) {
                    instance = new LocalBroadcastHelper(context);
                }
            }
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public void sendBroadcast(final Intent intent) {
        for (final Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
            // Only the action is compared; the filter's categories and data are not consulted.
            if (entry.getValue().matchAction(intent.getAction())) {
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        entry.getKey().onReceive(appContext, intent);
                    }
                });
            }
        }
    }
}
