// Stand-in for the ad SDK, which no registry serves: it keeps what it is given and fetches nothing.
package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {
    private Map<String, String> configuration;
    private Context context;
    private Map<String, Object> preloadProperties;

    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {
        this.configuration = configuration;
        this.context = context;
    }

    public void preload(Map<String, Object> preloadProperties) {
        this.preloadProperties = preloadProperties;
    }
}
