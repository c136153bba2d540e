package com.samsung.android.sem;

import android.graphics.Rect;
import android.widget.SeekBar;

import androidx.appcompat.widget.SeslSeekBar;

/**
 * Stand-in for the vendor's SeekBar members semSetMode (3 = vertical), semSetFluidEnabled and the
 * thumb's place (getThumbCentralX/Y, getThumbHeight, in the bar's own coordinates as it is shown).
 */
public final class SemSeekBar {
    private SemSeekBar() {
    }

    public static void semSetMode(SeekBar seekBar, int mode) {
        if (seekBar instanceof SeslSeekBar) {
            ((SeslSeekBar) seekBar).setMode(mode);
        } else {
            seekBar.setRotation(mode == SeslSeekBar.MODE_VERTICAL ? 270 : 0);
        }
    }

    /** Fluid (animated) thumb movement: the thumb here moves straight to its place. */
    public static void semSetFluidEnabled(SeekBar seekBar, boolean enabled) {
    }

    public static int getThumbCentralX(SeekBar seekBar) {
        return Math.round(thumbCentre(seekBar)[0]);
    }

    public static int getThumbCentralY(SeekBar seekBar) {
        return Math.round(thumbCentre(seekBar)[1]);
    }

    public static int getThumbHeight(SeekBar seekBar) {
        return seekBar.getThumb().getBounds().height();
    }

    private static float[] thumbCentre(SeekBar seekBar) {
        Rect bounds = seekBar.getThumb().getBounds();
        float along = bounds.exactCenterX() + seekBar.getPaddingLeft() - seekBar.getThumbOffset();
        float across = bounds.exactCenterY() + seekBar.getPaddingTop();
        if (seekBar instanceof SeslSeekBar && ((SeslSeekBar) seekBar).isVertical()) {
            return new float[]{across, seekBar.getHeight() - along};
        }
        float[] point = {along, across};
        seekBar.getMatrix().mapPoints(point);
        return point;
    }
}
