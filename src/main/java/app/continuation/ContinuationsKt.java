/*
 * Unwraps a coroutine continuation to its intercepted form when it is a ContinuationImpl;
 * otherwise the argument is returned as it is.
 */
package app.continuation;

import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

class ContinuationsKt {

    static public <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
        Intrinsics.checkNotNullParameter(continuation, "<this>");
        ContinuationImpl contImpl = null;
        if (continuation instanceof ContinuationImpl) {
            contImpl = (ContinuationImpl) continuation;
        }
        // Any other continuation type leaves contImpl null, so intercepted is null too and the
        // method returns the argument as given.
        Continuation<Object> intercepted = contImpl != null ? contImpl.intercepted() : null;
        // Falls back to the given continuation when it has no intercepted form.
        if (intercepted != null) {
            return (Continuation<T>) intercepted;
        }
        return (Continuation<T>) continuation;
    }
}
