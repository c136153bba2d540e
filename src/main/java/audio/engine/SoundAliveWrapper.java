/*
 * Drives one SemSoundAlive audio effect kept in static fields. The effect is built when the
 * singleton is first requested, rebuilt whenever it reports a native error, and released on
 * demand. Equalizer levels come from nine band values saved in preferences, from a row of one of
 * the two 81-row, nine-column tables, or from the caller. setEqualizer switches the effect on and
 * then writes all nine bands at once, while single bands and effect strength can also be set
 * directly. Most calls into the effect sit in try blocks that log failures instead of rethrowing,
 * so callers get no status back.
 */
package audio.engine;

import android.media.audiofx.SemSoundAlive;
import android.util.Log;

import app.audio.PreferencesManager;
import app.core.AppContext;

public class SoundAliveWrapper {

    /**
     * Null when creation failed or after a successful release. setStrength and release test for
     * this through checkAlive, while setEqualizer and setEqualizerBandLevel reach the null inside
     * a try block and only log it.
     */
    private static SemSoundAlive soundAlive;
    /**
     * Holds the listener attached to the current effect. createInstance replaces it after each
     * successful build and clears it when a build fails.
     */
    private static SoundAliveErrorListener errorListener;

    //9-band level rows used for modes 1, 2, 4, 5 and 6
    public final static short[][] presetLevels = new short[][]{
            {-4,-2,-2,-2,-1,2,3,2,7},
            {-4,-2,-2,-2,-1,1,3,1,8},
            {-4,-2,-1,-2,0,2,3,0,8},
            {-4,-3,-1,-1,0,1,2,0,7},
            {-5,-4,-1,0,0,1,1,0,6},
            {-6,-5,-1,0,1,1,2,0,4},
            {-7,-7,-1,0,3,3,4,0,2},
            {-7,-6,-1,0,2,3,5,0,2},
            {-7,-6,-1,0,2,3,5,0,2},
            {-3,-1,-2,-2,-1,2,2,3,6},
            {-3,-1,-2,-2,-1,1,3,1,6},
            {-3,-1,-1,-2,0,1,3,0,7},
            {-3,-2,-1,-1,0,1,2,0,6},
            {-4,-3,-1,0,0,1,1,0,5},
            {-5,-4,-1,0,1,1,2,0,3},
            {-6,-5,-1,0,3,3,4,0,1},
            {-6,-5,-1,0,2,3,5,0,1},
            {-6,-5,-1,0,2,3,5,0,1},
            {-1,0,-2,-2,-1,2,2,2,4},
            {-1,0,-1,-2,-1,1,3,1,4},
            {-1,0,-1,-2,0,2,3,0,5},
            {-1,-1,-1,-1,0,1,2,0,4},
            {-2,-2, 0, 0,0,0,1,0,3},
            {-3,-3,-1,0,1,1,2,0,1},
            {-4,-4,-1,0,3,3,4,0,-1},
            {-4,-4,-1,0,2,3,5,0,-1},
            {-4,-4,-1,0,2,3,5,0,-1},
            {0,1,-1,-2,-1,2,3,2,3},
            {0,1,-1,-2,-1,1,3,1,3},
            {0,1,-1,-1,0,1,3,0,4},
            {0,0,0,-1,0,1,2,0,3},
            {-1,-1,0,0,0,0,1,0,2},
            {-2,-2,0,0,1,1,2,0,0},
            {-3,-3,-1,0,3,3,4,0,-2},
            {-3,-3,-1,0,2,3,5,0,-2},
            {-3,-3,-1,0,2,3,5,0,-2},
            {1,2,-1,-2,-1,1,2,2,1},
            {1,2,-1,-2,-1,1,2,1,1},
            {1,2,0,-2,0,1,2,0,2},
            {1,1,0,-1,0,1,1,0,1},
            {0,0,0, 0,0,0,0,0,0},
            {-1,-1,0,0,1,1,1,0,-2},
            {-2,-2,0,0,3,2,3,0,-4},
            {-2,-2,0,0,2,2,4,0,-4},
            {-2,-2,0,0,2,2,4,0,-4},
            {2,3,0,-2,-1,0,1,2,-1},
            {2,3,0,-2,-1,0,1,1,-1},
            {2,3,0,-1,0,0,1,0,0},
            {2,2,0,-1,0,0,0,0,-1},
            {1,1,0,0,0,0,-1,0,-2},
            {1,1,0,0,1,0,0,0,-4},
            {-1,-1,0,0,3,2,2,0,-6},
            {-1,-1,0,0,2,2,3,0,-6},
            {-1,-1,0,0,2,2,3,0,-6},
            {3,4,0,-2,-1,0,1,2,-2},
            {3,4,0,-2,-1,0,1,1,-2},
            {3,4,1,-2,0,0,1,0,-1},
            {3,3,1,-1,0,0,0,0,-2},
            {2,2,1,0,0,0,-1,0,-3},
            {1,1,0,0,1,0,0,0,-5},
            {0,0,0,0,3,2,2,0,-7},
            {0,0,0,0,2,2,3,0,-7},
            {0,0,0,0,2,2,3,0,-7},
            {3,4,0,-2,-1,0,1,2,-4},
            {3,4,0,-2,-1,0,1,1,-4},
            {3,4,0,-1,0,1,1,0,-3},
            {3,3,0,0,0,0,0,0,-4},
            {2,2,0,0,0,0,-1,0,-5},
            {1,1,0,0,1,0,0,0,-7},
            {0,0,0,0,3,2,2,0,-9},
            {0,0,0,0,2,2,3,0,-9},
            {0,0,0,0,2,2,3,0,-9},
            {3,4,0,-2,-1,0,1,2,-5},
            {3,4,0,-2,-1,0,1,1,-5},
            {3,4,0,-1,0,0,1,0,-4},
            {3,3,1,-1,0,0,0,0,-5},
            {2,2,1,0,0,0,-1,0,-6},
            {1,1,0,0,1,0,0,0,-8},
            {0,0,0,0,3,2,2,0,-10},
            {0,0,0,0,2,2,3,0,-10},
            {0,0,0,0,2,2,3,0,-10}
    };
    //9-band level rows used for mode 0
    public final static short[][] modeLevels = new short[][]{
            {0,0,-1,-3,-8,-2,-1,4,9},
            {0,0,-1,-3,-6,-2,0,4,9},
            {0,0,-2,-3,-5,-1,0,3,8},
            {0,0,-2,-4,-3,-1,0,2,7},
            {0,0,-1,-6,0,1,1,0,6},
            {0,0,-1,-6,2,2,3,-1,4},
            {0,0,-1,-6,3,2,4,-2,2},
            {0,0,-1,-6,3,3,5,-3,1},
            {0,0,-1,-6,3,3,5,-3,0},
            {0,0,-1,-2,-8,-2,0,4,8},
            {0,0,-1,-2,-6,-2,0,4,8},
            {0,0,-1,-3,-4,-1,0,3,7},
            {0,0,-2,-3,-3,-1,0,2,6},
            {0,0,-2,-5,0,1,1,0,5},
            {0,0,0,-6,2,2,3,-1,3},
            {0,0,-1,-5,3,2,4,-2,1},
            {0,0,-1,-5,3,3,5,-3,0},
            {0,0,-1,-5,3,3,5,-3,-1},
            {0,0,0,0,-9,-2,0,3,6},
            {0,0,0,0,-7,-2,0,3,6},
            {0,0,0,-1,-5,-1,0,2,5},
            {0,0,-1,-2,-3,0,0,1,4},
            {0,0,-1,-3,0,0,1,0,3},
            {0,0,-1,-3,1,2,3,-1,1},
            {0,0,-1,-3,2,2,4,-2,-1},
            {0,0,-1,-3,3,3,5,-3,-2},
            {0,0,-1,-3,3,3,5,-3,-3},
            {0,0,0,1,-9,-2,0,3,5},
            {0,0,0,1,-7,-2,0,3,5},
            {0,0,0,0,-5,-1,0,2,4},
            {0,0,0,-1,-3,-1,0,1,3},
            {0,0, -1,-2,0,0,1,0,2},
            {0,0, -1,-2,1,2,3,-1,0},
            {0,0, -1,-2,2,2,4,-2,-2},
            {0,0, -1,-2,3,3,5,-3,-3},
            {0,0, -1,-2,3,3,5,-3,-4},
            {0,0,1,3,-10,-2,-1,3,3},
            {0,0,1,3,-8,-2,-1,3,3},
            {0,0,1,2,-5,-1,-1,2,2},
            {0,0,0,1,-3,-1,-1,1,1},
            {0,0,0,0,0,0,0,0,0},
            {0,0,0,0,1,1,2,-1,-2},
            {0,0,0,0,2,2,3,-2,-4},
            {0,0,0,0,3,3,4,-3,-5},
            {0,0,0,0,3,3,4,-3,-6},
            {0,0,2,5,-11,-2,-2,3,1},
            {0,0,2,5,-8,-2,-2,3,1},
            {0,0,2,4,-6,-2,-1,2,0},
            {0,0,1,3,-3,-1,-2,1,-1},
            {0,0,1,2,0,0,-1,0,-2},
            {0,0,1,2,1,1,1,-1,-4},
            {0,0,1,2,2,1,2,-2,-6},
            {0,0,1,2,3,2,3,-3,-7},
            {0,0,1,2,3,2,3,-3,-8},
            {0,0,3,6,-11,-3,-2,3,0},
            {0,0,3,6,-9,-2,-2,3,0},
            {0,0,2,5,-6,-2,-1,2,-1},
            {0,0,2,4,-4,-1,-2,1,-2},
            {0,0,1,3,0,0,-1,0,-3},
            {0,0,1,3,1,0,0,-1,-5},
            {0,0,1,3,2,1,2,-2,-7},
            {0,0,1,3,3,2,3,-3,-8},
            {0,0,1,3,3,2,3,-3,-9},
            {0,0,4,8,-14,-2,-2,3,-2},
            {0,0,4,8,-11,-2,-2,3,-2},
            {0,0,3,7,-7,-1,-2,2,-3},
            {0,0,3,6,-4,-1,-2,1,-4},
            {0,0,3,6,0,0,-1,0,-5},
            {0,0,2,5,1,0,0,-1,-7},
            {0,0,2,5,2,1,2,-2,-9},
            {0,0,2,5,3,2,3,-3,-9},
            {0,0,2,5,3,2,3,-3,-10},
            {0,0,4,9,-15,-2,-2,3,-3},
            {0,0,5,9,-11,-2,-2,3,-3},
            {0,0,4,8,-8,-1,-2,2,-4},
            {0,0,5,7,-4,-1,-2,1,-5},
            {0,0,5,7,0,0,-1,0,-6},
            {0,0,4,7,1,0,0,-1,-8},
            {0,0,3,6,2,1,2,-2,-10},
            {0,0,3,6,3,2,3,-3,-10},
            {0,0,3,6,3,2,3,-3,-10}
    };

