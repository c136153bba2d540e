package com.samsung.android.sem;

import android.widget.SeekBar;

import androidx.appcompat.widget.SeslSeekBar;

/** Stand-in for the vendor's SeekBar members semSetMode (3 = vertical) and semSetFluidEnabled. */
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
}
