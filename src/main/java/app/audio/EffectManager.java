/*
 * Keeps the device's sound effects (the DolbyAtmos profile and its gaming variant, surround,
 * concert hall, equalizer presets and UHQ upscaling) in step with per-audio-path choices stored in
 * PreferencesManager. Public setters write the choice for the path that AudioPathManager reports,
 * then push it to the engines (AudioSessionEffects, EffectController, SoundAliveWrapper,
 * UhqUpscaler). updateEffectsState re-reads the stored choices and reapplies them, or forces
 * effects off when the format, the path or a restriction rules them out. Several toggles keep an
 * Old copy of the last non-off value, so that turning a feature back on restores it. The singleton
 * also shares the unsupportedFormatPlaying flag and the previousMode/currentMode pair, which
 * decides whether the quick settings tile is refreshed.
 */
package app.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.service.quicksettings.TileService;
import android.util.Log;

import app.core.AppContext;
import com.sec.android.app.soundalive.DolbyTile;
import audio.engine.AudioSessionEffects;
import audio.engine.EffectController;
import audio.engine.SoundAliveWrapper;
import app.util.RestrictModeUtil;

public class EffectManager {
    private static final String TAG = "EffectManager";

    /**
     * Holds the last two modes given to setEffectDolbyAtmos. previousMode starts at -1, and
     * currentMode starts as the stored mode of whichever path was active at construction.
     */
    private int currentMode;
    private int previousMode = -1;
    /**
     * These feature flags are read once, at construction. Only resetAllEffects reads these
     * snapshots; the update methods ask FeatureManager again on each call.
     */
    private boolean isSupportDolbyAtmos = FeatureManager.getInstance().isSupportDolbyAtmos();
    private boolean isSupportDolbyAtmosForGaming = FeatureManager.getInstance().isSupportDolbyAtmosForGaming();
    private boolean isEqualizerCustomSupported = FeatureManager.getInstance().isEqualizerCustomSupported();
    private boolean isUHQUpscalerSupported = FeatureManager.getInstance().isUHQUpscalerSupported();
    /**
     * Only updateEffectsState and updateAudioFormat set this flag. While it is true, the equalizer
     * preference writes are skipped and applyUHQUpscaler does nothing.
     */
    private boolean unsupportedFormatPlaying = false;

    /**
     * Runs once, on the first getInstance, through the holder class, and seeds currentMode from
     * the stored mode of the path that is active at that moment.
     */
    private EffectManager() {
        int audioPath = AudioPathManager.getInstance().getAudioPath();
        currentMode = PreferencesManager.getInstance(AppContext.getContext()).getDolby(audioPath);
    }

    /**
     * Initialization-on-demand holder: the JVM builds the instance when this class is first used,
     * and class initialization makes that happen exactly once, even across threads.
     */
    private static class InstanceHolder {
        private static final EffectManager instance = new EffectManager();

        static EffectManager getInstance() {
            return InstanceHolder.instance;
        }
    }

    public static EffectManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Surround goes through strength slot 4 of SoundAliveWrapper; every caller in this class
     * passes 0 or 1.
     */
    private void applySurroundMode(int mode) {
        SoundAliveWrapper.getInstance().setStrength(4, mode);
    }

    /**
     * Concert hall goes through strength slot 3; resetAllEffects also writes this slot directly
     * with 0.
     */
    private void applyConcertHall(int mode) {
        SoundAliveWrapper.getInstance().setStrength(3, mode);
    }

    /**
     * Applies the profile only when the stored spatial audio mode is off. When it skips, neither
     * the engines nor currentMode/previousMode change, so a following updateEffectsState sees no
     * mode change.
     */
    private void setEffectDolbyAtmos(boolean enable, int mode) {
        boolean isSpatialAudioActive = isSpatialAudioActive();
        if (isSpatialAudioActive) {
            Log.i(TAG, "setEffectDolbyAtmos() : spatial audio is active, so skip updating dolby atmos profile");
            return;
        }

        // A slot-1 mode of 8 is logged as spatial audio being active in the framework while the
        // preferences say it is off. This case is only logged, and the new mode still overwrites
        // it.
        if (!isSpatialAudioActive && EffectController.getInstance().getMode(1) == 8) {
            Log.e(TAG, "setEffectDolbyAtmos() : spatial audio is active in audio framework, it is invalid case");
        }

        // The session layer is told first; then EffectController slot 1 is enabled or disabled and
        // given the mode. setConcertHallOnOff reads slot 1's enabled state to learn whether the
        // profile is on.
        AudioSessionEffects.getInstance().setDolbyAtmos(enable ? 1 : 0, mode);

        EffectController.getInstance().setEnabled(1, enable);
        EffectController.getInstance().setMode(1, mode);

        // Shifts the mode history so that updateEffectsState can detect a change. For example,
        // with current 2, a call with mode 5 leaves previous 2 and current 5, so the tile gets
        // refreshed.
        previousMode = currentMode;
        currentMode = mode;

        Log.i(TAG, "setEffectDolbyAtmos() : enable is " + enable + ", mode is " + getDolbyAtmosModeName(mode) + " (" + mode + ")");

        // Keeps concert hall and the profile exclusive. Turning the profile on forces slot 3 to 0;
        // turning it off restores the concert hall value stored for the current path, so a stored
        // 1 switches concert hall back on.
        if (enable == true) {
            Log.i(TAG, "setEffectDolbyAtmos() : concert hall will be off");
            applyConcertHall(0);
        } else {
            int audioPath = AudioPathManager.getInstance().getAudioPath();
            int concertHall = PreferencesManager.getInstance(AppContext.getContext()).getConcertHall(audioPath);
            Log.i(TAG, "setEffectDolbyAtmos() : concert hall will be restored as " + concertHall);
            applyConcertHall(concertHall);
        }
    }

