/*
 * Copies values published by the content provider at providerUri into the system. For each of
 * three actions it queries one column and reads the first row. It then either writes the value to
 * three system settings or forwards it as audio parameters through AudioManager.setParameters.
 * Other actions are only logged.
 */
package com.sec.android.app.soundalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

public class Receiver extends BroadcastReceiver {
    private AudioManager audioManager;
    /**
     * Holds the last query's cursor; each branch closes it after reading.
     */
    public Cursor cursor;
    private String logTag = "SoundAlive_" + Receiver.class.getSimpleName();
    public final Uri providerUri = Uri.parse("content://com.sec.utils.AdaptContentProvider");

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            Log.e(logTag, "Receiver : Null action");
            return;
        }

        // A fresh AudioManager is fetched on every broadcast; "audio" is the Context.AUDIO_SERVICE
        // name.
        if (audioManager != null) {
            audioManager = null;
        }
        audioManager = (AudioManager) context.getSystemService("audio");

        Log.d(logTag, "Action : " + action);
        switch (action) {
            case "com.sec.android.app.soundalive.SET_ENGINE_STATE":
                cursor = context.getContentResolver().query(providerUri, new String[]{"ENGINE_STATE"}, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    Log.d(logTag, "data : " + cursor.getInt(0));
                    // The same int from the first row is written to all three hearing settings.
                    Settings.System.putInt(context.getContentResolver(), "hearing_revision", cursor.getInt(0));
                    Settings.System.putInt(context.getContentResolver(), "hearing_musiccheck", cursor.getInt(0));
                    Settings.System.putInt(context.getContentResolver(), "hearing_videocheck", cursor.getInt(0));
                    cursor.close();
                }
                break;

            case "com.sec.android.app.soundalive.SET_MUSIC_PARAM":
                cursor = context.getContentResolver().query(providerUri, new String[]{"MUSIC_PARAM"}, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    Log.d(logTag, "Music Data : " + cursor.getString(0));
                    // The string's first character goes to setGlobalMSEffect and the whole string
                    // goes to adapt_sound, both under the g_effect_param_key prefix; e.g. "1abc"
                    // sends 1 and then 1abc.
                    audioManager.setParameters("g_effect_param_key;setGlobalMSEffect=" + cursor.getString(0).charAt(0));
                    audioManager.setParameters("g_effect_param_key;adapt_sound=" + cursor.getString(0));
                    cursor.close();
                }
                break;

            case "com.sec.android.app.soundalive.SET_CALL_PARAM":
                cursor = context.getContentResolver().query(providerUri, new String[]{"CALL_PARAM"}, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    Log.d(logTag, "Call Data : " + cursor.getString(0));
                    // Call data is sent as adapt_sound without the g_effect_param_key prefix used
                    // for music.
                    audioManager.setParameters("adapt_sound=" + cursor.getString(0));
                    cursor.close();
                }
                break;
        }
    }
}
