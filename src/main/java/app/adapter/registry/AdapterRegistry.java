package app.adapter.registry;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.msdk.adapter.config.DefaultAdapterClasses;
import com.bytedance.msdk.adapter.config.ITTAdapterConfiguration;
import com.bytedance.msdk.adapter.util.Preconditions;
import com.bytedance.msdk.adapter.util.Reflection;
import com.bytedance.msdk.api.v2.ad.custom.init.GMCustomAdapterConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 适配器注册表。
 * 负责管理所有 AdapterConfig 和 CustomAdapter。
 *
 * - getAdapterConfiguration: DefaultAdapterClasses.getClassNameByAdnName → 反射加载 ITTAdapterConfiguration
 * - getCustomAdapter: 精确匹配 customConfigs map 查找 GMCustomAdapterConfiguration
 * - getBiddingToken: 先查 customConfig → 再查 adapterConfiguration
 */
public class AdapterRegistry {

    // ======================== 字段 ========================

    /** 适配器类名 -> ITTAdapterConfiguration 实例 */
    private final Map<String, ITTAdapterConfiguration> adapterConfigs;

    /** ADN名称 -> GMCustomAdapterConfiguration 实例 */
    private final Map<String, GMCustomAdapterConfiguration> customConfigs;

    public AdapterRegistry() {
        this.adapterConfigs = new ConcurrentHashMap<>();
        this.customConfigs = new ConcurrentHashMap<>();
    }

    // ======================== 核心查找方法 ========================

    /**
     * 根据 ADN 名称获取对应的 ITTAdapterConfiguration。
     *
     * 1. 通过 DefaultAdapterClasses.getClassNameByAdnName 获取完整类名
     * 2. 从 adapterConfigs Map 中查找，未命中则通过反射加载对应类
     * 3. 加载失败时返回 null（catch Throwable）
     *
     * @param adnName ADN 名称
     * @return ITTAdapterConfiguration 实例，对应 adnName 不存在时返回 null
     */
    public ITTAdapterConfiguration getAdapterConfiguration(String adnName) {
        // ---- Step 1: 通过 adnName 解析出完整类名 ----
        String className = DefaultAdapterClasses.getClassNameByAdnName(adnName);
        // Names without a known class return null without any reflection attempt.
        if (TextUtils.isEmpty(className)) {
            return null;
        }

        // ---- Step 2: 从缓存 Map 中查找已加载的适配器配置 ----
        ITTAdapterConfiguration adapterConfiguration = adapterConfigs.get(className);
        if (adapterConfiguration == null) {
            // ---- Step 3: 缓存未命中，通过反射加载适配器类 ----
            try {
                // Any Throwable, including linkage errors, yields null, so callers cannot tell an
                // unloadable class from an unknown name.
                adapterConfiguration = Reflection.instantiateClassWithEmptyConstructor(className, ITTAdapterConfiguration.class);
            } catch (Throwable e) {
                // 反射失败，返回 null
                return adapterConfiguration;
            }

            // ---- Step 4: 将加载结果放入缓存 ----
            if (adapterConfiguration != null) {
                try {
                    adapterConfigs.put(className, adapterConfiguration);
                } catch (Throwable ignored) {
                    // 缓存失败时仍返回已加载的实例
                }
            }
        }

        // A null result is not cached, so every later call for that name retries reflection.
        return adapterConfiguration;
    }

    /**
     * 获取所有适配器配置映射。
     * 遍历 DefaultAdapterClasses 中所有类名，确保每个类都已加载。
     *
     * @return Map<String, ITTAdapterConfiguration> 包含所有已加载的适配器配置，key 为类名
     */
    public Map<String, ITTAdapterConfiguration> getAdapterConfigurations() {
        // 遍历所有已知的 adapter 类名，确保全部加载到映射中
        for (String className : DefaultAdapterClasses.getClassNamesSet()) {
            // Throwable is caught, as in getAdapterConfiguration, so an Error raised while loading a
            // class stops only that class.
            try {
                // 已加载则跳过
                if (adapterConfigs.containsKey(className)) {
                    continue;
                }
                // 通过反射实例化并加入映射
                ITTAdapterConfiguration c = Reflection.instantiateClassWithEmptyConstructor(className, ITTAdapterConfiguration.class);
                if (c != null) {
                    adapterConfigs.put(className, c);
                }
            } catch (Throwable e) {
                // 每个类独立 try-catch，单个失败不影响其他
            }
        }

        // This is the live internal map, not a copy; changes made by callers affect later lookups.
        return adapterConfigs;
    }

