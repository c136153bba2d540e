/*
 * Answers and toggles effect state for the older screens' rows. Reads use the stored path and keys
 * built like AudioPathHelper's. Toggles go through EffectManager, except the tube amp, which is
 * written straight to settings. isEffectAvailable gates every effect on the path, restrictions and
 * source format before it checks the per-effect feature flags.
 */
package com.sec.android.app.soundalive.effect;

import android.content.Context;

import app.audio.AudioPathManager;
import app.core.AppContext;
import app.audio.EffectManager;
import app.audio.PreferencesManager;
import app.audio.SpatialAudioManager;
import app.util.RestrictModeUtil;
import com.sec.android.app.soundalive.AudioPath;
import com.sec.android.app.soundalive.AudioPathHelper;
import com.sec.android.app.soundalive.utils.FeatureFlags;

/** The older screens' effect rows (0 UHQ, 1 surround, 2 tube amp, 4 concert hall, 5 Dolby). */
public final class AudioEffectHelper {
    public AudioEffectHelper(Context context) {
    }

    /** The effect is on for the current path. */
    public static boolean isEffectActive(int effect) {
        return isEffectActiveOnPath(effect, AudioPathManager.getInstance().getAudioPath());
    }

    /** The effect is stored as on for the path (UHQ: not its off mode; Dolby: not 5). */
    public static boolean isEffectActiveOnPath(int effect, int path) {
        // The default equals the off value, so an effect that was never stored reads as off.
        // Example: UHQ on path 1 with nothing stored reads UHQ_OFF[1] and returns false; effect 5
        // stored as 3 returns true.
        int off = effect == 0 ? AudioPath.UHQ_OFF[path] : effect == 5 ? 5 : 0;
        int state = PreferencesManager.getInstance(AppContext.getContext())
                .getInt(AudioPath.PREFIXES[path] + AudioPathHelper.EFFECT_KEYS[effect], off);
        return state != off;
    }

    /** Turns the effect on or off for the current path; the tube amp has no engine here, so it is only stored. */
    public static boolean toggleEffect(Context context, int effect, boolean on) {
        switch (effect) {
            case 0:
                EffectManager.getInstance().setUHQUpscalerOnOff(on);
                return true;
            case 1:
                EffectManager.getInstance().setSurroundOnOff(on);
                return true;
            case 2:
                // Stored as 1 or 0 under the current path's key; nothing reaches an engine.
                PreferencesManager.getInstance(context).putInt(AudioPath.PREFIXES[
                        AudioPathManager.getInstance().getAudioPath()] + AudioPathHelper.EFFECT_KEYS[2], on ? 1 : 0);
                return true;
            case 4:
                EffectManager.getInstance().setConcertHallOnOff(on);
                return true;
            case 5:
                EffectManager.getInstance().setDolbyAtmosOnOff(on);
                return true;
            default:
                // Unknown ids return false, so callers can tell that the toggle was not handled.
                return false;
        }
    }

    /** The effect can be used on the current output path now. */
    public static boolean isEffectAvailable(int effect) {
        // The unknown path (7), blocked effects or an unsupported source make every effect
        // unavailable, before any feature check.
        if (AudioPathManager.getInstance().getAudioPath() == 7 || RestrictModeUtil.isAudioEffectsBlocked()
                || EffectManager.getInstance().isUnsupportedFormatPlaying()) {
            return false;
        }
        switch (effect) {
            case 0:
                return EffectManager.getInstance().isUHQUpscalerSupported();
            case 1:
                return FeatureFlags.SUPPORT_SURROUND && EffectManager.getInstance().isSurroundSupported();
            case 2:
                return FeatureFlags.SUPPORT_TUBE_AMP;
            case 4:
                return FeatureFlags.SUPPORT_CONCERT_HALL && SpatialAudioManager.getInstance().isConcertHallSupported();
            case 5:
                // Effect 5 is also unavailable while spatial audio is active.
                return FeatureFlags.SUPPORT_DOLBY && EffectManager.getInstance().isDolbyAtmosSupported()
                        && !EffectManager.getInstance().isSpatialAudioActive();
            default:
                return false;
        }
    }
}
