package app.inputmethod;

import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;

import app.reflect.ReflectionUtils;

/**
 * Reads two InputMethodManager values through reflection, looking each method up on every call. A
 * missing method or a result of another type falls back to 0 or false.
 */
public class InputMethodHelper {
    private static final Class<?> inputMethodManagerClass = InputMethodManager.class;

    public static int getAccessoryKeyboardState(InputMethodManager imm) {
        Method getAccessoryKeyboardStateMethod = ReflectionUtils.getMethod(InputMethodHelper.inputMethodManagerClass, "isAccessoryKeyboardState");
        if (getAccessoryKeyboardStateMethod != null) {
            Object state = ReflectionUtils.invoke(imm, getAccessoryKeyboardStateMethod);
            // A null result fails this check too, so it also yields 0.
            if (state instanceof Integer) {
                return (int) state;
            }
        }
        return 0;
    }

    public static boolean isInputMethodShown(InputMethodManager imm) {
        Method isInputMethodShownMethod = ReflectionUtils.getMethod(InputMethodHelper.inputMethodManagerClass, "semIsInputMethodShown");
        if (isInputMethodShownMethod != null) {
            Object isInputMethodShown = ReflectionUtils.invoke(imm, isInputMethodShownMethod);
            if (isInputMethodShown instanceof Boolean) {
                return (boolean) isInputMethodShown;
            }
        }
        return false;
    }
}
