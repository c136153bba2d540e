package com.samsung.android.lib.episode;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the backup library's settings provider. The backup host reaches the subclass
 * through call(): "backup" (extras "keys", default all) answers "uid", "version", "keys" and
 * "values"; "restore" (extras "keys", "values") answers per key its "results"
 * and "errors" (the ResultType and ErrorType names).
 */
public abstract class EpisodeProvider extends ContentProvider {
    protected abstract List<String> getKeySet();

    protected abstract String getUID();

    protected abstract String getVersion();

    protected abstract List<Scene> getValues(List<String> keys);

    protected abstract List<SceneResult> setValues(SourceInfo info, List<Scene> scenes);

    protected abstract boolean isValid(Scene scene, Scene other);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle answer = new Bundle();
        ArrayList<String> keys = new ArrayList<>();
        if ("backup".equals(method)) {
            ArrayList<String> values = new ArrayList<>();
            List<String> asked = extras != null && extras.containsKey("keys") ? extras.getStringArrayList("keys") : getKeySet();
            for (Scene scene : getValues(asked)) {
                keys.add(scene.getKey());
                values.add(scene.getValue());
            }
            answer.putString("uid", getUID());
            answer.putString("version", getVersion());
            answer.putStringArrayList("keys", keys);
            answer.putStringArrayList("values", values);
            return answer;
        }
        if ("restore".equals(method)) {
            List<String> asked = extras.getStringArrayList("keys");
            List<String> values = extras.getStringArrayList("values");
            List<Scene> scenes = new ArrayList<>();
            for (int i = 0; i < asked.size(); i++) {
                scenes.add(new Scene.Builder(asked.get(i)).setValue(values.get(i)).build());
            }
            ArrayList<String> results = new ArrayList<>();
            ArrayList<String> errors = new ArrayList<>();
            for (SceneResult result : setValues(new SourceInfo(), scenes)) {
                keys.add(result.getKey());
                results.add(result.getResult().name());
                errors.add(result.getErrorType().name());
            }
            answer.putStringArrayList("keys", keys);
            answer.putStringArrayList("results", results);
            answer.putStringArrayList("errors", errors);
            return answer;
        }
        return super.call(method, arg, extras);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
