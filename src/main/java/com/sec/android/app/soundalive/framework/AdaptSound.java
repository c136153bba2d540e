/*
 * Wraps a MySound effect for one audio session and feeds it per-ear gain values, which are stored
 * as a comma-separated string in system settings. prepare pushes the stored gains to the effect,
 * activate switches it on or off, and release frees it. Static helpers read and write the 0/1
 * system flags for whether a diagnosis exists and whether the feature is turned on.
 */
package com.sec.android.app.soundalive.framework;

import android.content.ContentResolver;
import android.content.Context;
import android.media.audiofx.MySound;
import android.provider.Settings;
import android.util.Log;

public class AdaptSound {
	public static final String ACTION_INTENT_ADAPT_SOUND_CHECKED = "com.sec.hearingadjust.checkmusic";
	public static final String ACTION_INTENT_LAUNCH_HEARING_ADJUST = "com.sec.hearingadjust.launch";

	private Context mContext;
	private MySound mAdaptSound;

	private static final String CLASSNAME = AdaptSound.class.getSimpleName();
	private static final int ADAPT_SOUND_EACH_SIDE_RESULT_LENGTH = 6;
	private static final String SETTING_ADAPTSOUND_CHECKED = "hearing_musiccheck"; // Settings.System
	private static final String SETTING_ADAPTSOUND_DIAGNOSIS = "hearing_diagnosis";
	private static final String SETTING_ADAPTSOUND_PARAMETERS = "hearing_parameters";

	public AdaptSound(Context context, int priority, int audioSessionId) {
		mContext = context;
		mAdaptSound = new MySound(priority, audioSessionId);
	}

	/**
	 * Splits the stored string on commas: items 0 to 5 fill left and items 6 to 11 fill right, so
	 * "1,2,3,4,5,6,7,8,9,10,11,12" gives left {1..6} and right {7..12}. A null setting or a
	 * shorter list leaves the unfilled slots at 0. More than twelve items runs past the right
	 * array, and a non-integer item throws NumberFormatException.
	 */
	private void updateGain() {
		String param = getAnalyzedGain();
		int[] left = new int[ADAPT_SOUND_EACH_SIDE_RESULT_LENGTH];
		int[] right = new int[ADAPT_SOUND_EACH_SIDE_RESULT_LENGTH];
		if (null != param) {
			String[] str = param.split(",");
			for (int i = 0, length = str.length; i < length; i++) {
				if (i < ADAPT_SOUND_EACH_SIDE_RESULT_LENGTH) {
					left[i] = Integer.parseInt(str[i]);
					Log.d(CLASSNAME, left[i] + ",");
				} else {
					right[i - ADAPT_SOUND_EACH_SIDE_RESULT_LENGTH] = Integer
							.parseInt(str[i]);
					Log.d(CLASSNAME, right[i - ADAPT_SOUND_EACH_SIDE_RESULT_LENGTH] + ",");
				}
			}
		}
		mAdaptSound.setGain(left, right);
	}

	private String getAnalyzedGain() {
		return android.provider.Settings.System.getString(
				mContext.getContentResolver(), SETTING_ADAPTSOUND_PARAMETERS);
	}

	public void activate(boolean isEnable) {
		mAdaptSound.setEnabled(isEnable);
	}

	public void prepare() {
		updateGain();
	}

	public void release() {
		mAdaptSound.release();
	}

	public static boolean isAlreadyDiagnosed(Context context) {
		return Settings.System.getInt(
				context.getContentResolver(), SETTING_ADAPTSOUND_DIAGNOSIS, 0) == 1;
	}

	public static boolean getAdaptSoundOn(Context context) {
		return Settings.System.getInt(
				context.getContentResolver(), SETTING_ADAPTSOUND_CHECKED, 0) == 1;
	}

	public static void setAdaptSoundOn(Context context, boolean bIschecked) {
		ContentResolver cr = context.getContentResolver();
		// Stored as 1 when checked and 0 otherwise, which matches the == 1 test in
		// getAdaptSoundOn.
		int param = (!bIschecked) ? 0 : 1;
		Settings.System.putInt(cr, SETTING_ADAPTSOUND_CHECKED, param);
	}
}
