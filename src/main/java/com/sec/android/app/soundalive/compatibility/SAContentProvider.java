/*
 * Exposes the app's audio effect settings to other apps through a content provider: insert writes
 * settings, query reads them back, and getType passes a screen state on to DvfsHelper. insert
 * takes an optional AUDIO_PATH from the values, then hands the same ContentValues to one handler
 * per key. Each handler does nothing when its key is absent, and otherwise clamps the number it
 * finds. It then either applies the value at once through EffectManager, when the target is the
 * current path or no path was given, or stores it in PreferencesManager for the named path. query
 * resolves a path from the selection and turns each projection name into one string row read from
 * PreferencesManager; a successful insert calls notifyChange on contentUri, which query sets as
 * every cursor's notification URI.
 */
package com.sec.android.app.soundalive.compatibility;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.service.quicksettings.TileService;
import android.util.Log;

import com.sec.android.app.soundalive.DolbyTile;

import app.audio.AudioPathManager;
import app.audio.EffectManager;
import app.audio.FeatureManager;
import app.audio.LocalBroadcastManager;
import app.audio.PreferencesManager;
import app.audio.SpatialAudioManager;
import app.audio.UhqUpscaler;
import app.dvfs.DvfsHelper;

/**
 * The provider keeps no state of its own between calls; every value is read from or written to the
 * app singletons when a request runs. Audio paths are numbered 0 to 7, and -1 means that no path
 * was requested.
 */
public class SAContentProvider extends ContentProvider {
    /**
     * These names serve both as ContentValues keys in insert and as projection names in query.
     * insert matches them exactly through ContentValues.get, while the query getters compare them
     * ignoring case.
     */
    private static final String CONCERT_HALL_EFFECT = "CONCERT_HALL_EFFECT";
    private static final String DOLBY_ATMOS_GAME_PROFILE = "DOLBY_ATMOS_GAME_PROFILE";
    private static final String DOLBY_ATMOS_LEVEL = "DOLBY_ATMOS_LEVEL";
    private static final String EQ_BAR_POSITION = "EQ_BAR_POSITION";
    private static final String EQUALIZER_PRESET_INDEX = "EQUALIZER_PRESET_INDEX";
    private static final String K2HD_EFFECT = "K2HD_EFFECT";
    private static final String SOUND_ALIVE_EFFECT = "SOUND_ALIVE_EFFECT";
    private static final String SPATIAL_AUDIO = "SPATIAL_AUDIO";
    private static final String SPATIAL_AUDIO_DEVICE_CONNECTED = "SPATIAL_AUDIO_DEVICE_CONNECTED";
    private static final String SPATIAL_AUDIO_SWITCH = "SPATIAL_AUDIO_SWITCH";
    /**
     * Observers are notified on this URI after a successful insert, and query registers its
     * cursors on it.
     */
    public static final Uri contentUri = Uri.parse("content://com.sec.android.app.soundalive.compatibility.SAContentProvider");
    private static final String TAG = "SAContentProvider";
    /**
     * The two routine keys each carry one eight-digit string holding a value for every audio path
     * at once.
     */
    private static final String WELNETIX_ROUTINE_DOLBY_ATMOS_LEVEL = "WELNETIX_ROUTINE_DOLBY_ATMOS_LEVEL";
    private static final String WELNETIX_ROUTINE_EQUALIZER_PRESET_INDEX = "WELNETIX_ROUTINE_EQUALIZER_PRESET_INDEX";
    /**
     * Optional key naming the audio path that an insert targets; query reads the same name from
     * its selection instead.
     */
    private static final String KEY_AUDIO_PATH = "AUDIO_PATH";

    /**
     * Returns -1 when the key is absent or its value is not a valid path, so the handlers fall
     * back to the current path.
     */
    private int getAudioPathFromValues(ContentValues contentValues) {
        int audioPath = -1;
        Object keyAudioPath = contentValues.get(KEY_AUDIO_PATH);
        if (keyAudioPath != null) {
            audioPath = getRequestedPath(keyAudioPath.toString());
        }
        return audioPath;
    }

    /**
     * Takes the path from the first selection argument whenever the selection text contains
     * AUDIO_PATH anywhere. For example, selection "AUDIO_PATH=?" with arguments {"2"} gives 2, and
     * a null selection gives -1.
     */
    private int getAudioPathByQuery(String selection, String[] selectionArgs) {
        int requestedAudioPath = -1;
        if (selection != null && selection.indexOf(KEY_AUDIO_PATH) != -1 && selectionArgs != null) {
            requestedAudioPath = getRequestedPath(selectionArgs[0]);
        }
        Log.i(TAG, "getAudioPathByQuery() : requested path is " + AudioPathManager.getInstance().getAudioPathName(requestedAudioPath)
                + " (" + requestedAudioPath + ")");
        return requestedAudioPath;
    }

