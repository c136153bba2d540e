/*
 * Opens the older Dolby and UHQ level screens and the older routine pickers under Robolectric. It
 * checks what their clicks store in settings, pass to the effect engine and return as results. The
 * Dolby test follows a level through the on-off switch: turning it off stores 5, and turning it on
 * brings back the level chosen. The blocking test sets an unsupported-format parameter and
 * emergency mode, then sends the refresh broadcast. It expects both open screens to finish without
 * touching their stored levels.
 */
package com.sec.android.app.soundalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.Switch;

import app.audio.EffectManager;
import audio.engine.EffectController;
import com.samsung.android.media.SemAudioSystem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    @Before
    public void setUp() throws Exception {
        Devices.freshSettings();
        Devices.speaker();
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
    }

    @Test
    public void dolbyLevelIsStoredForThePathAndReachesTheEngine() {
        Devices.settings().setDolby(1, 0);
        Activity activity = Robolectric.buildActivity(DolbySettingsListActivity.class).setup().get();
        // The level3 row stores 2, one less than its row's number, and the engine on path 1 gets
        // the same mode 2.
        activity.findViewById(R.id.list_dolby_level3).performClick();
        assertEquals(2, Devices.settings().getDolby(1));
        assertEquals(2, EffectController.getInstance().getMode(1));

        ((Switch) activity.findViewById(R.id.swOnOff)).setChecked(false);
        // Off is stored as 5 in place of the level. Switching back on recovers 2, so the chosen
        // level survives the off state.
        assertEquals(5, Devices.settings().getDolby(1));
        ((Switch) activity.findViewById(R.id.swOnOff)).setChecked(true);
        assertEquals(2, Devices.settings().getDolby(1));

        // The home item starts an activity with the audio-effect control panel action.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void uhqLevelTwoIsStoredAndWritten() {
        Devices.settings().setUhq(1, 1);
        Activity activity = Robolectric.buildActivity(UHQSettingsListActivity.class).setup().get();
        // Clicking the level2 row checks its radio button. It writes the same value,
        // UHQ_MODE_2[1], both to the stored UHQ for path 1 and to the k2hd_effect system setting.
        activity.findViewById(R.id.list_uhq_level2).performClick();
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_uhq_level2)).isChecked());
        assertEquals(AudioPath.UHQ_MODE_2[1], Devices.settings().getUhq(1));
        assertEquals(AudioPath.UHQ_MODE_2[1], Settings.System.getInt(activity.getContentResolver(), "k2hd_effect", -1));
    }

    @Test
    public void levelScreensCloseWhenBlockedAndKeepTheLevels() {
        Devices.settings().setDolby(1, 3);
        Devices.settings().setUhq(1, 1);
        Activity dolby = Robolectric.buildActivity(DolbySettingsListActivity.class).setup().get();
        Activity uhq = Robolectric.buildActivity(UHQSettingsListActivity.class).setup().get();
        // Both screens are opened before the blocking state is set, so the refresh broadcast
        // reaches them while they are open.
        SemAudioSystem.setParameters("unsupported_format_playing=1");
        EffectManager.getInstance().updateEffectsState();
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "emergency_mode", 1);
        // The parameter is set back and the effect state updated in finally, so they are restored
        // even when the broadcast throws.
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("internal_SA_UI_refresh"));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            SemAudioSystem.setParameters("unsupported_format_playing=0");
            EffectManager.getInstance().updateEffectsState();
        }
        assertTrue(dolby.isFinishing() && uhq.isFinishing());
        // Closing the screens leaves Dolby 3 and UHQ 1 for path 1 as they were.
        assertEquals(3, Devices.settings().getDolby(1));
        assertEquals(1, Devices.settings().getUhq(1));
    }

    @Test
    public void uhqScreenClosesWithItsToastWhileBoostIsOff() {
        // With Entertainment boost off, the UHQ screen finishes during setup and shows its toast.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "boost_mode_entertainment", 0);
        Activity activity = Robolectric.buildActivity(UHQSettingsListActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("Turn on Entertainment boost to use UHQ upscaler.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olderRoutinePickersReturnTheCurrentPickersResults() {
        // The picker takes its starting choice from intent_params. With 22222222 the classic row
        // starts checked, and done returns that same parameter with the label Classic.
        Activity equalizer = Robolectric.buildActivity(EqualizerWelnetixRoutine.class,
                new Intent().putExtra("intent_params", "22222222")).setup().get();
        assertTrue(((RadioButton) equalizer.findViewById(R.id.turn_classic)).isChecked());
        equalizer.findViewById(R.id.done_action).performClick();
        assertEquals("22222222", shadowOf(equalizer).getResultIntent().getStringExtra("intent_params"));
        assertEquals("Classic", shadowOf(equalizer).getResultIntent().getStringExtra("label_params"));

        Activity dolby = Robolectric.buildActivity(DolbyWelnetixRoutine.class,
                new Intent().putExtra("intent_params", "55555555")).setup().get();
        ((Switch) dolby.findViewById(R.id.swOnOff)).setChecked(true);
        dolby.findViewById(R.id.list_dolby_level4).performClick();
        dolby.findViewById(R.id.done_action).performClick();
        assertEquals("33333333", shadowOf(dolby).getResultIntent().getStringExtra("intent_params"));
        assertEquals("On: Voice", shadowOf(dolby).getResultIntent().getStringExtra("label_params"));
    }
}
