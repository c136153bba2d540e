/*
 * Lets the user choose a Dolby Atmos state for a routine and returns it to the caller as a result
 * intent. onCreate reads a previous parameter string from the starting intent, or the stored
 * setting for the current audio path when there is none, and turns it into a mode from 0 to 5
 * where 5 means off. initLayout then finds the views, shows that mode through the master switch
 * and radio buttons, and only afterwards attaches listeners. Done encodes the switch and the
 * checked radio as a repeated mode digit plus a readable label; Cancel finishes without setting a
 * result.
 */
package com.sec.android.app.soundalive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sec.android.app.soundalive.R;

import app.core.AppContext;

import app.audio.AudioPathManager;
import app.audio.PreferencesManager;

import app.util.ScreenUtil;

/**
 * Implements View.OnClickListener itself so that every radio button and its row layout share the
 * one onClick handler below.
 */
public class DolbyAtmosRoutineActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "DolbyAtmosRoutineActivity";

    private RadioButton autoRadio;
    private LinearLayout autoLayout;
    private LinearLayout cancelLayout;
    private TextView cancelButton;
    private TextView doneButton;
    private LinearLayout doneLayout;
    private RadioButton movieRadio;
    private LinearLayout movieLayout;
    private TextView onOffText;
    private RadioButton musicRadio;
    private LinearLayout musicLayout;
    private LinearLayout modeLayout;
    private Switch masterSwitch;
    private RadioButton voiceRadio;
    private LinearLayout voiceLayout;

    /**
     * Touches only the radio buttons; the row layouts stay enabled, so onClick has to check the
     * master switch on its own.
     */
    private void setRadioButtonsEnabled(boolean enabled) {
        this.autoRadio.setEnabled(enabled);
        this.movieRadio.setEnabled(enabled);
        this.musicRadio.setEnabled(enabled);
        this.voiceRadio.setEnabled(enabled);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initLayout(int mode) {
        // Listeners are attached only after applyRoutineMode has set the initial state, so setting
        // the switch there does not go through onCheckedChanged. If any required view is missing,
        // nothing is wired and only an error is logged.
        if (findViews()) {
            applyRoutineMode(mode);
            setSwitchListener();
            setRadioListeners();
            setButtonListeners();
            return;
        }
        Log.e(TAG, "initLayout() : some resources are null");
    }

    private boolean findViews() {
        boolean result;
        this.masterSwitch = (Switch) findViewById(R.id.switch_dolby_atmos_onoff);
        this.onOffText = (TextView) findViewById(R.id.textview_dolby_atmos_onoff);
        this.modeLayout = (LinearLayout) findViewById(R.id.layout_dolby_atmos_mode);
        this.autoRadio = (RadioButton) findViewById(R.id.radio_dolby_atmos_mode_auto);
        this.movieRadio = (RadioButton) findViewById(R.id.radio_dolby_atmos_mode_movie);
        this.musicRadio = (RadioButton) findViewById(R.id.radio_dolby_atmos_mode_music);
        this.voiceRadio = (RadioButton) findViewById(R.id.radio_dolby_atmos_mode_voice);
        this.autoLayout = (LinearLayout) findViewById(R.id.layout_dolby_atmos_mode_auto);
        this.movieLayout = (LinearLayout) findViewById(R.id.layout_dolby_atmos_mode_movie);
        this.musicLayout = (LinearLayout) findViewById(R.id.layout_dolby_atmos_mode_music);
        this.voiceLayout = (LinearLayout) findViewById(R.id.layout_dolby_atmos_mode_voide);
        this.cancelButton = (TextView) findViewById(R.id.button_cancel);
        this.doneButton = (TextView) findViewById(R.id.button_done);
        this.cancelLayout = (LinearLayout) findViewById(R.id.Button_layout_cancel);
        this.doneLayout = (LinearLayout) findViewById(R.id.Button_layout_done);
        // When the system setting show_button_background is 1, Cancel and Done get a highlighted
        // ripple background and the window background color as text color; a missing or other
        // value keeps the layout defaults.
        if (Settings.System.getInt(AppContext.getContext().getContentResolver(), "show_button_background", 0) == 1) {
            this.cancelButton.setBackgroundResource(R.drawable.highlight_button_ripple);
            this.doneButton.setBackgroundResource(R.drawable.highlight_button_ripple);
            this.cancelButton.setTextColor(getResources().getColor(R.color.window_background_color));
            this.doneButton.setTextColor(getResources().getColor(R.color.window_background_color));
        }
        // The result is true only when every view named in this check was found.
        if (this.masterSwitch == null || this.onOffText == null || this.modeLayout == null || this.autoRadio == null || this.movieRadio == null || this.musicRadio == null || this.voiceRadio == null || this.autoLayout == null || this.movieLayout == null || this.musicLayout == null || this.voiceLayout == null || this.cancelButton == null || this.doneButton == null) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    private void saveResultAndFinish(int routine, String message) {
        String param = "";
        // The mode digit is repeated eight times, so mode 2 becomes "22222222"; parseRoutineMode
        // reads back only the first character.
        for (int i = 0; i < 8; i++) {
            param = param + String.valueOf(routine);
        }
        Log.i(TAG, "save() : label is " + message + ", param is " + param);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("label_params", message);
        resultIntent.putExtra("intent_params", param);
        // -1 is Activity.RESULT_OK; the caller gets the label under label_params and the encoded
        // mode under intent_params.
        setResult(-1, resultIntent);
        finish();
    }

    private void setButtonListeners() {
        this.cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult leaves the default canceled result, so nothing is
                // returned.
                DolbyAtmosRoutineActivity.this.finish();
            }
        });
        this.doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int mode;
                String label;
                // With the switch on, the checked radio picks mode 0 to 3 and the label is the
                // enabled string, a colon and the mode name; with it off, mode 5 and the disabled
                // string are used whichever radio is checked.
                if (DolbyAtmosRoutineActivity.this.masterSwitch.isChecked()) {
                    String masterLabelOn = DolbyAtmosRoutineActivity.this.getString(R.string.IDS_ST_BUTTON_ON_ABB_M_ENABLED) + ": ";
                    if (DolbyAtmosRoutineActivity.this.autoRadio.isChecked()) {
                        mode = 0;
                        label = masterLabelOn + DolbyAtmosRoutineActivity.this.getString(R.string.DREAM_MUSIC_OPT_AUTO);
                    } else if (DolbyAtmosRoutineActivity.this.movieRadio.isChecked()) {
                        mode = 1;
                        label = masterLabelOn + DolbyAtmosRoutineActivity.this.getString(R.string.DREAM_MUSIC_OPT_MOVIE);
                    } else if (DolbyAtmosRoutineActivity.this.musicRadio.isChecked()) {
                        mode = 2;
                        label = masterLabelOn + DolbyAtmosRoutineActivity.this.getString(R.string.DREAM_MUSIC_OPT_MUSIC);
                    } else if (DolbyAtmosRoutineActivity.this.voiceRadio.isChecked()) {
                        mode = 3;
                        label = masterLabelOn + DolbyAtmosRoutineActivity.this.getString(R.string.DREAM_MUSIC_OPT_VOICE);
                    } else {
                        // If no radio is checked the activity stays open and no result is sent.
                        Log.e(TAG, "onClick() : no radio button is checked");
                        return;
                    }
                } else {
                    mode = 5;
                    label = DolbyAtmosRoutineActivity.this.getString(R.string.IDS_ST_BUTTON_OFF_ABB_M_DISABLED);
                }
                DolbyAtmosRoutineActivity.this.saveResultAndFinish(mode, label);
            }
        });
    }

    // Mode 5 means Dolby Atmos is off; the radio selection then falls back to auto
    private void applyRoutineMode(int routine) {
        // For example an incoming 2 turns the switch on and checks the music radio, while 5 turns
        // it off and checks auto, which stays visible but disabled.
        if (routine != 5) {
            updateMasterState(true);
        } else {
            routine = 0;
            updateMasterState(false);
        }
        checkRadioButton(routine);
    }

    private void setRadioListeners() {
        // Both the radio and its surrounding row go to this activity's onClick, so tapping
        // anywhere in a row selects that mode.
        this.autoRadio.setOnClickListener(this);
        this.movieRadio.setOnClickListener(this);
        this.musicRadio.setOnClickListener(this);
        this.voiceRadio.setOnClickListener(this);
        this.autoLayout.setOnClickListener(this);
        this.movieLayout.setOnClickListener(this);
        this.musicLayout.setOnClickListener(this);
        this.voiceLayout.setOnClickListener(this);
    }

    private void checkRadioButton(int mode) {
        // All four are cleared first, so exactly one is left checked for modes 0 to 3 and none for
        // any other value, which is only logged.
        this.autoRadio.setChecked(false);
        this.movieRadio.setChecked(false);
        this.musicRadio.setChecked(false);
        this.voiceRadio.setChecked(false);
        switch (mode) {
            case 0:
                this.autoRadio.setChecked(true);
                return;
            case 1:
                this.movieRadio.setChecked(true);
                return;
            case 2:
                this.musicRadio.setChecked(true);
                return;
            case 3:
                this.voiceRadio.setChecked(true);
                return;
            default:
                Log.e(TAG, "setRadioButtonMode() : undefined mode, " + mode);
                return;
        }
    }

    private void updateMasterState(boolean onOff) {
        // When called from the switch listener the switch already holds this value, so setChecked
        // does not notify again.
        this.masterSwitch.setChecked(onOff);
        RelativeLayout masterLayout = (RelativeLayout) findViewById(R.id.layout_dolby_atmos_onoff);
        int switchDrawable;
        if (onOff) {
            this.onOffText.setText(R.string.IDS_ST_BUTTON_ON_ABB_M_ENABLED);
            this.modeLayout.setAlpha(1.0f);
            setRadioButtonsEnabled(true);
            this.onOffText.setTextColor(getColor(R.color.master_switch_on_text_color));
            switchDrawable = R.drawable.rounded_switch_on;
        } else {
            this.onOffText.setText(R.string.IDS_ST_BUTTON_OFF_ABB_M_DISABLED);
            // Turning off only dims the mode block to 0.4 alpha and disables the radios; their
            // checked state is kept, so switching back on restores the earlier choice.
            this.modeLayout.setAlpha(0.4f);
            setRadioButtonsEnabled(false);
            this.onOffText.setTextColor(getColor(R.color.master_switch_off_text_color));
            switchDrawable = R.drawable.rounded_switch;
        }
        // The row behind the switch gets a rounded background matching the on or off state.
        masterLayout.setBackground(getDrawable(switchDrawable));
    }

    private void setSwitchListener() {
        this.masterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                DolbyAtmosRoutineActivity.this.updateMasterState(isChecked);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while the switch is off; this matters for the row layouts, which
        // setRadioButtonsEnabled leaves enabled.
        if (this.masterSwitch.isChecked()) {
            int mode;
            // Each mode has two ids, the radio and its row layout, mapped to the same number that
            // checkRadioButton and the Done handler use.
            switch (view.getId()) {
                case R.id.layout_dolby_atmos_mode_auto:
                case R.id.radio_dolby_atmos_mode_auto:
                    mode = 0;
                    break;
                case R.id.layout_dolby_atmos_mode_movie:
                case R.id.radio_dolby_atmos_mode_movie:
                    mode = 1;
                    break;
                case R.id.layout_dolby_atmos_mode_music:
                case R.id.radio_dolby_atmos_mode_music:
                    mode = 2;
                    break;
                case R.id.layout_dolby_atmos_mode_voide:
                case R.id.radio_dolby_atmos_mode_voice:
                    mode = 3;
                    break;
                default:
                    Log.e(TAG, "onClick() : invalid radio button");
                    return;
            }
            checkRadioButton(mode);
        }
    }

    private int parseRoutineMode(String prevParam) {
        int routine;
        // Only the first character of the parameter is parsed, so "33333333" gives 3; values
        // outside 0 to 5 fall back to 5, the off state.
        if (prevParam != null) {
            routine = Integer.parseInt(prevParam.substring(0, 1));
            if (routine < 0 || routine > 5) {
                Log.d(TAG, "getRoutineMode() : invalid mode, " + routine);
                routine = 5;
            }
        } else {
            // Without a previous parameter, the Dolby setting stored for the active audio path is
            // used instead.
            routine = PreferencesManager.getInstance(this).getDolby(AudioPathManager.getInstance().getAudioPath());
        }
        return routine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is Window.FEATURE_NO_TITLE, which has to be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.routine_dolby_atmos);
        // In a multi-pane layout the window is placed as a popover through ScreenUtil; otherwise
        // gravity 80, Gravity.BOTTOM, anchors it to the bottom of the screen.
        if (ScreenUtil.isShowingMultiPaneLayout(this)) {
            ScreenUtil.positionPopoverWindow(getWindow());
        } else {
            getWindow().setGravity(80);
        }
        // intent_params is the same key saveResultAndFinish writes, so a parameter produced
        // earlier by this screen can be read back here.
        String prevParam = getIntent().getStringExtra("intent_params");
        Log.i(TAG, "onCreate() : previous param is " + prevParam);
        initLayout(parseRoutineMode(prevParam));
    }
}
