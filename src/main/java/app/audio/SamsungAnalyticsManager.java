/*
 * Sends screen and event logs to an analytics library that is set up once, when the singleton is
 * created. Both send methods reject an empty screen id or the value SCREEN_UNDEFINED before
 * calling the library. Any exception from the library is logged and swallowed, so callers never
 * see a failure.
 */
package app.audio;

import android.text.TextUtils;
import android.util.Log;

import app.core.AppContext;

import java.util.HashMap;
import java.util.Map;

public class SamsungAnalyticsManager {
    /**
     * A failure here is only logged and the singleton is still created; the send methods do not
     * check whether setup succeeded.
     */
    private SamsungAnalyticsManager() {
        try {
            m2.g_2.e(AppContext.getContext(), new m2.b_2().n("YOUR_TRACKING_ID").p("2.0").a());
            m2.g_2.b().a();
            Log.d("SamsungAnalyticsManager", "SamsungAnalyticsManager() : samsung analytics is initialized successfully");
        } catch (Exception e) {
            Log.e("SamsungAnalyticsManager", "SamsungAnalyticsManager() : failed to initialize samsung analytics, " + e.toString());
        }
    }

    public static SamsungAnalyticsManager getInstance() {
        return SamsungAnalyticsManagerHolder.getInstance();
    }

    /**
     * TextUtils.isEmpty is true for both null and an empty string, and sendEventLog also uses this
     * check on the event id.
     */
    private boolean isEmptyScreenId(String screenId) {
        return TextUtils.isEmpty(screenId);
    }

    /**
     * Only called after the empty check, so screenId is non-null here.
     */
    private boolean isUndefinedScreen(String screenId) {
        return screenId.equals("SCREEN_UNDEFINED");
    }

    public void sendScreenLog(String screenId) {
        if (isEmptyScreenId(screenId) || isUndefinedScreen(screenId)) {
            Log.e("SamsungAnalyticsManager", "sendLog() : screen id is invalid or undefined");
            return;
        }
        Log.i("SamsungAnalyticsManager", "sendLog() : screen id is " + screenId);
        try {
            m2.g_2.b().d(new m2.f_2().f(screenId).a());
        } catch (Exception e) {
            Log.e("SamsungAnalyticsManager", "sendLog() : failed to send log, " + e.toString());
        }
    }

    public void sendEventLog(String screenId, String eventId, String detail) {
        String error;
        // Checks run in order, screen id first and then event id, and the log is sent only when
        // both pass. detail goes in as the "det" entry without any check, so it may be null.
        if (!isEmptyScreenId(screenId) && !isUndefinedScreen(screenId)) {
            if (isEmptyScreenId(eventId)) {
                error = "sendLog() : event id is invalid";
            } else {
                Log.i("SamsungAnalyticsManager", "sendLog() : screen id is " + screenId + ", event id is " + eventId + ", detail is " + detail);
                try {
                    Map<String, String> dimensions = new HashMap<>();
                    dimensions.put("det", detail);
                    m2.g_2.b().d(new m2.d_2().h(screenId).g(eventId).f(dimensions).a());
                    return;
                } catch (Exception e) {
                    Log.e("SamsungAnalyticsManager", "sendLog() : failed to send log, " + e.toString());
                    return;
                }
            }
        } else {
            error = "sendLog() : screen id is invalid or undefined";
        }
        Log.e("SamsungAnalyticsManager", error);
    }

    private static class SamsungAnalyticsManagerHolder {
        private static final SamsungAnalyticsManager INSTANCE = new SamsungAnalyticsManager();

        static SamsungAnalyticsManager getInstance() {
            return INSTANCE;
        }
    }
}
