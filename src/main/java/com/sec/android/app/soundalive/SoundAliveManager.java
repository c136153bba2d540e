package com.sec.android.app.soundalive;

import android.content.Context;

import app.audio.AudioPathManager;
import app.audio.EffectManager;
import app.audio.PreferencesManager;

/** The older screens' way to the engines: an effect (0 UHQ, 1 surround, 4 concert hall, 5 Dolby) and its value. */
public final class SoundAliveManager {
    private static SoundAliveManager instance;
    private final Context context;

    private SoundAliveManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SoundAliveManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundAliveManager(context);
        }
        return instance;
    }

    /** Stores the value for the current path and applies it. */
    public void setEffect(int effect, int value) {
        switch (effect) {
            case 0:
                PreferencesManager.getInstance2(context).setUhq(AudioPathManager.getInstance().getAudioPath(), value);
                EffectManager.getInstance().applyUHQUpscaler(value);
                break;
            case 1:
                EffectManager.getInstance().setSurroundOnOff(value == 1);
                break;
            case 4:
                EffectManager.getInstance().setConcertHallOnOff(value == 1);
                break;
            case 5:
                EffectManager.getInstance().setDolbyAtmosMode(value);
                break;
            default:
                break;
        }
    }
}
