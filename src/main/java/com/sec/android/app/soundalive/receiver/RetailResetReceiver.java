/*
 * Clears all app preferences when a retail demo reset starts or completes, but only if the secure
 * setting read by isRetailMode equals 1; otherwise the broadcast is only logged.
 */
package com.sec.android.app.soundalive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import app.core.AppContext;

import app.audio.PreferencesManager;

import app.util.ReceiverUtil;

public class RetailResetReceiver extends BroadcastReceiver {
    private boolean isRetailMode(Context context) {
        // A missing setting defaults to 0, so devices without it count as not retail, and so does
        // any value other than 1.
        return Settings.Secure.getInt(context.getContentResolver(), "shopdemo", 0) == 1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ReceiverUtil.isContextAndIntentValid(context, intent)) {
            String action = intent.getAction();
            if (ReceiverUtil.isActionValid(action)) {
                switch (action) {
                    // Both the started and the completed action clear the preferences, so one full
                    // reset clears them twice.
                    case "com.samsung.sea.rm.DEMO_RESET_COMPLETED":
                    case "com.samsung.sea.rm.DEMO_RESET_STARTED":
                        Log.d("RetailResetReceiver", "onReceive() : received action is " + action);
                        if (isRetailMode(context)) {
                            Log.i("RetailResetReceiver", "onReceive() : this device is for retail mode");
                            PreferencesManager.getInstance(AppContext.getContext()).clear();
                            return;
                        }
                        Log.i("RetailResetReceiver", "onReceive() : this device is not for retail mode");
                        return;
                    default:
                        Log.e("RetailResetReceiver", "onReceive() : Undefined action, " + action);
                        return;
                }
            }
        }
    }
}
