// Stand-in for the klevin ADN's adapter package, which ships apart from this project: the
// configuration class that DefaultAdapterClasses names for "klevin".
package com.bytedance.msdk.adapter.klevin;

import android.content.Context;

import com.bytedance.msdk.adapter.config.ITTAdapterConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class KlevinAdapterConfiguration implements ITTAdapterConfiguration {

    @Override
    public Map<String, Object> getBiddingTokenMap(Context context, Map<String, Object> customAdapterInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", getBiddingToken(context, customAdapterInfo));
        map.put("adn", "klevin");
        return map;
    }

    /** The host's package and the sorted info entries, joined. */
    @Override
    public String getBiddingToken(Context context, Map<String, Object> customAdapterInfo) {
        StringBuilder token = new StringBuilder("klevin:").append(context.getPackageName());
        if (customAdapterInfo != null) {
            for (Map.Entry<String, Object> entry : new TreeMap<>(customAdapterInfo).entrySet()) {
                token.append(';').append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return token.toString();
    }
}
