/*
 * Sets up the emulated device for the screen and effect tests. It adds outputs through the shadow
 * AudioManager and runs the main looper so that output callbacks land. It also waits on work the
 * app runs off the main thread. By reflection it resets the settings singleton and the local
 * broadcast receivers, and reads the wrapper's static engine. Tests call freshSettings before
 * connecting outputs or building screens, so every later lookup starts from an empty store.
 */
package com.sec.android.app.soundalive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.audiofx.SemSoundAlive;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.audio.LocalBroadcastManager;
import app.audio.PreferencesManager;
import com.samsung.android.media.SemAudioSystem;
import app.core.AppContext;
import audio.engine.SoundAliveWrapper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

/** Test helpers: the device's outputs, and a fresh settings store for each test's application. */
final class Devices {
    private Devices() {
    }

    /** Connects an output (the speaker is always there) and lets the device callbacks run. */
    static void connect(int type) {
        connect(type, true);
    }

    /** Connects an output, telling the device callbacks or not. */
    static void connect(int type, boolean notify) {
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audioManager).addOutputDevice(
                AudioDeviceInfoBuilder.newBuilder().setType(type).build(), notify);
        // Idling runs whatever the device callbacks posted to the main thread, so the new output
        // is seen before the caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void speaker() {
        connect(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
    }

    /** Waits (5 s at most) for work that the app hands to its own threads, running the main looper's clock along with it. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The check comes first, so a condition that already holds returns at once. After 250
        // rounds of 20 ms the loop just ends without failing, so the caller's own assertion has to
        // catch a timeout.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static PreferencesManager settings() {
        return PreferencesManager.getInstance(AppContext.getContext());
    }

    /**
     * The settings store and the screens' local listeners are process-wide: each test's application
     * gets its own, and no screen of an earlier test answers this one's broadcasts.
     */
    static void freshSettings() throws Exception {
        Field field = PreferencesManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        // With the static instance set to null, the next getInstance builds a store for the
        // current test's application context.
        field.set(null, null);
        Field receivers = LocalBroadcastManager.class.getDeclaredField("receivers");
        receivers.setAccessible(true);
        ((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance())).clear();
    }

    /** The SoundAlive engine that the app's wrapper drives. */
    static SemSoundAlive engine() throws Exception {
        Field field = SoundAliveWrapper.class.getDeclaredField("soundAlive");
        field.setAccessible(true);
        // get(null) reads a static field, so this is the one engine shared by the whole process.
        return (SemSoundAlive) field.get(null);
    }

    static String parameter(String key) {
        // The reply is taken as the key, one separator character, then the value. For key "k" and
        // reply "k=1" this returns "1"; a reply shorter than the key plus one character throws.
        return SemAudioSystem.getParameters(key).substring(key.length() + 1);
    }
}
