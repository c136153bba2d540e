/*
 * Builds two 25-row byte tables once, at class load, from the 81-curve level arrays. squareTable
 * reads every other row and column of the 9 x 9 grid and adds three flag bytes to each cell.
 */
package com.sec.android.app.soundalive;

/**
 * The older control panel's log levels and its 5 x 5 square. The square is the current 9 x 9 one
 * (the speaker's curves and the other paths')
 * at every other row (bass to treble) and column (instrument to vocal): cell r * 5 + c is knob
 * position 2r * 9 + 2c, so the genre cells land on the same curves (classic 2 = 4, rock 10 = 36,
 * normal 12 = 40, pop 13 = 42, jazz 16 = 56).
 */
final class SAControlPanelAttributes {
    static final boolean debug_level_low = AudioPath.DEBUG;
    static final boolean debug_level_mid = AudioPath.DEBUG;
    static final boolean debug_level_high = AudioPath.VERBOSE;

    /** The seven bands among the nine, at the same spread. */
    private static final int[] BANDS = {0, 1, 3, 4, 5, 7, 8};

    /**
     * Per cell: bytes 0..6 are the seven bands' levels (-10..10); bytes 7..9 are 3D, bass and
     * clarity (0 or 1): 3D on the instrument edge, bass on the bass edge and clarity on the vocal
     * edge. A mono speaker has no 3D.
     */
    static final byte[][] SQ_From_Lib_Map_EAR = squareTable(AudioPath.SHARED_EQ_PRESETS, true);
    static final byte[][] SQ_From_Lib_Map_MONO_SPK = squareTable(AudioPath.PATH0_EQ_PRESETS, false);

    private SAControlPanelAttributes() {
    }

    private static byte[][] squareTable(short[][] curves, boolean with3d) {
        byte[][] table = new byte[25][10];
        for (int cell = 0; cell < 25; cell++) {
            int row = cell / 5;
            int column = cell % 5;
            // Example: cell 7 is row 1, column 2, so it reads curve 1 * 18 + 4 = 22. Cell 24 reads
            // curve 80, the last one, so the index never passes 80.
            short[] levels = curves[row * 2 * 9 + column * 2];
            for (int band = 0; band < 7; band++) {
                table[cell][band] = (byte) levels[BANDS[band]];
            }
            table[cell][7] = (byte) (with3d && column == 0 ? 1 : 0);
            table[cell][8] = (byte) (row == 0 ? 1 : 0);
            table[cell][9] = (byte) (column == 4 ? 1 : 0);
        }
        return table;
    }
}
