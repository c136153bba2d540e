/*
 * Reads the 'current_sec_active_themepackage' system setting, where a null value stands for the
 * default theme.
 */
package app.util;

import android.provider.Settings;
import android.util.Log;

import app.core.AppContext;

public class ThemeUtil {
    private static final String TAG = "ThemeUtil";

    public static String getActiveThemePackage() {
        String _name = "current_sec_active_themepackage";
        String temp = Settings.System.getString(AppContext.getApplication().getContentResolver(), _name);
        Log.i(TAG, temp == null ?
                "getActiveThemePackage() : default theme is active" :
                "getActiveThemePackage() : active theme package is " + temp);
        return temp;
    }

    /**
     * An empty string is not null, so an empty setting counts as a non-default theme here.
     */
    public static boolean isDefaultThemeActive() {
        return getActiveThemePackage() == null;
    }
}
