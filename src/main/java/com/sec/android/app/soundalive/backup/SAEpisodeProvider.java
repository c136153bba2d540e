/*
 * Backs up and restores per-audio-path sound-effect preferences through the EpisodeProvider hooks,
 * with one text scene for each key that getKeySet lists. getValues reads, for each requested key,
 * the PreferencesManager entry of each of the AUDIO_PATH_COUNT paths and joins them into a
 * comma-separated string. When the matching FeatureFlags condition is off, it writes the value
 * "-1" instead. setValues splits those strings back in the same path order and writes each int to
 * the same preference names, and it writes fixed or AudioPath defaults when it meets "-1". The
 * UHQ_UPSCALER and KARAOKE keys also copy the value of the current audio path, read once from
 * AudioPathManager, into system settings.
 */
package com.sec.android.app.soundalive.backup;

import android.provider.Settings;
import android.util.Log;
import app.audio.AudioPathManager;

import com.samsung.android.lib.episode.Scene;
import com.samsung.android.lib.episode.SceneResult;
import com.samsung.android.lib.episode.EpisodeProvider;
import com.samsung.android.lib.episode.SourceInfo;
import com.sec.android.app.soundalive.AudioPathHelper;
import com.sec.android.app.soundalive.utils.FeatureFlags;
import com.sec.android.app.soundalive.AudioPath;
import app.audio.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state. Each call builds its own PreferencesManager handle and result list, so
 * getValues and setValues share only the static key, preference-name and count constants below.
 */
public class SAEpisodeProvider extends EpisodeProvider {

    private static final String TAG = "SAEpisodeProvider";

    /**
     * Scene keys exchanged with the backup. Each string is listed once in getKeySet and matched by
     * a case in both setValues and getValues, so renaming one breaks restore of backups taken
     * under the old key. A key's name often differs from the preference it carries: PRESETINDEX
     * carries SA_LIST_INDEX, for example.
     */
    private static final String DOLBY = "/SoundAlive/GlobalEffect/Dolby";
    private static final String DOLBY_OLD = "/SoundAlive/GlobalEffect/DolbyOld";
    private static final String DOLBY_USER = "/SoundAlive/GlobalEffect/DolbyUser";
    private static final String DOLBY_GAME_MODE = "/SoundAlive/GlobalEffect/DolbyGameMode";
    /**
     * Carries the SA_LIST_INDEX preference, not a preference named after the key.
     */
    private static final String PRESETINDEX = "/SoundAlive/Equalizer/PresetIndex";
    /**
     * The only key whose value has two levels: path groups joined by ";", each holding
     * EQ_BAND_COUNT band values joined by ",".
     */
    private static final String EQINDEX = "/SoundAlive/Equalizer/EQIndex";
    private static final String SQUAREINDEX = "/SoundAlive/Equalizer/SquareIndex";
    private static final String CUSTOM_SQUAREINDEX = "/SoundAlive/Equalizer/CustomSquareIndex";
    private static final String TABINDEX_CUSTOM = "/SoundAlive/Equalizer/TabIndexCustom";
    private static final String TAB_CURRENT_PAGE = "/SoundAlive/Equalizer/TabCurrentPage";
    /**
     * The only key besides KARAOKE whose restore also writes a system setting (K2HD_EFFECT). Its
     * defaults vary per path and are taken from AudioPath.DEFAULT_UHQ.
     */
    private static final String UHQ_UPSCALER = "/SoundAlive/GlobalEffect/UHQUpscaler";
    /**
     * Defaults come from AudioPath.DEFAULT_UHQ_OLD per path, and it has its own feature flag,
     * SUPPORT_UHQ_OLD, separate from SUPPORT_UHQ_UPSCALER.
     */
    private static final String UHQ_UPSCALER_OLD = "/SoundAlive/GlobalEffect/UHQUpscalerOld";
    /**
     * Stored under the KEY_HEADPHONE_MONITORING suffix. Its restore also writes Settings.Global
     * and Settings.System.
     */
    private static final String KARAOKE = "/SoundAlive/GlobalEffect/Karaoke";
    /**
     * Handled only when FeatureFlags.SUPPORT_DOLBY is false, the reverse of the four DOLBY keys.
     * On any one device, either this key or those four carry data, never both.
     */
    private static final String SURROUND = "/SoundAlive/GlobalEffect/Surround";
    private static final String TUBE_AMP = "/SoundAlive/GlobalEffect/TubeAmp";
    private static final String CONCERT_HALL = "/SoundAlive/GlobalEffect/ConcertHall";

