package com.tencent.klevin.e.e;

/**
 * SDK 共用的 HTTP 客户端；初始化时由 KlevinCore 换成带超时与事件监听的实例。
 */
public class w {
    public static volatile v a = new v.b(true).a();
}
