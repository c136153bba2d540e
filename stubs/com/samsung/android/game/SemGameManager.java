package com.samsung.android.game;

import com.samsung.android.sem.DeviceConfig;

/** Stand-in for the vendor's game manager: its version comes from stubs/device.properties. */
public class SemGameManager {
    public String getVersion() {
        return DeviceConfig.get("game_manager_version", "");
    }
}
