/*
 * Runs the equalizer screen: a six-row preset list whose last row (index 5) is the user's custom
 * curve and, when the EQ type is custom, nine seek bars whose progress 0..20 maps to band levels
 * -10..10. The preset index and the custom levels are stored per audio path under
 * AudioPath.PREFIXES plus a key suffix, so each path keeps its own choice. Tapping a row updates
 * the radios, the preferences and SAControlPanelActivity; moving a bar first switches to the
 * custom preset through switchToCustom, then sends the band level to SoundAliveManager and saves
 * it. onResume and UiRefreshReceiver reload the saved index, recheck isUnsupportedFormatPlaying
 * and restore the bars, while onConfigurationChanged inflates the layout again and repeats that
 * setup.
 */
package com.sec.android.app.soundalive;

import com.samsung.android.sem.SemVibration;
import com.samsung.android.sem.SemSeekBar;
import app.equalizer.view.EqualizerDividerView;
import app.equalizer.view.EqualizerLabelView;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import app.audio.PreferencesManager;
import app.audio.AudioPathManager;
import app.audio.EffectManager;
import app.util.RestrictModeUtil;

import androidx.appcompat.widget.Toolbar;

import com.samsung.android.sem.SemView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sec.android.app.soundalive.effect.AudioEffectHelper;
import app.audio.SamsungAnalyticsManager;
import com.sec.android.app.soundalive.utils.FeatureFlags;

/**
 * At most one screen is kept live: onCreate finishes any earlier instance before storing itself in
 * the static instance field.
 */
public class SAControlPanelListActivity extends androidx.appcompat.app.AppCompatActivity {
    private static final String TAG = "SAControlPanelListActivity";
    /**
     * Built in onCreate with the device default light theme; only used as the context of the
     * unsupported-source toasts.
     */
    private Context themedContext = null;
    public static SAControlPanelListActivity instance = null;
    /**
     * Six rows in the fixed order normal, pop, classic, jazz, rock, custom, so a row's position
     * equals the preset index saved as SA_LIST_INDEX.
     */
    private View [] presetListItems = null;
    /**
     * Parallel to presetListItems: radio i belongs to row i, and at most one is left checked by
     * uncheckAllPresets followed by a single setChecked(true).
     */
    RadioButton[] presetRadios = null;
    /**
     * Non-null only between registerSettingsReceiver in onResume and unregisterSettingsReceiver in
     * onPause.
     */
    private BroadcastReceiver settingsReceiver = null;
    /**
     * True when the theme-package system setting is null; only then are the rounded background,
     * radio tints and thumb tints applied.
     */
    private boolean useDefaultTheme = true;
    /**
     * Band containers looked up in initEqControls; updateBandSeekBars finds the seek bars inside
     * them again.
     */
    private View[] bandViews = null;
    /**
     * Index is the band number 0..8, which initEqControls also stores as each bar's tag for the
     * listeners.
     */
    final SeekBar[] bandSeekBars = new SeekBar[9];
    private LinearLayout eqLayout = null;
    final boolean featureFlagH = FeatureFlags.SUPPORT_OPTIONAL_EFFECT;
    Paint paint = new Paint(1);
    private final boolean isCustomEq = FeatureFlags.getEqType() == "EQ_CUSTOM";
    /**
     * Set from UserHandle.myUserId() in onCreate; the bars can be dragged only when this is 0.
     */
    private int userId = 0;
    final boolean checkDsdOnResume = FeatureFlags.SUPPORT_DSD_CHECK;
    /**
     * While true the bars are disabled and shown flat, whatever the saved levels are.
     */
    private boolean dsdSourceActive = false;
    private final boolean checkSoundAliveOnResume = FeatureFlags.SUPPORT_DEVICE_STATE_CHECK;
    /**
     * Mirrors RestrictModeUtil.isDexMode() when checkSoundAliveOnResume is set; a change rebuilds
     * the EQ controls and it selects the -25 control-bar margin.
     */
    boolean soundAliveActive = false;
    int levelLineHeight;
    /**
     * -1 means unset; updateControlBarMargin compares the two only when prevSquarePos has been
     * set.
     */
    private int prevSquarePos = -1;
    private int squarePos = -1;
    Vibrator vibrator = null;
    private VibrationEffect vibrationEffect = null;
    /**
     * Read from the system HAPTIC_FEEDBACK_ENABLED setting in configureVibrator, which also
     * fetches vibrator only when this is true.
     */
    boolean hapticFeedbackEnabled = false;
    /**
     * Set by the touch listener: true only while a finger is down on a bar and haptics are
     * enabled; vibrateFeedback does nothing otherwise.
     */
    boolean hapticOnTouch = false;
    /**
     * One key listener and one touch listener are shared by all nine bars; they tell bands apart
     * by the view's tag.
     */
    private final View.OnKeyListener keyListener = new EqSeekBarKeyListener(this);
    private final View.OnTouchListener touchListener = new EqSeekBarTouchListener(this);
    /**
     * Parallel to eqBandLabelIds: entry i is the container of band i, and eqBandLabelIds[i] is its
     * label and spoken name.
     */
    private static final int[] eqControlIds = {
        R.id.basic_eq_control0,
        R.id.basic_eq_control1,
        R.id.basic_eq_control2,
        R.id.basic_eq_control3,
        R.id.basic_eq_control4,
        R.id.basic_eq_control5,
        R.id.basic_eq_control6,
        R.id.basic_eq_control7,
        R.id.basic_eq_control8
    };

