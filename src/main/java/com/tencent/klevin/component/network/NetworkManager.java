/*
 * Static request layer over a replaceable NetworkAdapter. open runs and logs one request, and
 * request builds on open to read the whole body into a string. init may swap the adapter and
 * logger at any time; both are volatile and read on every call.
 */
package com.tencent.klevin.component.network;

import android.content.Context;

import com.tencent.klevin.adapter.NetworkAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * SDK 各模块的网络请求入口；init 之前用默认的 NetworkAdapter，不打日志。
 * 请求是同步的，调用方在后台线程上调用。
 */
public class NetworkManager {
    private static final String TAG = "KLEVINSDK_network";

    private static volatile NetworkAdapter adapter = new NetworkAdapter();
    private static volatile NetworkLogger logger;

    public static void init(Context context, NetworkConfig config) {
        if (config.networkAdapter != null) {
            adapter = config.networkAdapter;
        }
        // Unlike the adapter, the logger is always replaced, so a config without one turns logging
        // off.
        logger = config.logger;
    }

    /** jsonBody 为 null 时发 GET，否则 POST；返回响应体的流，由调用方关闭 */
    public static InputStream open(String url, String jsonBody) throws IOException {
        // Read once so the start line and the failure line use the same logger even if init runs
        // in between.
        NetworkLogger log = logger;
        if (log != null) {
            log.d(TAG, (jsonBody == null ? "GET " : "POST ") + url);
        }
        try {
            return adapter.execute(url, jsonBody);
        } catch (IOException e) {
            if (log != null) {
                log.e(TAG, "request failed: " + url, e);
            }
            throw e;
        }
    }

    /** 同 open，返回 UTF-8 响应体 */
    public static String request(String url, String jsonBody) throws IOException {
        try (InputStream in = open(url, jsonBody)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until end of stream. An empty body gives an empty string.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
