/*
 * Holds a fixed map from short ADN names to adapter configuration class names. The map is filled
 * once in the static initializer and only read afterwards.
 */
package com.bytedance.msdk.adapter.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * ADN 名称 -> 该 ADN 适配器包中 ITTAdapterConfiguration 实现类的完整类名。
 */
public class DefaultAdapterClasses {

    private static final Map<String, String> ADN_CLASSES = new HashMap<>();

    static {
        ADN_CLASSES.put("klevin", "com.bytedance.msdk.adapter.klevin.KlevinAdapterConfiguration");
        ADN_CLASSES.put("gdt", "com.bytedance.msdk.adapter.gdt.GdtAdapterConfiguration");
        ADN_CLASSES.put("ks", "com.bytedance.msdk.adapter.ks.KsAdapterConfiguration");
    }

    /** 未知名称返回 null */
    public static String getClassNameByAdnName(String adnName) {
        // A null name returns null, and so does any name that is not one of the three keys.
        return adnName == null ? null : ADN_CLASSES.get(adnName);
    }

    public static Set<String> getClassNamesSet() {
        // Hands out a read-only copy of the class names, so callers cannot change the map.
        return Collections.unmodifiableSet(new HashSet<>(ADN_CLASSES.values()));
    }
}
