/*
 * Registers handlers for the two action names with ActionRegistry when createInstance first
 * touches the lazily built singleton.
 */
package app.welnetix;

import android.util.Log;

import app.core.AppContext;

import app.action.ActionRegistry;

public class Welnetix2Manager {

    private static class InstanceHolder {
        static private final Welnetix2Manager sInstance = new Welnetix2Manager();

        static Welnetix2Manager getInstance() {
            return sInstance;
        }
    }

    private static Welnetix2Manager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * ActionRegistry.initialize is called before ActionRegistry.getInstance, and registration
     * happens exactly once because the holder builds the instance once.
     */
    private Welnetix2Manager() {
        ActionRegistry.initialize(AppContext.getApplication());
        ActionRegistry actionRegistry;
        actionRegistry = ActionRegistry.getInstance();

        // Each name gets its own handler object, and each one decides on/off from the action
        // string passed to dispatch.
        actionRegistry.addActionHandler("DolbyAtmosOn", new DolbyAtmosActionHandler());
        actionRegistry.addActionHandler("DolbyAtmosOff", new DolbyAtmosActionHandler());
    }

    public static void createInstance() {
        Welnetix2Manager instance = getInstance();
        if (instance == null) {
            Log.e("Bixby2Manager", "createInstance() : failed to create instance of welnetix 2 manager");
            return;
        }

        Log.d("Bixby2Manager", "createInstance() : welnetix 2 manager is created successfully");
    }
}
