/*
 * Runs the control-panel activity with SAControlPanelDialog over it and SAControlPanelService
 * behind it, the way a player opens the audio-effect panel for its session. open() builds the
 * activity, shows the dialog, and feeds every service start to one service instance that lives for
 * the whole test. effect() and kept() then read the service's SoundAlive object and that object's
 * private fields. Tests pick grid cells, press dialog buttons, move equalizer bars or send
 * headset-plug broadcasts. They then compare the store's per-path keys, built from
 * AudioPath.PREFIXES, with what the effect keeps.
 */
package com.sec.android.app.soundalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.SoundAlive;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.widget.SeslSeekBar;

import java.lang.reflect.Field;
import java.util.ArrayList;

import audio.engine.SoundAliveWrapper;
import com.sec.android.app.soundalive.widget.TwSeekBarBubble;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The older version's control-panel dialog, shown over the control panel, and its effect service. */
@RunWith(RobolectricTestRunner.class)
public class OlderControlPanelTest {
    private Application app;
    private ActivityController<SAControlPanelActivity> host;
    private SAControlPanelDialog dialog;
    private ServiceController<SAControlPanelService> service;

    @Before
    public void setUp() throws Exception {
        Devices.freshSettings();
        app = RuntimeEnvironment.getApplication();
        // Only the speaker is connected here; tests that need the headset path connect it before
        // open().
        Devices.speaker();
    }

