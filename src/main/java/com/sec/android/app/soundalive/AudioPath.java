/*
 * Static constants and one mapping for callers that work with AudioSystem device bit masks. The
 * array fields hold references to the same arrays as PreferencesManager, SoundAliveWrapper and
 * UhqUpscaler, so a change made through either name is seen through both. getPathFromDevices turns
 * a mask into the same 0..7 numbering that AudioPathManager uses.
 */
package com.sec.android.app.soundalive;

import android.media.AudioSystem;

import app.audio.PreferencesManager;
import app.audio.UhqUpscaler;
import audio.engine.SoundAliveWrapper;

/**
 * The older screens' constants per output path (0 speaker .. 7 unknown). The tables are the ones
 * that the current code keeps: the settings prefixes, the equalizer curves and the UHQ modes.
 */
public final class AudioPath {
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_EQ = false;
    public static final boolean DEBUG_LOGGER = false;
    public static final boolean VERBOSE = false;

    /** Settings key prefix of each path. */
    public static final String[] PREFIXES = PreferencesManager.DEVICE_PREFIXES;

    /** Equalizer levels of the 81 knob positions, on the speaker and on the other paths. */
    public static final short[][] PATH0_EQ_PRESETS = SoundAliveWrapper.modeLevels;
    public static final short[][] SHARED_EQ_PRESETS = SoundAliveWrapper.presetLevels;

    /** k2hd_effect values of the older screens: off, level 1, level 2, defaults. */
    public static final int[] UHQ_OFF = UhqUpscaler.offModes;
    public static final int[] UHQ_MODE_1 = UhqUpscaler.bitAndBandwidthUpscalingModes;
    public static final int[] UHQ_MODE_2 = UhqUpscaler.bitUpscalingModes;
    public static final int[] DEFAULT_UHQ = UhqUpscaler.defaultModes;
    public static final int[] DEFAULT_UHQ_OLD = UhqUpscaler.defaultModes;

    private AudioPath() {
    }

    /** The path of the output devices (AudioSystem DEVICE_OUT_* bits) that music plays to. */
    public static int getPathFromDevices(int devices) {
        // Checked in priority order, so a mask with several bits takes the first match. Wired
        // headset plus speaker gives 1; the speaker bit wins only when no other listed bit is set.
        if ((devices & (AudioSystem.DEVICE_OUT_WIRED_HEADSET | AudioSystem.DEVICE_OUT_WIRED_HEADPHONE)) != 0) {
            return 1;
        } else if ((devices & (AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP | AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES
                | AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER)) != 0) {
            return 2;
        } else if ((devices & AudioSystem.DEVICE_OUT_LINE) != 0) {
            return 3;
        } else if ((devices & AudioSystem.DEVICE_OUT_HDMI) != 0) {
            return 4;
        } else if ((devices & AudioSystem.DEVICE_OUT_REMOTE_SUBMIX) != 0) {
            return 5;
        } else if ((devices & (AudioSystem.DEVICE_OUT_USB_DEVICE | AudioSystem.DEVICE_OUT_USB_HEADSET)) != 0) {
            return 6;
        } else if ((devices & AudioSystem.DEVICE_OUT_SPEAKER) != 0) {
            return 0;
        }
        // A mask of 0, or one with only unlisted bits, gives 7.
        return 7;
    }
}
