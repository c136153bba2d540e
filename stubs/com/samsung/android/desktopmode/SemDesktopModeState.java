package com.samsung.android.desktopmode;

/** Stand-in for the vendor's desktop (DeX) mode state: 4 = enabled, display type 101 = standalone. */
public class SemDesktopModeState {
    private final int enabled;
    private final int displayType;

    public SemDesktopModeState(int enabled, int displayType) {
        this.enabled = enabled;
        this.displayType = displayType;
    }

    public int getEnabled() {
        return enabled;
    }

    public int getDisplayType() {
        return displayType;
    }
}
