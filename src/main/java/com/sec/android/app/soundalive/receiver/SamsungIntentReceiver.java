/*
 * Turns a set of platform broadcasts into updates of the sound effect state. onReceive maps each
 * action string to an index and then dispatches on that index. Karaoke install changes adjust a
 * stored count and the headphone-monitoring settings, and content playback changes reset or
 * restore effect settings. Emergency and dual-play changes only recompute effects. Lazy boot
 * enables or disables the tile and activity components and marks boot as completed, desktop mode
 * entry and exit refresh the tile, one action resets the equalizer preset, and a media-server
 * reboot rebuilds the engines.
 */
package com.sec.android.app.soundalive.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.service.quicksettings.TileService;
import android.util.Log;

import com.sec.android.app.soundalive.DolbyTile;
import com.sec.android.app.soundalive.activity.DolbyAtmosActivity;
import com.samsung.android.sem.SemBuild;

import app.core.AppContext;

import app.audio.AudioPathManager;
import app.audio.EffectManager;
import app.audio.LocalBroadcastManager;
import app.audio.FeatureManager;
import app.audio.KaraokeModeManager;
import app.audio.PreferencesManager;

import app.util.ReceiverUtil;
import app.util.RestrictModeUtil;
import app.util.SettingsSearchUtil;

import audio.engine.EffectController;
import audio.engine.SoundAliveWrapper;

public class SamsungIntentReceiver extends BroadcastReceiver {
    private void handleSoundAliveChanged() {
        // Resets the equalizer to preset 0, then sends local broadcast code 1 with no payload, the
        // same notification handleKaraoke sends after it changes the count.
        EffectManager.getInstance().setEqualizerPreset(0);
        LocalBroadcastManager.getInstance().sendLocalBroadcast(1, null);
    }

    private void handleDesktopMode(Context context) {
        EffectManager.getInstance().updateEffectsState();
        // requestListeningState asks the system to bind the tile service so the tile can update.
        // The broadcast that follows carries FLAG_RECEIVER_REGISTERED_ONLY, so only receivers
        // registered at runtime get it and no manifest receiver is started.
        TileService.requestListeningState(context, new ComponentName(context.getPackageName(), DolbyTile.class.getCanonicalName()));
        Intent intent = new Intent("com.sec.android.app.soundalive.dolby_tile_refresh");
        // Intent.FLAG_RECEIVER_FOREGROUND
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(intent);
    }

    private void handleDolbyPlaybackStateChanged(boolean playing) {
        Log.i("SamsungIntentReceiver", "handleDolbyContentPlaybackStateChanged() : state is " + playing);
        if (RestrictModeUtil.isAudioEffectsBlocked()) {
            return;
        }
        if (EffectManager.getInstance().isDolbyAtmosSupported()) {
            EffectManager _effectManager = EffectManager.getInstance();
            int dolbyMode = 0;
            // On playback start, mode 1 is passed on platform versions below 140100 and mode 0
            // otherwise; on stop, the saved settings are restored. A missing PLAYBACK_STATE extra
            // reads as 0 in onReceive and so counts as stopped.
            if (playing) {
                if (SemBuild.SEM_PLATFORM_INT < 140100) {
                    dolbyMode = 1;
                }
                _effectManager.resetEffectSettings(dolbyMode);
            } else {
                _effectManager.restoreDolbyAtmosSettings();
            }
            EffectManager.getInstance().updateEffectsState();
        }
    }

