/*
 * Loads four rounded-corner drawables, tints them with a dark- or light-theme color, and holds the
 * corner bitmask, size and bounds that CornerDrawableRenderer reads when drawing. The constructor
 * runs initDrawables, which reads the size, picks the color from ThemeUtil.isLightTheme and
 * applies one shared SRC_IN filter to all four drawables. setCorners validates and stores the
 * mask, and reloads the drawables if any is null.
 */
package app.corner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import res.ColorRes;
import res.DimenRes;
import res.DrawableRes;

public class CornerDrawableHelper {
    private final Context context;
    final Rect bounds;
    private final Resources resources;

    /**
     * One bit per corner; setCorners admits only values 0 to 15.
     */
    int cornerFlags;
    /**
     * Pixel edge length of each corner square; the -1 set in the constructor is replaced at once
     * by initDrawables.
     */
    int cornerSize;
    Drawable bottomLeftDrawable;
    Drawable bottomRightDrawable;
    Drawable topLeftDrawable;
    Drawable topRightDrawable;

    private int lastColor;
    private int filterColor;
    private int rawColor;
    private int themeColor;

    /**
     * When true, initDrawables mutates each drawable so its color filter is not shared with other
     * users of that resource; the constructor sets it false before initDrawables runs.
     */
    private boolean mutateDrawables;

    public CornerDrawableHelper(Context context) {
        this.mutateDrawables = false;
        this.cornerSize = -1;
        this.bounds = new Rect();
        this.context = context;
        this.resources = context.getResources();
        this.initDrawables();
    }

    private void initDrawables() {
        this.cornerSize = this.resources.getDimensionPixelSize(DimenRes.cornerRadius);
        boolean equals = !ThemeUtil.isLightTheme(this.context);
        final Resources.Theme theme = this.context.getTheme();
        if (this.mutateDrawables) {
            this.bottomLeftDrawable = this.resources.getDrawable(DrawableRes.cornerBottomLeft, theme).mutate();
            this.bottomRightDrawable = this.resources.getDrawable(DrawableRes.cornerBottomRight, theme).mutate();
            this.topLeftDrawable = this.resources.getDrawable(DrawableRes.cornerTopLeft, theme).mutate();
            this.topRightDrawable = this.resources.getDrawable(DrawableRes.cornerTopRight, theme).mutate();
        } else {
            this.bottomLeftDrawable = this.resources.getDrawable(DrawableRes.cornerBottomLeft, theme);
            this.bottomRightDrawable = this.resources.getDrawable(DrawableRes.cornerBottomRight, theme);
            this.topLeftDrawable = this.resources.getDrawable(DrawableRes.cornerTopLeft, theme);
            this.topRightDrawable = this.resources.getDrawable(DrawableRes.cornerTopRight, theme);
        }
        final int lastColor;
        if (equals) {
            lastColor = this.resources.getColor(ColorRes.roundedCornerColorDark);
        } else {
            lastColor = this.resources.getColor(ColorRes.roundedCornerColorLight);
        }
        this.lastColor = lastColor;
        this.themeColor = lastColor;
        this.rawColor = lastColor;
        this.filterColor = lastColor;
        // SRC_IN keeps each drawable's alpha shape and fills it with filterColor, so one filter
        // object tints all four corners alike.
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(this.filterColor, PorterDuff.Mode.SRC_IN);
        this.bottomLeftDrawable.setColorFilter(colorFilter);
        this.bottomRightDrawable.setColorFilter(colorFilter);
        this.topLeftDrawable.setColorFilter(colorFilter);
        this.topRightDrawable.setColorFilter(colorFilter);
    }

    public void setCorners(final int corners) {
        // Only the four low bits are valid corner flags
        if ((corners & 0xFFFFFFF0) != 0x0) {
            // For example, 9 passes, while 16 or any negative value sets a higher bit and is
            // rejected before cornerFlags changes.
            throw new IllegalArgumentException("Use wrong rounded corners to the param, corners = " + corners);
        }
        this.cornerFlags = corners;
        // Makes sure drawCorners can use all four drawables.
        if (this.bottomLeftDrawable == null || this.bottomRightDrawable == null || this.topLeftDrawable == null || this.topRightDrawable == null) {
            this.initDrawables();
        }
    }
}
