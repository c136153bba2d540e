package app.accessibility;

import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Method;

import app.reflect.ReflectionUtils;

/**
 * An utility class to access AccessibilityManager API.
 */
public class ScreenReaderUtils {
    /**
     * Get if screen reader serivce is enabled.
     * @param screenReaderEnabledResId Value returned when the screen reader state can't be queried.
     */
    public static boolean isScreenReaderEnabled(AccessibilityManager accessibilityManager, boolean screenReaderEnabledResId) {
        String accessibilityManagerClassName = "android.view.accessibility.AccessibilityManager";

        // The method is looked up by name on each call. If it is absent, or no manager is given,
        // the caller's screenReaderEnabledResId is returned instead.
        Method m = ReflectionUtils.findMethod(accessibilityManagerClassName, "semIsScreenReaderEnabled");
        if (m != null && accessibilityManager != null) {
            return (boolean) ReflectionUtils.invoke(accessibilityManager, m);
        } else {
            return screenReaderEnabledResId;
        }
    }
}
