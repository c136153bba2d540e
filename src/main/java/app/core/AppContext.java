/*
 * Static holder of the Application. Both setters write the one shared field, and every getter
 * returns null until one of them has run.
 */
package app.core;

import android.app.Application;
import android.content.Context;

/** Holds the application for code that has no context of its own. */
public final class AppContext {

    private static Application application;

    private AppContext() {
    }

    public static void setContext(Application app) {
        application = app;
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static Context get() {
        return application;
    }
}
