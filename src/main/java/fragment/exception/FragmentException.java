/*
 * Unchecked base for these fragment errors, carrying the offending fragment, readable through
 * getFragment, alongside the message.
 */
package fragment.exception;

import androidx.fragment.app.Fragment;

public abstract class FragmentException extends RuntimeException {
    private final Fragment fragment;

    public FragmentException(Fragment fragment2, String str) {
        super(str);
        this.fragment = fragment2;
    }

    public final Fragment getFragment() {
        return this.fragment;
    }
}
