/*
 * Feeds the system settings search with six entries that all open the main sound activity, and
 * tells it which of them to hide on this device. onCreate caches the package name, a localized app
 * title and the version code. The row builders and getFingerprint read those cached fields, so
 * they hold empty strings until onCreate succeeds. queryRawData returns every entry on every call.
 * queryNonIndexableKeys checks feature support each time it is called and returns the keys to
 * suppress, which must match the keys the builders write into slot 12. querySiteMapPairs places
 * the entries under one parent settings page.
 */
package com.sec.android.app.soundalive.compatibility;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.SearchIndexablesContract;
import android.provider.SearchIndexablesProvider;
import android.util.Log;

import com.sec.android.app.soundalive.R;

import app.audio.FeatureManager;
import app.audio.KaraokeModeManager;

import java.util.Locale;

public class SettingsSearchProvider extends SearchIndexablesProvider {
	private Context context;
	private String packageName;
	private String appTitle;
	private String versionCode;

	/**
	 * Fields start as empty strings rather than null, so rows or a fingerprint built before
	 * onCreate carry empty text instead of null values.
	 */
	public SettingsSearchProvider() {
		this.context = null;
		this.packageName = "";
		this.appTitle = "";
		this.versionCode = "";
	}

	/**
	 * Every builder fills the same slots of a SearchIndexablesContract.INDEXABLES_RAW_COLUMNS-sized row and leaves the rest null. Slot 1 is
	 * the title resource, 12 the key, 6 the app title, 7 and 11 the target activity, 9 the action
	 * and 10 the package.
	 */
	private Object[] buildAdaptSoundRow() {
		// MatrixCursor.addRow rejects an array whose length differs from the cursor's column
		// count, so each row is sized to the full raw column set and unused slots stay null.
		final Object[] row = new Object[SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length];
		// The title slot holds the numeric resource id as text, not the localized string; only the
		// app title in slot 6 is resolved, and that happens in onCreate.
		row[1] = String.valueOf(R.string.IDS_ST_BODY_ADAPT_SOUND_ABB);
		row[12] = "key_adapt_sound";
		row[6] = this.appTitle;
		row[7] = "com.sec.android.app.soundalive.activity.SoundAliveMainActivity";
		row[9] = "android.intent.action.MAIN";
		row[10] = this.packageName;
		row[11] = "com.sec.android.app.soundalive.activity.SoundAliveMainActivity";
		return row;
	}

	private Object[] buildDolbyAtmosRow() {
		final Object[] row = new Object[SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length];
		row[1] = String.valueOf(R.string.DREAM_MUSIC_TMBODY_DOLBY_ATMOS);
		row[12] = "key_dolby_atmos";
		row[6] = this.appTitle;
		row[7] = "com.sec.android.app.soundalive.activity.SoundAliveMainActivity";
		row[9] = "android.intent.action.MAIN";
		row[10] = this.packageName;
		row[11] = "com.sec.android.app.soundalive.activity.SoundAliveMainActivity";
		return row;
	}

	private Object[] buildDolbyAtmosGamingRow() {
		final Object[] row = new Object[SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length];
		row[1] = String.valueOf(R.string.DREAM_ST_TMBODY_DOLBY_ATMOS_FOR_GAMING);
		row[12] = "key_dolby_atmos_for_gaming";
		row[6] = this.appTitle;
		row[7] = "com.sec.android.app.soundalive.activity.SoundAliveMainActivity";
		row[9] = "android.intent.action.MAIN";
		row[10] = this.packageName;
		row[11] = "com.sec.android.app.soundalive.activity.SoundAliveMainActivity";
		return row;
	}

	private Object[] buildEqualizerRow() {
		final Object[] row = new Object[SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length];
		row[1] = String.valueOf(R.string.IDS_MUSIC_MBODY_EQUALISER);
		row[12] = "key_equalizer";
		row[6] = this.appTitle;
		row[7] = "com.sec.android.app.soundalive.activity.SoundAliveMainActivity";
		row[9] = "android.intent.action.MAIN";
		row[10] = this.packageName;
		row[11] = "com.sec.android.app.soundalive.activity.SoundAliveMainActivity";
		return row;
	}

	private Object[] buildKaraokeRow() {
		final Object[] row = new Object[SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length];
		row[1] = String.valueOf(R.string.DREAM_ST_TMBODY_KARAOKE_MODE_CHN);
		row[12] = "key_karaoke_mode";
		row[6] = this.appTitle;
		row[7] = "com.sec.android.app.soundalive.activity.SoundAliveMainActivity";
		row[9] = "android.intent.action.MAIN";
		row[10] = this.packageName;
		row[11] = "com.sec.android.app.soundalive.activity.SoundAliveMainActivity";
		return row;
	}

	private Object[] buildUhqUpscalerRow() {
		final Object[] row = new Object[SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length];
		row[1] = String.valueOf(R.string.IDS_ST_MBODY_UHQ_UPSCALER);
		row[12] = "key_uhq_upscaler";
		row[6] = this.appTitle;
		row[7] = "com.sec.android.app.soundalive.activity.SoundAliveMainActivity";
		row[9] = "android.intent.action.MAIN";
		row[10] = this.packageName;
		row[11] = "com.sec.android.app.soundalive.activity.SoundAliveMainActivity";
		return row;
	}

