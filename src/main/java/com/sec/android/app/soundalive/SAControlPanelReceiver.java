/*
 * Keeps the audio path and effect state in step with system and app broadcasts, and stores boot
 * and feature flags through PreferencesManager. onReceive dispatches on the action string, and
 * most branches act only for user 0 outside dexMode. Stream-device changes go to a new worker
 * thread that runs handleDevicesChangedActionForMusicStream. That method switches the
 * AudioPathManager path and posts runnables to the main looper, which end in refreshUi. The static
 * context field is set on each broadcast that passes the null checks, and later steps read it.
 */
package com.sec.android.app.soundalive;

import audio.engine.SoundAliveWrapper;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import app.audio.PreferencesManager;
import app.audio.AudioPathManager;
import app.audio.EffectManager;
import app.util.RestrictModeUtil;
import app.core.AppContext;

import com.sec.android.app.soundalive.compatibility.HunControlReceiver;
import com.sec.android.app.soundalive.compatibility.SAContentProvider;
import com.sec.android.app.soundalive.effect.AudioEffectHelper;
import com.sec.android.app.soundalive.utils.FeatureFlags;

public class SAControlPanelReceiver extends BroadcastReceiver {
    /**
     * Read once when the class loads. It gates the path-settings save, the HunControl call and the
     * dual-path rebroadcast in handleDevicesChangedActionForMusicStream.
     */
    private static final boolean featureSupported = FeatureFlags.SUPPORT_UHQ_UPSCALER;
    /**
     * Holds the context from the latest onReceive and is shared by all instances.
     * DelayedPathRunnable, KaraokeRunnable and the package branch read it, so each of them depends
     * on onReceive having set it earlier in the same call.
     */
    private static Context context = null;

    /**
     * Updates the path before the effects state, so the effects update runs after the manager has
     * recomputed the path.
     */
    private void applyAudioPathReset(final Context context) {
        AudioPathManager.getInstance().updateAudioPath();
        EffectManager.getInstance().updateEffectsState();
    }

