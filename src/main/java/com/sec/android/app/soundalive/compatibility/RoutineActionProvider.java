/*
 * Connects the app's two routine-settable audio options, tagged "dolby" and "eqpreset", to a
 * routine framework through the methods of BaseActionProvider. getCurrentParam captures the
 * current setting from PreferencesManager as a digit string, and getLabelParam turns a stored
 * param back into a readable label by its first character. isSupport hides a tag when
 * FeatureManager reports the feature is absent. onAct applies a param by inserting it into
 * SAContentProvider.contentUri under a tag-specific key.
 */
package com.sec.android.app.soundalive.compatibility;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.soundalive.R;

import routine.BaseActionProvider;

import app.core.AppContext;
import app.audio.FeatureManager;
import app.audio.PreferencesManager;

public class RoutineActionProvider extends BaseActionProvider {
    /**
     * Mode 5 means off; modes 0 to 3 give the "on" label joined by ": " to the mode name, so mode
     * 1 yields "On: Movie" in the current locale.
     */
    private String getDolbyAtmosModeString(int mode) {
        Context context = getContext();
        String label = "";

        if (mode == 5) {
            label = context.getString(R.string.IDS_ST_BUTTON_OFF_ABB_M_DISABLED);
        } else {
            String on = context.getString(R.string.IDS_ST_BUTTON_ON_ABB_M_ENABLED);
            if (mode == 0) {
                label = on + ": " + context.getString(R.string.DREAM_MUSIC_OPT_AUTO);
            } else if (mode == 1) {
                label = on + ": " + context.getString(R.string.DREAM_MUSIC_OPT_MOVIE);
            } else if (mode == 2) {
                label = on + ": " + context.getString(R.string.DREAM_MUSIC_OPT_MUSIC);
            } else if (mode != 3) {
                Log.e("RoutineActionProvider", "getDolbyAtmosModeString() : invalid dolby atmos mode, " + mode);
            } else {
                label = on + ": " + context.getString(R.string.DREAM_MUSIC_OPT_VOICE);
            }
        }
        return label;
    }

    /**
     * Presets 0 to 5 each map to one localized name; any other value is logged and returns the
     * empty string.
     */
    private String getEqualizerPresetString(int preset) {
        Context context = getContext();
        String label = "";

        if (preset == 0) {
            return context.getString(R.string.IDS_MUSIC_BODY_NORMAL_M_SOUNDEFFECT);
        }
        if (preset == 1) {
            return context.getString(R.string.IDS_MUSIC_BODY_POP);
        }
        if (preset == 2) {
            return context.getString(R.string.IDS_MP_BODY_SOUNDEFFECT_CLASSIC);
        }
        if (preset == 3) {
            return context.getString(R.string.IDS_MUSIC_BODY_SOUNDEFFECTS_JAZZ);
        }
        if (preset == 4) {
            return context.getString(R.string.IDS_MUSIC_BODY_ROCK_M_SOUNDEFFECT);
        }
        if (preset != 5) {
            Log.e("RoutineActionProvider", "getEqualizerPresetString() : invalid equalizer preset, " + preset);
        } else {
            label = context.getString(R.string.IDS_MUSIC_OPT_CUSTOM_M_SETTINGS);
        }
        return label;
    }

    /**
     * Each value is appended by Integer.toString with no separator, so the result has eight
     * characters only while every value is a single digit.
     */
    @Override
    public String getCurrentParam(String tag) {
        String previousParam = "";
        int i = 0;
        // The param is the first eight values of the current setting, concatenated.
        if (!tag.equals("dolby")) {
            if (!tag.equals("eqpreset")) {
                Log.e("RoutineActionProvider", "getCurrentParam() : invalid tag, " + tag);
            } else {
                while (i < 8) {
                    previousParam = previousParam + Integer.toString(PreferencesManager.getInstance(getContext()).getListIndex(i));
                    i++;
                }
            }
        } else {
            while (i < 8) {
                previousParam = previousParam + Integer.toString(PreferencesManager.getInstance(getContext()).getDolby(i));
                i++;
            }
        }
        Log.i("RoutineActionProvider", "getCurrentParam() : tag is " + tag + ", previous param is " + previousParam);
        return previousParam;
    }

    /**
     * Only the first character of param is parsed, so "20000000" with tag "dolby" gives the Music
     * label. A non-digit first character makes Integer.parseInt throw NumberFormatException.
     */
    @Override
    public String getLabelParam(String tag, String param, boolean isNegative) {
        Log.i("RoutineActionProvider", "getLabelParam() : tag is " + tag + ", param is " + param + ", isNegative is " + isNegative);
        if (TextUtils.isEmpty(param)) {
            Log.e("RoutineActionProvider", "getLabelParam() : param is null or empty");
            return "";
        }
        if (!tag.equals("dolby")) {
            if (!tag.equals("eqpreset")) {
                Log.e("RoutineActionProvider", "getLabelParam() : invalid tag, " + tag);
                return "";
            }
            return getEqualizerPresetString(Integer.parseInt(param.substring(0, 1)));
        }
        return getDolbyAtmosModeString(Integer.parseInt(param.substring(0, 1)));
    }

    /**
     * Returns -1 when the device lacks the tag's feature; supported tags and unknown tags both
     * defer to the base class result.
     */
    @Override
    public int isSupport(String tag) {
        if (!tag.equals("dolby")) {
            if (!tag.equals("eqpreset")) {
                return super.isSupport(tag);
            }
            if (!FeatureManager.getInstance().isEqualizerCustomSupported()) {
                Log.i("RoutineActionProvider", "isSupport() : " + tag + " is not supported");
                return -1;
            }
        } else if (!FeatureManager.getInstance().isSupportDolbyAtmos()) {
            Log.i("RoutineActionProvider", "isSupport() : " + tag + " is not supported");
            return -1;
        }
        return super.isSupport(tag);
    }

    /**
     * The param string is stored whole, not split into its eight digits.
     */
    @Override
    public int onAct(String tag, String param, boolean isNegative) {
        Log.i("RoutineActionProvider", "onAct() : tag is " + tag + ", param is " + param + ", isNegative is " + isNegative);
        Context context = getContext();
        if (param != null) {
            ContentValues contentValues = new ContentValues();
            if (tag.equals("dolby")) {
                contentValues.put("WELNETIX_ROUTINE_DOLBY_ATMOS_LEVEL", param);
            } else if (tag.equals("eqpreset")) {
                contentValues.put("WELNETIX_ROUTINE_EQUALIZER_PRESET_INDEX", param);
            } else {
                Log.e("RoutineActionProvider", "onAct() : invalid tag, " + tag);
            }
            // This insert runs for every non-null param, even after an unknown tag is logged, and
            // then carries empty values.
            context.getContentResolver().insert(SAContentProvider.contentUri, contentValues);
        } else {
            Log.e("RoutineActionProvider", "onAct() : param is null");
        }
        // Returns 1 on every path, including a null param or an unknown tag.
        return 1;
    }

    @Override
    public boolean onCreate() {
        if (AppContext.getApplication() == null) {
            Log.i("RoutineActionProvider", "onCreate() : application context is null, so use context of this");
            // Runs only when no application is set yet, and the cast requires getContext() to be
            // an Application instance, otherwise it throws ClassCastException.
            AppContext.setApplication((Application) getContext());
        }
        return super.onCreate();
    }
}
