/*
 * Lets the user pick an equalizer preset as a routine parameter in a bottom-aligned dialog of six
 * radio rows, and returns it through setResult. Two numberings meet here. The stored list index
 * follows the order of listIds and labelResIds: normal, pop, classic, jazz, rock, custom. The
 * level used by the radio mapping is normal 0, pop 1, rock 2, jazz 3, classic 4, custom 5, and
 * levelOrder converts between the two. The initial selection comes from the "intent_params" extra,
 * or else from the current audio path's SA_LIST_INDEX preference. Done converts the checked radio
 * back to a list index.
 */
package com.sec.android.app.soundalive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import app.audio.PreferencesManager;
import app.audio.AudioPathManager;

public class EqualizerWelnetixRoutine extends Activity implements View.OnClickListener {
    static final String TAG = "EqualizerWelnetixRoutine";
    private TextView cancelButton;
    private TextView doneButton;
    final int[] labelResIds = {
        R.string.normal, R.string.pop, R.string.classic,
        R.string.jazz, R.string.rock, R.string.custom
    };
    private final int[] listIds = {
        R.id.list_normal, R.id.list_pop, R.id.list_classic,
        R.id.list_jazz, R.id.list_rock, R.id.list_custom
    };
    final int[] radioIds = {
        R.id.turn_normal, R.id.turn_pop, R.id.turn_classic,
        R.id.turn_jazz, R.id.turn_rock, R.id.turn_custom
    };
    /**
     * It swaps only 2 and 4, so it is its own inverse and also maps a level back to a list index,
     * which DoneClickListener relies on.
     */
    final int[] levelOrder = { 0, 1, 4, 3, 2, 5 }; // maps the stored list index to a preset level

    /**
     * Level to radio, where 2 is rock and 4 is classic, unlike the list order; any value outside
     * 1..5 gives normal.
     */
    private int levelToRadioId(int level) {
        switch (level) {
            case 1:
                return R.id.turn_pop;
            case 2:
                return R.id.turn_rock;
            case 3:
                return R.id.turn_jazz;
            case 4:
                return R.id.turn_classic;
            case 5:
                return R.id.turn_custom;
            default:
                return R.id.turn_normal;
        }
    }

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
     * Same level-to-radio mapping as levelToRadioId, except that an unknown level checks nothing
     * instead of normal.
     */
    private void applyLevel(int level) {
        int radioId;
        switch (level) {
            case 0:
                radioId = R.id.turn_normal;
                break;
            case 1:
                radioId = R.id.turn_pop;
                break;
            case 2:
                radioId = R.id.turn_rock;
                break;
            case 3:
                radioId = R.id.turn_jazz;
                break;
            case 4:
                radioId = R.id.turn_classic;
                break;
            case 5:
                radioId = R.id.turn_custom;
                break;
            default:
                return;
        }

        RadioButton rb = (RadioButton) findViewById(radioId);
        rb.setChecked(true);
    }

    /**
     * The digit is repeated once per AudioPath.PREFIXES entry so every audio path gets the same
     * preset; e.g. list index 2 with three prefixes gives "222".
     */
    public void sendResult(int eqVal, final String label) {
        String params = "";
        for (int i = 0; i < AudioPath.PREFIXES.length; i++) {
            params += String.valueOf(eqVal);
        }

        Log.d(TAG, "Equalizer : " + label + ", Param : " + params);
        Intent intent = new Intent();
        intent.putExtra("label_params", label);
        intent.putExtra("intent_params", params);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each row checks its level rather than its list position, so the classic row checks level
        // 4 and the rock row checks level 2, matching levelOrder.
        clearRadioChecks();
        switch (v.getId()) {
            case R.id.list_normal:
                checkRadio(0);
                break;
            case R.id.list_pop:
                checkRadio(1);
                break;
            case R.id.list_classic:
                checkRadio(4);
                break;
            case R.id.list_jazz:
                checkRadio(3);
                break;
            case R.id.list_rock:
                checkRadio(2);
                break;
            case R.id.list_custom:
                checkRadio(5);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equalizer_welnetix_routine);
        getWindow().setGravity(Gravity.BOTTOM);

        for (int id : listIds) {
            findViewById(id).setOnClickListener(this);
        }

        cancelButton = (TextView) findViewById(R.id.cancel_action);
        doneButton = (TextView) findViewById(R.id.done_action);

        String prevParam = getIntent().getStringExtra("intent_params");
        if (prevParam != null) {
            // Only the first digit is read and treated as a list index; e.g. a parameter starting
            // with 2 becomes levelOrder[2] = 4, the classic radio. Out-of-range values are logged,
            // and no radio is preset.
            int eqStateInt = Integer.parseInt(prevParam.substring(0, 1));
            if (eqStateInt >= 0 && eqStateInt <= 5) {
                applyLevel(levelOrder[eqStateInt]);
                Log.d(TAG,"prevParam : "+ prevParam);
            } else {
                Log.d(TAG, "Wrong prevParam : " + prevParam);
            }
        } else {
            int index = AudioPathManager.getInstance().getAudioPath();
            // Defaults to list index 0, normal, when the current path has no stored index.
            int val = PreferencesManager.getInstance(this).getInt(AudioPath.PREFIXES[index] + "SA_LIST_INDEX", 0);
            applyLevel(levelOrder[val]);
            Log.d(TAG, "The previous Equalizer value is null!");
        }

        cancelButton.setOnClickListener(new CancelClickListener(this));
        doneButton.setOnClickListener(new DoneClickListener(this));
    }

    /** Returns the checked preset as the routine's parameter (its stored list index) and its name. */
    static class DoneClickListener implements View.OnClickListener {
        private final EqualizerWelnetixRoutine activity;

        DoneClickListener(EqualizerWelnetixRoutine activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Walks levels 0..5 and converts the checked one back to a list index; e.g. classic is
            // level 4, and levelOrder[4] = 2 sends 2 with labelResIds[2], the classic label. With
            // no radio checked, no result is sent.
            for (int level = 0; level < activity.radioIds.length; level++) {
                if (((RadioButton) activity.findViewById(activity.levelToRadioId(level))).isChecked()) {
                    int preset = activity.levelOrder[level];
                    activity.sendResult(preset, activity.getString(activity.labelResIds[preset]));
                    return;
                }
            }
        }
    }

    static class CancelClickListener implements View.OnClickListener {
        private final EqualizerWelnetixRoutine activity;

        CancelClickListener(EqualizerWelnetixRoutine activity) {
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
