package com.samsung.android.sem;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/** Stand-in helper: the vendor device's configuration, read from stubs/device.properties. */
public final class DeviceConfig {
    private static Properties properties;

    private DeviceConfig() {
    }

    public static synchronized String get(String key, String def) {
        if (properties == null) {
            properties = new Properties();
            String path = System.getProperty("stubs.device");
            try (InputStream in = path != null ? new FileInputStream(path)
                    : DeviceConfig.class.getResourceAsStream("/device.properties")) {
                if (in != null) properties.load(in);
            } catch (Exception e) {
                // no configuration: every feature is off
            }
        }
        return properties.getProperty(key, def);
    }
}
