/*
 * Contract for built-in adapter configurations: each gives a bidding token, as one string or as a
 * map, from a context and custom adapter info.
 */
package com.bytedance.msdk.adapter.config;

import android.content.Context;

import java.util.Map;

/**
 * 内置 ADN 适配器的配置，由各 ADN 的适配器包实现，经反射加载。
 */
public interface ITTAdapterConfiguration {

    Map<String, Object> getBiddingTokenMap(Context context, Map<String, Object> customAdapterInfo);

    String getBiddingToken(Context context, Map<String, Object> customAdapterInfo);
}
