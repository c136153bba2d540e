/*
 * Drives the main settings screen in Robolectric, with the speaker and a wired headset present
 * before each test. The tests check that its rows show and change the stored effect state for the
 * headset's path. They also check that rows are dimmed while an unsupported format plays, that the
 * screen returns to the system sound settings when opened from settings search, and that each
 * screen takes the theme background. tearDown clears the "unsupported_format_playing" parameter,
 * so a test that sets it cannot dim the rows of later tests.
 */
package com.sec.android.app.soundalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioDeviceInfo;
import android.provider.Settings;
import android.widget.Switch;
import android.widget.TextView;

import com.sec.android.app.soundalive.activity.DolbyAtmosActivity;
import com.sec.android.app.soundalive.activity.EqualizerActivity;
import com.sec.android.app.soundalive.activity.EqualizerAdvancedActivity;
import com.sec.android.app.soundalive.activity.SoundAliveMainActivity;
import com.sec.android.app.soundalive.activity.UHQUpscalerActivity;

import app.audio.EffectManager;
import audio.engine.EffectController;
import com.samsung.android.media.SemAudioSystem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SoundAliveMainActivityTest {
    @Before
    public void setUp() throws Exception {
        Devices.freshSettings();
        Devices.speaker();
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
    }

    @After
    public void tearDown() {
        SemAudioSystem.setParameters("unsupported_format_playing=0");
    }

    /**
     * setup() runs the create, start and resume steps, so views exist before lookups.
     */
    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(SoundAliveMainActivity.class, intent).setup().get();
    }

    @Test
    public void dolbySwitchTurnsDolbyOnAndShowsTheMode() {
        // Path 1 is stored as off (5) while setDolbyOld keeps mode 1. Turning the switch on is
        // expected to restore that kept mode, which the row names "Movie".
        Devices.settings().setDolby(1, 5);
        Devices.settings().setDolbyOld(1, 1);
        Activity activity = open(new Intent());

        ((Switch) activity.findViewById(R.id.switch_dolby_atmos)).setChecked(true);

        // The stored value for path 1 becomes 1 and the controller enables the effect there.
        assertEquals(1, Devices.settings().getDolby(1));
        assertTrue(EffectController.getInstance().isEnabled(1));
        assertEquals("Movie", ((TextView) activity.findViewById(R.id.textview_dolby_atmos_mode)).getText().toString());
    }

    @Test
    public void equalizerRowShowsThePresetAndOpensTheEqualizer() {
        // List index 3 is stored for path 1, the headset's path, and the row is expected to show
        // "Jazz".
        Devices.settings().setListIndex(1, 3);
        Activity activity = open(new Intent());
        assertEquals("Jazz", ((TextView) activity.findViewById(R.id.textview_equalizer_preset)).getText().toString());

        activity.findViewById(R.id.layout_equalizer).performClick();
        // getNextStartedActivity returns the intent the click started; only its target class is
        // compared.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EqualizerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void thirtyTwoBitAudioDimsTheRows() {
        // The parameter is set and the effect state refreshed before the screen opens, so its
        // first layout already sees the unsupported format.
        SemAudioSystem.setParameters("unsupported_format_playing=1");
        EffectManager.getInstance().updateEffectsState();
        Activity activity = open(new Intent());
        assertFalse(activity.findViewById(R.id.switch_dolby_atmos).isEnabled());
        // A dimmed row is drawn at 0.4 alpha, compared with a small float tolerance.
        assertEquals(0.4f, activity.findViewById(R.id.layout_equalizer).getAlpha(), 0.01f);
    }

    @Test
    public void openedFromSettingsSearchGoesBackToSettings() {
        // The ":settings:fragment_args_key" extra marks the screen as opened from settings search.
        Activity activity = open(new Intent().putExtra(":settings:fragment_args_key", "key_equalizer"));
        // Home must start the sound settings screen and also finish this one.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.settings.Settings$SoundSettingsActivity", next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anActiveThemePackageGivesEachScreenTheCustomWindow() {
        // With any theme package stored as active, every listed screen's window background must be
        // a ColorDrawable of the light background colour.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "current_sec_active_themepackage", "com.example.theme");
        Class<?>[] screens = {SoundAliveMainActivity.class, DolbyAtmosActivity.class, EqualizerActivity.class,
                EqualizerAdvancedActivity.class, UHQUpscalerActivity.class};
        for (Class<?> screen : screens) {
            // asSubclass keeps buildActivity's generic bound while the loop walks plain Class
            // values; the screen's simple name is the failure message.
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            assertEquals(screen.getSimpleName(), activity.getColor(android.R.color.background_light),
                    ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        }
    }
}
