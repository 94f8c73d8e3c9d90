/*
 * Singleton list of listeners that onConfigUpdated calls in order on the caller's thread.
 */
package com.tencent.klevin.core.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 配置更新后通知 SDK 各模块注册的监听器。
 */
public class ConfigUpdater {
    /**
     * Copy-on-write, so a listener added during a notification does not break the loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onConfigUpdated();
    }

    private ConfigUpdater() { }

    public static ConfigUpdater getInstance() {
        return InstanceHolder.instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void onConfigUpdated() {
        for (Listener listener : listeners) {
            // An exception from one listener propagates and the remaining listeners are skipped.
            listener.onConfigUpdated();
        }
    }

    private static class InstanceHolder {
        private static final ConfigUpdater instance = new ConfigUpdater();
    }
}
