/*
 * Exercises the app's content providers through the content resolver: the settings provider's
 * insert and query, the backup provider's backup and restore calls, the settings-search cursors
 * and the routine actions. The insert tests follow a value into both the stored preferences and
 * the effect engine. A value sent for another path is stored but leaves the live engine alone.
 * Backup and restore pass comma-joined strings in Bundles. A restore string with the wrong field
 * count is reported as skipped and resets the preset. Each test starts from fresh settings with
 * the speaker set and a wired headset connected.
 */
package com.sec.android.app.soundalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioDeviceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchIndexablesContract;

import com.sec.android.app.soundalive.compatibility.SAContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import audio.engine.EffectController;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * The application's resolver, fetched after the settings are reset and used by every helper
     * below.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        Devices.freshSettings();
        Devices.speaker();
        Devices.connect(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Asks for one key. With a path, the query selects AUDIO_PATH=? on it; with none it passes no
     * selection, which the tests treat as the current path. It returns the Result column of the
     * first row, or null when the cursor is empty, so a key the provider doesn't serve reads as
     * null.
     */
    private String query(String key, String path) {
        try (Cursor cursor = resolver.query(SAContentProvider.contentUri, new String[]{key},
                path == null ? null : "AUDIO_PATH=?", path == null ? null : new String[]{path}, null)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("Result")) : null;
        }
    }

    @Test
    public void insertedDolbyLevelIsLiveForTheCurrentPathAndStoredForAnother() {
        ContentValues values = new ContentValues();
        values.put("DOLBY_ATMOS_LEVEL", 2);
        // A known key gives back a URI, unlike the null the insert returns for an unknown key
        // below.
        assertNotNull(resolver.insert(SAContentProvider.contentUri, values));
        assertEquals("2", query("DOLBY_ATMOS_LEVEL", null));
        // No path is given, so the level goes live: the engine on path 1 is enabled and set to
        // mode 2.
        assertTrue(EffectController.getInstance().isEnabled(1));
        assertEquals(2, EffectController.getInstance().getMode(1));

        values.put("DOLBY_ATMOS_LEVEL", 3);
        // Adding AUDIO_PATH 2 stores 3 for path 2 only. Path 1 still reads 2, and its engine mode
        // stays 2.
        values.put("AUDIO_PATH", 2);
        resolver.insert(SAContentProvider.contentUri, values);
        assertEquals("3", query("DOLBY_ATMOS_LEVEL", "2"));
        assertEquals("2", query("DOLBY_ATMOS_LEVEL", null));
        assertEquals(2, EffectController.getInstance().getMode(1));
    }

    @Test
    public void equalizerPresetKeepsTheProvidersNumbering() {
        ContentValues values = new ContentValues();
        values.put("EQUALIZER_PRESET_INDEX", 2);
        resolver.insert(SAContentProvider.contentUri, values);
        // The provider's index 2 is stored as list index 4 and read back as 2, so the provider
        // maps between its own numbering and the stored one.
        assertEquals(4, Devices.settings().getListIndex(1));
        assertEquals("2", query("EQUALIZER_PRESET_INDEX", null));
        assertNull(query("EQ_BAR_POSITION", null));
    }

    @Test
    public void insertOfUnknownKeysChangesNothing() {
        ContentValues values = new ContentValues();
        values.put("NO_SUCH_KEY", 1);
        // The device-protected store named SoundAlive_Settings, whose full contents are compared
        // around the insert.
        SharedPreferences store = RuntimeEnvironment.getApplication()
                .createDeviceProtectedStorageContext().getSharedPreferences("SoundAlive_Settings", 0);
        // Copied into a new map before the insert, so the comparison is against a snapshot and not
        // the live contents.
        Map<String, ?> before = new HashMap<>(store.getAll());
        assertNull(resolver.insert(SAContentProvider.contentUri, values));
        assertEquals(before, store.getAll());
    }

    /**
     * Calls the backup provider at its compatibility authority, not at the older backup authority
     * the handler tests use.
     */
    private Bundle episode(String method, Bundle extras) {
        return resolver.call(Uri.parse("content://com.sec.android.app.soundalive.compatibility.SAEpisodeProvider"),
                method, null, extras);
    }

    @Test
    public void backupThenRestoreRoundTripsTheEqualizerPerPath() {
        Devices.settings().setListIndex(1, 3);
        Devices.settings().setListIndex(6, 4);
        Bundle keys = new Bundle();
        keys.putStringArrayList("keys", new ArrayList<>(List.of("/SoundAlive/Equalizer/PresetIndex")));
        Bundle backup = episode("backup", keys);
        assertEquals("SoundAlive", backup.getString("uid"));
        String value = backup.getStringArrayList("values").get(0);
        // One key backs up as a single string of eight comma-separated fields. Restoring just that
        // string brings back both path 1 and path 6.
        assertEquals(8, value.split(",").length);

        Devices.settings().setListIndex(1, 0);
        Devices.settings().setListIndex(6, 0);
        Bundle restore = new Bundle();
        restore.putStringArrayList("keys", backup.getStringArrayList("keys"));
        restore.putStringArrayList("values", new ArrayList<>(List.of(value)));
        Bundle result = episode("restore", restore);

        assertEquals("RESULT_OK", result.getStringArrayList("results").get(0));
        assertEquals(3, Devices.settings().getListIndex(1));
        assertEquals(4, Devices.settings().getListIndex(6));
    }

    @Test
    public void restoreOfABrokenValueFallsBackToDefaults() {
        Devices.settings().setListIndex(1, 3);
        Bundle restore = new Bundle();
        restore.putStringArrayList("keys", new ArrayList<>(List.of("/SoundAlive/Equalizer/PresetIndex")));
        // The value has only two fields, so the restore is skipped with DEFAULT_VALUE and path 1's
        // index drops from 3 to 0.
        restore.putStringArrayList("values", new ArrayList<>(List.of("1,2")));
        Bundle result = episode("restore", restore);
        assertEquals("RESULT_SKIP", result.getStringArrayList("results").get(0));
        assertEquals("DEFAULT_VALUE", result.getStringArrayList("errors").get(0));
        assertEquals(0, Devices.settings().getListIndex(1));
    }

    @Test
    public void settingsSearchServesRowsNonIndexableKeysAndSiteMap() {
        Uri base = Uri.parse("content://com.sec.android.app.soundalive.search");
        try (Cursor rows = resolver.query(Uri.withAppendedPath(base, SearchIndexablesContract.INDEXABLES_RAW_PATH), null, null, null, null)) {
            // Six raw rows are served. The first row's key and target activity are read by column
            // position, so these checks depend on the order of the raw columns.
            assertEquals(6, rows.getCount());
            rows.moveToFirst();
            assertEquals("key_dolby_atmos", rows.getString(12));
            assertEquals("com.sec.android.app.soundalive.activity.SoundAliveMainActivity", rows.getString(11));
        }
        List<String> hidden = new ArrayList<>();
        // Non-indexable keys come one per row in column 0, and only the karaoke key is hidden.
        try (Cursor keys = resolver.query(Uri.withAppendedPath(base, SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH), null, null, null, null)) {
            while (keys.moveToNext()) hidden.add(keys.getString(0));
        }
        assertEquals(Arrays.asList("key_karaoke_mode"), hidden);
        try (Cursor map = resolver.query(Uri.withAppendedPath(base, SearchIndexablesContract.SITE_MAP_PAIRS_PATH), null, null, null, null)) {
            map.moveToFirst();
            assertEquals("com.samsung.android.settings.as.audio.SoundSettings", map.getString(0));
        }
    }

    /**
     * The tag goes in the call's arg and the parameter goes in extras under param; getCurrentParam
     * sends a null param.
     */
    private Bundle routine(String method, String tag, String param) {
        Bundle extras = new Bundle();
        extras.putString("param", param);
        return resolver.call(Uri.parse("content://com.sec.android.app.soundalive.compatibility.RoutineActionProvider"),
                method, tag, extras);
    }

    @Test
    public void routineActionsReadLabelAndApplyTheirParameters() {
        routine("onAct", "eqpreset", "33333333");
        // One eqpreset action with 33333333 sets index 3 on both path 0 and path 7. Reading the
        // current parameter afterwards gives 33333333 back.
        assertEquals(3, Devices.settings().getListIndex(0));
        assertEquals(3, Devices.settings().getListIndex(7));
        assertEquals("33333333", routine("getCurrentParam", "eqpreset", null).getString("result"));
        // The label comes from the given parameter: 22222222 for dolby reads On: Music.
        assertEquals("On: Music", routine("getLabelParam", "dolby", "22222222").getString("result"));
    }
}