    /**
     * Runs on the StreamDevicesThread worker, not the main thread. Both device values become
     * paths. If they match, or the manager is already on the new path, only path 2 gets an effects
     * update. Example: old devices map to path 0, new devices map to path 2, and the manager is on
     * 0. The settings are saved while the manager still reports 0, the path is set to 2, the
     * effects are updated and a UI refresh is posted.
     */
    final void handleDevicesChangedActionForMusicStream(final Context context, final int streamDevicesNew, final int streamDevicesOld) {
        Log.d("SAControlPanelReceiver", "handleDevicesChangedActionForMusicStream() : start");

        final int newPath = AudioPath.getPathFromDevices(streamDevicesNew);
        final int oldPath = AudioPath.getPathFromDevices(streamDevicesOld);
        // The second test covers a manager that is already on the new path, so nothing is saved or
        // switched twice.
        if (newPath == oldPath || AudioPathManager.getInstance().getAudioPath() == newPath) {
            if (newPath == 2) {
                EffectManager.getInstance().updateEffectsState();
            }
        }
        else {
            final AudioEffectHelper audioEffectHelper = new AudioEffectHelper(context);
            // Must stay before setAudioPath, because the save runs while the manager still holds
            // the old path.
            if (featureSupported && AudioEffectHelper.isEffectActive(0)) {
                AudioPathHelper.saveCurrentPathSettings(context);
            }

            AudioPathManager.getInstance().setAudioPath(newPath);
            // Runs only after the new path is set, and only when both flags are on and effect 0 is
            // active.
            if (featureSupported && FeatureFlags.supportsHunControl() && AudioEffectHelper.isEffectActive(0))
                new HunControlReceiver().onHeadsetPlugged(context);

            EffectManager.getInstance().updateEffectsState();
            EffectManager.getInstance().updateEffectsState();
            // Audio engine settings change and ui update are posted to the UI Thread
            new Handler(Looper.getMainLooper()).post(new DeviceChangedRunnable(this, context, audioEffectHelper));
        }

        // Runs for an unchanged path only. Neither device value may be exactly 16, 32 or 64, and
        // the path must be 2. The broadcast sent here comes back to onReceive, which handles it
        // through DualBtRunnable.
        if (featureSupported && oldPath == newPath) {
            if (!isCompatibleDevice(streamDevicesNew) && !isCompatibleDevice(streamDevicesOld)) {
                if (newPath == 2) {
                    context.sendBroadcast(new Intent("com.sec.android.app.soundalive.DUAL_BT_CONNECTION_CHANGED"));
                }
            }
        }

        // If either side is path 1, a UI refresh is posted 50 ms later. It reads the static
        // context, not the parameter.
        if (newPath == 1 || oldPath == 1) {
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedPathRunnable(this), 50);
        }
        Log.d("SAControlPanelReceiver", "handleDevicesChangedActionForMusicStream() : end");
    }

    /**
     * Compares exact values only. A combined value such as 48 returns false.
     */
    private boolean isCompatibleDevice(final int device) {
        return device == 16 || device == 32 || device == 64;
    }

    /**
     * The "package" data scheme is required. Package broadcasts carry the package name in their
     * data URI, and a filter with no scheme does not match intents that carry data. The package
     * branch of onReceive reads that URI.
     */
    public IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_FULLY_REMOVED");
        intentFilter.addDataScheme("package");
        return intentFilter;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Returns before the static context is overwritten, so a null broadcast keeps the previous
        // context.
        if (context == null || intent == null) {
            if (AudioPath.DEBUG) {
                Log.e("SAControlPanelReceiver", "Context or intent is null. Do nothing.");
            }
            return;
        }
        SAControlPanelReceiver.context = context;
        final String action = intent.getAction();
        if (action == null) {
            if (AudioPath.DEBUG) {
                Log.e("SAControlPanelReceiver", "action is null");
            }
            return;
        }

        Log.d("SAControlPanelReceiver", "action is " + action);
        // The user id and dexMode are read once and shared by all branches below.
        final int semGetMyUserId = UserHandle.myUserId();
        Log.d("SAControlPanelReceiver", "user id is " + semGetMyUserId);
        final boolean dexMode = RestrictModeUtil.isDexMode();
        Log.d("SAControlPanelReceiver", "dex mode is " + dexMode);
        final Context appContext = AppContext.getContext();
        // A null app context drops every action here, even though only SET_EFFECTS_SETTING uses
        // appContext.
        if (appContext == null) {
            return;
        }

        switch (action) {
            case "android.media.STREAM_DEVICES_CHANGED_ACTION":
                // Acts only for user 0, outside dexMode, and for the music stream. A missing
                // stream-type extra defaults to -1 and is rejected.
                if (semGetMyUserId == 0) {
                    if (dexMode) {
                        return;
                    }
                    if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) != AudioManager.STREAM_MUSIC) {
                        return;
                    }

                    final PreferencesManager sharedInstance = PreferencesManager.getInstance(context);
                    // Since the user is 0 here, the key read is "boot_completed0".
                    // receiver_working becomes 1 only when it is still 0 and that boot flag is 1.
                    if (sharedInstance.getInt("receiver_working", 0) == 0) {
                        if (sharedInstance.getInt("boot_completed" + semGetMyUserId, 0) == 1) {
                            sharedInstance.putInt("receiver_working", 1);
                        }
                    }
                    // Both extras default to 2, so if both are missing the two values are equal
                    // and no path switch happens.
                    final int newDevices = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_DEVICES", 2);
                    final int previousDevices = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_DEVICES", 2);
                    Log.d("SAControlPanelReceiver", "STREAM_DEVICES_CHANGED_ACTION  New Path : " + newDevices + ", Old Path : " + previousDevices);
                    // Moves the device handling off the receiver's thread. Each broadcast starts
                    // its own thread.
                    new Thread(new StreamDevicesThread(this, context, newDevices, previousDevices)).start();
                    Log.d("SAControlPanelReceiver", "STREAM_DEVICES_CHANGED_ACTION thread end");
                    break;
                }
                // Other users fall through here and nothing happens.
                break;
            case "android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED":
                Log.d("SAControlPanelReceiver", "BT_ACTIVE_DEVICE_CHANGED");
                EffectManager.getInstance().updateEffectsState();
                break;
            case "com.samsung.bluetooth.a2dp.intent.action.DUAL_PLAY_MODE_ENABLED":
            case "com.sec.android.app.soundalive.DUAL_BT_CONNECTION_CHANGED":
                // Both actions post a 50 ms delayed DualBtRunnable on the main looper. The app's
                // own action is the one sent from handleDevicesChangedActionForMusicStream.
                new Handler(Looper.getMainLooper()).postDelayed(new DualBtRunnable(this, context), 50);
                break;
            case "com.sec.samsungsound.ACTION_SOUNDALIVE_CHANGED":
                if (semGetMyUserId != 0) {
                    return;
                }

                // Only user 0 is handled. The manager is notified with EFFECT_DUPLICATED and -1,
                // and then the effects state is updated.
                SoundAliveManager.getInstance(context).onEffectValueChanged(EffectEvent.EFFECT_DUPLICATED, -1);
                EffectManager.getInstance().updateEffectsState();
                break;
            // Only refreshes components. The per-user boot flag is not set until BOOT_COMPLETED or
            // the dummy action arrives.
            case "android.intent.action.LOCKED_BOOT_COMPLETED":
                Log.d("SAControlPanelReceiver", "LOCKED_BOOT_COMPLETED received");
                // Update the feature components status.
                AudioPathHelper.updateFeatureComponentsState(context, semGetMyUserId);
                Log.d("SAControlPanelReceiver", "complete updateFeatureComponentsState");
                break;
            case Intent.ACTION_BOOT_COMPLETED:
            case "com.sec.android.app.soundalive.STREAM_DEVICES_CHANGED_DUMMY_ACTION":
                Log.d("SAControlPanelReceiver", "BOOT_COMPLETED/STREAM_DEVICES_CHANGED_DUMMY_ACTION received");
                // Update the feature components status.
                AudioPathHelper.updateFeatureComponentsState(context, semGetMyUserId);
                Log.d("SAControlPanelReceiver", "complete updateFeatureComponentsState");
                // The key is per user, for example "boot_completed0" for user 0. A non-zero value
                // means the settings were already loaded, so repeated boot or dummy actions load
                // them only once until shutdown clears the flag.
                final String key = "boot_completed" + semGetMyUserId;
                Log.d("SAControlPanelReceiver", "key = SAControlPanelAttributes.BOOT_COMPLETED + mUser = " + key);
                final PreferencesManager sharedInstance2 = PreferencesManager.getInstance(context);
                if (sharedInstance2.getInt(key, 0) != 0) {
                    return;
                }

                Log.d("SAControlPanelReceiver", "when is BOOT_COMPLETED, Load all setting value....");
                sharedInstance2.putInt(key, 1);
                EffectManager.getInstance().updateEffectsState();
                applyAudioPathReset(context);
                break;
            case "com.samsung.intent.action.MEDIA_SERVER_REBOOTED":
                Log.d("SAControlPanelReceiver", "when mediaserver is restarted, Load all setting value ");
                // The engine instance is released and recreated before the path reset, so the
                // reset runs after the new instance exists.
                SoundAliveWrapper.getInstance().release();
                SoundAliveWrapper.createInstance();
                applyAudioPathReset(context);
                break;
            case Intent.ACTION_SHUTDOWN:
            case "com.samsung.intent.action.EMERGENCY_STATE_CHANGED":
                // An emergency-state change is handled only for user 0 outside dexMode and updates
                // the effects first. Shutdown skips this block and runs for every user.
                if (!Intent.ACTION_SHUTDOWN.equals(action)) {
                    if (semGetMyUserId != 0 || dexMode) {
                        return;
                    }
                    EffectManager.getInstance().updateEffectsState();
                }

                final PreferencesManager sharedInstance3 = PreferencesManager.getInstance(context);
                // Clears the plain and per-user boot flags, receiver_working and TRIAL, so the
                // next boot loads the settings again.
                sharedInstance3.putInt("boot_completed", 0);
                sharedInstance3.putInt("boot_completed" + semGetMyUserId, 0);
                sharedInstance3.putInt("receiver_working", 0);
                sharedInstance3.putInt("TRIAL", 0);

                // If the path is not 0, the settings for the current path are saved when effect 0
                // is active on it, and then the path is forced to 0. The return ends the call just
                // as a break would.
                int audioPath = AudioPathManager.getInstance().getAudioPath();
                if (audioPath != 0) {
                    new AudioEffectHelper(context);
                    if (AudioEffectHelper.isEffectActiveOnPath(0, audioPath)) {
                        AudioPathHelper.saveCurrentPathSettings(context);
                    }
                    Log.d("SAControlPanelReceiver", "Device Power Off. Reset Audio Path to speaker");
                    AudioPathManager.getInstance().setAudioPath(0);
                }
                return;
            case "com.samsung.intent.action.ACTION_DOLBY_CONTENT_PLAYBACK_STATE_CHANGED":
                if (semGetMyUserId == 0) {
                    if (dexMode) {
                        return;
                    }

                    final SoundAliveManager manager = SoundAliveManager.getInstance(context);
                    final AudioEffectHelper effectHelper = SoundAliveManager.effectHelper;
                    boolean playing = false;
                    // Only acts when effect 5 is active. PLAYBACK_STATE 1 means playing. Any other
                    // value, or a missing extra, passes false.
                    if (AudioEffectHelper.isEffectActive(5)) {
                        if (intent.getIntExtra("PLAYBACK_STATE", 0) == 1) {
                            playing = true;
                        }

                        manager.setDolbyPlaybackState(playing, false);
                    }
                    return;
                }
                break;
            case AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION:
            case AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION:
                if (semGetMyUserId == 0) {
                    if (dexMode) {
                        return;
                    }

                    // With SUPPORT_EFFECT_SESSION off, opening or closing a session changes
                    // nothing.
                    if (!FeatureFlags.SUPPORT_EFFECT_SESSION) {
                        return;
                    }
                    EffectManager.getInstance().updateEffectsState();
                    break;
                }
                break;
            case "android.media.AUDIO_BECOMING_NOISY_SEC":
                if (semGetMyUserId == 0) {
                    if (dexMode) {
                        return;
                    }

                    // Resets the path and effects only while the manager is on path 2.
                    if (AudioPathManager.getInstance().getAudioPath() == 2) {
                        // Disconnect observed for AUDIO_BECOMING_NOISY event.
                        Log.d("SAControlPanelReceiver", "Audio Becoming Noisy");
                        applyAudioPathReset(context);
                    }
                }
                break;
            case "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED":
                if (semGetMyUserId == 0) {
                    if (dexMode) {
                        return;
                    }

                    // A missing state extra defaults to 0.
                    final int intExtra = intent.getIntExtra("android.bluetooth.adapter.extra.CONNECTION_STATE", 0);
                    Log.d("SAControlPanelReceiver", "Bluetooth Adapter State: " + intExtra);
                    int currentPath = AudioPathManager.getInstance().getAudioPath();
                    // Resets only when the state and the path disagree: path 2 with state 0, or
                    // any other path with state 2. Path 2 with state 2 does nothing.
                    if (currentPath == 2 && intExtra == 0 || currentPath != 2 && intExtra == 2) {
                        applyAudioPathReset(context);
                    }
                }
                break;
            case "com.samsung.android.intent.karaoke":
                if (semGetMyUserId == 0) {
                    Log.d("SAControlPanelReceiver", "com.samsung.android.intent.karaoke received");
                    // A missing "installed" extra gives -1, so neither branch runs, but the
                    // refresh below is still posted.
                    final int intExtra = intent.getIntExtra("installed", -1);
                    // Get current karaoke set value
                    final PreferencesManager sharedInstance4 = PreferencesManager.getInstance(context);
                    // This counter tracks how many install events are still open. Install adds one
                    // and sets headphone_monitoring to 1 in both Global and System settings.
                    // Uninstall subtracts one only when the count is above 0. Example: a count of
                    // 2 becomes 1 and the setting stays on; a count of 1 becomes 0 and the setting
                    // is turned off; a count of 0 stays 0.
                    int karaokeCount = sharedInstance4.getInt("SA_GLOBAL_EFFECT_KARAOKE_INSTALLED", 0);
                    Log.d("SAControlPanelReceiver", "saved karaoke value : " + karaokeCount);
                    if (intExtra == 1) {
                        karaokeCount++;
                        Log.d("SAControlPanelReceiver", "new karaoke value on install : " + karaokeCount);
                        Settings.Global.putInt(context.getContentResolver(), "headphone_monitoring", 1);
                        Settings.System.putInt(context.getContentResolver(), "headphone_monitoring", 1);
                        sharedInstance4.putInt("SA_GLOBAL_EFFECT_KARAOKE_INSTALLED", karaokeCount);
                    }
                    else if (intExtra == 0 && karaokeCount > 0) {
                        int decreasedCount = karaokeCount - 1;
                        Log.d("SAControlPanelReceiver", "new karaoke value on un-install : " + decreasedCount);
                        if (decreasedCount == 0) {
                            Settings.Global.putInt(context.getContentResolver(), "headphone_monitoring", 0);
                            Settings.System.putInt(context.getContentResolver(), "headphone_monitoring", 0);
                        }
                        sharedInstance4.putInt("SA_GLOBAL_EFFECT_KARAOKE_INSTALLED", decreasedCount);
                    }
                    // Posted after every karaoke broadcast for user 0, whichever branch ran.
                    new Handler(Looper.getMainLooper()).postDelayed(new KaraokeRunnable(this), 50);
                }
                break;
            case "com.sec.android.app.soundalive.SET_EFFECTS_SETTING":
                if (semGetMyUserId == 0) {
                    if (dexMode) {
                        return;
                    }
                    Log.d("SAControlPanelReceiver", "com.sec.android.app.soundalive.SET_EFFECTS_SETTING");
                    // Only the first extra matched, in the order UHQ, surround, tube amp, concert
                    // hall, equalizer, then SUPPORT_DOLBY, is written, so each broadcast sets one
                    // effect. An extra whose feature flag is off falls through to the next check.
                    final ContentValues contentValues = new ContentValues();
                    Integer value;
                    String column;
                    try {
                        if (intent.hasExtra("UHQ_UPSCALER") && FeatureFlags.SUPPORT_UHQ_UPSCALER) {
                            Log.d("SAControlPanelReceiver", "effect changed is UHQ_UPSCALER");
                            final String stringExtra = intent.getStringExtra("UHQ_UPSCALER");
                            Log.d("SAControlPanelReceiver", "effectStringValue = " + stringExtra);
                            // A missing or non-numeric string makes parseInt throw
                            // NumberFormatException. The catch below then returns, so nothing is
                            // inserted for that broadcast.
                            final int level = Integer.parseInt(stringExtra);
                            Log.d("SAControlPanelReceiver", "effectValue = " + level);
                            value = level;
                            column = "UHQ_UPSCALER_LEVEL";
                        }
                        else if (intent.hasExtra("SURROUND_SOUND") && FeatureFlags.SUPPORT_SURROUND) {
                            Log.d("SAControlPanelReceiver", "effect changed is SURROUND_SOUND");
                            final String stringExtra = intent.getStringExtra("SURROUND_SOUND");
                            Log.d("SAControlPanelReceiver", "effectStringValue = " + stringExtra);
                            final int level = Integer.parseInt(stringExtra);
                            Log.d("SAControlPanelReceiver", "effectValue = " + level);
                            value = level;
                            column = "SOUND_ALIVE_EFFECT";
                        }
                        else if (intent.hasExtra("TUBE_AMP_PRO") && FeatureFlags.SUPPORT_TUBE_AMP) {
                            Log.d("SAControlPanelReceiver", "effect changed is TUBE_AMP_PRO");
                            final String stringExtra = intent.getStringExtra("TUBE_AMP_PRO");
                            Log.d("SAControlPanelReceiver", "effectStringValue = " + stringExtra);
                            final int level = Integer.parseInt(stringExtra);
                            Log.d("SAControlPanelReceiver", "effectValue = " + level);
                            value = level;
                            column = "TUBE_AMP_EFFECT";
                        }
                        else if (intent.hasExtra("CONCERT_HALL") && FeatureFlags.SUPPORT_CONCERT_HALL) {
                            Log.d("SAControlPanelReceiver", "effect changed is CONCERT_HALL");
                            final String stringExtra = intent.getStringExtra("CONCERT_HALL");
                            Log.d("SAControlPanelReceiver", "effectStringValue = " + stringExtra);
                            final int level = Integer.parseInt(stringExtra);
                            Log.d("SAControlPanelReceiver", "effectValue = " + level);
                            value = level;
                            column = "CONCERT_HALL_EFFECT";
                        }
                        else if (intent.hasExtra("EQUALIZER") && FeatureFlags.SUPPORT_EQUALIZER) {
                            Log.d("SAControlPanelReceiver", "effect changed is EQUALIZER");
                            final String stringExtra = intent.getStringExtra("EQUALIZER");
                            Log.d("SAControlPanelReceiver", "effectStringValue = " + stringExtra);
                            // A null string becomes "", and split then gives [""]; parseInt throws
                            // on that and the catch returns. Example: "5,1,2,3" stores preset 5
                            // and bars "1,2,3".
                            final String[] split = (stringExtra != null ? stringExtra : "").split(",");
                            final int presetIndex = Integer.parseInt(split[0]);
                            Log.d("SAControlPanelReceiver", "effectValue = " + presetIndex);
                            contentValues.put("EQUALIZER_PRESET_INDEX", presetIndex);
                            // The loop joins the middle parts with commas and then appends the
                            // last one. For "5,7" the loop never runs, index stays 1 and the bars
                            // are "7". For a plain "5" only the index is stored.
                            if (presetIndex == 5 && split.length > 1) {
                                Log.d("SAControlPanelReceiver", "eq_bar length = " + split.length);
                                String barPositions = "";
                                int index;
                                for (index = 1; index < split.length - 1; index++) {
                                    barPositions = barPositions.concat(split[index]).concat(",");
                                }
                                final String eqBarPositions = barPositions.concat(split[index]);
                                Log.d("SAControlPanelReceiver", "eqBarPositions = " + eqBarPositions);
                                contentValues.put("EQ_BAR_POSITION", eqBarPositions);
                            }
                            // The equalizer values are already in contentValues, so no single
                            // column is added.
                            value = null;
                            column = null;
                        }
                        else if (intent.hasExtra("DOLBY_ATMOS") && FeatureFlags.SUPPORT_DOLBY) {
                            Log.d("SAControlPanelReceiver", "effect changed is DOLBY_ATMOS");
                            final String stringExtra = intent.getStringExtra("DOLBY_ATMOS");
                            Log.d("SAControlPanelReceiver", "effectStringValue = " + stringExtra);
                            final int dolbyLevel = Integer.parseInt(stringExtra);
                            Log.d("SAControlPanelReceiver", "effectValue = " + dolbyLevel);
                            value = dolbyLevel;
                            column = "DOLBY_ATMOS_LEVEL";
                        }
                        else {
                            value = null;
                            column = null;
                        }
                    }
                    catch (NumberFormatException ex) {
                        Log.e("SAControlPanelReceiver", "Invalid effect value", ex);
                        return;
                    }
                    if (column != null) {
                        contentValues.put(column, value);
                    }
                    // Writes to SAContentProvider only when at least one value was set. An intent
                    // with no matching extra writes nothing.
                    if (contentValues.size() > 0) {
                        appContext.getContentResolver().insert(SAContentProvider.contentUri, contentValues);
                    }
                }
                break;
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_FULLY_REMOVED:
                Log.e("SAControlPanelReceiver", "Received : " + action);
                // The package name comes from the data URI's scheme-specific part. The static
                // context used here is the one stored earlier in this call.
                final String encodedSchemeSpecificPart = intent.getData().getEncodedSchemeSpecificPart();
                final PreferencesManager sharedInstance5 = PreferencesManager.getInstance(SAControlPanelReceiver.context);
                final SoundAliveManager manager = SoundAliveManager.getInstance(SAControlPanelReceiver.context);
                // Only this one package name triggers the reset. All effects are reset, and when
                // SUPPORT_CONCERT_HALL is off, the concert hall key is zeroed for each of the 8
                // path prefixes.
                if (encodedSchemeSpecificPart.equals("com.samsung.android.soundassistant")) {
                    Log.i("SAControlPanelReceiver", "package name : com.samsung.android.soundassistant");
                    EffectManager.getInstance().resetAllEffects();
                    if (!FeatureFlags.SUPPORT_CONCERT_HALL) {
                        Log.i("SAControlPanelReceiver", "reset Concert Hall effect");
                        for (int pathIndex = 0; pathIndex < 8; ++pathIndex) {
                            sharedInstance5.putInt(AudioPath.PREFIXES[pathIndex] + "SA_GLOBAL_EFFECT_CONCERT_HALL", 0);
                            EffectManager.getInstance().updateEffectsState();
                        }
                        break;
                    }
                }
                break;
        }
    }

    /** Tells the open older screens to show the settings again. */
    static void refreshUi(Context context) {
        // Every runnable in this class ends by calling this method.
        context.sendBroadcast(new Intent("internal_SA_UI_refresh"));
    }

    /**
     * Carries the new and previous device values from onReceive to the worker thread.
     */
    static class StreamDevicesThread implements Runnable {
        private final SAControlPanelReceiver receiver;
        private final Context context;
        private final int devices;
        private final int previousDevices;

        StreamDevicesThread(SAControlPanelReceiver receiver, Context context, int devices, int previousDevices) {
            this.receiver = receiver;
            this.context = context;
            this.devices = devices;
            this.previousDevices = previousDevices;
        }

        @Override
        public void run() {
            receiver.handleDevicesChangedActionForMusicStream(context, devices, previousDevices);
        }
    }

    /**
     * Keeps only the context. Running it just sends the refresh broadcast, and the delayed-path
     * and karaoke runnables reuse it.
     */
    static class DeviceChangedRunnable implements Runnable {
        private final Context context;

        DeviceChangedRunnable(SAControlPanelReceiver receiver, Context context, AudioEffectHelper audioEffectHelper) {
            this.context = context;
        }

        @Override
        public void run() {
            refreshUi(context);
        }
    }

    /** A headset came or went: the UI once the path has settled. */
    static class DelayedPathRunnable extends DeviceChangedRunnable {
        DelayedPathRunnable(SAControlPanelReceiver receiver) {
            // The context is taken from the static field when the runnable is built, not when it
            // runs.
            super(receiver, SAControlPanelReceiver.context, null);
        }
    }

    /** Dual Bluetooth play changed: the path and effects again, then the UI. */
    static class DualBtRunnable implements Runnable {
        private final SAControlPanelReceiver receiver;
        private final Context context;

        DualBtRunnable(SAControlPanelReceiver receiver, Context context) {
            this.receiver = receiver;
            this.context = context;
        }

        @Override
        public void run() {
            // The path and effects are reset first, so the refresh broadcast is sent after that
            // update.
            receiver.applyAudioPathReset(context);
            refreshUi(context);
        }
    }

    /** A karaoke app came or went: the headphone monitoring row. */
    static class KaraokeRunnable extends DeviceChangedRunnable {
        KaraokeRunnable(SAControlPanelReceiver receiver) {
            // Like DelayedPathRunnable, this captures the static context when it is built.
            super(receiver, SAControlPanelReceiver.context, null);
        }
    }
}
