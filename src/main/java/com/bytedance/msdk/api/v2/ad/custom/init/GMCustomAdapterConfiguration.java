/*
 * Base class for a developer's own ADN configuration, which supplies a bidding token and an SDK
 * info string for a context and adapter info map.
 */
package com.bytedance.msdk.api.v2.ad.custom.init;

import android.content.Context;

import java.util.Map;

/**
 * 开发者为自己的 ADN 继承此类，再通过 AdapterRegistry.registerCustomAdapter 注册。
 */
public abstract class GMCustomAdapterConfiguration {

    public abstract String getBiddingToken(Context context, Map<String, Object> customAdapterInfo);

    public abstract String getSdkInfo(Context context, Map<String, Object> customAdapterInfo);
}