    /**
     * Always sends the preset to the engine, but stores it as the path's list index only when no
     * unsupported format is playing and effects are not blocked. This lets turnOffEffects force
     * preset 0 during unsupported playback without losing the stored preset.
     */
    public void applyEqualizerPreset(int value, short[] userSettings) {
        int audioPath = AudioPathManager.getInstance().getAudioPath();

        if (unsupportedFormatPlaying == false && RestrictModeUtil.isAudioEffectsBlocked() == false) {
            PreferencesManager.getInstance(AppContext.getContext()).setListIndex(audioPath, value);
        }

        SoundAliveWrapper.getInstance().setEqualizer(audioPath, value, userSettings);
    }

    /**
     * Checks device support through FeatureManager at call time, and does nothing while an
     * unsupported format plays; otherwise UhqUpscaler writes the mode to its settings. Callers
     * store their preference before calling, so a refusal here leaves that stored value in place.
     */
    public void applyUHQUpscaler(int mode) {
        if (!FeatureManager.getInstance().isUHQUpscalerSupported() || unsupportedFormatPlaying) {
            Log.i(TAG, "setEffectUHQUpscaler() : can't apply uhq upscaler");
            return;
        }

        UhqUpscaler.getInstance().setModeToSettings(mode);
        Log.i(TAG, "setEffectUHQUpscaler() : uhq upscaler mode is " + getUHQUpscalerModeName(mode) + " (" + mode + ")");
    }

    /**
     * Acts on each feature only when the snapshot flag says the device lacks it. It resets that
     * feature's preference on all eight paths (0 to 7) to its neutral value and then applies the
     * neutral value, so stale settings for an unavailable feature stop taking effect.
     */
    public void resetAllEffects() {
        // Mode 5 is off, per getDolbyAtmosModeName.
        if (isSupportDolbyAtmos == false) {
            for (int audioPath = 0; audioPath < 8; ++audioPath) {
                PreferencesManager.getInstance(AppContext.getContext()).setDolby(audioPath, 5);
            }
            // Goes through setEffectDolbyAtmos, so it is skipped while spatial audio is active;
            // otherwise it also restores concert hall from the preferences.
            setEffectDolbyAtmos(false, 5);
        }

        if (isSupportDolbyAtmosForGaming == false) {
            for (int i = 0; i < 8; ++i) {
                PreferencesManager.getInstance(AppContext.getContext()).setDolbyGameModeSwitch(i, 0);
            }
            setDolbyAtmosForGaming(false, 5);
        }

        if (isEqualizerCustomSupported == false) {
            // Unlike the other blocks, this one pushes each path's equalizer to the engine inside
            // the loop, rather than applying only the current path afterwards.
            for (int i = 0; i < 8; ++i) {
                PreferencesManager.getInstance(AppContext.getContext()).setListIndex(i, 0);
                SoundAliveWrapper.getInstance().setEqualizer(i, 0, null);
            }
        }

        if (isUHQUpscalerSupported == false) {
            // Each path takes its own entry of UhqUpscaler.defaultModes, so that table needs at
            // least eight entries.
            for (int i = 0; i < 8; ++i) {
                PreferencesManager.getInstance(AppContext.getContext()).setUhq(i, UhqUpscaler.defaultModes[i]);
            }

            int audioPath = AudioPathManager.getInstance().getAudioPath();
            UhqUpscaler.getInstance().setModeToSettings(UhqUpscaler.defaultModes[audioPath]);
        }

        // Concert hall support is asked of SpatialAudioManager at call time; it is not one of the
        // construction snapshots.
        boolean isConcertHallSupported = SpatialAudioManager.getInstance().isConcertHallSupported();
        if (isConcertHallSupported == false) {
            for (int i = 0; i < 8; ++i) {
                PreferencesManager.getInstance(AppContext.getContext()).setConcertHall(i, 0);
            }
            SoundAliveWrapper.getInstance().setStrength(3, 0);
        }
    }

    /**
     * Refuses while EffectController slot 1 is enabled, which keeps concert hall exclusive with
     * the profile. On refusal the preference is not written either, so the request is dropped
     * rather than deferred.
     */
    public void setConcertHallOnOff(boolean _isOn) {
        int audioPath = AudioPathManager.getInstance().getAudioPath();

        boolean isUsed = EffectController.getInstance().isEnabled(1);
        if (isUsed) {
            Log.i(TAG, "setEffectConcertHallOnOff() : dolby profile is active, so skip to apply concert hall effect");
            return;
        }

        PreferencesManager.getInstance(AppContext.getContext()).setConcertHall(audioPath, _isOn ? 1 : 0);
        applyConcertHall(_isOn ? 1 : 0);
        Log.i(TAG, "setEffectConcertHallOnOff() : concert hall mode is " + (_isOn ? 1 : 0));
    }

