/*
 * Reacts to changes in media output. An active-device change from the bluetooth A2DP profile
 * refreshes the effect state when a device is present. A stream-devices change for the music
 * stream is handed to a new background thread, which updates the stored path and the effects only
 * if the path actually changed. Both handlers stop early when audio effects are blocked. The
 * thread path also sets the receiver-working preference once boot-completed is set;
 * AndroidIntentReceiver clears both flags on shutdown.
 */
package com.sec.android.app.soundalive.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import app.core.AppContext;

import app.audio.EffectManager;
import app.audio.AudioPathManager;
import app.audio.PreferencesManager;

import app.util.ReceiverUtil;
import app.util.RestrictModeUtil;

public class AndroidMediaReceiver extends BroadcastReceiver {
    private void handleBluetoothDeviceChanged(BluetoothDevice device) {
        if (RestrictModeUtil.isAudioEffectsBlocked()) {
            return;
        }
        // A null device means no A2DP device is active, and the effects are left as they are.
        if (device == null) {
            Log.i("AndroidMediaReceiver", "handleBluetoothActionDeviceChanged() : audio path is not bluetooth, so do nothing");
            return;
        }
        Log.i("AndroidMediaReceiver", "handleBluetoothActionDeviceChanged() : single or dual bluetooth mode is active");
        EffectManager.getInstance().updateEffectsState();
    }

    private void handleStreamDevicesChanged() {
        Log.i("AndroidMediaReceiver", "handleStreamDevicesChangedAction() : beginning of method");
        if (RestrictModeUtil.isAudioEffectsBlocked()) {
            return;
        }
        int system_receiver_working = PreferencesManager.getInstance(AppContext.getContext()).getReceiverWorking();
        int system_boot_completed = PreferencesManager.getInstance(AppContext.getContext()).getBootCompleted(RestrictModeUtil.getMyUserId());
        // Receiver-working moves from 0 to 1 only when boot-completed is 1 for this user; any
        // other combination leaves it unchanged, and the rest of the method runs either way.
        if (system_receiver_working == 0 && system_boot_completed == 1) {
            PreferencesManager.getInstance(AppContext.getContext()).setReceiverWorking(1);
        }
        // The path is updated first, and the effect state and profile state are recomputed after
        // it. If the path has not changed, nothing is refreshed.
        if (AudioPathManager.getInstance().isAudioPathChanged()) {
            AudioPathManager.getInstance().updateAudioPath();
            EffectManager.getInstance().updateEffectsState();
            EffectManager.getInstance().updateDolbyAtmosProfileState();
            Log.i("AndroidMediaReceiver", "handleStreamDevicesChangedAction() : end of method");
            return;
        }
        Log.d("AndroidMediaReceiver", "handleStreamDevicesChangedAction() : audio path has not changed");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ReceiverUtil.isContextAndIntentValid(context, intent)) {
            String action = intent.getAction();
            if (ReceiverUtil.isActionValid(action)) {
                int i = -1;
                switch (action) {
                    case "android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED":
                        i = 1;
                        break;
                    case "android.media.STREAM_DEVICES_CHANGED_ACTION":
                        i = 0;
                        break;
                }
                switch (i) {
                    case 0:
                        // A missing stream-type extra defaults to -1, which never equals
                        // STREAM_MUSIC, so such intents are skipped just like other streams.
                        if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) != AudioManager.STREAM_MUSIC) {
                            Log.i("AndroidMediaReceiver", "onReceive() : stream type is not music, so skip to process intent");
                            return;
                        }
                        Log.d("AndroidMediaReceiver", "onReceive() : STREAM_DEVICES_CHANGED_ACTION has received");
                        Log.i("AndroidMediaReceiver", "onReceive() : beginning of thread for handleStreamDevicesChangedAction()");
                        // The work runs on a separate thread, so onReceive returns at once and the
                        // next log line can be written before the handler finishes.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handleStreamDevicesChanged();
                            }
                        }).start();
                        Log.i("AndroidMediaReceiver", "onReceive() : end of thread for handleStreamDevicesChangedAction()");
                        return;
                    case 1:
                        Log.d("AndroidMediaReceiver", "onReceive() : ACTIVE_DEVICE_CHANGED has received");
                        // The device extra is cast to BluetoothDevice; an intent without that
                        // extra reaches the handler as null.
                        handleBluetoothDeviceChanged((BluetoothDevice) intent.getExtras().get("android.bluetooth.device.extra.DEVICE"));
                        return;
                    default:
                        Log.e("AndroidMediaReceiver", "onReceive() : Undefined action, " + action);
                        return;
                }
            }
        }
    }
}
