/*
 * Asks the system settings search provider to re-index entries by calling its 'requestIndexing'
 * method for the authority named in the extras.
 */
package app.util;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import app.core.AppContext;

public class SettingsSearchUtil {
    private static final String TAG = "SettingsSearchUtil";

    private final static Uri settingSearchProviderUri;

    static {
        settingSearchProviderUri = Uri.parse("content://com.samsung.android.settings.intelligence.search.provider.SettingSearchProvider");
    }

    /**
     * The extras request 'nonIndexableKeys' from the given search authority. Any exception, such
     * as an unknown provider or a missing application, is logged and swallowed, so the caller
     * never sees a failure and the success log only means the call returned.
     */
    public static void requestIndexing() {
        try {
            Bundle extra = new Bundle();
            extra.putString("indexingType", "nonIndexableKeys");
            extra.putString("authority", "com.sec.android.app.soundalive.search");
            AppContext.getApplication().getContentResolver().call(settingSearchProviderUri, "requestIndexing", null, extra);
            Log.i(TAG, "requestIndexingToSettingSearchProvider() : request is successful");
        } catch (Exception e) {
            Log.e(TAG, "requestIndexingToSettingSearchProvider() : exception has occurred, " + e);
        }
    }
}