    /**
     * Keeps a count of installed karaoke apps in preferences. installed 1 increments it and turns
     * both monitoring settings on; installed 0 decrements it and turns them off once it reaches 0.
     * Any other value, including -1 from a missing extra, and an uninstall while the count is
     * already 0, is logged and changes nothing, so the count never drops below 0.
     */
    private void handleKaraoke(int installed) {
        if (RestrictModeUtil.isAudioEffectsBlocked()) {
            return;
        }
        int karaokeCount = PreferencesManager.getInstance(AppContext.getContext()).getKaraokeInstalled();
        Log.i("SamsungIntentReceiver", "handleIntentKaraoke() : installed is " + installed + ", count is " + karaokeCount);
        if (installed == 1) {
            karaokeCount++;
            Log.i("SamsungIntentReceiver", "handleIntentKaraoke() : new karaoke app is installed, count is " + karaokeCount);
            KaraokeModeManager.getInstance().writeHeadphoneMonitoringToGlobalSettings(1);
            KaraokeModeManager.getInstance().writeHeadphoneMonitoringToSystemSettings(1);
        } else if (installed != 0 || karaokeCount <= 0) {
            Log.e("SamsungIntentReceiver", "handleIntentKaraoke() : undefined case, installed is " + installed);
            return;
        } else {
            karaokeCount--;
            Log.i("SamsungIntentReceiver", "handleIntentKaraoke() : karaoke app is uninstalled, count is " + karaokeCount);
            // For example, an uninstall at count 2 gives 1 and leaves the settings on, while an
            // uninstall at count 1 gives 0 and writes 0 to both, which makes the search provider
            // hide the karaoke entry.
            if (karaokeCount == 0) {
                KaraokeModeManager.getInstance().writeHeadphoneMonitoringToGlobalSettings(0);
                KaraokeModeManager.getInstance().writeHeadphoneMonitoringToSystemSettings(0);
            }
        }
        // Only the increment and decrement paths reach this point; the new count is saved, and
        // re-indexing is requested only after the settings above have been written.
        PreferencesManager.getInstance(AppContext.getContext()).setKaraokeInstalled(karaokeCount);
        SettingsSearchUtil.requestIndexing();
        LocalBroadcastManager.getInstance().sendLocalBroadcast(1, null);
    }

    private void handleLazyBootComplete() {
        int state;
        int userId = RestrictModeUtil.getMyUserId();
        String packageName = AppContext.getContext().getPackageName();
        PackageManager pm = AppContext.getContext().getPackageManager();
        // enabled (1) only for the owner user on devices with dolby atmos, otherwise disabled (2)
        if (userId == 0 && FeatureManager.getInstance().isSupportDolbyAtmos()) {
            state = 1;
        } else {
            state = 2;
        }
        Log.i("SamsungIntentReceiver", "handleIntentLazyBootComplete() : state of dolby atmos component is " + state);
        ComponentName dolbyTileCn = new ComponentName(packageName, DolbyTile.class.getCanonicalName());
        ComponentName dolbyActivityMainCn = new ComponentName(packageName, DolbyAtmosActivity.class.getCanonicalName());
        // Flag 1 is PackageManager.DONT_KILL_APP, so changing the component state does not stop
        // the app. A failure is logged and the remaining boot steps still run.
        try {
            pm.setComponentEnabledSetting(dolbyTileCn, state, 1);
            pm.setComponentEnabledSetting(dolbyActivityMainCn, state, 1);
        } catch (Exception e) {
            Log.e("SamsungIntentReceiver", "handleIntentLazyBootComplete() : can't set component enabled setting, " + e);
        }
        // When no karaoke apps are counted, both monitoring settings are forced off so that they
        // agree with the stored count after boot.
        if (PreferencesManager.getInstance(AppContext.getContext()).getKaraokeInstalled() == 0) {
            KaraokeModeManager.getInstance().writeHeadphoneMonitoringToGlobalSettings(0);
            KaraokeModeManager.getInstance().writeHeadphoneMonitoringToSystemSettings(0);
        }
        SettingsSearchUtil.requestIndexing();
        // Boot-completed is set after the component, karaoke and indexing steps.
        // AndroidMediaReceiver waits for this flag before it sets receiver-working, and shutdown
        // clears it.
        PreferencesManager.getInstance(AppContext.getContext()).setBootCompleted(1, userId);
        EffectManager.getInstance().updateEffectsState();
    }

