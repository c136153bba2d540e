package android.media.audiofx;

import com.samsung.android.sem.DeviceConfig;

/**
 * Stand-in for the vendor's older SoundAlive effect (7 bands, 5 x 5 square, presets 0..5, 3D,
 * bass and clarity strengths): the newer SemSoundAlive's bands and strengths, plus the square and
 * preset that it is given.
 */
public class SoundAlive extends SemSoundAlive {
    private int squareRow = -1;
    private int squareColumn = -1;
    private short preset;

    public SoundAlive(int priority, int audioSession) {
        super(priority, audioSession);
    }

    /** Parameter 6 is the effect's state: AudioEffect.SUCCESS while it is usable. */
    public int getParameter(int param, byte[] value) {
        return AudioEffect.SUCCESS;
    }

    public void setSquarePostion(int row, int column) {
        squareRow = row;
        squareColumn = column;
    }

    public void usePreset(short preset) {
        this.preset = preset;
    }

    /** The device's speakers: two where the SoundAlive features name a stereo speaker. */
    public static class Settings {
        public int getNumberOfSpeaker() {
            return DeviceConfig.get("SEC_FLOATING_FEATURE_AUDIO_CONFIG_SOUNDALIVE_VERSION", "").contains("spk_stereo") ? 2 : 1;
        }
    }
}
