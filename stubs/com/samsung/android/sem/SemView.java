package com.samsung.android.sem;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Stand-in for the vendor's View members semSetRoundedCorners and semSetRoundedCornerColor. */
public final class SemView {
    private SemView() {
    }

    /** Rounds the view's outline (the corner mask is not told apart here). */
    public static void semSetRoundedCorners(View view, int corners) {
        final float radius = 26 * view.getResources().getDisplayMetrics().density;
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), corners == 0 ? 0 : radius);
            }
        });
        view.setClipToOutline(corners != 0);
    }

    /** The colour behind the rounded corners is the window's background: nothing to paint here. */
    public static void semSetRoundedCornerColor(View view, int corners, int color) {
    }
}
