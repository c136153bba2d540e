/*
 * Handles two system broadcasts. On shutdown it clears the boot-completed and receiver-working
 * flags. Unless output is already on path 0, it also saves the current upscaler mode under the
 * current path and switches both the stored and the live path back to 0. When one specific package
 * is fully removed, it resets all effects. onReceive first maps the action string to an index and
 * then dispatches on that index.
 */
package com.sec.android.app.soundalive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.core.AppContext;

import app.audio.AudioPathManager;
import app.audio.EffectManager;
import app.audio.FeatureManager;
import app.audio.PreferencesManager;
import app.audio.UhqUpscaler;

import app.util.ReceiverUtil;
import app.util.RestrictModeUtil;

public class AndroidIntentReceiver extends BroadcastReceiver {
    private final String shutdownAction;
    private final String packageRemovedAction;

    public AndroidIntentReceiver() {
        this.shutdownAction = "android.intent.action.ACTION_SHUTDOWN";
        this.packageRemovedAction = "android.intent.action.PACKAGE_FULLY_REMOVED";
    }

    /**
     * packageName is the part after the scheme of the intent's data URI, so
     * package:com.example.app gives com.example.app. Only one exact name triggers the reset; any
     * other removal is ignored.
     */
    private void handlePackageFullyRemoved(String packageName) {
        if (packageName.equals("com.samsung.android.soundassistant")) {
            Log.i("AndroidIntentReceiver", "handleActionPackageFullyRemoved() : sound assistant is fully removed");
            EffectManager.getInstance().resetAllEffects();
        }
    }

    private void handleShutdown() {
        // With boot-completed cleared, AndroidMediaReceiver sets receiver-working again only after
        // the lazy-boot handler sets boot-completed on the next start.
        PreferencesManager.getInstance(AppContext.getContext()).setBootCompleted(0, RestrictModeUtil.getMyUserId());
        PreferencesManager.getInstance(AppContext.getContext()).setReceiverWorking(0);
        PreferencesManager.getInstance(AppContext.getContext()).setTrial(0);
        // audio path 0 is the speaker
        if (AudioPathManager.getInstance().getAudioPath() == 0) {
            Log.d("AndroidIntentReceiver", "handleActionShutdown() : audio path is already speaker");
            return;
        }
        // The upscaler mode is saved before the path is reset below, because the preference writes
        // are keyed by path and would otherwise land under path 0.
        int audioPath = AudioPathManager.getInstance().getAudioPath();
        int uhqMode = UhqUpscaler.getInstance().getSettingsEffect();
        // Path 2 with a device that the upscaler reports as compatible uses the separate
        // compatible slot; every other case, including path 2 with a non-compatible device, uses
        // the plain slot.
        if (audioPath == 2 && UhqUpscaler.getInstance().isUhqCompatibleBluetooth()) {
            PreferencesManager.getInstance(AppContext.getContext()).setUhqCompatible(audioPath, uhqMode);
        } else {
            PreferencesManager.getInstance(AppContext.getContext()).setUhq(audioPath, uhqMode);
        }
        // The mode is also kept as the old value when level control is supported and the mode
        // equals either table's entry for this path. At path 1, for instance, it must match
        // bitUpscalingModes[1] or bitAndBandwidthUpscalingModes[1].
        if (FeatureManager.getInstance().isUHQLevelSupported()
                && (uhqMode == UhqUpscaler.bitUpscalingModes[audioPath] || uhqMode == UhqUpscaler.bitAndBandwidthUpscalingModes[audioPath])) {
            PreferencesManager.getInstance(AppContext.getContext()).setUhqOld(audioPath, uhqMode);
        }
        // switch the stored and current audio path back to the speaker
        PreferencesManager.getInstance(AppContext.getContext()).setAudioPath(0);
        AudioPathManager.getInstance().setAudioPath(0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ReceiverUtil.isContextAndIntentValid(context, intent)) {
            String action = intent.getAction();
            if (ReceiverUtil.isActionValid(action)) {
                // i starts at -1, so an action the first switch does not match falls to the
                // default branch and is only logged.
                int i = -1;
                switch (action) {
                    case "android.intent.action.PACKAGE_FULLY_REMOVED":
                        i = 1;
                        break;
                    case "android.intent.action.ACTION_SHUTDOWN":
                        i = 0;
                        break;
                }
                switch (i) {
                    case 0:
                        Log.i("AndroidIntentReceiver", "onReceive() : ACTION_SHUTDOWN has received.");
                        handleShutdown();
                        return;
                    case 1:
                        Log.i("AndroidIntentReceiver", "onReceive() : PACKAGE_FULLY_REMOVED has received.");
                        handlePackageFullyRemoved(intent.getData().getEncodedSchemeSpecificPart());
                        return;
                    default:
                        Log.e("AndroidIntentReceiver", "Undefined action : " + action);
                        return;
                }
            }
        }
    }
}
