package com.tencent.klevin.e.e;

import okhttp3.Protocol;

/** 连接所用协议 */
public class x {
    public final Protocol a;

    x(Protocol protocol) {
        a = protocol;
    }

    @Override
    public String toString() {
        return a.toString();
    }
}