    /** A player's control panel with the dialog over it; the second resume hands the session to the service. */
    private void open() {
        // Session 7 and the package name arrive as the extras a player puts on the panel intent.
        host = Robolectric.buildActivity(SAControlPanelActivity.class,
                new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)
                        .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 7)
                        .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, "com.example.player")).setup();
        dialog = new SAControlPanelDialog();
        dialog.show(host.get().getFragmentManager(), "dialog");
        // Running pending transactions makes the dialog exist before the looper idles, so later
        // lookups find its views.
        host.get().getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // Service starts made during setup and by this second resume stay queued, and the loop
        // below delivers them in order.
        host.pause().resume();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            // The service is built only once, so a second open() in the same test reuses it; every
            // intent is delivered with start id 1.
            if (service == null) service = Robolectric.buildService(SAControlPanelService.class, started).create();
            service.withIntent(started).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SoundAlive effect() throws Exception {
        Field field = SAControlPanelService.class.getDeclaredField("mSA");
        field.setAccessible(true);
        // service stays null until open() has run, so effect() must come after it.
        return (SoundAlive) field.get(service.get());
    }

    private static Object kept(SoundAlive effect, String name) throws Exception {
        Field field = SoundAlive.class.getDeclaredField(name);
        field.setAccessible(true);
        // Fields are looked up on the SoundAlive class itself, so name must be one it declares,
        // such as squareRow or preset.
        return field.get(effect);
    }

    private void pickCell(int cell) {
        GridView grid = dialog.getDialog().findViewById(R.id.new_soundalive_preset_gridview);
        // The grid item's position and id are both passed as the cell index.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // button is one of the AlertDialog BUTTON constants; idling lets what the click posts run
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void squareCellPickedInTheDialogIsStoredForThePathAndReachesTheEffect() throws Exception {
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        open();
        pickCell(16);
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(16, Devices.settings().getInt(AudioPath.PREFIXES[1] + "SA_SQUARE_INDEX", -1));
        // Read against these asserts, cells run in rows of five: cell 16 is row 3, column 1; cell
        // 12 is row 2, column 2; cell 2 is in row 0.
        assertEquals(3, kept(effect(), "squareRow"));
        assertEquals(1, kept(effect(), "squareColumn"));
        // the jazz cell keeps the current square's jazz curve, on the seven bands
        short[] jazz = SoundAliveWrapper.presetLevels[SoundAliveWrapper.getInstance().getModeCode(3)];
        // The seven stored bands map onto entries 0, 1, 3, 4, 5, 7 and 8 of the nine-entry curve,
        // so stored band 2 is checked against entry 3. The default of -99 makes a missing key
        // fail.
        int[] bands = {0, 1, 3, 4, 5, 7, 8};
        for (int band = 0; band < 7; band++) {
            assertEquals(jazz[bands[band]], Devices.settings().getInt(AudioPath.PREFIXES[1] + "SA_EQ_INDEX_" + band, -99));
        }
        // Pressing OK also finishes the host activity.
        assertTrue(host.get().isFinishing());
    }

    @Test
    public void reopenedAfterTheServiceRenewsItKeepsTheStoredSquare() throws Exception {
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        open();
        pickCell(24);
        press(AlertDialog.BUTTON_POSITIVE);
        host.pause().stop().destroy();
        // the headset is unplugged and plugged in again
        shadowOf(app.getSystemService(AudioManager.class)).setOutputDevices(new ArrayList<>());
        Devices.speaker();
        // The outputs were cleared and the speaker added back to stand for the unplug. The plug
        // broadcasts with state 0 and then 1 tell the service.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // After the unplug and replug, the service has set SA_ACTIVITY_RENEW in the store before
        // the panel is opened again.
        assertTrue(Devices.settings().getBoolean("SA_ACTIVITY_RENEW", false));
        open();

        GridView grid = dialog.getDialog().findViewById(R.id.new_soundalive_preset_gridview);
        // A drawable on cell 24 shows the reopened dialog picked up the stored square.
        assertNotNull(((ImageView) grid.getChildAt(24).findViewById(R.id.new_soundalive_square_cell_image)).getDrawable());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(24, Devices.settings().getInt(AudioPath.PREFIXES[1] + "SA_SQUARE_INDEX", -1));
    }

    @Test
    public void cancelPutsTheStoredSquareBackOnTheEffect() throws Exception {
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        open();
        pickCell(2);
        // Picking a cell already moves the effect, to row 0 here, before any button is pressed.
        assertEquals(0, kept(effect(), "squareRow"));
        press(AlertDialog.BUTTON_NEGATIVE);

        // Cancel leaves the stored index at 12, the one present before the pick, and puts row 2,
        // column 2 back on the effect.
        assertEquals(12, Devices.settings().getInt(AudioPath.PREFIXES[1] + "SA_SQUARE_INDEX", -1));
        assertEquals(2, kept(effect(), "squareRow"));
        assertEquals(2, kept(effect(), "squareColumn"));
    }

    @Test
    public void speakerRulesKeepTubeAmpAndTheLowBandsOff() throws Exception {
        open();
        // With only the speaker connected, the tube amp row shows a toast and leaves the effect's
        // preset at 0.
        dialog.getDialog().findViewById(R.id.new_soundalive_effects_tube_amp_effect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.sound_effect_supported_only_headphones), ShadowToast.getTextOfLatestToast());
        assertEquals((short) 0, kept(effect(), "preset"));

        dialog.getDialog().findViewById(R.id.advanced_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.basic_eq_control0, R.id.basic_eq_control3}) {
            SeslSeekBar bar = dialog.getDialog().findViewById(id).findViewById(R.id.eq_control_bar);
            // a touch at 80% of the bar's height: level +6
            float y = 0.2f * bar.getHeight();
            // y is measured from the top, so 0.2 of the height is 80% up the bar.
            bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
            bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // On the speaker, band 0 stays at 0 while band 3 takes the +6.
        assertEquals(0, effect().getBandLevel((short) 0));
        assertEquals(6, effect().getBandLevel((short) 3));
    }

    @Test
    public void hiddenValueBubbleLetsPressesThroughToTheBars() throws Exception {
        open();
        dialog.getDialog().findViewById(R.id.advanced_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SeslSeekBar bar = dialog.getDialog().findViewById(R.id.basic_eq_control3).findViewById(R.id.eq_control_bar);
        TwSeekBarBubble bubble = dialog.getDialog().findViewById(R.id.seekbubble);
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0.2f * bar.getHeight(), 0));
        // The bubble is drawn into an off-screen bitmap before mBubbleDrawnRect is read, so the
        // rect describes a bubble that has been drawn.
        bubble.draw(new Canvas(Bitmap.createBitmap(bubble.getWidth(), bubble.getHeight(), Bitmap.Config.ARGB_8888)));
        Field field = TwSeekBarBubble.class.getDeclaredField("mBubbleDrawnRect");
        field.setAccessible(true);
        // A copy keeps the press point fixed even if the bubble changes its rect later.
        Rect drawn = new Rect((Rect) field.get(bubble));
        MotionEvent press = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, drawn.centerX(), drawn.centerY(), 0);
        // While the bar is held, a press on the bubble is intercepted; after the release, the same
        // press is not.
        assertTrue(bubble.onInterceptTouchEvent(press));

        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0.2f * bar.getHeight(), 0));
        assertFalse(bubble.onInterceptTouchEvent(press));
    }

    @Test
    public void adaptBoxKeepsItsStateWhenTheDialogIsRecreated() throws Exception {
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        // The headset is reported both as an output and through setWiredHeadsetOn, and
        // hearing_diagnosis is set to 1 before the first open.
        app.getSystemService(AudioManager.class).setWiredHeadsetOn(true);
        Settings.System.putInt(app.getContentResolver(), "hearing_diagnosis", 1);
        open();
        host.pause().stop().destroy();
        // from the second opening on, the service has told the dialog that Adapt Sound is there
        open();
        CheckBox adapt = dialog.getDialog().findViewById(R.id.new_soundalive_preset_adapt_checkbox);
        adapt.performClick();
        assertTrue(adapt.isChecked());

        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation builds a new dialog fragment, so it is found again by the tag that open()
        // gave it.
        dialog = (SAControlPanelDialog) host.get().getFragmentManager().findFragmentByTag("dialog");
        adapt = dialog.getDialog().findViewById(R.id.new_soundalive_preset_adapt_checkbox);
        assertTrue(adapt.isChecked());
        // Reset turns a checked Adapt box off
        press(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(adapt.isChecked());
    }

    @Test
    public void serviceAppliesTheHeadsetsStoredPresetWhenItIsPlugged() throws Exception {
        open();
        // The preset is stored under the headset's prefix while the speaker is still current, so
        // only the plug event can make the service apply it.
        Devices.settings().putInt(AudioPath.PREFIXES[1] + "SA_PRESET_INDEX", 3);
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();

        // The service records 1 as the current path index and gives the effect the stored preset
        // 3.
        assertEquals(1, Devices.settings().getInt("SA_CURRENT_PATH_INDEX", -1));
        assertEquals((short) 3, kept(effect(), "preset"));
    }
}