    /**
     * Stores the mode for the current path; any mode other than 5 is also kept as the Old value
     * that setDolbyAtmosOnOff restores. For example, mode 2 stores 2 and Old 2 and enables the
     * profile, while mode 5 stores 5, leaves Old alone and disables it.
     */
    public void setDolbyAtmosMode(int mode) {
        int audioPath = AudioPathManager.getInstance().getAudioPath();
        PreferencesManager.getInstance(AppContext.getContext()).setDolby(audioPath, mode);
        if (mode != 5) {
            PreferencesManager.getInstance(AppContext.getContext()).setDolbyOld(audioPath, mode);
        }
        setEffectDolbyAtmos(mode != 5, mode);
    }

    /**
     * Returns the mode it stored: 5 when turning off, otherwise the saved Old mode. Example: with
     * stored 1, turning off makes Old 1, stores 5 and returns 5; turning on again reads Old 1,
     * stores 1 and returns 1.
     */
    public int setDolbyAtmosOnOff(boolean _isOn) {
        int audioPath = AudioPathManager.getInstance().getAudioPath();
        int mode = 5;

        if (_isOn == false) {
            Log.d(TAG, "setEffectDolbyAtmosOnOff() : dolby atmos is turned off");

            // Backs up the active mode before it is overwritten with 5. The backup is skipped when
            // the mode is already 5, so an off state never replaces the last real mode.
            int backUpMode = PreferencesManager.getInstance(AppContext.getContext()).getDolby(audioPath, 0);
            if (backUpMode != 5) {
                PreferencesManager.getInstance(AppContext.getContext()).setDolbyOld(audioPath, backUpMode);
            }
        } else {
            Log.d(TAG, "setEffectDolbyAtmosOnOff() : dolby atmos is turned on");
            mode = PreferencesManager.getInstance(AppContext.getContext()).getDolbyOld(audioPath, 0);
        }

        // The preference is written even if setEffectDolbyAtmos then skips because of spatial
        // audio. updateDolbyAtmosProfileState runs afterwards because isEffectEnabled reads this
        // stored mode.
        PreferencesManager.getInstance(AppContext.getContext()).setDolby(audioPath, mode);
        setEffectDolbyAtmos(_isOn, mode);
        updateDolbyAtmosProfileState();

        return mode;
    }

    /**
     * Writes both advanced-equalizer values to preferences through the two setters; neither setter
     * calls an engine.
     */
    public void setEqualizerValues(int preset, int weatherPreset) {
        setEqualizerPresetValue(preset, null);
        setEqualizerSecondValue(weatherPreset, null);
    }

    /**
     * Turning off saves the current time and weather values to their Old slots when either is
     * nonzero, then writes 0 for both; turning on writes the Old pair back. Example: time 3 and
     * weather 0 go to Old as 3/0 and current becomes 0/0; turning on brings back 3/0.
     */
    public void setEqualizerAdvancedOnOff(boolean _isOn) {
        Log.i(TAG, "setEffectEqualizerAdvancedOnOff() : _isOn is " + _isOn);

        int preset = 0, weatherPreset = 0;
        int audioPath = AudioPathManager.getInstance().getAudioPath();

        if (_isOn == false) {
            Log.i(TAG, "setEffectEqualizerAdvancedOnOff() : equalizer advanced is turned off");
            int backUpPreset = PreferencesManager.getInstance(AppContext.getContext()).getEqualizerAdvancedTime(audioPath, 1);
            int backUpWeatherPreset = PreferencesManager.getInstance(AppContext.getContext()).getEqualizerAdvancedWeather(audioPath, 1);
            // Both Old values are saved together when either one is nonzero, so a 0 can overwrite
            // an Old value. When both are 0, the earlier Old pair survives.
            if (backUpPreset != 0 || backUpWeatherPreset != 0) {
                PreferencesManager.getInstance(AppContext.getContext()).setEqualizerAdvancedTimeOld(audioPath, backUpPreset);
                PreferencesManager.getInstance(AppContext.getContext()).setEqualizerAdvancedWeatherOld(audioPath, backUpWeatherPreset);
            }
        } else {
            Log.i(TAG, "setEffectEqualizerAdvancedOnOff() : equalizer advanced is turned on");
            preset = PreferencesManager.getInstance(AppContext.getContext()).getEqualizerAdvancedTimeOld(audioPath, 1);
            weatherPreset = PreferencesManager.getInstance(AppContext.getContext()).getEqualizerAdvancedWeatherOld(audioPath, 1);
        }

        setEqualizerValues(preset, weatherPreset);
    }

    /**
     * Stores the current value only when the format and restrictions allow it. Any nonzero preset
     * still becomes the Old value, so the last real choice survives an off-toggle.
     */
    public void setEqualizerPresetValue(int preset, short[] userSettings) {
        int audioPath = AudioPathManager.getInstance().getAudioPath();

        if (unsupportedFormatPlaying == false && RestrictModeUtil.isAudioEffectsBlocked() == false) {
            PreferencesManager.getInstance(AppContext.getContext()).setEqualizerAdvancedTime(audioPath, preset);
        }

        if (preset != 0) {
            PreferencesManager.getInstance(AppContext.getContext()).setEqualizerAdvancedTimeOld(audioPath, preset);
        }
    }

    /**
     * Preset 5 is the user preset: its band levels are read back from the engine for the current
     * path and passed along. Every other preset passes null.
     */
    public void setEqualizerPreset(int value) {
        if (value == 5) {
            short[] userSettings = getEqualizerPresetBands(5);
            applyEqualizerPreset(value, userSettings);
        } else {
            applyEqualizerPreset(value, null);
        }
    }

