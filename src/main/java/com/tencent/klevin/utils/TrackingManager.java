/*
 * Singleton that fires third-party tracking URLs. track puts the event name in place of a macro in
 * one URL and sends a request on the shared TaskExecutor, and trackAll does the same for every URL
 * in a list. Failures are logged and never reach the caller.
 */
package com.tencent.klevin.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.klevin.base.log.SdkLog;
import com.tencent.klevin.component.network.NetworkManager;

import java.util.List;

/**
 * 第三方监测：把 URL 中的宏替换为事件名后，在后台发起 GET。
 */
public class TrackingManager {
    private static final String TAG = "KLEVINSDK_tracking";
    private Context context;

    private TrackingManager() { }

    public static TrackingManager getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void track(String url, String event, String macro) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Every occurrence of the macro is replaced with the URL-encoded event, and an empty macro
        // sends the URL unchanged. Example: .../done?e={DOWNLOAD_EVENT_TYPE} with macro
        // {DOWNLOAD_EVENT_TYPE} and event ad_apk_download_complete becomes
        // .../done?e=ad_apk_download_complete.
        final String trackUrl = TextUtils.isEmpty(macro) ? url : url.replace(macro, Uri.encode(event));
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Each URL runs in its own task, and any exception is logged together with the
                // URL, so one failing URL cannot affect the others.
                try {
                    NetworkManager.request(trackUrl, null);
                } catch (Exception e) {
                    SdkLog.error(TAG, "track failed: " + trackUrl + " " + e.getMessage());
                }
            }
        });
    }

    public void trackAll(List<String> urls, String event, String macro) {
        // A null list is ignored, and track skips null or empty entries.
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            track(url, event, macro);
        }
    }

    private static class InstanceHolder {
        private static final TrackingManager instance = new TrackingManager();
    }
}
