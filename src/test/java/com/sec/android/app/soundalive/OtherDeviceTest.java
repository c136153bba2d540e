/*
 * Runs the control panel, the preset list and the main screen under the other feature set, and
 * checks that touches reach the stored settings and the engine. setUp opens the control panel with
 * the display-panel action before each test and keeps it in panel, so the list and main screens
 * are started while it exists. The bar test turns a touch position into a band level. It then
 * compares every other bar's progress with the engine's level for that bar's band.
 */
package com.sec.android.app.soundalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import com.sec.android.app.soundalive.activity.SoundAliveMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A device with the other feature set (src/test/resources/other-device.properties, a run of its own). */
@RunWith(RobolectricTestRunner.class)
public class OtherDeviceTest {
    /**
     * Used by the tube-amp test, and it keeps the panel activity created during every test.
     */
    private Activity panel;

    @Before
    public void setUp() throws Exception {
        Devices.freshSettings();
        Devices.speaker();
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        panel = Robolectric.buildActivity(SAControlPanelActivity.class,
                new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)).setup().get();
    }

    @Test
    public void barsInThePresetListReachTheEngineWithThePanelOpen() throws Exception {
        Activity list = Robolectric.buildActivity(SAControlPanelListActivity.class).setup().get();
        list.findViewById(R.id.list_classic).performClick();
        SeekBar bar = list.findViewById(R.id.basic_eq_control2).findViewById(R.id.equalizer_seekbar_id);
        // 80% up the bar: progress 16 of 20, level +6
        float y = bar.getPaddingTop() + 0.2f * (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a single tap that sets the progress.
        // The idle then runs anything the change posted to the main looper.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // Moving a bar after choosing classic leaves list index 5 stored for path 1.
        assertEquals(5, Devices.settings().getListIndex(1));
        assertEquals(6, Devices.engine().getBandLevel((short) 2));
        int[] ids = {R.id.basic_eq_control0, R.id.basic_eq_control1, R.id.basic_eq_control3};
        for (int i = 0; i < ids.length; i++) {
            SeekBar other = list.findViewById(ids[i]).findViewById(R.id.equalizer_seekbar_id);
            // The engine level is the bar's progress minus 10. For i of 0, 1 and 2 the band is 0,
            // 1 and 3, skipping band 2, the one that was touched.
            assertEquals(other.getProgress() - 10, Devices.engine().getBandLevel((short) (i < 2 ? i : 3)));
        }
    }

    @Test
    public void tubeAmpRowShowsAndTurnsTubeAmpOn() {
        View row = panel.findViewById(R.id.tube_amp_layout);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        // The stored key is path 1's prefix joined with the third effect key, and the click stores
        // 1 under it.
        assertEquals(1, Devices.settings().getInt(AudioPath.PREFIXES[1] + AudioPathHelper.EFFECT_KEYS[2], 0));
    }

    @Test
    public void gamingSwitchShownOffOnTheMonoSpeakerKeepsItsStoredSetting() {
        Devices.settings().setAudioPath(0);
        Devices.settings().setDolbyGameModeSwitch(0, 1);
        ActivityController<SoundAliveMainActivity> main = Robolectric.buildActivity(SoundAliveMainActivity.class).setup();
        // Pausing and resuming the main screen on path 0 shows the gaming switch off, while the
        // stored gaming value stays 1.
        main.pause().resume();
        assertFalse(((Switch) main.get().findViewById(R.id.switch_dolby_atmos_for_gaming)).isChecked());
        assertEquals(1, Devices.settings().getDolbyAtmosForGaming(0));
    }
}
