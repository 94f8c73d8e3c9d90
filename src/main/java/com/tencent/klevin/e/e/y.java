package com.tencent.klevin.e.e;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** 请求 */
public class y {
    private final Request request;

    y(Request request) {
        this.request = request;
    }

    /** 请求的 URL */
    public HttpUrl g() {
        return request.url();
    }
}