	@Override
	public Cursor queryNonIndexableKeys(final String[] array) {
		Log.i("SettingsSearchProvider", "queryNonIndexableKeys() is called");
		final MatrixCursor matrixCursor = new MatrixCursor(SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS);
		if (!FeatureManager.getInstance().isSupportDolbyAtmos()) {
			Log.i("SettingsSearchProvider", "queryNonIndexableKeys() : dolby atmos is not supported");
			final Object[] row = new Object[SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS.length];
			row[0] = "key_dolby_atmos";
			matrixCursor.addRow(row);
		}
		if (!FeatureManager.getInstance().isSupportDolbyAtmosForGaming()) {
			Log.i("SettingsSearchProvider", "queryNonIndexableKeys() : dolby atmos for gaming is not supported");
			final Object[] row2 = new Object[SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS.length];
			row2[0] = "key_dolby_atmos_for_gaming";
			matrixCursor.addRow(row2);
		}
		if (!FeatureManager.getInstance().isEqualizerCustomSupported()) {
			Log.i("SettingsSearchProvider", "queryNonIndexableKeys() : equalizer is not supported");
			final Object[] row3 = new Object[SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS.length];
			row3[0] = "key_equalizer";
			matrixCursor.addRow(row3);
		}
		if (!FeatureManager.getInstance().isUHQUpscalerSupported()) {
			Log.i("SettingsSearchProvider", "queryNonIndexableKeys() : uhq upscaler is not supported");
			final Object[] row4 = new Object[SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS.length];
			row4[0] = "key_uhq_upscaler";
			matrixCursor.addRow(row4);
		}
		if (!FeatureManager.getInstance().isAdaptSupported()) {
			Log.i("SettingsSearchProvider", "queryNonIndexableKeys() : adapt sound is not supported");
			final Object[] row5 = new Object[SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS.length];
			row5[0] = "key_adapt_sound";
			matrixCursor.addRow(row5);
		}
		// Karaoke is hidden if the feature is unsupported, or if both headphone-monitoring
		// settings read 0. On a supported device, global 0 with system 1 keeps the entry, while
		// global 0 with system 0 hides it. SamsungIntentReceiver writes these settings when
		// karaoke apps are installed or removed.
		if (!FeatureManager.getInstance().isKaraokeSupported() || (KaraokeModeManager.getInstance().readHeadphoneMonitoringFromGlobalSettings() == 0 && KaraokeModeManager.getInstance().readHeadphoneMonitoringFromSystemSettings() == 0)) {
			Log.i("SettingsSearchProvider", "queryNonIndexableKeys() : karaoke mode is not supported");
			final Object[] row6 = new Object[SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS.length];
			row6[0] = "key_karaoke_mode";
			matrixCursor.addRow(row6);
		} else {
			Log.i("SettingsSearchProvider", "queryNonIndexableKeys() : karaoke mode is supported");
		}
		return matrixCursor;
	}

	@Override
	public Cursor queryRawData(final String[] array) {
		Log.i("SettingsSearchProvider", "queryRawData() is called");
		final MatrixCursor matrixCursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);
		matrixCursor.addRow(this.buildDolbyAtmosRow());
		matrixCursor.addRow(this.buildDolbyAtmosGamingRow());
		matrixCursor.addRow(this.buildEqualizerRow());
		matrixCursor.addRow(this.buildUhqUpscalerRow());
		matrixCursor.addRow(this.buildAdaptSoundRow());
		matrixCursor.addRow(this.buildKaraokeRow());
		return matrixCursor;
	}

	@Override
	public Cursor querySiteMapPairs() {
		Log.i("SettingsSearchProvider", "querySiteMapPairs() is called");
		final MatrixCursor matrixCursor = new MatrixCursor(SearchIndexablesContract.SITE_MAP_COLUMNS);
		// A single site-map pair: slot 0 names the parent settings class and slot 2 the child
		// activity, and the remaining slot stays null.
		final Object[] row = new Object[SearchIndexablesContract.SITE_MAP_COLUMNS.length];
		row[0] = "com.samsung.android.settings.as.audio.SoundSettings";
		row[2] = "com.sec.android.app.soundalive.activity.SoundAliveMainActivity";
		matrixCursor.addRow(row);
		return matrixCursor;
	}

	@Override
	public Cursor queryXmlResources(final String[] array) {
		return null;
	}

	/**
	 * Concatenates the cached version code with the default locale's string form. For example,
	 * version 1000 with locale en_US gives "1000en_US", so either an app update or a language
	 * change yields a different value. Before onCreate succeeds, the version part is empty.
	 */
	public String getFingerprint() {
		final String fingerprint = this.versionCode + Locale.getDefault();
		Log.i("SettingsSearchProvider", "secQueryGetFingerprint() : fingerprint is " + fingerprint);
		return fingerprint;
	}

	@Override
	public boolean onCreate() {
		Log.i("SettingsSearchProvider", "onCreate() is called");
		// getContext() can be null when the provider is not attached yet; returning false reports
		// the failed creation and leaves the fields at their empty defaults.
		this.context = this.getContext();
		if (this.context == null) {
			Log.e("SettingsSearchProvider", "onCreate() : context is null");
			return false;
		}
		try {
			this.packageName = this.context.getPackageName();
			this.appTitle = this.context.getString(R.string.IDS_ST_TMBODY_SOUND_QUALITY_AND_EFFECTS);
			// getPackageInfo throws if the package is not found; the catch then returns false,
			// although packageName and appTitle may already be set by that point.
			this.versionCode = String.valueOf(this.context.getPackageManager().getPackageInfo(this.packageName, 0).getLongVersionCode());
			return true;
		} catch (Exception ex) {
			Log.e("SettingsSearchProvider", "onCreate() : can't get package information, " + ex);
			return false;
		}
	}
}
