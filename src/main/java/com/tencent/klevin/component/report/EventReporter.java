/*
 * Builds one JSON event on the caller's thread and sends it to the configured server's /report
 * path on the task executor. A missing config or a failure while building the JSON drops the
 * event. Send failures are only logged and never retried. init should run first so that the
 * package field is filled.
 */
package com.tencent.klevin.component.report;

import android.content.Context;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinEnvironment;
import com.tencent.klevin.base.log.SdkLog;
import com.tencent.klevin.component.network.NetworkManager;
import com.tencent.klevin.utils.TaskExecutor;

import java.util.Map;

import org.json.JSONObject;

/**
 * 事件上报：每个事件以 JSON POST 到服务器的 /report，在后台线程发送。
 */
public class EventReporter {
    private static final String TAG = "KLEVINSDK_report";
    /**
     * Empty until init stores the host package name.
     */
    private static volatile String packageName = "";

    public static void init(Context context) {
        packageName = context.getPackageName();
    }

    public static void report(String module, String requestId, String event, int code, String msg,
                              String extra, int adCount, String posId, String tag,
                              Map<String, String> params, int duration) {
        final KlevinConfig config = KlevinEnvironment.getInstance().getConfig();
        // Events that arrive before the SDK config exists are dropped with a warning rather than
        // queued.
        if (config == null) {
            SdkLog.warn(TAG, "no config, drop event " + event);
            return;
        }
        final JSONObject json = new JSONObject();
        try {
            json.put("app_id", config.getAppId());
            json.put("package", packageName);
            json.put("module", module);
            json.put("request_id", requestId);
            json.put("event", event);
            json.put("code", code);
            json.put("msg", msg);
            json.put("extra", extra);
            json.put("ad_count", adCount);
            json.put("pos_id", posId);
            json.put("tag", tag);
            // A null map, like any null string field here, makes org.json leave the key out rather
            // than write null.
            json.put("params", params == null ? null : new JSONObject(params));
            json.put("duration", duration);
            // Stamped when the event is built, not when it is sent.
            json.put("timestamp", System.currentTimeMillis());
        } catch (Exception e) {
            SdkLog.error(TAG, "build event " + event + " failed", e);
            return;
        }
        // The JSON and config are final locals, so the background task sends exactly what was
        // built here.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NetworkManager.request(config.getServerUrl() + "/report", json.toString());
                } catch (Exception e) {
                    SdkLog.error(TAG, "report " + event + " failed: " + e.getMessage());
                }
            }
        });
    }
}