    private static final int[] eqBandLabelIds = {
        R.string.eq9_1,
        R.string.eq9_2,
        R.string.eq9_3,
        R.string.eq9_4,
        R.string.eq9_5,
        R.string.eq9_6,
        R.string.eq9_7,
        R.string.eq9_8,
        R.string.eq9_9
    };

    /**
     * Levels shown instead of the saved curve while dsdSourceActive is true.
     */
    static final int[] defaultEqLevels = new int[9];
    /**
     * Static, so it outlives a single screen; refreshPresetSelection reloads it from the current
     * path's preferences and selectPreset compares against it.
     */
    private static int presetIndex = 0;

    /**
     * Holds the activity itself, assigned in onCreate and used to get SoundAliveManager and build
     * themedContext.
     */
    private static Context appContext = null;

    private SoundAliveManager soundEffectManager;
    /**
     * Clears all six radios; presetRadios must already be filled by initPresetViews.
     */
    final void uncheckAllPresets() {
        int presetCount = 6;
        for (int i = 0; i < presetCount; i++) {
            presetRadios[i].setChecked(false);
        }
    }

    /**
     * Nulling the field lets registerSettingsReceiver register a new receiver on the next resume,
     * and makes a second call here do nothing.
     */
    private void unregisterSettingsReceiver() {
        BroadcastReceiver receiver = settingsReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
            settingsReceiver = null;
        }
    }

    /**
     * The key is the path prefix plus "SA_EQ_INDEX_" plus the band, e.g. band 3 gives prefix +
     * "SA_EQ_INDEX_3"; loadEqFromPreferences reads the same keys.
     */
    private void saveBandLevel(int audioPathIndex, int bandIndex, int level) {
        PreferencesManager
                .getInstance(getApplicationContext())
                .putInt(AudioPath.PREFIXES[audioPathIndex] +
                        "SA_EQ_INDEX_" + Integer.toString(bandIndex), level);
        Log.d(TAG, "setEQLevelToPreference() to SharedPreferences bandIndex : " + bandIndex + "  level :" + level);
    }

    /**
     * Writes all nine bands under the same keys as saveBandLevel, so eqArray needs at least nine
     * entries.
     */
    private void saveEqArray(int audioPathIndex, int[] eqArray) {
        PreferencesManager PreferenceHelper = PreferencesManager.getInstance(getApplicationContext());
        for (int i = 0; i < 9; i++) {
            PreferenceHelper.putInt(AudioPath.PREFIXES[audioPathIndex] +
                            "SA_EQ_INDEX_" + Integer.toString(i), eqArray[i]);
            Log.d(TAG, "setEQArrayToPreference() to SharedPreferences array[" + i + "] : " + eqArray[i]);
        }
    }

    /**
     * Sets the top margin of the horizontal control-bar container: -25 when soundAliveActive, -50
     * in landscape multi-window, and otherwise the eq_controlbar_layout_margin_bottom dimension.
     */
    private void updateControlBarMargin(boolean isMultiWindow) {
        HorizontalScrollView controlbarLayout = findViewById(R.id.preset_eq_controlbar_container_layout);
        LinearLayout.LayoutParams controlBarlayoutParam = (LinearLayout.LayoutParams) controlbarLayout.getLayoutParams();
        int marginValue;
        if (soundAliveActive) {
            marginValue = -25;
            controlBarlayoutParam.setMargins(0, marginValue, 0, 0);
        } else if (!isPortrait()) {
            if (isMultiWindow) {
                marginValue = -50;
            } else {
                marginValue = (int)getResources().getDimension(R.dimen.eq_controlbar_layout_margin_bottom);
                // In landscape outside multi-window the margin becomes -50 only when prevSquarePos
                // is set and squarePos has grown past it.
                int position = squarePos;
                if (position > prevSquarePos && prevSquarePos != -1) {
                    marginValue = -50;
                }
            }
            controlBarlayoutParam.setMargins(0, marginValue, 0, 0);
        } else {
            marginValue = (int)getResources().getDimension(R.dimen.eq_controlbar_layout_margin_bottom);
            controlBarlayoutParam.setMargins(0, marginValue, 0, 0);
        }
        controlbarLayout.setLayoutParams(controlBarlayoutParam);
    }

    /**
     * Sends the curve to the effect before moving the bars; a null array is only logged, and
     * neither step runs.
     */
    private void applyEqArray(int[] eqArray) {
        if (eqArray != null) {
            setEffectEq(eqArray);
            setUiEq(eqArray);
        } else {
            if (AudioPath.DEBUG_EQ) {
                Log.e(TAG, "setAllAboutEQ() -  eqArray is null");
            }
        }
    }

    /**
     * Returns a new nine-entry int copy of one preset row; presetIndex here is a row of the preset
     * tables (see presetIndexToSquarePos), not the list index.
     */
    private int[] getPresetLevels(int audioPathIndex, int presetIndex) {
        int[] eqArray = new int[9];
        short[] presetEqArray = new short[9];
        // Paths 1, 2, 5 and 6 share one table and path 0 has its own; any other path gets a flat
        // curve.
        switch (audioPathIndex) {
            case 1:
            case 2:
            case 5:
            case 6:
                presetEqArray = AudioPath.SHARED_EQ_PRESETS[presetIndex];
                break;
            case 0:
                presetEqArray = AudioPath.PATH0_EQ_PRESETS[presetIndex];
                break;
            default:
                for (int i = 0; i < 9; i++) {
                    presetEqArray[i] = 0;
                }
                break;
        }
        // Widens the short table values into a fresh array, so callers can change the result
        // without touching the shared tables.
        for (int i = 0; i < 9; i++) {
            eqArray[i] = presetEqArray[i];
        }
        return eqArray;
    }

    /**
     * Handles a tap on preset row newIndex; tapping the row that is already selected only logs and
     * changes nothing.
     */
    private void selectPreset(int newIndex) {
        boolean result = false;
        if (presetIndex != newIndex) {
            presetIndex = newIndex;
            uncheckAllPresets();
            presetRadios[newIndex].setChecked(true);
            // The control panel is reached through its static activeInstance; when that is null
            // the preset is still saved here and only an error is logged.
            Context context = SAControlPanelActivity.activeInstance;
            if (context != null) {
                ((SAControlPanelActivity) context)
                        .onPresetSelected(newIndex);
            }
            savePresetIndex(newIndex);

            if (context != null) {
                result = true;
            }
            if (!result) {
                Log.e(TAG, "onClick() - " + newIndex + " -- SAControlPanelActivity context is null");
            }
            // Levels come from the current audio path, so the same preset can give different
            // curves on paths 0 and 1.
            int audioPathIndex = AudioPathManager.getInstance().getAudioPath();
            int[] eqArray;
            // The custom preset (5) uses the saved user levels, the others a built-in table
            if (newIndex != 5) {
                eqArray = getPresetLevels(audioPathIndex,
                    presetIndexToSquarePos(newIndex));
            } else {
                eqArray = loadEqFromPreferences(audioPathIndex);
            }
            // For built-in presets only the bars are moved here, not the effect; the programmatic
            // setProgress calls are ignored by EqSeekBarChangeListener because fromUser is false.
            if (newIndex != 5) {
                setUiEq(eqArray);
            } else {
                applyEqArray(eqArray);
            }
            // The event value is the new preset index as text, e.g. "2".
            SamsungAnalyticsManager.getInstance().sendEventLog("408", "5121", String.valueOf(presetIndex));
        } else {
            if (AudioPath.DEBUG) {
                Log.d(TAG, "onClick() - " + newIndex + " -- skipped");
            }
        }
    }

    /**
     * Persists one band for the current audio path; called on each user move of a bar.
     */
    final void onBandLevelChanged(int bandIndex, int level) {
        saveBandLevel(AudioPathManager.getInstance().getAudioPath(), bandIndex, level);
    }

    private void saveEqArrayForCurrentDevice(int[] eqArray) {
        saveEqArray(AudioPathManager.getInstance().getAudioPath(), eqArray);
    }

    /**
     * Sends one band to SoundAliveManager only when the band is 0..8 and the level -10..10;
     * anything else is logged under DEBUG_EQ and dropped.
     */
    final void setEffectBandLevel(int bandIndex, int level) {
        boolean isInBounds = false;
        if (bandIndex >= 0 && bandIndex < 9) {
            isInBounds = true;
        }
        if (!isInBounds) {
            if (AudioPath.DEBUG_EQ) {
                Log.e(TAG, "setEffectEQ() -  bandIndex is out of bounds");
            }
            return;
        }
        if (level >= -10 && level <= 10) {
            soundEffectManager.onEffectChanged(EffectEvent.EFFECT_EQ_CHANGED, bandIndex, level);
        } else {
            if (AudioPath.DEBUG_EQ) {
                Log.e(TAG, "setEffectEQ() -  level is out of bounds");
            }
        }
    }

    /**
     * Checks every band before sending the whole array, so one bad value sends nothing:
     * {0,0,0,0,0,0,0,0,11} never reaches SoundAliveManager. Does nothing unless the EQ type is
     * custom.
     */
    private void setEffectEq(int[] eqArray) {
        if (!isCustomEq) {
            return;
        }
        if (eqArray != null) {
            for (int i = 0; i < 9; i++) {
                int level = eqArray[i];
                if (level >= -10 && level <= 10) {
                    if (AudioPath.DEBUG_EQ) {
                        Log.d(TAG, "setEffectEQ() band : " + i + " level : " + level);
                    }
                } else {
                    if (AudioPath.DEBUG_EQ) {
                        Log.e(TAG, "setEffectEQ() level is out of bounds");
                    }
                    return;
                }
            }
            soundEffectManager.onEffectArrayChanged(EffectEvent.EFFECT_EQ_ARRAY_CHANGED, eqArray);
        } else {
            if (AudioPath.DEBUG_EQ) {
                Log.e(TAG, "setEffectEQ() -  eqArray is null");
            }
        }
    }

    /**
     * Reads the nine saved bands of the given path; a band never saved reads as 0, so a new path
     * starts flat.
     */
    private int[] loadEqFromPreferences(int audioPathIndex) {
        int[] currentUserEq = new int[9];
        PreferencesManager PreferenceHelper = PreferencesManager.getInstance(getApplicationContext());
        for (int i = 0; i < 9; i++) {
            currentUserEq[i] = PreferenceHelper.getInt(AudioPath.PREFIXES[audioPathIndex] +
                            "SA_EQ_INDEX_" + Integer.toString(i),
                    0);
            Log.d(TAG, "getEQArrayFromPreference() from SharedPreferences currentUserEq[" + i + "] : " + currentUserEq[i]);
        }
        return currentUserEq;
    }

    /**
     * Returns 0 (flat) for a band outside 0..8 or a bar not yet looked up.
     */
    private int getBandLevelFromUi(int bandIndex) {
        if (bandIndex < 0 || bandIndex >= 9) {
            if (AudioPath.DEBUG_EQ) {
                Log.e(TAG, "getEQLevelFromUI() -  bandIndex is out of bounds");
            }
            return 0;
        }
        boolean mEqSeekBarIsNotNull = true;
        if (bandSeekBars[bandIndex] == null) {
            mEqSeekBarIsNotNull = false;
        }
        if (!mEqSeekBarIsNotNull) {
            Log.e(TAG, "mEqSeekBar[" + bandIndex + "] is null");
            return 0;
        }
        // Seek bar progress 0..20 stands for levels -10..10
        return bandSeekBars[bandIndex].getProgress() - 10;
    }

    /**
     * Moves bars one by one and stops at the first out-of-range level, so with 12 at band 3, bars
     * 0..2 are already updated and 3..8 keep their old positions.
     */
    private void setUiEq(int[] eqArray) {
        if (!isCustomEq) {
            return;
        }
        if (bandSeekBars == null) {
            if (AudioPath.DEBUG_EQ) {
                Log.e(TAG, "setUIEQ() mEqSeekBar is null");
            }
            return;
        }
        
        if (eqArray != null) {
            for (int i = 0; i < 9; i++) {
                int level = eqArray[i];
                if (level >= -10 && level <= 10) {
                    if (AudioPath.DEBUG_EQ) {
                        Log.d(TAG, "setUIEQ() band : " + i + " level : " + level);
                    }
                    // Only the shown bar is flattened; the array passed in is not changed.
                    if (dsdSourceActive) {
                        level = 0;
                    }
                    setTtsForEqBar(i, level);
                } else {
                    if (AudioPath.DEBUG_EQ) {
                        Log.e(TAG, "setUIEQ() level is out of bounds");
                    }
                    return;
                }
            }
        } else {
            if (AudioPath.DEBUG_EQ) {
                Log.e(TAG, "setUIEQ() -  eqArray is null");
            }
        }
    }

    /**
     * Progress is level + 10, so -3 becomes 7; the content description reads the control name, the
     * band label, the level in dB and the swipe hint.
     */
    private void setTtsForEqBar(int bandIndex, int level) {
        bandSeekBars[bandIndex].setProgress(level + 10);
        bandSeekBars[bandIndex].setContentDescription(
                String.format("%s %s %d db %s",
                        getString(R.string.tts_control_bar),
                        getString(eqBandLabelIds[bandIndex]),
                        level,
                        getString(R.string.tts_swipe_two_fingers)));
    }

    // Maps a preset list index to its entry in the preset EQ tables
    private int presetIndexToSquarePos(int index) {
        switch (index) {
            case 0:
                return 40;
            case 1:
                return 42;
            case 2:
                return 4;
            case 3:
                return 56;
            case 4:
                return 36;
        }
        // Any other index, including the custom preset 5, logs an error and falls back to the row
        // used for index 0; the callers in this class only pass 0..4.
        Log.e(TAG, "presetIndexToSquarePos() - unknown index");
        return 40;
    }

    /**
     * Writes SA_LIST_INDEX for the current path and updates the static presetIndex, so both agree
     * until the path changes.
     */
    final void savePresetIndex(int index) {
        int audioPathIndex = AudioPathManager.getInstance().getAudioPath();
        PreferencesManager.getInstance(getApplicationContext())
                .putInt(AudioPath.PREFIXES[audioPathIndex] + "SA_LIST_INDEX", index);
        presetIndex = index;
        Log.d(TAG, "Equalizer Preset: " + presetIndex + ", " + audioPathIndex);
    }

    /**
     * Shows defaultEqLevels while dsdSourceActive, otherwise the built-in curve of the selected
     * preset or, for preset 5, the saved custom curve; the bars are only moved, nothing is sent to
     * the effect.
     */
    private void updateEqUi() {
        if (!isCustomEq) {
            return;
        }
        int[] currentUserEq;
        int audioPathIndex = AudioPathManager.getInstance().getAudioPath();
        if (dsdSourceActive) {
            currentUserEq = defaultEqLevels;
        } else {
            if (presetIndex != 5) {
                currentUserEq = getPresetLevels(
                    audioPathIndex,
                    presetIndexToSquarePos(presetIndex));
            } else {
                currentUserEq = loadEqFromPreferences(audioPathIndex);
            }
        }
        if (currentUserEq != null) {
            setUiEq(currentUserEq);
        } else {
            Log.e(TAG, "UIConfigEQ() - currentUserEq is null");
        }
    }

    /**
     * Plays one touch-strength waveform per call, only while hapticOnTouch; any exception from
     * building or playing it is caught and logged.
     */
    final void vibrateFeedback() {
        try {
            if (hapticOnTouch) {
                vibrationEffect = SemVibration.semCreateWaveform(
                        SemVibration.semGetVibrationIndex(41), -1,
                        SemVibration.SemMagnitudeType.TYPE_TOUCH);
                if (vibrationEffect != null) {
                    Log.d(TAG, "callHapticFeedback : vibrating...");
                    vibrator.vibrate(vibrationEffect);
                } else {
                    Log.d(TAG, "callHapticFeedback : not vibrating...");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Reacts only to a change of the unsupported-format state: entering it shows a toast, and in
     * both directions the bars' enabled state and levels are redone.
     */
    final void checkDsdState() {
        boolean newState = EffectManager.getInstance().isUnsupportedFormatPlaying();
        if (dsdSourceActive == newState) {
            return;
        }
        dsdSourceActive = newState;
        if (dsdSourceActive) {
            Toast.makeText(themedContext,
                    R.string.sound_effect_not_supported_by_dsd_source,
                    Toast.LENGTH_LONG)
                    .show();
        }
        updateBandSeekBars();
        updateEqUi();
    }

    /**
     * Overwrites the static presetIndex with the current path's saved index, 0 when nothing has
     * been saved.
     */
    private void loadPresetIndex() {
        int audioPathIndex = AudioPathManager.getInstance().getAudioPath();
        presetIndex = PreferencesManager.getInstance(getApplicationContext())
                .getInt(AudioPath.PREFIXES[audioPathIndex] +
                                "SA_LIST_INDEX",
                        0);
        Log.d(TAG, "Equalizer Preset: " + presetIndex + ", " + audioPathIndex);
    }

    /**
     * Settings.System.getInt without a default throws SettingNotFoundException when the setting is
     * missing; that is caught, leaving hapticFeedbackEnabled at its previous value.
     */
    private void configureVibrator() {
        try {
            Log.d(TAG, "configureVibrator : confiture vibrator");
            hapticFeedbackEnabled = android.provider.Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED) == 1;
            if (hapticFeedbackEnabled) {
                if (vibrator != null) {
                    vibrator = null;
                }
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                Log.d(TAG, "configureVibrator : getSystemService");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refinds the nine bars in bandViews, enables or disables them, and under the default theme
     * gives enabled bars the thumb color and clears it on disabled ones; needs initEqControls to
     * have filled bandViews.
     */
    private void updateBandSeekBars() {
        if (!isCustomEq) {
            return;
        }
        
        // Bars can be dragged only for user 0, outside RestrictModeUtil.isDexMode() and while
        // dsdSourceActive is false.
        boolean rawAudioMode = userId == 0 && !RestrictModeUtil.isDexMode() &&
                !dsdSourceActive;
        
        for (int i = 0; i < 9; i++) {
            bandSeekBars[i] = bandViews[i].findViewById(R.id.equalizer_seekbar_id);
            bandSeekBars[i].setEnabled(rawAudioMode);
        }
        
        if (useDefaultTheme) {
            if (rawAudioMode) {
                for (int i = 0; i < 9; i++) {
                    bandSeekBars[i].setThumbTintList(
                            getResources().getColorStateList(
                                    R.color.equalizer_bar_thumb_color, getTheme()));
                }
            } else {
                for (int i = 0; i < 9; i++) {
                    bandSeekBars[i].setThumbTintList(null);
                }
            }
        }
    }

    /**
     * Reads the bars' current curve: progress 13 gives 3, and a missing bar gives 0.
     */
    final int[] getBandLevels() {
        int[] eqArray = new int[9];
        if (bandSeekBars != null) {
            for (int i = 0; i < eqArray.length; i++) {
                if (bandSeekBars[i] != null) {
                    eqArray[i] = bandSeekBars[i].getProgress() - 10;
                }
            }
        }
        return eqArray;
    }

    /**
     * Reads the index from preferences rather than the static presetIndex, so it reflects what is
     * actually saved for the current path.
     */
    final int getSavedPresetIndex() {
        int audioPathIndex = AudioPathManager.getInstance().getAudioPath();
        return PreferencesManager.getInstance(getApplicationContext())
                .getInt(AudioPath.PREFIXES[audioPathIndex] +
                        "SA_LIST_INDEX", 0);
    }

    /**
     * Looks up the six rows and radios, styles them, builds or hides the EQ section depending on
     * the EQ type, and attaches the row taps; runs again on every layout inflate.
     */
    private void initPresetViews() {
        presetListItems = new View[6];
        int i = 0;
        presetListItems[i++] = findViewById(R.id.list_normal);
        presetListItems[i++] = findViewById(R.id.list_pop);
        presetListItems[i++] = findViewById(R.id.list_classic);
        presetListItems[i++] = findViewById(R.id.list_jazz);
        presetListItems[i++] = findViewById(R.id.list_rock);
        presetListItems[i++] = findViewById(R.id.list_custom);
        i = 0;
        presetRadios = new RadioButton[6];
        presetRadios[i++] = (RadioButton) findViewById(R.id.radio_normal);
        presetRadios[i++] = (RadioButton) findViewById(R.id.radio_pop);
        presetRadios[i++] = (RadioButton) findViewById(R.id.radio_classic);
        presetRadios[i++] = (RadioButton) findViewById(R.id.radio_jazz);
        presetRadios[i++] = (RadioButton) findViewById(R.id.radio_rock);
        presetRadios[i++] = findViewById(R.id.radio_custom);

        LinearLayout layout = findViewById(R.id.preset_list_main_layout);
        if (layout != null) {
            // Rounds the list's corners with radius 15 in the window background color; the rounded
            // drawable is added only under the default theme.
            SemView.semSetRoundedCorners(layout, 15);
            SemView.semSetRoundedCornerColor(layout, 15,
                    getResources().getColor(R.color.window_background_color));
            if (useDefaultTheme) {
                layout.setBackground(getResources().getDrawable(R.drawable.rounded));
            }
        }
        
        if (useDefaultTheme) {
            // Checked radios get colorPrimary and unchecked ones tw_secondary_color.
            int[][] states = {{ android.R.attr.state_checked}, {-android.R.attr.state_checked} };
            int[] colors = {
                    getResources().getColor(R.color.colorPrimary),
                    getResources().getColor(R.color.tw_secondary_color) };
            for (RadioButton r: presetRadios) {
                r.setButtonTintList(new ColorStateList(states, colors));
            }
        }
        
        if (isCustomEq) {
            Log.d(TAG, "Type of EQ is eq_custom");
            initEqControls();
        } else {
            Log.d(TAG, "Type of EQ is not eq_custom");
            LinearLayout eqLayout = findViewById(R.id.eq_custom_layout);
            eqLayout.setVisibility(View.GONE);
            View customListDivider = findViewById(R.id.custom_list_divider);
            LinearLayout customPresetRow = findViewById(R.id.list_custom);
            customListDivider.setVisibility(View.GONE);
            SemView.semSetRoundedCorners(customPresetRow, 12);
            SemView.semSetRoundedCornerColor(customPresetRow, 12,
                    getResources().getColor(R.color.window_background_color));
        }
        
        // Row i calls selectPreset(i), so the row order above fixes the saved index.
        presetListItems[0].setOnClickListener(view -> SAControlPanelListActivity.this.selectPreset(0));
        presetListItems[1].setOnClickListener(view -> SAControlPanelListActivity.this.selectPreset(1));
        presetListItems[2].setOnClickListener(view -> SAControlPanelListActivity.this.selectPreset(2));
        presetListItems[3].setOnClickListener(view -> SAControlPanelListActivity.this.selectPreset(3));
        presetListItems[4].setOnClickListener(view -> SAControlPanelListActivity.this.selectPreset(4));
        presetListItems[5].setOnClickListener(view -> SAControlPanelListActivity.this.selectPreset(5));
    }

    /**
     * Builds the nine-band section: replaces the scale and level-line views, resets every bar to
     * level 0 and attaches the listeners; the bars are then set by updateBandSeekBars and
     * updateEqUi.
     */
    private void initEqControls() {
        eqLayout = findViewById(R.id.equalizer_layout_id);
        if (isCustomEq) {
            int i = 0;
            eqLayout.setVisibility(View.VISIBLE);
            // The scale and level-line containers are emptied before one label view and one
            // divider view are added, so repeat calls from registerSettingsReceiver don't stack
            // copies.
            levelLineHeight = getResources().getDimensionPixelSize(
                    R.dimen.eq_controlbar_level_line_height);
            ((LinearLayout)eqLayout.findViewById(R.id.basic_dbscale_layout)).removeAllViews();
            ((LinearLayout)eqLayout.findViewById(R.id.eq_control_bar_level_line)).removeAllViews();
            ((LinearLayout)eqLayout.findViewById(R.id.basic_dbscale_layout))
                    .addView(new EqualizerLabelView(this));
            ((LinearLayout)eqLayout.findViewById(R.id.eq_control_bar_level_line))
                    .addView(new EqualizerDividerView(this));
            bandViews = new View[9];
            // One change listener serves all nine bars; it finds the band from the bar's tag.
            EqSeekBarChangeListener eqBarListener = new EqSeekBarChangeListener(this);
            for (i = 0; i < 9; i++) {
                bandViews[i] = eqLayout.findViewById(eqControlIds[i]);
                TextView bandLabel = bandViews[i].findViewById(R.id.equalizer_seekbar_text_id);
                bandLabel.setText(eqBandLabelIds[i]);
                bandSeekBars[i] = (SeekBar)bandViews[i].findViewById(R.id.equalizer_seekbar_id);
                // The tag is the band number read back by the key and change listeners.
                bandSeekBars[i].setTag(i);
                // Range 0..20 with progress 10 in the middle, which getBandLevelFromUi and
                // getBandLevels turn into -10..10 and 0.
                bandSeekBars[i].setMax(20);
                SemSeekBar.semSetMode(bandSeekBars[i], 3);
                bandSeekBars[i].setProgress(10);
                SemSeekBar.semSetFluidEnabled(bandSeekBars[i], true);
                // Each bar gets its own generic-motion listener that consumes mouse and hover
                // scroll events.
                bandSeekBars[i].setOnGenericMotionListener(new EqSeekBarGenericMotionListener(this));
                bandSeekBars[i].setOnKeyListener(keyListener);
                bandSeekBars[i].setOnSeekBarChangeListener(eqBarListener);
                bandSeekBars[i].setOnTouchListener(touchListener);
            }
            // Margin follows the multi-window state at the time the controls are built.
            updateControlBarMargin(isInMultiWindowMode());
            return;
        }
        eqLayout.setVisibility(View.GONE);
    }

    /**
     * Puts the same equalizer title on the action bar and the collapsing toolbar, with an up
     * arrow.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.collapsing_toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle((CharSequence) getResources().getString(R.string.equalizer));
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_app_bar);
        collapsingToolbarLayout.setTitle(getResources().getString(R.string.equalizer));
    }

    /**
     * Orientation 1 is Configuration.ORIENTATION_PORTRAIT.
     */
    final boolean isPortrait() {
        return getResources().getConfiguration().orientation == 1;
    }

    /**
     * Registers the refresh receiver once per resume for the internal refresh action and
     * stream-device changes; then, when the flag is set, a changed isDexMode result rebuilds the
     * EQ controls.
     */
    private void registerSettingsReceiver() {
        boolean newState;
        if (settingsReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("internal_SA_UI_refresh");
            filter.addAction("android.media.STREAM_DEVICES_CHANGED_ACTION");
            settingsReceiver = new UiRefreshReceiver(this);
            registerReceiver(settingsReceiver, filter);
        }
        if (checkSoundAliveOnResume) {
            newState = RestrictModeUtil.isDexMode();
            if (soundAliveActive != newState) {
                soundAliveActive = newState;
                // initEqControls resets the bars to 0, which onResume's later updateEqUi call
                // restores.
                initEqControls();
            }
        }
    }

    /**
     * Passes the request to AudioEffectHelper.toggleEffect with the application context and
     * returns its result.
     */
    public boolean setEffectEnabled(int param, boolean on) {
        return AudioEffectHelper.toggleEffect(getApplicationContext(), param, on);
    }

    /**
     * Rechecks the saved preset of the current path; a stored value outside 0..5 leaves every
     * radio unchecked.
     */
    public void refreshPresetSelection() {
        uncheckAllPresets();
        loadPresetIndex();
        if (presetIndex >= 0 && presetIndex <= 5) {
            presetRadios[presetIndex].setChecked(true);
        }
    }

    @Override
    public void onBackPressed() {
        if (AudioPath.DEBUG) {
            Log.d(TAG, "*****onBackPressed()*****");
        }
        super.onBackPressed();
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            String value = android.provider.Settings.System.getString(getContentResolver(),
                    "current_sec_active_themepackage");
            // A read that throws leaves useDefaultTheme at its previous value.
            useDefaultTheme = value == null;
        } catch (SecurityException | IllegalStateException e) {
            Log.e(TAG, "Can't get the value of theme", e);
        }
        if (!useDefaultTheme) {
            setTheme(R.style.FullScreenCustom);
        }
        setContentView(R.layout.eqaulizer_preset_layout);
        setupToolbar();
        initPresetViews();
        refreshPresetSelection();
        updateBandSeekBars();
        updateEqUi();
        // Posts a second radio refresh 10 ms later on this thread's looper, after the work queued
        // by the rebuild.
        new Handler().postDelayed(() -> {
            refreshPresetSelection();
        }, 10);
    }

    /**
     * Sets up the singleton, the effect manager, the user, the theme and the views; the saved
     * levels are not shown until onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any earlier screen is finished so instance always points at the newest one.
        if (instance != null) {
            instance.finish();
            instance = null;
        }
        instance = this;
        appContext = this;
        soundEffectManager = SoundAliveManager.getInstance(appContext);
        themedContext = new ContextThemeWrapper(appContext, android.R.style.Theme_DeviceDefault_Light);
        userId = UserHandle.myUserId();
        if (AudioPath.DEBUG) {
            Log.d(TAG, "*****onCreate()***** : " + userId);
        }
        // Seeds soundAliveActive so registerSettingsReceiver only rebuilds the controls on a later
        // change.
        if (checkSoundAliveOnResume) {
            soundAliveActive = RestrictModeUtil.isDexMode();
        }
        SamsungAnalyticsManager.getInstance();
        SamsungAnalyticsManager.getInstance().sendScreenLog("408");
        try {
            String value = android.provider.Settings.System.getString(getContentResolver(),
                    "current_sec_active_themepackage");
            useDefaultTheme = value == null;
        } catch (SecurityException | IllegalStateException e) {
            Log.e(TAG, "Can't get the value of theme", e);
        }
        // The custom style is applied before setContentView so it affects the inflated views.
        if (!useDefaultTheme) {
            setTheme(R.style.FullScreenCustom);
        }
        // Absent extra means false; in this class the value is only logged.
        isAutoPresetSupportable = getIntent()
                .getBooleanExtra("IsAutoPresetSupportable", false);
        if (AudioPath.DEBUG) {
            Log.d(TAG, "*****onCreate()*****");
            Log.d(TAG, "mIsAutoPresetSupportable = " + isAutoPresetSupportable);
        }
        setContentView(R.layout.eqaulizer_preset_layout);
        setupToolbar();
        initPresetViews();
    }

    @Override
    protected void onDestroy() {
        if (AudioPath.DEBUG) {
            Log.d(TAG, "*****onDestroy()*****");
        }
        // Clears the static reference on destroy.
        instance = null;
        super.onDestroy();
    }
    
    private boolean isAutoPresetSupportable = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (AudioPath.DEBUG) {
            Log.d(TAG, "*****onOptionsItemSelected()*****");
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        unregisterSettingsReceiver();
        if (AudioPath.DEBUG) {
            Log.d(TAG, "*****onPause()*****");
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When an unsupported format is already playing, finish is requested; the rest of the
        // method still runs.
        if (soundEffectManager != null && EffectManager.getInstance().isUnsupportedFormatPlaying()) {
            instance = null;
            finish();
        }
        // Order matters: haptics and preset first, then registerSettingsReceiver, which may
        // rebuild the bars, then the DSD state, and only then the enabled state and levels.
        configureVibrator();
        refreshPresetSelection();
        registerSettingsReceiver();
        if (checkDsdOnResume) {
            // Unlike checkDsdState this toasts on every resume while the source is active, not
            // only on a change.
            dsdSourceActive = EffectManager.getInstance().isUnsupportedFormatPlaying();
            if (dsdSourceActive) {
                Toast toast = Toast.makeText(
                        themedContext, R.string.sound_effect_not_supported_by_dsd_source,
                        Toast.LENGTH_LONG);
                toast.show();
            }
        }
        updateBandSeekBars();
        updateEqUi();
        if (AudioPath.DEBUG) {
            Log.d(TAG, "*****onResume()*****");
        }
    }

    @Override
    protected void onUserLeaveHint() {
        if (AudioPath.DEBUG) {
            Log.d(TAG, "*****onUserLeaveHint()*****");
        }
        super.onUserLeaveHint();
    }

    /** A bar moved with the keys sets its band in the custom equalizer. */
    static class EqSeekBarKeyListener implements View.OnKeyListener {
        private final SAControlPanelListActivity activity;

        EqSeekBarKeyListener(SAControlPanelListActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP
                    && keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT) {
                int band = (Integer) view.getTag();
                int level = activity.getBandLevelFromUi(band);
                // Switching to custom first saves the current curve as the custom preset before
                // the single band is sent and saved.
                activity.switchToCustom();
                activity.setEffectBandLevel(band, level);
                activity.onBandLevelChanged(band, level);
            }
            // Returning false leaves the key to the SeekBar's own handling.
            return false;
        }
    }

    /** Haptic ticks only while a finger is on a bar, which the scroller must not take. */
    static class EqSeekBarTouchListener implements View.OnTouchListener {
        private final SAControlPanelListActivity activity;

        EqSeekBarTouchListener(SAControlPanelListActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Any action other than UP or CANCEL counts as touching, so DOWN and MOVE keep haptics
            // on.
            int action = event.getActionMasked();
            boolean touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
            activity.hapticOnTouch = touching && activity.hapticFeedbackEnabled;
            // While touching, the parent may not take the gesture; UP and CANCEL release it again.
            view.getParent().requestDisallowInterceptTouchEvent(touching);
            // Returning false lets the SeekBar still handle the touch.
            return false;
        }
    }

    /** Touching a bar makes the custom preset (5) the chosen one, with the bars' curve. */
    final void switchToCustom() {
        // Checks the saved index, not the static field, so repeated touches while custom is
        // already selected do nothing.
        if (getSavedPresetIndex() == 5) {
            return;
        }
        uncheckAllPresets();
        presetRadios[5].setChecked(true);
        savePresetIndex(5);
        // The bars still show the previous preset here, so that curve becomes the new custom curve
        // and is sent to the effect.
        saveEqArrayForCurrentDevice(getBandLevels());
        setEffectEq(getBandLevels());
        if (SAControlPanelActivity.activeInstance != null) {
            SAControlPanelActivity panel = (SAControlPanelActivity) SAControlPanelActivity.activeInstance;
            // The panel is told to store custom tab index 1 and that preset 5 is now selected.
            panel.saveCustomTabIndex(1);
            panel.onPresetSelected(5);
        }
        SamsungAnalyticsManager.getInstance().sendEventLog("408", "5121", "5");
    }

    /**
     * Turns user drags into effect changes: switch to custom on touch start, send and save each
     * step, then save the full curve on release.
     */
    static class EqSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        private final SAControlPanelListActivity activity;

        EqSeekBarChangeListener(SAControlPanelListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Runs before the first progress change, so switchToCustom captures the curve shown
            // before the drag.
            activity.switchToCustom();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress calls from setUiEq and initEqControls arrive with fromUser false and are
            // ignored here.
            if (!fromUser) {
                return;
            }
            int band = (Integer) seekBar.getTag();
            // Progress 14 sends level 4 for the bar's band and saves it for the current path.
            activity.setEffectBandLevel(band, progress - 10);
            activity.onBandLevelChanged(band, progress - 10);
            activity.vibrateFeedback();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release all nine bars are saved, on top of the per-step band saves.
            activity.saveEqArrayForCurrentDevice(activity.getBandLevels());
        }
    }

    /** Mouse wheels and hover scrolls don't move the bars. */
    static class EqSeekBarGenericMotionListener implements View.OnGenericMotionListener {
        EqSeekBarGenericMotionListener(SAControlPanelListActivity activity) {
        }

        /**
         * Returning true consumes the event, so the SeekBar never sees it.
         */
        @Override
        public boolean onGenericMotion(View view, MotionEvent event) {
            return true;
        }
    }

    /** Another path, or the path receiver's refresh: that path's preset and bars. */
    static class UiRefreshReceiver extends BroadcastReceiver {
        private final SAControlPanelListActivity activity;

        UiRefreshReceiver(SAControlPanelListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.refreshPresetSelection();
            activity.checkDsdState();
            activity.updateEqUi();
        }
    }
}
