package com.samsung.android.desktopmode;

/** Stand-in for the vendor's desktop (DeX) mode service; AOSP has no such service. */
public class SemDesktopModeManager {
    private SemDesktopModeState state = new SemDesktopModeState(0, 0);

    public SemDesktopModeState getDesktopModeState() {
        return state;
    }

    public void setDesktopModeState(SemDesktopModeState state) {
        this.state = state;
    }
}
