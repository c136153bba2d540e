package com.samsung.android.media;

import android.app.ActivityThread;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor's audio framework parameters ("key=value;..."): keeps what is set and
 * answers getParameters("key") with "key=value", or "" for a key never set. The audio HAL's own
 * queries answer bare values from the device's outputs: "audioParam;outDevice" the media output's
 * DEVICE_OUT_* bit, "audioParam;curDevice" "HPH" for a wired headset (else "SPK").
 */
public final class SemAudioSystem {
    private static final Map<String, String> parameters = new HashMap<>();

    private SemAudioSystem() {
    }

    public static synchronized void setParameters(String keyValuePairs) {
        for (String pair : keyValuePairs.split(";")) {
            int equals = pair.indexOf('=');
            if (equals > 0) parameters.put(pair.substring(0, equals), pair.substring(equals + 1));
        }
    }

    public static synchronized String getParameters(String key) {
        if (key.equals("audioParam;outDevice") || key.equals("audioParam;curDevice")) {
            int out = mediaOutput();
            boolean wired = (out & (AudioDeviceInfo.convertDeviceTypeToInternalDevice(AudioDeviceInfo.TYPE_WIRED_HEADSET)
                    | AudioDeviceInfo.convertDeviceTypeToInternalDevice(AudioDeviceInfo.TYPE_WIRED_HEADPHONES))) != 0;
            return key.endsWith("outDevice") ? Integer.toString(out) : wired ? "HPH" : "SPK";
        }
        String value = parameters.get(key);
        return value == null ? "" : key + "=" + value;
    }

    /** The output that media plays to; when none is routed, the first that is not the speaker, else the speaker. */
    private static int mediaOutput() {
        AudioManager audioManager = ActivityThread.currentApplication().getSystemService(AudioManager.class);
        List<AudioDeviceInfo> routed = audioManager.getAudioDevicesForAttributes(
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
        AudioDeviceInfo device = routed.isEmpty() ? null : routed.get(0);
        if (device == null) {
            for (AudioDeviceInfo output : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                if (device == null || device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) device = output;
            }
        }
        return device == null ? 0 : AudioDeviceInfo.convertDeviceTypeToInternalDevice(device.getType());
    }
}
