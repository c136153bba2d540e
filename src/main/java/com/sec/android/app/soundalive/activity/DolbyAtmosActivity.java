/*
 * Shows a Dolby Atmos settings screen with an on/off switch, a summary text and four mode rows
 * numbered 0 to 3. Each refresh reads the current audio path from AudioPathManager and that path's
 * stored mode from PreferencesManager, where 5 means off. User taps go to EffectManager and
 * analytics. A local broadcast with flag 1 re-reads the stored state, and
 * mSwitchUpdatedByBroadcast stops the switch listener from re-applying that state. onCreate builds
 * only the theme, layout and toolbar; onResume fills in the views, and onConfigurationChanged
 * inflates the layout again and redoes both steps.
 */
package com.sec.android.app.soundalive.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.service.quicksettings.TileService;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.sem.SemView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sec.android.app.soundalive.DolbyTile;
import com.sec.android.app.soundalive.R;

import app.audio.SamsungAnalyticsManager;
import app.audio.AudioPathManager;
import app.audio.EffectManager;
import app.audio.FeatureManager;
import app.audio.LocalBroadcastManager;
import app.audio.PreferencesManager;

import app.util.ActivityUtil;
import app.util.RestrictModeUtil;
import app.util.ScreenUtil;
import app.util.ThemeUtil;

public class DolbyAtmosActivity extends AppCompatActivity {
    /**
     * Set from the "call_by_main_activity" intent extra in onCreate and passed to
     * ActivityUtil.openAudioEffectPanel when the Up button is pressed.
     */
    private boolean mLaunchedByMainActivity = false;
    /**
     * Set in onCreate from ThemeUtil.isDefaultThemeActive(). When it is false, onCreate applies
     * the FullScreenCustom theme and the init methods skip the rounded drawable.
     */
    private boolean mUseRoundedBackground = true;
    /**
     * True only while the flag-1 broadcast handler refreshes the views. The switch listener reads
     * it so a switch change caused by the broadcast updates the visuals but does not call
     * EffectManager or send analytics.
     */
    private boolean mSwitchUpdatedByBroadcast = false;

    /**
     * Created and registered in onCreate, and unregistered in onDestroy.
     */
    private LocalBroadcastManager.BroadcastListener mLocalBroadcastListener = null;

    /**
     * Runs from onResume and onConfigurationChanged, so it runs again on every return to the
     * screen. Each rows' click listener is replaced rather than added, because setOnClickListener
     * keeps only one.
     */
    private void initLayoutModeSelector() {
        LinearLayout layout = findViewById(R.id.layout_dolby_atmos_mode);

        if (layout == null) {
            Log.e("DolbyAtmosActivity", "initLayoutDolbyAtmosMode() : dolby atmos mode layout is null");

            return;
        }

        SemView.semSetRoundedCorners(layout, 15);
        SemView.semSetRoundedCornerColor(layout, 15, getColor(R.color.window_background_color));

        // The rounded drawable is used only with the default theme outside night mode. In other
        // cases the layout keeps its inflated background.
        if (mUseRoundedBackground && !ActivityUtil.isNightMode()) {
            layout.setBackground(getDrawable(R.drawable.rounded));
        }

        // Syncs the radio buttons and enabled state with the stored values before the row
        // listeners are attached. The rows have no listeners of their own, so this sync sends
        // nothing to EffectManager.
        refreshLayoutModeSelector();
        setLayoutListenerModeSelector();
    }

    private void initLayoutOnOffSwitch() {
        RelativeLayout layout = findViewById(R.id.layout_dolby_atmos_onoff);

        if (layout == null) {
            Log.e("DolbyAtmosActivity", "initLayoutDolbyAtmosOnOff() : dolby atmos on/off layout is null");

            return;
        }

        SemView.semSetRoundedCorners(layout, 15);
        SemView.semSetRoundedCornerColor(layout, 15, getColor(R.color.window_background_color));

        if (mUseRoundedBackground && !ActivityUtil.isNightMode()) {
            layout.setBackground(getDrawable(R.drawable.rounded));
        }

        // On a newly inflated layout the switch has no listener yet when refreshLayoutOnOffSwitch
        // sets its checked state, so that first sync does not reach EffectManager or analytics.
        refreshLayoutOnOffSwitch();
        setSwitchListenerOnOffSwitch();
        setLayoutListenerOnOffSwitch();
    }

