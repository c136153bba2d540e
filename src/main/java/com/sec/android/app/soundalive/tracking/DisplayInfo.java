/*
 * Reports the screen's width and height in pixels from the context's display metrics. getInstance
 * builds a new object holding the given context on every call, so nothing is shared between
 * instances.
 */
package com.sec.android.app.soundalive.tracking;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/** The screen's size in pixels. */
public final class DisplayInfo {
    private final Context context;

    private DisplayInfo(Context context) {
        this.context = context;
    }

    public static DisplayInfo getInstance(Context context) {
        return new DisplayInfo(context);
    }

    public Point getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
