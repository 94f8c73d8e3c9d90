/*
 * onStart registers this module as ConfigService, and init keeps the application context and
 * starts the first fetch. Each update runs on the task executor: it sends a GET to /config with
 * the URL-encoded app ID and flattens the top-level JSON into a string map. It then swaps the map
 * in and sends ACTION_CONFIG_UPDATE through the local broadcast helper. getValue reads whichever
 * map was swapped in last.
 */
package com.tencent.klevin.config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.base.log.SdkLog;
import com.tencent.klevin.base.router.IModuleLike;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.component.network.NetworkManager;
import com.tencent.klevin.service.ConfigService;
import com.tencent.klevin.utils.LocalBroadcastHelper;
import com.tencent.klevin.utils.TaskExecutor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 配置模块：从当前环境的服务器拉取 /config，保存后发送配置更新广播。
 */
public class ConfigurationLike implements IModuleLike, ConfigService {
    private static final String TAG = "KLEVINSDK_config";
    private static final String ACTION_CONFIG_UPDATE = "com.tencent.klevin.config.ACTION_CONFIG_UPDATE";

    private Context context;
    /**
     * The map is replaced whole and never edited, so readers see either the old map or the new
     * one. It stays empty until the first successful fetch.
     */
    private volatile Map<String, String> values = new HashMap<>();

    @Override
    public void onStart() {
        ServiceRouter.getInstance().register(ConfigService.class, this);
    }

    @Override
    public void init(Context context, KlevinConfig config) {
        this.context = context.getApplicationContext();
        updateConfig(config);
    }

    @Override
    public void updateConfig(final KlevinConfig config) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(NetworkManager.request(config.getServerUrl()
                            + "/config?app_id=" + Uri.encode(config.getAppId()), null));
                    Map<String, String> newValues = new HashMap<>();
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // optString stores nested objects and arrays as their JSON text.
                        newValues.put(key, json.optString(key));
                    }
                    values = newValues;
                    // Sent only after the swap, so receivers that call getValue see the new
                    // values. It relies on init having set context.
                    LocalBroadcastHelper.getInstance(context).sendBroadcast(new Intent(ACTION_CONFIG_UPDATE));
                } catch (Exception e) {
                    // On failure the previous values stay in place.
                    SdkLog.error(TAG, "update config failed: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public String getValue(String key) {
        return values.get(key);
    }
}
