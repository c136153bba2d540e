package routine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the routines library's action provider: the routines host reaches the subclass's
 * answers through call(method, tag, extras "param" and "is_negative"), with the answer under
 * "result".
 */
public abstract class BaseActionProvider extends ContentProvider {
    public abstract String getCurrentParam(String tag);

    public abstract String getLabelParam(String tag, String param, boolean isNegative);

    public abstract int onAct(String tag, String param, boolean isNegative);

    /** 1: the action is supported. */
    public int isSupport(String tag) {
        return 1;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String tag, Bundle extras) {
        String param = extras == null ? null : extras.getString("param");
        boolean isNegative = extras != null && extras.getBoolean("is_negative");
        Bundle result = new Bundle();
        switch (method) {
            case "getCurrentParam":
                result.putString("result", getCurrentParam(tag));
                break;
            case "getLabelParam":
                result.putString("result", getLabelParam(tag, param, isNegative));
                break;
            case "isSupport":
                result.putInt("result", isSupport(tag));
                break;
            case "onAct":
                result.putInt("result", onAct(tag, param, isNegative));
                break;
            default:
                return super.call(method, tag, extras);
        }
        return result;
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
