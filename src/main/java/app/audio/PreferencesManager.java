package app.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Log;

/**
 * Wraps one SharedPreferences file. Per-device keys are prefixed with DEVICE_PREFIXES[i]. For
 * example, device 1 with SA_LIST_INDEX becomes "EAR__SA_LIST_INDEX". i must be 0–7, or the array
 * access throws.
 */
public class PreferencesManager {
    /**
     * This order defines the device index used by every per-device accessor. Reordering it maps
     * stored values to the wrong device.
     */
    public static final String[] DEVICE_PREFIXES = {"SPK__", "EAR__", "BT__", "LineOut__", "HDMI__", "SUBMIX__", "USB__", "UNKNOWN__"};
    private static Context appContext = null;
    private static volatile PreferencesManager instance = null;
    private SharedPreferences preferences = null;


    /**
     * Depends on appContext having been set by getInstance. When the user is unlocked, appContext
     * is already the device-protected context. When locked, only device-protected storage is
     * readable, so a context for it is created here. Either way the file lives in device-protected
     * storage.
     */
    private PreferencesManager() {
        UserManager userManager = (UserManager) appContext.getSystemService("user");
        if (userManager == null) {
            Log.e("PreferencesManager", "PreferencesManager() : user manager is null");
            // preferences stays null here. All getters then return their defaults and all setters
            // do nothing.
            return;
        }
        boolean isUserUnlocked = userManager.isUserUnlocked();
        Context createDeviceProtectedStorageContext= isUserUnlocked?appContext:appContext.createDeviceProtectedStorageContext();
        Log.i("PreferencesManager", "PreferencesManager() : user unlocked is " + (isUserUnlocked ? "true" : "false"));
        this.preferences = createDeviceProtectedStorageContext.getSharedPreferences("SoundAlive_Settings", 0);
    }

    public String getString(String str, String str2) {
        if (!isPreferencesAlive()) {
            return str2;
        }
        return this.preferences.getString(str, str2);
    }

    /**
     * Every accessor checks this first, so a failed construction degrades to default values
     * instead of throwing.
     */
    private boolean isPreferencesAlive() {
        if (this.preferences == null) {
            Log.e("PreferencesManager", "isSharedPreferencesAlive() : shared preferences is null");
            return false;
        }
        return true;
    }

    public void putInt(String str, int i) {
        if (!isPreferencesAlive()) {
            return;
        }
        // apply() persists asynchronously, but a read that follows already sees the new value.
        this.preferences.edit().putInt(str, i).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return isPreferencesAlive() ? this.preferences.getBoolean(key, def) : def;
    }

    public void putBoolean(String key, boolean value) {
        if (isPreferencesAlive()) {
            this.preferences.edit().putBoolean(key, value).apply();
        }
    }

    public void putString(String str, String str2) {
        if (!isPreferencesAlive()) {
            return;
        }
        this.preferences.edit().putString(str, str2).apply();
    }


