/*
 * Tracks foreground state by counting Activity start and stop callbacks, once init has registered
 * the singleton with the application. isForeground reads the same count. Every access to the
 * counter is synchronized, so a reader on another thread sees the current value.
 */
package com.tencent.klevin.component.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * 统计宿主应用已 start 未 stop 的 Activity 数，大于 0 即在前台。
 */
public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {
    private int startedCount = 0;

    private AppStateMonitor() { }

    public static AppStateMonitor getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Casts the application context to Application in order to register, so the context given must
     * belong to an Application.
     */
    public void init(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    public synchronized boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // The count is clamped at zero. If init ran after an Activity had started, that Activity's
        // stop would otherwise leave the count at -1. Example: the count is 0 and a stop arrives,
        // so it stays 0; the next start makes it 1 and isForeground returns true.
        startedCount = Math.max(0, startedCount - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }

    private static class InstanceHolder {
        private static final AppStateMonitor instance = new AppStateMonitor();
    }
}
