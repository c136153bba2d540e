/*
 * Checks the advanced equalizer screen from a fresh store with a wired headset connected. With its
 * switch on, the evening and rainy rows store 3 for time and weather under path 1, and turning the
 * switch off stores 0 for both. A newly built screen then shows the switch off, yet keeps the
 * evening and rainy radios checked with the rows disabled.
 */
package com.sec.android.app.soundalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioDeviceInfo;
import android.widget.RadioButton;
import android.widget.Switch;

import com.sec.android.app.soundalive.activity.EqualizerAdvancedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EqualizerAdvancedActivityTest {
    @Before
    public void setUp() throws Exception {
        Devices.freshSettings();
        Devices.speaker();
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
    }

    @Test
    public void choicesAreStoredPerPathAndShownWhileOff() {
        EqualizerAdvancedActivity activity = Robolectric.buildActivity(EqualizerAdvancedActivity.class).setup().get();
        Switch onOff = activity.findViewById(R.id.switch_equalizer_advanced_onoff);
        onOff.setChecked(true);
        activity.findViewById(R.id.layout_equalizer_advanced_evening).performClick();
        activity.findViewById(R.id.layout_equalizer_advanced_rainy).performClick();
        // Each row writes its own stored choice; both happen to be 3 for these two rows.
        assertEquals(3, Devices.settings().getEqualizerAdvancedTime(1));
        assertEquals(3, Devices.settings().getEqualizerAdvancedWeather(1));

        onOff.setChecked(false);
        // Turning off writes 0 to both stored choices, but the next screen still shows the earlier
        // picks.
        assertEquals(0, Devices.settings().getEqualizerAdvancedTime(1));
        assertEquals(0, Devices.settings().getEqualizerAdvancedWeather(1));

        activity = Robolectric.buildActivity(EqualizerAdvancedActivity.class).setup().get();
        assertFalse(((Switch) activity.findViewById(R.id.switch_equalizer_advanced_onoff)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_equalizer_advanced_evening)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_equalizer_advanced_rainy)).isChecked());
        assertFalse(activity.findViewById(R.id.layout_equalizer_advanced_morning).isEnabled());
    }
}
