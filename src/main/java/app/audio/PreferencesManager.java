/*
 * Stores the app's sound settings in a single SharedPreferences file kept in device-protected
 * storage, behind a lazily created singleton. getInstance prepares the context and moves the file
 * there when the user is unlocked, and the constructor opens it. Every typed getter and setter
 * then goes through getInt, getString, getBoolean or a put method, which fall back to the default
 * or do nothing when the file could not be opened. Per-device keys combine a DEVICE_PREFIXES entry
 * with a fixed suffix, and setAudioPath also writes a system setting.
 */
package app.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Log;

/**
 * Wraps one SharedPreferences file. Per-device keys are prefixed with DEVICE_PREFIXES[device].
 * For example, device 1 with SA_LIST_INDEX becomes "EAR__SA_LIST_INDEX". device must be 0–7, or
 * the array access throws.
 */
public class PreferencesManager {
    /**
     * The index is the device number passed to every per-device accessor. The order fixes which
     * stored keys each device maps to, so reordering would attach existing values to other
     * devices.
     */
    public static final String[] DEVICE_PREFIXES = {"SPK__", "EAR__", "BT__", "LineOut__", "HDMI__", "SUBMIX__", "USB__", "UNKNOWN__"};
    /**
     * Set only inside getInstance and read by the constructor and setAudioPath. After an unlocked
     * start it holds the device-protected context.
     */
    private static Context appContext = null;
    /**
     * volatile makes the unlocked first read in getInstance see a fully constructed object.
     */
    private static volatile PreferencesManager instance = null;
    /**
     * Checked by isPreferencesAlive before every access.
     */
    private SharedPreferences preferences = null;


