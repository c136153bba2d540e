package android.media.audiofx;

/** Stand-in for the vendor's hearing-adjustment effect (Adapt Sound): keeps its gains and state. */
public class MySound {
    private int[] leftGains;
    private int[] rightGains;
    private boolean enabled;

    public MySound(int priority, int audioSession) {
    }

    public void setGain(int[] left, int[] right) {
        leftGains = left.clone();
        rightGains = right.clone();
    }

    public int setEnabled(boolean enabled) {
        this.enabled = enabled;
        return AudioEffect.SUCCESS;
    }

    public void release() {
        enabled = false;
    }
}