    /**
     * Writes one band's level both to the current path's preferences and to the engine.
     */
    public void setEqualizerAdvancedValues(int index, int value) {
        int audioPath = AudioPathManager.getInstance().getAudioPath();

        PreferencesManager.getInstance(AppContext.getContext()).setEqualizerIndex(audioPath, index, value);
        SoundAliveWrapper.getInstance().setEqualizerBandLevel(index, value);
    }

    /**
     * Mirrors setEqualizerPresetValue for the weather value: the store is guarded, while any
     * nonzero value is always kept as Old.
     */
    public void setEqualizerSecondValue(int weatherPreset, short[] userSettings) {
        int audioPath = AudioPathManager.getInstance().getAudioPath();

        if (unsupportedFormatPlaying == false && RestrictModeUtil.isAudioEffectsBlocked() == false) {
            PreferencesManager.getInstance(AppContext.getContext()).setEqualizerAdvancedWeather(audioPath, weatherPreset);
        }

        if (weatherPreset != 0) {
            PreferencesManager.getInstance(AppContext.getContext()).setEqualizerAdvancedWeatherOld(audioPath, weatherPreset);
        }
    }

    /**
     * Drives EffectController slot 2. On a path without profile support (see
     * isDolbyAtmosSupportedOnPath), the request is forced to off with mode 5 whatever was asked,
     * so (true, 4) on path 7 becomes (false, 5). Unlike setEffectDolbyAtmos, it neither checks
     * spatial audio nor touches the mode history.
     */
    public void setDolbyAtmosForGaming(boolean _isOn, int _mode) {
        boolean isDolbyAtmosSupported = isDolbyAtmosSupported();
        if (isDolbyAtmosSupported == false) {
            _isOn = false;
            _mode = 5;
        }

        AudioSessionEffects.getInstance().setDolbyAtmosForGaming(_isOn ? 1 : 0);

        EffectController.getInstance().setEnabled(2, _isOn);
        EffectController.getInstance().setMode(2, _mode);
    }

    public void setSurroundOnOff(boolean mode) {
        // Stores surround for the current path as 0 or 1 and applies the same value straight away.
        int audioPath = AudioPathManager.getInstance().getAudioPath();
        PreferencesManager.getInstance(AppContext.getContext()).setSurround(audioPath, mode ? 1 : 0);
        applySurroundMode(mode ? 1 : 0);
        Log.i(TAG, "setEffectSurroundOnOff() : surround mode is " + (mode ? 1 : 0));
    }

    /**
     * Maps the UI choice to the per-path mode table: 1 selects bitUpscalingModes, 2 selects
     * bitAndBandwidthUpscalingModes, and anything else selects defaultModes.
     */
    public void setUHQUpscalerMode(int mode) {
        int audioPath = AudioPathManager.getInstance().getAudioPath();
        // Each table is indexed by path; for example, mode 1 on path 4 picks bitUpscalingModes[4].
        int realMode = UhqUpscaler.defaultModes[audioPath];

        if (mode == 1) {
            realMode = UhqUpscaler.bitUpscalingModes[audioPath];
        } else if (mode == 2) {
            realMode = UhqUpscaler.bitAndBandwidthUpscalingModes[audioPath];
        }

        // Path 2 with a UHQ-compatible Bluetooth device keeps its own preference slot
        // (setUhqCompatible), separate from the regular per-path value. setUHQUpscalerOnOff and
        // updateUHQUpscalerState use the same split.
        if (audioPath == 2 && UhqUpscaler.getInstance().isUhqCompatibleBluetooth()) {
            PreferencesManager.getInstance(AppContext.getContext()).setUhqCompatible(audioPath, realMode);
        } else {
            PreferencesManager.getInstance(AppContext.getContext()).setUhq(audioPath, realMode);
        }

        // On path 0 only the preference is stored; per the log message, the mode is not written to
        // the settings database.
        if (audioPath == 0) {
            Log.i(TAG, "setEffectUHQUpscalerMode() : audio path is speaker, so skip writing mode to settings db");
        } else {
            applyUHQUpscaler(realMode);
        }
    }

    /**
     * Off backs up the current mode unless it already equals offModes for the path, then picks
     * getOffModeFor. On picks the switch level as adjusted by adjustUhqSwitchLevel. The return
     * value is the mode before adjustMode, while the value stored and applied is the adjusted one.
     */
    public int setUHQUpscalerOnOff(boolean _isOn) {
        int mode = 0;
        int audioPath = AudioPathManager.getInstance().getAudioPath();

        if (_isOn == false) {
            Log.i(TAG, "setEffectUHQUpscalerOnOff() : uhq upscaler is turned off");

            int backUpMode;
            if (audioPath == 2 && UhqUpscaler.getInstance().isUhqCompatibleBluetooth()) {
                backUpMode = PreferencesManager.getInstance(AppContext.getContext()).getUhqCompatible(audioPath);
            } else {
                backUpMode = PreferencesManager.getInstance(AppContext.getContext()).getUhq(audioPath, UhqUpscaler.switchLevelModes[audioPath]);
            }

            // Only a mode that differs from offModes[path] is saved to the Old slot, so an off
            // value never replaces the saved one.
            if (backUpMode != UhqUpscaler.offModes[audioPath]) {
                if (audioPath == 2 && UhqUpscaler.getInstance().isUhqCompatibleBluetooth()) {
                    PreferencesManager.getInstance(AppContext.getContext()).setUhqCompatibleOld(audioPath, backUpMode);
                } else {
                    PreferencesManager.getInstance(AppContext.getContext()).setUhqOld(audioPath, backUpMode);
                }
            }

            mode = UhqUpscaler.getInstance().getOffModeFor(audioPath);
        } else {
            Log.i(TAG, "setEffectUHQUpscalerOnOff() : uhq upscaler is turned on");

            mode = UhqUpscaler.getInstance().getSwitchLevel(audioPath);
            mode = UhqUpscaler.getInstance().adjustUhqSwitchLevel(audioPath, mode);
        }

        // adjustMode runs for both branches, and its result is the one stored and applied.
        int adjustedMode = UhqUpscaler.getInstance().adjustMode(audioPath, mode);

        if (audioPath == 2 && UhqUpscaler.getInstance().isUhqCompatibleBluetooth()) {
            PreferencesManager.getInstance(AppContext.getContext()).setUhqCompatible(audioPath, adjustedMode);
        } else {
            PreferencesManager.getInstance(AppContext.getContext()).setUhq(audioPath, adjustedMode);
        }

        if (audioPath == 0) {
            Log.i(TAG, "setEffectUHQUpscalerOnOff() : audio path is speaker, so skip writing mode to settings db");
        } else {
            applyUHQUpscaler(adjustedMode);
        }

        return mode;
    }

