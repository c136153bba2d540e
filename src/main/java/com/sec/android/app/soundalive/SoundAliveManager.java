/*
 * Routes the older screens' effect changes to EffectManager, SoundAliveWrapper and
 * PreferencesManager, always against AudioPathManager's stored path. It is a lazily created
 * singleton, and its constructor also sets the static effectHelper, which therefore happens once.
 * Of the event arguments, only onEffectValueChanged checks its own.
 */
package com.sec.android.app.soundalive;

import android.content.Context;

import app.audio.AudioPathManager;
import app.audio.EffectManager;
import app.audio.PreferencesManager;
import app.core.AppContext;
import audio.engine.SoundAliveWrapper;
import com.samsung.android.sem.SemBuild;
import com.sec.android.app.soundalive.effect.AudioEffectHelper;

/** The older screens' way to the engines: an effect (0 UHQ, 1 surround, 4 concert hall, 5 Dolby) and its value. */
public final class SoundAliveManager {
    public static AudioEffectHelper effectHelper;
    private static SoundAliveManager instance;

    private SoundAliveManager(Context context) {
        effectHelper = new AudioEffectHelper(context);
    }

    public static synchronized SoundAliveManager getInstance(Context context) {
        // Only the context from the first call is ever used; later calls' contexts are ignored.
        if (instance == null) {
            instance = new SoundAliveManager(context);
        }
        return instance;
    }

    /** Stores the value for the current path and applies it. */
    public void setEffect(int effect, int value) {
        switch (effect) {
            case 0:
                // UHQ is stored for the current path before it is applied; the other cases only
                // call EffectManager.
                PreferencesManager.getInstance(AppContext.getContext()).setUhq(AudioPathManager.getInstance().getAudioPath(), value);
                EffectManager.getInstance().applyUHQUpscaler(value);
                break;
            case 1:
                // Only value 1 turns the effect on; any other value, such as 2, turns it off.
                EffectManager.getInstance().setSurroundOnOff(value == 1);
                break;
            case 4:
                EffectManager.getInstance().setConcertHallOnOff(value == 1);
                break;
            case 5:
                EffectManager.getInstance().setDolbyAtmosMode(value);
                break;
            default:
                // Effect 2 and unknown ids are ignored.
                break;
        }
    }

    /** One equalizer band (0..8) to the engine, level -10..10. */
    public void onEffectChanged(EffectEvent event, int band, int level) {
        SoundAliveWrapper.getInstance().setEqualizerBandLevel(band, level);
    }

    /** All nine equalizer bands to the engine as the custom curve. */
    public void onEffectArrayChanged(EffectEvent event, int[] levels) {
        short[] bands = new short[levels.length];
        for (int i = 0; i < levels.length; i++) {
            // Narrowed to short; levels in -10..10 fit unchanged.
            bands[i] = (short) levels[i];
        }
        SoundAliveWrapper.getInstance().setEqualizer(AudioPathManager.getInstance().getAudioPath(), 5, bands);
    }

    /** The knobs' square position (0..80) to the engine as its equalizer curve. */
    public void onEffectValueChanged(EffectEvent event, int position) {
        // Other event kinds, and positions outside the 81-cell grid, return without touching the
        // engine.
        if (event != EffectEvent.EFFECT_SQUARE_CHANGED || position < 0 || position > 80) {
            return;
        }
        int path = AudioPathManager.getInstance().getAudioPath();
        // Sends the current path's curve for that position, so the same position gives a different
        // curve on the speaker than on the other paths.
        SoundAliveWrapper.getInstance().setEqualizer(path, 5, SoundAliveWrapper.getInstance().getPresetLevels(path, position));
    }

    /** Dolby content playing resets the Dolby settings; when it stops they come back. */
    public void setDolbyPlaybackState(boolean playing, boolean notify) {
        if (playing) {
            // The argument depends on the platform version: 1 below 140100, 0 from there on.
            EffectManager.getInstance().resetEffectSettings(SemBuild.SEM_PLATFORM_INT < 140100 ? 1 : 0);
        } else {
            EffectManager.getInstance().restoreDolbyAtmosSettings();
        }
        // Runs in both branches, after the reset or the restore, so the effects reflect the new
        // settings.
        EffectManager.getInstance().updateEffectsState();
    }
}