    private void initTextView() {
        TextView textView = findViewById(R.id.textview_dolby_atmos_summary);

        if (textView == null) {
            Log.e("DolbyAtmosActivity", "initTextView() : dolby atmos summary text view is null");

            return;
        }

        // Picks one of two summary strings based on FeatureManager.isStereoSpeakerSupported(), and
        // checks again on every onResume and configuration change.
        textView.setText(getString(FeatureManager.getInstance().isStereoSpeakerSupported() ?
                R.string.DREAM_MUSIC_BODY_EXPERIENCE_BREAKTHROUGH_AUDIO_FOR_MEDIA_PLAYBACK_THAT_FLOWS_ABOVE_AND_AROUND_YOU :
                R.string.DREAM_MUSIC_BODY_EXPERIENCE_BREAKTHROUGH_AUDIO_FOR_MEDIA_PLAYBACK_THAT_FLOWS_ABOVE_AND_AROUND_YOU_THIS_EFFECT_ONLY_WORKS_WITH_HEADPHONES_AND_BLUETOOTH_HEADSETS));
    }

    /**
     * Makes collapsing_toolbar the support action bar with Up enabled; onOptionsItemSelected
     * handles Up. The same title goes on the action bar, the collapsing layout and the activity.
     * cToolbarLayout is used without a null check, unlike the other views in this class.
     */
    private void initToolbar() {
        setSupportActionBar(findViewById(R.id.collapsing_toolbar));

        ActionBar ab = getSupportActionBar();

        if (ab == null) {
            Log.e("DolbyAtmosActivity", "initToolbar() : action bar is null");

            return;
        }

        ab.setDisplayHomeAsUpEnabled(true);

        ab.setTitle(R.string.DREAM_MUSIC_TMBODY_DOLBY_ATMOS);

        CollapsingToolbarLayout cToolbarLayout = findViewById(R.id.collapsing_app_bar);

        cToolbarLayout.setTitle(getString(R.string.DREAM_MUSIC_TMBODY_DOLBY_ATMOS));

        setTitle(R.string.DREAM_MUSIC_TMBODY_DOLBY_ATMOS);

        // In a multi-pane layout the extended app bar is turned off through ScreenUtil.
        if (ScreenUtil.isShowingMultiPaneLayout(this)) {
            ScreenUtil.disableExtendedAppBar(findViewById(R.id.app_bar));
        }
    }

    /**
     * Unchecks all four mode buttons so that setModeRadioButton can then check exactly one. If any
     * button is missing, it logs and leaves all of them unchanged.
     */
    private void resetRadioButtons() {
        RadioButton autoButton = findViewById(R.id.radio_dolby_atmos_mode_auto);
        RadioButton movieButton = findViewById(R.id.radio_dolby_atmos_mode_movie);
        RadioButton musicButton = findViewById(R.id.radio_dolby_atmos_mode_music);
        RadioButton voiceButton = findViewById(R.id.radio_dolby_atmos_mode_voice);

        if (autoButton == null || movieButton == null || musicButton == null || voiceButton == null) {
            Log.e("DolbyAtmosActivity", "resetRadioButtons() : radio buttons for dolby atmos modes may be null");

            return;
        }

        autoButton.setChecked(false);
        movieButton.setChecked(false);
        musicButton.setChecked(false);
        voiceButton.setChecked(false);
    }

