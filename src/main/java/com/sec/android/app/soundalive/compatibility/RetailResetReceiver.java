/*
 * Clears all of the app's stored preferences when a retail demo reset broadcast arrives, but only
 * on devices whose secure setting marks them as shop demo units. Null inputs and any other actions
 * are logged and ignored.
 */
package com.sec.android.app.soundalive.compatibility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import app.audio.PreferencesManager;
import com.sec.android.app.soundalive.AudioPath;

public class RetailResetReceiver extends BroadcastReceiver {
    private static final String TAG = "RetailResetReceiver";

    public static boolean isShopDemoDevice(Context context) {
        // Only a stored value of exactly 1 counts as a shop demo device; a missing setting reads
        // as 0.
        if (Settings.Secure.getInt(context.getContentResolver(), "shopdemo", 0) == 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive RetailResetReceiver");

        if (context == null || intent == null) {
            if (AudioPath.VERBOSE) {
                Log.e(TAG, "Context or intent is null. Do nothing.");
            }
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            if (AudioPath.VERBOSE) {
                Log.e(TAG, "action is null");
            }
            return;
        }
        Log.d(TAG, "Current action : " + action);

        switch (action) {
            // Both the reset-start and reset-completed broadcasts clear the preferences, so they
            // are wiped at each point of a demo reset.
            case "com.samsung.sea.rm.DEMO_RESET_STARTED":
            case "com.samsung.sea.rm.DEMO_RESET_COMPLETED":
                if (isShopDemoDevice(context)) {
                    // The application context is passed so the preference manager is built from it
                    // rather than from the receiver's short-lived context.
                    PreferencesManager.getInstance(context.getApplicationContext()).clear();
                } else {
                    Log.d(TAG, "This device isn't shop demo device!");
                }
                break;
            default:
                Log.d(TAG, "Not supported this action" + action);
                break;
        }
    }
}
