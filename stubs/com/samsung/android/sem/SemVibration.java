package com.samsung.android.sem;

import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;

/**
 * Stand-in for the vendor's haptic members: Vibrator.semGetSupportedVibrationType,
 * VibrationEffect.semCreateWaveform with SemMagnitudeType, HapticFeedbackConstants.semGetVibrationIndex.
 */
public final class SemVibration {
    public enum SemMagnitudeType { TYPE_TOUCH }

    private SemVibration() {
    }

    public static int semGetSupportedVibrationType(Vibrator vibrator) {
        return vibrator.hasVibrator() ? Integer.parseInt(DeviceConfig.get("supported_vibration_type", "1")) : 0;
    }

    public static int semGetVibrationIndex(int hapticFeedbackConstant) {
        return hapticFeedbackConstant == HapticFeedbackConstants.CLOCK_TICK
                || hapticFeedbackConstant == HapticFeedbackConstants.SEGMENT_FREQUENT_TICK
                ? VibrationEffect.EFFECT_TICK : VibrationEffect.EFFECT_CLICK;
    }

    public static VibrationEffect semCreateWaveform(int index, int repeat, SemMagnitudeType type) {
        return VibrationEffect.createPredefined(index);
    }
}