    /**
     * Each row's mode number (auto 0, movie 1, music 2, voice 3) is passed to setModeRadioButton
     * and to EffectManager.setDolbyAtmosMode. These numbers must match the cases in
     * setModeRadioButton and the values that refreshLayoutModeSelector reads back from
     * preferences. For example, tapping the movie row checks only the movie button and sends mode
     * 1.
     */
    private void setLayoutListenerModeSelector() {
        LinearLayout autoModeLayout = findViewById(R.id.layout_dolby_atmos_mode_auto);
        LinearLayout movieModeLayout = findViewById(R.id.layout_dolby_atmos_mode_movie);
        LinearLayout musicModeLayout = findViewById(R.id.layout_dolby_atmos_mode_music);
        LinearLayout voiceModeLayout = findViewById(R.id.layout_dolby_atmos_mode_voice);

        if (autoModeLayout == null || movieModeLayout == null ||musicModeLayout == null ||voiceModeLayout == null) {
            Log.e("DolbyAtmosActivity", "setLayoutListenerDolbyAtmosMode() : some resources are null");

            return;
        }


        // A disabled view does not call onClick, so while setModeLayoutEnabled(false) has the rows
        // disabled (switch off), taps send no mode to EffectManager.
        autoModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setModeRadioButton(0);

                EffectManager.getInstance().setDolbyAtmosMode(0);

                SamsungAnalyticsManager.getInstance().sendEventLog("409", "5084", "dolby atmos mode is 0");
            }
        });

        movieModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setModeRadioButton(1);

                EffectManager.getInstance().setDolbyAtmosMode(1);

                SamsungAnalyticsManager.getInstance().sendEventLog("409", "5084", "dolby atmos mode is 1");
            }
        });

        musicModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setModeRadioButton(2);

                EffectManager.getInstance().setDolbyAtmosMode(2);

                SamsungAnalyticsManager.getInstance().sendEventLog("409", "5084", "dolby atmos mode is 2");
            }
        });

        voiceModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setModeRadioButton(3);

                EffectManager.getInstance().setDolbyAtmosMode(3);

                SamsungAnalyticsManager.getInstance().sendEventLog("409", "5084", "dolby atmos mode is 3");
            }
        });
    }

    /**
     * A tap anywhere on the row flips the switch. CompoundButton.setChecked calls the switch's
     * OnCheckedChangeListener when the state changes, so the row tap takes the same path as
     * touching the switch.
     */
    private void setLayoutListenerOnOffSwitch() {
        RelativeLayout layout = findViewById(R.id.layout_dolby_atmos_onoff);
        Switch switchButton = findViewById(R.id.switch_dolby_atmos_onoff);

        if (layout == null || switchButton == null) {
            Log.e("DolbyAtmosActivity", "setLayoutListenerDolbyAtmosOnOff() : dolby atmos on/off layout or switch is null");

            return;
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchButton.setChecked(!switchButton.isChecked());
            }
        });
    }

    /**
     * Maps 0 to 3 onto auto, movie, music and voice. If the target button is already checked, it
     * returns without changes; otherwise it unchecks all buttons and checks the target. Any other
     * value, including the off marker 5, is only logged. For example, a stored mode of 2 while
     * auto is checked unchecks auto and checks music.
     */
    private void setModeRadioButton(int mode) {
        RadioButton autoButton = findViewById(R.id.radio_dolby_atmos_mode_auto);
        RadioButton movieButton = findViewById(R.id.radio_dolby_atmos_mode_movie);
        RadioButton musicButton = findViewById(R.id.radio_dolby_atmos_mode_music);
        RadioButton voiceButton = findViewById(R.id.radio_dolby_atmos_mode_voice);

        if (autoButton == null || movieButton == null || musicButton == null || voiceButton == null) {
            Log.e("DolbyAtmosActivity", "setRadioButtonDolbyAtmosMode() : radio buttons for dolby atmos modes may be null");

            return;
        }

        switch (mode) {
            case 0:
                if (!autoButton.isChecked()) {
                    resetRadioButtons();

                    autoButton.setChecked(true);
                }

                break;
            case 1:
                if (!movieButton.isChecked()) {
                    resetRadioButtons();

                    movieButton.setChecked(true);
                }

                break;
            case 2:
                if (!musicButton.isChecked()) {
                    resetRadioButtons();

                    musicButton.setChecked(true);
                }

                break;
            case 3:
                if (!voiceButton.isChecked()) {
                    resetRadioButtons();

                    voiceButton.setChecked(true);
                }
                break;
            default:
                Log.e("DolbyAtmosActivity", "setRadioButtonDolbyAtmosMode() : undefined mode, " + mode);

                break;
        }
    }

    /**
     * Disables the four rows and dims them to 0.4 alpha, or enables them at full alpha. This
     * repeats the enable logic in refreshLayoutModeSelector for the switch listener's use.
     */
    private void setModeLayoutEnabled(boolean enable) {

        LinearLayout autoModeLayout = findViewById(R.id.layout_dolby_atmos_mode_auto);
        LinearLayout movieModeLayout = findViewById(R.id.layout_dolby_atmos_mode_movie);
        LinearLayout musicModeLayout = findViewById(R.id.layout_dolby_atmos_mode_music);
        LinearLayout voiceModeLayout = findViewById(R.id.layout_dolby_atmos_mode_voice);

        if (autoModeLayout == null || movieModeLayout == null || musicModeLayout == null || voiceModeLayout == null) {
            Log.e("DolbyAtmosActivity", "updateStateLayoutDolbyAtmosMode() : some resources are null");

            return;
        }

        autoModeLayout.setEnabled(enable);
        autoModeLayout.setAlpha(enable ? 1.0f : 0.4f);
        movieModeLayout.setEnabled(enable);
        movieModeLayout.setAlpha(enable ? 1.0f : 0.4f);
        musicModeLayout.setEnabled(enable);
        musicModeLayout.setAlpha(enable ? 1.0f : 0.4f);
        voiceModeLayout.setEnabled(enable);
        voiceModeLayout.setAlpha(enable ? 1.0f : 0.4f);
    }

    /**
     * Sets the on/off summary text, its color and the row background from the given state without
     * touching the switch. The switch listener uses it so it need not call setChecked again.
     */
    private void setOnOffLayoutState(boolean enable) {
        RelativeLayout layout = findViewById(R.id.layout_dolby_atmos_onoff);
        TextView summary = findViewById(R.id.textview_dolby_atmos_onoff);
        Switch switchButton = findViewById(R.id.switch_dolby_atmos_onoff);

        if (layout == null || summary == null || switchButton == null) {
            Log.e("DolbyAtmosActivity", "setStateLayoutDolbyAtmosOnOff() : some resources are null");

            return;
        }

        if (!enable) {
            summary.setText(R.string.IDS_ST_BUTTON_OFF_ABB_M_DISABLED);
            summary.setTextColor(getColor(R.color.master_switch_off_text_color));

            layout.setBackground(getDrawable(R.drawable.rounded_switch));
        } else {
            summary.setText(R.string.IDS_ST_BUTTON_ON_ABB_M_ENABLED);
            summary.setTextColor(getColor(R.color.master_switch_on_text_color));

            layout.setBackground(getDrawable(R.drawable.rounded_switch_on));
        }
    }

    /**
     * Each checked-state change, whether from the user or a broadcast, asks the system to rebind
     * DolbyTile so the Quick Settings tile can show the new state. It then updates the summary and
     * the mode rows. Only changes not caused by a broadcast go to EffectManager and analytics.
     */
    private void setSwitchListenerOnOffSwitch() {
        final Switch switchButton = findViewById(R.id.switch_dolby_atmos_onoff);

        if (switchButton == null) {
            Log.e("DolbyAtmosActivity", "setSwitchListenerDolbyAtmosOnOff() : dolby atmos on/off switch is null");

            return;
        }

        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sent before the broadcast check, so the tile is asked to refresh even when the
                // change was only reflected from elsewhere.
                TileService.requestListeningState(DolbyAtmosActivity.this.getApplicationContext(),
                        new ComponentName(getApplicationContext().getPackageName(), DolbyTile.class.getCanonicalName()));

                setOnOffLayoutState(isChecked);

                setModeLayoutEnabled(isChecked);

                if (mSwitchUpdatedByBroadcast) {
                    Log.i("DolbyAtmosActivity", "onCheckedChanged() : switch status is updated by local broadcasting, so skip applying effects");

                    return;
                }

                EffectManager.getInstance().setDolbyAtmosOnOff(isChecked);

                SamsungAnalyticsManager.getInstance().sendEventLog("409", "5082", "switch state of dolby atmos is " + isChecked);
            }
        });
    }

    /**
     * Reads the current audio path, that path's stored mode, and the value from getDolbyOld with 0
     * as the default. When the stored mode is not 5, that mode is checked. When it is 5, the rows
     * are disabled and the getDolbyOld value is checked instead. For example, a stored 5 with old
     * value 3 shows dimmed rows with voice checked.
     */
    private void refreshLayoutModeSelector() {

        LinearLayout autoModeLayout = findViewById(R.id.layout_dolby_atmos_mode_auto);
        LinearLayout movieModeLayout = findViewById(R.id.layout_dolby_atmos_mode_movie);
        LinearLayout musicModeLayout = findViewById(R.id.layout_dolby_atmos_mode_music);
        LinearLayout voiceModeLayout = findViewById(R.id.layout_dolby_atmos_mode_voice);

        if (autoModeLayout == null || movieModeLayout == null || musicModeLayout == null|| voiceModeLayout == null) {
            Log.e("DolbyAtmosActivity", "updateStateLayoutDolbyAtmosMode() : some resources are null");

            return;
        }

        // The path is read on every refresh, so the screen follows whichever output path is
        // current when it is refreshed.
        int audioPath = AudioPathManager.getInstance().getAudioPath();

        int modeForCurrentDevice = PreferencesManager.getInstance(this).getDolby(audioPath);

        int prevMode = PreferencesManager.getInstance(this).getDolbyOld(audioPath, 0);

        // a stored mode of 5 marks Dolby Atmos as off for this audio path
        boolean onOffStatus = modeForCurrentDevice != 5;

        autoModeLayout.setEnabled(onOffStatus);
        autoModeLayout.setAlpha(onOffStatus ? 1.0f : 0.4f);
        movieModeLayout.setEnabled(onOffStatus);
        movieModeLayout.setAlpha(onOffStatus ? 1.0f : 0.4f);
        musicModeLayout.setEnabled(onOffStatus);
        musicModeLayout.setAlpha(onOffStatus ? 1.0f : 0.4f);
        voiceModeLayout.setEnabled(onOffStatus);
        voiceModeLayout.setAlpha(onOffStatus ? 1.0f : 0.4f);

        if (onOffStatus) {
            setModeRadioButton(modeForCurrentDevice);
        } else {
            setModeRadioButton(prevMode);
        }
    }

    /**
     * Enables or dims the row depending on whether Dolby Atmos is supported. It then styles the
     * summary from the stored mode (5 is off) and sets the switch last. The switch still shows the
     * stored state even when it is disabled because Dolby Atmos is not supported.
     */
    private void refreshLayoutOnOffSwitch() {
        RelativeLayout layout = findViewById(R.id.layout_dolby_atmos_onoff);
        TextView summary = findViewById(R.id.textview_dolby_atmos_onoff);
        Switch switchButton = findViewById(R.id.switch_dolby_atmos_onoff);

        if (layout == null || summary == null || switchButton == null) {
            Log.e("DolbyAtmosActivity", "updateStateLayoutDolbyAtmosOnOff() : some resources are null");

            return;
        }

        if (!EffectManager.getInstance().isDolbyAtmosSupported()) {
            layout.setEnabled(false);
            summary.setAlpha(0.4f);
            switchButton.setEnabled(false);
        } else {
            layout.setEnabled(true);
            summary.setAlpha(1.0f);
            switchButton.setEnabled(true);
        }

        int audioPath = AudioPathManager.getInstance().getAudioPath();
        int modeForCurrentDevice = PreferencesManager.getInstance(this).getDolby(audioPath);

        boolean onOffStatus = modeForCurrentDevice != 5;

        if (!onOffStatus) {
            summary.setText(R.string.IDS_ST_BUTTON_OFF_ABB_M_DISABLED);
            summary.setTextColor(getColor(R.color.master_switch_off_text_color));

            layout.setBackground(getDrawable(R.drawable.rounded_switch));
        } else {
            summary.setText(R.string.IDS_ST_BUTTON_ON_ABB_M_ENABLED);
            summary.setTextColor(getColor(R.color.master_switch_on_text_color));

            layout.setBackground(getDrawable(R.drawable.rounded_switch_on));
        }

        // This can fire the switch listener if a listener is attached and the state changes. When
        // it runs from the broadcast handler, mSwitchUpdatedByBroadcast is true, so only the
        // visuals and the tile request happen.
        switchButton.setChecked(onOffStatus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Inflating the layout again creates new views with no listeners, so every init method
        // must run again here, in the same order as onCreate followed by onResume.
        setContentView(R.layout.activity_dolby_atmos);

        initToolbar();

        initLayoutOnOffSwitch();
        initTextView();
        initLayoutModeSelector();

        ScreenUtil.hideStatusBarIfNecessary(getWindow(), isInMultiWindowMode());
        ScreenUtil.setWeightsOfViews(isInMultiWindowMode(), findViewById(R.id.layout_center),
                findViewById(R.id.view_left_side), findViewById(R.id.view_right_side));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handles only flag 1; any other flag is ignored.
        mLocalBroadcastListener = new LocalBroadcastManager.BroadcastListener() {
            @Override
            public void onBroadcast(Context context, int flag, Bundle extras) {
                Log.d("DolbyAtmosActivity", "onReceiveLocalBroadcast() : action is " + flag);

                switch (flag) {
                    case 1:
                        // Must be set before the refresh calls below so the switch listener does
                        // not apply the state again, and must be cleared afterwards so later user
                        // taps are applied.
                        mSwitchUpdatedByBroadcast = true;

                        // leave the screen when Dolby Atmos can no longer be applied
                        if (!EffectManager.getInstance().isDolbyAtmosSupported() ||
                                EffectManager.getInstance().isUnsupportedFormatPlaying() ||
                                AudioPathManager.getInstance().getAudioPath() == 7 ||
                                RestrictModeUtil.isAudioEffectsBlocked() ||
                                EffectManager.getInstance().isSpatialAudioActive()) {
                            // finish() does not return early, so the refresh calls below still run
                            // on this activity.
                            finish();
                        }

                        refreshLayoutOnOffSwitch();
                        refreshLayoutModeSelector();
                        mSwitchUpdatedByBroadcast = false;

                        break;
                    default:
                        break;
                }
            }
        };

        // Registered under this class's tag for flag 1, the only flag the listener acts on.
        LocalBroadcastManager.getInstance().registerReceiver("DolbyAtmosActivity", mLocalBroadcastListener, 1);

        Intent intent = getIntent();

        // The intent is checked for null before the extra is read; when the extra is absent, the
        // default false leaves mLaunchedByMainActivity false.
        if (null != intent && intent.getBooleanExtra("call_by_main_activity", false)) {
            mLaunchedByMainActivity = true;
        }

        mUseRoundedBackground = ThemeUtil.isDefaultThemeActive();

        // The theme is set before setContentView so that it applies to the inflated views.
        if (!mUseRoundedBackground) {
            setTheme(R.style.FullScreenCustom);
        }

        // The views are inflated here but filled in by onResume, which always follows onCreate.
        setContentView(R.layout.activity_dolby_atmos);

        initToolbar();

        ScreenUtil.hideStatusBarIfNecessary(getWindow(), isInMultiWindowMode());
        ScreenUtil.setWeightsOfViews(isInMultiWindowMode(), findViewById(R.id.layout_center),
                findViewById(R.id.view_left_side), findViewById(R.id.view_right_side));

        SamsungAnalyticsManager.getInstance().sendScreenLog("409");
    }

    @Override
    public void onDestroy() {
        // Stops broadcasts from reaching this activity's views after it is destroyed.
        LocalBroadcastManager.getInstance().unregisterReceiver(mLocalBroadcastListener);

        super.onDestroy();
    }

    /**
     * The log is written for every menu item, not only Up. Only android.R.id.home opens the audio
     * effect panel and finishes; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("DolbyAtmosActivity", "onOptionsItemSelected() : back button of app bar has pressed in dolby atmos activity");

        if (item.getItemId() == android.R.id.home) {
            ActivityUtil.openAudioEffectPanel(mLaunchedByMainActivity);

            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads all state and listeners each time the screen comes back to the foreground, so
        // changes made elsewhere while it was hidden are shown.
        initLayoutOnOffSwitch();
        initTextView();
        initLayoutModeSelector();

        ScreenUtil.hideStatusBarIfNecessary(getWindow(), isInMultiWindowMode());
        ScreenUtil.setWeightsOfViews(isInMultiWindowMode(), findViewById(R.id.layout_center),
                findViewById(R.id.view_left_side), findViewById(R.id.view_right_side));
    }
}
