package com.tencent.klevin.e.e;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

/**
 * 网络事件监听，默认什么都不做，按需覆盖。
 */
public abstract class p {
    /** dnsStart */
    public void a(e call, String domainName) { }

    /** callStart */
    public void b(e call) { }

    /** responseBodyStart */
    public void e(e call) { }

    /** responseHeadersStart */
    public void f(e call) { }

    /** secureConnectStart */
    public void g(e call) { }

    /** dnsEnd */
    public void a(e call, String domainName, List<InetAddress> inetAddressList) { }

    /** connectStart */
    public void a(e call, InetSocketAddress inetSocketAddress, Proxy proxy) { }

    /** secureConnectEnd */
    public void a(e call, q handshake) { }

    /** connectEnd */
    public void a(e call, InetSocketAddress inetSocketAddress, Proxy proxy, x protocol) { }
}