    /**
     * PreferencesManager names. Each is stored once per audio path as AudioPath.PREFIXES[path] +
     * name.
     */
    private static final String SA_GLOBAL_EFFECT_DOLBY = "SA_GLOBAL_EFFECT_DOLBY";
    /**
     * Backed by the DOLBY_OLD key. Both sides use 0 as its default.
     */
    private static final String SA_GLOBAL_EFFECT_DOLBY_OLD = "SA_GLOBAL_EFFECT_DOLBY_OLD";
    /**
     * Backed by the DOLBY_USER key. The preference name and the scene key differ, so both must be
     * changed together.
     */
    private static final String SA_GLOBAL_EFFECT_DOLBY_MODIFIED_BY_USER = "SA_GLOBAL_EFFECT_DOLBY_MODIFIED_BY_USER";
    /**
     * Backed by DOLBY_GAME_MODE. Its default is 1 on both sides, unlike the other DOLBY
     * preferences.
     */
    private static final String SA_GLOBAL_EFFECT_DOLBY_GAME_MODE_SWITCH_PREFERENCE = "SA_GLOBAL_EFFECT_DOLBY_GAME_MODE_SWITCH_PREFERENCE";
    /**
     * Backed by the PRESETINDEX scene key.
     */
    private static final String SA_LIST_INDEX = "SA_LIST_INDEX";
    /**
     * Base name for the EQ_BAND_COUNT band preferences. The stored name is prefix + SA_EQ_INDEX +
     * "_" + band, so band 3 of a path is stored under that path's prefix followed by
     * "SA_EQ_INDEX_3".
     */
    private static final String SA_EQ_INDEX = "SA_EQ_INDEX";
    /**
     * Backed by SQUAREINDEX. Its default is 40 on both sides.
     */
    private static final String SA_SQUARE_INDEX = "SA_SQUARE_INDEX";
    /**
     * Backed by CUSTOM_SQUAREINDEX. Its default is 40 on both sides.
     */
    private static final String SA_CUSTOM_SQUARE_INDEX = "SA_CUSTOM_SQUARE_INDEX";
    /**
     * Backed by TABINDEX_CUSTOM. Both sides handle it only under the equalizer and EQ-type
     * condition.
     */
    private static final String SA_TAB_INDEX_CUSTOM = "SA_TAB_INDEX_CUSTOM";
    /**
     * Backed by TAB_CURRENT_PAGE. It has the same gating condition as SA_TAB_INDEX_CUSTOM.
     */
    private static final String SA_TAB_CURRENT_PAGE = "SA_TAB_CURRENT_PAGE";
    /**
     * Backed by UHQ_UPSCALER. Per-path defaults come from AudioPath.DEFAULT_UHQ.
     */
    private static final String SA_GLOBAL_EFFECT_UHQ = "SA_GLOBAL_EFFECT_UHQ";
    /**
     * Backed by UHQ_UPSCALER_OLD. Per-path defaults come from AudioPath.DEFAULT_UHQ_OLD.
     */
    private static final String SA_GLOBAL_EFFECT_UHQ_OLD = "SA_GLOBAL_EFFECT_UHQ_OLD";
    /**
     * Used both as a per-path PreferencesManager suffix and as the Settings.Global and
     * Settings.System name that Karaoke writes.
     */
    private static final String KEY_HEADPHONE_MONITORING = "headphone_monitoring";
    /**
     * Backed by SURROUND. It is read and written only when SUPPORT_DOLBY is off.
     */
    private static final String SA_GLOBAL_EFFECT_SURROUND = "SA_GLOBAL_EFFECT_SURROUND";
    /**
     * Backed by TUBE_AMP. Its default is 0 on both sides.
     */
    private static final String SA_GLOBAL_EFFECT_TUBE_AMP = "SA_GLOBAL_EFFECT_TUBE_AMP";
    /**
     * Backed by CONCERT_HALL. Its default is 0 on both sides.
     */
    private static final String SA_GLOBAL_EFFECT_CONCERT_HALL = "SA_GLOBAL_EFFECT_CONCERT_HALL";
    /**
     * Settings.System name that only UHQ_UPSCALER restore writes. getValues never reads it; the
     * backup of that key comes from the per-path preferences alone.
     */
    private static final String K2HD_EFFECT = "k2hd_effect";

    /**
     * Bound for every per-path loop on both sides. AudioPath.PREFIXES, DEFAULT_UHQ and
     * DEFAULT_UHQ_OLD are indexed from 0 to 7, so each must hold at least this many entries. A
     * restored comma list needs at least this many items as well, or indexing it throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int AUDIO_PATH_COUNT = 8;
    /**
     * Number of band preferences per path for EQINDEX, stored as bands 0 to 8. A backup of that
     * key therefore holds 8 × 9 = 72 ints in all.
     */
    private static final int EQ_BAND_COUNT = 9;

    /**
     * Constant identifier for this provider's backup data. It must stay the same across releases,
     * as must getVersion, because they are returned unchanged to the caller.
     */
    @Override
    protected String getUID() {
        return "SoundAlive";
    }

    /**
     * Fixed version string. No method here reads it back, so setValues parses every backup the
     * same way whatever version produced it.
     */
    @Override
    protected String getVersion() {
        return "1.0";
    }

    /**
     * Lists all sixteen scene keys with no feature-flag check. The flags are applied later, per
     * key, inside getValues and setValues, so unsupported keys are still requested and backed up
     * as "-1".
     */
    @Override
    protected List<String> getKeySet() {
        // A raw List is used; the unchecked conversion to List<String> happens at the return.
        List keys = new ArrayList<>();
        // data keys
        keys.add(DOLBY);
        keys.add(DOLBY_OLD);
        keys.add(DOLBY_USER);
        keys.add(DOLBY_GAME_MODE);
        keys.add(PRESETINDEX);
        keys.add(EQINDEX);
        keys.add(SQUAREINDEX);
        keys.add(CUSTOM_SQUAREINDEX);
        keys.add(TABINDEX_CUSTOM);
        keys.add(TAB_CURRENT_PAGE);
        keys.add(UHQ_UPSCALER);
        keys.add(UHQ_UPSCALER_OLD);
        keys.add(KARAOKE);
        keys.add(SURROUND);
        keys.add(TUBE_AMP);
        keys.add(CONCERT_HALL);

        // The order here is the order keys were added. Nothing in this class depends on it,
        // because getValues and setValues dispatch on each key by switch.
        return keys;
    }

