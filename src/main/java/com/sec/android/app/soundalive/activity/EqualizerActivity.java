/*
 * Shows a nine-band equalizer screen with six preset rows: indices 0 to 4 pick a fixed preset, and
 * 5 is the custom preset whose levels are saved per audio path. Every build of the screen, from
 * onCreate, onResume or onConfigurationChanged, binds the bars, loads the saved preset and levels,
 * binds the preset rows and then draws the bars, in that order. Each band keeps a level from -10
 * to 10 in bandLevels, shown on its seek bar as progress level*10+100. Dragging a bar switches the
 * path to preset 5 and sends level changes to the effect from a single worker thread with haptic
 * ticks. Releasing the bar rounds, saves and broadcasts the levels.
 */
package com.sec.android.app.soundalive.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SeslSeekBar;
import androidx.appcompat.widget.Toolbar;

import com.samsung.android.sem.SemView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sec.android.app.soundalive.R;

import app.audio.AudioPathManager;
import app.audio.EffectManager;
import app.audio.HapticManager;
import app.audio.LocalBroadcastManager;
import app.audio.PreferencesManager;
import app.audio.SamsungAnalyticsManager;

import app.equalizer.view.EqualizerDividerView;
import app.equalizer.view.EqualizerLabelView;

import app.util.ActivityUtil;
import app.util.RestrictModeUtil;
import app.util.ScreenUtil;
import app.util.ThemeUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EqualizerActivity extends AppCompatActivity {
    /**
     * Seek bar container ids, one per band; the array index is the band number, used as the bar's
     * tag and as the index into bandLevels.
     */
    private static final int[] controlBarIds = new int[]{
            R.id.control_bar_equalizer_band1,
            R.id.control_bar_equalizer_band2,
            R.id.control_bar_equalizer_band3,
            R.id.control_bar_equalizer_band4,
            R.id.control_bar_equalizer_band5,
            R.id.control_bar_equalizer_band6,
            R.id.control_bar_equalizer_band7,
            R.id.control_bar_equalizer_band8,
            R.id.control_bar_equalizer_band9
    };
    /**
     * Band title strings, in the same band order as controlBarIds.
     */
    private static final int[] bandTitleIds = new int[]{
            R.string.equalizer_band1,
            R.string.equalizer_band2,
            R.string.equalizer_band3,
            R.string.equalizer_band4,
            R.string.equalizer_band5,
            R.string.equalizer_band6,
            R.string.equalizer_band7,
            R.string.equalizer_band8,
            R.string.equalizer_band9
    };
    /**
     * Static, so every instance shares it. The worker starts a tick thread only while this is true
     * and clears it first; the thread sets it back when done.
     */
    private static volatile boolean syncIdle = true;
    /** Runs the bars' progress changes one at a time, in the order they came. */
    private static final ExecutorService bandWorker = Executors.newSingleThreadExecutor();
    /**
     * Container view per band, holding the band's title text and its seek bar.
     */
    private View[] bandViews;
    private SeslSeekBar[] bandSeekBars;
    /**
     * Current level per band, -10..10. loadPresetLevels and the custom handler replace the whole
     * array for preset 5, presets 0 to 4 are copied into it in place, and the seek bar listener
     * writes single bands, including from the worker thread.
     */
    private short[] bandLevels;
    private boolean launchedByMainActivity = false;
    /**
     * Set from the theme check in onCreate; when false a full-screen custom theme is used, and the
     * rounded background and thumb tint are skipped.
     */
    private boolean isDefaultStyle = true;
    /**
     * Allows one tick at the center: set when a different band enters the dead zone or when the
     * worker sends a level to the effect, and cleared after the tick plays.
     */
    private boolean vibrateEnabled = false;
    /**
     * Last level the tick thread has caught up to; the next tick thread plays one tick per level
     * strictly between this and touchLevel.
     */
    private int syncedLevel = 0;
    /**
     * Latest level the worker accepted, read by the tick thread.
     */
    private int touchLevel = 0;
    /**
     * Compared with currentLevel by the worker to decide whether a touch reached a new level; one
     * value is shared by all bands.
     */
    private int previousLevel = 0;
    private int currentLevel = 0;
    /**
     * -1 until a band first snaps to the center, so the first snap on any band enables the tick.
     */
    private int lastSelectedBand = -1;
    private int selectedBand = 0;
    private LocalBroadcastManager.BroadcastListener localBroadcastReceiver = null;

    /**
     * Each preset row is bound on its own, so a missing row only loses its own click handler.
     */
    private void setPresetListeners() {
        setNormalPresetListener();
        setPopPresetListener();
        setClassicPresetListener();
        setJazzPresetListener();
        setRockPresetListener();
        setCustomPresetListener();
    }

    private void setClassicPresetListener() {
        LinearLayout presetClassicLayout = (LinearLayout) findViewById(R.id.layout_equalizer_preset_classic);
        // Without the row only this preset goes unbound; the rest of the screen still works.
        if (presetClassicLayout == null) {
            Log.e("EqualizerActivity", "setLayoutListenerForPresetClassic() : layout for preset classic is null");
            return;
        }
        presetClassicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each fixed preset handler (0 to 4) runs the same steps: check the radio, set the
                // preset on the effect, copy that preset's bands into bandLevels, move the bars,
                // log the analytics event, then send the global broadcast. Classic uses index 2.
                selectPreset(EqualizerActivity.this, 2);
                EffectManager.getInstance().setEqualizerPreset(2);
                applyPresetLevels(EqualizerActivity.this, 2);
                syncSeekBars(EqualizerActivity.this);
                SamsungAnalyticsManager.getInstance().sendEventLog("408", "5121", "equalizer preset is 2");
                broadcastSoundAliveChanged(EqualizerActivity.this);
            }
        });
    }

    private void setCustomPresetListener() {
        LinearLayout presetCustomLayout = (LinearLayout) findViewById(R.id.layout_equalizer_preset_custom);
        if (presetCustomLayout == null) {
            Log.e("EqualizerActivity", "setLayoutListenerForPresetCustom() : layout for preset custom is null");
            return;
        }
        presetCustomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPreset(EqualizerActivity.this, 5);
                // Custom reads the nine saved levels for the current path into a new array instead
                // of taking built-in preset bands.
                bandLevels = fetchCurrentLevels(EqualizerActivity.this);
                // The levels are passed to the effect together with index 5.
                EffectManager.getInstance().applyEqualizerPreset(5, bandLevels);
                syncSeekBars(EqualizerActivity.this);
                SamsungAnalyticsManager.getInstance().sendEventLog("408", "5121", "equalizer preset is 5");
                broadcastSoundAliveChanged(EqualizerActivity.this);
            }
        });
    }

    private void setJazzPresetListener() {
        LinearLayout presetJazzLayout = (LinearLayout) findViewById(R.id.layout_equalizer_preset_jazz);
        if (presetJazzLayout == null) {
            Log.e("EqualizerActivity", "setLayoutListenerForPresetJazz() : layout for preset jazz is null");
            return;
        }
        presetJazzLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPreset(EqualizerActivity.this, 3);
                EffectManager.getInstance().setEqualizerPreset(3);
                applyPresetLevels(EqualizerActivity.this, 3);
                syncSeekBars(EqualizerActivity.this);
                SamsungAnalyticsManager.getInstance().sendEventLog("408", "5121", "equalizer preset is 3");
                broadcastSoundAliveChanged(EqualizerActivity.this);
            }
        });
    }

    private void setNormalPresetListener() {
        LinearLayout presetNormalLayout = (LinearLayout) findViewById(R.id.layout_equalizer_preset_normal);
        if (presetNormalLayout == null) {
            Log.e("EqualizerActivity", "setLayoutListenerForPresetNormal() : layout for preset normal is null");
            return;
        }
        presetNormalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPreset(EqualizerActivity.this, 0);
                EffectManager.getInstance().setEqualizerPreset(0);
                applyPresetLevels(EqualizerActivity.this, 0);
                syncSeekBars(EqualizerActivity.this);
                SamsungAnalyticsManager.getInstance().sendEventLog("408", "5121", "equalizer preset is 0");
                broadcastSoundAliveChanged(EqualizerActivity.this);
            }
        });
    }

    private void setPopPresetListener() {
        LinearLayout presetPopLayout = (LinearLayout) findViewById(R.id.layout_equalizer_preset_pop);
        if (presetPopLayout == null) {
            Log.e("EqualizerActivity", "setLayoutListenerForPresetPop() : layout for preset pop is null");
            return;
        }
        presetPopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPreset(EqualizerActivity.this, 1);
                EffectManager.getInstance().setEqualizerPreset(1);
                applyPresetLevels(EqualizerActivity.this, 1);
                syncSeekBars(EqualizerActivity.this);
                SamsungAnalyticsManager.getInstance().sendEventLog("408", "5121", "equalizer preset is 1");
                broadcastSoundAliveChanged(EqualizerActivity.this);
            }
        });
    }

    private void setRockPresetListener() {
        LinearLayout presetRockLayout = (LinearLayout) findViewById(R.id.layout_equalizer_preset_rock);
        if (presetRockLayout == null) {
            Log.e("EqualizerActivity", "setLayoutListenerForPresetRock() : layout for preset rock is null");
            return;
        }
        presetRockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPreset(EqualizerActivity.this, 4);
                EffectManager.getInstance().setEqualizerPreset(4);
                applyPresetLevels(EqualizerActivity.this, 4);
                syncSeekBars(EqualizerActivity.this);
                SamsungAnalyticsManager.getInstance().sendEventLog("408", "5121", "equalizer preset is 4");
                broadcastSoundAliveChanged(EqualizerActivity.this);
            }
        });
    }

    /**
     * Checks the radio for preset 0..5 after clearing all six, and leaves the group alone when the
     * wanted one is already checked. For example, preset 3 with pop checked clears pop and checks
     * jazz. Any other index is logged and ignored.
     */
    private void setPresetRadioButton(int preset) {
        RadioButton normalRadio = (RadioButton) findViewById(R.id.radio_equalizer_preset_normal);
        RadioButton popRadio = (RadioButton) findViewById(R.id.radio_equalizer_preset_pop);
        RadioButton classicRadio = (RadioButton) findViewById(R.id.radio_equalizer_preset_classic);
        RadioButton jazzRadio = (RadioButton) findViewById(R.id.radio_equalizer_preset_jazz);
        RadioButton rockRadio = (RadioButton) findViewById(R.id.radio_equalizer_preset_rock);
        RadioButton customRadio = (RadioButton) findViewById(R.id.radio_equalizer_preset_custom);
        // All six radios must be found, or nothing changes.
        if (normalRadio == null || popRadio == null || classicRadio == null || jazzRadio == null || rockRadio == null || customRadio == null) {
            Log.e("EqualizerActivity", "setRadioButtonEqualizerPreset() : radio buttons for equalizer preset may be null");
            return;
        }
        switch (preset) {
            case 0:
                if (!normalRadio.isChecked()) {
                    resetRadioButtons();
                    normalRadio.setChecked(true);
                    return;
                }
                return;
            case 1:
                if (!popRadio.isChecked()) {
                    resetRadioButtons();
                    popRadio.setChecked(true);
                    return;
                }
                return;
            case 2:
                if (!classicRadio.isChecked()) {
                    resetRadioButtons();
                    classicRadio.setChecked(true);
                    return;
                }
                return;
            case 3:
                if (!jazzRadio.isChecked()) {
                    resetRadioButtons();
                    jazzRadio.setChecked(true);
                    return;
                }
                return;
            case 4:
                if (!rockRadio.isChecked()) {
                    resetRadioButtons();
                    rockRadio.setChecked(true);
                    return;
                }
                return;
            case 5:
                if (!customRadio.isChecked()) {
                    resetRadioButtons();
                    customRadio.setChecked(true);
                    return;
                }
                return;
            default:
                Log.e("EqualizerActivity", "setRadioButtonEqualizerPreset() : undefined preset, " + preset);
                return;
        }
    }

    /**
     * Moves each bar to its band's level as progress level*10+100; for example, level -3 gives 70.
     * A value outside -10..10 leaves that bar where it was.
     */
    private void syncSeekBarsWithLevels() {
        for (int i = 0; i < 9; i++) {
            if (bandLevels[i] >= -10 && bandLevels[i] <= 10) {
                short level = bandLevels[i];
                // While an unsupported format plays, the bars show the center (progress 100), but
                // bandLevels keeps the real values.
                if (EffectManager.getInstance().isUnsupportedFormatPlaying()) {
                    level = 0;
                }
                bandSeekBars[i].setProgress((level * 10) + 100);
            }
        }
    }

    /**
     * Reads the preset index saved for the current audio path, checks its radio, loads its levels
     * and moves the bars. If any of the six preset rows is missing, it only logs and changes
     * nothing.
     */
    private void updateEqualizerState() {
        LinearLayout presetNormalLayout = (LinearLayout) findViewById(R.id.layout_equalizer_preset_normal);
        LinearLayout presetPopLayout = (LinearLayout) findViewById(R.id.layout_equalizer_preset_pop);
        LinearLayout presetClassicLayout = (LinearLayout) findViewById(R.id.layout_equalizer_preset_classic);
        LinearLayout presetJazzLayout = (LinearLayout) findViewById(R.id.layout_equalizer_preset_jazz);
        LinearLayout presetRockLayout = (LinearLayout) findViewById(R.id.layout_equalizer_preset_rock);
        LinearLayout presetCustomLayout = (LinearLayout) findViewById(R.id.layout_equalizer_preset_custom);
        if (presetNormalLayout != null && presetPopLayout != null && presetClassicLayout != null && presetJazzLayout != null && presetRockLayout != null && presetCustomLayout != null) {
            int path = AudioPathManager.getInstance().getAudioPath();
            int preset = PreferencesManager.getInstance(this).getListIndex(path);
            setPresetRadioButton(preset);
            // Must come before the sync, which reads bandLevels.
            loadPresetLevels(preset);
            syncSeekBarsWithLevels();
            return;
        }
        Log.e("EqualizerActivity", "updateStateLayoutEqualizer() : some resources are null");
    }

    /**
     * This accessor and the ones after it take the activity as a parameter, so the seek bar
     * listener and the anonymous handlers can reach its fields and private methods; they add no
     * checks.
     */
    static int getSelectedBand(EqualizerActivity activity) {
        return activity.selectedBand;
    }

    static int getCurrentLevel(EqualizerActivity activity) {
        return activity.currentLevel;
    }

    static int getTouchLevel(EqualizerActivity activity) {
        return activity.touchLevel;
    }

    static boolean isVibrateEnabled(EqualizerActivity activity) {
        return activity.vibrateEnabled;
    }

    static int getLastSelectedBand(EqualizerActivity activity) {
        return activity.lastSelectedBand;
    }

    static int getPreviousLevel(EqualizerActivity activity) {
        return activity.previousLevel;
    }

    static int getSyncedLevel(EqualizerActivity activity) {
        return activity.syncedLevel;
    }

    static void setBandLevels(EqualizerActivity activity, short[] bandLevels) {
        activity.bandLevels = bandLevels;
    }

    static void setSelectedBand(EqualizerActivity activity, int selectedBand) {
        activity.selectedBand = selectedBand;
    }

    static void setCurrentLevel(EqualizerActivity activity, int currentLevel) {
        activity.currentLevel = currentLevel;
    }

    static void setTouchLevel(EqualizerActivity activity, int touchLevel) {
        activity.touchLevel = touchLevel;
    }

    static void setVibrateEnabled(EqualizerActivity activity, boolean vibrateEnabled) {
        activity.vibrateEnabled = vibrateEnabled;
    }

    static void setLastSelectedBand(EqualizerActivity activity, int lastSelectedBand) {
        activity.lastSelectedBand = lastSelectedBand;
    }

    static void setPreviousLevel(EqualizerActivity activity, int previousLevel) {
        activity.previousLevel = previousLevel;
    }

    static void setSyncedLevel(EqualizerActivity activity, int syncedLevel) {
        activity.syncedLevel = syncedLevel;
    }

    /**
     * The wrappers from here down forward directly to the matching private method.
     */
    static short[] fetchCurrentLevels(EqualizerActivity activity) {
        return activity.loadCurrentLevels();
    }

    static void saveLevelsFor(EqualizerActivity activity, short[] bandLevels) {
        activity.saveLevelsToSettings(bandLevels);
    }

    static void broadcastSoundAliveChanged(EqualizerActivity activity) {
        activity.sendSoundAliveChangedBroadcast();
    }

    static void applyPresetLevels(EqualizerActivity activity, int preset) {
        activity.loadPresetLevels(preset);
    }

    static void selectPreset(EqualizerActivity activity, int preset) {
        activity.setPresetRadioButton(preset);
    }

    static void syncSeekBars(EqualizerActivity activity) {
        activity.syncSeekBarsWithLevels();
    }

    static void refreshEqualizerState(EqualizerActivity activity) {
        activity.updateEqualizerState();
    }

    static short[] getBandLevels(EqualizerActivity activity) {
        return activity.bandLevels;
    }

    /**
     * Reads the shared static flag, so every instance gets the same answer.
     */
    static boolean isSyncIdle() {
        return syncIdle;
    }

    static void setSyncIdle(boolean syncIdle) {
        EqualizerActivity.syncIdle = syncIdle;
    }

    /**
     * Band values reach the effect only while the current path is on preset 5 and effects are not
     * blocked.
     */
    private boolean levelReachesEffect() {
        int path = AudioPathManager.getInstance().getAudioPath();
        return PreferencesManager.getInstance(getApplicationContext()).getListIndex(path) == 5
                && !EffectManager.getInstance().isUnsupportedFormatPlaying() && !RestrictModeUtil.isAudioEffectsBlocked();
    }

    private class BandSeekBarListener implements SeslSeekBar.OnSeekBarChangeListener {
        private boolean tracking = false;

        @Override
        public void onStopTrackingTouch(SeslSeekBar seekBar) {
            // The tag set in drawEqualizerPanel is the band index, 0..8.
            int band = (Integer) seekBar.getTag();
            // Level and remainder are both taken from the released position, as the progress
            // handler takes them. Example: release at 157 gives level 5 and thumb 7, so level
            // becomes 6 and progress 160.
            int level = (seekBar.getProgress() - 100) / 10;
            int thumb = (seekBar.getProgress() - 100) % 10;
            // Round the released position to the nearest level
            if (level > 0 && thumb >= 5) {
                level++;
            } else if (level < 0 && thumb <= -6) {
                // On the negative side, a release at 34 gives level -6 and remainder -6, so the
                // level becomes -7 and progress 30. A release at 45 gives -5 and -5 and stays at
                // -5. At level 0 the remainder is not used, so 108 settles at 100.
                level--;
            }
            // The rounded level is the one persisted.
            getBandLevels(EqualizerActivity.this)[band] = (short) level;
            // All nine levels for the current path are written, not only this band's, so worker
            // changes since the last save are stored too.
            saveLevelsFor(EqualizerActivity.this, getBandLevels(EqualizerActivity.this));
            seekBar.setProgress((level * 10) + 100);
            // The global broadcast goes out only on release, not on each progress step.
            broadcastSoundAliveChanged(EqualizerActivity.this);
        }

        @Override
        public void onStartTrackingTouch(SeslSeekBar seekBar) {
            int path = AudioPathManager.getInstance().getAudioPath();
            // The first touch on any bar while the path is on a fixed preset switches it to 5 and
            // stores that index, so levelReachesEffect passes for the drag that follows.
            // bandLevels is not reloaded here, so the drag starts from the fixed preset's values.
            if (PreferencesManager.getInstance(EqualizerActivity.this.getApplicationContext()).getListIndex(path) != 5) {
                selectPreset(EqualizerActivity.this, 5);
                PreferencesManager.getInstance(EqualizerActivity.this.getApplicationContext()).setListIndex(path, 5);
                SamsungAnalyticsManager.getInstance().sendEventLog("408", "5121", "equalizer preset is 5");
            }
        }

        @Override
        public void onProgressChanged(SeslSeekBar seekBar, int progress, boolean fromTouch) {
            // The division truncates toward zero, so level 0 covers progress 91..109, and the
            // remainder runs -9..9.
            final int band = (Integer) seekBar.getTag();
            final short level = (short) ((seekBar.getProgress() - 100) / 10);
            final int thumb = (seekBar.getProgress() - 100) % 10;
            // Snap to the center when the thumb is close to level 0
            if (level == 0 && thumb > -7 && thumb < 7) {
                // The dead zone is progress 94..106. For example, 96 gives level 0 and thumb -4
                // and is set to 100.
                seekBar.setProgress((level * 10) + 100);
                EqualizerActivity.this.setSelectedBand(EqualizerActivity.this, band);
                // Entering the dead zone on a band other than the last one arms a single tick.
                if (EqualizerActivity.this.getSelectedBand(EqualizerActivity.this) != getLastSelectedBand(EqualizerActivity.this)) {
                    setVibrateEnabled(EqualizerActivity.this, true);
                }
                // The tick plays only when the reported progress is exactly 100, and then stays
                // off until something arms it again.
                if (thumb == 0 && isVibrateEnabled(EqualizerActivity.this)) {
                    HapticManager.getInstance().vibrate(49);
                    Log.i("EqualizerActivity", "execute vibration index 0");
                    setVibrateEnabled(EqualizerActivity.this, false);
                }
                // Level 0 reaches the effect as the levels below do.
                if (levelReachesEffect()) {
                    EffectManager.getInstance().setEqualizerAdvancedValues(band, level);
                }
                // The dead-zone path runs on the calling thread and returns before the worker is
                // used.
                getBandLevels(EqualizerActivity.this)[band] = level;
                setLastSelectedBand(EqualizerActivity.this, EqualizerActivity.this.getSelectedBand(EqualizerActivity.this));
                return;
            }
            // Everything outside the dead zone runs on the bars' worker thread, one progress change
            // after another. The preference lookup, effect update and level store happen off the
            // UI thread.
            bandWorker.execute(new Runnable() {
                @Override
                public void run() {
                    // Otherwise the change is ignored and bandLevels keeps its old value.
                    if (!levelReachesEffect()) {
                        return;
                    }
                    // Any level that reaches the effect arms the center tick again.
                    EqualizerActivity.this.setVibrateEnabled(EqualizerActivity.this, true);
                    // level is the value captured when the callback ran, not the bar's progress
                    // when the task runs.
                    EqualizerActivity.this.setCurrentLevel(EqualizerActivity.this, level);
                    EqualizerActivity.this.setTouchLevel(EqualizerActivity.this, level);
                    if (EqualizerActivity.this.isSyncIdle()) {
                        EqualizerActivity.this.setSyncIdle(false);
                        // Play a tick for every level skipped since the last synced level
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int minLevel;
                                int maxLevel;
                                // Example: synced 2 and touch 6 give min 2, max 6 and diff 3, so
                                // three ticks, for levels 3, 4 and 5. Adjacent or equal levels
                                // give diff 0 or -1 and no tick.
                                if (getSyncedLevel(EqualizerActivity.this) > getTouchLevel(EqualizerActivity.this)) {
                                    maxLevel = getSyncedLevel(EqualizerActivity.this);
                                    minLevel = getTouchLevel(EqualizerActivity.this);
                                } else {
                                    maxLevel = getTouchLevel(EqualizerActivity.this);
                                    minLevel = getSyncedLevel(EqualizerActivity.this);
                                }
                                int diff = (maxLevel - minLevel) - 1;
                                for (int i = 0; i < diff; i++) {
                                    HapticManager.getInstance().vibrate(41);
                                }
                                // touchLevel is read again after the ticks, so syncedLevel takes
                                // the newest touched level, which may have moved while ticking.
                                EqualizerActivity.this.setSyncedLevel(EqualizerActivity.this, EqualizerActivity.this.getTouchLevel(EqualizerActivity.this));
                                // Only after this can the worker start another tick thread.
                                EqualizerActivity.setSyncIdle(true);
                            }
                        }).start();
                    }
                    Log.i("EqualizerActivity", "onProgressChanged() : band is " + band + ", level is " + ((int) level) + ",  step is " + thumb + ",  fromTouch = " + fromTouch);
                    // Example: previous 3 and current 4 from touch give one tick. A change not
                    // from touch, or the same level again, gives none.
                    if (fromTouch && EqualizerActivity.this.getCurrentLevel(EqualizerActivity.this) != getPreviousLevel(EqualizerActivity.this)) {
                        HapticManager.getInstance().vibrate(41);
                    }
                    setPreviousLevel(EqualizerActivity.this, EqualizerActivity.this.getCurrentLevel(EqualizerActivity.this));
                    // The effect gets this band's level on every accepted change, before
                    // bandLevels is updated.
                    EffectManager.getInstance().setEqualizerAdvancedValues(band, level);
                    getBandLevels(EqualizerActivity.this)[band] = level;
                    SamsungAnalyticsManager.getInstance().sendEventLog("408", "5100", "equalizer custom band is " + band + ", level is " + ((int) level));
                }
            });
        }
    }

    /**
     * Removes and re-adds the scale label and divider views, so repeated builds do not stack
     * copies, then configures all nine bars. It needs the arrays made by initEqualizerControlBars.
     */
    private void drawEqualizerPanel() {
        LinearLayout layout = findViewById(R.id.panel_equalizer);
        if (layout == null) {
            Log.e("EqualizerActivity", "drawEqualizerPanel() : layout of equalizer panel is null");
            return;
        }

        ((LinearLayout) layout.findViewById(R.id.layout_basic_dbscale)).removeAllViews();
        ((LinearLayout) layout.findViewById(R.id.layout_equalizer_control_bar_level_line)).removeAllViews();
        ((LinearLayout) layout.findViewById(R.id.layout_basic_dbscale)).addView(new EqualizerLabelView(this));
        ((LinearLayout) layout.findViewById(R.id.layout_equalizer_control_bar_level_line)).addView(new EqualizerDividerView(this));

        // One listener serves all bars; the band tag tells them apart.
        BandSeekBarListener seekBarListener = new BandSeekBarListener();
        for (int i = 0; i < 9; i++) {
            ((TextView) bandViews[i].findViewById(R.id.textview_equalizer_seekbar)).setText(bandTitleIds[i]);
            // The band index as the tag is what every listener callback reads back.
            bandSeekBars[i].setTag(i);
            // Progress 0..200 maps to levels -10..10
            bandSeekBars[i].setMax(200);
            bandSeekBars[i].setMode(3);
            // Progress is set again here once the 0..200 range is in place, using the levels
            // loaded by updateEqualizerState.
            bandSeekBars[i].setProgress((bandLevels[i] * 10) + 100);
            bandSeekBars[i].setContentDescription(getString(R.string.of_bandwidth) + " " + getString(bandTitleIds[i]));
            bandSeekBars[i].setOnSeekBarChangeListener(seekBarListener);
            // Returning true consumes generic motion events, such as the mouse wheel or hover, so
            // they never reach the bar.
            bandSeekBars[i].setOnGenericMotionListener(new View.OnGenericMotionListener() {
                @Override
                public boolean onGenericMotion(View v, MotionEvent event) {
                    return true;
                }
            });
            bandSeekBars[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, MotionEvent event) {
                    // Masking with 255 keeps the action code: 0 is down and 1 is up.
                    int curMode = event.getAction() & 255;
                    // Any event other than up re-enables haptics, but only if the manager already
                    // reports them enabled. An up event, or a disabled manager, disables them.
                    if (curMode != 1 && HapticManager.getInstance().isEnabled()) {
                        HapticManager.getInstance().enable();
                    } else {
                        HapticManager.getInstance().disable();
                    }
                    // On down, the parent is told not to intercept, so a scrolling container does
                    // not take over the drag.
                    if (curMode == 0) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    } else if (curMode != 1) {
                        return false;
                    } else {
                        // On up, the click is reported and the parent may intercept again.
                        view.performClick();
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        // Returning false in every case lets the bar handle the event itself.
                        return false;
                    }
                }
            });
        }
    }

    /**
     * Creates fresh arrays bound to the views of the current content view, with every level at 0.
     * Later steps in initLayoutEqualizer fill in the real levels.
     */
    private void initEqualizerControlBars() {
        LinearLayout layout = findViewById(R.id.panel_equalizer);
        if (layout == null) {
            Log.e("EqualizerActivity", "initEqualizerControlBars() : layout of equalizer panel is null");
            return;
        }

        bandViews = new View[9];
        bandSeekBars = new SeslSeekBar[9];
        bandLevels = new short[9];
        for (int i = 0; i < 9; i++) {
            // Each of the nine container ids must be present in the panel, since the next line
            // uses the result directly.
            bandViews[i] = layout.findViewById(controlBarIds[i]);
            bandSeekBars[i] = (SeslSeekBar) bandViews[i].findViewById(R.id.seekbar_equalizer);
            bandLevels[i] = 0;
        }

        // In the default theme the thumb gets its color only while effects can apply; otherwise
        // the tint is cleared.
        if (isDefaultStyle) {
            for (int i = 0; i < 9; i++) {
                if (!EffectManager.getInstance().isUnsupportedFormatPlaying() && !RestrictModeUtil.isAudioEffectsBlocked()) {
                    bandSeekBars[i].setThumbTintList(getResources().getColorStateList(R.color.equalizer_bar_thumb_color, getTheme()));
                } else {
                    bandSeekBars[i].setThumbTintList(null);
                }
            }
        }
    }

    /**
     * Builds the panel in a fixed order: bind the bars, load the saved preset and levels, bind the
     * preset rows, then draw the bars with their range and listeners. onCreate and onResume both
     * call it, so a fresh start builds it twice, each time from saved preferences.
     */
    private void initLayoutEqualizer() {
        LinearLayout equalizerLayout = findViewById(R.id.layout_equalizer);
        if (equalizerLayout == null) {
            Log.e("EqualizerActivity", "initLayoutEqualizer() : equalizer layout is null");
            return;
        }
        // Rounded corners of radius 15, drawn in the window background color.
        SemView.semSetRoundedCorners(equalizerLayout, 15);
        SemView.semSetRoundedCornerColor(equalizerLayout, 15, getColor(R.color.window_background_color));
        // The rounded background is only applied in the default theme outside night mode.
        if (isDefaultStyle && !ActivityUtil.isNightMode()) {
            equalizerLayout.setBackground(getDrawable(R.drawable.rounded));
        }

        initEqualizerControlBars();
        updateEqualizerState();
        setPresetListeners();
        drawEqualizerPanel();
    }

    /**
     * Uses the collapsing toolbar as the action bar, with an up arrow and the equalizer title on
     * both the bar and the collapsing layout. In a multi-pane layout the extended app bar is
     * turned off.
     */
    private void initAppBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.collapsing_toolbar));
        androidx.appcompat.app.ActionBar appBar = getSupportActionBar();
        appBar.setDisplayHomeAsUpEnabled(true);
        appBar.setTitle(R.string.IDS_MUSIC_MBODY_EQUALISER);
        ((CollapsingToolbarLayout) findViewById(R.id.collapsing_app_bar)).setTitle(getString(R.string.IDS_MUSIC_MBODY_EQUALISER));
        if (ScreenUtil.isShowingMultiPaneLayout(this)) {
            ScreenUtil.disableExtendedAppBar((AppBarLayout) findViewById(R.id.app_bar));
        }
    }

    /**
     * Returns a new array of the nine saved levels for the current audio path, read one band at a
     * time; it does not touch bandLevels.
     */
    private short[] loadCurrentLevels() {
        short[] levels = new short[9];
        int path = AudioPathManager.getInstance().getAudioPath();
        for (int i = 0; i < 9; i++) {
            levels[i] = (short) PreferencesManager.getInstance(this).getEqualizerIndex(path, i);
        }
        return levels;
    }

    /**
     * Unchecks all six preset radios; if any radio is missing, none is changed.
     */
    private void resetRadioButtons() {
        RadioButton radioPresetNormal = (RadioButton) findViewById(R.id.radio_equalizer_preset_normal);
        RadioButton radioPresetPop = (RadioButton) findViewById(R.id.radio_equalizer_preset_pop);
        RadioButton radioPresetClassic = (RadioButton) findViewById(R.id.radio_equalizer_preset_classic);
        RadioButton radioPresetJazz = (RadioButton) findViewById(R.id.radio_equalizer_preset_jazz);
        RadioButton radioPresetRock = (RadioButton) findViewById(R.id.radio_equalizer_preset_rock);
        RadioButton radioPresetCustom = (RadioButton) findViewById(R.id.radio_equalizer_preset_custom);
        if (radioPresetNormal == null || radioPresetPop == null || radioPresetClassic == null || radioPresetJazz == null || radioPresetRock == null || radioPresetCustom == null) {
            Log.e("EqualizerActivity", "resetRadioButtons() : radio buttons for equalizer preset may be null");
            return;
        }
        radioPresetNormal.setChecked(false);
        radioPresetPop.setChecked(false);
        radioPresetClassic.setChecked(false);
        radioPresetJazz.setChecked(false);
        radioPresetRock.setChecked(false);
        radioPresetCustom.setChecked(false);
    }

    /**
     * Writes nine values for the current path, so levels must hold at least nine entries.
     */
    private void saveLevelsToSettings(short[] levels) {
        int path = AudioPathManager.getInstance().getAudioPath();
        for (int i = 0; i < 9; i++) {
            PreferencesManager.getInstance(this).setEqualizerIndex(path, i, levels[i]);
        }
    }

    /**
     * Sends a system-wide intent with no extras, separate from the local listener registered in
     * onCreate. The preset handlers and the release of a bar call it.
     */
    private void sendSoundAliveChangedBroadcast() {
        Intent equalizerBroadcast = new Intent("com.sec.music.ACTION_SOUNDALIVE_CHANGED");
        sendBroadcast(equalizerBroadcast);
    }

    /**
     * For preset 5, bandLevels becomes a new array from preferences. For 0 to 4, the effect's
     * preset bands are copied into the existing array, which must already hold nine entries, as
     * must the returned bands.
     */
    private void loadPresetLevels(int preset) {
        if (preset == 5) {
            bandLevels = loadCurrentLevels();
            return;
        }
        short[] levels = EffectManager.getInstance().getEqualizerPresetBands(preset);
        for (int i = 0; i < 9; i++) {
            bandLevels[i] = levels[i];
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Inflates the layout again and repeats the full setup, so every view reference and array
        // is rebuilt against the new views, and the levels reload from preferences.
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_equalizer);
        initAppBar();
        initLayoutEqualizer();
        ScreenUtil.hideStatusBarIfNecessary(getWindow(), isInMultiWindowMode());
        ScreenUtil.setWeightsOfViews(isInMultiWindowMode(), findViewById(R.id.layout_center), findViewById(R.id.view_left_side), findViewById(R.id.view_right_side));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastReceiver = new LocalBroadcastManager.BroadcastListener() {
            @Override
            public void onBroadcast(Context context, int action, Bundle extra) {
                Log.d("EqualizerActivity", "onReceiveLocalBroadcast() : action is " + action);
                // Local action 1 closes the screen when an unsupported format plays, the path is
                // 7, or effects are blocked. The refresh after it runs either way, since finish
                // only requests the close.
                if (action == 1) {
                    if (EffectManager.getInstance().isUnsupportedFormatPlaying() || AudioPathManager.getInstance().getAudioPath() == 7 || RestrictModeUtil.isAudioEffectsBlocked()) {
                        EqualizerActivity.this.finish();
                    }
                    refreshEqualizerState(EqualizerActivity.this);
                }
            }
        };
        // The listener stays registered until onDestroy removes it.
        LocalBroadcastManager.getInstance().registerReceiver("EqualizerActivity", localBroadcastReceiver, 1);

        Intent intent = getIntent();
        // The flag is later passed to openAudioEffectPanel when the up button leaves the screen.
        if (intent != null && intent.getBooleanExtra("call_by_main_activity", false)) {
            launchedByMainActivity = true;
        }
        vibrateEnabled = false;
        isDefaultStyle = ThemeUtil.isDefaultThemeActive();
        // The theme has to be set before setContentView so the inflated views use it.
        if (!isDefaultStyle) {
            setTheme(R.style.FullScreenCustom);
        }
        setContentView(R.layout.activity_equalizer);

        initAppBar();
        initLayoutEqualizer();
        ScreenUtil.hideStatusBarIfNecessary(getWindow(), isInMultiWindowMode());
        ScreenUtil.setWeightsOfViews(isInMultiWindowMode(), findViewById(R.id.layout_center), findViewById(R.id.view_left_side), findViewById(R.id.view_right_side));
        SamsungAnalyticsManager.getInstance().sendScreenLog("408");
    }

    @Override
    public void onDestroy() {
        // Removes the listener registered in onCreate so it stops calling into this activity.
        LocalBroadcastManager.getInstance().unregisterReceiver(localBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("EqualizerActivity", "onOptionsItemSelected() : back button of app bar has pressed in equalizer activity");
        int id = item.getItemId();
        // Only the app bar's up button is handled here; other items get the default handling.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Opens the audio effect panel, passing whether this screen came from the main activity,
        // then closes this one.
        ActivityUtil.openAudioEffectPanel(launchedByMainActivity);
        finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds from preferences on each return, so changes made while the screen was paused
        // show up.
        initLayoutEqualizer();
        ScreenUtil.hideStatusBarIfNecessary(getWindow(), isInMultiWindowMode());
        ScreenUtil.setWeightsOfViews(isInMultiWindowMode(), findViewById(R.id.layout_center), findViewById(R.id.view_left_side), findViewById(R.id.view_right_side));
    }
}
