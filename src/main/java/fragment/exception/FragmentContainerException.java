/*
 * Signals that a <fragment> tag tried to add a fragment to a container; the message names both,
 * and the container is stored too.
 */
package fragment.exception;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public final class FragmentContainerException extends FragmentException {
    private final ViewGroup container;

    public FragmentContainerException(Fragment fragment, ViewGroup viewGroup) {
        super(fragment, "Attempting to use <fragment> tag to add fragment " + fragment + " to container " + viewGroup);
        this.container = viewGroup;
    }
}
