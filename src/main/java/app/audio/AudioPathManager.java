/*
 * Maps the current media output device to one of eight path numbers and keeps the chosen path in
 * PreferencesManager, so that settings and effects can be kept per path. detectAudioPath asks
 * AudioSessionEffects for the device type and maps it through getPath. isAudioPathChanged compares
 * that result with the stored value, and updateAudioPath stores it. Every read and write goes
 * through PreferencesManager with the AppContext context, so AppContext must be set before any
 * call.
 */
package app.audio;

import android.media.AudioDeviceInfo;
import android.util.Log;

import app.core.AppContext;
import audio.engine.AudioSessionEffects;

/**
 * The output path that the effects are applied for: 0 speaker, 1 earphone, 2 Bluetooth, 3 line
 * out, 4 HDMI, 5 remote submix, 6 USB, 7 unknown (the order of PreferencesManager's prefixes). The
 * path in force is the stored one; the detected one replaces it through updateAudioPath.
 */
public class AudioPathManager {
    private static final String TAG = "AudioPathManager";
    /**
     * Indexed by path number, so the order must match getPath's return values: path 2, for
     * example, gives "bluetooth".
     */
    private static final String[] PATH_NAMES = {"speaker", "earphone", "bluetooth", "line out", "hdmi",
            "remote submix", "usb", "unknown"};
    private static final AudioPathManager instance = new AudioPathManager();

    public static AudioPathManager getInstance() {
        return instance;
    }

    public int getAudioPath() {
        // Default 0: while nothing is stored, the speaker is assumed.
        return getAudioPath(0);
    }

    /** The stored path, or def while none is stored. */
    public int getAudioPath(int def) {
        return PreferencesManager.getInstance(AppContext.getContext()).getAudioPath(def);
    }

    public String getAudioPathName(int path) {
        // A number outside 0..7, such as -1, gives "undefined path" instead of throwing.
        return path >= 0 && path < PATH_NAMES.length ? PATH_NAMES[path] : "undefined path";
    }

    /** The device type of the current media output. */
    public int getDeviceType() {
        return AudioSessionEffects.getInstance().getCurrentDeviceType();
    }

    public boolean isAudioPathChanged() {
        // The default -1 can never equal a detected path, which is always 0..7, so while nothing
        // is stored this always reports a change.
        return getAudioPath(-1) != detectAudioPath();
    }

    public void updateAudioPath() {
        setAudioPath(detectAudioPath());
    }

    public void setAudioPath(int path) {
        Log.i(TAG, "setAudioPath() : path is " + getAudioPathName(path) + " (" + path + ")");
        PreferencesManager.getInstance(AppContext.getContext()).setAudioPath(path);
    }

    private int detectAudioPath() {
        return getPath(getDeviceType());
    }

    /**
     * Static so that AudioSessionEffects can classify devices without the instance. Every type not
     * listed, including 0, falls to 7.
     */
    public static int getPath(int deviceType) {
        switch (deviceType) {
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return 0;
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return 1;
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
            case AudioDeviceInfo.TYPE_BLE_HEADSET:
            case AudioDeviceInfo.TYPE_BLE_SPEAKER:
                return 2;
            case AudioDeviceInfo.TYPE_LINE_ANALOG:
            case AudioDeviceInfo.TYPE_LINE_DIGITAL:
                return 3;
            case AudioDeviceInfo.TYPE_HDMI:
            case AudioDeviceInfo.TYPE_HDMI_ARC:
            case AudioDeviceInfo.TYPE_HDMI_EARC:
                return 4;
            case AudioDeviceInfo.TYPE_REMOTE_SUBMIX:
                return 5;
            case AudioDeviceInfo.TYPE_USB_HEADSET:
            case AudioDeviceInfo.TYPE_USB_DEVICE:
                return 6;
            default:
                return 7;
        }
    }
}
