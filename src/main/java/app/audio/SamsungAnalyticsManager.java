package app.audio;

import android.text.TextUtils;
import android.util.Log;

import app.core.AppContext;

import java.util.HashMap;
import java.util.Map;

public class SamsungAnalyticsManager {
    /**
     * Any exception during setup is logged and swallowed, so the singleton is always created. Each
     * send method catches its own exceptions.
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

    private boolean isEmptyScreenId(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Only called after the empty check, so str is non-null here.
     */
    private boolean isUndefinedScreen(String str) {
        return str.equals("SCREEN_UNDEFINED");
    }

    /**
     * Null, empty or "SCREEN_UNDEFINED" screen ids are rejected with a log, and nothing is sent.
     */
    public void sendScreenLog(String str) {
        if (isEmptyScreenId(str) || isUndefinedScreen(str)) {
            Log.e("SamsungAnalyticsManager", "sendLog() : screen id is invalid or undefined");
            return;
        }
        Log.i("SamsungAnalyticsManager", "sendLog() : screen id is " + str);
        try {
            m2.g_2.b().d(new m2.f_2().f(str).a());
        } catch (Exception e) {
            Log.e("SamsungAnalyticsManager", "sendLog() : failed to send log, " + e.toString());
        }
    }

    /**
     * The screen id is checked first, then the event id. The detail is not validated and is sent
     * under the key "det". Send failures are logged, not rethrown.
     */
    public void sendEventLog(String str, String str2, String str3) {
        String str4;
        if (!isEmptyScreenId(str) && !isUndefinedScreen(str)) {
            if (isEmptyScreenId(str2)) {
                str4 = "sendLog() : event id is invalid";
            } else {
                Log.i("SamsungAnalyticsManager", "sendLog() : screen id is " + str + ", event id is " + str2 + ", detail is " + str3);
                try {
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put("det", str3);
                    m2.g_2.b().d(new m2.d_2().h(str).g(str2).f(hashMap).a());
                    return;
                } catch (Exception e) {
                    Log.e("SamsungAnalyticsManager", "sendLog() : failed to send log, " + e.toString());
                    return;
                }
            }
        } else {
            str4 = "sendLog() : screen id is invalid or undefined";
        }
        Log.e("SamsungAnalyticsManager", str4);
    }

    private static class SamsungAnalyticsManagerHolder {
        private static final SamsungAnalyticsManager INSTANCE = new SamsungAnalyticsManager();

        static SamsungAnalyticsManager getInstance() {
            return INSTANCE;
        }
    }
}
