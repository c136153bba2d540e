/*
 * Lets the user pick one of six equalizer presets in a dialog-style window and returns the choice
 * to the caller that started it. The window is placed as a popover in multi-pane layouts and
 * pinned to the bottom of the screen otherwise. onCreate chooses the preset to show first, and
 * initLayout then looks up the views before it checks that preset and attaches listeners. Rows and
 * radio buttons all go through selectPreset, which keeps exactly one radio button checked. Done
 * packs the checked preset into a result Intent and finishes, while Cancel finishes without
 * setting a result.
 */
package com.sec.android.app.soundalive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sec.android.app.soundalive.R;

import app.core.AppContext;
import app.audio.AudioPathManager;
import app.audio.PreferencesManager;

import app.util.ScreenUtil;

public class EqualizerRoutineActivity extends Activity implements View.OnClickListener {
    private static final String LOG_TAG = "EqualizerRoutineActivity";
    /**
     * Each radio button sits in a row layout of the same preset, and both are wired to the same
     * index, 0 normal through 5 custom.
     */
    private RadioButton normalRadio, popRadio, classicRadio, jazzRadio, rockRadio, customRadio;
    private LinearLayout normalLayout, popLayout, classicLayout, jazzLayout, rockLayout, customLayout;
    private TextView cancelButton, doneButton;
    private LinearLayout cancelButtonLayout, doneButtonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.routine_equalizer);

        if (ScreenUtil.isShowingMultiPaneLayout(this)) {
            ScreenUtil.positionPopoverWindow(getWindow());
        } else {
            getWindow().setGravity(Gravity.BOTTOM);
        }

        // The caller passes the previously saved routine parameter here, and it is null when the
        // extra is absent, which makes resolvePreset fall back to the stored equalizer index.
        String legacyParams = getIntent().getStringExtra("intent_params");
        Log.i(LOG_TAG, "onCreate() : previous param is " + legacyParams);

        // The preset is resolved before initLayout because initLayout checks that radio button
        // while the views are being set up.
        initLayout(resolvePreset(legacyParams));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only the first character is read, so a string saved by saveRoutine such as "33333333"
     * resolves back to preset 3.
     */
    private int resolvePreset(String params) {
        int eq = 0;

        if (params != null) {
            // the first character of the parameter holds the preset index
            int serviceType = Integer.parseInt(params.substring(0, 1));
            // A single character can parse to 0-9, so the digits 6 to 9 fail this check, and a
            // value such as "7..." is logged while eq stays at 0 (normal).
            if (serviceType >= 0 && serviceType <= 5) {
                eq = serviceType;
            } else {
                Log.d(LOG_TAG, "getRoutinePreset() : invalid preset, " + serviceType);
            }
        } else {
            // no params, set default by current EQ index
            int currentPath = AudioPathManager.getInstance().getAudioPath();
            eq = PreferencesManager.getInstance(this).getListIndex(currentPath);
        }

        return eq;
    }

    private void initLayout(int eq) {
        // Returning here skips selectPreset and all listener setup, because those methods
        // dereference the view fields without checking them for null.
        if (!initViews()) {
            Log.e(LOG_TAG, "initLayout() : some resources are null");
            return;
        }

        selectPreset(eq);
        setPresetListeners();
        bindButtonListeners();
    }

    private boolean initViews() {
        normalRadio = (RadioButton) findViewById(R.id.radio_equalizer_preset_normal);
        popRadio = (RadioButton) findViewById(R.id.radio_equalizer_preset_pop);
        classicRadio = (RadioButton) findViewById(R.id.radio_equalizer_preset_classic);
        jazzRadio = (RadioButton) findViewById(R.id.radio_equalizer_preset_jazz);
        rockRadio = (RadioButton) findViewById(R.id.radio_equalizer_preset_rock);
        customRadio = (RadioButton) findViewById(R.id.radio_equalizer_preset_custom);

        normalLayout = (LinearLayout) findViewById(R.id.layout_equalizer_preset_normal);
        popLayout = (LinearLayout) findViewById(R.id.layout_equalizer_preset_pop);
        classicLayout = (LinearLayout) findViewById(R.id.layout_equalizer_preset_classic);
        jazzLayout = (LinearLayout) findViewById(R.id.layout_equalizer_preset_jazz);
        rockLayout = (LinearLayout) findViewById(R.id.layout_equalizer_preset_rock);
        customLayout = (LinearLayout) findViewById(R.id.layout_equalizer_preset_custom);

        cancelButton = (TextView) findViewById(R.id.button_cancel);
        doneButton = (TextView) findViewById(R.id.button_done);
        cancelButtonLayout = (LinearLayout) findViewById(R.id.Button_layout_cancel);
        doneButtonLayout = (LinearLayout) findViewById(R.id.Button_layout_done);

        // The system setting defaults to 0 when it is absent, so the highlighted ripple background
        // and window-colored text apply only when it is explicitly 1.
        if (Settings.System.getInt(AppContext.getContext().getContentResolver(), "show_button_background", 0) == 1) {
            cancelButton.setBackgroundResource(R.drawable.highlight_button_ripple);
            doneButton.setBackgroundResource(R.drawable.highlight_button_ripple);
            cancelButton.setTextColor(getResources().getColor(R.color.window_background_color));
            doneButton.setTextColor(getResources().getColor(R.color.window_background_color));
        }

        // Only the twelve preset views and the two button text views are checked here, and any
        // missing one makes initLayout stop early.
        return normalRadio != null && popRadio != null && classicRadio != null
                && jazzRadio != null && rockRadio != null && customRadio != null
                && normalLayout != null && popLayout != null && classicLayout != null
                && jazzLayout != null && rockLayout != null && customLayout != null
                && cancelButton != null && doneButton != null;
    }

    /**
     * The preset digit is repeated eight times, so preset 2 becomes the parameter "22222222",
     * which resolvePreset later reads from its first character.
     */
    private void saveRoutine(int preset, String label) {
        String eqs = "";
        for (int i = 0; i < 8; i++) {
            eqs += String.valueOf(preset);
        }

        Log.i(LOG_TAG, "save() : label is " + label + ", param is " + eqs);

        Intent intent = new Intent();
        intent.putExtra("label_params", label);
        intent.putExtra("intent_params", eqs);
        // The result must be set before finish() for the caller to receive RESULT_OK with the
        // label and parameter extras.
        setResult(RESULT_OK, intent);

        finish();
    }

    private void bindButtonListeners() {
        // finish() without setResult leaves the activity's default result, RESULT_CANCELED, so the
        // caller's stored routine is not replaced.
        cancelButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int preset;
                String label;

                // The order of these checks maps each radio button to the same index that
                // selectPreset and resolvePreset use, 0 normal through 5 custom.
                if (normalRadio.isChecked()) {
                    preset = 0;
                    label = getString(R.string.IDS_MUSIC_BODY_NORMAL_M_SOUNDEFFECT);
                } else if (popRadio.isChecked()) {
                    preset = 1;
                    label = getString(R.string.IDS_MUSIC_BODY_POP);
                } else if (classicRadio.isChecked()) {
                    preset = 2;
                    label = getString(R.string.IDS_MP_BODY_SOUNDEFFECT_CLASSIC);
                } else if (jazzRadio.isChecked()) {
                    preset = 3;
                    label = getString(R.string.IDS_MUSIC_BODY_SOUNDEFFECTS_JAZZ);
                } else if (rockRadio.isChecked()) {
                    preset = 4;
                    label = getString(R.string.IDS_MUSIC_BODY_ROCK_M_SOUNDEFFECT);
                } else if (customRadio.isChecked()) {
                    preset = 5;
                    label = getString(R.string.IDS_MUSIC_OPT_CUSTOM_M_SETTINGS);
                } else {
                    // This branch is reached when no button is checked, for example after
                    // selectPreset got an out-of-range index, and the window then stays open with
                    // no result set.
                    Log.e(LOG_TAG, "onClick() : no radio button is checked");
                    return;
                }
                saveRoutine(preset, label);
            }
        });
    }

    /**
     * Both the radio buttons and their row layouts use this activity's onClick, so a tap anywhere
     * on a row selects that preset.
     */
    private void setPresetListeners() {
        normalRadio.setOnClickListener(this);
        popRadio.setOnClickListener(this);
        classicRadio.setOnClickListener(this);
        jazzRadio.setOnClickListener(this);
        rockRadio.setOnClickListener(this);
        customRadio.setOnClickListener(this);

        normalLayout.setOnClickListener(this);
        popLayout.setOnClickListener(this);
        classicLayout.setOnClickListener(this);
        jazzLayout.setOnClickListener(this);
        rockLayout.setOnClickListener(this);
        customLayout.setOnClickListener(this);
    }

    private void selectPreset(int preset) {
        // Every radio button is cleared first because this code, not the framework, keeps the
        // choice exclusive, and without the reset an earlier choice would stay checked next to the
        // new one.
        normalRadio.setChecked(false);
        popRadio.setChecked(false);
        classicRadio.setChecked(false);
        jazzRadio.setChecked(false);
        rockRadio.setChecked(false);
        customRadio.setChecked(false);

        RadioButton radio;
        switch (preset) {
            case 0:
                radio = normalRadio;
                break;
            case 1:
                radio = popRadio;
                break;
            case 2:
                radio = classicRadio;
                break;
            case 3:
                radio = jazzRadio;
                break;
            case 4:
                radio = rockRadio;
                break;
            case 5:
                radio = customRadio;
                break;
            default:
                // An unknown index returns before any button is checked, which leaves all six
                // unchecked and makes Done log an error instead of saving.
                Log.e(LOG_TAG, "setRadioButtonPreset() : undefined preset, " + preset);
                return;
        }
        radio.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        // Each row ID and its radio-button ID lead to the same index. A tapped radio button may
        // toggle its own checked state first, and selectPreset then restores the single selection.
        switch (v.getId()) {
            case R.id.layout_equalizer_preset_normal:
                selectPreset(0);
                break;
            case R.id.layout_equalizer_preset_pop:
                selectPreset(1);
                break;
            case R.id.layout_equalizer_preset_classic:
                selectPreset(2);
                break;
            case R.id.layout_equalizer_preset_jazz:
                selectPreset(3);
                break;
            case R.id.layout_equalizer_preset_rock:
                selectPreset(4);
                break;
            case R.id.layout_equalizer_preset_custom:
                selectPreset(5);
                break;
            case R.id.radio_equalizer_preset_normal:
                selectPreset(0);
                break;
            case R.id.radio_equalizer_preset_pop:
                selectPreset(1);
                break;
            case R.id.radio_equalizer_preset_classic:
                selectPreset(2);
                break;
            case R.id.radio_equalizer_preset_jazz:
                selectPreset(3);
                break;
            case R.id.radio_equalizer_preset_rock:
                selectPreset(4);
                break;
            case R.id.radio_equalizer_preset_custom:
                selectPreset(5);
                break;
            default:
                Log.e(LOG_TAG, "onClick() : invalid radio button");
                break;
        }
    }
}
