/*
 * Decides whether karaoke mode can be offered and keeps the headphone_monitoring setting in the
 * global and system settings tables. At construction it reads device support from FeatureManager
 * and scans a short list of package names, storing an installed flag in PreferencesManager when
 * any of them is present. isAvailableKaraokeMode and the two read methods both rely on that stored
 * flag, and the read methods create the setting from it when it is missing.
 */
package app.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import app.core.AppContext;

public class KaraokeModeManager {
    private boolean available;
    private Context context;
    /**
     * Checked in array order; the first installed one ends the scan.
     */
    private String[] packageNames = {"com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite"};

    private KaraokeModeManager() {
        this.available = FeatureManager.getInstance().isKaraokeSupported();
        this.context = AppContext.getContext();
        checkPreloadPackage();
    }

    /**
     * Only ever raises the stored flag to 1. When none of the packages is installed it leaves any
     * earlier value unchanged, so a flag set once stays set.
     */
    private void checkPreloadPackage() {
        PackageManager packageManager;
        try {
            packageManager = AppContext.getContext().getPackageManager();
        } catch (Exception e) {
            Log.e("KaraokeModeManager", "checkPreloadKaraokePackage() : exception has occurred, " + e);
            return;
        }
        for (String packageName : this.packageNames) {
            try {
                // getPackageInfo throws NameNotFoundException for a missing package, which the
                // catch treats as not installed before moving on to the next name.
                packageManager.getPackageInfo(packageName, 0);
                Log.i("KaraokeModeManager", "Karaoke package is installed");
                if (PreferencesManager.getInstance(AppContext.getContext()).getKaraokeInstalled() < 1) {
                    PreferencesManager.getInstance(AppContext.getContext()).setKaraokeInstalled(1);
                    return;
                }
                return;
            } catch (PackageManager.NameNotFoundException e) {
                Log.i("KaraokeModeManager", packageName + " is not installed, " + e);
            }
        }
    }

    public static KaraokeModeManager getInstance() {
        return KaraokeModeManagerHolder.getInstance();
    }

    private boolean isKaraokeInstalled() {
        return PreferencesManager.getInstance(AppContext.getContext()).getKaraokeInstalled() > 0;
    }

    /**
     * Returns true only when all three checks pass in order: device support, an audio path of 1 or
     * 6, and the stored installed flag. For example, a supported device on path 0 logs the path
     * message and returns false without looking at the flag.
     */
    public boolean isAvailableKaraokeMode() {
        String message;
        if (!this.available) {
            message = "isAvailableKaraokeMode() : this device doesn't support karaoke mode";
        } else {
            int currentPath = AudioPathManager.getInstance().getAudioPath();
            if (currentPath != 1 && currentPath != 6) {
                message = "isAvailableKaraokeMode() : karaoke mode only supports audio path, earphone or usb";
            } else if (isKaraokeInstalled()) {
                return true;
            } else {
                message = "isAvailableKaraokeMode() : karaoke packages are not installed";
            }
        }
        Log.i("KaraokeModeManager", message);
        return false;
    }

    public int readHeadphoneMonitoringFromGlobalSettings() {
        int initialValue;
        // -1 is the default for an absent key, so a stored -1 is treated the same way. The missing
        // key is then created from the installed flag (1 if installed, else 0) and written back,
        // so later reads return the stored value.
        int value = Settings.Global.getInt(this.context.getContentResolver(), "headphone_monitoring", -1);
        if (value == -1) {
            Log.i("KaraokeModeManager", "readHeadphoneMonitoringFromGlobalSettings() : key doesn't exist, so create it as value on");
            if (isKaraokeInstalled()) {
                initialValue = 1;
            } else {
                initialValue = 0;
            }
            Settings.Global.putInt(this.context.getContentResolver(), "headphone_monitoring", initialValue);
            return initialValue;
        }
        return value;
    }

    public int readHeadphoneMonitoringFromSystemSettings() {
        int initialValue;
        // Same as the global variant but against Settings.System; the two tables are read and
        // created independently of each other.
        int value = Settings.System.getInt(this.context.getContentResolver(), "headphone_monitoring", -1);
        if (value == -1) {
            Log.i("KaraokeModeManager", "readHeadphoneMonitoringFromSystemSettings() : key doesn't exist, so create it as value on");
            if (isKaraokeInstalled()) {
                initialValue = 1;
            } else {
                initialValue = 0;
            }
            Settings.System.putInt(this.context.getContentResolver(), "headphone_monitoring", initialValue);
            return initialValue;
        }
        return value;
    }

    public void writeHeadphoneMonitoringToGlobalSettings(int value) {
        Settings.Global.putInt(this.context.getContentResolver(), "headphone_monitoring", value);
    }

    public void writeHeadphoneMonitoringToSystemSettings(int value) {
        Settings.System.putInt(this.context.getContentResolver(), "headphone_monitoring", value);
    }

    private static class KaraokeModeManagerHolder {
        private static final KaraokeModeManager INSTANCE = new KaraokeModeManager();

        static KaraokeModeManager getInstance() {
            return INSTANCE;
        }
    }
}