    /**
     * Double-checked locking on the volatile instance. The context argument matters only on first
     * creation. On failure it returns null and caches nothing, so a later call tries again.
     */
    public static PreferencesManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferencesManager.class) {
                if (instance == null) {
                    appContext = context.getApplicationContext();
                    if (appContext == null) {
                        Log.e("PreferencesManager", "getInstance() : passed context is null");
                        return null;
                    }
                    UserManager userManager = (UserManager) appContext.getSystemService("user");
                    if (userManager == null) {
                        Log.e("PreferencesManager", "getInstance() : user manager is null");
                        return null;
                    }
                    boolean isUserUnlocked = userManager.isUserUnlocked();
                    Log.i("PreferencesManager", "getInstance() : user unlocked is " + (isUserUnlocked ? "true" : "false"));
                    if (isUserUnlocked) {
                        // Keep the preferences in device protected storage
                        appContext = appContext.createDeviceProtectedStorageContext();
                        // Migrates the file from credential-protected storage into
                        // device-protected storage. This is done only while the user is unlocked,
                        // when the source can be read.
                        appContext.moveSharedPreferencesFrom(context, "SoundAlive_Settings");
                        Log.i("PreferencesManager", "getInstance() : preferences is moved to decrypted storage");
                    }
                    instance = new PreferencesManager();
                }
            }
        }
        return instance;
    }

    public int getInt(String str, int i) {
        if (!isPreferencesAlive()) {
            return i;
        }
        return this.preferences.getInt(str, i);
    }

    public int getKaraokeInstalled() {
        return getInt("SA_GLOBAL_EFFECT_KARAOKE_INSTALLED", 0);
    }

    public int getReceiverWorking() {
        return getInt("receiver_working", 0);
    }

    public int getSpatialAudioDeviceConnected() {
        return getInt("spatial_audio_device_connected", 0);
    }

    public int getSpatialAudioMode() {
        return getInt("spatial_audio_mode", 0);
    }

    public int getSpatialAudioSwitch() {
        return getInt("spatial_audio_switch", 0);
    }

    public int getSurround(int i) {
        return getInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_SURROUND", 0);
    }

    public int getTrial() {
        return getInt("TRIAL", 0);
    }

    public int getUhqCompatible(int i) {
        // Both i and defaultModes[i] are indexed by the same device index, so the defaults array
        // must cover every device in use.
        return getInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_UHQ_COMPATIBLE", UhqUpscaler.defaultModes[i]);
    }

    public int getUhqCompatible(int i, int i2) {
        return getInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_UHQ_COMPATIBLE", i2);
    }

    public int getUhqCompatibleOld(int i, int i2) {
        return getInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_UHQ_COMPATIBLE_OLD", i2);
    }

    public int getUhq(int i) {
        return getInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_UHQ", UhqUpscaler.defaultModes[i]);
    }

    public int getUhq(int i, int i2) {
        return getInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_UHQ", i2);
    }

    public int getUhqOld(int i, int i2) {
        return getInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_UHQ_OLD", i2);
    }

    /**
     * Stores the path in the preferences file and in System settings. A failed settings write is
     * only logged, and the preference write still stands.
     */
    public void setAudioPath(int i) {
        putInt("SA_CURRENT_PATH_INDEX", i);
        try {
            Settings.System.putInt(appContext.getContentResolver(), "SOUNDALIVE_AUDIO_PATH", i);
        } catch (Exception e) {
            Log.e("PreferencesManager", "setAudioPath() : failed to set audio path to settings, " + e);
        }
    }

    /**
     * The second argument selects the key and the first is the value. For example,
     * setBootCompleted(1, 0) writes "boot_completed0" = 1.
     */
    public void setBootCompleted(int i, int i2) {
        putInt("boot_completed" + i2, i);
    }

    public void setConcertHall(int i, int i2) {
        putInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_CONCERT_HALL", i2);
    }

    public void setDefaultPanelName(String str) {
        putString("defaultpanelname", str);
    }

    public void setDefaultPanelPackage(String str) {
        putString("defaultpanelpackage", str);
    }

    /**
     * The key spelling must match getDolbyBackup exactly, or stored values are no longer found.
     */
    public void setDolbyBackup(int i, int i2) {
        putInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECR_DOLBY_BACKUP", i2);
    }

    public void setDolbyGameModeSwitch(int i, int i2) {
        putInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_DOLBY_GAME_MODE_SWITCH_PREFERENCE", i2);
    }

    public void setDolby(int i, int i2) {
        putInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_DOLBY", i2);
    }

    public void setDolbyModifiedByUser(int i, int i2) {
        putInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_DOLBY_MODIFIED_BY_USER", i2);
    }

    public void setDolbyOldBackup(int i, int i2) {
        putInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECR_DOLBY_OLD_BACKUP", i2);
    }

    public void setDolbyOld(int i, int i2) {
        putInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_DOLBY_OLD", i2);
    }

    /**
     * Removes every key, including global ones such as TRIAL and the karaoke and subscription
     * flags.
     */
    public void clear() {
        if (!isPreferencesAlive()) {
            return;
        }
        this.preferences.edit().clear().apply();
        Log.d("PreferencesManager", "clear() : preferences have cleared");
    }

    public void setEqualizerAdvancedTime(int i, int i2) {
        putInt(DEVICE_PREFIXES[i] + "equalizer_advanced_time", i2);
    }

    /**
     * Only logs. The store itself is created by getInstance.
     */
    public void initialize() {
        Log.i("PreferencesManager", "create() : preferences manager has created successfully");
    }

    public void setEqualizerAdvancedTimeOld(int i, int i2) {
        putInt(DEVICE_PREFIXES[i] + "equalizer_advanced_time_old", i2);
    }

    public int getAudioPath(int i) {
        return getInt("SA_CURRENT_PATH_INDEX", i);
    }

    public void setEqualizerAdvancedWeather(int i, int i2) {
        putInt(DEVICE_PREFIXES[i] + "equalizer_advanced_weather", i2);
    }

    public int getBootCompleted(int i) {
        return getInt("boot_completed" + i, 0);
    }

    public void setEqualizerAdvancedWeatherOld(int i, int i2) {
        putInt(DEVICE_PREFIXES[i] + "equalizer_advanced_weather_old", i2);
    }

    public int getConcertHall(int i) {
        return getInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_CONCERT_HALL", 0);
    }

    /**
     * For example, device 0 and band 3 give the key "SPK__SA_EQ_INDEX_3".
     */
    public void setEqualizerIndex(int i, int i2, int i3) {
        putInt(DEVICE_PREFIXES[i] + "SA_EQ_INDEX_" + i2, i3);
    }

    public String getDefaultPanelName(String str) {
        return getString("defaultpanelname", str);
    }

    public void setListIndex(int i, int i2) {
        putInt(DEVICE_PREFIXES[i] + "SA_LIST_INDEX", i2);
    }

    public String getDefaultPanelPackage(String str) {
        return getString("defaultpanelpackage", str);
    }

    public int getDolbyBackup(int i) {
        return getInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECR_DOLBY_BACKUP", -10);
    }

    public void setGameActive(int i) {
        putInt("SA_IS_GAME_ACTIVE", i);
    }

    /**
     * A stored value always wins. When none exists, the default is chosen by device index. Device
     * 0 defaults to 1 unless the speaker-off feature flag is set. Devices 2, 6 and 7 default to 0,
     * and all others default to 1. The key is the same one written by setDolbyGameModeSwitch.
     */
    public int getDolbyAtmosForGaming(int i) {
        int i2 = 1;
        if (i != 0) {
            if (i == 2 || i == 6 || i == 7) {
                i2 = 0;
            }
        } else {
            i2 = !FeatureManager.getInstance().isDolbyGameSpeakerOff() ? 1 : 0;
        }
        Log.i("PreferencesManager", "getDolbyAtmosForGamingSwitch() : default value is " + i2);
        return getInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_DOLBY_GAME_MODE_SWITCH_PREFERENCE", i2);
    }

    public void setSubscriptionCanceled(int i) {
        putInt("is_subscription_canceled", i);
    }

    public int getDolby(int i) {
        return getInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_DOLBY", 5);
    }

    public void setKaraokeInstalled(int i) {
        putInt("SA_GLOBAL_EFFECT_KARAOKE_INSTALLED", i);
    }

    public int getDolby(int i, int i2) {
        return getInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_DOLBY", i2);
    }

    public void setReceiverWorking(int i) {
        putInt("receiver_working", i);
    }

    public int getDolbyModifiedByUser(int i) {
        return getInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_DOLBY_MODIFIED_BY_USER", 1);
    }

    public void setSpatialAudioDeviceConnected(int i) {
        putInt("spatial_audio_device_connected", i);
    }

    public int getDolbyOldBackup(int i) {
        return getInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECR_DOLBY_OLD_BACKUP", 0);
    }

    public void setSpatialAudioMode(int i) {
        putInt("spatial_audio_mode", i);
    }

    public int getDolbyOld(int i, int i2) {
        return getInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_DOLBY_OLD", i2);
    }

    public void setSpatialAudioSwitch(int i) {
        putInt("spatial_audio_switch", i);
    }

    public int getEqualizerAdvancedTime(int i) {
        return getInt(DEVICE_PREFIXES[i] + "equalizer_advanced_time", 0);
    }

    public int getEqualizerAdvancedTime(int i, int i2) {
        return getInt(DEVICE_PREFIXES[i] + "equalizer_advanced_time", i2);
    }

    public void setSurround(int i, int i2) {
        putInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_SURROUND", i2);
    }

    public int getEqualizerAdvancedTimeOld(int i, int i2) {
        return getInt(DEVICE_PREFIXES[i] + "equalizer_advanced_time_old", i2);
    }

    public void setTrial(int i) {
        putInt("TRIAL", i);
    }

    public int getEqualizerAdvancedWeather(int i) {
        return getInt(DEVICE_PREFIXES[i] + "equalizer_advanced_weather", 0);
    }

    public void setUhqCompatible(int i, int i2) {
        putInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_UHQ_COMPATIBLE", i2);
    }

    public int getEqualizerAdvancedWeather(int i, int i2) {
        return getInt(DEVICE_PREFIXES[i] + "equalizer_advanced_weather", i2);
    }

    public void setUhqCompatibleOld(int i, int i2) {
        putInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_UHQ_COMPATIBLE_OLD", i2);
    }

    public int getEqualizerAdvancedWeatherOld(int i, int i2) {
        return getInt(DEVICE_PREFIXES[i] + "equalizer_advanced_weather_old", i2);
    }

    public void setUhq(int i, int i2) {
        putInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_UHQ", i2);
    }

    public int getEqualizerIndex(int i, int i2) {
        return getInt(DEVICE_PREFIXES[i] + "SA_EQ_INDEX_" + i2, 0);
    }

    public void setUhqOld(int i, int i2) {
        putInt(DEVICE_PREFIXES[i] + "SA_GLOBAL_EFFECT_UHQ_OLD", i2);
    }

    public int getListIndex(int i) {
        return getInt(DEVICE_PREFIXES[i] + "SA_LIST_INDEX", 0);
    }

    public int getGameActive() {
        return getInt("SA_IS_GAME_ACTIVE", 0);
    }

    public int getSubscriptionCanceled() {
        return getInt("is_subscription_canceled", 0);
    }

}
