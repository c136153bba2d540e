/*
 * Signals a request for a fragment's target fragment, with a message naming that fragment.
 */
package fragment.exception;

import androidx.fragment.app.Fragment;

public final class TargetFragmentException extends FragmentMessageException {
    public TargetFragmentException(Fragment fragment) {
        super(fragment, "Attempting to get target fragment from fragment " + fragment);
    }
}
