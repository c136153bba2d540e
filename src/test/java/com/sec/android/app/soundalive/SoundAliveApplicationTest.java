/*
 * Tests the application's start-up. onCreate records the current output as an audio path, both in
 * the app's settings and in the system settings table. It then applies that path's stored effect
 * to the effect controller and the audio parameters, registers voice actions, and subscribes to
 * the game service only once. Each test resets settings and calls onCreate itself, so whether
 * devices are set up before or after onCreate decides which code applies the effect: start-up, or
 * the later output change.
 */
package com.sec.android.app.soundalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import app.action.ActionRegistry;
import app.game.IGameService;
import audio.engine.EffectController;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundAliveApplicationTest {
    private SoundAliveApplication app;

    @Before
    public void setUp() throws Exception {
        Devices.freshSettings();
        // Robolectric has already created this application; the tests call onCreate on it again
        // explicitly.
        app = (SoundAliveApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void startWithHeadsetStoresPathAndAppliesItsDolbyMode() throws Exception {
        // setDolby(1, 2) stores mode 2 for path 1 before start, and the wired headset connected
        // next is expected to map to path 1.
        Devices.settings().setDolby(1, 2);
        Devices.speaker();
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);

        app.onCreate();

        // Path 1 must be stored in both places, and mode 2 must reach the controller and the
        // "dolby_atmos_mode" parameter as "2".
        assertEquals(1, Devices.settings().getAudioPath(-1));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "SOUNDALIVE_AUDIO_PATH"));
        assertTrue(EffectController.getInstance().isEnabled(1));
        assertEquals(2, EffectController.getInstance().getMode(1));
        assertEquals("2", Devices.parameter("dolby_atmos_mode"));
    }

    @Test
    public void outputChangeAfterStartAppliesTheNewPathsEffects() {
        // onCreate runs first here, so the A2DP connection below is handled after start-up, not by
        // the start-up path.
        app.onCreate();
        // The value 5 for path 2 is what the asserts treat as off: the effect is disabled and the
        // parameter is "0".
        Devices.settings().setDolby(2, 5);
        Devices.speaker();
        Devices.connect(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP);

        // An A2DP output maps to path 2.
        assertEquals(2, Devices.settings().getAudioPath(-1));
        assertFalse(EffectController.getInstance().isEnabled(1));
        assertEquals("0", Devices.parameter("dolby_atmos"));
    }

    @Test
    public void voiceActionsTurnDolbyOnOnce() {
        // Only the speaker is present at start, so the current path is 0.
        Devices.speaker();
        app.onCreate();
        // Path 0 is set to 5 (off) after start, so the first "on" request has something to change.
        Devices.settings().setDolby(0, 5);
        List<String> results = new ArrayList<>();

        // The callback receives JSON strings, which the list collects in order: two "on" requests,
        // then one "off".
        ActionRegistry.getInstance().dispatch(app, "DolbyAtmosOn", new Bundle(), results::add);
        ActionRegistry.getInstance().dispatch(app, "DolbyAtmosOn", new Bundle(), results::add);
        ActionRegistry.getInstance().dispatch(app, "DolbyAtmosOff", new Bundle(), results::add);

        assertEquals("{\"result\":\"success\"}", results.get(0));
        // The second "on" finds the effect already on and answers "already done" instead of
        // "success".
        assertEquals("{\"result\":\"already done\"}", results.get(1));
        assertEquals("{\"result\":\"success\"}", results.get(2));
        // After "off", path 0 is back to 5.
        assertEquals(5, Devices.settings().getDolby(0));
    }

    @Test
    public void voiceActionOnUnknownPathIsRefused() {
        // No output is set up after the reset, so the current path is one the action does not
        // handle.
        app.onCreate();
        List<String> results = new ArrayList<>();
        ActionRegistry.getInstance().dispatch(app, "DolbyAtmosOn", new Bundle(), results::add);
        assertEquals("{\"result\":\"not supported path\"}", results.get(0));
    }

    @Test
    public void gameSubscriptionIsCancelledOnlyOnce() {
        List<String> requests = new ArrayList<>();
        // The in-process binder records each request instead of calling another app.
        IGameService.Stub gameService = new IGameService.Stub() {
            @Override
            public String request(String type, String json) {
                requests.add(type + " " + json);
                return "ok";
            }
        };
        Intent intent = new Intent("com.samsung.android.game.gos.IGosService")
                .setPackage("com.samsung.android.game.gos");
        // Robolectric answers bindService for this exact intent with the local binder above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.samsung.android.game.gos", "GosService"), gameService);

        app.onCreate();
        // Idling the main looper delivers the service connection before the second start.
        shadowOf(Looper.getMainLooper()).idle();
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();

        // Only one request may reach the service, even across two starts. It must be a
        // subscribe_events call whose JSON begins with an empty "events" value, and the settings
        // must count one cancellation.
        assertEquals(1, requests.size());
        assertTrue(requests.get(0).startsWith("subscribe_events {\"events\":\"\""));
        assertEquals(1, Devices.settings().getSubscriptionCanceled());
    }
}
