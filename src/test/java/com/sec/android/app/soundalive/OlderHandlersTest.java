/*
 * Drives the app's older broadcast handlers and its older backup provider under Robolectric, then
 * checks what they leave in settings, in the notification tray and in stored preferences. Each
 * test starts from the state setUp builds: fresh settings, the speaker set and a wired headset
 * connected. Broadcasts go through send, which runs the main looper so receivers finish before the
 * asserts. The backup test calls its provider through the content resolver instead.
 */
package com.sec.android.app.soundalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioDeviceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioPathManager;
import com.sec.android.app.soundalive.compatibility.HunControlReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OlderHandlersTest {
    /**
     * Robolectric's application, fetched again in setUp and used to send broadcasts and to reach
     * the content resolver and system services.
     */
    private Application app;

    /** The Adapt Sound app's provider. */
    public static class AdaptProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Takes its columns from the caller's projection and adds one row holding 1, so the
            // handler reads 1 for its single column. A projection of more than one column would
            // make MatrixCursor reject this one-element row.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        Devices.freshSettings();
        app = RuntimeEnvironment.getApplication();
        Devices.speaker();
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling the main looper delivers the broadcast and runs any work it posts, so the asserts
        // see the handler's result rather than the state before it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adaptSoundEngineStateIsWrittenFromItsProvider() {
        // Registers the stub under the authority the handler queries, so the engine-state
        // broadcast reads the stub's 1.
        Robolectric.buildContentProvider(AdaptProvider.class).create("com.sec.utils.AdaptContentProvider");
        send("com.sec.android.app.soundalive.SET_ENGINE_STATE");
        // Both hearing settings come from the same single value, so each reads 1; a result of 0
        // would only be the default and would show nothing was written.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "hearing_revision", 0));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "hearing_musiccheck", 0));
    }

    @Test
    public void softResetRestoresTheStoredEffects() {
        Devices.settings().setDolby(3, 2);
        Devices.settings().setListIndex(6, 4);
        // Soft reset overwrites both stored values. Dolby for path 3 goes from 2 to 5, the value
        // the Dolby screen stores when its switch is turned off. The list index for path 6 goes
        // from 4 to 0.
        send("com.samsung.intent.action.SETTINGS_SOFT_RESET");
        assertEquals(5, Devices.settings().getDolby(3));
        assertEquals(0, Devices.settings().getListIndex(6));
    }

    @Test
    public void thirdMusicLaunchOffersTheUpscalerOnceAndCancelDismissesIt() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        send("com.samsung.android.app.music.intent.action.MUSIC_LAUNCHED");
        send("com.samsung.android.app.music.intent.action.MUSIC_LAUNCHED");
        // Two launches post nothing; the offer appears only on the third.
        assertEquals(0, shadowOf(notifications).size());
        send("com.samsung.android.app.music.intent.action.MUSIC_LAUNCHED");
        assertEquals(1, shadowOf(notifications).size());
        // the settings action opens this app's panel, and no one else can fill the intent in
        PendingIntent settings = shadowOf(notifications).getAllNotifications().get(0).actions[1].actionIntent;
        assertTrue(shadowOf(settings).isImmutable());
        assertEquals(app.getPackageName(), shadowOf(settings).getSavedIntent().getPackage());

        // The cancel broadcast removes the notification, and the launch after it posts nothing, so
        // the offer is not made again once dismissed.
        send("com.sec.android.app.soundalive.cancel");
        assertEquals(0, shadowOf(notifications).size());
        send("com.samsung.android.app.music.intent.action.MUSIC_LAUNCHED");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void musicLaunchesAwayFromTheHeadsetCountForTheNextPlug() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Devices.settings().putBoolean("SA_HUN_IS_FIRST_TIME_PLUGED", false);
        // With path 0 set, the three launches post nothing, yet they still count: the plug on path
        // 1 below posts the offer without any further launch.
        AudioPathManager.getInstance().setAudioPath(0);
        for (int i = 0; i < 3; i++) {
            send("com.samsung.android.app.music.intent.action.MUSIC_LAUNCHED");
        }
        assertEquals(0, shadowOf(notifications).size());

        AudioPathManager.getInstance().setAudioPath(1);
        // Calls the receiver's plug handler directly rather than by broadcast, with path 1 set
        // just before it.
        new HunControlReceiver().onHeadsetPlugged(app);
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void olderBackupProviderRoundTripsItsKeys() {
        Uri uri = Uri.parse("content://com.sec.android.app.soundalive.backup.SAEpisodeProvider");
        Devices.settings().setListIndex(1, 3);
        Bundle keys = new Bundle();
        keys.putStringArrayList("keys", new ArrayList<>(List.of("/SoundAlive/Equalizer/PresetIndex")));
        // Backs up one key through the older authority, which reports version 1.0 in its reply.
        Bundle backup = app.getContentResolver().call(uri, "backup", null, keys);
        assertEquals("1.0", backup.getString("version"));

        // The index is cleared to 0 before the restore, so the 3 read afterwards must come from
        // the backed-up values and not from what was still stored.
        Devices.settings().setListIndex(1, 0);
        Bundle restore = new Bundle();
        restore.putStringArrayList("keys", backup.getStringArrayList("keys"));
        restore.putStringArrayList("values", backup.getStringArrayList("values"));
        Bundle result = app.getContentResolver().call(uri, "restore", null, restore);
        assertEquals("RESULT_OK", result.getStringArrayList("results").get(0));
        assertEquals(3, Devices.settings().getListIndex(1));
    }
}