    /**
     * 注册自定义广告适配器。
     *
     * @param adnName              ADN 名称
     * @param customAdapterConfig  GMCustomAdapterConfiguration 实例
     */
    public void registerCustomAdapter(String adnName, GMCustomAdapterConfiguration customAdapterConfig) {
        // ConcurrentHashMap rejects nulls, so a null name or config throws NullPointerException.
        // Registering the same name again replaces the earlier config.
        customConfigs.put(adnName, customAdapterConfig);
    }

    /**
     * 获取指定 ADN 的 GMCustomAdapterConfiguration（自定义适配器）。
     *
     * @param adnName ADN 名称
     * @return GMCustomAdapterConfiguration 实例，未注册时返回 null
     */
    public GMCustomAdapterConfiguration getCustomAdapter(String adnName) {
        // An empty or null name returns null before the lookup; ConcurrentHashMap.get would throw
        // NullPointerException on a null key.
        if (TextUtils.isEmpty(adnName)) {
            return null;
        }
        return customConfigs.get(adnName);
    }

    /**
     * 获取指定 ADN 的 bidding token 映射。
     *
     * 自定义适配器返回包含 "buyerId" 和 "sdkInfo" 的映射；
     * 内置适配器调用 ITTAdapterConfiguration.getBiddingTokenMap。
     *
     * @param context           Context
     * @param customAdapterInfo 自定义适配器信息
     * @param adnName           ADN 名称
     * @return bidding token 映射，未找到适配器时返回 null
     */
    public Map<String, Object> getBiddingTokenMap(Context context, Map<String , Object> customAdapterInfo,
                                                  String adnName) {
        Preconditions.checkNotNull(context);
        // A custom adapter registered under a name takes precedence over the built-in adapter for
        // that name.
        GMCustomAdapterConfiguration gmCustomAdapterConfiguration = getCustomAdapter(adnName);
        // 先检查自定义适配器
        if (gmCustomAdapterConfiguration != null) {
            Map<String, Object> res = new HashMap<>();

            // The custom adapter's bidding token is stored under the key "buyerId".
            res.put("buyerId", gmCustomAdapterConfiguration.getBiddingToken(context, customAdapterInfo));
            res.put("sdkInfo", gmCustomAdapterConfiguration.getSdkInfo(context, customAdapterInfo));

            return res;
        }
        // 再处理内置适配器
        ITTAdapterConfiguration adapterConfiguration = getAdapterConfiguration(adnName);
        if (adapterConfiguration == null) {
            return null;
        }
        return adapterConfiguration.getBiddingTokenMap(context, customAdapterInfo);
    }

    /**
     * Returns the token from the custom adapter if one is registered, otherwise from the built-in
     * adapter, or null when neither exists.
     */
    public String getBiddingToken(Context context, Map<String , Object> customAdapterInfo,
                                                  String adnName) {
        Preconditions.checkNotNull(context);
        GMCustomAdapterConfiguration gmCustomAdapterConfiguration = getCustomAdapter(adnName);
        // 先检查自定义适配器
        if (gmCustomAdapterConfiguration != null) {
            return gmCustomAdapterConfiguration.getBiddingToken(context, customAdapterInfo);
        }
        // 再处理内置适配器
        ITTAdapterConfiguration adapterConfiguration = getAdapterConfiguration(adnName);
        if (adapterConfiguration == null) {
            return null;
        }
        return adapterConfiguration.getBiddingToken(context, customAdapterInfo);

    }

}
