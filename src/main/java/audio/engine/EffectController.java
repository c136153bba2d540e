/*
 * Keeps per-slot enabled flags and modes in memory. Callers set them with setEnabled and setMode
 * and choose a slot with selectEngine; the restore methods then replay the selected slot through
 * AudioSessionEffects. The setters send nothing; only apply reaches the framework. Slots index the
 * arrays directly, so a slot outside 0..2 throws ArrayIndexOutOfBoundsException.
 */
package audio.engine;

import android.util.Log;

/**
 * The Dolby engine's slots, 1 = Dolby Atmos and 2 = Dolby Atmos for gaming: each keeps its enabled
 * state and mode, so that the engine can be given them again after the media server restarts.
 * Mode 8 in slot 1 means that the framework runs spatial audio on it.
 */
public class EffectController {
    private static final String TAG = "EffectController";
    private static final EffectController instance = new EffectController();

    private final boolean[] enabled = new boolean[3];
    private final int[] modes = {5, 5, 5};
    /**
     * Slot 1 stays selected until selectEngine is called.
     */
    private int selectedEngine = 1;

    public static EffectController getInstance() {
        return instance;
    }

    public void setEnabled(int slot, boolean enable) {
        enabled[slot] = enable;
    }

    public boolean isEnabled(int slot) {
        return enabled[slot];
    }

    public void setMode(int slot, int mode) {
        modes[slot] = mode;
    }

    public int getMode(int slot) {
        return modes[slot];
    }

    public void selectEngine(int slot) {
        selectedEngine = slot;
    }

    /** Gives the selected engine its mode again. */
    public void restoreParameters() {
        Log.i(TAG, "restoreParameters() : engine " + selectedEngine + ", mode " + modes[selectedEngine]);
        apply(selectedEngine);
    }

    /** Gives the selected engine its enabled state again. */
    public void restoreEngine() {
        Log.i(TAG, "restoreEngine() : engine " + selectedEngine + ", enabled " + enabled[selectedEngine]);
        apply(selectedEngine);
    }

    /**
     * Any slot other than 1 sends the gaming parameter, which carries only the enabled flag, so
     * that slot's mode is never sent.
     */
    private void apply(int slot) {
        if (slot == 1) {
            AudioSessionEffects.getInstance().setDolbyAtmos(enabled[1] ? 1 : 0, modes[1]);
        } else {
            AudioSessionEffects.getInstance().setDolbyAtmosForGaming(enabled[2] ? 1 : 0);
        }
    }
}
