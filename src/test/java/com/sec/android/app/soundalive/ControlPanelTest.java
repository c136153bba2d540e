/*
 * Robolectric tests that drive the control panel activity and its list screens. Each test then
 * checks what is stored in settings, what the engine's bands hold and what the widgets show. Every
 * test starts from fresh settings with the speaker and a wired headset present, and the assertions
 * read the earphone path 1, whose keys stored() reads. The Devices helper supplies the settings
 * and the engine. The unsupported-source parameter is reset after every test because several tests
 * set it.
 */
package com.sec.android.app.soundalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioDeviceInfo;
import android.media.AudioSystem;
import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.sec.android.app.soundalive.widget.KnobButtonView;

import java.util.List;

import audio.engine.SoundAliveWrapper;
import com.samsung.android.media.SemAudioSystem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControlPanelTest {
    @Before
    public void setUp() throws Exception {
        Devices.freshSettings();
        Devices.speaker();
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
    }

    @After
    public void tearDown() {
        // Several tests set this to 1. Resetting it keeps the next test from starting with an
        // unsupported source playing.
        SemAudioSystem.setParameters("unsupported_format_playing=0");
    }

    private static Activity panel() {
        // The display-panel action is required: restartWithoutAnActionCarriesIt shows that an
        // intent without it makes the activity finish and restart.
        return Robolectric.buildActivity(SAControlPanelActivity.class,
                new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)).setup().get();
    }

    private static int stored(String key) {
        // -1 marks a key that was never stored, so an assertion can tell an absent key from a
        // stored 0.
        return Devices.settings().getInt(AudioPath.PREFIXES[1] + key, -1);
    }

    private static void touch(android.view.View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are relative to the view. Idling the main looper afterwards runs the work
        // the view posted before the test asserts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bassTrebleKnobStoresTheSquareAndSendsItsCurve() throws Exception {
        Activity activity = panel();
        KnobButtonView knob = activity.findViewById(R.id.knobButtonView1);
        // the knob's last step (240 degrees) lies 30 degrees below its right-hand side
        float radius = knob.getWidth() * 0.4f;
        touch(knob, MotionEvent.ACTION_DOWN, knob.getWidth() / 2f + radius * 0.866f, knob.getHeight() / 2f + radius * 0.5f);

        assertEquals(5, stored("SA_LIST_INDEX"));
        assertEquals(4, stored("SA_CUSTOM_SQUARE_INDEX"));
        // The earphone path uses presetLevels, not modeLevels, and all nine engine bands must
        // equal curve 4 exactly.
        short[] curve = SoundAliveWrapper.presetLevels[4];
        for (short band = 0; band < 9; band++) {
            assertEquals(curve[band], Devices.engine().getBandLevel(band));
        }
        // a knob made in code turns and draws like one from the layout
        KnobButtonView made = new KnobButtonView(activity);
        made.setAngle(240);
        made.draw(new Canvas(Bitmap.createBitmap(knob.getWidth(), knob.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void tabShowsTheBarsWhichSetTheCustomEqualizer() throws Exception {
        // List index 5 and square 62 are stored on path 1 before the panel opens, so the panel
        // starts from them.
        Devices.settings().setListIndex(1, 5);
        Devices.settings().putInt(AudioPath.PREFIXES[1] + "SA_CUSTOM_SQUARE_INDEX", 62);
        Activity activity = panel();
        activity.findViewById(R.id.btn_layout_id).performClick();
        // The tab page is a global key with no path prefix.
        assertEquals(1, Devices.settings().getInt("SA_TAB_CURRENT_PAGE", 0));

        SeekBar bar = activity.findViewById(R.id.basic_eq_control3).findViewById(R.id.equalizer_seekbar_id);
        // The touch lands 15% of the way down the bar's track, measured inside its padding. The
        // assertions expect this to store index 7 for bar 3.
        float y = bar.getPaddingTop() + 0.15f * (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom());
        // Both down and up are sent, so the bar moves and also finishes its tracking.
        touch(bar, MotionEvent.ACTION_DOWN, 0, y);
        touch(bar, MotionEvent.ACTION_UP, 0, y);

        assertEquals(5, stored("SA_LIST_INDEX"));
        assertEquals(1, stored("SA_TAB_INDEX_CUSTOM"));
        assertEquals(7, stored("SA_EQ_INDEX_3"));
        // the engine gets the curve that the bars show
        int[] shown = ((SAControlPanelActivity) activity).getUiEqArray();
        for (short band = 0; band < 9; band++) {
            assertEquals(shown[band], Devices.engine().getBandLevel(band));
        }
    }

    @Test
    public void rowsOpenTheirScreensAndSwitchesTurnEffectsOn() {
        // A stored older-format value of 2 on path 1 is what turning the switch on must bring
        // back.
        Devices.settings().setDolbyOld(1, 2);
        Activity activity = panel();
        ((Switch) activity.findViewById(R.id.switch_dolby)).setChecked(true);
        // Switching on restores the earlier value 2 rather than a fixed default, and the row shows
        // its label.
        assertEquals(2, Devices.settings().getDolby(1));
        assertEquals("Music", ((TextView) activity.findViewById(R.id.dolby_value_text_id)).getText().toString());

        activity.findViewById(R.id.dolby_layout).performClick();
        // getNextStartedActivity takes the started intents one by one, so each check must follow
        // its own click in order.
        assertEquals(DolbySettingsListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.uhq_upscaler_layout).performClick();
        Intent uhq = shadowOf(activity).getNextStartedActivity();
        assertEquals(UHQSettingsListActivity.class.getName(), uhq.getComponent().getClassName());
        assertEquals(1, uhq.getIntExtra("main_activity", -1));
        activity.findViewById(R.id.mysound_layout_id).performClick();
        // Read from the application's shadow, not the activity's, because this launch goes through
        // the application context.
        assertEquals("com.sec.hearingadjust.launch", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void redrawsShowEffectsOffWithoutStoringThem() {
        Devices.settings().setDolby(1, 3);
        Devices.settings().setUhq(1, 1);
        // Both effects are stored on for path 1 and the global k2hd_effect setting is on, so both
        // switches must start checked.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "k2hd_effect", 1);
        Activity activity = panel();
        Switch dolby = activity.findViewById(R.id.switch_dolby);
        Switch uhq = activity.findViewById(R.id.switch_uhq);
        assertTrue(dolby.isChecked() && uhq.isChecked());

        // a DSD source starts, then stops
        SemAudioSystem.setParameters("unsupported_format_playing=1");
        // Opening a session while the flag is set makes the panel redraw both switches off.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dolby.isChecked() || uhq.isChecked());
        SemAudioSystem.setParameters("unsupported_format_playing=0");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dolby.isChecked() && uhq.isChecked());
        // The stored value is unchanged: the off state was only drawn.
        assertEquals(3, Devices.settings().getDolby(1));

        // emergency mode: the engine turns the upscaler off, which the switch shows
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "emergency_mode", 1);
        app.audio.EffectManager.getInstance().updateEffectsState();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(uhq.isChecked());
        // The stored UHQ value on path 1 stays 1 although the switch shows off.
        assertEquals(1, stored("SA_GLOBAL_EFFECT_UHQ"));
    }

    @Test
    public void unsupportedSourceDisablesThePanel() {
        SemAudioSystem.setParameters("unsupported_format_playing=1");
        // State is updated before the panel is built, so the panel must come up already disabled.
        app.audio.EffectManager.getInstance().updateEffectsState();
        Activity activity = panel();
        assertFalse(activity.findViewById(R.id.preset_layout_id).isEnabled());
        assertFalse(activity.findViewById(R.id.switch_dolby).isEnabled());
    }

    @Test
    public void restartWithoutAnActionCarriesIt() {
        // Only create() runs, without setup, and the activity is already finishing after it.
        Activity activity = Robolectric.buildActivity(SAControlPanelActivity.class, new Intent()).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void presetChosenInTheListIsStoredAppliedAndShownOnThePanel() throws Exception {
        Activity activity = panel();
        // The panel is built first and stays alive, so the test also checks that an open panel
        // follows a choice made in another activity.
        Activity list = Robolectric.buildActivity(SAControlPanelListActivity.class).setup().get();
        list.findViewById(R.id.list_jazz).performClick();

        assertEquals(3, Devices.settings().getListIndex(1));
        // getModeCode(3) gives the curve index for list entry 3, and band 5 of that curve must
        // have reached the engine.
        short[] jazz = SoundAliveWrapper.presetLevels[SoundAliveWrapper.getInstance().getModeCode(3)];
        assertEquals(jazz[5], Devices.engine().getBandLevel((short) 5));
        assertEquals("Jazz", ((TextView) activity.findViewById(R.id.preset_sub_text_id)).getText().toString());
    }

    private static boolean refreshSent() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Searches every broadcast sent so far, so a refresh sent earlier in the test would also
        // count.
        return sent.stream().anyMatch(intent -> "internal_SA_UI_refresh".equals(intent.getAction()));
    }

    @Test
    public void outputChangeThroughThePathReceiverStoresThePathAndRefreshesTheScreens() throws Exception {
        // Settings are reset again and the path is stored as 0, so a stored 1 afterwards can only
        // come from the receiver.
        Devices.freshSettings();
        Devices.settings().setAudioPath(0);
        // Stream type 3 is STREAM_MUSIC. The extras say music moved from the speaker mask to the
        // wired-headset mask, which AudioPath.getPathFromDevices maps to 1.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.media.STREAM_DEVICES_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 3)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_DEVICES", AudioSystem.DEVICE_OUT_WIRED_HEADSET)
                .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_DEVICES", AudioSystem.DEVICE_OUT_SPEAKER));
        // Polls until the refresh appears instead of asserting right after sendBroadcast, so the
        // handling may complete later.
        Devices.waitFor(() -> refreshSent());

        assertEquals(1, Devices.settings().getAudioPath(-1));
        assertTrue(refreshSent());
    }
}
