package com.samsung.android.emergencymode;

import android.content.Context;
import android.provider.Settings;

/** Stand-in for the vendor's emergency mode service: on while Settings.System emergency_mode is 1. */
public class SemEmergencyManager {
    public static boolean isEmergencyMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "emergency_mode", 0) == 1;
    }
}