    /**
     * Private, so the only instance is the one InstanceHolder builds, and building it also creates
     * the shared effect through createInstance.
     */
    private SoundAliveWrapper() {
        createInstance();
    }

    /**
     * The JVM initializes this holder, and so runs the constructor, only on the first get call,
     * and class initialization happens once even when several threads call getInstance at the same
     * time.
     */
    private static class InstanceHolder {
        private final static SoundAliveWrapper INSTANCE = new SoundAliveWrapper();
        static SoundAliveWrapper get() {
            return INSTANCE;
        }
    }

    public static SoundAliveWrapper getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Rebuilds the shared effect with the arguments 0 and -3. The error listener calls back into
     * this method, so a native error leads to a full rebuild. Being public and static, it can also
     * be called directly, and it changes the state that every holder of the singleton sees.
     */
    public static void createInstance() {
        // the instance being replaced is released first
        if (soundAlive != null) {
            soundAlive.release();
        }
        try {
            soundAlive = new SemSoundAlive(0, -3);
            Log.d("SoundAliveWrapper", "createSoundAliveInstance() : instance has created successfully");
        } catch (Exception e) {
            Log.e("SoundAliveWrapper", "createSoundAliveInstance() : creating instance has failed, " + e);
            // This line is needed because a throwing constructor leaves the field holding the
            // effect that was just released above, and without it later calls would use that
            // released object.
            soundAlive = null;
        }
        if (soundAlive != null) {
            errorListener = new SoundAliveErrorListener();
            soundAlive.setErrorListener(errorListener);
        } else {
            errorListener = null;
        }
    }

