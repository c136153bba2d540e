/*
 * Answers device capability questions for the audio effects from two sources read once in the
 * constructor: boolean floating-feature keys and a SoundAlive feature string. The string checks
 * use substring matching, so a token counts wherever it appears in the string. If the
 * floating-feature instance can't be obtained, the string becomes empty and the key-based checks
 * report false, so every capability reads as unsupported. The country code and build product are
 * also read and logged.
 */
package app.audio;

import android.os.Build;
import android.os.SemSystemProperties;
import android.util.Log;

import com.samsung.android.feature.SemFloatingFeature;

public class FeatureManager {
    private static final String TAG = "FeatureManager";

    private SemFloatingFeature floatingFeature = null;
    private String soundAliveVersion = null;
    private String countryCode = null;
    private String product = null;

    private static String[] specialCountryCodes = { "zc", "zt", "ctc", "zm", "zn" };
    private static String[] restrictedRegions = { "China", "Taiwan" };

    /**
     * Each lookup has its own try, so a failure in one still lets the other be read; failures fall
     * back to empty strings.
     */
    private FeatureManager() {
        try {
            floatingFeature = SemFloatingFeature.getInstance();
            soundAliveVersion = floatingFeature.getString("SEC_FLOATING_FEATURE_AUDIO_CONFIG_SOUNDALIVE_VERSION");
            Log.i(TAG, "FeatureManager() : soundalive features are " + soundAliveVersion);
        } catch (Exception e) {
            Log.e(TAG, "FeatureManager() : can't get floating feature instance, " + e);
            floatingFeature = null;
            soundAliveVersion = "";
        }

        try {
            countryCode = SemSystemProperties.getCountryCode();
            Log.i(TAG, "FeatureManager() : country code is " + countryCode);
        } catch (Exception e) {
            Log.e(TAG, "FeatureManager() : can't get country code, " + e);
            countryCode = "";
        }

        product = Build.PRODUCT;
        Log.i(TAG, "FeatureManager() : product is " + product);
    }

    /**
     * Same lazy holder pattern as EffectManager: the instance is created once, on first use.
     */
    private static class InstanceHolder {
        private static final FeatureManager instance = new FeatureManager();

        static FeatureManager getInstance() {
            return InstanceHolder.instance;
        }
    }

    public static FeatureManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Only the key-based checks call this; the token checks read soundAliveVersion directly.
     */
    private boolean isFloatingFeatureAlive() {
        boolean alive = true;
        if (floatingFeature == null) {
            alive = false;
            Log.e(TAG, "isSemFloatingFeatureAlive() : sem floating feature is null");
        }

        return alive;
    }

    /**
     * Returns the percentage from the first dvfs_N_percent token found, testing 5 up to 45 in
     * steps of 5; when none is found, it logs and returns 40. For example, a string holding
     * dvfs_20_percent gives 20.
     */
    public int getDvfsType() {
        if (soundAliveVersion.contains("dvfs_5_percent")) {
            return 5;
        } else if (soundAliveVersion.contains("dvfs_10_percent")) {
            return 10;
        } else if (soundAliveVersion.contains("dvfs_15_percent")) {
            return 15;
        } else if (soundAliveVersion.contains("dvfs_20_percent")) {
            return 20;
        } else if (soundAliveVersion.contains("dvfs_25_percent")) {
            return 25;
        } else if (soundAliveVersion.contains("dvfs_30_percent")) {
            return 30;
        } else if (soundAliveVersion.contains("dvfs_35_percent")) {
            return 35;
        } else if (soundAliveVersion.contains("dvfs_40_percent")) {
            return 40;
        } else if (soundAliveVersion.contains("dvfs_45_percent")) {
            return 45;
        }

        Log.e(TAG, "getDVFSType() : unsupported dvfs type, so apply default value");

        return 40;
    }

    public boolean isDolbyGameSpeakerOff() {
        return soundAliveVersion.contains("dolby_game_spk_off");
    }

    public boolean isAdaptSupported() {
        return soundAliveVersion.contains("adapt");
    }

    public boolean isConcertSupported() {
        return soundAliveVersion.contains("concert");
    }

    public boolean isSupportDolbyAtmos() {
        if (!isFloatingFeatureAlive()) {
            Log.e(TAG, "isSupportDolbyAtmos() : can't decide supporting dolby atmos");
            return false;
        }

        return floatingFeature.getBoolean("SEC_FLOATING_FEATURE_MMFW_SUPPORT_DOLBY_AUDIO");
    }

    /**
     * Needs both the base key and the in-game default key, so a device without the base feature
     * never reports gaming support.
     */
    public boolean isSupportDolbyAtmosForGaming() {
        if (!isFloatingFeatureAlive()) {
            Log.e(TAG, "isSupportDolbyAtmosForGaming() : can't decide supporting dolby atmos for gaming");
            return false;
        }

        boolean isSupport = false;
        if (isSupportDolbyAtmos() == true) {
            boolean basicValue = floatingFeature.getBoolean("SEC_FLOATING_FEATURE_AUDIO_SUPPORT_DEFAULT_ON_DOLBY_IN_GAME");
            isSupport = basicValue;
        }

        return isSupport;
    }

    /**
     * A token of the SoundAlive feature string that has no check of its own above.
     */
    public boolean hasSoundAliveFeature(String token) {
        return soundAliveVersion.contains(token);
    }

    public boolean isEqualizerCustomSupported() {
        return soundAliveVersion.contains("eq_custom");
    }

    public boolean isEqualizerAdvancedSupported() {
        return soundAliveVersion.contains("eq_advanced");
    }

    public boolean isSurveyModeEnabled() {
        if (!isFloatingFeatureAlive()) {
            Log.e(TAG, "isSurveyModeEnabled() : can't decide survey mode");
            return false;
        }

        return floatingFeature.getBoolean("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");
    }

    public boolean isKaraokeSupported() {
        return soundAliveVersion.contains("karaoke");
    }

    public boolean isStereoSpeakerSupported() {
        return soundAliveVersion.contains("spk_stereo");
    }

    public boolean isUHQUpscalerSupported() {
        // True when any of the three UHQ tokens is present, for example a string with only
        // uhq_onoff.
        return isUHQSwitchSupported() || isUHQLevelSupported() || isUHQOnOffSupported();
    }

    public boolean isUHQLevelSupported() {
        return soundAliveVersion.contains("uhq_level");
    }

    public boolean isUHQOnOffSupported() {
        return soundAliveVersion.contains("uhq_onoff");
    }

    public boolean isUHQSwitchSupported() {
        return soundAliveVersion.contains("uhq_switch");
    }

    /**
     * Means level without switch. uhq_onoff does not affect the answer, so level plus on/off still
     * counts as level-only.
     */
    public boolean isUHQLevelOnly() {
        boolean levelOnly = false;

        if (isUHQSwitchSupported() == false && isUHQLevelSupported()) {
            levelOnly = true;
        }

        return levelOnly;
    }

    /**
     * True only when uhq_onoff is present and neither of the other two UHQ tokens is.
     */
    public boolean isUHQOnOffOnly() {
        boolean onOffOnly = false;

        if (isUHQOnOffSupported() == true && isUHQLevelSupported() == false && isUHQSwitchSupported() == false) {
            onOffOnly = true;
        }

        return onOffOnly;
    }
}
