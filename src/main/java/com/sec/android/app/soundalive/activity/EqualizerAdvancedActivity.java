/*
 * Shows an advanced equalizer screen with a master on/off switch and two groups of three
 * selectable rows, one for time and one for weather. onCreate registers a local broadcast
 * listener, picks the theme, inflates the layout and sets up the toolbar. onResume and
 * onConfigurationChanged then rebuild the switch and rows from the values PreferencesManager
 * stores for the current audio path and attach click listeners. User actions go straight to
 * EffectManager, while action 1 broadcasts only redraw the GUI, with isBroadcastUpdating set so
 * the switch callback does not apply the effect again. Views are looked up with findViewById on
 * every call instead of being kept in fields, so each method sees the views from the latest
 * setContentView.
 */
package com.sec.android.app.soundalive.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.samsung.android.sem.SemView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sec.android.app.soundalive.R;

import app.audio.AudioPathManager;
import app.audio.EffectManager;
import app.audio.LocalBroadcastManager;
import app.audio.PreferencesManager;

import app.util.ActivityUtil;
import app.util.RestrictModeUtil;
import app.util.ScreenUtil;
import app.util.ThemeUtil;

public class EqualizerAdvancedActivity extends AppCompatActivity {
    private static final String TAG = "EqualizerAdvancedActivity";

    /**
     * Read from the "call_by_main_activity" intent extra in onCreate, defaulting to false when the
     * extra or intent is absent, and passed to ActivityUtil.openAudioEffectPanel when the home
     * button closes the screen.
     */
    private boolean calledByMainActivity = false;
    /**
     * Set from ThemeUtil.isDefaultThemeActive() in onCreate; when false the FullScreenCustom theme
     * is used and the rounded drawable backgrounds are not applied.
     */
    private boolean useRoundedTheme = true;

    // set while the GUI is refreshed from a local broadcast, so switch changes are not applied again
    private boolean isBroadcastUpdating = false;


    /**
     * Created in onCreate, registered under TAG for action 1, and unregistered in onDestroy with
     * this same reference.
     */
    private LocalBroadcastManager.BroadcastListener localBroadcastReceiver = null;

    /**
     * Rounds the time and weather group containers and then loads the stored selection. Listeners
     * are attached on every call because onConfigurationChanged inflates fresh views that have
     * none.
     */
    private void initModeLayout() {
        LinearLayout timeLayout = (LinearLayout) findViewById(R.id.layout_equalizer_advanced_time);
        LinearLayout weatherLayout = (LinearLayout) findViewById(R.id.layout_equalizer_advanced_weather);

        // Nothing below runs if either group is missing, so neither the radio state nor the click
        // listeners are set up.
        if (timeLayout == null || weatherLayout == null) {
            Log.e(TAG, "initLayoutEqualizerAdvancedMode() : equalizer advanced mode layout is null");
            return;
        }

        // Both the corner rounding and the corner color use radius 15 and the window background
        // color, so the clipped corners blend into the screen behind them.
        SemView.semSetRoundedCorners(timeLayout, 15);
        SemView.semSetRoundedCornerColor(timeLayout, 15, this.getColor(R.color.window_background_color));
        SemView.semSetRoundedCorners(weatherLayout, 15);
        SemView.semSetRoundedCornerColor(weatherLayout, 15, this.getColor(R.color.window_background_color));
        // The rounded drawable is used only with the default theme in day mode; otherwise the
        // layout's own background stays.
        if (this.useRoundedTheme && !ActivityUtil.isNightMode()) {
            timeLayout.setBackground(this.getDrawable(R.drawable.rounded));
            weatherLayout.setBackground(this.getDrawable(R.drawable.rounded));
        }

        // State is loaded before the listeners are attached, so restoring the radio buttons here
        // cannot be mistaken for a user click.
        refreshModeLayouts();
        setLayoutListeners();
    }

