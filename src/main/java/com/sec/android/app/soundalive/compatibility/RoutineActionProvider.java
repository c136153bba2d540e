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
     * Mode 5 means off; 0 to 3 give the "on" string joined by ": " to the mode name, so 1 gives
     * the on text, ": ", then the movie text. Any other value is logged and returns an empty
     * string.
     */
    private String getDolbyAtmosModeString(int i) {
        StringBuilder sb;
        Context context = getContext();
        String str = "";

        if (i == 5) {
            str = context.getString(R.string.IDS_ST_BUTTON_OFF_ABB_M_DISABLED);
        } else {
            String string = context.getString(R.string.IDS_ST_BUTTON_ON_ABB_M_ENABLED);
            if (i == 0) {
                sb = new StringBuilder();
                sb.append(string);
                string = ": ";
                sb.append(string);
                sb.append(context.getString(R.string.DREAM_MUSIC_OPT_AUTO));
                str = sb.toString();
            } else if (i == 1) {
                sb = new StringBuilder();
                sb.append(string);
                string = ": ";
                sb.append(string);
                sb.append(context.getString(R.string.DREAM_MUSIC_OPT_MOVIE));
                str = sb.toString();
            } else if (i == 2) {
                sb = new StringBuilder();
                sb.append(string);
                string = ": ";
                sb.append(string);
                sb.append(context.getString(R.string.DREAM_MUSIC_OPT_MUSIC));
                str = sb.toString();
            } else if (i != 3) {
                Log.e("RoutineActionProvider", "getDolbyAtmosModeString() : invalid dolby atmos mode, " + i);
            } else {
                sb = new StringBuilder();
                sb.append(string);
                string = ": ";
                sb.append(string);
                sb.append(context.getString(R.string.DREAM_MUSIC_OPT_VOICE));
                str = sb.toString();
            }
        }
        return str;
    }

    /**
     * Presets 0 to 5 map to a name; any other index is logged and returns an empty string.
     */
    private String getEqualizerPresetString(int i) {
        Context context = getContext();
        String str = "";

        if (i == 0) {
            return context.getString(R.string.IDS_MUSIC_BODY_NORMAL_M_SOUNDEFFECT);
        }
        if (i == 1) {
            return context.getString(R.string.IDS_MUSIC_BODY_POP);
        }
        if (i == 2) {
            return context.getString(R.string.IDS_MP_BODY_SOUNDEFFECT_CLASSIC);
        }
        if (i == 3) {
            return context.getString(R.string.IDS_MUSIC_BODY_SOUNDEFFECTS_JAZZ);
        }
        if (i == 4) {
            return context.getString(R.string.IDS_MUSIC_BODY_ROCK_M_SOUNDEFFECT);
        }
        if (i != 5) {
            Log.e("RoutineActionProvider", "getEqualizerPresetString() : invalid equalizer preset, " + i);
        } else {
            str = context.getString(R.string.IDS_MUSIC_OPT_CUSTOM_M_SETTINGS);
        }
        return str;
    }

    @Override
    public String getCurrentParam(String str) {
        str.hashCode();
        String str2 = "";
        int i = 0;
        // The param is the first eight values of the current setting, concatenated.
        if (!str.equals("dolby")) {
            if (!str.equals("eqpreset")) {
                Log.e("RoutineActionProvider", "getCurrentParam() : invalid tag, " + str);
            } else {
                // Each index is appended with Integer.toString and no separator, so getLabelParam
                // can read the first value back only while it stays a single digit.
                while (i < 8) {
                    str2 = str2 + Integer.toString(PreferencesManager.getInstance(getContext()).getListIndex(i));
                    i++;
                }
            }
        } else {
            while (i < 8) {
                str2 = str2 + Integer.toString(PreferencesManager.getInstance(getContext()).getDolby(i));
                i++;
            }
        }
        Log.i("RoutineActionProvider", "getCurrentParam() : tag is " + str + ", previous param is " + str2);
        return str2;
    }

    @Override
    public String getLabelParam(String str, String str2, boolean z) {
        Log.i("RoutineActionProvider", "getLabelParam() : tag is " + str + ", param is " + str2 + ", isNegative is " + z);
        // An empty label is returned for a null or empty param, before the tag is checked.
        if (TextUtils.isEmpty(str2)) {
            Log.e("RoutineActionProvider", "getLabelParam() : param is null or empty");
            return "";
        }
        str.hashCode();
        if (!str.equals("dolby")) {
            if (!str.equals("eqpreset")) {
                Log.e("RoutineActionProvider", "getLabelParam() : invalid tag, " + str);
                return "";
            }
            // Only the first character of the param is parsed, so it must be a digit; "30000000"
            // yields preset 3. Anything else in that position makes parseInt throw.
            return getEqualizerPresetString(Integer.parseInt(str2.substring(0, 1)));
        }
        return getDolbyAtmosModeString(Integer.parseInt(str2.substring(0, 1)));
    }

    /**
     * Returns -1 when the device lacks the feature for a known tag; other tags are left to the
     * base class.
     */
    @Override
    public int isSupport(String str) {
        str.hashCode();
        if (!str.equals("dolby")) {
            if (!str.equals("eqpreset")) {
                return super.isSupport(str);
            }
            if (!FeatureManager.getInstance().isEqualizerCustomSupported()) {
                StringBuilder sb = new StringBuilder();
                sb.append("isSupport() : ");
                sb.append(str);
                sb.append(" is not supported");
                Log.i("RoutineActionProvider", sb.toString());
                return -1;
            }
        } else if (!FeatureManager.getInstance().isSupportDolbyAtmos()) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("isSupport() : ");
            sb2.append(str);
            sb2.append(" is not supported");
            Log.i("RoutineActionProvider", sb2.toString());
            return -1;
        }
        return super.isSupport(str);
    }

    @Override
    public int onAct(String str, String str2, boolean z) {
        Log.i("RoutineActionProvider", "onAct() : tag is " + str + ", param is " + str2 + ", isNegative is " + z);
        Context context = getContext();
        // A null param is logged and nothing is inserted, yet 1 is still returned.
        if (str2 != null) {
            ContentValues contentValues = new ContentValues();
            str.hashCode();
            String str3;
            if (str.equals("dolby")) {
                str3 = "WELNETIX_ROUTINE_DOLBY_ATMOS_LEVEL";
                // The whole param string is stored, not only its first value.
                contentValues.put(str3, str2);
            } else if (str.equals("eqpreset")) {
                str3 = "WELNETIX_ROUTINE_EQUALIZER_PRESET_INDEX";
                contentValues.put(str3, str2);
            } else {
                Log.e("RoutineActionProvider", "onAct() : invalid tag, " + str);
            }
            context.getContentResolver().insert(SAContentProvider.contentUri, contentValues);
        } else {
            Log.e("RoutineActionProvider", "onAct() : param is null");
        }
        return 1;
    }

    @Override
    public boolean onCreate() {
        // This has to run before super.onCreate() so that later uses of AppContext find an
        // application. The cast requires the provider's context to be the Application instance.
        if (AppContext.getApplication() == null) {
            Log.i("RoutineActionProvider", "onCreate() : application context is null, so use context of this");
            AppContext.setApplication((Application) getContext());
        }
        return super.onCreate();
    }
}
