/*
 * Returns true only for an output (sink) device of TYPE_USB_HEADSET, so USB inputs and other USB
 * types give false.
 */
package app.util;

import android.media.AudioDeviceInfo;
import android.util.Log;

public class AudioDeviceUtil {
    private static final String TAG = "AudioDeviceUtil";

    public static boolean isUSBDevice(AudioDeviceInfo device) {
        Log.d(TAG, "isUSBDevice() : device type is " + device.getType());
        return device.isSink() && (device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET);
    }
}
