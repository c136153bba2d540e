package android.media.audiofx;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's SoundAlive audio effect (9-band equalizer plus strength effects:
 * 3 = concert hall, 4 = surround). Keeps what the app sets and gives it back.
 */
public class SemSoundAlive {
    public interface OnErrorListener {
        void onError();
    }

    private boolean enabled;
    private final short[] bandLevels = new short[9];
    private final Map<Short, Short> strengths = new HashMap<>();
    private OnErrorListener errorListener;
    private boolean released;

    public SemSoundAlive(int priority, int audioSession) {
    }

    public void setErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public boolean getEnabled() {
        checkAlive();
        return enabled;
    }

    public int setEnabled(boolean enabled) {
        checkAlive();
        this.enabled = enabled;
        return 0;
    }

    public void setAllBandLevels(short[] levels) {
        checkAlive();
        System.arraycopy(levels, 0, bandLevels, 0, bandLevels.length);
    }

    public void setBandLevel(short band, short level) {
        checkAlive();
        bandLevels[band] = level;
    }

    public short getBandLevel(short band) {
        return bandLevels[band];
    }

    public void setStrength(short type, short level) {
        checkAlive();
        strengths.put(type, level);
    }

    public short getStrength(short type) {
        Short level = strengths.get(type);
        return level == null ? 0 : level;
    }

    public void release() {
        released = true;
    }

    private void checkAlive() {
        if (released) throw new IllegalStateException("released");
    }
}
