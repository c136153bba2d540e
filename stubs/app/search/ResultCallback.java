package app.search;

/** Stand-in for the voice assistant's result callback: receives the action's JSON result. */
public interface ResultCallback {
    void onResult(String json);
}
