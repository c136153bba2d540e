/*
 * Puts the stored effect settings back to their defaults when a settings soft-reset broadcast
 * arrives. onReceive checks for nulls, matches that one action, and then writes default values
 * under each of the 8 AudioPath prefixes for the upscaler, the SUPPORT_DOLBY or surround effects,
 * tube amp, concert hall, list and square indexes, and nine EQ bands. Only after all the
 * preference writes does it update the effects state and, if enabled, clear the auto-mode system
 * setting. resetDolbyAtmosGaming is called only from the SUPPORT_DOLBY branch.
 */
package com.sec.android.app.soundalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import app.audio.PreferencesManager;
import app.audio.SpatialAudioManager;
import app.audio.EffectManager;

import com.sec.android.app.soundalive.utils.BuildFlags;
import com.sec.android.app.soundalive.utils.FeatureFlags;

public class SAControlPanelResetReceiver extends BroadcastReceiver {

    /**
     * Does nothing unless SUPPORT_DOLBY_GAME is on. It clears SA_IS_GAME_ACTIVE and sets the
     * game-mode switch key to 0 for prefixes 2 and 6 and to 1 for the other six.
     */
    private void resetDolbyAtmosGaming(final Context context) {
        if (FeatureFlags.SUPPORT_DOLBY_GAME) {
            Log.d("SAControlPanelResetReceiver", "resetDolbyAtmosGaming");
            final PreferencesManager sharedInstance = PreferencesManager.getInstance(context.getApplicationContext());
            sharedInstance.putInt("SA_IS_GAME_ACTIVE", 0);
            for (int i = 0; i < 8; ++i) {
                Log.i("SAControlPanelResetReceiver", "reset setting-value for Dolby Gaming for Audio path " + AudioPath.PREFIXES[i]);
                final String key = AudioPath.PREFIXES[i] + "SA_GLOBAL_EFFECT_DOLBY_GAME_MODE_SWITCH_PREFERENCE";
                switch (i) {
                    case 2:
                    case 6:
                        sharedInstance.putInt(key, 0);
                        break;
                    default:
                        sharedInstance.putInt(key, 1);
                        break;
                }
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (AudioPath.VERBOSE) {
            Log.d("SAControlPanelResetReceiver", "*****onReceive()*****");
        }

        if (context == null || intent == null) {
            if (AudioPath.DEBUG) {
                Log.e("SAControlPanelResetReceiver", "Context or intent is null. Do nothing.");
            }
            return;
        }

        final String action = intent.getAction();
        // A null action is only logged. The else branch below is skipped, so nothing is reset.
        if (action == null) {
            if (AudioPath.DEBUG) {
                Log.e("SAControlPanelResetReceiver", "action is null");
            }
        }
        else {
            if (AudioPath.DEBUG) {
                Log.d("SAControlPanelResetReceiver", "Action: " + action);
            }

            // Every other action is ignored.
            if (action.equals("com.samsung.intent.action.SETTINGS_SOFT_RESET")) {
                final PreferencesManager sharedInstance = PreferencesManager.getInstance(context.getApplicationContext());
                if (FeatureFlags.SUPPORT_UHQ_UPSCALER) {
                    try {
                        // The system setting takes the default for path index 0. A
                        // SecurityException is only logged, and the per-path preferences below are
                        // still reset.
                        Settings.System.putInt(context.getContentResolver(), "k2hd_effect", AudioPath.DEFAULT_UHQ[0]);
                    }
                    catch (SecurityException ex) {
                        Log.e("SAControlPanelResetReceiver", "Can't put the value of KEY_UHQ_UPSCALER", ex);
                    }
                    for (int i = 0; i < 8; ++i) {
                        sharedInstance.putInt(AudioPath.PREFIXES[i] + "SA_GLOBAL_EFFECT_UHQ", AudioPath.DEFAULT_UHQ[i]);
                        if (FeatureFlags.SUPPORT_UHQ_OLD) {
                            sharedInstance.putInt(AudioPath.PREFIXES[i] + "SA_GLOBAL_EFFECT_UHQ_OLD", AudioPath.DEFAULT_UHQ_OLD[i]);
                        }
                    }
                }
                // The two branches are exclusive. With SUPPORT_DOLBY each path gets 5 and 0 plus
                // the gaming reset; without it only the surround key is zeroed.
                if (FeatureFlags.SUPPORT_DOLBY) {
                    for (int j = 0; j < 8; ++j) {
                        sharedInstance.putInt(AudioPath.PREFIXES[j] + "SA_GLOBAL_EFFECT_DOLBY", 5);
                        sharedInstance.putInt(AudioPath.PREFIXES[j] + "SA_GLOBAL_EFFECT_DOLBY_OLD", 0);
                    }
                    resetDolbyAtmosGaming(context);
                }
                else {
                    for (int k = 0; k < 8; ++k) {
                        sharedInstance.putInt(AudioPath.PREFIXES[k] + "SA_GLOBAL_EFFECT_SURROUND", 0);
                    }
                }
                // For every path, the list index is set to 0, the square index to 40, and the nine
                // EQ bands SA_EQ_INDEX_0 to SA_EQ_INDEX_8 to 0. Concert hall support is read from
                // SpatialAudioManager, not FeatureFlags.
                for (int l = 0; l < 8; ++l) {
                    sharedInstance.putInt(AudioPath.PREFIXES[l] + "SA_LIST_INDEX", 0);
                    sharedInstance.putInt(AudioPath.PREFIXES[l] + "SA_SQUARE_INDEX", 40);
                    if (FeatureFlags.SUPPORT_TUBE_AMP) {
                        sharedInstance.putInt(AudioPath.PREFIXES[l] + "SA_GLOBAL_EFFECT_TUBE_AMP", 0);
                    }
                    if (SpatialAudioManager.getInstance().isConcertHallSupported()) {
                        sharedInstance.putInt(AudioPath.PREFIXES[l] + "SA_GLOBAL_EFFECT_CONCERT_HALL", 0);
                    }
                    for (int n = 0; n < 9; ++n) {
                        sharedInstance.putInt(AudioPath.PREFIXES[l] + "SA_EQ_INDEX_" + Integer.toString(n), 0);
                    }
                }
                sharedInstance.putInt("SA_CURRENT_PATH_INDEX", 0);
                sharedInstance.putInt("receiver_working", 0);

                // Runs after all the preference writes, so the effects state is updated after the
                // defaults are stored.
                EffectManager.getInstance().updateEffectsState();
                if (BuildFlags.SUPPORT_AUTO_MODE) {
                    try {
                        Settings.System.putInt(context.getContentResolver(), "soundalive_auto_mode", 0);
                    }
                    catch (SecurityException ex) {
                        Log.e("SAControlPanelResetReceiver", "Can't put the value of auto_mode", ex);
                    }
                }
            }
        }
    }
}
