/*
 * Classifies the device by Build.MODEL. Each isX method checks one array of model codes, and
 * isHighEndModel returns true when any of the eight arrays matches.
 */
package app.util;

import android.os.Build;
import android.util.Log;

public class ModelUtil {
    private static final String TAG = "ModelUtil";

    /**
     * Read once at class load; the arrays below hold codes that are looked for as substrings of
     * this value.
     */
    private static String model = Build.MODEL;
    private static String[] s10Models = {"G970", "G973", "G975", "G977"};
    private static String[] foldModels = {"F900", "F907"};
    private static String[] note10Models = {"N970", "N971", "N975", "N976"};
    private static String[] s20Models = {"G981", "G986", "G988"};
    private static String[] note20Models = {"N980", "N981", "N985", "N986"};
    private static String[] s20FeModels = {"G780"};
    private static String[] s21Models = {"G991", "G996", "G998"};
    private static String[] s22Models = {"S901", "S906", "S908"};

    /**
     * Returns true on the first code found anywhere in model, so 'SM-G973F' matches s10Models
     * through 'G973'. The match is case-sensitive with no position rule, and an empty array gives
     * false.
     */
    private static boolean containsModel(String[] models) {
        for (int i = 0; i < models.length; i++) {
            if (model.contains(models[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHighEndModel() {
        final String log = "isHighEndModel() : this model is ";
        Log.i(TAG, log + model);
        // The checks short-circuit left to right, so the first matching array ends the scan. Their
        // order does not change the result.
        return isGalaxyS10() || isFoldModel() || isNote10() || isGalaxyS20()
                || isNote20() || isGalaxyS20Fe() || isGalaxyS21() || isGalaxyS22();
    }

    public static boolean isGalaxyS10() {
        return containsModel(s10Models);
    }

    public static boolean isNote20() {
        return containsModel(note20Models);
    }

    public static boolean isNote10() {
        return containsModel(note10Models);
    }

    public static boolean isGalaxyS20() {
        return containsModel(s20Models);
    }

    public static boolean isGalaxyS21() {
        return containsModel(s21Models);
    }

    public static boolean isGalaxyS20Fe() {
        return containsModel(s20FeModels);
    }

    public static boolean isGalaxyS22() {
        return containsModel(s22Models);
    }

    public static boolean isFoldModel() {
        return containsModel(foldModels);
    }
}
