/*
 * Tests whether a board name matches exynosBoardPattern, either a given string or Build.BOARD read
 * once at class load.
 */
package app.util;

import android.os.Build;
import android.util.Log;

public class BoardUtil {
    private static final String TAG = "BoardUtil";

    private static String board = Build.BOARD;
    private static String exynosBoardPattern = "(?i)(exynos[a-z0-9]*)";
    private static String qualcommBoardPattern = "(?i)(msm[a-z0-9]*)|(sdm[a-z0-9]*)|(sm[a-z0-9]*)|" +
            "(kona)";

    public static boolean isCurrentBoardExynos() {
        return isBoardExynos(board);
    }

    public static boolean isBoardExynos(String board) {
        Log.i(TAG, "isBoardOnSystemLSI() : board is " + board);
        // matches() needs the whole name to fit, ignoring case: 'Exynos990' matches, but
        // 'exynos-990' does not.
        return board.matches(exynosBoardPattern);
    }

}
