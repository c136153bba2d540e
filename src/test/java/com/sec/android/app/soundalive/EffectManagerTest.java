/*
 * Exercises EffectManager directly, without screens, from a fresh store with the speaker and a
 * wired headset connected. It checks what Dolby on and off do to the stored value, the engine's
 * strength 3 and the controller's effects 1 and 2. It also checks how updateEffectsState reacts to
 * a stored path of 7 and to the emergency_mode system setting.
 */
package com.sec.android.app.soundalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioDeviceInfo;
import android.provider.Settings;

import app.audio.EffectManager;
import audio.engine.EffectController;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EffectManagerTest {
    @Before
    public void setUp() throws Exception {
        Devices.freshSettings();
        Devices.speaker();
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
    }

    @Test
    public void dolbyOffKeepsTheModeForOnAndGivesConcertHallBack() throws Exception {
        Devices.settings().setConcertHall(1, 1);
        EffectManager.getInstance().setDolbyAtmosMode(2);
        // Dolby mode 2 sets the stored concert hall value 1 aside, so strength 3 reads 0 while
        // Dolby is on.
        assertEquals(0, Devices.engine().getStrength((short) 3));

        EffectManager.getInstance().setDolbyAtmosOnOff(false);
        assertEquals(5, Devices.settings().getDolby(1));
        assertEquals(1, Devices.engine().getStrength((short) 3));
        assertFalse(EffectController.getInstance().isEnabled(1));

        // Turning on returns the mode it restored, 2 here, stores it again, and strength 3 drops
        // back to 0.
        assertEquals(2, EffectManager.getInstance().setDolbyAtmosOnOff(true));
        assertEquals(2, Devices.settings().getDolby(1));
        assertEquals(0, Devices.engine().getStrength((short) 3));
    }

    @Test
    public void unknownPathTurnsEffectsOffButKeepsTheGameEffect() {
        Devices.settings().setDolby(7, 1);
        Devices.settings().setDolbyGameModeSwitch(7, 1);
        // The Dolby value, the game switch and the gaming effect are all set for path 7 before the
        // path itself moves to 7.
        EffectManager.getInstance().setDolbyAtmosForGaming(true, 4);
        Devices.settings().setAudioPath(7);

        EffectManager.getInstance().updateEffectsState();

        // On path 7, effect 1 goes off while effect 2, turned on for gaming, stays on.
        assertFalse(EffectController.getInstance().isEnabled(1));
        assertTrue(EffectController.getInstance().isEnabled(2));
    }

    @Test
    public void restrictedModeTurnsTheGameEffectOffToo() {
        Devices.settings().setDolby(1, 1);
        Devices.settings().setDolbyGameModeSwitch(1, 1);
        EffectManager.getInstance().updateEffectsState();
        assertTrue(EffectController.getInstance().isEnabled(1));
        assertTrue(EffectController.getInstance().isEnabled(2));

        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "emergency_mode", 1);
        EffectManager.getInstance().updateEffectsState();

        assertFalse(EffectController.getInstance().isEnabled(1));
        assertFalse(EffectController.getInstance().isEnabled(2));
        // Emergency mode turns both effects off without writing to the store, which still holds
        // the user's 1.
        assertEquals(1, Devices.settings().getDolby(1));
    }
}
