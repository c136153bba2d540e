/*
 * Plays touch-strength vibration waveforms, provided the system haptic feedback setting was on
 * when the singleton was built and a caller has turned vibration on with enable. The constructor
 * reads the setting and, only when it is on, fetches the vibrator and its supported vibration
 * type; vibrate then needs active to be true and that type to exceed 1.
 */
package app.audio;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import com.samsung.android.sem.SemVibration;

import app.core.AppContext;

/**
 * enabled mirrors the system haptic setting and is read once, at construction. active is toggled
 * by callers through enable/disable and gates vibrate.
 */
public class HapticManager {
    private boolean enabled = false;
    private boolean active = false;
    /**
     * Stays 0 unless the haptic setting was on, which keeps vibrate from ever reaching the null
     * vibrator.
     */
    private int vibrationType = 0;
    private Vibrator vibrator = null;

    /**
     * Settings.System.getInt without a default throws when the key is missing; the catch then
     * leaves enabled false and vibrator null.
     */
    private HapticManager() {
        boolean hapticEnabled = false;
        Context context = AppContext.getContext();
        try {
            if (Settings.System.getInt(context.getContentResolver(), "haptic_feedback_enabled") == 1) {
                hapticEnabled = true;
            }
            this.enabled = hapticEnabled;
            if (hapticEnabled) {
                this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                this.vibrationType = SemVibration.semGetSupportedVibrationType(this.vibrator);
                Log.i("HapticManager", "HapticManager() : vibrator service is ready");
            } else {
                Log.i("HapticManager", "HapticManager() : vibrator service  is not enabled");
            }
        } catch (Exception e) {
            Log.e("HapticManager", "HapticManager() : can't initialize haptic manager, " + e.toString());
        }
    }

    public static HapticManager getInstance() {
        return HapticManagerHolder.getInstance();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void enable() {
        this.active = true;
    }

    public void disable() {
        this.active = false;
    }

    public void vibrate(int index) {
        if (!this.active) {
            return;
        }
        try {
            VibrationEffect waveform = SemVibration.semCreateWaveform(SemVibration.semGetVibrationIndex(index), -1, SemVibration.SemMagnitudeType.TYPE_TOUCH);
            if (waveform == null) {
                Log.e("HapticManager", "vibrate() : vibration effect is null ");
                return;
            }
            // Types 0 and 1 skip vibration silently, with no log; only a type above 1 reaches the
            // vibrator.
            if (this.vibrationType > 1) {
                this.vibrator.vibrate(waveform);
            }
        } catch (Exception e) {
            Log.e("HapticManager", "vibrate() : can't vibrate, " + e.toString());
        }
    }

    private static class HapticManagerHolder {
        private static final HapticManager INSTANCE = new HapticManager();

        static HapticManager getInstance() {
            return INSTANCE;
        }
    }
}
