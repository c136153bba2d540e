/*
 * Reads and writes the app's sound-effect settings as keyed strings for the EpisodeProvider base
 * class. getValues sends each key through getValueForKey to a getter. If the getter's feature
 * check passes, it joins the stored entries from PreferencesManager (eight values, or eight groups
 * of nine for the equalizer bands); otherwise it returns "-1". setValues sends each incoming Scene
 * through setValueForKey to a setter that splits the string, writes all entries back and returns a
 * SceneResult builder. The result is OK for a well-formed value, SKIP with DEFAULT_VALUE after
 * defaults are written, or FAIL with NOT_SUPPORTED when the feature check fails.
 */
package com.sec.android.app.soundalive.compatibility;

import android.util.Log;

import com.samsung.android.lib.episode.EpisodeProvider;
import com.samsung.android.lib.episode.Scene;
import com.samsung.android.lib.episode.SceneResult;
import com.samsung.android.lib.episode.SourceInfo;

import app.audio.AudioPathManager;
import app.audio.FeatureManager;
import app.audio.PreferencesManager;
import app.audio.UhqUpscaler;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields of its own; every read and write goes through the PreferencesManager instance
 * for getContext(), and the only other side effect is the UhqUpscaler mode push for the
 * UHQUpscaler key.
 */
public class SAEpisodeProvider extends EpisodeProvider {
    /**
     * Dispatches a key to its getter; each of the ten keys returned by getKeySet has a case here,
     * so the default branch is reached only for keys a caller supplies outside that set.
     */
    private String getValueForKey(String key) {
        switch (key) {
            case "/SoundAlive/GlobalEffect/DolbyOld":
                return getValueDolbyAtmosOld();
            case "/SoundAlive/GlobalEffect/Dolby":
                return getValueDolbyAtmos();
            case "/SoundAlive/GlobalEffect/ConcertHall":
                return getValueConcertHall();
            case "/SoundAlive/GlobalEffect/UHQUpscalerOld":
                return getValueUHQUpscalerOld();
            case "/SoundAlive/GlobalEffect/UHQUpscaler":
                return getValueUHQUpscaler();
            case "/SoundAlive/GlobalEffect/DolbyUser":
                return getValueDolbyAtmosUser();
            case "/SoundAlive/GlobalEffect/Surround":
                return getValueSurround();
            case "/SoundAlive/GlobalEffect/DolbyGameMode":
                return getValueDolbyAtmosForGaming();
            case "/SoundAlive/Equalizer/EQIndex":
                return getValueEqualizerCustom();
            case "/SoundAlive/Equalizer/PresetIndex":
                return getValueEqualizerPreset();
            default:
                // An unsupported key yields an empty string rather than "-1", so it still becomes
                // a Scene value in getValues.
                Log.e("SAEpisodeProvider", "getValue() : unsupported key, " + key);
                return "";
        }
    }

    /**
     * Dispatches a key and its string to a setter; the three Dolby keys share one setter and the
     * two UHQ keys share another, each of which branches on the key to pick the preference to
     * write.
     */
    private SceneResult.Builder setValueForKey(String key, String value) {
        switch (key) {
            case "/SoundAlive/GlobalEffect/DolbyOld":
            case "/SoundAlive/GlobalEffect/Dolby":
            case "/SoundAlive/GlobalEffect/DolbyUser":
                return setValueDolbyAtmos(key, value);
            case "/SoundAlive/GlobalEffect/ConcertHall":
                return setValueConcertHall(value);
            case "/SoundAlive/GlobalEffect/UHQUpscalerOld":
            case "/SoundAlive/GlobalEffect/UHQUpscaler":
                return setValueUHQUpscaler(key, value);
            case "/SoundAlive/GlobalEffect/Surround":
                return setValueSurround(value);
            case "/SoundAlive/GlobalEffect/DolbyGameMode":
                return setValueDolbyAtmosForGaming(value);
            case "/SoundAlive/Equalizer/EQIndex":
                return setValueEqualizerCustom(value);
            case "/SoundAlive/Equalizer/PresetIndex":
                return setValueEqualizerPreset(value);
            default:
                Log.e("SAEpisodeProvider", "setValue() : unsupported key, " + key);
                // Returning null makes setValues drop the scene, so an unsupported key produces no
                // SceneResult at all.
                return null;
        }
    }

