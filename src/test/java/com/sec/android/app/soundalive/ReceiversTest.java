/*
 * Sends the broadcasts the app's receivers listen for, then checks the stored settings, the system
 * settings and the effect engine. Each test starts from fresh settings with only the speaker set,
 * and tests that need a headset connect it themselves. send runs the main looper after each
 * broadcast. Tests whose work continues beyond that also sleep or wait on the engine before
 * asserting.
 */
package com.sec.android.app.soundalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.audiofx.SemSoundAlive;
import android.os.Looper;
import android.provider.Settings;

import app.audio.EffectManager;
import audio.engine.EffectController;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Devices.freshSettings();
        app = RuntimeEnvironment.getApplication();
        Devices.speaker();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast and runs what it posts before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void musicOutputChangeStoresThePathAndAppliesItsEffects() throws Exception {
        Devices.settings().setDolby(1, 2);
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET, false);

        // Stream type 2 is the ring stream, and after this change the stored path reads 0. The
        // sleep gives any background work time to finish before the check.
        send(new Intent("android.media.STREAM_DEVICES_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 2));
        Thread.sleep(100);
        assertEquals(0, Devices.settings().getAudioPath(-1));

        // Stream type 3, the music stream, moves the stored path to 1 and applies the stored Dolby
        // level 2 there. The engine mode is waited for rather than read at once.
        send(new Intent("android.media.STREAM_DEVICES_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 3));
        Devices.waitFor(() -> EffectController.getInstance().getMode(1) == 2);
        assertEquals(1, Devices.settings().getAudioPath(-1));
        assertEquals(2, EffectController.getInstance().getMode(1));
    }

    @Test
    public void shutdownStoresTheSpeakerPathAndClearsTheBootFlags() {
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        Devices.settings().setReceiverWorking(1);
        Devices.settings().setBootCompleted(1, 0);
        Settings.System.putInt(app.getContentResolver(), "k2hd_effect", 2);

        // Shutdown stores path 0 even though a headset is connected. It clears the receiver and
        // boot flags and copies k2hd_effect 2 into the stored UHQ for path 1.
        send(new Intent("android.intent.action.ACTION_SHUTDOWN"));

        assertEquals(0, Devices.settings().getAudioPath(-1));
        assertEquals(0, Devices.settings().getReceiverWorking());
        assertEquals(0, Devices.settings().getBootCompleted(0));
        assertEquals(2, Devices.settings().getUhq(1));
    }

    @Test
    public void emergencyModeOffGivesTheHeadsetItsEffectsBack() throws Exception {
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        Devices.settings().setDolby(1, 2);
        Settings.System.putInt(app.getContentResolver(), "emergency_mode", 1);
        // Emergency mode is turned on and then off, each change announced by its own broadcast.
        send(new Intent("com.samsung.intent.action.EMERGENCY_STATE_CHANGED"));
        Settings.System.putInt(app.getContentResolver(), "emergency_mode", 0);
        send(new Intent("com.samsung.intent.action.EMERGENCY_STATE_CHANGED"));
        // The sleep lets work posted back to the main looper arrive, and the second idle runs it.
        // After that, path 1, its Dolby mode 2 and the enabled engine are all back.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, Devices.settings().getAudioPath(-1));
        assertEquals(2, EffectController.getInstance().getMode(1));
        assertTrue(EffectController.getInstance().isEnabled(1));
    }

    @Test
    public void demoResetClearsSettingsOnlyOnADemoDevice() {
        Devices.settings().setListIndex(0, 3);
        // Sent before the shopdemo flag is set, this broadcast leaves index 3 alone.
        send(new Intent("com.samsung.sea.rm.DEMO_RESET_STARTED"));
        assertEquals(3, Devices.settings().getListIndex(0));

        Settings.Secure.putInt(app.getContentResolver(), "shopdemo", 1);
        // With shopdemo set to 1, the completed broadcast clears path 0's index to 0.
        send(new Intent("com.samsung.sea.rm.DEMO_RESET_COMPLETED"));
        assertEquals(0, Devices.settings().getListIndex(0));
    }

    @Test
    public void karaokeInstallTurnsHeadphoneMonitoringOn() {
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        // Installed 1 sets headphone_monitoring to 1 in the Global table and stores karaoke as
        // installed.
        send(new Intent("com.samsung.android.intent.karaoke").putExtra("installed", 1));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "headphone_monitoring", -1));
        assertEquals(1, Devices.settings().getKaraokeInstalled());

        // After two uninstall broadcasts the stored flag is 0, and headphone_monitoring reads 0
        // from the System table.
        send(new Intent("com.samsung.android.intent.karaoke").putExtra("installed", 0));
        send(new Intent("com.samsung.android.intent.karaoke").putExtra("installed", 0));
        assertEquals(0, Devices.settings().getKaraokeInstalled());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "headphone_monitoring", -1));
    }

    @Test
    public void dolbyContentPlaybackResetsAndThenRestoresDolby() {
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        Devices.settings().setDolby(1, 3);
        String action = "com.samsung.intent.action.ACTION_DOLBY_CONTENT_PLAYBACK_STATE_CHANGED";
        // Playback state 1 stores Dolby 0 for path 1. State 0 then restores the earlier 3 to
        // storage and to the engine.
        send(new Intent(action).putExtra("PLAYBACK_STATE", 1));
        assertEquals(0, Devices.settings().getDolby(1));
        send(new Intent(action).putExtra("PLAYBACK_STATE", 0));
        assertEquals(3, Devices.settings().getDolby(1));
        assertEquals(3, EffectController.getInstance().getMode(1));
    }

    @Test
    public void lazyBootEnablesTheDolbyTileAndMarksTheBoot() {
        // Lazy boot enables the DolbyTile component and sets to 1 the boot flag read by
        // getBootCompleted(0).
        send(new Intent("com.samsung.intent.action.LAZY_BOOT_COMPLETE"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, DolbyTile.class)));
        assertEquals(1, Devices.settings().getBootCompleted(0));
    }

    @Test
    public void musicAppChangeResetsThePresetAndServerRebootRecreatesTheEngine() throws Exception {
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        Devices.settings().setListIndex(1, 4);
        // This broadcast resets path 1's preset from 4 to 0.
        send(new Intent("com.sec.samsungsound.ACTION_SOUNDALIVE_CHANGED"));
        assertEquals(0, Devices.settings().getListIndex(1));

        Devices.settings().setListIndex(1, 4);
        // The engine from before the reboot is kept to show that the reboot replaces it with a
        // new, enabled instance.
        SemSoundAlive before = Devices.engine();
        send(new Intent("com.samsung.intent.action.MEDIA_SERVER_REBOOTED"));
        assertNotSame(before, Devices.engine());
        assertTrue(Devices.engine().getEnabled());
        // The new engine's band 4 matches band 4 of preset 4, so the stored index 4 was applied to
        // it.
        short[] rock = EffectManager.getInstance().getEqualizerPresetBands(4);
        assertEquals(rock[4], Devices.engine().getBandLevel((short) 4));
    }
}
