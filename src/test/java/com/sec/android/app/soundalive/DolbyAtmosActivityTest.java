/*
 * Checks the Dolby Atmos screen against the settings store and the effect controller. setUp starts
 * from a fresh store with a speaker and a wired headset, stores Dolby as 5 under path 1 with 1
 * kept to return to, and then builds the screen. Each test clicks rows or the switch and reads
 * back the stored value and the controller's state, or changes the stored path and expects the
 * screen to finish.
 */
package com.sec.android.app.soundalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.Switch;

import com.sec.android.app.soundalive.activity.DolbyAtmosActivity;

import app.audio.LocalBroadcastManager;
import audio.engine.EffectController;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DolbyAtmosActivityTest {
    private ActivityController<DolbyAtmosActivity> controller;
    private DolbyAtmosActivity activity;

    @Before
    public void setUp() throws Exception {
        Devices.freshSettings();
        Devices.speaker();
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        // 5 is the value this suite reads back as off, and the switch starts unchecked for it.
        Devices.settings().setDolby(1, 5);
        // The kept value is what turning on restores. The first click below stores 1, and with 1
        // kept the movie radio is the one checked.
        Devices.settings().setDolbyOld(1, 1);
        controller = Robolectric.buildActivity(DolbyAtmosActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void switchAndModeRowsSetDolbyForTheCurrentPath() {
        Switch onOff = activity.findViewById(R.id.switch_dolby_atmos_onoff);
        assertFalse(onOff.isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_dolby_atmos_mode_movie)).isChecked());

        activity.findViewById(R.id.layout_dolby_atmos_onoff).performClick();
        assertEquals(1, Devices.settings().getDolby(1));
        assertTrue(EffectController.getInstance().isEnabled(1));

        activity.findViewById(R.id.layout_dolby_atmos_mode_voice).performClick();
        // The voice row stores 3 under path 1 and sends the same mode to the controller, moving
        // the radio check from movie to voice.
        assertEquals(3, Devices.settings().getDolby(1));
        assertEquals(3, EffectController.getInstance().getMode(1));
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_dolby_atmos_mode_voice)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.radio_dolby_atmos_mode_movie)).isChecked());

        onOff.setChecked(false);
        // Unchecking the switch directly, without a row click, still stores 5 and disables the
        // mode rows.
        assertEquals(5, Devices.settings().getDolby(1));
        assertFalse(activity.findViewById(R.id.layout_dolby_atmos_mode_auto).isEnabled());
    }

    @Test
    public void upOpensTheAudioEffectPanel() {
        // The up button is simulated with a menu item carrying android.R.id.home; the screen must
        // start the audio-effect panel and finish itself.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, next.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishesWhenThePathCantUseDolby() {
        Devices.settings().setAudioPath(7);
        // The path is changed in the store first. The local broadcast with code 1 tells the open
        // screen to look again, and idling delivers it.
        LocalBroadcastManager.getInstance().sendLocalBroadcast(1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
