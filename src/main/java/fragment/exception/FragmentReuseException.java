/*
 * Signals an attempt to reuse a fragment under its previous ID; both the message and a field keep
 * that ID.
 */
package fragment.exception;

import androidx.fragment.app.Fragment;

public final class FragmentReuseException extends FragmentException {
    private final String previousId;

    public FragmentReuseException(Fragment fragment, String str) {
        super(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + str);
        this.previousId = str;
    }
}