    /**
     * Rounds the master switch row, shows its stored state and wires the switch and the row
     * itself.
     */
    private void initOnOffLayout() {
        RelativeLayout onOffLayout = (RelativeLayout) findViewById(R.id.layout_equalizer_advanced_onoff);
        if (onOffLayout == null) {
            Log.e(TAG, "initLayoutEqualizerAdvancedOnOff() : equalizer advanced on/off layout is null");
            return;
        }

        SemView.semSetRoundedCorners(onOffLayout, 15);
        SemView.semSetRoundedCornerColor(onOffLayout, 15, this.getColor(R.color.window_background_color));
        if (this.useRoundedTheme && !ActivityUtil.isNightMode()) {
            onOffLayout.setBackground(this.getDrawable(R.drawable.rounded));
        }

        // Right after setContentView no change listener is attached yet, so setting the switch
        // from preferences here does not reach EffectManager. On a later onResume over the same
        // views, the listener attached earlier is still there.
        refreshOnOffState();
        setOnOffSwitchListener();
        setOnOffLayoutListener();
    }

    /**
     * Installs the collapsing toolbar as the action bar with an up arrow. The up arrow is handled
     * in onOptionsItemSelected.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.collapsing_toolbar);
        this.setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        if (actionBar == null) {
            Log.e(TAG, "initToolbar() : action bar is null");
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The action bar and the collapsing layout get different string resources as titles.
        actionBar.setTitle(R.string.equalizer_advanced);

        CollapsingToolbarLayout collapsingAppBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_app_bar);
        collapsingAppBar.setTitle(this.getString(R.string.IDS_MUSIC_MBODY_EQUALISER));

        // In a multi-pane layout the app bar is not allowed to extend.
        if (ScreenUtil.isShowingMultiPaneLayout(this)) {
            ScreenUtil.disableExtendedAppBar((AppBarLayout) findViewById(R.id.app_bar));
        }
    }

    /**
     * Unchecks all three time buttons so that selectTimeRadioButton can check exactly one
     * afterwards.
     */
    private void resetTimeRadioButtons() {
        RadioButton morningMode = (RadioButton) findViewById(R.id.radio_equalizer_advanced_morning);
        RadioButton afternoonMode = (RadioButton) findViewById(R.id.radio_equalizer_advanced_afternoon);
        RadioButton eveningMode = (RadioButton) findViewById(R.id.radio_equalizer_advanced_evening);
        if (morningMode == null || afternoonMode == null || eveningMode == null) {
            Log.e(TAG, "resetRadioButtonsTime() : radio buttons for equalizer advanced modes may be null");
            return;
        }

        morningMode.setChecked(false);
        afternoonMode.setChecked(false);
        eveningMode.setChecked(false);
    }

    /**
     * Weather counterpart of resetTimeRadioButtons, unchecking sunny, cloud and rainy.
     */
    private void resetWeatherRadioButtons() {
        RadioButton sunnyMode = (RadioButton) findViewById(R.id.radio_equalizer_advanced_sunny);
        RadioButton cloudMode = (RadioButton) findViewById(R.id.radio_equalizer_advanced_cloud);
        RadioButton rainyMode = (RadioButton) findViewById(R.id.radio_equalizer_advanced_rainy);
        if (sunnyMode == null || cloudMode == null || rainyMode == null) {
            Log.e(TAG, "resetRadioButtonsWeather() : radio buttons for equalizer advanced modes may be null");
            return;
        }

        sunnyMode.setChecked(false);
        cloudMode.setChecked(false);
        rainyMode.setChecked(false);
    }

    /**
     * Attaches a click listener to each of the six rows; each one updates its radio group and
     * sends the preset number to EffectManager.
     */
    private void setLayoutListeners() {
        setTimeMorningListener();
        setTimeAfternoonListener();
        setTimeEveningListener();

        setWeatherSunnyListener();
        setWeatherCloudListener();
        setWeatherRainyListener();
    }

