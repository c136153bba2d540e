/*
 * Application startup that sets up process-wide state before any component runs: it stores the
 * context in AppContext, initializes preferences, registers the audio device callback, brings the
 * audio path and effects up to date, resets effects, creates the Welnetix2 manager, and then
 * subscribes to or cancels game events. AppContext is set first because components such as
 * DolbyTile read it in their own onCreate. isLevel2Disabled is a separate static query on the
 * current audio path.
 */
package com.sec.android.app.soundalive;

import android.app.Application;
import android.content.ComponentName;
import android.service.quicksettings.TileService;
import android.util.Log;

import app.welnetix.Welnetix2Manager;

import app.core.AppContext;

import app.audio.AudioPathManager;
import app.audio.EffectManager;
import app.audio.FeatureManager;
import app.audio.GameServiceManager;
import app.audio.PreferencesManager;
import app.audio.UhqUpscaler;

import audio.engine.AudioSessionEffects;

public class SoundAliveApplication extends Application {

    /** UHQ level 2 (bit and bandwidth upscaling) can't be chosen on the current output path. */
    public static boolean isLevel2Disabled() {
        // The answer is recomputed from the current audio path on each call, so it changes when
        // the output path changes.
        return !UhqUpscaler.getInstance().isModeAllowed(AudioPathManager.getInstance().getAudioPath());
    }

    /* called from the framework */

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("SoundAliveApplication", "onCreate()");

        AppContext.setContext(this);

        PreferencesManager.getInstance(this).initialize();
        Log.i("SoundAliveApplication", "onCreate() : creating preferences is done");

        String logMessage;
        AudioSessionEffects.getInstance().registerAudioDeviceCallback();
        Log.i("SoundAliveApplication", "onCreate() : registering audio device callback is done");
        if (AudioPathManager.getInstance().isAudioPathChanged()) {
            AudioPathManager.getInstance().updateAudioPath();
            EffectManager.getInstance().updateEffectsState();

            // Asks the framework to bind DolbyTile so it refreshes for the new path; this happens
            // only when the path changed.
            TileService.requestListeningState(this,
                    new ComponentName(getPackageName(), DolbyTile.class.getCanonicalName()));

            logMessage = "onCreate() : updating audio path, effects and tile is done";
        } else {
            logMessage = "onCreate() : no need to update audio path";
        }
        Log.i("SoundAliveApplication", logMessage);

        // Runs whether or not the audio path changed.
        EffectManager.getInstance().resetAllEffects();
        Log.i("SoundAliveApplication", "onCreate() : resetting unsupported effects is done");

        // create Welnetix manager object
        Welnetix2Manager.createInstance();
        Log.i("SoundAliveApplication", "onCreate() : creating welnetix2 manager is done");

        // Subscribes only when the gaming feature flag and the binding check both hold; otherwise
        // events are cancelled unless the subscription-canceled preference is already nonzero.
        if (FeatureManager.getInstance().isSupportDolbyAtmosForGaming() &&
                GameServiceManager.getInstance().isBindingNeeded()) {
            GameServiceManager.getInstance().subscribeGameEvents();
            logMessage = "onCreate() : connecting game service for subscription is done";
        } else {
            Log.i("SoundAliveApplication", "onCreate() : no need to bind game service");
            if (PreferencesManager.getInstance(this).getSubscriptionCanceled() == 0) {
                GameServiceManager.getInstance().cancelGameEvents();
                logMessage = "onCreate() : connecting game service for canceling subscription is done";
            } else {
                logMessage = "onCreate() : subscription for game service is already canceled";
            }
        }
        Log.i("SoundAliveApplication", logMessage);
    }
}