    /**
     * Reapplies the stored list index when it is one of presets 0 to 5; any other stored value is
     * logged and leaves the engine unchanged. The preset goes through applyEqualizerPreset, which
     * writes it back to preferences when its guard allows.
     */
    private void updateEqualizerState(int audioPath) {
        boolean isSupport = FeatureManager.getInstance().isEqualizerCustomSupported();
        if (isSupport == false) {
            Log.i(TAG, "updateEqualizerState() : this device doesn't support equalizer");
            return;
        }

        int preset = PreferencesManager.getInstance(AppContext.getContext()).getListIndex(audioPath);

        if (preset == 0 ||
                preset == 1 ||
                preset == 2 ||
                preset == 3 ||
                preset == 4 ||
                preset == 5) {
            setEqualizerPreset(preset);
        } else {
            Log.e(TAG, "updateEqualizerState() : undefined preset for equalizer, " + preset);
        }
    }

    /**
     * Forces the engines into their neutral state: profile off with mode 5, surround 0, preset 0
     * and the path's default UHQ mode. Stored choices are not cleared, except that
     * applyEqualizerPreset may store preset 0 when its guard allows. The gaming profile changes
     * only when isIncludeGame is true.
     */
    private void turnOffEffects(int audioPath, boolean isIncludeGame) {
        setEffectDolbyAtmos(false, 5);
        applySurroundMode(0);
        setEqualizerPreset(0);
        // applyUHQUpscaler ignores this while an unsupported format plays, so in that case the UHQ
        // mode stays as it was.
        applyUHQUpscaler(UhqUpscaler.defaultModes[audioPath]);

        if (isIncludeGame == true) {
            setDolbyAtmosForGaming(false, 5);
        }
    }

    /**
     * Surround is handled only on devices without the DolbyAtmos feature; with that feature, the
     * method returns at once. Where isSurroundSupported says no (path 0 with a mono speaker), mode
     * stays 0 and surround is switched off. A stored value other than 0 or 1 is logged and nothing
     * is applied.
     */
    private void updateSurroundState(int audioPath) {
        boolean isSupport = FeatureManager.getInstance().isSupportDolbyAtmos();
        if (isSupport) {
            Log.i(TAG, "updateSurroundState() : this device doesn't support surround");
            return;
        }

        int mode = 0;
        boolean isSurroundSupported = isSurroundSupported();
        if (isSurroundSupported == true) {
            mode = PreferencesManager.getInstance(AppContext.getContext()).getSurround(audioPath);
            if (mode != 0 && mode != 1) {
                Log.e(TAG, "updateSurroundState() : undefined mode for surround, " + mode);
                return;
            }
        }

        applySurroundMode(mode);
    }

    /**
     * Stored modes 0 to 3 enable the profile with that mode and 5 disables it. Any other value,
     * including 4, is logged and left alone. An unsupported path always gets the profile disabled.
     */
    private void updateDolbyAtmosState(int audioPath) {
        boolean isDolbyAtmosSupported = isDolbyAtmosSupportedOnPath(audioPath);
        if (isDolbyAtmosSupported == true) {
            int dolbyMode = PreferencesManager.getInstance(AppContext.getContext()).getDolby(audioPath);
            if (dolbyMode == 0 ||
                    dolbyMode == 1 ||
                    dolbyMode == 2 ||
                    dolbyMode == 3) {
                setEffectDolbyAtmos(true, dolbyMode);
            } else if (dolbyMode == 5) {
                setEffectDolbyAtmos(false, dolbyMode);
            } else {
                Log.e(TAG, "updateDolbyAtmosState() : undefined mode for dolby atmos, " + dolbyMode);
            }
        } else {
            setEffectDolbyAtmos(false, 5);
        }
    }