    /**
     * Restore side. The value for each key is split back into per-path ints and written to
     * PreferencesManager under AudioPath.PREFIXES[path] + the preference name. This is the exact
     * inverse of the backup method below, so the separators, the path order and the per-key
     * defaults must stay in step with it.
     */
    @Override
    protected List<SceneResult> setValues(SourceInfo stagedTree, List<Scene> scenes) {
        // One SceneResult per processed scene, in input order. A null from build would leave a
        // scene out.
        List result = new ArrayList<>();
        // Returns before PreferencesManager or AudioPathHelper are touched, so a null or empty scene
        // list writes nothing.
        if (scenes == null || scenes.isEmpty()) {
            return result;
        }
        // The application context is passed so the preferences handle does not hold this
        // provider's own context. The same call is made in getValues, so both sides target the
        // same store.
        PreferencesManager prefs = PreferencesManager.getInstance(getContext().getApplicationContext());
        // Read once, before the loop, so UHQ_UPSCALER and KARAOKE in the same call use the same
        // path. It is used directly as an index into the restored per-path array and into
        // AudioPath.DEFAULT_UHQ, so it must be in 0..AUDIO_PATH_COUNT-1, or those cases throw
        // ArrayIndexOutOfBoundsException.
        int mUhqDeviceIndex = AudioPathManager.getInstance().getAudioPath();

        // The raw cast only restates the declared element type. A null element throws
        // NullPointerException on getKey.
        for (Scene scene : (List<Scene>) scenes) {
            String key = scene.getKey();
            // A fresh builder per scene. Every case below sets its result on it, except the
            // default case, which sets nothing.
            SceneResult.Builder resultBuilder = new SceneResult.Builder(key);

            // Switching on a String compares with equals and throws NullPointerException for a
            // null key, so a scene with a null key stops the whole restore. Each case below has
            // one shape: it checks the same flag that getValues checks for the key, then writes
            // either defaults on "-1" or the parsed per-path ints, and reports SKIP/DEFAULT_VALUE,
            // OK, or FAIL/NOT_SUPPORTED.
            switch (key) {
                // Restores SA_GLOBAL_EFFECT_DOLBY for all eight paths. A backup such as
                // "5,5,5,5,5,5,5,5" splits into eight strings; path i takes the item at position
                // i, matching the order getValues wrote them in.
                case DOLBY:
                    if (FeatureFlags.SUPPORT_DOLBY) {
                        String array = scene.getValue();
                        Log.d(TAG, "Restoring value, key : " + key + " value : " + array);
                        // The split and the -1 test below decide the branch. "-1" gives one item
                        // that parses to -1, so defaults are written. "3" gives one item that is
                        // not -1, so the else branch runs; it writes path 0 and then throws
                        // ArrayIndexOutOfBoundsException on array_values[1]. A non-numeric single
                        // item throws NumberFormatException from the test itself.
                        String[] array_values = array.split(",");
                        if (array == "-1" || (array_values.length == 1 && Integer.parseInt(array) == -1)) {
                            Log.d(TAG, "setvalues : The restore value is -1 for key : " + key);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                // On a "-1" backup, defaults are still written over every path's
                                // current value, so the restored device ends at the same default
                                // that getValues uses when no preference is stored.
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_DOLBY, 5); // default value for Dolby
                            }
                            // The default write is reported as RESULT_SKIP with DEFAULT_VALUE, not
                            // RESULT_OK, even though preferences were changed.
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP);
                            resultBuilder.setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                            // This break leaves the switch, not just the if, so the RESULT_FAIL
                            // lines after the else are not reached from here.
                            break;
                        } else {
                            Log.d(TAG, "setValues : Applying the restore effect, key : " + key + " value : " + array);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                // Each item goes through Integer.parseInt. A blank or non-numeric
                                // item throws NumberFormatException part way through the loop, and
                                // the paths already written keep their new values, because nothing
                                // here is rolled back.
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_DOLBY, Integer.parseInt(array_values[path]));
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
                            // Same early exit as in the default branch: it keeps RESULT_FAIL from
                            // overwriting RESULT_OK.
                            break;
                        }
                    } else {
                        Log.d(TAG, "setValue : Not support Dolby Feature");
                    }

                    // Only reached when FeatureFlags.SUPPORT_DOLBY is false. The stored
                    // preferences are left untouched whatever the backup held, and that includes a
                    // backup of "-1".
                    resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL);
                    resultBuilder.setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
                    break;
                // Same shape as DOLBY, with SA_GLOBAL_EFFECT_DOLBY_OLD and a default of 0. It is
                // gated on SUPPORT_DOLBY alone.
                case DOLBY_OLD:
                    if (FeatureFlags.SUPPORT_DOLBY) {
                        String array = scene.getValue();
                        Log.d(TAG, "Restoring value, key : " + key + " value : " + array);
                        String[] array_values = array.split(",");
                        if (array == "-1" || (array_values.length == 1 && Integer.parseInt(array) == -1)) {
                            Log.d(TAG, "setvalues : The restore value is -1 for key : " + key);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                // 0 matches the default getValues passes for this preference, so a
                                // "-1" restore and an empty store read back alike.
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_DOLBY_OLD, 0); // default value for dolbyold effect
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP);
                            resultBuilder.setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                            break;
                        } else {
                            Log.d(TAG, "setValues : Applying the restore effect, key : " + key + " value : " + array);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_DOLBY_OLD, Integer.parseInt(array_values[path]));
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
                            break;
                        }
                    } else {
                        Log.d(TAG, "setValue : Not support Dolby Feature");
                    }

                    // Reached only when SUPPORT_DOLBY is false. The preferences are not touched in
                    // that case.
                    resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL);
                    resultBuilder.setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
                    break;
                // Same shape as DOLBY, with SA_GLOBAL_EFFECT_DOLBY_MODIFIED_BY_USER and a default
                // of 0.
                case DOLBY_USER:
                    if (FeatureFlags.SUPPORT_DOLBY) {
                        String array = scene.getValue();
                        Log.d(TAG, "Restoring value, key : " + key + " value : " + array);
                        String[] array_values = array.split(",");
                        if (array == "-1" || (array_values.length == 1 && Integer.parseInt(array) == -1)) {
                            Log.d(TAG, "setvalues : The restore value is -1 for key : " + key);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_DOLBY_MODIFIED_BY_USER, 0); // default value for Dolby Modified by user effect
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP);
                            resultBuilder.setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                            break;
                        } else {
                            Log.d(TAG, "setValues : Applying the restore effect, key : " + key + " value : " + array);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_DOLBY_MODIFIED_BY_USER, Integer.parseInt(array_values[path]));
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
                            break;
                        }
                    } else {
                        Log.d(TAG, "setValue : Not support Dolby Feature");
                    }

                    // Reached only without SUPPORT_DOLBY. Nothing is written.
                    resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL);
                    resultBuilder.setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
                    break;
                // Needs both SUPPORT_DOLBY and SUPPORT_DOLBY_GAME, the same pair getValues checks.
                // If either is off here, the key fails even when the backup holds real values.
                case DOLBY_GAME_MODE:
                    if (FeatureFlags.SUPPORT_DOLBY && FeatureFlags.SUPPORT_DOLBY_GAME) {
                        String array = scene.getValue();
                        Log.d(TAG, "Restoring value, key : " + key + " value : " + array);
                        String[] array_values = array.split(",");
                        if (array == "-1" || (array_values.length == 1 && Integer.parseInt(array) == -1)) {
                            Log.d(TAG, "setvalues : The restore value is -1 for key : " + key);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                // 1 here, unlike the 0 used by the other DOLBY preferences. It
                                // matches the getInt default in getValues.
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_DOLBY_GAME_MODE_SWITCH_PREFERENCE, 1); // default value for Dolby Game Feature
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP);
                            resultBuilder.setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                            break;
                        } else {
                            Log.d(TAG, "setValues : Applying the restore effect, key : " + key + " value : " + array);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_DOLBY_GAME_MODE_SWITCH_PREFERENCE, Integer.parseInt(array_values[path]));
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
                            break;
                        }
                    } else {
                        Log.d(TAG, "setValue : Not support Dolby Game Feature");
                    }

                    // Reached when either flag is false. Nothing is written.
                    resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL);
                    resultBuilder.setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
                    break;
                // Restores the SA_LIST_INDEX preference, which is carried under the PRESETINDEX
                // key. It is gated on SUPPORT_EQUALIZER.
                case PRESETINDEX:
                    if (FeatureFlags.SUPPORT_EQUALIZER) {
                        String array = scene.getValue();
                        Log.d(TAG, "Restoring value, key : " + key + " value : " + array);
                        String[] array_values = array.split(",");
                        if (array == "-1" || (array_values.length == 1 && Integer.parseInt(array) == -1)) {
                            Log.d(TAG, "setvalues : The restore value is -1 for key : " + key);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_LIST_INDEX, 0); // default value for LISTINDEX
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP);
                            resultBuilder.setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                            break;
                        } else {
                            Log.d(TAG, "setValues : Applying the restore effect, key : " + key + " value : " + array);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_LIST_INDEX, Integer.parseInt(array_values[path]));
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
                            break;
                        }
                    } else {
                        Log.d(TAG, "setValue : Not support Equalizer Feature");
                    }

                    // Reached only without SUPPORT_EQUALIZER.
                    resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL);
                    resultBuilder.setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
                    break;
                // Restores EQ_BAND_COUNT band values for each path from a two-level string.
                // Example: "1,2,3,4,5,6,7,8,9;0,0,0,0,0,0,0,0,0;..." with eight groups gives path
                // 0 bands 1..9 and path 1 all zeros.
                case EQINDEX:
                    if (FeatureFlags.SUPPORT_EQUALIZER) {
                        String stringArray = scene.getValue();
                        Log.d(TAG, "Restoring value, key : " + key + " value : " + stringArray);
                        // Splits on ";" first, so each item is one path's nine comma-separated
                        // bands. toString on a String returns the same string.
                        String[] array_values = stringArray.toString().split(";");
                        // The -1 test reads the first group only. "-1" has no ";", so it yields a
                        // single group of "-1". A single group holding nine real band values would
                        // throw NumberFormatException here, because "1,2,..." is not an int.
                        if (stringArray == "-1" || (array_values.length == 1 && Integer.parseInt(array_values[0]) == -1)) {
                            Log.d(TAG, "setvalues : The restore value is -1 for key : " + key);
                            // Writes 8 × 9 = 72 band preferences, all 0, which is the same default
                            // getValues reads with.
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                for (int freq_band = 0; freq_band < EQ_BAND_COUNT; freq_band++) {
                                    prefs.putInt(AudioPath.PREFIXES[path] + SA_EQ_INDEX + "_" + Integer.toString(freq_band), 0);  // default value for EQinfo
                                }
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP);
                            resultBuilder.setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                            break;
                        } else {
                            // Needs at least AUDIO_PATH_COUNT groups. A backup with fewer throws
                            // ArrayIndexOutOfBoundsException after writing the earlier paths'
                            // bands.
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                Log.d(TAG, "setValues : Applying the restore effect, key : " + key + " EQ array for audio path "+ path+" : " + array_values[path]);
                                // Each group must hold at least EQ_BAND_COUNT items. Extra items
                                // after the ninth are ignored, and fewer items throw part way
                                // through the band loop.
                                String[] EQ_index_values = array_values[path].toString().split(",");
                                for (int freq_band = 0; freq_band < EQ_BAND_COUNT; freq_band++) {
                                    // The band index goes into the preference name, so band order
                                    // within a group must match the order getValues appended them
                                    // in.
                                    prefs.putInt(AudioPath.PREFIXES[path] + SA_EQ_INDEX + "_" + Integer.toString(freq_band), Integer.parseInt(EQ_index_values[freq_band]));
                                }
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
                            break;
                        }
                    } else {
                        Log.d(TAG, "setValue : Not support Equalizer Feature");
                    }

                    // Reached only without SUPPORT_EQUALIZER. No band preference is touched.
                    resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL);
                    resultBuilder.setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
                    break;
                // Same shape as DOLBY, with SA_SQUARE_INDEX and a default of 40. It is gated on
                // SUPPORT_EQUALIZER, like PRESETINDEX.
                case SQUAREINDEX:
                    if (FeatureFlags.SUPPORT_EQUALIZER) {
                        String array = scene.getValue();
                        Log.d(TAG, "Restoring value, key : " + key + " value : " + array);
                        String[] array_values = array.split(",");
                        if (array == "-1" || (array_values.length == 1 && Integer.parseInt(array) == -1)) {
                            Log.d(TAG, "setvalues : The restore value is -1 for key : " + key);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                // 40 matches the getValues default for SA_SQUARE_INDEX, so an
                                // untouched value and a "-1" restore agree.
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_SQUARE_INDEX, 40); // default value for square effect
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP);
                            resultBuilder.setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                            break;
                        } else {
                            Log.d(TAG, "setValues : Applying the restore effect, key : " + key + " value : " + array);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_SQUARE_INDEX, Integer.parseInt(array_values[path]));
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
                            break;
                        }
                    } else {
                        Log.d(TAG, "setValue : Not support Equalizer Square Feature");
                    }

                    // Reached only without SUPPORT_EQUALIZER.
                    resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL);
                    resultBuilder.setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
                    break;
                // Same as SQUAREINDEX but for SA_CUSTOM_SQUARE_INDEX. It also defaults to 40.
                case CUSTOM_SQUAREINDEX:
                    if (FeatureFlags.SUPPORT_EQUALIZER) {
                        String array = scene.getValue();
                        Log.d(TAG, "Restoring value, key : " + key + " value : " + array);
                        String[] array_values = array.split(",");
                        if (array == "-1" || (array_values.length == 1 && Integer.parseInt(array) == -1)) {
                            Log.d(TAG, "setvalues : The restore value is -1 for key : " + key);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_CUSTOM_SQUARE_INDEX, 40); // default value for custom square effect
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP);
                            resultBuilder.setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                            break;
                        } else {
                            Log.d(TAG, "setValues : Applying the restore effect, key : " + key + " value : " + array);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_CUSTOM_SQUARE_INDEX, Integer.parseInt(array_values[path]));
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
                            break;
                        }
                    } else {
                        Log.d(TAG, "setValue : Not support Equalizer custom Square Feature");
                    }

                    // Reached only without SUPPORT_EQUALIZER.
                    resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL);
                    resultBuilder.setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
                    break;
                // Gated on SUPPORT_EQUALIZER together with the getEqType() check against
                // "EQ_KNOB", the same two-part condition as the TABINDEX_CUSTOM case in getValues.
                // A device failing it fails this key on restore.
                case TABINDEX_CUSTOM:
                    if (FeatureFlags.SUPPORT_EQUALIZER && FeatureFlags.getEqType() == "EQ_KNOB") {
                        String array = scene.getValue();
                        Log.d(TAG, "Restoring value, key : " + key + " value : " + array);
                        String[] array_values = array.split(",");
                        if (array == "-1" || (array_values.length == 1 && Integer.parseInt(array) == -1)) {
                            Log.d(TAG, "setvalues : The restore value is -1 for key : " + key);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                // Default 0, matching the getValues default for
                                // SA_TAB_INDEX_CUSTOM.
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_TAB_INDEX_CUSTOM, 0); // default value for Tab Custom Button
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP);
                            resultBuilder.setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                            break;
                        } else {
                            Log.d(TAG, "setValues : Applying the restore effect, key : " + key + " value : " + array);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_TAB_INDEX_CUSTOM, Integer.parseInt(array_values[path]));
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
                            break;
                        }
                    } else {
                        Log.d(TAG, "setValue : Not support Basic/Advanced Tab Button");
                    }

                    // Reached when the two-part condition is false. Nothing is written.
                    resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL);
                    resultBuilder.setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
                    break;
                // Same condition and shape as TABINDEX_CUSTOM, for SA_TAB_CURRENT_PAGE with a
                // default of 0.
                case TAB_CURRENT_PAGE:
                    if (FeatureFlags.SUPPORT_EQUALIZER && FeatureFlags.getEqType() == "EQ_KNOB") {
                        String array = scene.getValue();
                        Log.d(TAG, "Restoring value, key : " + key + " value : " + array);
                        String[] array_values = array.split(",");
                        if (array == "-1" || (array_values.length == 1 && Integer.parseInt(array) == -1)) {
                            Log.d(TAG, "setvalues : The restore value is -1 for key : " + key);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_TAB_CURRENT_PAGE, 0); // default value for Basic/Advanced Tab Button
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP);
                            resultBuilder.setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                            break;
                        } else {
                            Log.d(TAG, "setValues : Applying the restore effect, key : " + key + " value : " + array);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_TAB_CURRENT_PAGE, Integer.parseInt(array_values[path]));
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
                            break;
                        }
                    } else {
                        Log.d(TAG, "setValue : Not support Basic/Advanced Tab Button");
                    }

                    // Reached when the two-part condition is false.
                    resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL);
                    resultBuilder.setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
                    break;
                // Restores SA_GLOBAL_EFFECT_UHQ per path and also sets the K2HD_EFFECT system
                // setting. Settings.System.putInt needs the WRITE_SETTINGS permission and throws
                // SecurityException without it, which would end the restore after the preference
                // writes.
                case UHQ_UPSCALER:
                    if (FeatureFlags.SUPPORT_UHQ_UPSCALER) {
                        String array = scene.getValue();
                        Log.d(TAG, "Restoring value, key : " + key + " value : " + array);
                        String[] array_values = array.split(",");
                        if (array == "-1" || (array_values.length == 1 && Integer.parseInt(array) == -1)) {
                            Log.d(TAG, "setvalues : The restore value is -1 for key : " + key);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                // The default differs per path and comes from
                                // AudioPath.DEFAULT_UHQ, the same array getValues uses as its
                                // getInt default.
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_UHQ, AudioPath.DEFAULT_UHQ[path]); // default value for UHQ
                            }
                            // Only the current path's default reaches the system setting. Example:
                            // with mUhqDeviceIndex 2, K2HD_EFFECT gets DEFAULT_UHQ[2].
                            Settings.System.putInt(getContext().getContentResolver(), K2HD_EFFECT, AudioPath.DEFAULT_UHQ[mUhqDeviceIndex]);
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP);
                            resultBuilder.setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                            break;
                        } else {
                            Log.d(TAG, "setValues : Applying the restore effect, key : " + key + " value : " + array);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_UHQ, Integer.parseInt(array_values[path]));
                            }
                            // The system setting receives the restored value of only the path at
                            // mUhqDeviceIndex. The other paths live only in PreferencesManager.
                            Settings.System.putInt(getContext().getContentResolver(), K2HD_EFFECT, Integer.parseInt(array_values[mUhqDeviceIndex]));
                            // The system setting is written only after all eight preferences, so a
                            // parse failure in the loop leaves K2HD_EFFECT unchanged.
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
                            break;
                        }
                    } else {
                        Log.d(TAG, "setValue : Not support UHQ Upscaler Feature");
                    }

                    // Reached only without SUPPORT_UHQ_UPSCALER. Neither the preferences nor
                    // K2HD_EFFECT are touched.
                    resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL);
                    resultBuilder.setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
                    break;
                // Gated on SUPPORT_UHQ_OLD, not on SUPPORT_UHQ_UPSCALER, so the two UHQ keys are
                // enabled independently. Unlike UHQ_UPSCALER, it writes no system setting.
                case UHQ_UPSCALER_OLD:
                    if (FeatureFlags.SUPPORT_UHQ_OLD) {
                        String array = scene.getValue();
                        Log.d(TAG, "Restoring value, key : " + key + " value : " + array);
                        String[] array_values = array.split(",");
                        if (array == "-1" || (array_values.length == 1 && Integer.parseInt(array) == -1)) {
                            Log.d(TAG, "setvalues : The restore value is -1 for key : " + key);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                // Per-path default from AudioPath.DEFAULT_UHQ_OLD, the same array
                                // getValues reads with.
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_UHQ_OLD, AudioPath.DEFAULT_UHQ_OLD[path]); // default value for UHQ old
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP);
                            resultBuilder.setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                            break;
                        } else {
                            Log.d(TAG, "setValues : Applying the restore effect, key : " + key + " value : " + array);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_UHQ_OLD, Integer.parseInt(array_values[path]));
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
                            break;
                        }
                    } else {
                        Log.d(TAG, "setValue : Not support UHQ Upscaler Level Feature");
                    }

                    // Reached only without SUPPORT_UHQ_OLD.
                    resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL);
                    resultBuilder.setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
                    break;
                // Restores KEY_HEADPHONE_MONITORING for each path and copies one value into both
                // Settings.Global and Settings.System under that same name. Settings.Global writes
                // need WRITE_SECURE_SETTINGS and throw SecurityException without it, which would
                // leave the System write undone.
                case KARAOKE:
                    if (FeatureFlags.SUPPORT_HEADPHONE_MONITORING) {
                        String array = scene.getValue();
                        Log.d(TAG, "Restoring value, key : " + key + " value : " + array);
                        String[] array_values = array.split(",");
                        if (array == "-1" || (array_values.length == 1 && Integer.parseInt(array) == -1)) {
                            Log.d(TAG, "setvalues : The restore value is -1 for key : " + key);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                // The preference name is the path prefix plus
                                // "headphone_monitoring", the same string used below as the
                                // settings name.
                                prefs.putInt(AudioPath.PREFIXES[path] + KEY_HEADPHONE_MONITORING, 0); // default value for Karaoke
                            }
                            // The "-1" branch sets both settings to 0 regardless of the current
                            // path, unlike the UHQ default, which reads a per-path array.
                            Settings.Global.putInt(getContext().getContentResolver(), KEY_HEADPHONE_MONITORING, 0);
                            Settings.System.putInt(getContext().getContentResolver(), KEY_HEADPHONE_MONITORING, 0);
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP);
                            resultBuilder.setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                            break;
                        } else {
                            Log.d(TAG, "setValues : Applying the restore effect, key : " + key + " value : " + array);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                prefs.putInt(AudioPath.PREFIXES[path] + KEY_HEADPHONE_MONITORING, Integer.parseInt(array_values[path]));
                            }
                            // Only the current path's value goes to the settings. Example: with
                            // mUhqDeviceIndex 1 and backup "0,1,0,0,0,0,0,0", both Global and
                            // System receive 1.
                            Settings.Global.putInt(getContext().getContentResolver(), KEY_HEADPHONE_MONITORING, Integer.parseInt(array_values[mUhqDeviceIndex]));
                            Settings.System.putInt(getContext().getContentResolver(), KEY_HEADPHONE_MONITORING, Integer.parseInt(array_values[mUhqDeviceIndex]));
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
                            break;
                        }
                    } else {
                        Log.d(TAG, "setValue : Not support Karaoke Feature");
                    }

                    // Reached only without SUPPORT_HEADPHONE_MONITORING. No preference or setting
                    // is written.
                    resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL);
                    resultBuilder.setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
                    break;
                // Handled only when SUPPORT_DOLBY is false, so a device with that flag set reports
                // this key as FAIL/NOT_SUPPORTED even when the backup holds real values.
                case SURROUND:
                    if (!FeatureFlags.SUPPORT_DOLBY) {
                        String array = scene.getValue();
                        Log.d(TAG, "Restoring value, key : " + key + " value : " + array);
                        String[] array_values = array.split(",");
                        if (array == "-1" || (array_values.length == 1 && Integer.parseInt(array) == -1)) {
                            Log.d(TAG, "setvalues : The restore value is -1 for key : " + key);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                // Default 0, matching the getValues default for
                                // SA_GLOBAL_EFFECT_SURROUND.
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_SURROUND, 0); // default value for Surround
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP);
                            resultBuilder.setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                            break;
                        } else {
                            Log.d(TAG, "setValues : Applying the restore effect, key : " + key + " value : " + array);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_SURROUND, Integer.parseInt(array_values[path]));
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
                            break;
                        }
                    } else {
                        Log.d(TAG, "setValue : Not support Surround Feature");
                    }

                    // Reached when SUPPORT_DOLBY is true. The log text names the Surround feature,
                    // not the flag actually tested.
                    resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL);
                    resultBuilder.setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
                    break;
                // Same shape as DOLBY, for SA_GLOBAL_EFFECT_TUBE_AMP with a default of 0. It is
                // gated on SUPPORT_TUBE_AMP.
                case TUBE_AMP:
                    if (FeatureFlags.SUPPORT_TUBE_AMP) {
                        String array = scene.getValue();
                        Log.d(TAG, "Restoring value, key : " + key + " value : " + array);
                        String[] array_values = array.split(",");
                        if (array == "-1" || (array_values.length == 1 && Integer.parseInt(array) == -1)) {
                            Log.d(TAG, "setvalues : The restore value is -1 for key : " + key);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_TUBE_AMP, 0); // default value for Tube Amp
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP);
                            resultBuilder.setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                            break;
                        } else {
                            Log.d(TAG, "setValues : Applying the restore effect, key : " + key + " value : " + array);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_TUBE_AMP, Integer.parseInt(array_values[path]));
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
                            break;
                        }
                    } else {
                        Log.d(TAG, "setValue : Not support Tube Amp Feature");
                    }

                    // Reached only without SUPPORT_TUBE_AMP.
                    resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL);
                    resultBuilder.setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
                    break;
                // Same shape as DOLBY, for SA_GLOBAL_EFFECT_CONCERT_HALL with a default of 0. It
                // is gated on SUPPORT_CONCERT_HALL.
                case CONCERT_HALL:
                    if (FeatureFlags.SUPPORT_CONCERT_HALL) {
                        String array = scene.getValue();
                        Log.d(TAG, "Restoring value, key : " + key + " value : " + array);
                        String[] array_values = array.split(",");
                        if (array == "-1" || (array_values.length == 1 && Integer.parseInt(array) == -1)) {
                            Log.d(TAG, "setvalues : The restore value is -1 for key : " + key);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_CONCERT_HALL, 0); // default value for Concert Hall
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP);
                            resultBuilder.setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                            break;
                        } else {
                            Log.d(TAG, "setValues : Applying the restore effect, key : " + key + " value : " + array);
                            for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                                prefs.putInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_CONCERT_HALL, Integer.parseInt(array_values[path]));
                            }
                            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
                            break;
                        }
                    } else {
                        Log.d(TAG, "setValue : Not support Concert Hall Feature");
                    }

                    // Reached only without SUPPORT_CONCERT_HALL.
                    resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL);
                    resultBuilder.setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
                    break;
                // An unknown key writes nothing and leaves the builder with no result or error
                // type set. It is still built below.
                default:
                    Log.e(TAG, "setValue : unknown key : " + key);
                    break;
            }

            // The null check keeps a null from build out of the list instead of adding a null
            // entry.
            SceneResult output = resultBuilder.build();
            if (output != null) {
                result.add(output);
            }
        }

        // Exceptions from parsing or from the settings writes are not caught anywhere above, so
        // they leave this method instead of producing a FAIL result for the offending scene.
        return result;
    }

    /**
     * Backup side. For each requested key, reads every path's preference, with the same defaults
     * setValues writes, into the string format setValues parses. If the feature condition is off,
     * it stores the text "-1", which setValues turns back into defaults. Unlike setValues, it has
     * no null or empty check on scenes, so a null list throws NullPointerException in the loop.
     */
    @Override
    protected List<Scene> getValues(List<String> scenes) {
        // One Scene per requested key, in request order, unless build returns null.
        List result = new ArrayList<>();
        // Same handle as setValues. Reads go through getInt with an explicit default, so a
        // preference that was never stored backs up as that default.
        PreferencesManager prefs = PreferencesManager.getInstance(getContext().getApplicationContext());

        // The raw cast restates the element type. A null key throws NullPointerException at the
        // switch.
        for (String key : (List<String>) scenes) {
            // A fresh builder per key. Its value is set only inside a matching case.
            Scene.Builder builderScene = new Scene.Builder(key);
            // The starting "" is never used as a value: each known case overwrites it, and the
            // default case does not call setValue.
            String nData = "";

            switch (key) {
                // Builds the value by prefixing each path's int with "," and then dropping the
                // first character. With no stored values this gives ",5,5,5,5,5,5,5,5" and then
                // "5,5,5,5,5,5,5,5". AUDIO_PATH_COUNT is positive, so the string is never empty
                // before substring(1).
                case DOLBY:
                    if (FeatureFlags.SUPPORT_DOLBY) {
                        String data = "";
                        for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                            // 5 must match the default that setValues writes on "-1" for
                            // SA_GLOBAL_EFFECT_DOLBY.
                            data += "," + prefs.getInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_DOLBY, 5); // default value for Dolby
                        }
                        nData = data.substring(1);
                    } else {
                        // "" + -1 gives the text "-1". setValues matches that single item and
                        // writes defaults instead of parsing per-path values.
                        nData = "" + -1;
                    }
                    Log.d(TAG, "key : " + key + " nData : " + nData);
                    // Only known keys reach setValue, so an unknown key yields a Scene with no
                    // value set.
                    builderScene.setValue(nData);
                    break;
                // Same join as DOLBY, for SA_GLOBAL_EFFECT_DOLBY_OLD with a default of 0.
                case DOLBY_OLD:
                    if (FeatureFlags.SUPPORT_DOLBY) {
                        String data = "";
                        for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                            data += "," + prefs.getInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_DOLBY_OLD, 0); // default value for Dolby old
                        }
                        nData = data.substring(1);
                    } else {
                        nData = "" + -1;
                    }
                    Log.d(TAG, "key : " + key + " nData : " + nData);
                    builderScene.setValue(nData);
                    break;
                // Same join for SA_GLOBAL_EFFECT_DOLBY_MODIFIED_BY_USER with a default of 0.
                case DOLBY_USER:
                    if (FeatureFlags.SUPPORT_DOLBY) {
                        String data = "";
                        for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                            data += "," + prefs.getInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_DOLBY_MODIFIED_BY_USER, 0); // default value for Dolby Modified by user
                        }
                        nData = data.substring(1);
                    } else {
                        nData = "" + -1;
                    }
                    Log.d(TAG, "key : " + key + " nData : " + nData);
                    builderScene.setValue(nData);
                    break;
                // Needs both SUPPORT_DOLBY and SUPPORT_DOLBY_GAME, the same condition setValues
                // tests. The default here is 1.
                case DOLBY_GAME_MODE:
                    if (FeatureFlags.SUPPORT_DOLBY && FeatureFlags.SUPPORT_DOLBY_GAME) {
                        String data = "";
                        for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                            data += "," + prefs.getInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_DOLBY_GAME_MODE_SWITCH_PREFERENCE, 1); // default value for Dolby Game Feature
                        }
                        nData = data.substring(1);
                    } else {
                        nData = "" + -1;
                    }
                    Log.d(TAG, "key : " + key + " nData : " + nData);
                    builderScene.setValue(nData);
                    break;
                // Backs up SA_LIST_INDEX under the PRESETINDEX key, with a default of 0.
                case PRESETINDEX:
                    if (FeatureFlags.SUPPORT_EQUALIZER) {
                        String data = "";
                        for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                            data += "," + prefs.getInt(AudioPath.PREFIXES[path] + SA_LIST_INDEX, 0); // default list index value
                        }
                        nData = data.substring(1);
                    } else {
                        nData = "" + -1;
                    }
                    Log.d(TAG, "key : " + key + " nData : " + nData);
                    builderScene.setValue(nData);
                    break;
                // Builds eight ";"-separated groups of nine ","-separated bands. With nothing
                // stored, each group is "0,0,0,0,0,0,0,0,0", joined by seven semicolons into one
                // 72-value string that setValues splits in the same order.
                case EQINDEX:
                    if (FeatureFlags.SUPPORT_EQUALIZER) {
                        String data = "";
                        for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                            // Per-path buffer, reset each iteration so band values never spill
                            // into the next path's group.
                            String nData_temp = "";
                            for (int freq_band = 0; freq_band < EQ_BAND_COUNT; freq_band++) {
                                nData_temp += "," + prefs.getInt(AudioPath.PREFIXES[path] + SA_EQ_INDEX + "_" + Integer.toString(freq_band), 0); // default value for EQinfo
                            }
                            // Drops the leading comma of this group. EQ_BAND_COUNT is positive, so
                            // the buffer always has one.
                            nData_temp = nData_temp.substring(1);
                            // Each group is followed by ";", so after the loop the string ends
                            // with one extra separator.
                            data += nData_temp + ";";
                            Log.d(TAG, "key : " + key + " nData for audio path "+ path+" : " + nData_temp);
                        }
                        // Removes that trailing ";". Without it, setValues would still split into
                        // eight groups, because String.split drops trailing empty strings.
                        nData = data.substring(0, data.length() - 1);
                    } else {
                        nData = "" + -1;
                    }
                    Log.d(TAG, "key : " + key + " nData : " + nData);
                    builderScene.setValue(nData);
                    break;
                // Same join for SA_SQUARE_INDEX with a default of 40, matching the setValues
                // default.
                case SQUAREINDEX:
                    if (FeatureFlags.SUPPORT_EQUALIZER) {
                        String data = "";
                        for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                            data += "," + prefs.getInt(AudioPath.PREFIXES[path] + SA_SQUARE_INDEX, 40); // default square effect value
                        }
                        nData = data.substring(1);
                    } else {
                        nData = "" + -1;
                    }
                    Log.d(TAG, "key : " + key + " nData : " + nData);
                    builderScene.setValue(nData);
                    break;
                // Same join for SA_CUSTOM_SQUARE_INDEX with a default of 40.
                case CUSTOM_SQUAREINDEX:
                    if (FeatureFlags.SUPPORT_EQUALIZER) {
                        String data = "";
                        for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                            data += "," + prefs.getInt(AudioPath.PREFIXES[path] + SA_CUSTOM_SQUARE_INDEX, 40); // default custom square effect value
                        }
                        nData = data.substring(1);
                    } else {
                        nData = "" + -1;
                    }
                    Log.d(TAG, "key : " + key + " nData : " + nData);
                    builderScene.setValue(nData);
                    break;
                // Same two-part condition as the TABINDEX_CUSTOM case in setValues. When it is
                // false, the backup holds "-1".
                case TABINDEX_CUSTOM:
                    if (FeatureFlags.SUPPORT_EQUALIZER && FeatureFlags.getEqType() == "EQ_KNOB") {
                        String data = "";
                        for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                            data += "," + prefs.getInt(AudioPath.PREFIXES[path] + SA_TAB_INDEX_CUSTOM, 0); // default custom tab value
                        }
                        nData = data.substring(1);
                    } else {
                        nData = "" + -1;
                    }
                    Log.d(TAG, "key : " + key + " nData : " + nData);
                    builderScene.setValue(nData);
                    break;
                // Same condition as TABINDEX_CUSTOM, for SA_TAB_CURRENT_PAGE with a default of 0.
                case TAB_CURRENT_PAGE:
                    if (FeatureFlags.SUPPORT_EQUALIZER && FeatureFlags.getEqType() == "EQ_KNOB") {
                        String data = "";
                        for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                            data += "," + prefs.getInt(AudioPath.PREFIXES[path] + SA_TAB_CURRENT_PAGE, 0); // default tab value
                        }
                        nData = data.substring(1);
                    } else {
                        nData = "" + -1;
                    }
                    Log.d(TAG, "key : " + key + " nData : " + nData);
                    builderScene.setValue(nData);
                    break;
                // Reads only the per-path preferences. The K2HD_EFFECT system setting that restore
                // writes is not read here, so a change made only to that setting is not backed up.
                case UHQ_UPSCALER:
                    if (FeatureFlags.SUPPORT_UHQ_UPSCALER) {
                        String data = "";
                        for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                            // The getInt default differs per path: path i falls back to
                            // AudioPath.DEFAULT_UHQ[i].
                            data += "," + prefs.getInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_UHQ, AudioPath.DEFAULT_UHQ[path]); // default value for UHQ
                        }
                        nData = data.substring(1);
                    } else {
                        nData = "" + -1;
                    }
                    Log.d(TAG, "key : " + key + " nData : " + nData);
                    builderScene.setValue(nData);
                    break;
                // Gated on SUPPORT_UHQ_OLD. Path i falls back to AudioPath.DEFAULT_UHQ_OLD[i].
                case UHQ_UPSCALER_OLD:
                    if (FeatureFlags.SUPPORT_UHQ_OLD) {
                        String data = "";
                        for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                            data += "," + prefs.getInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_UHQ_OLD, AudioPath.DEFAULT_UHQ_OLD[path]); // default value for UHQ old
                        }
                        nData = data.substring(1);
                    } else {
                        nData = "" + -1;
                    }
                    Log.d(TAG, "key : " + key + " nData : " + nData);
                    builderScene.setValue(nData);
                    break;
                // Reads only the per-path preferences. The Settings.Global and Settings.System
                // values that restore writes are not consulted.
                case KARAOKE:
                    if (FeatureFlags.SUPPORT_HEADPHONE_MONITORING) {
                        String data = "";
                        for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                            data += "," + prefs.getInt(AudioPath.PREFIXES[path] + KEY_HEADPHONE_MONITORING, 0); // default value for Karaoke
                        }
                        nData = data.substring(1);
                    } else {
                        nData = "" + -1;
                    }
                    Log.d(TAG, "key : " + key + " nData : " + nData);
                    builderScene.setValue(nData);
                    break;
                // Backed up only when SUPPORT_DOLBY is false. A device with the flag set stores
                // "-1" here.
                case SURROUND:
                    if (!FeatureFlags.SUPPORT_DOLBY) {
                        String data = "";
                        for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                            data += "," + prefs.getInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_SURROUND, 0); // default value for Surround
                        }
                        nData = data.substring(1);
                    } else {
                        nData = "" + -1;
                    }
                    Log.d(TAG, "key : " + key + " nData : " + nData);
                    builderScene.setValue(nData);
                    break;
                // Same join for SA_GLOBAL_EFFECT_TUBE_AMP with a default of 0.
                case TUBE_AMP:
                    if (FeatureFlags.SUPPORT_TUBE_AMP) {
                        String data = "";
                        for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                            data += "," + prefs.getInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_TUBE_AMP, 0); // default value for Tube Amp
                        }
                        nData = data.substring(1);
                    } else {
                        nData = "" + -1;
                    }
                    Log.d(TAG, "key : " + key + " nData : " + nData);
                    builderScene.setValue(nData);
                    break;
                // Same join for SA_GLOBAL_EFFECT_CONCERT_HALL with a default of 0.
                case CONCERT_HALL:
                    if (FeatureFlags.SUPPORT_CONCERT_HALL) {
                        String data = "";
                        for (int path = 0; path < AUDIO_PATH_COUNT; path++) {
                            data += "," + prefs.getInt(AudioPath.PREFIXES[path] + SA_GLOBAL_EFFECT_CONCERT_HALL, 0); // default value for Concert Hall
                        }
                        nData = data.substring(1);
                    } else {
                        nData = "" + -1;
                    }
                    Log.d(TAG, "key : " + key + " nData : " + nData);
                    builderScene.setValue(nData);
                    break;
                // No value is set for an unknown key. The Scene is still built and added below if
                // build returns non-null.
                default:
                    Log.e(TAG, "unknown key : " + key);
                    break;
            }

            // A null from build is left out of the returned list.
            Scene output = builderScene.build();
            if (output != null) {
                result.add(output);
            }
        }

        return result;
    }

    /**
     * Returns false for every pair of scenes; neither argument is read.
     */
    @Override
    protected boolean isValid(Scene scene, Scene flag) {
        return false;
    }
}
