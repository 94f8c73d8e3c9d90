package com.tencent.klevin.e.e;

import okhttp3.Call;

/** 一次请求调用 */
public class e {
    private final Call call;

    e(Call call) {
        this.call = call;
    }

    /** 该调用的请求 */
    public y l() {
        return new y(call.request());
    }
}
