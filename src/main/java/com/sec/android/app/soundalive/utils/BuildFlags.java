/*
 * Two switches read once from FeatureManager when the class loads, plus a helper that logs a
 * feature use through FeatureLogger with no extra value.
 */
package com.sec.android.app.soundalive.utils;

import android.content.Context;

import app.audio.FeatureManager;
import com.sec.android.app.soundalive.util.FeatureLogger;

/** The older screens' build switches: feature-use logging and the automatic sound mode. */
public final class BuildFlags {
    public static final boolean LOGGING_ENABLED = FeatureManager.getInstance().isSurveyModeEnabled();
    public static final boolean SUPPORT_AUTO_MODE = FeatureManager.getInstance().hasSoundAliveFeature("auto_mode");

    private BuildFlags() {
    }

    public static void insertFeatureLog(Context context, String feature) {
        FeatureLogger.insertLog(context, feature, null);
    }
}