    /**
     * Returns false and logs when there is no effect, so callers can return early instead of
     * dereferencing null.
     */
    private boolean checkAlive() {
        if (soundAlive == null) {
            Log.e("SoundAliveWrapper", "isAlive() : SoundAlive instance is null");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Attached to each effect that createInstance builds. On a native error it rebuilds the
     * effect, which releases the failing one and attaches a fresh listener to the replacement.
     */
    public static class SoundAliveErrorListener implements SemSoundAlive.OnErrorListener {
        @Override
        public void onError() {
            Log.e("SoundAliveErrorListener", "SoundAliveErrorListener - onError() : native error has occurred");
            createInstance();
        }
    }

    //get local equalizer levels ( saved per index )
    public short[] getBandLevels(int optionIndex) {
        // Reads the saved values one band at a time for the given option index. Each int is
        // narrowed to short, which keeps only its low 16 bits.
        short[] levels = new short[9];
        for (int band = 0; band < 9; band++) {
            levels[band] = (short)
                    PreferencesManager.getInstance(AppContext.get()).getEqualizerIndex(optionIndex, band);
        }
        return levels;
    }

    //get correct level preset from arrays above
    public short[] getPresetLevels(int modeCode, int presetIndex) {
        // This fresh zeroed array is returned only on the default branch. For known modes the
        // result is the table's own row, not a copy, so writing into it changes the table for
        // later callers.
        short[] levels = new short[9];
        // presetIndex must be 0 to 80, the row count of both tables, or modes 0, 1, 2, 4, 5 and 6
        // throw ArrayIndexOutOfBoundsException. Example: mode 0 with index 4 gives
        // {0,0,-1,-6,0,1,1,0,6}, while mode 3 gives nine zeros whatever the index.
        switch (modeCode) {
            case 1:
            case 4:
            case 5:
            case 6:
            case 2:
                levels = presetLevels[presetIndex];
                break;
            case 0: {
                levels = modeLevels[presetIndex];
                break;
            }
            default: //just turn off all frequencies
                for (int band = 0; band < 9; band++) levels[band] = 0;
        }
        return levels;
    }

    //row index into the level tables for a preset
    public int getModeCode(int option) {
        // Options 1 to 4 map to rows 42, 4, 56 and 36. Every other option, including 0 and 5,
        // falls to row 40, which is all zeros in both tables.
        switch (option) {
            case 1:
                return 42;
            case 2:
                return 4;
            case 3:
                return 56;
            case 4:
                return 36;
            default:
                return 40;
        }
    }

    /**
     * Gives a readable label for log output. An unknown code yields a label that carries the raw
     * code instead of an error.
     */
    public String getPresetName(int presetCode) {
        final String presetName;
        switch (presetCode) {
            case 1:
                presetName = "pop";
                break;
            case 2:
                presetName = "classic";
                break;
            case 3:
                presetName = "jazz";
                break;
            case 4:
                presetName = "rock";
                break;
            case 5:
                presetName = "custom";
                break;
            case 0:
                presetName = "normal";
                break;
            default:
                presetName = "undefined preset, " + presetCode;
        }
        return presetName;
    }

    /**
     * Labels strength types 3 and 4 for the setStrength log, and other codes keep the raw value in
     * the label.
     */
    public String getTypeName(int typeCode) {
        final String typeName;
        switch (typeCode) {
            case 3:
                typeName = "concert hall";
                break;
            case 4:
                typeName = "surround";
                break;
            default:
                typeName = "undefined type, " + typeCode;
                break;
        }
        return typeName;
    }

    public void release() {
        // The field is cleared only after release returns normally, so a release that throws
        // leaves the old effect in place. getInstance never rebuilds the effect afterwards, so
        // createInstance must be called before the effect is used again.
        if (!checkAlive()) return;

        try {
            soundAlive.release();
            soundAlive = null;
            Log.d("SoundAliveWrapper", "release() : instance has released successfully");
        } catch(Exception e) {
            Log.e("SoundAliveWrapper", "release() : release instance has failed, " + e);
        }
    }

    public void setEqualizer(int presetArrayIndex, int localEqualizerIndex, short[] levels) {

        if (levels == null) {
            // With no caller levels, presetArrayIndex selects the table and getModeCode turns
            // localEqualizerIndex into the row. Example: presetArrayIndex 0 with
            // localEqualizerIndex 2 gives row 4 of modeLevels, and presetArrayIndex 1 with index 0
            // gives row 40, which is all zeros.
            int predefinedPresetCode = getModeCode(localEqualizerIndex);
            levels = getPresetLevels(presetArrayIndex, predefinedPresetCode);
        }

        // The effect is switched on before any level is written. If reading or changing the
        // enabled state throws, including when soundAlive is null, the method returns without
        // writing levels.
        try {
            boolean enableState = soundAlive.getEnabled();
            if (!enableState) {
                soundAlive.setEnabled(true);
            }
        } catch (Exception e) {
            Log.e("SoundAliveWrapper", "setEqualizer() : can't change enable state, " + e);
            return;
        }

        StringBuilder levelsSummary = new StringBuilder();
        // Copies into a new array, so the forced zeros for mode 0 never touch the caller's array
        // or a shared table row. levels must hold at least nine values, or the loop throws outside
        // any try block.
        short[] frequencyBands = new short[9];
        for (int band = 0; band < 9; band++) {
            if (presetArrayIndex == 0 && (band == 0 || band == 1)) {
                //the first two bands stay at 0 in mode 0
                frequencyBands[band] = 0;
            } else {
                frequencyBands[band] = levels[band];
            }
            levelsSummary.append((int) frequencyBands[band]).append(" ");
        }

        try {
            // All nine bands go to the effect in one call. A failure here is logged, and the
            // summary line below is still written.
            soundAlive.setAllBandLevels(frequencyBands);
        } catch (Exception e) {
            Log.e("SoundAliveWrapper", "setEqualizer() : can't set all band levels, " + e);
        }
        Log.i("SoundAliveWrapper", "setEqualizer() : preset is " +
                getPresetName(localEqualizerIndex) + " (" + localEqualizerIndex +
                "), levels for 9 bands are " + levelsSummary);
    }

    /**
     * Unlike setEqualizer, this applies no table lookup and no mode 0 rule: index and value are
     * narrowed to short and passed straight to the effect after enabling it. Any failure,
     * including a null effect, is only logged.
     */
    public void setEqualizerBandLevel(int index, int value) {
        try {
            boolean enableState = soundAlive.getEnabled();
            if(!enableState) {
                soundAlive.setEnabled(true);
            }
            soundAlive.setBandLevel((short)index, (short)value);
        } catch(Exception e) {
            Log.e("SoundAliveWrapper", "setEqualizerBandLevel() : can't set band level, " + e);
        }
    }

    /**
     * modeCode is the strength type labelled by getTypeName, and both arguments are narrowed to
     * short before the call.
     */
    public void setStrength(int modeCode, int level) {
        if(!checkAlive()) return;

        try {
            soundAlive.setStrength((short)modeCode, (short)level);
            Log.d("SoundAliveWrapper", "setStrength() : type is " + getTypeName(modeCode) +
                    " (" + modeCode + "), strength is " + level);
        } catch(Exception e) {
            Log.e("SoundAliveWrapper", "release() : setting strength has failed, " + e);
        }
    }

}
