package com.tencent.klevin.e.e;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;

/**
 * SDK 的 HTTP 客户端，基于 okhttp3。
 */
public class v {
    private final OkHttpClient client;

    private v(OkHttpClient client) {
        this.client = client;
    }

    /** 新建一次请求 */
    public Call a(Request request) {
        return client.newCall(request);
    }

    public static class b {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        /** followRedirects：是否跟随重定向 */
        public b(boolean followRedirects) {
            builder.followRedirects(followRedirects).followSslRedirects(followRedirects);
        }

        /** 连接超时 */
        public b a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** 写超时 */
        public b c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        /** 读超时 */
        public b b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** 连接失败时是否重试 */
        public b a(boolean retryOnConnectionFailure) {
            builder.retryOnConnectionFailure(retryOnConnectionFailure);
            return this;
        }

        /** 网络事件监听，每次请求的各阶段回调给 listener */
        public b a(final p listener) {
            builder.eventListenerFactory(new EventListener.Factory() {
                @Override
                public EventListener create(Call call) {
                    final e c = new e(call);
                    return new EventListener() {
                        @Override public void callStart(Call call) { listener.b(c); }

                        @Override public void dnsStart(Call call, String domainName) { listener.a(c, domainName); }

                        @Override public void dnsEnd(Call call, String domainName, List<InetAddress> list) {
                            listener.a(c, domainName, list);
                        }

                        @Override public void connectStart(Call call, InetSocketAddress address, Proxy proxy) {
                            listener.a(c, address, proxy);
                        }

                        @Override public void secureConnectStart(Call call) { listener.g(c); }

                        @Override public void secureConnectEnd(Call call, Handshake handshake) {
                            listener.a(c, new q(handshake));
                        }

                        @Override public void connectEnd(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol) {
                            listener.a(c, address, proxy, new x(protocol));
                        }

                        @Override public void responseHeadersStart(Call call) { listener.f(c); }

                        @Override public void responseBodyStart(Call call) { listener.e(c); }
                    };
                }
            });
            return this;
        }

        public v a() {
            return new v(builder.build());
        }
    }
}