    /**
     * Builds the eight stored entries as one comma-separated string, or "-1" when the feature
     * check fails.
     */
    public String getValueDolbyAtmos() {
        String info = "-1";
        if (FeatureManager.getInstance().isSupportDolbyAtmos()) {
            String listArg = "";
            // Each pass prepends a comma, so stored values 1 through 8 give ",1,2,3,4,5,6,7,8"
            // before the first character is dropped.
            for (int i = 0; i < 8; i++) {
                listArg = listArg + "," + PreferencesManager.getInstance(getContext()).getDolby(i);
            }
            // substring(1) removes only the leading comma; the loop always runs eight times, so
            // listArg is never empty here.
            info = listArg.substring(1);
        }
        Log.i("SAEpisodeProvider", "getValueDolbyAtmos() : value is " + info);
        return info;
    }

    /**
     * Same format as getValueDolbyAtmos, but reads the DolbyOld entries with an explicit default.
     */
    public String getValueDolbyAtmosOld() {
        String info = "-1";
        if (FeatureManager.getInstance().isSupportDolbyAtmos()) {
            String listArg = "";
            for (int i = 0; i < 8; i++) {
                // The default of 0 passed here matches the value setValueDolbyAtmos writes for
                // DolbyOld on a parse error.
                listArg = listArg + "," + PreferencesManager.getInstance(getContext()).getDolbyOld(i, 0);
            }
            info = listArg.substring(1);
        }
        Log.i("SAEpisodeProvider", "getValueDolbyAtmosOld() : value is " + info);
        return info;
    }

    /**
     * Same format as getValueDolbyAtmos, reading the user-modified entries instead.
     */
    public String getValueDolbyAtmosUser() {
        String info = "-1";
        if (FeatureManager.getInstance().isSupportDolbyAtmos()) {
            String listArg = "";
            for (int i = 0; i < 8; i++) {
                listArg = listArg + "," + PreferencesManager.getInstance(getContext()).getDolbyModifiedByUser(i);
            }
            info = listArg.substring(1);
        }
        Log.i("SAEpisodeProvider", "getValueDolbyAtmosUser() : value is " + info);
        return info;
    }