    /**
     * Turns text into a path number, or -1 when it cannot. For example, "3" gives 3, "9" is out of
     * range and gives -1, and "abc" throws NumberFormatException, which is logged and also gives
     * -1.
     */
    private int getRequestedPath(String audioPathString) {
        int audioPath = -1;
        try {
            audioPath = Integer.parseInt(audioPathString);
            // Valid audio paths are 0 to 7
            if (audioPath < 0 || audioPath > 7) {
                audioPath = -1;
            }
        } catch (Exception e) {
            Log.e(TAG, "getRequestedPath() : can't get requested path, " + e);
        }
        return audioPath;
    }

    /**
     * Accepts exactly eight characters, each of which Character.digit reads as a base-10 digit.
     * "50000000" passes, while "5000000" (seven digits) and "5000000x" fail. Digits 6 to 9 pass
     * here and are clamped later by the caller.
     */
    private boolean isRoutineParamValid(String routineParam) {
        if (routineParam.length() != 8) {
            return false;
        }
        for (int i = 0; i < routineParam.length(); i++) {
            if (Character.digit(routineParam.charAt(i), 10) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes CONCERT_HALL_EFFECT only when SpatialAudioManager reports concert hall support;
     * otherwise it returns false without reading the value. A non-numeric value is caught and
     * logged, and the method then returns false.
     */
    private boolean insertForConcertHall(ContentValues contentValues, int requestedAudioPath) {
        boolean res = false;
        Object keyConcertHallEffect = contentValues.get(CONCERT_HALL_EFFECT);
        if (keyConcertHallEffect != null) {
            if (SpatialAudioManager.getInstance().isConcertHallSupported()) {
                try {
                    int currentAudioPath = AudioPathManager.getInstance().getAudioPath();
                    int concertHallMode = Integer.parseInt(keyConcertHallEffect.toString());
                    Log.i(TAG, "insertForConcertHall() : inserted mode is " + concertHallMode);
                    // Anything outside 0 and 1 is treated as 0, so "7" turns the effect off
                    // instead of failing.
                    if (concertHallMode < 0 || concertHallMode > 1) {
                        concertHallMode = 0;
                    }
                    // A change for the path currently playing, or for no named path, takes effect
                    // at once. A change for another path is only saved in preferences for that
                    // path.
                    if (currentAudioPath == requestedAudioPath || requestedAudioPath == -1) {
                        EffectManager.getInstance().setConcertHallOnOff(concertHallMode == 1);
                    } else {
                        PreferencesManager.getInstance(getContext()).setConcertHall(requestedAudioPath, concertHallMode);
                    }
                    res = true;
                } catch (Exception e) {
                    Log.e(TAG, "insertForConcertHall() : can't insert concert hall mode, " + e);
                }
            }
        }
        return res;
    }

    /**
     * Sets the DOLBY_ATMOS_LEVEL mode when both FeatureManager and EffectManager report support.
     * On success it refreshes the tile and sends the local broadcast; a failed parse returns false
     * and sends neither.
     */
    private boolean insertForDolbyAtmos(ContentValues contentValues, int requestedAudioPath) {
        boolean res = false;
        Object dolbyAtmosLevel = contentValues.get(DOLBY_ATMOS_LEVEL);
        if (dolbyAtmosLevel != null) {
            if (FeatureManager.getInstance().isSupportDolbyAtmos() && EffectManager.getInstance().isDolbyAtmosSupported()) {
                try {
                    int currentAudioPath = AudioPathManager.getInstance().getAudioPath();
                    int dolbyAtmosMode = Integer.parseInt(dolbyAtmosLevel.toString());
                    // -1 asks for the mode previously saved by setDolbyOld for the current path,
                    // with 0 when none is saved. The current path is used here even when another
                    // path was requested.
                    if (dolbyAtmosMode == -1) {
                        dolbyAtmosMode = PreferencesManager.getInstance(getContext()).getDolbyOld(currentAudioPath, 0);
                    }
                    // Any mode outside 0 to 5, including a saved one, falls back to 5.
                    if (dolbyAtmosMode < 0 || dolbyAtmosMode > 5) {
                        Log.e(TAG, "insertForDolbyAtmos() : invalid mode for dolby atmos, " + dolbyAtmosMode);
                        dolbyAtmosMode = 5;
                    }
                    if (currentAudioPath == requestedAudioPath || requestedAudioPath == -1) {
                        EffectManager.getInstance().setDolbyAtmosMode(dolbyAtmosMode);
                    } else {
                        PreferencesManager.getInstance(getContext()).setDolby(requestedAudioPath, dolbyAtmosMode);
                        // setDolbyOld is skipped for 5, so a later -1 request reads back the last
                        // mode other than 5.
                        if (dolbyAtmosMode != 5) {
                            PreferencesManager.getInstance(getContext()).setDolbyOld(requestedAudioPath, dolbyAtmosMode);
                        }
                    }
                    // Asks the system to let the tile service listen, so that the quick settings
                    // tile can show the new mode.
                    TileService.requestListeningState(getContext(),
                            new ComponentName(getContext().getPackageName(), DolbyTile.class.getCanonicalName()));
                    Log.i(TAG, "insertForDolbyAtmos() : listening state for dolby tile is requested");
                    Intent intent = new Intent("com.sec.android.app.soundalive.dolby_tile_refresh");
                    // FLAG_RECEIVER_REGISTERED_ONLY keeps the refresh intent away from
                    // manifest-declared receivers, so only receivers registered at runtime get it.
                    intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                    getContext().sendBroadcast(intent);
                    res = true;
                } catch (Exception e) {
                    Log.e(TAG, "insertForDolbyAtmos() : can't insert dolby atmos mode, " + e);
                }
            }
        }
        // The local broadcast goes out only after a successful insert, so an absent key or a
        // rejected value causes no broadcast.
        if (res) {
            LocalBroadcastManager.getInstance().sendLocalBroadcast(1, null);
        }
        return res;
    }

    /**
     * Sets the game profile switch, which needs both atmos support flags from FeatureManager and
     * support from EffectManager. It has no requested path: the switch is applied at once and also
     * stored for the current path.
     */
    private boolean insertForDolbyAtmosForGaming(ContentValues contentValues) {
        boolean res = false;
        Object keyDolbyAtmosForGaming = contentValues.get(DOLBY_ATMOS_GAME_PROFILE);
        if (keyDolbyAtmosForGaming != null) {
            if (FeatureManager.getInstance().isSupportDolbyAtmos() && FeatureManager.getInstance().isSupportDolbyAtmosForGaming()) {
                if (EffectManager.getInstance().isDolbyAtmosSupported()) {
                    try {
                        int gameMode = Integer.parseInt(keyDolbyAtmosForGaming.toString());
                        Log.i(TAG, "insertForDolbyAtmosForGaming() : dolby atmos for gaming mode is " + gameMode);
                        if (gameMode < 0 || gameMode > 1) {
                            gameMode = 0;
                        }
                        // Mode 1 enables gaming with 4 as the second argument, and any other mode
                        // disables it with 5. An out-of-range 3 is first turned into 0, so it
                        // calls setDolbyAtmosForGaming(false, 5).
                        EffectManager.getInstance().setDolbyAtmosForGaming(gameMode == 1, gameMode == 1 ? 4 : 5);
                        int currentAudioPath = AudioPathManager.getInstance().getAudioPath();
                        // The stored switch follows the current path at the moment of the call,
                        // whatever AUDIO_PATH the values carry.
                        PreferencesManager.getInstance(getContext()).setDolbyGameModeSwitch(currentAudioPath, gameMode);
                        res = true;
                    } catch (Exception e) {
                        Log.e(TAG, "insertForDolbyAtmosForGaming() : exception has occurred when getting value of dolby atmos for gaming" + ", " + e);
                    }
                }
            }
        }
        if (res) {
            LocalBroadcastManager.getInstance().sendLocalBroadcast(1, null);
        }
        return res;
    }

    /**
     * Sets every path's atmos mode from one eight-digit string and then refreshes the tile as
     * insertForDolbyAtmos does. An invalid string leaves all settings unchanged and returns false.
     */
    private boolean insertForDolbyAtmosRoutine(ContentValues contentValues) {
        boolean isInserted = false;
        Object keyWelnetixRoutineDolbyAtmosValue = contentValues.get(WELNETIX_ROUTINE_DOLBY_ATMOS_LEVEL);
        if (keyWelnetixRoutineDolbyAtmosValue != null) {
            if (FeatureManager.getInstance().isSupportDolbyAtmos()) {
                String routineParam = keyWelnetixRoutineDolbyAtmosValue.toString();
                Log.i(TAG, "insertForDolbyAtmosRoutine() : param is " + routineParam);
                if (isRoutineParamValid(routineParam)) {
                    int currentAudioPath = AudioPathManager.getInstance().getAudioPath();
                    // One digit per audio path
                    for (int i = 0; i < 8; i++) {
                        // With "50000000" and current path 0, path 0 gets mode 5, which is applied
                        // and saved by setDolby but not by setDolbyOld. Paths 1 to 7 get mode 0,
                        // saved by both calls. A digit such as 8 becomes 5.
                        int dolbyAtmosMode = Integer.parseInt(String.valueOf(routineParam.charAt(i)));
                        Log.i(TAG, "insertForDolbyAtmosRoutine() : inserted mode for audiopath " + i + " is " + dolbyAtmosMode);
                        if (dolbyAtmosMode < 0 || dolbyAtmosMode > 5) {
                            dolbyAtmosMode = 5;
                        }
                        // Only the digit for the current path reaches EffectManager; the other
                        // digits are stored in preferences only.
                        if (i == currentAudioPath) {
                            EffectManager.getInstance().setDolbyAtmosMode(dolbyAtmosMode);
                        }
                        if (dolbyAtmosMode != 5) {
                            PreferencesManager.getInstance(getContext()).setDolbyOld(i, dolbyAtmosMode);
                        }
                        PreferencesManager.getInstance(getContext()).setDolby(i, dolbyAtmosMode);
                    }
                    // The log shows the raw digit for the current path, which can differ from the
                    // clamped mode applied above.
                    Log.i(TAG, "insertForDolbyAtmosRoutine() : mode " + Integer.parseInt(String.valueOf(routineParam.charAt(currentAudioPath)))
                            + " is applied on path " + currentAudioPath);
                    TileService.requestListeningState(getContext(),
                            new ComponentName(getContext().getPackageName(), DolbyTile.class.getCanonicalName()));
                    Log.i(TAG, "insertForDolbyAtmosRoutine() : listening state for dolby tile is requested");
                    Intent intent = new Intent("com.sec.android.app.soundalive.dolby_tile_refresh");
                    intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                    getContext().sendBroadcast(intent);
                    isInserted = true;
                }
            }
        }
        return isInserted;
    }

    /**
     * Sets the nine custom equalizer bands from EQ_BAR_POSITION. Any other band count is ignored
     * and returns false.
     */
    private boolean insertForEqualizerCustom(ContentValues contentValues, int requestedAudioPath) {
        boolean result = false;
        Object bandLevel = contentValues.get(EQ_BAR_POSITION);
        if (bandLevel != null) {
            if (FeatureManager.getInstance().isEqualizerCustomSupported()) {
                try {
                    Log.i(TAG, "insertForEqualizerCustom() : delivered level of 9 bands is " + bandLevel);
                    // Expects comma-separated integers, such as "0,1,2,3,4,5,6,7,8", the same form
                    // that getEqualizerBarPositionValue returns.
                    String[] levelBuffer = bandLevel.toString().split(",");
                    int numOfBands = levelBuffer.length;
                    if (levelBuffer.length == 9) {
                        int currentAudioPath = AudioPathManager.getInstance().getAudioPath();
                        for (int i = 0; i < numOfBands; i++) {
                            // Each level is clamped to -10..10, so "-12" becomes -10 and "15"
                            // becomes 10. A non-numeric part throws inside the loop: the bands
                            // before it stay set, and the method returns false.
                            int level = Integer.parseInt(levelBuffer[i]);
                            if (level < -10) {
                                level = -10;
                            } else if (level > 10) {
                                level = 10;
                            }
                            if (currentAudioPath == requestedAudioPath || requestedAudioPath == -1) {
                                EffectManager.getInstance().setEqualizerAdvancedValues(i, level);
                            } else {
                                PreferencesManager.getInstance(getContext()).setEqualizerIndex(requestedAudioPath, i, level);
                            }
                        }
                        result = true;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "insertForEqualizerCustom() : can't insert equalizer preset, " + e);
                }
            }
        }
        if (result) {
            LocalBroadcastManager.getInstance().sendLocalBroadcast(1, null);
        }
        return result;
    }

    /**
     * Sets the equalizer preset when FeatureManager reports custom equalizer support; on other
     * devices the request is only logged.
     */
    private boolean insertForEqualizerPreset(ContentValues contentValues, int requestedAudioPath) {
        boolean res = false;
        Object equalizerPresetIndex = contentValues.get(EQUALIZER_PRESET_INDEX);
        if (equalizerPresetIndex != null) {
            if (FeatureManager.getInstance().isEqualizerCustomSupported()) {
                try {
                    int currentAudioPath = AudioPathManager.getInstance().getAudioPath();
                    int preset = Integer.parseInt(equalizerPresetIndex.toString());
                    Log.i(TAG, "insertForEqualizerPreset() : preset for equalizer is " + preset);
                    // Values outside 0 to 5 fall back to preset 0, before the 2 and 4 exchange
                    // below.
                    if (preset < 0 || preset > 5) {
                        preset = 0;
                    }
                    // Presets 2 and 4 are numbered the other way round outside this provider
                    if (preset == 2) {
                        preset = 4;
                    } else if (preset == 4) {
                        preset = 2;
                    }
                    Log.i(TAG, "insertForEqualizerPreset() : inserted preset is " + preset);
                    if (currentAudioPath == requestedAudioPath || requestedAudioPath == -1) {
                        EffectManager.getInstance().setEqualizerPreset(preset);
                    } else {
                        PreferencesManager.getInstance(getContext()).setListIndex(requestedAudioPath, preset);
                    }
                    res = true;
                } catch (Exception e) {
                    Log.e(TAG, "insertForEqualizerPreset() : can't insert equalizer preset, " + e);
                }
            } else {
                Log.d(TAG, "insertForEqualizerPreset() : this device doesn't support equalizer");
            }
        }
        if (res) {
            LocalBroadcastManager.getInstance().sendLocalBroadcast(1, null);
        }
        return res;
    }

    /**
     * Sets the equalizer preset for all eight paths from one digit string. It does not send the
     * local broadcast; insert's notifyChange is its only signal.
     */
    private boolean insertForEqualizerRoutine(ContentValues contentValues) {
        boolean res = false;
        Object keyWelnetixRoutineEqualizerValue = contentValues.get(WELNETIX_ROUTINE_EQUALIZER_PRESET_INDEX);
        if (keyWelnetixRoutineEqualizerValue != null) {
            if (FeatureManager.getInstance().isEqualizerCustomSupported()) {
                String routineParam = keyWelnetixRoutineEqualizerValue.toString();
                Log.i(TAG, "insertForEqualizerRoutine() : param is " + routineParam);
                if (isRoutineParamValid(routineParam)) {
                    int currentAudioPath = AudioPathManager.getInstance().getAudioPath();
                    for (int i = 0; i < 8; i++) {
                        // Digits 6 to 9 become preset 0. Digits are used as given, without the 2
                        // and 4 exchange done by insertForEqualizerPreset.
                        int preset = Integer.parseInt(String.valueOf(routineParam.charAt(i)));
                        Log.i(TAG, "insertForEqualizerRoutine() : inserted preset is " + preset);
                        if (preset < 0 || preset > 5) {
                            preset = 0;
                        }
                        if (i == currentAudioPath) {
                            EffectManager.getInstance().setEqualizerPreset(preset);
                        }
                        // Every path is saved, including the current one, so its saved preset
                        // matches what was just applied.
                        PreferencesManager.getInstance(getContext()).setListIndex(i, preset);
                    }
                    Log.i(TAG, "insertForEqualizerRoutine() : preset " + Integer.parseInt(String.valueOf(routineParam.charAt(currentAudioPath)))
                            + " is applied on path " + currentAudioPath);
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * Stores SPATIAL_AUDIO as one global mode with no per-path handling and no feature check, then
     * sends the local broadcast and refreshes the tile.
     */
    private boolean insertForSpatialAudio(ContentValues contentValues) {
        boolean res = false;
        Object spatialAudio = contentValues.get(SPATIAL_AUDIO);
        if (spatialAudio != null) {
            try {
                int spatialAudioMode = Integer.parseInt(spatialAudio.toString());
                Log.i(TAG, "insertForSpatialAudio() : inserted mode is " + spatialAudioMode);
                if (spatialAudioMode < 0 || spatialAudioMode > 1) {
                    spatialAudioMode = 0;
                }
                PreferencesManager.getInstance(getContext()).setSpatialAudioMode(spatialAudioMode);
                LocalBroadcastManager.getInstance().sendLocalBroadcast(1, null);
                TileService.requestListeningState(getContext(),
                        new ComponentName(getContext().getPackageName(), DolbyTile.class.getCanonicalName()));
                Intent intent = new Intent("com.sec.android.app.soundalive.dolby_tile_refresh");
                intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                getContext().sendBroadcast(intent);
                res = true;
            } catch (Exception e) {
                Log.e(TAG, "insertForSpatialAudio() : can't insert spatial audio mode, " + e);
            }
        }
        return res;
    }

    /**
     * Stores whether a spatial audio device is connected, as 0 or 1. Out-of-range values become 0.
     */
    private boolean insertForSpatialAudioDeviceConnected(ContentValues contentValues) {
        boolean res = false;
        Object spatialAudioDeviceConnected = contentValues.get(SPATIAL_AUDIO_DEVICE_CONNECTED);
        if (spatialAudioDeviceConnected != null) {
            try {
                int connected = Integer.parseInt(spatialAudioDeviceConnected.toString());
                Log.i(TAG, "insertForSpatialAudioDeviceConnected() : inserted connection is " + connected);
                if (connected < 0 || connected > 1) {
                    connected = 0;
                }
                PreferencesManager.getInstance(getContext()).setSpatialAudioDeviceConnected(connected);
                // The local broadcast goes out, but the tile is not refreshed here, unlike in
                // insertForSpatialAudio.
                LocalBroadcastManager.getInstance().sendLocalBroadcast(1, null);
                res = true;
            } catch (Exception e) {
                Log.e(TAG, "insertForSpatialAudioDeviceConnected() : can't insert spatial audio device connected, " + e);
            }
        }
        return res;
    }

    /**
     * Stores the spatial audio switch as 0 or 1. It sends no broadcast and refreshes no tile; the
     * caller's notifyChange is the only signal.
     */
    private boolean insertForSpatialAudioSwitch(ContentValues contentValues) {
        boolean res = false;
        Object spatialAudioSwitch = contentValues.get(SPATIAL_AUDIO_SWITCH);
        if (spatialAudioSwitch != null) {
            try {
                int switchState = Integer.parseInt(spatialAudioSwitch.toString());
                Log.i(TAG, "insertForSpatialAudioSwitch() : inserted switch is " + switchState);
                if (switchState < 0 || switchState > 1) {
                    switchState = 0;
                }
                PreferencesManager.getInstance(getContext()).setSpatialAudioSwitch(switchState);
                res = true;
            } catch (Exception e) {
                Log.e(TAG, "insertForSpatialAudioSwitch() : can't insert spatial audio switch, " + e);
            }
        }
        return res;
    }

    /**
     * Writes SOUND_ALIVE_EFFECT with no support check, using the same apply-now-or-store rule as
     * the other per-path handlers.
     */
    private boolean insertForSurround(ContentValues contentValues, int requestedAudioPath) {
        boolean res = false;
        Object keySoundAliveEffect = contentValues.get(SOUND_ALIVE_EFFECT);
        if (keySoundAliveEffect != null) {
            try {
                int currentAudioPath = AudioPathManager.getInstance().getAudioPath();
                int surroundMode = Integer.parseInt(keySoundAliveEffect.toString());
                Log.i(TAG, "insertForSurround() : inserted mode is " + surroundMode);
                if (surroundMode < 0 || surroundMode > 1) {
                    surroundMode = 0;
                }
                if (currentAudioPath == requestedAudioPath || requestedAudioPath == -1) {
                    EffectManager.getInstance().setSurroundOnOff(surroundMode == 1);
                } else {
                    PreferencesManager.getInstance(getContext()).setSurround(requestedAudioPath, surroundMode);
                }
                res = true;
            } catch (Exception e) {
                Log.e(TAG, "insertForSurround() : can't insert surround mode, " + e);
            }
        }
        return res;
    }

    /**
     * Writes K2HD_EFFECT when both FeatureManager and EffectManager report upscaler support.
     * Accepted modes are 0 to 2.
     */
    private boolean insertForUHQUpscaler(ContentValues contentValues, int requestedAudioPath) {
        boolean result = false;
        Object keyK2hdEffect = contentValues.get(K2HD_EFFECT);
        if (keyK2hdEffect != null) {
            if (FeatureManager.getInstance().isUHQUpscalerSupported()) {
                if (EffectManager.getInstance().isUHQUpscalerSupported()) {
                    try {
                        int currentAudioPath = AudioPathManager.getInstance().getAudioPath();
                        int k2hdMode = Integer.parseInt(keyK2hdEffect.toString());
                        Log.i(TAG, "insertForUHQUpscaler() : inserted mode is " + k2hdMode);
                        // An out-of-range mode is replaced by the default for the current path,
                        // taken from UhqUpscaler.defaultModes and indexed by that path.
                        if (k2hdMode < 0 || k2hdMode > 2) {
                            k2hdMode = UhqUpscaler.defaultModes[currentAudioPath];
                            Log.i(TAG, "insertForUHQUpscaler() : default  mode is " + k2hdMode);
                        }
                        if (currentAudioPath == requestedAudioPath || requestedAudioPath == -1) {
                            // Only mode 1 switches the upscaler on when applied at once; 0 and 2
                            // both pass false. A stored path keeps the number itself.
                            EffectManager.getInstance().setUHQUpscalerOnOff(k2hdMode == 1);
                        } else {
                            // Path 2 is saved through setUhqCompatible while
                            // isUhqCompatibleBluetooth() holds; every other path is saved through
                            // setUhq.
                            if (requestedAudioPath == 2 && UhqUpscaler.getInstance().isUhqCompatibleBluetooth()) {
                                PreferencesManager.getInstance(getContext()).setUhqCompatible(requestedAudioPath, k2hdMode);
                            } else {
                                PreferencesManager.getInstance(getContext()).setUhq(requestedAudioPath, k2hdMode);
                            }
                        }
                        result = true;
                    } catch (Exception e) {
                        Log.e(TAG, "insertForUHQUpscaler() : can't insert uhq upscaler mode, " + e);
                    }
                }
            }
        }
        if (result) {
            LocalBroadcastManager.getInstance().sendLocalBroadcast(1, null);
        }
        return result;
    }

    /**
     * Each query getter returns "" for any key but its own, which lets query concatenate all the
     * getters and keep only the match. The value is read from preferences, never from
     * EffectManager.
     */
    private String getConcertHallValue(String key, int requestedAudioPath) {
        if (!key.equalsIgnoreCase(CONCERT_HALL_EFFECT)) {
            return "";
        }
        // A requested path wins; without one, the path playing now is used.
        int result = requestedAudioPath != -1 ? requestedAudioPath : AudioPathManager.getInstance().getAudioPath();
        return Integer.toString(PreferencesManager.getInstance(getContext()).getConcertHall(result));
    }

    private String getDolbyAtmosLevelValue(String key, int requestedAudioPath) {
        if (!key.equalsIgnoreCase(DOLBY_ATMOS_LEVEL)) {
            return "";
        }
        int result = requestedAudioPath != -1 ? requestedAudioPath : AudioPathManager.getInstance().getAudioPath();
        return Integer.toString(PreferencesManager.getInstance(getContext()).getDolby(result));
    }

    private String getDolbyAtmosGameProfileValue(String key, int requestedAudioPath) {
        if (!key.equalsIgnoreCase(DOLBY_ATMOS_GAME_PROFILE)) {
            return "";
        }
        int result = requestedAudioPath != -1 ? requestedAudioPath : AudioPathManager.getInstance().getAudioPath();
        return Integer.toString(PreferencesManager.getInstance(getContext()).getDolbyAtmosForGaming(result));
    }

    /**
     * Returns the nine saved band levels joined by commas, for example "0,0,1,2,0,0,0,0,0". This
     * happens only when the path's list index is 5; otherwise it returns "", and query then adds
     * no row.
     */
    private String getEqualizerBarPositionValue(String key, int requestedAudioPath) {
        if (!key.equalsIgnoreCase(EQ_BAR_POSITION)) {
            return "";
        }
        int result = requestedAudioPath != -1 ? requestedAudioPath : AudioPathManager.getInstance().getAudioPath();
        String bandLevel = "";
        if (PreferencesManager.getInstance(getContext()).getListIndex(result) == 5) {
            String equalizerIndex = "" + PreferencesManager.getInstance(getContext()).getEqualizerIndex(result, 0);
            // Band 0 starts the string, and bands 1 to 8 are each appended after a comma, giving
            // nine values with no trailing comma.
            for (int i = 1; i < 9; i++) {
                equalizerIndex = equalizerIndex + "," + PreferencesManager.getInstance(getContext()).getEqualizerIndex(result, i);
            }
            bandLevel = equalizerIndex;
        }
        return bandLevel;
    }

    /**
     * Reverses the 2 and 4 exchange made by insertForEqualizerPreset, so callers see the numbering
     * they inserted.
     */
    private String getEqualizerPresetValue(String key, int requestedAudioPath) {
        if (!key.equalsIgnoreCase(EQUALIZER_PRESET_INDEX)) {
            return "";
        }
        int result = requestedAudioPath != -1 ? requestedAudioPath : AudioPathManager.getInstance().getAudioPath();
        int preset = PreferencesManager.getInstance(getContext()).getListIndex(result);
        if (preset == 2) {
            preset = 4;
        } else if (preset == 4) {
            preset = 2;
        }
        return Integer.toString(preset);
    }

    /**
     * The spatial audio getters take no path, because these settings are stored once for all
     * paths.
     */
    private String getSpatialAudioValue(String key) {
        if (!key.equalsIgnoreCase(SPATIAL_AUDIO)) {
            return "";
        }
        return Integer.toString(PreferencesManager.getInstance(getContext()).getSpatialAudioMode());
    }

    private String getSpatialAudioDeviceConnectedValue(String key) {
        if (!key.equalsIgnoreCase(SPATIAL_AUDIO_DEVICE_CONNECTED)) {
            return "";
        }
        return Integer.toString(PreferencesManager.getInstance(getContext()).getSpatialAudioDeviceConnected());
    }

    private String getSpatialAudioSwitchValue(String key) {
        if (!key.equalsIgnoreCase(SPATIAL_AUDIO_SWITCH)) {
            return "";
        }
        return Integer.toString(PreferencesManager.getInstance(getContext()).getSpatialAudioSwitch());
    }

    private String getSoundAliveEffectValue(String key, int requestedAudioPath) {
        if (!key.equalsIgnoreCase(SOUND_ALIVE_EFFECT)) {
            return "";
        }
        int result = requestedAudioPath != -1 ? requestedAudioPath : AudioPathManager.getInstance().getAudioPath();
        return Integer.toString(PreferencesManager.getInstance(getContext()).getSurround(result));
    }

    private String getK2hdEffectValue(String key, int requestedAudioPath) {
        if (!key.equalsIgnoreCase(K2HD_EFFECT)) {
            return "";
        }
        int result = requestedAudioPath != -1 ? requestedAudioPath : AudioPathManager.getInstance().getAudioPath();
        return Integer.toString(PreferencesManager.getInstance(getContext()).getUhq(result));
    }

    /**
     * Deletion is not handled: nothing changes, and zero rows are reported.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Reads the SCREEN_STATE query parameter from the URI and passes it to DvfsHelper; no MIME
     * type is ever produced.
     */
    @Override
    public String getType(Uri uri) {
        if (uri == null) {
            Log.e(TAG, "getType() : uri is null");
            return null;
        }
        String screenOn = uri.getQueryParameter("SCREEN_STATE");
        // Boolean.parseBoolean is true only for "true" in any case, so a missing parameter or any
        // other text counts as screen off.
        boolean screenOnOff = Boolean.parseBoolean(screenOn);
        Log.i(TAG, " getType() : screen on is " + screenOnOff);
        try {
            DvfsHelper.getInstance().handleScreenStateChanged(screenOnOff);
        } catch (Exception e) {
            Log.e(TAG, "getType() : exception has occurred, " + e);
        }
        return null;
    }

    /**
     * Runs every handler on the same values, so one call may set several settings at once. It
     * returns the given URI if any handler succeeded, and null otherwise.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values == null) {
            Log.e(TAG, "insert() : content values are null");
            return null;
        }
        Log.i(TAG, "content value is " + values);
        int requestedAudioPath = getAudioPathFromValues(values);
        // The non-short-circuit | makes every handler run even after an earlier one succeeds. With
        // ||, a successful DOLBY_ATMOS_LEVEL insert would skip, for example, an
        // EQUALIZER_PRESET_INDEX sent in the same values.
        boolean insertResultA = insertForDolbyAtmos(values, requestedAudioPath) | insertForDolbyAtmosForGaming(values)
                | insertForEqualizerPreset(values, requestedAudioPath) | insertForEqualizerCustom(values, requestedAudioPath)
                | insertForUHQUpscaler(values, requestedAudioPath) | insertForSurround(values, requestedAudioPath);
        boolean insertResultB = insertForConcertHall(values, requestedAudioPath) | insertResultA | insertForDolbyAtmosRoutine(values)
                | insertForEqualizerRoutine(values) | insertForSpatialAudio(values) | insertForSpatialAudioSwitch(values);
        // insertForSpatialAudioDeviceConnected runs last, after both groups above, and one
        // notifyChange covers all the handlers that succeeded.
        if (insertForSpatialAudioDeviceConnected(values) | insertResultB) {
            getContext().getContentResolver().notifyChange(contentUri, null);
            return uri;
        }
        Log.d(TAG, "insert() : nothing has inserted");
        return null;
    }

    /**
     * No setup happens here; the managers are fetched through getInstance on each request.
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * Returns a one-column cursor named Result, with one row per recognised projection name in
     * projection order. It returns null for a null or empty projection.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (projection == null || projection.length == 0) {
            Log.e(TAG, "query() : projection is null or empty");
            return null;
        }
        int requestedAudioPath = getAudioPathByQuery(selection, selectionArgs);
        MatrixCursor result = new MatrixCursor(new String[]{"Result"});
        String resultString = "";
        for (String projectionItem : projection) {
            // At most one getter matches a name, so the concatenation is that getter's value. For
            // {"DOLBY_ATMOS_LEVEL", "FOO"}, the cursor holds one row with the saved level, and FOO
            // adds nothing.
            resultString = getDolbyAtmosLevelValue(projectionItem, requestedAudioPath)
                    + getDolbyAtmosGameProfileValue(projectionItem, requestedAudioPath)
                    + getEqualizerPresetValue(projectionItem, requestedAudioPath)
                    + getEqualizerBarPositionValue(projectionItem, requestedAudioPath)
                    + getK2hdEffectValue(projectionItem, requestedAudioPath)
                    + getSoundAliveEffectValue(projectionItem, requestedAudioPath)
                    + getConcertHallValue(projectionItem, requestedAudioPath)
                    + getSpatialAudioValue(projectionItem)
                    + getSpatialAudioSwitchValue(projectionItem)
                    + getSpatialAudioDeviceConnectedValue(projectionItem);
            // Unknown names and empty values, such as bar positions while the list index is not 5,
            // add no row. Row positions therefore need not match projection positions.
            if (!resultString.isEmpty()) {
                result.addRow(new Object[]{resultString});
            }
        }
        // resultString holds only the last projection item's value, so the log shows that value
        // alone.
        Log.i(TAG, "query() : result is " + resultString);
        // Because insert notifies this URI, a cursor observer sees each successful insert.
        result.setNotificationUri(getContext().getContentResolver(), contentUri);
        return result;
    }

    /**
     * Updates are not handled: nothing changes, and zero rows are reported; settings are written
     * only through insert.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
