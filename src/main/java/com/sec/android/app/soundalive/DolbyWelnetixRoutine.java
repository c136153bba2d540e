/*
 * Lets the user pick a Dolby state as a routine parameter in a bottom-aligned dialog with a switch
 * and four level radios, and returns the choice to the caller through setResult. The starting
 * state comes from the "intent_params" extra when present. Otherwise it comes from the current
 * audio path's SA_GLOBAL_EFFECT_DOLBY preference, which defaults to 5 (off). Radio clicks only
 * change the UI; nothing is written to preferences or the audio engine here. Only Done produces a
 * result, built by sendResult, which also ends the activity.
 */
package com.sec.android.app.soundalive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import app.audio.PreferencesManager;
import app.audio.AudioPathManager;

public class DolbyWelnetixRoutine extends Activity implements View.OnClickListener {
    private static final String TAG = "DolbyWelnetixRoutine";
    private TextView cancelAction;
    private TextView doneAction;
    Switch onOffSwitch;
    TextView statusText = null;
    LinearLayout dolbyLayout;
    /**
     * The radios in row order; DoneClickListener returns the position in this array as the level.
     */
    final int[] radioIds = { R.id.radio_dolby_level1, R.id.radio_dolby_level2, R.id.radio_dolby_level3, R.id.radio_dolby_level4 };

    /**
     * Maps a level from 0 to 3 to its radio, from the level1 row for 0 to the level4 row for 3;
     * any other value, including 4 and 5, falls back to the first radio.
     */
    private int levelToRadioId(int level) {
        switch (level) {
            case 1:
                return R.id.radio_dolby_level2;
            case 2:
                return R.id.radio_dolby_level3;
            case 3:
                return R.id.radio_dolby_level4;
            default:
                return R.id.radio_dolby_level1;
        }
    }

    /**
     * Radios are checked one at a time here, so all are cleared before a click checks a new one,
     * leaving exactly one checked.
     */
    private void clearRadioChecks() {
        for (int id : radioIds) {
            RadioButton rb = (RadioButton) findViewById(id);
            rb.setChecked(false);
        }
    }

    private void checkRadio(int level) {
        RadioButton rb = (RadioButton) findViewById(levelToRadioId(level));
        rb.setChecked(true);
    }

    /**
     * Only toggles the rows' enabled flag; the dimming is done separately through dolbyLayout's
     * alpha.
     */
    private void setListEnabled(boolean enabled) {
        findViewById(R.id.list_dolby_level1).setEnabled(enabled);
        findViewById(R.id.list_dolby_level2).setEnabled(enabled);
        findViewById(R.id.list_dolby_level3).setEnabled(enabled);
        findViewById(R.id.list_dolby_level4).setEnabled(enabled);
    }

    /**
     * State 5 shows the switch off, dims the layout, disables the rows, and checks the first radio
     * through the default branch of levelToRadioId. Any other state turns the switch on and checks
     * the radio that levelToRadioId maps it to.
     */
    private void applySwitchState(int state) {
        if (state == 5) {
            onOffSwitch.setChecked(false);
            dolbyLayout.setAlpha(0.4f);
            onOffSwitch.setText(R.string.tts_off);
            checkRadio(R.id.list_dolby_level1);
            setListEnabled(false);
            return;
        }

        onOffSwitch.setChecked(true);
        onOffSwitch.setText(R.string.tts_on);
        checkRadio(state);
    }

    @Override
    public void onClick(View v) {
        // Clears first, then checks the radio for the tapped row's level: 0 for the first row
        // through 3 for the fourth.
        clearRadioChecks();
        switch (v.getId()) {
            case R.id.list_dolby_level1:
                checkRadio(0);
                break;
            case R.id.list_dolby_level2:
                checkRadio(1);
                break;
            case R.id.list_dolby_level3:
                checkRadio(2);
                break;
            case R.id.list_dolby_level4:
                checkRadio(3);
                break;
        }
    }

    /**
     * Builds the parameter by repeating the single-digit value once per entry of
     * AudioPath.PREFIXES, so every audio path gets the same value; e.g. 2 with three prefixes
     * gives "222". The label is returned alongside it.
     */
    final void sendResult(int val, final String label) {
        String params = "";
        for (int i = 0; i < AudioPath.PREFIXES.length; i++) {
            params += String.valueOf(val);
        }

        Log.d(TAG, "Dolby : " + label + ", Param : " + params);
        Intent intent = new Intent();
        intent.putExtra("label_params", label);
        intent.putExtra("intent_params", params);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dolby_welnetix_routine);
        getWindow().setGravity(Gravity.BOTTOM);

