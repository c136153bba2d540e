/*
 * Tests the equalizer screen from a fresh store with the speaker and a wired headset connected, so
 * its values land under path 1. Band bars run on a 0 to 200 progress scale where progress equals
 * level times 10 plus 100. Touches are placed as a fraction of the bar's inner height, measured
 * down from the top padding. Band changes go through a static executor inside the screen, so tests
 * drain it before reading the store or the engine, and idle the main looper for work posted back.
 */
package com.sec.android.app.soundalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.audiofx.SemSoundAlive;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.appcompat.widget.SeslSeekBar;

import com.sec.android.app.soundalive.activity.EqualizerActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {
    private EqualizerActivity activity;

    @Before
    public void setUp() throws Exception {
        Devices.freshSettings();
        Devices.speaker();
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
    }

    private SeslSeekBar bar(int band) {
        // Only the first four band bars are reachable here. Every row holds its seekbar under the
        // same id, so the lookup goes through the row first.
        int[] ids = {R.id.control_bar_equalizer_band1, R.id.control_bar_equalizer_band2,
                R.id.control_bar_equalizer_band3, R.id.control_bar_equalizer_band4};
        return activity.findViewById(ids[band]).findViewById(R.id.seekbar_equalizer);
    }

    /** Waits until the bars' worker has run every change queued so far. */
    private static void drainBandWorker() throws Exception {
        // The field is read with get(null), so the executor is static and shared by every instance
        // of the screen. get() on the submitted empty task blocks until that task has run.
        Field worker = EqualizerActivity.class.getDeclaredField("bandWorker");
        worker.setAccessible(true);
        ((ExecutorService) worker.get(null)).submit(() -> { }).get();
    }

    @Test
    public void pickingRockStoresItAndSendsItsBandsToTheEngine() throws Exception {
        activity.findViewById(R.id.layout_equalizer_preset_rock).performClick();

        // The rock row stores list index 4 under path 1, and the engine must hold all nine of that
        // preset's band levels.
        assertEquals(4, Devices.settings().getListIndex(1));
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_equalizer_preset_rock)).isChecked());
        short[] rock = app.audio.EffectManager.getInstance().getEqualizerPresetBands(4);
        for (short band = 0; band < 9; band++) {
            assertEquals(rock[band], Devices.engine().getBandLevel(band));
        }
        // The third bar shows its level on the progress scale: a level of 3 would give 3 times 10
        // plus 100, which is 130.
        assertEquals(rock[2] * 10 + 100, bar(2).getProgress());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast sent is checked, so the SoundAlive change notice must come after
        // any others the click sends.
        assertEquals("com.sec.music.ACTION_SOUNDALIVE_CHANGED", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void finishesWhenEffectsCantBeUsed() {
        // A stored path of 7 plus the code-1 local broadcast makes the screen finish.
        Devices.settings().setAudioPath(7);
        app.audio.LocalBroadcastManager.getInstance().sendLocalBroadcast(1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void movingABandSwitchesToCustomAndStoresTheLevel() throws Exception {
        SeslSeekBar band = bar(3);
        // a touch at 87% of the bar's height: progress 174 of 200, level 7
        float y = band.getPaddingTop() + 0.13f * (band.getHeight() - band.getPaddingTop() - band.getPaddingBottom());
        // y counts down from the top padding, so 0.13 of the inner height from the top is the 87%
        // in the comment above.
        band.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        // Draining between press and release lets the change queued by the press finish before the
        // release queues its own.
        drainBandWorker();
        band.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        drainBandWorker();

        // Touching a band moves the list index to 5 (custom) and stores the level under band 3 of
        // path 1.
        assertEquals(5, Devices.settings().getListIndex(1));
        assertEquals(7, Devices.settings().getEqualizerIndex(1, 3));
        assertEquals(7, Devices.engine().getBandLevel((short) 3));

        // a tap at +0.4 snaps to 0, on the bar, in the store and in the engine
        float zero = band.getPaddingTop() + 0.48f * (band.getHeight() - band.getPaddingTop() - band.getPaddingBottom());
        // 0.48 from the top is 52% up the bar: progress 104, level 0.4. The release snaps this to
        // level 0 and progress 100.
        band.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, zero, 0));
        band.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, zero, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, band.getProgress());
        assertEquals(0, Devices.settings().getEqualizerIndex(1, 3));
        assertEquals(0, Devices.engine().getBandLevel((short) 3));
    }

    @Test
    public void releaseBetweenLevelsRoundsToTheNearestAndStoresIt() throws Exception {
        SeslSeekBar band = bar(3);
        // dragged to 78% of the bar's height (progress 156, level 5.6) and let go
        float y = band.getPaddingTop() + 0.22f * (band.getHeight() - band.getPaddingTop() - band.getPaddingBottom());
        // 0.22 from the top is 78% up the bar. The press starts at the middle of the view and the
        // move carries it to y, so the release ends a drag rather than a tap.
        band.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, band.getHeight() / 2f, 0));
        band.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
        band.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        SemSoundAlive engine = Devices.engine();
        drainBandWorker();

        // 5.6 rounds to 6, so the bar is set to 6 times 10 plus 100, which is 160, and level 6 is
        // stored and sent to the engine.
        assertEquals(160, band.getProgress());
        assertEquals(6, Devices.settings().getEqualizerIndex(1, 3));
        assertEquals(6, engine.getBandLevel((short) 3));
    }

    @Test
    public void thumbTravelsTheWholeDecibelScale() {
        SeslSeekBar band = bar(0);
        band.setProgress(200);
        // The thumb's place is read along the bar's own x axis, from its bounds plus the left
        // padding minus the thumb offset. The distance from progress 0 to 200 must equal the
        // height of the level lines on screen.
        int top = band.getThumb().getBounds().centerX() + band.getPaddingLeft() - band.getThumbOffset();
        band.setProgress(0);
        int bottom = band.getThumb().getBounds().centerX() + band.getPaddingLeft() - band.getThumbOffset();
        assertEquals(activity.findViewById(R.id.layout_equalizer_control_bar_level_line).getHeight(), top - bottom);
        // one scale and one set of level lines after the screen was created and resumed
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.layout_basic_dbscale)).getChildCount());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.layout_equalizer_control_bar_level_line)).getChildCount());
    }
}
