/*
 * Holds one volatile OkHttp client that any thread may replace or read.
 */
package com.tencent.klevin.adapter;

import okhttp3.OkHttpClient;

/**
 * SDK 共用的 HTTP 客户端；初始化时由 KlevinCore 换成带超时与事件监听的实例。
 */
public class SharedHttpClient {
    public static volatile OkHttpClient client = new OkHttpClient();
}