    /**
     * Depends on appContext having been set by getInstance. When the user is unlocked, appContext
     * is already the device-protected context. When locked, only device-protected storage is
     * readable, so a context for it is created here. Either way the file lives in device-protected
     * storage.
     */
    private PreferencesManager() {
        // Returning here leaves preferences null, so every accessor then does nothing or returns
        // its default.
        UserManager userManager = (UserManager) appContext.getSystemService("user");
        if (userManager == null) {
            Log.e("PreferencesManager", "PreferencesManager() : user manager is null");
            return;
        }
        boolean isUserUnlocked = userManager.isUserUnlocked();
        Context createDeviceProtectedStorageContext= isUserUnlocked?appContext:appContext.createDeviceProtectedStorageContext();
        Log.i("PreferencesManager", "PreferencesManager() : user unlocked is " + (isUserUnlocked ? "true" : "false"));
        this.preferences = createDeviceProtectedStorageContext.getSharedPreferences("SoundAlive_Settings", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        if (!isPreferencesAlive()) {
            return defaultValue;
        }
        return this.preferences.getString(key, defaultValue);
    }

    /**
     * Logs an error on each call while preferences is null, so each accessor use in that state
     * adds one log line.
     */
    private boolean isPreferencesAlive() {
        if (this.preferences == null) {
            Log.e("PreferencesManager", "isSharedPreferencesAlive() : shared preferences is null");
            return false;
        }
        return true;
    }

    public void putInt(String key, int value) {
        if (!isPreferencesAlive()) {
            return;
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later get sees the new value without waiting.
        this.preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return isPreferencesAlive() ? this.preferences.getBoolean(key, def) : def;
    }

    public void putBoolean(String key, boolean value) {
        if (isPreferencesAlive()) {
            this.preferences.edit().putBoolean(key, value).apply();
        }
    }

    public void putString(String key, String value) {
        if (!isPreferencesAlive()) {
            return;
        }
        this.preferences.edit().putString(key, value).apply();
    }


    /**
     * Double-checked locking: only the first caller builds the instance, and later callers return
     * it without locking. When a check fails it returns null and leaves instance null, so the next
     * call tries again.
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
                        // Moves the named file from the passed context's storage into
                        // device-protected storage and removes the source, so values saved there
                        // earlier carry over.
                        appContext.moveSharedPreferencesFrom(context, "SoundAlive_Settings");
                        Log.i("PreferencesManager", "getInstance() : preferences is moved to decrypted storage");
                    }
                    instance = new PreferencesManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns defaultValue both when the key is absent and when the file is not open, so callers
     * can't tell these cases apart.
     */
    public int getInt(String key, int defaultValue) {
        if (!isPreferencesAlive()) {
            return defaultValue;
        }
        return this.preferences.getInt(key, defaultValue);
    }

    /**
     * KaraokeModeManager raises this to 1 when it finds one of its listed packages, and treats any
     * value above 0 as installed.
     */
    public int getKaraokeInstalled() {
        return getInt("SA_GLOBAL_EFFECT_KARAOKE_INSTALLED", 0);
    }

    public int getReceiverWorking() {
        return getInt("receiver_working", 0);
    }

    /**
     * The spatial audio values are global, not per device, so their keys carry no prefix.
     */
    public int getSpatialAudioDeviceConnected() {
        return getInt("spatial_audio_device_connected", 0);
    }

    public int getSpatialAudioMode() {
        return getInt("spatial_audio_mode", 0);
    }

    public int getSpatialAudioSwitch() {
        return getInt("spatial_audio_switch", 0);
    }

    /**
     * Example: device 2 reads "BT__SA_GLOBAL_EFFECT_SURROUND"; an absent key reads as 0.
     */
    public int getSurround(int device) {
        return getInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_SURROUND", 0);
    }

    public int getTrial() {
        return getInt("TRIAL", 0);
    }

    public int getUhqCompatible(int device) {
        // The key's prefix and defaultModes are indexed by the same device, so the defaults array
        // must cover every device in use.
        return getInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_UHQ_COMPATIBLE", UhqUpscaler.defaultModes[device]);
    }

    public int getUhqCompatible(int device, int defaultValue) {
        return getInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_UHQ_COMPATIBLE", defaultValue);
    }

    public int getUhqCompatibleOld(int device, int defaultValue) {
        return getInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_UHQ_COMPATIBLE_OLD", defaultValue);
    }

    /**
     * As with getUhqCompatible, the default comes from UhqUpscaler.defaultModes[device], so device
     * must also be within that array.
     */
    public int getUhq(int device) {
        return getInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_UHQ", UhqUpscaler.defaultModes[device]);
    }

    public int getUhq(int device, int defaultValue) {
        return getInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_UHQ", defaultValue);
    }

    public int getUhqOld(int device, int defaultValue) {
        return getInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_UHQ_OLD", defaultValue);
    }

    /**
     * The preference write happens first and is kept if the system setting write throws; that
     * failure is only logged.
     */
    public void setAudioPath(int path) {
        putInt("SA_CURRENT_PATH_INDEX", path);
        try {
            Settings.System.putInt(appContext.getContentResolver(), "SOUNDALIVE_AUDIO_PATH", path);
        } catch (Exception e) {
            Log.e("PreferencesManager", "setAudioPath() : failed to set audio path to settings, " + e);
        }
    }

    public void setBootCompleted(int value, int userId) {
        // The user id is appended with no separator, so user 10 uses "boot_completed10".
        putInt("boot_completed" + userId, value);
    }

    public void setConcertHall(int device, int value) {
        putInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_CONCERT_HALL", value);
    }

    public void setDefaultPanelName(String name) {
        putString("defaultpanelname", name);
    }

    public void setDefaultPanelPackage(String packageName) {
        putString("defaultpanelpackage", packageName);
    }

    /**
     * Read back by the matching backup getter, which returns -10 when the key was never written.
     */
    public void setDolbyBackup(int device, int value) {
        putInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECR_DOLBY_BACKUP", value);
    }

    public void setDolbyGameModeSwitch(int device, int value) {
        putInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_DOLBY_GAME_MODE_SWITCH_PREFERENCE", value);
    }

    public void setDolby(int device, int value) {
        putInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_DOLBY", value);
    }

    public void setDolbyModifiedByUser(int device, int value) {
        putInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_DOLBY_MODIFIED_BY_USER", value);
    }

    public void setDolbyOldBackup(int device, int value) {
        putInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECR_DOLBY_OLD_BACKUP", value);
    }

    public void setDolbyOld(int device, int value) {
        putInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_DOLBY_OLD", value);
    }

    /**
     * Removes every key in the file, including the per-user boot flags and the values for all
     * devices.
     */
    public void clear() {
        if (!isPreferencesAlive()) {
            return;
        }
        this.preferences.edit().clear().apply();
        Log.d("PreferencesManager", "clear() : preferences have cleared");
    }

    public void setEqualizerAdvancedTime(int device, int value) {
        putInt(DEVICE_PREFIXES[device] + "equalizer_advanced_time", value);
    }

    /**
     * Only logs. The store itself is created by getInstance.
     */
    public void initialize() {
        Log.i("PreferencesManager", "create() : preferences manager has created successfully");
    }

    public void setEqualizerAdvancedTimeOld(int device, int value) {
        putInt(DEVICE_PREFIXES[device] + "equalizer_advanced_time_old", value);
    }

    /**
     * Reads the key setAudioPath writes; the caller supplies the default.
     */
    public int getAudioPath(int defaultValue) {
        return getInt("SA_CURRENT_PATH_INDEX", defaultValue);
    }

    public void setEqualizerAdvancedWeather(int device, int value) {
        putInt(DEVICE_PREFIXES[device] + "equalizer_advanced_weather", value);
    }

    /**
     * Returns 0 for a user whose flag was never written.
     */
    public int getBootCompleted(int userId) {
        return getInt("boot_completed" + userId, 0);
    }

    public void setEqualizerAdvancedWeatherOld(int device, int value) {
        putInt(DEVICE_PREFIXES[device] + "equalizer_advanced_weather_old", value);
    }

    public int getConcertHall(int device) {
        return getInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_CONCERT_HALL", 0);
    }

    public void setEqualizerIndex(int device, int band, int value) {
        // Example: device 0 and band 3 give "SPK__SA_EQ_INDEX_3"; band is not range-checked.
        putInt(DEVICE_PREFIXES[device] + "SA_EQ_INDEX_" + band, value);
    }

    public String getDefaultPanelName(String defaultValue) {
        return getString("defaultpanelname", defaultValue);
    }

    public void setListIndex(int device, int value) {
        putInt(DEVICE_PREFIXES[device] + "SA_LIST_INDEX", value);
    }

    public String getDefaultPanelPackage(String defaultValue) {
        return getString("defaultpanelpackage", defaultValue);
    }

    public int getDolbyBackup(int device) {
        return getInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECR_DOLBY_BACKUP", -10);
    }

    public void setGameActive(int value) {
        putInt("SA_IS_GAME_ACTIVE", value);
    }

    /**
     * Default when the key is absent: device 0 uses 1 unless FeatureManager reports the
     * speaker-off feature, devices 2, 6 and 7 use 0, and every other device uses 1. The key is the
     * one the game-mode switch setter writes, so a stored value wins over these defaults.
     */
    public int getDolbyAtmosForGaming(int device) {
        int defaultValue = 1;
        if (device != 0) {
            if (device == 2 || device == 6 || device == 7) {
                defaultValue = 0;
            }
        } else {
            defaultValue = !FeatureManager.getInstance().isDolbyGameSpeakerOff() ? 1 : 0;
        }
        Log.i("PreferencesManager", "getDolbyAtmosForGamingSwitch() : default value is " + defaultValue);
        return getInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_DOLBY_GAME_MODE_SWITCH_PREFERENCE", defaultValue);
    }

    public void setSubscriptionCanceled(int value) {
        putInt("is_subscription_canceled", value);
    }

    /**
     * An absent key reads as 5 here; the two-argument overload lets the caller pick the default
     * instead.
     */
    public int getDolby(int device) {
        return getInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_DOLBY", 5);
    }

    public void setKaraokeInstalled(int value) {
        putInt("SA_GLOBAL_EFFECT_KARAOKE_INSTALLED", value);
    }

    public int getDolby(int device, int defaultValue) {
        return getInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_DOLBY", defaultValue);
    }

    public void setReceiverWorking(int value) {
        putInt("receiver_working", value);
    }

    /**
     * Defaults to 1 when the key is absent, unlike most getters here, which default to 0.
     */
    public int getDolbyModifiedByUser(int device) {
        return getInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_DOLBY_MODIFIED_BY_USER", 1);
    }

    public void setSpatialAudioDeviceConnected(int value) {
        putInt("spatial_audio_device_connected", value);
    }

    public int getDolbyOldBackup(int device) {
        return getInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECR_DOLBY_OLD_BACKUP", 0);
    }

    public void setSpatialAudioMode(int value) {
        putInt("spatial_audio_mode", value);
    }

    public int getDolbyOld(int device, int defaultValue) {
        return getInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_DOLBY_OLD", defaultValue);
    }

    public void setSpatialAudioSwitch(int value) {
        putInt("spatial_audio_switch", value);
    }

    public int getEqualizerAdvancedTime(int device) {
        return getInt(DEVICE_PREFIXES[device] + "equalizer_advanced_time", 0);
    }

    public int getEqualizerAdvancedTime(int device, int defaultValue) {
        return getInt(DEVICE_PREFIXES[device] + "equalizer_advanced_time", defaultValue);
    }

    public void setSurround(int device, int value) {
        putInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_SURROUND", value);
    }

    public int getEqualizerAdvancedTimeOld(int device, int defaultValue) {
        return getInt(DEVICE_PREFIXES[device] + "equalizer_advanced_time_old", defaultValue);
    }

    public void setTrial(int value) {
        putInt("TRIAL", value);
    }

    public int getEqualizerAdvancedWeather(int device) {
        return getInt(DEVICE_PREFIXES[device] + "equalizer_advanced_weather", 0);
    }

    public void setUhqCompatible(int device, int value) {
        putInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_UHQ_COMPATIBLE", value);
    }

    public int getEqualizerAdvancedWeather(int device, int defaultValue) {
        return getInt(DEVICE_PREFIXES[device] + "equalizer_advanced_weather", defaultValue);
    }

    public void setUhqCompatibleOld(int device, int value) {
        putInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_UHQ_COMPATIBLE_OLD", value);
    }

    public int getEqualizerAdvancedWeatherOld(int device, int defaultValue) {
        return getInt(DEVICE_PREFIXES[device] + "equalizer_advanced_weather_old", defaultValue);
    }

    public void setUhq(int device, int value) {
        putInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_UHQ", value);
    }

    public int getEqualizerIndex(int device, int band) {
        return getInt(DEVICE_PREFIXES[device] + "SA_EQ_INDEX_" + band, 0);
    }

    public void setUhqOld(int device, int value) {
        putInt(DEVICE_PREFIXES[device] + "SA_GLOBAL_EFFECT_UHQ_OLD", value);
    }

    public int getListIndex(int device) {
        return getInt(DEVICE_PREFIXES[device] + "SA_LIST_INDEX", 0);
    }

    public int getGameActive() {
        return getInt("SA_IS_GAME_ACTIVE", 0);
    }

    /**
     * GameServiceManager.cancelGameEvents sets this to 1 after its request call returns without
     * throwing.
     */
    public int getSubscriptionCanceled() {
        return getInt("is_subscription_canceled", 0);
    }

}
