/*
 * Reads device features once from FeatureManager at class load and exposes them as constants, so
 * later changes in FeatureManager are not seen. getEqType alone asks FeatureManager on each call.
 */
package com.sec.android.app.soundalive.utils;

import app.audio.FeatureManager;

/** The older screens' feature switches, from the device's features (FeatureManager). */
public final class FeatureFlags {
    /**
     * Must stay above the flags: static fields initialise in textual order, so a flag declared
     * before this field would see null and throw.
     */
    private static final FeatureManager FEATURES = FeatureManager.getInstance();

    public static final boolean SUPPORT_DOLBY = FEATURES.isSupportDolbyAtmos();
    public static final boolean SUPPORT_DOLBY_GAME = FEATURES.isSupportDolbyAtmosForGaming();
    public static final boolean DOLBY_ATMOS_ONLY = FEATURES.hasSoundAliveFeature("dolby_atmos_only");
    /**
     * Surround is offered only where isSupportDolbyAtmos is false, so the two never both count as
     * supported.
     */
    public static final boolean SUPPORT_SURROUND = !FEATURES.isSupportDolbyAtmos();
    public static final boolean SUPPORT_EQUALIZER = FEATURES.isEqualizerCustomSupported();
    public static final boolean SUPPORT_UHQ_UPSCALER = FEATURES.isUHQUpscalerSupported();
    /**
     * This flag and SUPPORT_UHQ_OLD read the same feature, so they always agree.
     */
    public static final boolean SUPPORT_UHQ_MODE_SELECTION = FEATURES.isUHQLevelSupported();
    public static final boolean SUPPORT_UHQ_OLD = FEATURES.isUHQLevelSupported();
    public static final boolean UHQ_SWITCH_ONLY = FEATURES.isUHQOnOffOnly();
    public static final boolean UHQ_MODE_1_AS_OFF = FEATURES.isUHQLevelOnly();
    public static final boolean SUPPORT_TUBE_AMP = FEATURES.hasSoundAliveFeature("tube_amp");
    public static final boolean SUPPORT_CONCERT_HALL = FEATURES.isConcertSupported();
    public static final boolean SUPPORT_HEADPHONE_MONITORING = FEATURES.isKaraokeSupported();
    public static final boolean SUPPORT_MY_SOUND = FEATURES.isAdaptSupported();
    public static final boolean SUPPORT_DESKTOP_MODE = FEATURES.hasSoundAliveFeature("desktop_mode");
    public static final boolean SUPPORT_EFFECT_SESSION = FEATURES.hasSoundAliveFeature("effect_session");
    public static final boolean SUPPORT_DSD_CHECK = FEATURES.hasSoundAliveFeature("dsd_check");
    public static final boolean SUPPORT_DEVICE_STATE_CHECK = FEATURES.hasSoundAliveFeature("device_state_check");
    public static final boolean SUPPORT_OPTIONAL_EFFECT = FEATURES.hasSoundAliveFeature("optional_effect");
    public static final boolean useSmusicIcon = FEATURES.hasSoundAliveFeature("smusic_icon");

    private FeatureFlags() {
    }

    /**
     * "EQ_KNOB": the control panel's knobs with the bars behind a tab (devices with the advanced
     * equalizer); else "EQ_CUSTOM": the bars in the preset list.
     */
    public static String getEqType() {
        return FEATURES.isEqualizerAdvancedSupported() ? "EQ_KNOB" : "EQ_CUSTOM";
    }

    /** The heads-up that offers the UHQ upscaler. */
    public static boolean supportsHunControl() {
        // Always the same answer as SUPPORT_UHQ_UPSCALER.
        return SUPPORT_UHQ_UPSCALER;
    }
}
