/*
 * Static helpers that read per-path effect state from PreferencesManager and set up
 * device-dependent components. Keys are the path prefix from AudioPath.PREFIXES followed by an
 * EFFECT_KEYS entry. The path is AudioPathManager's stored one, so results follow the last stored
 * path rather than re-detecting the device.
 */
package com.sec.android.app.soundalive;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import app.audio.AudioPathManager;
import app.audio.FeatureManager;
import app.audio.PreferencesManager;
import app.audio.UhqUpscaler;
import com.sec.android.app.soundalive.activity.DolbyAtmosActivity;

/** The older screens' per-path effect state: 0 UHQ, 1 surround, 2 tube amp, 4 concert hall, 5 Dolby. */
public final class AudioPathHelper {
    /** Settings key (after the path prefix) of each effect id. */
    public static final String[] EFFECT_KEYS = {"SA_GLOBAL_EFFECT_UHQ", "SA_GLOBAL_EFFECT_SURROUND",
            "SA_GLOBAL_EFFECT_TUBE_AMP", null, "SA_GLOBAL_EFFECT_CONCERT_HALL", "SA_GLOBAL_EFFECT_DOLBY"};

    private AudioPathHelper() {
    }

    /** The stored state of the effect on the current path (Dolby: 5 = off when none is stored). */
    public static int getEffectStateFromPreference(Context context, int effect) {
        int path = AudioPathManager.getInstance().getAudioPath();
        // Default by effect: 5 for effect 5, the per-path AudioPath.DEFAULT_UHQ entry for UHQ, and
        // 0 for anything else. For example, effect 1 on path 2 with nothing stored reads 0.
        int def = effect == 5 ? 5 : effect == 0 ? AudioPath.DEFAULT_UHQ[path] : 0;
        return PreferencesManager.getInstance(context).getInt(AudioPath.PREFIXES[path] + EFFECT_KEYS[effect], def);
    }

    /** The entertainment boost (HDR) setting, which the UHQ upscaler needs on; on unless set off. */
    public static boolean isHdrSettingOn(Context context) {
        // Default 1, so a device without the setting counts as on.
        return Settings.System.getInt(context.getContentResolver(), "boost_mode_entertainment", 1) == 1;
    }

    /** What the UHQ upscaler can do on this device: bit upscaling, and with levels bandwidth upscaling too. */
    public static void prepare(Context context) {
        UhqUpscaler.getInstance().setSupportsBitUpscaling(FeatureManager.getInstance().isUHQUpscalerSupported());
        UhqUpscaler.getInstance().setSupportsUhqUpscaler(FeatureManager.getInstance().isUHQLevelSupported());
    }

    /** Keeps the UHQ mode in force (k2hd_effect) as the current path's setting before the path changes. */
    public static void saveCurrentPathSettings(Context context) {
        int path = AudioPathManager.getInstance().getAudioPath();
        // Stored under the path still in force. Call this before the new path is stored, or the
        // mode lands on the new path.
        PreferencesManager.getInstance(context).setUhq(path, UhqUpscaler.getInstance().getSettingsEffect());
    }

    /** The Dolby tile and screen are there only for the owner on a device with Dolby Atmos. */
    public static void updateFeatureComponentsState(Context context, int userId) {
        // The tile and the screen always get the same state, so one is never enabled without the
        // other. DONT_KILL_APP keeps the running process alive while they change.
        int state = userId == 0 && FeatureManager.getInstance().isSupportDolbyAtmos()
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(new ComponentName(context, DolbyTile.class), state, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(new ComponentName(context, DolbyAtmosActivity.class), state, PackageManager.DONT_KILL_APP);
    }
}
