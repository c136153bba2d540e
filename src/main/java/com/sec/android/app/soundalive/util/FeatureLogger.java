/*
 * Records feature-usage rows in another package's content provider, but only when that provider
 * package is installed with version code 2 or higher. insertLog checks that version, then runs the
 * insert on a minimum-priority background thread so the caller does not wait on the resolver. The
 * version lookup result is cached in a static field after the first call.
 */
package com.sec.android.app.soundalive.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class FeatureLogger {
    private static final String PACKAGE_NAME = "com.sec.android.app.soundalive";
    private static final String TAG = "SoundAliveFeatureLog";

    /**
     * Null means the version has not been looked up yet; afterwards it holds the provider's
     * version code or -1.
     */
    private static Integer sVersion = null;
    private static final Uri LOGGER_URI =
            Uri.parse("content://com.samsung.android.providers.context.log.use_app_feature_survey");
    private static final String LOGGER_PACKAGE = "com.samsung.android.providers.context";

    public static void insertLog(final Context context, final String feature, final String extraVal) {
        // A missing package yields -1, so as with version 1, nothing is written.
        if (getVersionOfContextProviders(context) >= 2) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    writeLog(context, feature, extraVal);
                }
            });
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
    }

    private static void writeLog(Context context, String feature, String extraVal) {
        ContentResolver cr = context.getContentResolver();
        ContentValues row = new ContentValues();
        row.put("app_id", PACKAGE_NAME);
        row.put("feature", feature);
        row.put("extra", extraVal);
        cr.insert(LOGGER_URI, row);
        Log.d(TAG, "ContextProvider insertion operation is performed.");
    }

    private static int getVersionOfContextProviders(Context context) {
        if (sVersion != null) {
            return sVersion;
        }
        // Set before the lookup so a null context or missing package leaves -1 cached and is never
        // retried.
        sVersion = -1;

        if (context != null) {
            PackageInfo packageInfo;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(LOGGER_PACKAGE,
                        PackageManager.GET_META_DATA);
                sVersion = packageInfo.versionCode;

            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "[SW] Could not find ContextProvider");
            }
        }

        return sVersion;
    }
}