    /**
     * Uses two gates: the device feature from FeatureManager, then whether the current path
     * supports it. An unsupported path falls back to defaultModes[path], except path 0, which
     * returns untouched. A supported path reapplies its stored value, accepting only 0, 1 or 2.
     */
    private void updateUHQUpscalerState(int audioPath) {
        boolean isUHQUpscalerSupported = FeatureManager.getInstance().isUHQUpscalerSupported();
        if (isUHQUpscalerSupported == false) {
            Log.i(TAG, "updateUHQUpscalerState() : this device doesn't support uhq upscaler");
            return;
        }

        int mode = 0;
        boolean isUHQUpscalerSupport = isUHQUpscalerSupported();
        if (isUHQUpscalerSupport == false) {
            Log.i(TAG, "updateUHQUpscalerState() : uhq upscaler is not available on current audio path");
            if (audioPath == 0) {
                Log.i(TAG, "updateUHQUpscalerState() : audio path is speaker, so skip writing mode to settings db");
                return;
            }
            mode = UhqUpscaler.defaultModes[audioPath];
        } else {
            if (audioPath == 2 && UhqUpscaler.getInstance().isUhqCompatibleBluetooth()) {
                mode = PreferencesManager.getInstance(AppContext.getContext()).getUhqCompatible(audioPath);
            } else {
                mode = PreferencesManager.getInstance(AppContext.getContext()).getUhq(audioPath);
            }
            if (mode != 0 && mode != 1 && mode != 2) {
                Log.e(TAG, "updateUHQUpscalerState() : undefined mode for uhq upscaler, " + mode);
                return;
            }
        }

        applyUHQUpscaler(mode);
    }

    /**
     * A stored 1 turns gaming on with mode 4 (game, per getDolbyAtmosModeName), and 0 turns it off
     * with mode 5; other values are logged and left alone. On a path without profile support,
     * gaming is always turned off.
     */
    private void updateDolbyAtmosForGamingState(int audioPath) {
        boolean isSupport = FeatureManager.getInstance().isSupportDolbyAtmosForGaming();
        if (isSupport == false) {
            Log.d(TAG, "updateDolbyAtmosForGamingState() : this device doesn't support dolby atmos for gaming");
            return;
        }

        boolean isDolbyAtmosSupported = isDolbyAtmosSupportedOnPath(audioPath);

        if (isDolbyAtmosSupported == true) {
            int dolbyGameMode = PreferencesManager.getInstance(AppContext.getContext()).getDolbyAtmosForGaming(audioPath);
            if (dolbyGameMode == 1) {
                setDolbyAtmosForGaming(true, 4);
            } else if (dolbyGameMode == 0) {
                setDolbyAtmosForGaming(false, 5);
            } else {
                Log.e(TAG, "updateDolbyAtmosForGamingState() : undefined mode for dolby atmos for gaming, " + dolbyGameMode);
            }
        } else {
            setDolbyAtmosForGaming(false, 5);
        }
    }

    /**
     * Copies the stored time and weather values back through setEqualizerValues, which also
     * refreshes their Old slots for nonzero values.
     */
    private void updateEqualizerAdvancedState(int audioPath) {
        boolean isSupport = FeatureManager.getInstance().isEqualizerAdvancedSupported();
        if (isSupport == false) {
            Log.i(TAG, "updateEqualizerAdvancedState() : this device doesn't support advanced equalizer");
            return;
        }

        int preset = PreferencesManager.getInstance(AppContext.getContext()).getEqualizerAdvancedTime(audioPath);
        int weatherPreset = PreferencesManager.getInstance(AppContext.getContext()).getEqualizerAdvancedWeather(audioPath);

        Log.i(TAG, "updateEqualizerAdvancedState() : update equalizer advanced state");
        setEqualizerValues(preset, weatherPreset);
    }

    /**
     * Reapplies every effect for the current path, or forces them off, and then notifies
     * listeners. An unsupported format or path 7 turns everything but gaming off, and a
     * restriction turns everything off. Otherwise each feature is restored from preferences, with
     * the DolbyAtmos profile taking the place of surround on devices that have it.
     */
    public void updateEffectsState() {
        int audioPath = AudioPathManager.getInstance().getAudioPath();

        // The format flag is refreshed before the owner check, so later setters see a current
        // value even when this pass returns early.
        unsupportedFormatPlaying = AudioSessionEffects.getInstance().isUnsupportedFormatPlaying();

        boolean isOWNER = RestrictModeUtil.isOwnerMode();
        // Non-owner users return here, before the broadcasts and the tile refresh.
        if (isOWNER == false) {
            Log.i(TAG, "updateEffectsState() : user id is not 0, so it doesn't have to update effects state");
            return;
        }

        if (unsupportedFormatPlaying == true) {
            Log.i(TAG, "updateEffectsState() : unsupported format is playing, so all effects turned off except dolby atmos for gaming");
            turnOffEffects(audioPath, false);
        } else if (audioPath == 7) {
            Log.i(TAG, "updateEffectsState() : unknown audio path has detected, so all effects turned off except dolby atmos for gaming");
            turnOffEffects(audioPath, false);
        } else {
            boolean isBlocked = RestrictModeUtil.isAudioEffectsBlockedExceptUserId();
            if (isBlocked == true) {
                Log.i(TAG, "updateEffectsState() : unsupported mode is active, so all effects turned off");
                turnOffEffects(audioPath, true);
            } else {
                boolean supportDolbyAtmos = FeatureManager.getInstance().isSupportDolbyAtmos();
                if (supportDolbyAtmos) {
                    updateDolbyAtmosState(audioPath);
                } else {
                    updateSurroundState(audioPath);
                }
                updateDolbyAtmosForGamingState(audioPath);
                updateEqualizerState(audioPath);
                updateEqualizerAdvancedState(audioPath);
                updateUHQUpscalerState(audioPath);
            }
        }

        // Listeners hear about the update on every pass that gets past the owner check, even when
        // nothing changed.
        LocalBroadcastManager.getInstance().sendLocalBroadcast(1, null);

        // The tile is poked only when the last setEffectDolbyAtmos call changed the mode. Before
        // any such call, previousMode is still -1, so a pass at that point refreshes the tile as
        // well.
        if (previousMode == currentMode) {
            return;
        }

        Context context = AppContext.getContext();
        ComponentName componentName = new ComponentName(context.getPackageName(), DolbyTile.class.getCanonicalName());
        // requestListeningState asks the system to bind the tile so that it can redraw. The
        // broadcast below is limited by FLAG_RECEIVER_REGISTERED_ONLY to receivers registered at
        // runtime.
        TileService.requestListeningState(context, componentName);
        Log.i(TAG, "updateEffectsState() : listening state for dolby tile is requested");

        Intent intent = new Intent("com.sec.android.app.soundalive.dolby_tile_refresh");
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(intent);
    }