    private void handleMediaServerRebooted() {
        // Each engine is selected before its restore call: engine 1 for parameters, engine 2 for
        // the engine state. The wrapper is then released and created again, and only after that
        // are the path and effect state recomputed.
        EffectController.getInstance().selectEngine(1);
        EffectController.getInstance().restoreParameters();
        EffectController.getInstance().selectEngine(2);
        EffectController.getInstance().restoreEngine();
        SoundAliveWrapper.getInstance().release();
        SoundAliveWrapper.getInstance();
        SoundAliveWrapper.createInstance();
        AudioPathManager.getInstance().updateAudioPath();
        EffectManager.getInstance().updateEffectsState();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ReceiverUtil.isContextAndIntentValid(context, intent)) {
            String action = intent.getAction();
            if (ReceiverUtil.isActionValid(action)) {
                // i is assigned in every case, including default, so unmatched actions reach the
                // logging branch of the second switch.
                int i;
                switch (action) {
                    case "com.samsung.android.desktopmode.action.ENTER_DESKTOP_MODE":
                        i = 4;
                        break;
                    case "com.samsung.intent.action.ACTION_DOLBY_CONTENT_PLAYBACK_STATE_CHANGED":
                        i = 1;
                        break;
                    case "com.samsung.intent.action.EMERGENCY_STATE_CHANGED":
                        i = 2;
                        break;
                    case "com.samsung.intent.action.MEDIA_SERVER_REBOOTED":
                        i = 6;
                        break;
                    case "com.samsung.intent.action.LAZY_BOOT_COMPLETE":
                        i = 3;
                        break;
                    case "com.sec.samsungsound.ACTION_SOUNDALIVE_CHANGED":
                        i = 5;
                        break;
                    case "com.samsung.bluetooth.a2dp.intent.action.DUAL_PLAY_MODE_ENABLED":
                        i = 7;
                        break;
                    case "com.samsung.android.desktopmode.action.EXIT_DESKTOP_MODE":
                        i = 8;
                        break;
                    case "com.samsung.android.intent.karaoke":
                        i = 0;
                        break;
                    default:
                        i = -1;
                        break;
                }
                switch (i) {
                    case 0:
                        Log.i("SamsungIntentReceiver", "onReceive() : KARAOKE has received.");
                        // A missing installed extra gives -1, which handleKaraoke rejects.
                        handleKaraoke(intent.getIntExtra("installed", -1));
                        return;
                    case 1:
                        Log.i("SamsungIntentReceiver", "ACTION_DOLBY_CONTENT_PLAYBACK_STATE_CHANGED has received.");
                        handleDolbyPlaybackStateChanged(intent.getIntExtra("PLAYBACK_STATE", 0) == 1);
                        return;
                    case 2:
                        Log.i("SamsungIntentReceiver", "EMERGENCY_STATE_CHANGED has received.");
                        EffectManager.getInstance().updateEffectsState();
                        return;
                    case 3:
                        Log.i("SamsungIntentReceiver", "onReceive() : LAZY_BOOT_COMPLETE has received.");
                        handleLazyBootComplete();
                        return;
                    case 4:
                        Log.i("SamsungIntentReceiver", "onReceive() : ENTER_DESKTOP_MODE has received");
                        handleDesktopMode(context);
                        return;
                    case 5:
                        Log.i("SamsungIntentReceiver", "ACTION_SOUNDALIVE_CHANGED has received.");
                        handleSoundAliveChanged();
                        return;
                    case 6:
                        Log.i("SamsungIntentReceiver", "MEDIA_SERVER_REBOOTED has received.");
                        handleMediaServerRebooted();
                        return;
                    case 7:
                        Log.i("SamsungIntentReceiver", "DUAL_PLAY_MODE_ENABLED has received.");
                        EffectManager.getInstance().updateEffectsState();
                        return;
                    case 8:
                        Log.i("SamsungIntentReceiver", "onReceive() : EXIT_DESKTOP_MODE has received");
                        handleDesktopMode(context);
                        return;
                    default:
                        Log.e("SamsungIntentReceiver", "Undefined action : " + action);
                        return;
                }
            }
        }
    }
}