    /**
     * Lets a tap anywhere on the row toggle the switch. The toggle fires the switch's change
     * listener, so the row and the switch share one code path.
     */
    private void setOnOffLayoutListener() {
        final RelativeLayout onOffLayout = (RelativeLayout) findViewById(R.id.layout_equalizer_advanced_onoff);
        final Switch onOffSwitch = (Switch) findViewById(R.id.switch_equalizer_advanced_onoff);

        if (onOffLayout == null || onOffSwitch == null) {
            Log.e(TAG, "setLayoutListenerEqualizerAdvancedOnOff() : dolby atmos on/off layout or switch is null");
            return;
        }

        onOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener set in setOnOffSwitchListener handles the rest, including the call
                // to EffectManager.
                onOffSwitch.setChecked(!onOffSwitch.isChecked());
            }
        });
    }

    /**
     * The afternoon row maps to time preset 2, the same number selectTimeRadioButton uses for the
     * afternoon button.
     */
    private void setTimeAfternoonListener() {
        LinearLayout afternoonLayout = (LinearLayout) findViewById(
                R.id.layout_equalizer_advanced_afternoon);
        if (afternoonLayout == null) {
            Log.e(TAG, "setLayoutListenerForTimeAfternoon() : layout for afternoon is null");
            return;
        }

        afternoonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The radio button is updated before the effect is applied, so the GUI shows the
                // choice even if EffectManager does not act on it.
                selectTimeRadioButton(2);
                // Time rows go through setEqualizerPresetValue and weather rows through
                // setEqualizerSecondValue, each with the preset number and a null second argument.
                EffectManager.getInstance().setEqualizerPresetValue(2, null);
            }
        });
    }

    /**
     * The evening row maps to time preset 3.
     */
    private void setTimeEveningListener() {
        LinearLayout eveningLayout = (LinearLayout) findViewById(
                R.id.layout_equalizer_advanced_evening);
        if (eveningLayout == null) {
            Log.e(TAG, "setLayoutListenerForTimeEvening() : layout for evening is null");
            return;
        }

        eveningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTimeRadioButton(3);
                EffectManager.getInstance().setEqualizerPresetValue(3, null);
            }
        });
    }

    /**
     * The morning row maps to time preset 1.
     */
    private void setTimeMorningListener() {
        LinearLayout morningLayout = (LinearLayout) findViewById(
                R.id.layout_equalizer_advanced_morning);
        if (morningLayout == null) {
            Log.e(TAG, "setLayoutListenerForTimeMorning() : layout for morning is null");
            return;
        }

        morningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTimeRadioButton(1);
                EffectManager.getInstance().setEqualizerPresetValue(1, null);
            }
        });
    }

    /**
     * The cloud row maps to weather preset 2, handled by setEqualizerSecondValue.
     */
    private void setWeatherCloudListener() {
        LinearLayout cloudLayout = (LinearLayout) findViewById(
                R.id.layout_equalizer_advanced_cloud);
        if (cloudLayout == null) {
            Log.e(TAG, "setLayoutListenerForWeatherCloud() : layout for cloud is null");
            return;
        }

        cloudLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectWeatherRadioButton(2);
                EffectManager.getInstance().setEqualizerSecondValue(2, null);
            }
        });
    }

    /**
     * The rainy row maps to weather preset 3.
     */
    private void setWeatherRainyListener() {
        LinearLayout rainyLayout = (LinearLayout) findViewById(
                R.id.layout_equalizer_advanced_rainy);
        if (rainyLayout == null) {
            Log.e(TAG, "setLayoutListenerForWeatherRainy() : layout for rainy is null");
            return;
        }

        rainyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectWeatherRadioButton(3);
                EffectManager.getInstance().setEqualizerSecondValue(3, null);
            }
        });
    }

    /**
     * The sunny row maps to weather preset 1.
     */
    private void setWeatherSunnyListener() {
        LinearLayout sunnyLayout = (LinearLayout) findViewById(
                R.id.layout_equalizer_advanced_sunny);
        if (sunnyLayout == null) {
            Log.e(TAG, "setLayoutListenerForWeatherSunny() : layout for sunny is null");
            return;
        }

        sunnyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectWeatherRadioButton(1);
                EffectManager.getInstance().setEqualizerSecondValue(1, null);
            }
        });
    }

    /**
     * Checks the time button for preset 1, 2 or 3 and unchecks the other two. If the target button
     * is already checked nothing changes, so tapping the selected row twice does no extra work.
     */
    private void selectTimeRadioButton(int preset) {
        RadioButton morningMode = (RadioButton) findViewById(R.id.radio_equalizer_advanced_morning);
        RadioButton afternoonMode = (RadioButton) findViewById(R.id.radio_equalizer_advanced_afternoon);
        RadioButton eveningMode = (RadioButton) findViewById(R.id.radio_equalizer_advanced_evening);
        if (morningMode == null || afternoonMode == null || eveningMode == null) {
            Log.i(TAG, "setRadioButtonEqualizerAdvancedTime() : radio buttons for time are null");
            return;
        }

        // Any other value, including 0, only logs and leaves the current check marks as they are.
        switch (preset) {
            case 1:
                if (!morningMode.isChecked()) {
                    resetTimeRadioButtons();
                    morningMode.setChecked(true);
                }
                break;
            case 2:
                if (!afternoonMode.isChecked()) {
                    resetTimeRadioButtons();
                    afternoonMode.setChecked(true);
                }
                break;
            case 3:
                if (!eveningMode.isChecked()) {
                    resetTimeRadioButtons();
                    eveningMode.setChecked(true);
                }
                break;
            default:
                Log.e(TAG, "setRadioButtonEqualizerAdvancedTime : undefined preset, " + preset);
        }
    }

    /**
     * Weather version of selectTimeRadioButton: 1 is sunny, 2 is cloud and 3 is rainy, and other
     * values are only logged.
     */
    private void selectWeatherRadioButton(int preset) {
        RadioButton sunnyMode = (RadioButton) findViewById(R.id.radio_equalizer_advanced_sunny);
        RadioButton cloudMode = (RadioButton) findViewById(R.id.radio_equalizer_advanced_cloud);
        RadioButton rainyMode = (RadioButton) findViewById(R.id.radio_equalizer_advanced_rainy);
        if (sunnyMode == null || cloudMode == null || rainyMode == null) {
            Log.e(TAG, "setRadioButtonEqualizerAdvancedTime() : radio buttons for time are null");
            return;
        }

        switch (preset) {
            case 1:
                if (!sunnyMode.isChecked()) {
                    resetWeatherRadioButtons();
                    sunnyMode.setChecked(true);
                }
                break;
            case 2:
                if (!cloudMode.isChecked()) {
                    resetWeatherRadioButtons();
                    cloudMode.setChecked(true);
                }
                break;
            case 3:
                if (!rainyMode.isChecked()) {
                    resetWeatherRadioButtons();
                    rainyMode.setChecked(true);
                }
                break;
            default:
                Log.e(TAG, "setRadioButtonEqualizerAdvancedWeather() : undefined preset, " + preset);
        }
    }

    /**
     * Enables or disables all six rows together. Disabled rows are dimmed to 40% opacity, so the
     * user can see the current choice but cannot change it. The change is skipped entirely if any
     * of the six rows is missing.
     */
    private void setLayoutsEnabled(boolean enabled) {
        LinearLayout morningLayout = (LinearLayout) findViewById(R.id.layout_equalizer_advanced_morning);
        LinearLayout afternoonLayout = (LinearLayout) findViewById(R.id.layout_equalizer_advanced_afternoon);
        LinearLayout eveningLayout = (LinearLayout) findViewById(R.id.layout_equalizer_advanced_evening);

        LinearLayout sunnyLayout = (LinearLayout) findViewById(R.id.layout_equalizer_advanced_sunny);
        LinearLayout cloudLayout = (LinearLayout) findViewById(R.id.layout_equalizer_advanced_cloud);
        LinearLayout rainyLayout = (LinearLayout) findViewById(R.id.layout_equalizer_advanced_rainy);

        if (morningLayout == null || afternoonLayout == null || eveningLayout == null
                || sunnyLayout == null || cloudLayout == null || rainyLayout == null) {
            Log.e(TAG, "setStateLayoutEqualizerAdvancedMode() : some resources are null");
            return;
        }

        morningLayout.setEnabled(enabled);
        // Opacity is 1.0 when enabled and 0.4 when disabled, the same pair refreshModeLayouts
        // uses.
        morningLayout.setAlpha(enabled? 1.0f : 0.4f);
        afternoonLayout.setEnabled(enabled);
        afternoonLayout.setAlpha(enabled? 1.0f : 0.4f);
        eveningLayout.setEnabled(enabled);
        eveningLayout.setAlpha(enabled? 1.0f : 0.4f);

        sunnyLayout.setEnabled(enabled);
        sunnyLayout.setAlpha(enabled? 1.0f : 0.4f);
        cloudLayout.setEnabled(enabled);
        cloudLayout.setAlpha(enabled? 1.0f : 0.4f);
        rainyLayout.setEnabled(enabled);
        rainyLayout.setAlpha(enabled? 1.0f : 0.4f);

    }

    /**
     * Restyles the switch row's label, text color and background for the given state without
     * touching the switch itself, so calling it from the switch listener causes no recursion.
     */
    private void updateOnOffView(boolean on) {
        RelativeLayout onOffLayout = (RelativeLayout) findViewById(R.id.layout_equalizer_advanced_onoff);
        TextView onOffText = (TextView) findViewById(R.id.textview_equalizer_advanced_onoff);
        Switch onOffSwitch = (Switch) findViewById(R.id.switch_equalizer_advanced_onoff);
        if (onOffLayout == null || onOffText == null || onOffSwitch == null) {
            Log.e(TAG, "setStateLayoutEqualizerAdvancedOnOff() : some resources are null");
            return;
        }

        // Off uses the plain rounded_switch background and on uses rounded_switch_on.
        // refreshOnOffState applies the same three settings.
        if (!on) {
            onOffText.setText(R.string.IDS_ST_BUTTON_OFF_ABB_M_DISABLED);
            onOffText.setTextColor(this.getColor(R.color.master_switch_off_text_color));
            onOffLayout.setBackground(this.getDrawable(R.drawable.rounded_switch));
        }
        else {
            onOffText.setText(R.string.IDS_ST_BUTTON_ON_ABB_M_ENABLED);
            onOffText.setTextColor(this.getColor(R.color.master_switch_on_text_color));
            onOffLayout.setBackground(this.getDrawable(R.drawable.rounded_switch_on));
        }
    }

    /**
     * Each switch change updates the row and enables or disables the mode rows. EffectManager is
     * told only when the change did not come from a broadcast refresh.
     */
    private void setOnOffSwitchListener() {
        final Switch onOffSwitch = (Switch)findViewById(R.id.switch_equalizer_advanced_onoff);
        if (onOffSwitch == null) {
            Log.e(TAG, "setSwitchListenerEqualizerAdvancedOnOff() : equalizer advanced on/off switch is null");
            return;
        }

        onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
                // The view is updated before the broadcast check, so refreshes driven by a
                // broadcast still redraw the row and the mode groups.
                updateOnOffView(on);
                setLayoutsEnabled(on);

                // During onBroadcast this flag is true, so a switch set by refreshOnOffState only
                // mirrors state that EffectManager already has.
                if (EqualizerAdvancedActivity.this.isBroadcastUpdating) {
                    Log.i(TAG, "onCheckedChanged() : switch status is updated by local broadcasting, so skip applying effects");
                    return;
                }

                EffectManager.getInstance().setEqualizerAdvancedOnOff(on);
            }
        });
    }

    /**
     * Rebuilds both mode groups from the preferences for the current audio path. The feature
     * counts as on when the stored time preset is non-zero, and that one flag also controls the
     * weather rows.
     */
    private void refreshModeLayouts() {
        LinearLayout morningLayout = (LinearLayout) findViewById(R.id.layout_equalizer_advanced_morning);
        LinearLayout afternoonLayout = (LinearLayout) findViewById(R.id.layout_equalizer_advanced_afternoon);
        LinearLayout eveningLayout = (LinearLayout) findViewById(R.id.layout_equalizer_advanced_evening);

        LinearLayout sunnyLayout = (LinearLayout) findViewById(R.id.layout_equalizer_advanced_sunny);
        LinearLayout cloudLayout = (LinearLayout) findViewById(R.id.layout_equalizer_advanced_cloud);
        LinearLayout rainyLayout = (LinearLayout) findViewById(R.id.layout_equalizer_advanced_rainy);

        if (morningLayout == null || afternoonLayout == null || eveningLayout == null
                || sunnyLayout == null || cloudLayout == null || rainyLayout == null) {
            Log.e(TAG, "updateStateLayoutEqualizerAdvancedMode() : some resources are null");
            return;
        }

        int curPath = AudioPathManager.getInstance().getAudioPath();

        int timePreset = PreferencesManager.getInstance(this).getEqualizerAdvancedTime(curPath);
        int weatherPreset = PreferencesManager.getInstance(this).getEqualizerAdvancedWeather(curPath);

        // These "old" values are read with a default of 1, so with no stored value the morning and
        // sunny buttons show as selected.
        int timePresetOld = PreferencesManager.getInstance(this).getEqualizerAdvancedTimeOld(curPath, 1);
        int weatherPresetOld = PreferencesManager.getInstance(this).getEqualizerAdvancedWeatherOld(curPath, 1);

        // Example: with a time preset of 0 and an old time preset of 3, enabled is false, all six
        // rows are dimmed to 0.4, and the evening button is checked.
        boolean enabled = (timePreset != 0);

        morningLayout.setEnabled(enabled);
        morningLayout.setAlpha(enabled? 1.0f : 0.4f);
        afternoonLayout.setEnabled(enabled);
        afternoonLayout.setAlpha(enabled? 1.0f : 0.4f);
        eveningLayout.setEnabled(enabled);
        eveningLayout.setAlpha(enabled? 1.0f : 0.4f);

        sunnyLayout.setEnabled(enabled);
        sunnyLayout.setAlpha(enabled? 1.0f : 0.4f);
        cloudLayout.setEnabled(enabled);
        cloudLayout.setAlpha(enabled? 1.0f : 0.4f);
        rainyLayout.setEnabled(enabled);
        rainyLayout.setAlpha(enabled? 1.0f : 0.4f);

        // While the feature is off, the last choice is still shown instead of a blank group. A
        // current preset of 0 would otherwise hit the default branch and change nothing.
        selectTimeRadioButton(enabled ? timePreset : timePresetOld);
        selectWeatherRadioButton(enabled ? weatherPreset : weatherPresetOld);
    }

    /**
     * Sets the switch row from preferences. On/off is derived from the stored time preset for the
     * current path being non-zero, the same test refreshModeLayouts uses.
     */
    private void refreshOnOffState() {
        RelativeLayout onOffLayout = (RelativeLayout) findViewById(R.id.layout_equalizer_advanced_onoff);
        TextView onOffText = (TextView) findViewById(R.id.textview_equalizer_advanced_onoff);
        Switch onOffSwitch = (Switch) findViewById(R.id.switch_equalizer_advanced_onoff);
        if (onOffLayout == null || onOffText == null || onOffSwitch == null) {
            Log.e(TAG, "updateStateLayoutEqualizerAdvancedOnOff() : some resources are null");
            return;
        }

        int curPath = AudioPathManager.getInstance().getAudioPath();
        boolean on = PreferencesManager.getInstance(this).getEqualizerAdvancedTime(curPath) != 0;

        if (!on) {
            onOffText.setText(R.string.IDS_ST_BUTTON_OFF_ABB_M_DISABLED);
            onOffText.setTextColor(this.getColor(R.color.master_switch_off_text_color));
            onOffLayout.setBackground(this.getDrawable(R.drawable.rounded_switch));
        }
        else {
            onOffText.setText(R.string.IDS_ST_BUTTON_ON_ABB_M_ENABLED);
            onOffText.setTextColor(this.getColor(R.color.master_switch_on_text_color));
            onOffLayout.setBackground(this.getDrawable(R.drawable.rounded_switch_on));
        }

        // CompoundButton calls its change listener only when the checked state actually changes,
        // so an unchanged value here causes no EffectManager call.
        onOffSwitch.setChecked(on);
    }

    /**
     * Setting the content view again replaces every view, so the toolbar, switch row, mode rows
     * and their listeners are all rebuilt here. The useRoundedTheme value from onCreate is reused.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_equalizer_advanced);
        initToolbar();
        initOnOffLayout();
        initModeLayout();
        // Status bar visibility and the side-view weights depend on multi-window mode, so they are
        // recomputed after each re-inflation.
        ScreenUtil.hideStatusBarIfNecessary(getWindow(), isInMultiWindowMode());
        ScreenUtil.setWeightsOfViews(
                isInMultiWindowMode(),
                findViewById(R.id.layout_center),
                findViewById(R.id.view_left_side),
                findViewById(R.id.view_right_side));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create local broadcast receiver to update effect state on GUI
        this.localBroadcastReceiver = new LocalBroadcastManager.BroadcastListener() {
            @Override
            public void onBroadcast(Context context, int action, Bundle extras) {
                Log.d(TAG, "onReceiveLocalBroadcast() : action is " + action);
                switch (action) {
                    case 1:
                        // The flag is set before the refreshes so the switch listener does not
                        // re-apply the state. It is cleared after both refreshes finish.
                        EqualizerAdvancedActivity.this.isBroadcastUpdating = true;
                        // The screen closes while an unsupported format is playing, when the audio
                        // path equals 7, or when audio effects are blocked. finish() only
                        // schedules the close, so the refreshes below still run.
                        if (EffectManager.getInstance().isUnsupportedFormatPlaying()
                                || AudioPathManager.getInstance().getAudioPath() == 7
                                || RestrictModeUtil.isAudioEffectsBlocked()) {
                            EqualizerAdvancedActivity.this.finish();
                        }
                        EqualizerAdvancedActivity.this.refreshOnOffState();
                        EqualizerAdvancedActivity.this.refreshModeLayouts();
                        EqualizerAdvancedActivity.this.isBroadcastUpdating = false;
                        break;
                }
            }
        };

        // Registered before the layout exists. A broadcast that arrives before setContentView
        // makes the refresh methods find null views, log, and return.
        LocalBroadcastManager.getInstance().registerReceiver(TAG, localBroadcastReceiver, 1);

        Intent intent = getIntent();
        if (intent != null) {
            this.calledByMainActivity = intent.getBooleanExtra("call_by_main_activity", false);
        }

        // setTheme must run before setContentView, because the theme only affects views inflated
        // after it is set.
        this.useRoundedTheme = ThemeUtil.isDefaultThemeActive();
        if (!this.useRoundedTheme) {
            setTheme(R.style.FullScreenCustom);
        }
        // Only the toolbar is set up here. The switch and mode rows are filled in by onResume,
        // which always follows onCreate.
        setContentView(R.layout.activity_equalizer_advanced);

        this.initToolbar();
        ScreenUtil.hideStatusBarIfNecessary(getWindow(), isInMultiWindowMode());
        ScreenUtil.setWeightsOfViews(
                isInMultiWindowMode(),
                findViewById(R.id.layout_center),
                findViewById(R.id.view_left_side),
                findViewById(R.id.view_right_side));

    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so no broadcast refreshes views of an activity that
        // is going away.
        LocalBroadcastManager.getInstance().unregisterReceiver(this.localBroadcastReceiver);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected() : back button of app bar has pressed in equalizer activity");

        // The up arrow reopens the audio effect panel, passing along how this screen was started,
        // and then closes it. Other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            ActivityUtil.openAudioEffectPanel(this.calledByMainActivity);
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The switch and mode rows are reloaded on every resume, so changes made elsewhere while this
     * screen was in the background appear when it returns. The toolbar keeps its setup from
     * onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        initOnOffLayout();
        initModeLayout();
        ScreenUtil.hideStatusBarIfNecessary(getWindow(), isInMultiWindowMode());
        ScreenUtil.setWeightsOfViews(
                isInMultiWindowMode(),
                findViewById(R.id.layout_center),
                findViewById(R.id.view_left_side),
                findViewById(R.id.view_right_side));
    }
}
