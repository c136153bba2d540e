/*
 * Wraps a context for a view in the style named by materialThemeOverlay, which is resolved through
 * the view's attributes, defStyleAttr and defStyleRes. The view's own theme attribute is then
 * layered over that style. The original context is returned when no overlay is set or when the
 * context already wraps that exact style.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

/**
 * Helper class for create ContextThemeWrapper
 * which applies theme from attribute.
 */
public class ThemedContextHelper {
    private static final int[] themeAttrs = new int[]{android.R.attr.theme, R.attr.theme};
    private static final int[] styleAttrs = new int[]{R.attr.materialThemeOverlay};

    private static int getThemeResourceId(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, themeAttrs);
        final int theme = a.getResourceId(0, 0);
        final int inAppTheme = a.getResourceId(1, 0);
        // Recycled before returning, because TypedArray instances are pooled and must not be used
        // after recycle.
        a.recycle();

        // android:theme wins over the app's theme attribute. For example (0, X) gives X, and (A,
        // X) gives A.
        return theme == 0 ? inAppTheme : theme;
    }

    private static int getStyleResourceId(Context context,
                                          AttributeSet attrs,
                                          int defStyleAttr,
                                          int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                styleAttrs,
                defStyleAttr,
                defStyleRes);

        final int style = a.getResourceId(0, 0);

        a.recycle();

        return style;
    }

    public static Context createThemedContext(Context context,
                                              AttributeSet attrs,
                                              int defStyleAttr,
                                              int defStyleRes) {
        int style = getStyleResourceId(context, attrs, defStyleAttr, defStyleRes);

        // Prevents stacking the same overlay again when the context is already a wrapper with that
        // theme resource.
        boolean isSameStyle = context instanceof ContextThemeWrapper &&
                ((ContextThemeWrapper) context).getThemeResId() == style;

        if (style != 0 && !isSameStyle) {
            ContextThemeWrapper themedContext = new ContextThemeWrapper(context, style);

            int theme = getThemeResourceId(context, attrs);
            if (theme != 0) {
                // force is true, so values from the view's theme override those set by the overlay
                // style.
                themedContext.getTheme().applyStyle(theme, true);
            }

            return themedContext;
        } else {
            return context;
        }
    }
}