    /** Refreshes whether a source that the effects can't process (32-bit audio) is playing. */
    public void updateAudioFormat() {
        // Unlike updateEffectsState, this reapplies nothing; the new value affects only later
        // calls.
        unsupportedFormatPlaying = AudioSessionEffects.getInstance().isUnsupportedFormatPlaying();
    }

    public void updateDolbyAtmosProfileState() {
        // The profile is active when a spatial audio device is connected with its switch on, or
        // when the stored Dolby mode is anything but off.
        boolean isSpatialAudioDeviceConnected = PreferencesManager.getInstance(AppContext.getContext()).getSpatialAudioDeviceConnected() == 1;
        isSpatialAudioDeviceConnected = isSpatialAudioDeviceConnected && PreferencesManager.getInstance(AppContext.getContext()).getSpatialAudioSwitch() == 1;
        boolean isEffectEnabled = isEffectEnabled();

        if (isSpatialAudioDeviceConnected || isEffectEnabled) {
            AudioSessionEffects.getInstance().setDolbyProfileActive(true);
        } else {
            AudioSessionEffects.getInstance().setDolbyProfileActive(false);
        }
    }

    /**
     * Copies each path's current mode and Old mode into the Backup slots, then stores autoCast as
     * the mode on all eight paths. Only preferences change; restoreDolbyAtmosSettings copies the
     * backups back.
     */
    public void resetEffectSettings(int autoCast) {
        int mode = 0;
        for (int audioPath = 0; audioPath < 8; ++audioPath) {
            mode = PreferencesManager.getInstance(AppContext.getContext()).getDolby(audioPath);
            PreferencesManager.getInstance(AppContext.getContext()).setDolbyBackup(audioPath, mode);
            mode = PreferencesManager.getInstance(AppContext.getContext()).getDolbyOld(audioPath, 0);
            PreferencesManager.getInstance(AppContext.getContext()).setDolbyOldBackup(audioPath, mode);
            PreferencesManager.getInstance(AppContext.getContext()).setDolby(audioPath, autoCast);
        }
    }

    /**
     * Reads the stored mode for the current path, not the engine, so it can differ from
     * currentMode while spatial audio makes setEffectDolbyAtmos skip.
     */
    public int getCurrentEffectMode() {
        int audioPath = AudioPathManager.getInstance().getAudioPath();

        return PreferencesManager.getInstance(AppContext.getContext()).getDolby(audioPath);
    }

    /**
     * True for any stored mode other than 5, including undefined values.
     */
    public boolean isEffectEnabled() {
        int audioPath = AudioPathManager.getInstance().getAudioPath();
        int mode = PreferencesManager.getInstance(AppContext.getContext()).getDolby(audioPath);
        return mode != 5;
    }

    /**
     * Preset 5 returns the engine's current band levels for the path; any other preset is first
     * turned into the engine's mode code, then looked up.
     */
    public short[] getEqualizerPresetBands(int preset) {
        int audioPath = AudioPathManager.getInstance().getAudioPath();

        short[] bands = null;

        // user settings
        if (preset == 5) {
            bands = SoundAliveWrapper.getInstance().getBandLevels(audioPath);
        } else { // preset
            int presetCode = SoundAliveWrapper.getInstance().getModeCode(preset);
            bands = SoundAliveWrapper.getInstance().getPresetLevels(audioPath, presetCode);
        }

        return bands;
    }

    /**
     * These names are for logs only. 5 is off, and 4 is the game mode that
     * updateDolbyAtmosForGamingState uses; the label for an unknown value carries the number.
     */
    public String getDolbyAtmosModeName(int mode) {
        String name = "";

        switch(mode) {
            case 5:
                name = "off";
                break;
            case 0:
                name = "auto";
                break;
            case 1:
                name = "movie";
                break;
            case 2:
                name = "music";
                break;
            case 3:
                name = "voice";
                break;
            case 4:
                name = "game";
                break;
            default:
                name = "undefined mode, " + mode;
                break;
        }

        return name;
    }

    public String getOnOffName(int value) {
        String name = "";

        switch (value) {
            case 0:
                name = "off";
                break;
            case 1:
                name = "on";
                break;
            default:
                name = "undefined mode, " + value;
                break;
        }

        return name;
    }

    /**
     * Log label for UHQ modes 0 to 2, the range that updateUHQUpscalerState accepts.
     */
    public String getUHQUpscalerModeName(int mode) {
        String name = "";

        switch (mode) {
            case 0:
                name = "off";
                break;
            case 1:
                name = "bit and bandwidth upscaling";
                break;
            case 2:
                name = "bit upscaling";
                break;
            default:
                name = "undefined mode, " + mode;
                break;
        }

        return name;
    }

