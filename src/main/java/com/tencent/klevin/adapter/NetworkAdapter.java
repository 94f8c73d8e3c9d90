/*
 * Runs one blocking HTTP call on the shared OkHttp client and returns the response body as a
 * stream.
 */
package com.tencent.klevin.adapter;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 在共用客户端 SharedHttpClient.client 上执行网络请求。
 */
public class NetworkAdapter {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** jsonBody 为 null 时发 GET，否则 POST；非 2xx 抛出 IOException。返回的流由调用方关闭 */
    public InputStream execute(String url, String jsonBody) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (jsonBody != null) {
            builder.post(RequestBody.create(JSON, jsonBody));
        }
        // The shared client is read at call time, so a client swapped in later is used from the
        // next request on.
        Response response = SharedHttpClient.client.newCall(builder.build()).execute();
        if (!response.isSuccessful()) {
            // The response is closed before throwing because the caller never receives it on
            // failure.
            response.close();
            throw new IOException("HTTP " + response.code() + " " + url);
        }
        return response.body().byteStream();
    }
}
