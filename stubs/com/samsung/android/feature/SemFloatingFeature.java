package com.samsung.android.feature;

import com.samsung.android.sem.DeviceConfig;

/** Stand-in for the vendor's floating-feature store, read from stubs/device.properties. */
public class SemFloatingFeature {
    private static final SemFloatingFeature INSTANCE = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return DeviceConfig.get(key, "");
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(DeviceConfig.get(key, "false"));
    }
}
