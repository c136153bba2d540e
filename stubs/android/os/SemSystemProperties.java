package android.os;

import com.samsung.android.sem.DeviceConfig;

/** Stand-in for the vendor's system properties, read from stubs/device.properties. */
public class SemSystemProperties {
    public static String get(String key) {
        return DeviceConfig.get(key, "");
    }

    public static String getCountryCode() {
        return get("country_code");
    }
}
