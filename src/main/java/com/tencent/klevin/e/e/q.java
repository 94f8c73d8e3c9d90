package com.tencent.klevin.e.e;

import okhttp3.Handshake;

/** TLS 握手结果 */
public class q {
    public final Handshake a;

    q(Handshake handshake) {
        a = handshake;
    }
}
