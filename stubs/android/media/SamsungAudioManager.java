package android.media;

/** Stand-in for the vendor's AudioManager helpers: getDeviceOut(n) is the n-th DEVICE_OUT_* bit (2 = speaker, 8 = A2DP). */
public final class SamsungAudioManager {
    private SamsungAudioManager() {
    }

    public static int getDeviceOut(int index) {
        return 1 << (index - 1);
    }
}
