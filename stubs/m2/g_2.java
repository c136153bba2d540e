package m2;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for the analytics library's tracker (obfuscated name): it only logs. */
public class g_2 {
    private static g_2 instance;
    private final Map<String, String> configuration;

    private g_2(Map<String, String> configuration) {
        this.configuration = configuration;
    }

    public static void e(Context context, Map<String, String> configuration) {
        instance = new g_2(configuration);
    }

    public static g_2 b() {
        return instance;
    }

    /** Enables sending after the user agreed (here: nothing to enable). */
    public void a() {
        Log.d("Analytics", "enabled " + configuration);
    }

    public void d(Map<String, String> log) {
        Log.d("Analytics", "log " + log);
    }
}
