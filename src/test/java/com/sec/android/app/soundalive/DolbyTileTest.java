/*
 * Drives the Dolby quick-settings tile as a service. Each test starts from a fresh store with the
 * headset path stored as 5 and 2 kept for turning on. It then clicks the tile, sends the app-wide
 * value-changed broadcast while listening, or sets the 32-bit audio parameter. Results are read
 * from the store, the tile state, the quick panel's detail view and the latest toast.
 */
package com.sec.android.app.soundalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.samsung.android.media.SemAudioSystem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DolbyTileTest {
    private DolbyTile tile;

    @Before
    public void setUp() throws Exception {
        Devices.freshSettings();
        Devices.speaker();
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        Devices.settings().setDolby(1, 5);
        Devices.settings().setDolbyOld(1, 2);
        tile = Robolectric.buildService(DolbyTile.class).create().get();
    }

    @After
    public void tearDown() {
        // The 32-bit flag lives in the audio system's parameters, not in the store that setUp
        // resets, so it is cleared here before the next test.
        SemAudioSystem.setParameters("unsupported_format_playing=0");
    }

    @Test
    public void clickTurnsDolbyOnForTheCurrentPath() {
        tile.onClick();
        // The first click restores the kept 2 and marks the tile active; the second click stores 5
        // and marks it inactive.
        assertEquals(2, Devices.settings().getDolby(1));
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        tile.onClick();
        assertEquals(5, Devices.settings().getDolby(1));
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
    }

    @Test
    public void followsModeChangesWhileListening() {
        tile.onStartListening();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.sec.android.app.soundalive.dolby_value_changed").putExtra("value", 3));
        shadowOf(Looper.getMainLooper()).idle();
        // The value 3 from the broadcast is written under path 1, and the tile turns active
        // without being clicked.
        assertEquals(3, Devices.settings().getDolby(1));
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        // the quick panel shows the detail view with the mode's radio checked
        View detail = tile.semGetDetailView().apply(tile, new FrameLayout(tile));
        assertTrue(((RadioButton) detail.findViewById(R.id.radio_dolby_atmos_mode_voice)).isChecked());
        tile.onStopListening();
    }

    @Test
    public void thirtyTwoBitAudioBlocksTheClickWithItsToast() {
        SemAudioSystem.setParameters("unsupported_format_playing=1");
        tile.onClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the flag set, the click changes nothing: the store still holds 5, the toast names
        // the 32-bit source, and no detail view is offered.
        assertEquals(5, Devices.settings().getDolby(1));
        assertEquals(RuntimeEnvironment.getApplication().getString(
                R.string.DREAM_MUSIC_TPOP_SOUND_EFFECTS_ARENT_SUPPORTED_FOR_THE_CURRENT_SOUND_SOURCE_BECAUSE_IT_USES_32_BIT_AUDIO),
                ShadowToast.getTextOfLatestToast());
        assertNull(tile.semGetDetailView());
    }
}
