/*
 * Server-issued settings. getValue reads a single entry by key from what init or updateConfig
 * fetched.
 */
package com.tencent.klevin.service;

import android.content.Context;

import com.tencent.klevin.KlevinConfig;

/**
 * 服务器下发的配置：init 与 updateConfig 拉取 /config，完成后发送
 * com.tencent.klevin.config.ACTION_CONFIG_UPDATE 本地广播。
 */
public interface ConfigService {

    void init(Context context, KlevinConfig config);

    void updateConfig(KlevinConfig config);

    String getValue(String key);
}
