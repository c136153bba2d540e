/*
 * Checks the two routine picker screens in Robolectric: each is built with an "intent_params"
 * extra, driven by clicking views by id, and its result is read back through the shadow activity.
 * Settings are reset before every test, so a value stored by one test cannot reach the next.
 */
package com.sec.android.app.soundalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;

import com.sec.android.app.soundalive.activity.DolbyAtmosRoutineActivity;
import com.sec.android.app.soundalive.activity.EqualizerRoutineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RoutinePickerTest {
    @Before
    public void setUp() throws Exception {
        Devices.freshSettings();
    }

    @Test
    public void equalizerPickerReturnsThePresetDigitsAndName() {
        // The picker opens with "22222222", so the expected "33333333" shows that the picked jazz
        // row replaces the value the picker was opened with rather than keeping it.
        Activity activity = Robolectric.buildActivity(EqualizerRoutineActivity.class,
                new Intent().putExtra("intent_params", "22222222")).setup().get();
        // Clicking a row only selects it; nothing is returned until the done button is clicked.
        activity.findViewById(R.id.layout_equalizer_preset_jazz).performClick();
        activity.findViewById(R.id.Button_layout_done).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("33333333", shadow.getResultIntent().getStringExtra("intent_params"));
        // The result carries both the value and a readable label, under separate extras.
        assertEquals("Jazz", shadow.getResultIntent().getStringExtra("label_params"));
    }

    @Test
    public void cancelReturnsNothing() {
        // This picker is built with no extras at all, so the test also shows that cancel does not
        // depend on a starting value.
        Activity activity = Robolectric.buildActivity(EqualizerRoutineActivity.class).setup().get();
        // A row is picked first so that cancel is seen to discard a real selection.
        activity.findViewById(R.id.layout_equalizer_preset_rock).performClick();
        activity.findViewById(R.id.Button_layout_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancel sets no result intent at all, not an empty one.
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void dolbyPickerReturnsTheModeOrFiveForOff() {
        // The picker starts from "55555555", the value the second half expects for off, so
        // switching on and picking music must replace it.
        Activity activity = Robolectric.buildActivity(DolbyAtmosRoutineActivity.class,
                new Intent().putExtra("intent_params", "55555555")).setup().get();
        ((Switch) activity.findViewById(R.id.switch_dolby_atmos_onoff)).setChecked(true);
        activity.findViewById(R.id.layout_dolby_atmos_mode_music).performClick();
        activity.findViewById(R.id.Button_layout_done).performClick();
        // The label joins the on state and the mode name, giving "On: Music".
        assertEquals("22222222", shadowOf(activity).getResultIntent().getStringExtra("intent_params"));
        assertEquals("On: Music", shadowOf(activity).getResultIntent().getStringExtra("label_params"));

        // The second pass starts from "11111111", switches off and picks no mode, so the result
        // must come from the off state alone and not from the starting extra.
        activity = Robolectric.buildActivity(DolbyAtmosRoutineActivity.class,
                new Intent().putExtra("intent_params", "11111111")).setup().get();
        ((Switch) activity.findViewById(R.id.switch_dolby_atmos_onoff)).setChecked(false);
        activity.findViewById(R.id.Button_layout_done).performClick();
        // Off gives "55555555" and the label "Off", whatever the starting extra held.
        assertEquals("55555555", shadowOf(activity).getResultIntent().getStringExtra("intent_params"));
        assertEquals("Off", shadowOf(activity).getResultIntent().getStringExtra("label_params"));
    }
}
