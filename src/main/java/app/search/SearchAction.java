/*
 * Abstract hook: subclasses handle a keyed request with extras and a ResultCallback.
 */
package app.search;

import android.content.Context;
import android.os.Bundle;

public abstract class SearchAction {
    public abstract void dispatch(Context context, String key, Bundle extras, ResultCallback resultCallback);
}
