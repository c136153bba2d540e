/*
 * Tests the upscaler screen. Picking the second mode on a wired headset must store it for path 1
 * and write it to the "k2hd_effect" system setting, and the main screen must then name that mode.
 * A mode stored for the Bluetooth path must survive opening the screen, and the screen must close
 * itself when only the speaker is present.
 */
package com.sec.android.app.soundalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.AudioDeviceInfo;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.sec.android.app.soundalive.activity.SoundAliveMainActivity;
import com.sec.android.app.soundalive.activity.UHQUpscalerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UHQUpscalerActivityTest {
    @Before
    public void setUp() throws Exception {
        Devices.freshSettings();
    }

    @Test
    public void secondModeIsStoredForThePathAndWritten() throws Exception {
        Devices.speaker();
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        // The switch is turned on before the mode row is clicked.
        Activity activity = Robolectric.buildActivity(UHQUpscalerActivity.class).setup().get();
        ((Switch) activity.findViewById(R.id.switch_uhq_upscaler_onoff)).setChecked(true);

        activity.findViewById(R.id.layout_uhq_upscaler_mode_bit_and_bandwidth_upscaling).performClick();

        assertTrue(((RadioButton) activity.findViewById(R.id.radio_uhq_upscaler_mode_bit_and_bandwidth_upscaling)).isChecked());
        // Mode 1 is stored for path 1 and also written to the system setting.
        assertEquals(1, Devices.settings().getUhq(1));
        assertEquals(1, Settings.System.getInt(activity.getContentResolver(), "k2hd_effect"));

        // the main screen names the same mode
        Activity main = Robolectric.buildActivity(SoundAliveMainActivity.class).setup().get();
        // A newly built main screen reads the stored mode itself, so the matching text shows both
        // screens use the same per-path value.
        assertEquals(main.getString(R.string.DREAM_MUSIC_OPT_BIT_AND_BANDWIDTH_UPSCALING_ABB),
                ((TextView) main.findViewById(R.id.textview_uhq_upscaler_mode)).getText().toString());
    }

    @Test
    public void bluetoothKeepsItsStoredSecondMode() {
        Devices.speaker();
        Devices.connect(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP);
        // Mode 2 is stored for path 2 before opening, so the screen must show the switch on and
        // leave 2 in place.
        Devices.settings().setUhq(2, 2);
        Activity activity = Robolectric.buildActivity(UHQUpscalerActivity.class).setup().get();

        assertTrue(((Switch) activity.findViewById(R.id.switch_uhq_upscaler_onoff)).isChecked());
        assertEquals(2, Devices.settings().getUhq(2));
        // The default of -1 makes a missing key fail the assert instead of throwing.
        assertEquals(2, Settings.System.getInt(activity.getContentResolver(), "k2hd_effect", -1));
    }

    @Test
    public void finishesWhereTheUpscalerCantBeUsed() {
        Devices.speaker();
        // With only the speaker present, the screen finishes during setup.
        Activity activity = Robolectric.buildActivity(UHQUpscalerActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
