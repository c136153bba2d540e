package com.sec.android.app.soundalive;

import android.content.Context;
import android.provider.Settings;

import app.audio.AudioPathManager;
import app.audio.PreferencesManager;

/** The older screens' per-path effect state: 0 UHQ, 1 surround, 2 tube amp, 4 concert hall, 5 Dolby. */
public final class AudioPathHelper {
    private static final String[] EFFECT_KEYS = {"SA_GLOBAL_EFFECT_UHQ", "SA_GLOBAL_EFFECT_SURROUND",
            "SA_GLOBAL_EFFECT_TUBE_AMP", null, "SA_GLOBAL_EFFECT_CONCERT_HALL", "SA_GLOBAL_EFFECT_DOLBY"};

    private AudioPathHelper() {
    }

    /** The stored state of the effect on the current path (Dolby: 5 = off when none is stored). */
    public static int getEffectStateFromPreference(Context context, int effect) {
        int path = AudioPathManager.getInstance().getAudioPath();
        int def = effect == 5 ? 5 : effect == 0 ? AudioPath.DEFAULT_UHQ[path] : 0;
        return PreferencesManager.getInstance2(context).getInt(AudioPath.PREFIXES[path] + EFFECT_KEYS[effect], def);
    }

    /** The entertainment boost (HDR) setting, which the UHQ upscaler needs on; on unless set off. */
    public static boolean isHdrSettingOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "boost_mode_entertainment", 1) == 1;
    }
}
