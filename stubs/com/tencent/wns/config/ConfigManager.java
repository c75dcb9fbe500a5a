// Stands in for the WNS SDK's configuration (com.tencent.wns.config): a working replacement, a
// settings store that holds the defaults the session code reads ("MaxPacketSize").
package com.tencent.wns.config;

import java.util.HashMap;
import java.util.Map;

public class ConfigManager {
    private static final ConfigManager sInstance = new ConfigManager();

    private final Setting mSetting = new Setting();

    public static ConfigManager getInstance() {
        return sInstance;
    }

    public Setting getSetting() {
        return mSetting;
    }

    /** Named long settings; a name without a value reads as 0. */
    public static class Setting {
        private final Map<String, Long> mValues = new HashMap<String, Long>();

        Setting() {
            // Largest packet the session accepts, header included: 1 MB.
            mValues.put("MaxPacketSize", 1024L * 1024L);
        }

        public synchronized long getLong(String name) {
            Long value = mValues.get(name);
            return value != null ? value : 0L;
        }
    }
}
