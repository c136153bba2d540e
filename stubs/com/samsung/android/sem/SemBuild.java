package com.samsung.android.sem;

/** Stand-in for the vendor's Build.VERSION.SEM_PLATFORM_INT (platform version), from stubs/device.properties. */
public final class SemBuild {
    public static final int SEM_PLATFORM_INT = Integer.parseInt(DeviceConfig.get("platform_version", "0"));

    private SemBuild() {
    }
}
