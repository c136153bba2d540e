package com.samsung.android.media;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's audio framework parameters ("key=value;..."): keeps what is set and
 * answers getParameters("key") with "key=value", or "" for a key never set.
 */
public final class SemAudioSystem {
    private static final Map<String, String> parameters = new HashMap<>();

    private SemAudioSystem() {
    }

    public static synchronized void setParameters(String keyValuePairs) {
        for (String pair : keyValuePairs.split(";")) {
            int equals = pair.indexOf('=');
            if (equals > 0) parameters.put(pair.substring(0, equals), pair.substring(equals + 1));
        }
    }

    public static synchronized String getParameters(String key) {
        String value = parameters.get(key);
        return value == null ? "" : key + "=" + value;
    }
}