    /**
     * Handles the Dolby, DolbyOld and DolbyUser keys. All eight entries are written even on a
     * parse error, using a per-key default: 5 for Dolby and 0 for the other two.
     */
    public SceneResult.Builder setValueDolbyAtmos(String key, String value) {
        SceneResult.Builder resultBuilder = new SceneResult.Builder(key);
        Log.i("SAEpisodeProvider", "setValueDolbyAtmos() : key is " + key);
        if (FeatureManager.getInstance().isSupportDolbyAtmos()) {
            Log.i("SAEpisodeProvider", "setValueDolbyAtmos() : value is " + value);
            // "-1" splits into a single part, so it would also fail the count check. An empty
            // string gives one part, and "1,2,3,4,5,6,7," gives seven parts because split drops
            // trailing empty strings; both are parse errors.
            String[] parseString = value.split(",");
            boolean isParseError = value.equals("-1") || parseString.length != 8;
            // The key switch sits inside the index loop, so for a key outside the three cases the
            // loop writes nothing, yet the result below still follows isParseError.
            for (int i = 0; i < 8; i++) {
                switch (key) {
                    case "/SoundAlive/GlobalEffect/DolbyOld": {
                        int setValue = 0;
                        if (!isParseError) {
                            // Only the part count is checked. A part that is not an integer makes
                            // Integer.parseInt throw NumberFormatException, after the lower
                            // indices have already been written.
                            setValue = Integer.parseInt(parseString[i]);
                        }
                        PreferencesManager.getInstance(getContext()).setDolbyOld(i, setValue);
                        break;
                    }
                    case "/SoundAlive/GlobalEffect/Dolby": {
                        int setValue = 5;
                        if (!isParseError) {
                            setValue = Integer.parseInt(parseString[i]);
                        }
                        PreferencesManager.getInstance(getContext()).setDolby(i, setValue);
                        break;
                    }
                    case "/SoundAlive/GlobalEffect/DolbyUser": {
                        int setValue = 0;
                        if (!isParseError) {
                            setValue = Integer.parseInt(parseString[i]);
                        }
                        PreferencesManager.getInstance(getContext()).setDolbyModifiedByUser(i, setValue);
                        break;
                    }
                    default:
                        break;
                }
            }
            // SKIP with DEFAULT_VALUE tells the caller that defaults were written instead of the
            // supplied value; the preferences have still changed.
            if (isParseError) {
                resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP).setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                return resultBuilder;
            }
            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
            return resultBuilder;
        }
        // On devices without support, nothing is written and the scene is reported as FAIL with
        // NOT_SUPPORTED.
        Log.d("SAEpisodeProvider", "setValueDolbyAtmos() : this device doesn't support dolby atmos");
        resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL).setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
        return resultBuilder;
    }

    /**
     * Eight entries joined with commas, or "-1" when the gaming feature check fails.
     */
    public String getValueDolbyAtmosForGaming() {
        String info = "-1";
        if (FeatureManager.getInstance().isSupportDolbyAtmosForGaming()) {
            String listArg = "";
            for (int mode = 0; mode < 8; mode++) {
                listArg = listArg + "," + PreferencesManager.getInstance(getContext()).getDolbyAtmosForGaming(mode);
            }
            info = listArg.substring(1);
        }
        Log.i("SAEpisodeProvider", "getValueDolbyAtmosForGaming() : value is " + info);
        return info;
    }

    /**
     * Follows the same eight-value format and result rules as setValueDolbyAtmos, with 0 written
     * for every mode on a parse error.
     */
    public SceneResult.Builder setValueDolbyAtmosForGaming(String value) {
        // The key passed to the builder is the same literal that setValueForKey dispatches on, so
        // the result matches the scene's key.
        SceneResult.Builder resultBuilder = new SceneResult.Builder("/SoundAlive/GlobalEffect/DolbyGameMode");
        if (FeatureManager.getInstance().isSupportDolbyAtmosForGaming()) {
            Log.i("SAEpisodeProvider", "setValueDolbyAtmosForGaming() : value is " + value);
            String[] parseString = value.split(",");
            boolean isParseError = value.equals("-1") || parseString.length != 8;
            for (int mode = 0; mode < 8; mode++) {
                // The ternary keeps Integer.parseInt from running on a parse error, when
                // parseString may have fewer than eight parts.
                PreferencesManager.getInstance(getContext()).setDolbyGameModeSwitch(mode, isParseError ? 0 : Integer.parseInt(parseString[mode]));
            }
            if (isParseError) {
                resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP).setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                return resultBuilder;
            }
            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
            return resultBuilder;
        }
        Log.d("SAEpisodeProvider", "setValueDolbyAtmosForGaming() : this device doesn't support dolby atmos for gaming");
        resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL).setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
        return resultBuilder;
    }

    /**
     * Devices with no stored value report UhqUpscaler.defaultModes for that device.
     */
    public String getValueUHQUpscaler() {
        String info = "-1";
        if (FeatureManager.getInstance().isUHQUpscalerSupported()) {
            String listArg = "";
            for (int device = 0; device < 8; device++) {
                // UhqUpscaler.defaultModes is indexed from 0 to 7 here, so it must hold at least
                // eight entries.
                listArg = listArg + "," + PreferencesManager.getInstance(getContext()).getUhq(device, UhqUpscaler.defaultModes[device]);
            }
            info = listArg.substring(1);
        }
        Log.i("SAEpisodeProvider", "getValueUHQUpscaler() : value is " + info);
        return info;
    }

    /**
     * Reads the UHQUpscalerOld entries with the same per-device defaults as getValueUHQUpscaler.
     */
    public String getValueUHQUpscalerOld() {
        String info = "-1";
        if (FeatureManager.getInstance().isUHQUpscalerSupported()) {
            String listArg = "";
            for (int device = 0; device < 8; device++) {
                listArg = listArg + "," + PreferencesManager.getInstance(getContext()).getUhqOld(device, UhqUpscaler.defaultModes[device]);
            }
            info = listArg.substring(1);
        }
        Log.i("SAEpisodeProvider", "getValueUHQUpscalerOld() : value is " + info);
        return info;
    }

    /**
     * Writes all eight entries for either UHQ key. Only the UHQUpscaler key then passes a single
     * mode, chosen by the active audio path, to UhqUpscaler.
     */
    private SceneResult.Builder setValueUHQUpscaler(String key, String value) {
        SceneResult.Builder resultBuilder = new SceneResult.Builder(key);
        Log.i("SAEpisodeProvider", "setValueUHQUpscaler() : key is " + key);
        if (FeatureManager.getInstance().isUHQUpscalerSupported()) {
            Log.i("SAEpisodeProvider", "setValueUHQUpscaler() : value is " + value);
            String[] parseString = value.split(",");
            // Same count rule as the other setters: exactly eight comma-separated parts, with "-1"
            // always treated as an error.
            boolean isParseError = value.equals("-1") || parseString.length != 8;
            for (int device = 0; device < 8; device++) {
                if (key.equals("/SoundAlive/GlobalEffect/UHQUpscalerOld")) {
                    // On a parse error, each device falls back to its own entry in
                    // UhqUpscaler.defaultModes rather than 0. This matches the defaults
                    // passed to the getters.
                    PreferencesManager.getInstance(getContext()).setUhqOld(device, isParseError ? UhqUpscaler.defaultModes[device] : Integer.parseInt(parseString[device]));
                } else if (key.equals("/SoundAlive/GlobalEffect/UHQUpscaler")) {
                    PreferencesManager.getInstance(getContext()).setUhq(device, isParseError ? UhqUpscaler.defaultModes[device] : Integer.parseInt(parseString[device]));
                }
            }
            // getAudioPath() must return a value from 0 to 7, because it indexes both parseString
            // and defaultModes below. Otherwise an ArrayIndexOutOfBoundsException is thrown after
            // the preferences are written.
            int deviceIndex = AudioPathManager.getInstance().getAudioPath();
            // only the current key also applies the mode of the active audio path
            boolean isNewKey = key.equals("/SoundAlive/GlobalEffect/UHQUpscaler");
            if (isParseError) {
                if (isNewKey) {
                    // On a parse error, the mode applied is the default for the active path. For
                    // example, if deviceIndex is 2, defaultModes[2] is applied, matching what was
                    // just stored for device 2.
                    UhqUpscaler.getInstance().setModeToSettings(UhqUpscaler.defaultModes[deviceIndex]);
                }
                resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP).setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                return resultBuilder;
            }
            if (isNewKey) {
                // This parses the same part already stored for deviceIndex. For the value
                // "0,1,2,3,4,5,6,7" with path 3, mode 3 is applied.
                UhqUpscaler.getInstance().setModeToSettings(Integer.parseInt(parseString[deviceIndex]));
            }
            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
            return resultBuilder;
        }
        // Nothing is written or applied when the upscaler is unsupported.
        Log.d("SAEpisodeProvider", "setValueUHQUpscaler() : this device doesn't uhq upscaler");
        resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL).setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
        return resultBuilder;
    }

    /**
     * Eight stored preset indices joined with commas, gated by the same custom-equalizer check as
     * the band values.
     */
    public String getValueEqualizerPreset() {
        String info = "-1";
        if (FeatureManager.getInstance().isEqualizerCustomSupported()) {
            String listArg = "";
            for (int device = 0; device < 8; device++) {
                listArg = listArg + "," + PreferencesManager.getInstance(getContext()).getListIndex(device);
            }
            info = listArg.substring(1);
        }
        Log.i("SAEpisodeProvider", "getValueEqualizerPreset() : value is " + info);
        return info;
    }

    /**
     * Writes eight preset indices, using 0 for every device on a parse error.
     */
    private SceneResult.Builder setValueEqualizerPreset(String value) {
        SceneResult.Builder resultBuilder = new SceneResult.Builder("/SoundAlive/Equalizer/PresetIndex");
        if (FeatureManager.getInstance().isEqualizerCustomSupported()) {
            Log.i("SAEpisodeProvider", "setValueEqualizerPreset() : value is " + value);
            String[] parseString = value.split(",");
            boolean isParseError = value.equals("-1") || parseString.length != 8;
            for (int device = 0; device < 8; device++) {
                // Each index is parsed only when the whole value has exactly eight parts.
                PreferencesManager.getInstance(getContext()).setListIndex(device, isParseError ? 0 : Integer.parseInt(parseString[device]));
            }
            if (isParseError) {
                resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP).setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                return resultBuilder;
            }
            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
            return resultBuilder;
        }
        Log.d("SAEpisodeProvider", "setValueEqualizerPreset() : this device doesn't support equalizer");
        resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL).setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
        return resultBuilder;
    }

    /**
     * Produces eight groups separated by ';', each group holding nine comma-separated band values.
     * For example, all zeros give "0,0,0,0,0,0,0,0,0" repeated eight times with ';' between the
     * groups.
     */
    public String getValueEqualizerCustom() {
        String info = "-1";
        if (FeatureManager.getInstance().isEqualizerCustomSupported()) {
            String listArg = "";
            for (int device = 0; device < 8; device++) {
                String custom = "";
                // The inner loop builds one device's nine bands with the same leading-comma trick
                // used for the outer list.
                for (int band = 0; band < 9; band++) {
                    custom = custom + "," + PreferencesManager.getInstance(getContext()).getEqualizerIndex(device, band);
                }
                // custom.substring(1) drops the leading comma of the band list. The outer
                // listArg.substring(1) later drops the leading ';'.
                listArg = listArg + ";" + custom.substring(1);
            }
            info = listArg.substring(1);
        }
        Log.i("SAEpisodeProvider", "getValueEqualizerCustom() : value is " + info);
        return info;
    }

    /**
     * Parses the two-level format produced by getValueEqualizerCustom and writes all 72 band
     * entries.
     */
    private SceneResult.Builder setValueEqualizerCustom(String value) {
        SceneResult.Builder resultBuilder = new SceneResult.Builder("/SoundAlive/Equalizer/EQIndex");
        if (FeatureManager.getInstance().isEqualizerCustomSupported()) {
            Log.i("SAEpisodeProvider", "setValueEqualizerCustom() : value is " + value);
            // The outer split is on ';' and must give exactly eight groups; "-1" gives one group
            // and is also caught by the equals check.
            String[] parseString = value.split(";");
            boolean isParseError = value.equals("-1") || parseString.length != 8;
            if (isParseError) {
                for (int device = 0; device < 8; device++) {
                    for (int band = 0; band < 9; band++) {
                        PreferencesManager.getInstance(getContext()).setEqualizerIndex(device, band, 0);
                    }
                }
            } else {
                for (int device = 0; device < 8; device++) {
                    String[] deviceValue = parseString[device].split(",");
                    // A group without exactly nine bands sets only that device's bands to 0, and
                    // the other devices still take their parsed values.
                    boolean isDeviceParseError = deviceValue.length != 9;
                    for (int band = 0; band < 9; band++) {
                        int setValue = 0;
                        if (!isDeviceParseError) {
                            setValue = Integer.parseInt(deviceValue[band]);
                        }
                        PreferencesManager.getInstance(getContext()).setEqualizerIndex(device, band, setValue);
                    }
                }
            }
            // The result reflects only the outer check, so a value with bad groups for some
            // devices is still reported as RESULT_OK.
            if (isParseError) {
                resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP).setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                return resultBuilder;
            }
            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
            return resultBuilder;
        }
        Log.d("SAEpisodeProvider", "setValueEqualizerCustom() : this device doesn't support equalizer");
        resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL).setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
        return resultBuilder;
    }

    /**
     * The check here is inverted compared with the Dolby getters: surround values are reported
     * only when isSupportDolbyAtmos() is false, and "-1" otherwise.
     */
    public String getValueSurround() {
        String info = "-1";
        if (!FeatureManager.getInstance().isSupportDolbyAtmos()) {
            String listArg = "";
            for (int i = 0; i < 8; i++) {
                listArg = listArg + "," + PreferencesManager.getInstance(getContext()).getSurround(i);
            }
            info = listArg.substring(1);
        }
        Log.i("SAEpisodeProvider", "getValueSurround() : value is " + info);
        return info;
    }

    /**
     * Writes eight surround entries, using 0 on a parse error, and only on devices where
     * isSupportDolbyAtmos() is false.
     */
    private SceneResult.Builder setValueSurround(String value) {
        SceneResult.Builder resultBuilder = new SceneResult.Builder("/SoundAlive/GlobalEffect/Surround");
        if (!FeatureManager.getInstance().isSupportDolbyAtmos()) {
            Log.i("SAEpisodeProvider", "setValueSurround() : value is " + value);
            String[] parseString = value.split(",");
            boolean isParseError = value.equals("-1") || parseString.length != 8;
            for (int mode = 0; mode < 8; mode++) {
                PreferencesManager.getInstance(getContext()).setSurround(mode, isParseError ? 0 : Integer.parseInt(parseString[mode]));
            }
            if (isParseError) {
                resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP).setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                return resultBuilder;
            }
            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
            return resultBuilder;
        }
        // Devices that do support Dolby get FAIL with NOT_SUPPORTED for this key.
        Log.d("SAEpisodeProvider", "setValueSurround() : this device doesn't support surround");
        resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL).setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
        return resultBuilder;
    }

    /**
     * Eight concert hall entries joined with commas, or "-1" when isConcertSupported() is false.
     */
    public String getValueConcertHall() {
        String info = "-1";
        if (FeatureManager.getInstance().isConcertSupported()) {
            String listArg = "";
            for (int mode = 0; mode < 8; mode++) {
                listArg = listArg + "," + PreferencesManager.getInstance(getContext()).getConcertHall(mode);
            }
            info = listArg.substring(1);
        }
        Log.i("SAEpisodeProvider", "getValueConcertHall() : value is " + info);
        return info;
    }

    /**
     * Writes eight concert hall entries, using 0 for each entry on a parse error.
     */
    private SceneResult.Builder setValueConcertHall(String value) {
        SceneResult.Builder resultBuilder = new SceneResult.Builder("/SoundAlive/GlobalEffect/ConcertHall");
        if (FeatureManager.getInstance().isConcertSupported()) {
            Log.i("SAEpisodeProvider", "setValueConcertHall() : value is " + value);
            String[] parseString = value.split(",");
            boolean isParseError = value.equals("-1") || parseString.length != 8;
            for (int mode = 0; mode < 8; mode++) {
                // Integer.parseInt runs only when the count is right, so indices beyond a short
                // split are never read.
                PreferencesManager.getInstance(getContext()).setConcertHall(mode, isParseError ? 0 : Integer.parseInt(parseString[mode]));
            }
            if (isParseError) {
                resultBuilder.setResult(SceneResult.ResultType.RESULT_SKIP).setErrorType(SceneResult.ErrorType.DEFAULT_VALUE);
                return resultBuilder;
            }
            resultBuilder.setResult(SceneResult.ResultType.RESULT_OK);
            return resultBuilder;
        }
        Log.d("SAEpisodeProvider", "setValueConcertHall() : this device doesn't support concert hall");
        resultBuilder.setResult(SceneResult.ResultType.RESULT_FAIL).setErrorType(SceneResult.ErrorType.NOT_SUPPORTED);
        return resultBuilder;
    }

    @Override
    protected List<String> getKeySet() {
        // Lists the ten keys this provider answers for; each must also have a case in both
        // getValueForKey and setValueForKey, or it is logged as unsupported.
        List<String> keys = new ArrayList<>();
        keys.add("/SoundAlive/GlobalEffect/Dolby");
        keys.add("/SoundAlive/GlobalEffect/DolbyOld");
        keys.add("/SoundAlive/GlobalEffect/DolbyUser");
        keys.add("/SoundAlive/GlobalEffect/DolbyGameMode");
        keys.add("/SoundAlive/Equalizer/PresetIndex");
        keys.add("/SoundAlive/Equalizer/EQIndex");
        keys.add("/SoundAlive/GlobalEffect/UHQUpscaler");
        keys.add("/SoundAlive/GlobalEffect/UHQUpscalerOld");
        keys.add("/SoundAlive/GlobalEffect/Surround");
        keys.add("/SoundAlive/GlobalEffect/ConcertHall");
        return keys;
    }

    @Override
    protected String getUID() {
        // Identifier returned to the base class for this provider.
        return "SoundAlive";
    }

    @Override
    protected List<Scene> getValues(List<String> keys) {
        // Builds one Scene per requested key, in the order of the list, using whatever string
        // getValueForKey returns, including "-1" or "".
        List<Scene> scenes = new ArrayList<>();
        for (String key : keys) {
            Scene.Builder sceneBuilder = new Scene.Builder(key);
            sceneBuilder.setValue(getValueForKey(key));
            Scene scene = sceneBuilder.build();
            // Any scene for which build() returns null is left out, so the list can be shorter
            // than keys.
            if (scene == null) {
                continue;
            }
            scenes.add(scene);
        }
        return scenes;
    }

    @Override
    protected String getVersion() {
        // Version string reported to the base class.
        return "2.0";
    }

    @Override
    protected boolean isValid(Scene scene, Scene scene1) {
        // Returns false for every pair of scenes, without looking at either argument.
        return false;
    }

    @Override
    protected List<SceneResult> setValues(SourceInfo info, List<Scene> scenes) {
        // An empty list, not null, is returned in every case, including null or empty input.
        List<SceneResult> results = new ArrayList<>();
        if (scenes != null && !scenes.isEmpty()) {
            for (Scene scene : scenes) {
                // Scenes are applied one at a time in list order. A NumberFormatException from any
                // setter leaves the earlier scenes already written.
                SceneResult.Builder resultBuilder = setValueForKey(scene.getKey(), scene.getValue());
                // A null builder means setValueForKey did not recognise the key.
                if (resultBuilder == null) {
                    continue;
                }
                SceneResult result = resultBuilder.build();
                // A result for which build() returns null is left out instead of being added.
                if (result == null) {
                    continue;
                }
                results.add(result);
            }
            return results;
        }
        // The error is logged and the empty results list is returned.
        Log.e("SAEpisodeProvider", "setValues() : scenes are null or empty");
        return results;
    }
}
