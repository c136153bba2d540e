/*
 * Screen and window layout helpers built around one shared flag, multiPaneShowing.
 * isShowingMultiPaneLayout sets the flag from the 'from_settings' extra and the real display
 * width. disableExtendedAppBar reads it once when attaching its behavior and again on every drag
 * check, so the flag should be set before the app bar is configured. setWeightsOfViews and
 * hideStatusBarIfNecessary take the multi-pane decision as a parameter and combine it with the
 * current Configuration, the forced display settings and the tablet build property. Pixel/dp
 * conversion uses densityDpi / 160 from the application's display metrics.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SemSystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.core.AppContext;

import com.google.android.material.appbar.AppBarLayout;
import com.sec.android.app.soundalive.ui.DisableableAppBarLayoutBehavior;

import java.util.Locale;

public class ScreenUtil {
    private static final String TAG = "ScreenUtil";

    /**
     * Codes returned by getScreenOrientation; 0 there means the orientation could not be read.
     */
    private static final int PORTRAIT = 1;
    private static final int LANDSCAPE = 2;

    /**
     * Starts false and is set only by isShowingMultiPaneLayout. It keeps its last value until that
     * method runs again, so readers see the most recent decision.
     */
    private static boolean multiPaneShowing = false;

    static boolean isMultiPaneLayoutShowing() {
        return multiPaneShowing;
    }

    /**
     * Anchors a popover window at the bottom and shifts it left by an amount derived from the
     * screen width. Example: 360 dp at 480 dpi is 1080 px. 1080 * 100 / 55 is 1963 in integer
     * division, and 1963 / 4.45 is about 441.1, truncated to 441, so params.x becomes -441.
     */
    public static void positionPopoverWindow(final Window window) {
        android.app.Application context = AppContext.getApplication();
        if (context == null) {
            Log.e(TAG, "convertPixelToDP() : context is null");
            return;
        }

        Configuration config = context.getResources().getConfiguration();
        int widthInPx = convertDpToPixel(config.screenWidthDp);

        int offset = (int) (widthInPx * 100 / 55 / 4.45F);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = offset * -1;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * getRealMetrics reports the full display size, including system decorations, which is
     * converted to dp and the width returned. A null display gives -1. The height is converted
     * only for the log.
     */
    private static int calculateScreenWidth(Display display) {
        if (display == null) {
            Log.e(TAG, "calculateScreenWidth() : display is null");
            return -1;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);

        int realWidthPixel = displayMetrics.widthPixels;
        int realHeightPixel = displayMetrics.heightPixels;

        int realWidthDp = convertPixelToDp(realWidthPixel);
        int realHeightDp = convertPixelToDp(realHeightPixel);

        Log.i(TAG, "calculateScreenWidth() : width is " + realWidthDp + ", height is " + realHeightDp);

        return realWidthDp;
    }

    private static int convertDpToPixel(int dp) {
        android.app.Application context = AppContext.getApplication();

        if (context == null) {
            Log.e(TAG, "convertDPToPixel() : context is null");
            return -1;
        }

        // densityDpi / 160 is the dp scale factor. At 480 dpi it is 3.0, so 360 dp rounds to 1080
        // px. Without an application context the result is -1.
        float density = context.getResources().getDisplayMetrics().densityDpi / 160F;
        int pixel = Math.round(density * dp);

        Log.i(TAG, "convertDPToPixel() : dp is " + dp + ", pixel is " + pixel);

        return pixel;
    }

    private static int convertPixelToDp(float pixel) {
        android.app.Application context = AppContext.getApplication();

        if (context == null) {
            Log.e(TAG, "convertPixelToDP() : context is null");
            return -1;
        }

        float density = context.getResources().getDisplayMetrics().densityDpi / 160F;
        // Truncates rather than rounds: 1081 px at a factor of 3.0 gives 360.33, returned as 360.
        int dp = (int) (pixel / density);

        Log.i(TAG, "convertPixelToDP() : pixel is " + pixel + ", dp is " + dp);

        return dp;
    }

    /**
     * Replaces the app bar's CoordinatorLayout behavior with a DisableableAppBarLayoutBehavior.
     * The layout params must be CoordinatorLayout.LayoutParams, and that cast runs outside the try
     * block.
     */
    public static void disableExtendedAppBar(final AppBarLayout appBarLayout) {
        if (appBarLayout == null) {
            Log.e(TAG, "disableExtendedAppBar() : app bar layout is null");
            return;
        }

        DisableableAppBarLayoutBehavior behavior = new DisableableAppBarLayoutBehavior();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.setBehavior(behavior);
        try {
            // canDrag reads the flag at drag time, so a later isShowingMultiPaneLayout result
            // changes dragging, while setEnabled below takes the value only once.
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return !isMultiPaneLayoutShowing();
                }
            });
            behavior.setEnabled(!multiPaneShowing);
        } catch (Exception e) {
            Log.e(TAG, "disableExtendedAppBar() : exception has occurred, " + e.toString());
        }
    }

    /**
     * Maps Configuration.orientation to PORTRAIT or LANDSCAPE. A missing context or configuration,
     * or any other value such as ORIENTATION_UNDEFINED, yields 0.
     */
    private static int getScreenOrientation() {
        final Context context = AppContext.getApplication();
        if (context == null) {
            Log.e(TAG, "getScreenOrientation() : context is null");
            return 0;
        }

        Configuration configuration = context.getResources().getConfiguration();
        if (configuration == null) {
            Log.e(TAG, "getScreenOrientation() : configuration is null");
            return 0;
        }

        int orientation = configuration.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return (PORTRAIT);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return (LANDSCAPE);
        } else {
            Log.e(TAG, "getScreenOrientation() : undefined orientation type, " + orientation);
            return 0;
        }
    }

    public static void hideStatusBarIfNecessary(Window window, boolean multiPaneLayout) {
        if (window == null) {
            Log.e(TAG, "hideStatusBarIfNecessary() : window is null");
            return;
        }

        WindowInsetsController controller = window.getInsetsController();
        if (controller == null) {
            Log.e(TAG, "hideStatusBarIfNecessary() : window insets controller is null");
            return;
        }

        // The status bar is hidden only on a non-tablet build, in landscape, without the
        // multi-pane layout. An orientation code of 0 counts as not landscape, so the bar is
        // shown.
        if (isTabletMode() || getScreenOrientation() != LANDSCAPE || multiPaneLayout) {
            controller.show(WindowInsets.Type.statusBars());
        } else {
            controller.hide(WindowInsets.Type.statusBars());
            Log.i(TAG, "hideStatusBarIfNecessary() : hide status bars");
        }
    }

    /**
     * A non-null 'display_size_forced' global setting returns false at once. Otherwise the
     * 'display_density_forced' secure value decides, with at most 485 giving true: 420 returns
     * true and 560 returns false.
     */
    private static boolean isForcedDisplayMode() {
        Context context = AppContext.getApplication();
        if (context == null) {
            Log.e(TAG, "isForcedDisplayMode() : context is null");
            return false;
        }

        final String OFFICIAL_DENSITY_VALUE = "display_size_forced";
        final String CURRENT_DENSITY_VALUE = "display_density_forced";

        String key = OFFICIAL_DENSITY_VALUE;
        String formattedDensity = Settings.Global.getString(context.getContentResolver(), key);
        Log.i(TAG, "isForcedDisplayMode() : forced display size is " + formattedDensity);
        if (formattedDensity == null) {
            key = CURRENT_DENSITY_VALUE;
        } else {
            return false;
        }

        final int notSetValue = -1;
        final int maxSmallestWidth = 485;

        int currentDensity = notSetValue;
        try {
            currentDensity = Settings.Secure.getInt(context.getContentResolver(), key);
        } catch (Exception e) {
            Log.i(TAG, "isForcedDisplayMode() : exception has occurred, " + e.toString());
        }
        Log.i(TAG, "isForcedDisplayMode() : current density is " + currentDensity);

        if (currentDensity <= maxSmallestWidth) {
            Log.i(TAG, "isForcedDisplayMode() : forced display mode");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the directionality of the first character of the default locale's display name. The
     * values 1 and 2 are Character.DIRECTIONALITY_RIGHT_TO_LEFT and
     * DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC.
     */
    public static boolean isRtlLocale() {
        final byte rightToLeft = 1;
        final byte rightToLeftArabic = 2;
        final char firstCharacter = 0;

        String s = Locale.getDefault().getDisplayName();
        byte charDirectionality = Character.getDirectionality(s.charAt(firstCharacter));

        return charDirectionality == rightToLeftArabic || charDirectionality == rightToLeft;
    }

    /**
     * Sets multiPaneShowing and returns it. The flag is true only when the 'from_settings' extra
     * is true and the real display width is at least 589 dp; a width of -1 from a missing display
     * gives false. A null activity returns false and leaves the flag unchanged.
     */
    public static boolean isShowingMultiPaneLayout(Activity activity) {
        if (activity == null) {
            Log.e(TAG, "isShowingMultiPaneLayout() : activity is null");
            return false;
        }

        final String KEY_FROM_SETTINGS = "from_settings";
        boolean fromSettings = activity.getIntent().getBooleanExtra(KEY_FROM_SETTINGS, false);
        Log.i(TAG, "isShowingMultiPaneLayout() : called as popover is " + fromSettings);

        final int popoverWidthMinimum = 589;
        if (fromSettings && ScreenUtil.calculateScreenWidth(activity.getDisplay()) >= popoverWidthMinimum) {
            multiPaneShowing = true;
        } else {
            multiPaneShowing = false;
        }

        Log.i(TAG, "isShowingMultiPaneLayout() : showing multi pane layout is " + multiPaneShowing);
        return multiPaneShowing;
    }

    private static boolean isTabletMode() {
        final String BUILD_CHARACTERISTICS_PROPERTY_KEY = "ro.build.characteristics";
        try {
            // An empty property, or any exception while reading it, gives false. Otherwise the
            // build counts as a tablet when 'tablet' appears anywhere in
            // 'ro.build.characteristics'.
            String characteristics = SemSystemProperties.get(BUILD_CHARACTERISTICS_PROPERTY_KEY);
            if (TextUtils.isEmpty(characteristics)) {
                Log.e(TAG, "isTabletMode() : build characteristics is null or empty");
                return false;
            }

            final String TABLET_TYPE = "tablet";
            return characteristics.contains(TABLET_TYPE);
        } catch (Exception e) {
            Log.e(TAG, "isTabletMode() : can't get build  characteristics, " + e.toString());
        }

        return false;
    }

    /**
     * Gives each view width 0 and a weight, so their LinearLayout parent divides its width as
     * leftWeight for leftView and leftMargin each for middleView and rightView, totalling 100.
     * Nothing changes unless multiPaneLayout is true or isForcedDisplayMode() returns true. All
     * three views and the context must be non-null, or the method only logs.
     */
    public static void setWeightsOfViews(boolean multiPaneLayout, View leftView, View middleView, View rightView) {
        boolean isDisplaySizeChanged = isForcedDisplayMode();
        if (multiPaneLayout || isDisplaySizeChanged) {

            if (leftView == null || middleView == null || rightView == null) {
                Log.e(TAG, "setWeightsOfViews() : some resources are null");
                return;
            }

            Context context = AppContext.getApplication();
            if (context == null) {
                Log.e(TAG, "setWeightsOfViews() : context is null");
                return;
            }

            Configuration config = context.getResources().getConfiguration();
            int realScreenWidthDp = config.screenWidthDp;
            int realScreenHeightDp = config.screenHeightDp;

            Log.i(TAG, "setWeightsOfViews() : screen width is " + realScreenWidthDp + ", height is " + realScreenHeightDp);

            final float FULL = 100;
            final float EFFECT_PANEL_WIDTH_IN_BIG_SCREEN_PX = 840;
            final float HEIGHT_TRESHOLD_DP = 411;
            final float MULTI_PANE_WIDTH_MIN_THRESHOLD_DP = 588;
            final float MULTI_PANE_WIDTH_MAX_THRESHOLD_DP = 960;

            float leftWeight = FULL;
            float leftMargin = 0;
            // Widths from 588 dp up to under 960 dp with a height over 411 dp get 7 / 86 / 7. At
            // 411 dp or less in height, or under 588 dp in width, the left view keeps 100 and both
            // margins stay 0.
            if (realScreenWidthDp >= MULTI_PANE_WIDTH_MIN_THRESHOLD_DP && realScreenWidthDp < MULTI_PANE_WIDTH_MAX_THRESHOLD_DP) {
                if (realScreenHeightDp > HEIGHT_TRESHOLD_DP) {
                    leftMargin = 7;
                    leftWeight = 86;
                }
            } else if (realScreenWidthDp >= MULTI_PANE_WIDTH_MAX_THRESHOLD_DP) {
                // The left view takes 840 / width of the total, rounded to two decimals, and the
                // rest is split evenly. Example: 1200 dp gives 70 and margins of 15, while 1280 dp
                // gives 65.625, rounded to 65.63, with margins of 17.185.
                double widthRatio = (double) EFFECT_PANEL_WIDTH_IN_BIG_SCREEN_PX / realScreenWidthDp;
                leftWeight = (float) (Math.round((float) (widthRatio * FULL) * 100.0) / 100.0);
                leftMargin = (FULL - leftWeight) / 2;
            }
            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, leftWeight);
            // The same params object goes to both middleView and rightView, so they always get
            // equal weight.
            LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, leftMargin);

            leftView.setLayoutParams(leftParams);
            middleView.setLayoutParams(rightParams);
            rightView.setLayoutParams(rightParams);
        } else {
            Log.i(TAG, "setWeightsOfViews() : skip process");
        }
    }
}
