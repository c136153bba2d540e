package com.sec.android.app.soundalive.effect;

import app.audio.AudioPathManager;
import app.audio.EffectManager;
import app.audio.SpatialAudioManager;
import app.util.RestrictModeUtil;
import com.sec.android.app.soundalive.utils.FeatureFlags;

/** The older screens' effect rows (0 UHQ, 1 surround, 2 tube amp, 4 concert hall, 5 Dolby). */
public final class AudioEffectHelper {
    private AudioEffectHelper() {
    }

    /** The effect can be used on the current output path now. */
    public static boolean isEffectAvailable(int effect) {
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
                return FeatureFlags.SUPPORT_DOLBY && EffectManager.getInstance().isDolbyAtmosSupported()
                        && !EffectManager.getInstance().isSpatialAudioActive();
            default:
                return false;
        }
    }
}
