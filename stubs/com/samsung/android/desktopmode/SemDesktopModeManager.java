package com.samsung.android.desktopmode;

/** Stand-in for the vendor's desktop (DeX) mode service; AOSP has no such service. */
public class SemDesktopModeManager {
    public SemDesktopModeState getDesktopModeState() {
        // Always reports desktop mode off (enabled 0, display type 0), unlike the vendor service,
        // which reports the device's current mode.
        return new SemDesktopModeState(0, 0);
    }
}
