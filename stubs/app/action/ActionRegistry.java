package app.action;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.search.ResultCallback;
import app.search.SearchAction;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the voice assistant's action registry: keeps the handlers and dispatches to them. */
public class ActionRegistry {
    private static ActionRegistry instance;
    private final Map<String, SearchAction> handlers = new HashMap<>();

    public static synchronized void initialize(Application application) {
        if (instance == null) instance = new ActionRegistry();
    }

    public static ActionRegistry getInstance() {
        return instance;
    }

    public void addActionHandler(String action, SearchAction handler) {
        handlers.put(action, handler);
    }

    /** What the assistant does when the user asks for an action. */
    public boolean dispatch(Context context, String action, Bundle extras, ResultCallback callback) {
        SearchAction handler = handlers.get(action);
        if (handler == null) return false;
        handler.dispatch(context, action, extras, callback);
        return true;
    }
}
