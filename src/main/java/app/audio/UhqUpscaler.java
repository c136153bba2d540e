/*
 * Chooses and persists the UHQ upscaler mode per audio path, indexing eight-entry tables by path
 * number (logged as speaker for 0, Bluetooth for 2), so paths outside 0 to 7 throw. Feature flags
 * fix an upscaler type at construction that decides how the adjust, off-mode and switch-level
 * methods remap modes. getMode reads the stored per-path preference, resets unexpected values to
 * the path default, then mirrors the result into the k2hd_effect system setting that
 * getSettingsEffect reads back. Both support flags start false and change only through their
 * setters.
 */
package app.audio;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import app.core.AppContext;

public class UhqUpscaler {
    public static final int defaultMode = (FeatureManager.getInstance().isUHQLevelOnly() || FeatureManager.getInstance().isUHQOnOffOnly()) ? 2 : 0;
    public static final int[] offModes = {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Paths 0, 2, 3 and 7 always default to 0; paths 1, 4, 5 and 6 take defaultMode.
     */
    public static final int[] defaultModes = {0, defaultMode, 0, 0, defaultMode, defaultMode, defaultMode, 0};
    /**
     * Every path gets 2 on a level-only device and 1 otherwise, except path 2, which gets 0 and 1
     * respectively.
     */
    public static final int[] switchLevelModes = {FeatureManager.getInstance().isUHQLevelOnly() ? 2 : 1, FeatureManager.getInstance().isUHQLevelOnly() ? 2 : 1, !FeatureManager.getInstance().isUHQLevelOnly() ? 1 : 0, FeatureManager.getInstance().isUHQLevelOnly() ? 2 : 1, FeatureManager.getInstance().isUHQLevelOnly() ? 2 : 1, FeatureManager.getInstance().isUHQLevelOnly() ? 2 : 1, FeatureManager.getInstance().isUHQLevelOnly() ? 2 : 1, FeatureManager.getInstance().isUHQLevelOnly() ? 2 : 1};
    /**
     * Path 2 drops to 0 when the device is on/off-only or level-only; every other path is 2.
     */
    public static final int[] bitUpscalingModes = {2, 2, (FeatureManager.getInstance().isUHQOnOffOnly() || FeatureManager.getInstance().isUHQLevelOnly()) ? 0 : 2, 2, 2, 2, 2, 2};
    public static final int[] bitAndBandwidthUpscalingModes = {1, 1, 1, 1, 1, 1, 1, 1};
    private boolean supportsBitUpscalingOnly = false;
    private boolean supportsUhqUpscaler = false;
    private int upscalerType = computeUpscalerType();

    private UhqUpscaler() {
    }

    public static UhqUpscaler getInstance() {
        return Holder.getInstance();
    }

    /**
     * Type 1 turns mode 2 into the bit-and-bandwidth mode. Types 3 and 4 turn mode 0 into the
     * bit-upscaling mode. Every other case passes through unchanged.
     */
    public int adjustMode(int audioPath, int mode) {
        int newMode = mode;
        if (this.upscalerType != 1) {
            if ((this.upscalerType == 3 || this.upscalerType == 4) && mode == 0) {
                // On path 2 of an on/off-only or level-only device this entry is 0, so mode 0
                // stays 0 there.
                newMode = bitUpscalingModes[audioPath];
            }
        } else if (mode == 2) {
            newMode = bitAndBandwidthUpscalingModes[audioPath];
        }
        Log.i("UHQUpscalerManager", "adjustMode() : from is " + mode + ", to is " + newMode);
        return newMode;
    }

    /**
     * Only type 2 remaps: 0 becomes the path's switch level, then a 2 on path 2 drops to 1 while
     * isUhqCompatibleBluetooth is true. For example, path 2 on a device that is not level-only
     * turns 0 into 1, while path 1 on a level-only device turns 0 into 2.
     */
    public int adjustUhqSwitchLevel(int audioPath, int mode) {
        int adjustedMode = mode;
        if (this.upscalerType == 2) {
            if (adjustedMode == 0) {
                adjustedMode = switchLevelModes[audioPath];
            }
            if (adjustedMode == 2 && audioPath == 2 && isUhqCompatibleBluetooth()) {
                adjustedMode = 1;
            }
        }
        Log.i("UHQUpscalerManager", "adjustModeUHQSwitchLevel() : from is " + mode + ", to is " + adjustedMode);
        return adjustedMode;
    }

    /**
     * Returns the raw secure setting, or -1 when it is absent or no context exists.
     */
    public int getBluetoothUhqState() {
        Context context = AppContext.getContext();
        if (context == null) {
            Log.e("UHQUpscalerManager", "getBluetoothUHQState() : context is null");
            return -1;
        }
        int bt_uhq_state = Settings.Secure.getInt(context.getContentResolver(), "bluetooth_a2dp_bt_uhq_state", -1);
        Log.i("UHQUpscalerManager", "getBluetoothUHQState() : state is " + describeUhqState(bt_uhq_state) + " (" + bt_uhq_state + ")");
        return bt_uhq_state;
    }

    public int getMode(int audioPath) {
        int currentMode;
        // Path 2 with compatible Bluetooth uses a separate preference slot, keeping that device's
        // mode apart from the ordinary one.
        if (audioPath != 2 || !isUhqCompatibleBluetooth()) {
            currentMode = PreferencesManager.getInstance(AppContext.getContext()).getUhq(audioPath, defaultModes[audioPath]);
        } else {
            currentMode = PreferencesManager.getInstance(AppContext.getContext()).getUhqCompatible(audioPath, defaultModes[audioPath]);
        }
        // Any stored value other than the default, bit-and-bandwidth or bit-upscaling mode is reset
        // to the default. On path 2, when the mode is not allowed, a stored value equal to the
        // bit-upscaling mode is also reset.
        if (isModeAllowed(audioPath) || audioPath != 2 || currentMode != bitUpscalingModes[audioPath]) {
            // Example on a device that is neither level-only nor on/off-only: path 1 accepts 0, 1
            // and 2, so a stored 3 becomes 0 and is written back to the slot picked by a fresh
            // compatibility check.
            if (currentMode != defaultModes[audioPath] && currentMode != bitAndBandwidthUpscalingModes[audioPath] && currentMode != bitUpscalingModes[audioPath]) {
                int resetMode = defaultModes[audioPath];
                if (audioPath != 2 || !isUhqCompatibleBluetooth()) {
                    PreferencesManager.getInstance(AppContext.getContext()).setUhq(audioPath, resetMode);
                    currentMode = resetMode;
                } else {
                    PreferencesManager.getInstance(AppContext.getContext()).setUhqCompatible(audioPath, resetMode);
                    currentMode = resetMode;
                }
            }
        } else {
            // Reached only on path 2 when isModeAllowed is false; there the bit-upscaling and
            // default entries are both 0, so 0 is rewritten.
            int resetMode = defaultModes[audioPath];
            if (!isUhqCompatibleBluetooth()) {
                PreferencesManager.getInstance(AppContext.getContext()).setUhq(audioPath, resetMode);
                currentMode = resetMode;
            } else {
                PreferencesManager.getInstance(AppContext.getContext()).setUhqCompatible(audioPath, resetMode);
                currentMode = resetMode;
            }
        }
        // Speaker leaves k2hd_effect untouched. Bluetooth with UHQ state 0 writes 0 while still
        // returning the stored mode; state -1 or 1 writes the stored mode.
        if (audioPath == 0) {
            Log.i("UHQUpscalerManager", "getMode() : audio path is speaker, so skip writing mode to settings db");
        } else if (audioPath == 2 && getBluetoothUhqState() == 0) {
            Log.i("UHQUpscalerManager", "getMode() : audio path is bluetooth but uhq state is off, so write off value to settings db");
            setModeToSettings(offModes[audioPath]);
        } else {
            setModeToSettings(currentMode);
        }
        return currentMode;
    }

    public int getSettingsEffect() {
        return Settings.System.getInt(AppContext.getContext().getContentResolver(), "k2hd_effect", 0);
    }

    public int getOffModeFor(int audioPath) {
        // On type 4, "off" means the bit-upscaling mode, which is 0 or 2 on path 2.
        if (this.upscalerType == 4) {
            return bitUpscalingModes[audioPath];
        }
        return offModes[audioPath];
    }

    /**
     * Type 2 reads the older preference keys, and path 2 always uses the compatible slot here,
     * unlike getMode. Other types return 1 for any path.
     */
    public int getSwitchLevel(int audioPath) {
        if (this.upscalerType == 2) {
            PreferencesManager preferences = PreferencesManager.getInstance(AppContext.getContext());
            if (audioPath == 2) {
                return preferences.getUhqCompatibleOld(audioPath, defaultModes[audioPath]);
            }
            return preferences.getUhqOld(audioPath, defaultModes[audioPath]);
        }
        return bitAndBandwidthUpscalingModes[audioPath];
    }

    public int getUpscalerType() {
        return this.upscalerType;
    }

    public boolean isModeAllowed(int audioPath) {
        return (!FeatureManager.getInstance().isUHQLevelOnly() && !FeatureManager.getInstance().isUHQOnOffOnly()) || audioPath != 2;
    }

    /**
     * This and isUhqUpscalerSupported both stay false until setSupportsBitUpscaling(true); the uhq
     * flag then decides which one is true.
     */
    public boolean isBitUpscalingOnly() {
        boolean result = false;
        if (this.supportsBitUpscalingOnly && !this.supportsUhqUpscaler) {
            result = true;
        }
        Log.i("UHQUpscalerManager", "isSupportBitUpscalingOnly() : result is " + result);
        return result;
    }

    public boolean isUhqUpscalerSupported() {
        boolean result = false;
        if (this.supportsBitUpscalingOnly && this.supportsUhqUpscaler) {
            result = true;
        }
        Log.i("UHQUpscalerManager", "isSupportUHQUpscaler() : result is " + result);
        return result;
    }

    /**
     * A missing mode setting counts as 1 but a missing support setting as 0, so without a support
     * value the result is false.
     */
    public boolean isUhqCompatibleBluetooth() {
        Context context = AppContext.getContext();
        if (context == null) {
            Log.e("UHQUpscalerManager", "isUHQCompatibleBluetooth() : context is null");
            return false;
        }
        int support = Settings.Secure.getInt(context.getContentResolver(), "bluetooth_a2dp_uhqa_support", 0);
        int mode = Settings.Secure.getInt(context.getContentResolver(), "bluetooth_a2dp_uhqa_mode", 1);
        Log.i("UHQUpscalerManager", "isUHQCompatibleBluetooth() : support is " + support + ", mode is " + mode);
        return support == 1 && mode == 1;
    }

    public void setModeToSettings(int mode) {
        Settings.System.putInt(AppContext.getContext().getContentResolver(), "k2hd_effect", mode);
        Log.i("UHQUpscalerManager", "setModeToSettings() : uhq upscaler mode is set to " + mode);
    }

    public void setSupportsBitUpscaling(boolean bitUpscalingSupported) {
        this.supportsBitUpscalingOnly = bitUpscalingSupported;
    }

    public void setSupportsUhqUpscaler(boolean uhqUpscalerSupported) {
        this.supportsUhqUpscaler = uhqUpscalerSupported;
    }

    /**
     * Initialized on the first getInstance call, so the feature flags are read and the one
     * instance is built only then.
     */
    private static class Holder {
        private static final UhqUpscaler INSTANCE = new UhqUpscaler();

        static UhqUpscaler getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Type 1 is switch alone, 2 switch plus level, 3 level alone, 4 on/off alone. Any other mix,
     * including none or all three, gives 0, under which the adjust methods return modes unchanged
     * and getOffModeFor returns 0.
     */
    private int computeUpscalerType() {
        boolean isUhqSwitchSupported = FeatureManager.getInstance().isUHQSwitchSupported();
        boolean isUhqLevelSupported = FeatureManager.getInstance().isUHQLevelSupported();
        boolean isUhqOnOffSupported = FeatureManager.getInstance().isUHQOnOffSupported();
        if (isUhqSwitchSupported && !isUhqLevelSupported && !isUhqOnOffSupported) {
            return 1;
        }
        if (isUhqSwitchSupported && isUhqLevelSupported && !isUhqOnOffSupported) {
            return 2;
        }
        if (!isUhqSwitchSupported && isUhqLevelSupported && !isUhqOnOffSupported) {
            return 3;
        }
        if (!isUhqSwitchSupported && !isUhqLevelSupported && isUhqOnOffSupported) {
            return 4;
        }
        return 0;
    }

    /**
     * Feeds only log output; any value other than 0 or 1, including -1, reads as not supported.
     */
    private String describeUhqState(int state) {
        switch (state) {
            case 0:
                return "uhq off";
            case 1:
                return "uhq on";
            default:
                return "not supported";
        }
    }
}