    /**
     * Spatial audio counts as active only when the stored spatial mode is exactly 1; that is what
     * makes setEffectDolbyAtmos skip.
     */
    public boolean isSpatialAudioActive() {
        boolean active = false;

        int mode = PreferencesManager.getInstance(AppContext.getContext()).getSpatialAudioMode();
        Log.i(TAG, "isSpatialAudioActive() : mode is " + getOnOffName(mode) + " (" + mode + ")");
        active = mode == 1;

        return active;
    }

    public boolean isDolbyAtmosSupported() {
        int audioPath = AudioPathManager.getInstance().getAudioPath();
        return isDolbyAtmosSupportedOnPath(audioPath);
    }

    /**
     * Path 0 is supported only with a stereo speaker, path 7 never, and every other path always.
     * For example, path 0 on a mono device gives false, while path 3 gives true.
     */
    public boolean isDolbyAtmosSupportedOnPath(int audioPath) {
        Log.i(TAG, "isSupportDolbyAtmosOnThisAudioPath() : path is " + AudioPathManager.getInstance().getAudioPathName(audioPath) + " (" + audioPath + ")");

        boolean isSupport = false;
        switch (audioPath) {
            case 0:
                boolean isStereoSpeakerSupported = FeatureManager.getInstance().isStereoSpeakerSupported();
                if (isStereoSpeakerSupported) {
                    Log.i(TAG, "isSupportDolbyAtmosOnThisAudioPath() : speaker type is stereo");
                    isSupport = true;
                }
                break;
            case 7:
                Log.i(TAG, "isSupportDolbyAtmosOnThisAudioPath() : audio path is unknown");
                break;
            default:
                isSupport = true;
                break;
        }

        return isSupport;
    }

    /**
     * Unlike the profile check, this one counts path 7 as supported; only path 0 with a mono
     * speaker is refused.
     */
    public boolean isSurroundSupported() {
        int audioPath = AudioPathManager.getInstance().getAudioPath();

        boolean isSupport = true;
        Log.i(TAG, "isSupportSurroundOnCurrentAudioPath() : path is " + AudioPathManager.getInstance().getAudioPathName(audioPath) + " (" + audioPath + ")");
        switch (audioPath) {
            case 0:
                boolean isStereoSpeakerSupported = FeatureManager.getInstance().isStereoSpeakerSupported();
                if (!isStereoSpeakerSupported) {
                    Log.i(TAG, "isSupportSurroundOnCurrentAudioPath() : speaker type is mono");
                    isSupport = false;
                }
                break;
            default:
                isSupport = true;
                break;
        }

        return isSupport;
    }

    /**
     * Paths 1 and 4 always qualify. Path 2 needs a UHQ-compatible Bluetooth device whose UHQ state
     * is 1 or -1, and path 6 needs device type 22 plus either full upscaler or bit-only support.
     * All other paths, including path 0, are refused.
     */
    public boolean isUHQUpscalerSupported() {
        int audioPath = AudioPathManager.getInstance().getAudioPath();

        boolean isSupport = false;
        int deviceNum = AudioPathManager.getInstance().getDeviceType();
        Log.i(TAG, "isSupportUHQUpscalerOnCurrentAudioPath() : path is " + AudioPathManager.getInstance().getAudioPathName(audioPath) + " (" + audioPath + "), device type is " + AudioSessionEffects.getInstance().getDeviceTypeName(deviceNum) + " (" + deviceNum + ")");

        switch (audioPath) {
            case 1:
            case 4:
                isSupport = true;
                break;
            case 2:
                isSupport = UhqUpscaler.getInstance().isUhqCompatibleBluetooth() &&
                        (UhqUpscaler.getInstance().getBluetoothUhqState() == 1 ||
                                UhqUpscaler.getInstance().getBluetoothUhqState() == -1);
                break;
            case 6:
                if (deviceNum == 22 && (UhqUpscaler.getInstance().isUhqUpscalerSupported() || UhqUpscaler.getInstance().isBitUpscalingOnly())) {
                    isSupport = true;
                }
                break;
            default:
                isSupport = false;
                break;
        }

        return isSupport;
    }

    public boolean isUnsupportedFormatPlaying() {
        // Returns the value as of the last call to updateEffectsState or updateAudioFormat.
        return unsupportedFormatPlaying;
    }

    /**
     * Undoes resetEffectSettings path by path: it clears the user-modified flag, then copies the
     * Backup mode and the Old backup back. A backup of -10 means no value was saved and stops the
     * loop, so later paths keep their current values; the path that hit it has only had its flag
     * cleared.
     */
    public void restoreDolbyAtmosSettings() {
        for (int audioPath = 0; audioPath < 8; ++audioPath) {
            PreferencesManager.getInstance(AppContext.getContext()).setDolbyModifiedByUser(audioPath, 0);

            int backupMode = PreferencesManager.getInstance(AppContext.getContext()).getDolbyBackup(audioPath);
            if (backupMode == -10) {
                Log.d(TAG, "restoreDolbyAtmosSettings() : there is no value for backup mode");
                break;
            }

            PreferencesManager.getInstance(AppContext.getContext()).setDolby(audioPath, backupMode);
            backupMode = PreferencesManager.getInstance(AppContext.getContext()).getDolbyOldBackup(audioPath);
            PreferencesManager.getInstance(AppContext.getContext()).setDolbyOld(audioPath, backupMode);
        }
    }

}