        cancelAction = (TextView) findViewById(R.id.cancel_action);
        doneAction = (TextView) findViewById(R.id.done_action);

        findViewById(R.id.list_dolby_level1).setOnClickListener(this);
        findViewById(R.id.list_dolby_level2).setOnClickListener(this);
        findViewById(R.id.list_dolby_level3).setOnClickListener(this);
        findViewById(R.id.list_dolby_level4).setOnClickListener(this);

        statusText = (TextView) findViewById(R.id.text_sw);
        dolbyLayout = (LinearLayout) findViewById(R.id.dolby_layout);
        onOffSwitch = (Switch) findViewById(R.id.swOnOff);

        // Only the first character of a previous parameter is parsed, which fits sendResult
        // writing the same digit for every path. Values outside 0..5 are logged, and the layout's
        // defaults are kept.
        String prevParam = getIntent().getStringExtra("intent_params");
        if (prevParam != null) {
            int dolbyStateInt = Integer.parseInt(prevParam.substring(0, 1));
            if (dolbyStateInt >= 0 && dolbyStateInt <= 5) {
                applySwitchState(dolbyStateInt);
                Log.d(TAG,"prevParam : "+ prevParam);
            } else {
                Log.d(TAG, "Wrong prevParam : " + prevParam);
            }
        } else {
            int index = AudioPathManager.getInstance().getAudioPath();
            // 5 means that the dolby sound feature is off.
            int dolbyStateVal = PreferencesManager.getInstance(this).getInt(AudioPath.PREFIXES[index] + "SA_GLOBAL_EFFECT_DOLBY", 5);
            applySwitchState(dolbyStateVal);
            Log.d(TAG, "The previous Dolby value is null!");
        }

        // The switch listener is not attached yet, so the status text and the rows' enabled state
        // are synced here by hand to whatever applySwitchState left on the switch.
        if (onOffSwitch.isChecked()) {
            statusText.setText(R.string.tts_on);
            setListEnabled(true);
        } else {
            statusText.setText(R.string.tts_off);
            setListEnabled(false);
        }

        // Listeners are attached last so that the initial setup above doesn't trigger them.
        onOffSwitch.setOnCheckedChangeListener(new SwitchChangeListener(this));
        doneAction.setOnClickListener(new DoneClickListener(this));
        cancelAction.setOnClickListener(new CancelClickListener(this));
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    static class SwitchChangeListener implements CompoundButton.OnCheckedChangeListener {
        private final DolbyWelnetixRoutine activity;

        SwitchChangeListener(DolbyWelnetixRoutine activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only updates visuals; the checked radio is kept while the switch is off and is read
            // again by Done.
            activity.statusText.setText(isChecked ? R.string.tts_on : R.string.tts_off);
            activity.dolbyLayout.setAlpha(isChecked ? 1.0f : 0.4f);
            activity.setListEnabled(isChecked);
        }
    }

    /** Returns the checked level (0..3), or 5 while the switch is off, as the routine's parameter. */
    static class DoneClickListener implements View.OnClickListener {
        /**
         * Names for levels 0 to 3 in radio order, used in the label when the switch is on.
         */
        private static final int[] LEVEL_NAMES = {R.string.DREAM_MUSIC_OPT_AUTO, R.string.DREAM_MUSIC_OPT_MOVIE,
                R.string.DREAM_MUSIC_OPT_MUSIC, R.string.DREAM_MUSIC_OPT_VOICE};
        private final DolbyWelnetixRoutine activity;

        DoneClickListener(DolbyWelnetixRoutine activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Off always returns 5 with the off label, whichever radio is checked.
            if (!activity.onOffSwitch.isChecked()) {
                activity.sendResult(5, activity.getString(R.string.tts_off));
                return;
            }
            // Returns the position of the first checked radio as the level; e.g. the third radio
            // gives 2, labeled with the on text plus its name. If no radio is checked, no result
            // is sent and the dialog stays open.
            for (int level = 0; level < activity.radioIds.length; level++) {
                if (((RadioButton) activity.findViewById(activity.radioIds[level])).isChecked()) {
                    activity.sendResult(level, activity.getString(R.string.tts_on) + ": " + activity.getString(LEVEL_NAMES[level]));
                    return;
                }
            }
        }
    }

    static class CancelClickListener implements View.OnClickListener {
        private final DolbyWelnetixRoutine activity;

        CancelClickListener(DolbyWelnetixRoutine activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Finishing without calling setResult leaves the caller with the default canceled
            // result.
            activity.finish();
        }
    }
}
