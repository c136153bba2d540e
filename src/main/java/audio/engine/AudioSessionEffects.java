/*
 * Wraps AudioManager and SemAudioSystem for the effects code: it reads the media output device,
 * volume and playing state, and it sends key=value parameter strings. getCurrentDeviceType feeds
 * AudioPathManager's path detection. The device callback closes the loop: it asks AudioPathManager
 * whether the path moved and, only then, stores the new path and has EffectManager update the
 * effects. Every call resolves AudioManager afresh through AppContext.
 */
package audio.engine;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import app.audio.AudioPathManager;
import app.audio.EffectManager;
import app.core.AppContext;
import com.samsung.android.media.SemAudioSystem;

/**
 * The audio framework as the effects see it: the media output device, playback state and volume,
 * and the Dolby parameters and the source format, which only the vendor's audio framework knows.
 */
public class AudioSessionEffects {
    private static final String TAG = "AudioSessionEffects";
    private static final AudioSessionEffects instance = new AudioSessionEffects();
    /**
     * Media usage, so that getAudioDevicesForAttributes returns the route that music would take.
     */
    private static final AudioAttributes MEDIA = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA).build();

    public static AudioSessionEffects getInstance() {
        return instance;
    }

    private AudioManager getAudioManager() {
        // Fetched on every call rather than kept, so each call depends on AppContext being set at
        // that moment.
        return (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /** Follows output devices as they come and go: a new path gets its stored effects. */
    public void registerAudioDeviceCallback() {
        // Each call registers one more callback. Callbacks run on the main looper, so
        // onDevicesChanged always runs on the main thread.
        getAudioManager().registerAudioDeviceCallback(new AudioDeviceCallback() {
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                onDevicesChanged();
            }

            @Override
            public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                onDevicesChanged();
            }
        }, new Handler(Looper.getMainLooper()));
    }

    private void onDevicesChanged() {
        // Added and removed devices both re-run detection. Nothing happens when the mapped path
        // stays the same, for example when one wired headset replaces another (both are path 1).
        if (AudioPathManager.getInstance().isAudioPathChanged()) {
            AudioPathManager.getInstance().updateAudioPath();
            // Runs after the new path is stored, so the update reads that path's settings.
            EffectManager.getInstance().updateEffectsState();
        }
    }

    /**
     * The device that media plays to; when the framework names none, the first connected output
     * that is not the built-in speaker, else the speaker. 0 when there is no output at all.
     */
    public int getCurrentDeviceType() {
        AudioManager audioManager = getAudioManager();
        List<AudioDeviceInfo> devices = audioManager.getAudioDevicesForAttributes(MEDIA);
        // Example: the routing list is empty and the outputs are [speaker, USB headset]. The loop
        // remembers the speaker, then returns the USB headset's type (path 6).
        if (!devices.isEmpty()) {
            return devices.get(0).getType();
        }
        int type = 0;
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int path = AudioPathManager.getPath(device.getType());
            // Unknown-path devices (7) are skipped. A speaker (0) is only a fallback, and a later
            // speaker overwrites an earlier one.
            if (path != 7 && path != 0) {
                return device.getType();
            } else if (path == 0) {
                type = device.getType();
            }
        }
        return type;
    }

    public String getDeviceTypeName(int type) {
        return AudioPathManager.getInstance().getAudioPathName(AudioPathManager.getPath(type));
    }

    public int getMediaVolume() {
        return getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public boolean isActive() {
        return getAudioManager().isMusicActive();
    }

    /** A 32-bit PCM source is playing, which the effects can't process. */
    public boolean isUnsupportedFormatPlaying() {
        // Exact string match: any other reply, including one with extra keys or spacing, counts as
        // not playing.
        return SemAudioSystem.getParameters("unsupported_format_playing").equals("unsupported_format_playing=1");
    }

    public void setDolbyAtmos(int enable, int mode) {
        // Enable and mode travel in one parameter string, so the framework receives them together.
        setParameters("dolby_atmos=" + enable + ";dolby_atmos_mode=" + mode);
    }

    public void setDolbyAtmosForGaming(int on) {
        setParameters("dolby_atmos_for_gaming=" + on);
    }

    public void setDolbyProfileActive(boolean active) {
        setParameters("dolby_profile_active=" + (active ? 1 : 0));
    }

    /**
     * Single exit for all writes, so every parameter string is logged before it is sent.
     */
    private void setParameters(String parameters) {
        Log.i(TAG, "setParameters() : " + parameters);
        SemAudioSystem.setParameters(parameters);
    }
}
