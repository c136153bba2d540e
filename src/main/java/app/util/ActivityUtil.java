/*
 * Static helpers for the app's screens. highlightSettingsItem and isCalledFromSettingsSearch both
 * read the ':settings:fragment_args_key' intent extra and share the six KEY_SEARCH_ values: the
 * first maps a key to a layout and animates it, and the second only checks the key. The other
 * methods stand alone: scrolling a view into sight, opening the audio effect panel, reading the
 * night-mode bits, rounding corners and enabling change animations.
 */
package app.util;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.audiofx.AudioEffect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.core.AppContext;
import com.samsung.android.sem.SemView;

import com.sec.android.app.soundalive.R;

public class ActivityUtil {
    private static final String TAG = "ActivityUtil";

    /**
     * Every key here must appear in both switches below. Otherwise a key could be accepted by
     * isCalledFromSettingsSearch but never highlighted, or the reverse.
     */
    private static final String KEY_SEARCH_EQUALIZER = "key_equalizer";
    private static final String KEY_SEARCH_UHQ_UPSCALER = "key_uhq_upscaler";
    private static final String KEY_SEARCH_DOLBY_ATMOS = "key_dolby_atmos";
    private static final String KEY_SEARCH_DOLBY_ATMOS_FOR_GAMING = "key_dolby_atmos_for_gaming";
    private static final String KEY_SEARCH_ADAPT_SOUND = "key_adapt_sound";
    private static final String KEY_SEARCH_KARAOKE_MODE = "key_karaoke_mode";

    /**
     * All three delays count from the same moment in highlightSettingsItem: the scroll runs at 400
     * ms, the press at 600 ms and the release 1 ms after the press.
     */
    private static final long REQUEST_RECTANGLE_ON_SCREEN_DELAY_TIME = 400L;
    private static final long SET_PRESSED_TRUE_TIME = 600L;
    private static final long SET_PRESSED_FALSE_TIME = 1L;

    /**
     * Finds the layout for the search key, centres its background hotspot, then posts a delayed
     * scroll and a delayed press/release on the main looper. An unknown key or a missing view is
     * logged, and nothing is posted.
     */
    public static void highlightSettingsItem(Activity activity) {
        final View view;
        String key = activity.getIntent().getStringExtra(":settings:fragment_args_key");
        switch (key) {
            case KEY_SEARCH_EQUALIZER:
                view = activity.findViewById(R.id.layout_equalizer);
                break;
            case KEY_SEARCH_UHQ_UPSCALER:
                view = activity.findViewById(R.id.layout_uhq_upscaler);
                break;
            case KEY_SEARCH_DOLBY_ATMOS:
                view = activity.findViewById(R.id.layout_dolby_atmos);
                break;
            case KEY_SEARCH_DOLBY_ATMOS_FOR_GAMING:
                view = activity.findViewById(R.id.layout_dolby_atmos_for_gaming);
                break;
            case KEY_SEARCH_ADAPT_SOUND:
                view = activity.findViewById(R.id.layout_adaptsound_detail);
                break;
            case KEY_SEARCH_KARAOKE_MODE:
                view = activity.findViewById(R.id.layout_karaoke_mode);
                break;
            default:
                Log.e(TAG, "applyHighlightEffect() : invalid searching key, " + key);
                return;
        }

        if (view == null) {
            Log.i(TAG, "applyHighlightEffect() view is null");
            return;
        }

        // Centring the hotspot makes a ripple-style pressed background spread from the middle of
        // the row rather than from the last touch point.
        if (view.getBackground() != null) {
            final int x = view.getWidth() / 2;
            final int y = view.getHeight() / 2;
            view.getBackground().setHotspot(x, y);
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestRectOnScreen(view);
            }
        }, REQUEST_RECTANGLE_ON_SCREEN_DELAY_TIME);

        // The press comes 200 ms after the scroll request, so the row is already on screen when
        // its pressed state draws. Setting pressed to true and then false shows the pressed
        // background and lets it fade back.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setPressed(true); // briefly pressed to show the highlight
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setPressed(false);
                    }
                }, SET_PRESSED_FALSE_TIME);
            }
        }, SET_PRESSED_TRUE_TIME);
    }

    /**
     * The rectangle is in the view's own coordinates and covers the whole view. Passing false for
     * immediate lets the parents scroll smoothly.
     */
    public static void requestRectOnScreen(View view) {
        int x = 0;
        int y = 0;
        Rect rect = new Rect(x, y, view.getWidth(), view.getHeight());
        view.requestRectangleOnScreen(rect, false);
    }

    /**
     * Does nothing on first launch. Otherwise it starts the platform audio effect control panel
     * from the application context, which needs FLAG_ACTIVITY_NEW_TASK because the caller is not
     * an Activity.
     */
    public static void openAudioEffectPanel(boolean firstLaunch) {
        if (firstLaunch) {
            return;
        }
        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getApplication().startActivity(intent);
    }

    /**
     * Returns true only for one of the six KEY_SEARCH_ values. A null activity, a missing or empty
     * extra, or any other value gives false.
     */
    public static boolean isCalledFromSettingsSearch(Activity activity) {
        if (activity == null) {
            Log.e(TAG, "isCalledFromSettingsSearch() : activity is null");
            return false;
        }

        final String KEY_SETTINGS_ARGS = ":settings:fragment_args_key";
        String key = activity.getIntent().getStringExtra(KEY_SETTINGS_ARGS);
        if (TextUtils.isEmpty(key)) {
            Log.i(TAG, "isCalledFromSettingsSearch() : searching key is null or empty");
            return false;
        }

        switch (key) {
            case KEY_SEARCH_EQUALIZER:
            case KEY_SEARCH_UHQ_UPSCALER:
            case KEY_SEARCH_DOLBY_ATMOS:
            case KEY_SEARCH_DOLBY_ATMOS_FOR_GAMING:
            case KEY_SEARCH_ADAPT_SOUND:
            case KEY_SEARCH_KARAOKE_MODE:
                Log.i(TAG, "isCalledFromSettingsSearch() : searching key is " + key);
                return true;
            default:
                Log.e(TAG, "isCalledFromSettingsSearch() : invalid searching key, " + key);
                return false;
        }
    }

    public static boolean isNightMode() {
        // Only UI_MODE_NIGHT_NO counts as day, so both UI_MODE_NIGHT_YES and
        // UI_MODE_NIGHT_UNDEFINED return true.
        if ((AppContext.getApplication().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            Log.i(TAG, "isNightMode() : it is daylight mode");
            return false;
        } else {
            Log.i(TAG, "isNightMode() : it is night mode");
            return true;
        }
    }

    /** Rounds the view's corners over the window background, as the detail screens do. */
    public static void applyBackground(View view) {
        SemView.semSetRoundedCorners(view, 15);
        SemView.semSetRoundedCornerColor(view, 15, view.getContext().getColor(R.color.window_background_color));
    }

    /**
     * The view must be a ViewGroup or the cast throws ClassCastException. A null view casts to
     * null and is only logged.
     */
    public static void setLayoutAnimation(View view) {
        final ViewGroup vg = (ViewGroup) view;
        if (vg == null) {
            Log.e(TAG, "setLayoutAnimation() : view group is null");
            return;
        }

        LayoutTransition layoutTransition = new LayoutTransition();
        // CHANGING is off by default in LayoutTransition. Enabling it also animates children that
        // move or resize, not only ones added or removed.
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        vg.setLayoutTransition(layoutTransition);
    }
}
