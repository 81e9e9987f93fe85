// Stand-in for the platform's API registry: API name to the class that implements it.
package com.yantra.interop.services.api;

import java.util.HashMap;

public class DefaultApiRepository {

    private static final HashMap<String, String> apiMap = new HashMap<String, String>();

    public static HashMap<String, String> getApiMap() {
        return apiMap;
    }

    // Not public: reached by reflection. Without override an API already registered is kept.
    static synchronized void addApiToMap(String apiName, String className, boolean override) {
        if (override || !apiMap.containsKey(apiName)) {
            apiMap.put(apiName, className);
        }
    }
}
