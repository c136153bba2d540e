/*
 * Abstract layer that passes a fragment and message unchanged to FragmentException.
 */
package fragment.exception;

import androidx.fragment.app.Fragment;

public abstract class FragmentMessageException extends FragmentException {
    public FragmentMessageException(Fragment fragment, String str) {
        super(fragment, str);
    }
}
