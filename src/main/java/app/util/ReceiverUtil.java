/*
 * Guard checks that log and return false on bad input: an action must be non-empty, and both a
 * context and an intent must be non-null.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class ReceiverUtil {
    private static final String TAG = "ReceiverUtil";

    /**
     * TextUtils.isEmpty rejects an empty string just as it rejects null.
     */
    public static boolean isActionValid(String action) {
        if (TextUtils.isEmpty(action)) {
            Log.e(TAG, "Action is null or empty.");
            return false;
        }

        Log.i(TAG, "Action is " + action);
        return true;
    }

    public static boolean isContextAndIntentValid(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "Context or intent is null.");
            return false;
        }

        return true;
    }

}
