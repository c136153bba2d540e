/*
 * Drives a one-time prompt for the UHQ upscaler, with every action ignored unless
 * FeatureFlags.supportsHunControl() is true. Music-launch broadcasts move a stored counter from 0
 * up to a cap of 3. onHeadsetPlugged uses a stored first-plug flag and the same counter to decide
 * whether to post. showPopUp posts notification id 0 and records that it is active; the cancel
 * action and dismissPopUp clear both. The instance fields are only per-call copies of stored
 * values, and the static appContext must be set by an entry point before the helpers that read it
 * run.
 */
package com.sec.android.app.soundalive.compatibility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.util.Log;
import app.audio.AudioPathManager;

import com.sec.android.app.soundalive.AudioPathHelper;
import com.sec.android.app.soundalive.R;
import com.sec.android.app.soundalive.AudioPath;
import app.audio.PreferencesManager;
import com.sec.android.app.soundalive.utils.FeatureFlags;

/**
 * Shows a heads-up notification offering the UHQ upscaler. The trigger is the first headset plug
 * or repeated music launches. Fields are reloaded from PreferencesManager on each event, so the
 * stored values decide the outcome.
 */
public class HunControlReceiver extends BroadcastReceiver {

    private static final String TAG = "HunControlReceiver";
    IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    /**
     * Set by onReceive, onHeadsetPlugged and dismissPopUp; isUpscalerOff and showPopUp read it, so
     * they work only after one of those has run.
     */
    private static Context appContext;
    private boolean isMusicPopUpFinished = false;
    private boolean isFirstTimePlugged = true;
    private int musicLaunchCount = 0;
    /**
     * The notification's dismiss action broadcasts this action to this package, and onReceive
     * answers it with dismissPopUp.
     */
    private static String CANCEL_ACTION = "com.sec.android.app.soundalive.cancel";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Assigned before the null checks, so a null context is also stored here.
        appContext = context;
        Log.i(TAG, "Head Up Notification : onReceive()");
        if (AudioPath.DEBUG) {
            Log.d(TAG, "*****onReceive()*****");
        }

        if (context == null || intent == null) {
            if (AudioPath.VERBOSE) {
                Log.e(TAG, "Context or intent is null. Do nothing.");
            }
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            if (AudioPath.VERBOSE) {
                Log.e(TAG, "action is null");
            }
            return;
        }
        if (AudioPath.VERBOSE) {
            Log.d(TAG, "Head Up Notification : Action: " + action);
        }
        if (FeatureFlags.supportsHunControl()) {
            PreferencesManager sharedPrefrences;
            if (action.equals("com.samsung.android.app.music.intent.action.MUSIC_LAUNCHED")) {
                Log.e(TAG,"Head Up Notification : MUSIC_LAUNCHED");
                sharedPrefrences = PreferencesManager.getInstance(appContext);
                // Trace: stored 0 becomes 1, stored 1 becomes 2, and stored 2 becomes 3 in the
                // branch below, with the prompt checked from the third launch on. The count then
                // stays at 3.
                musicLaunchCount = sharedPrefrences.getInt("SA_HUN_MUSIC_LAUNCHED_CN",0);
                isMusicPopUpFinished = sharedPrefrences.getBoolean("SA_HUN_IS_MUSIC_POP_UP_FINISHED",false);
                Log.i(TAG,"Head Up Notification : mIsMusicPlayerPopUpFinished : " + isMusicPopUpFinished);
                Log.i(TAG,"Head Up Notification : mMusicLaunchedCnt : " + musicLaunchCount);

                if (musicLaunchCount >= 2) {
                    Log.d(TAG,"Head Up Notification : MusicLaunchedCounting >= 2");
                    Log.i(TAG,"Head Up Notification : IsUpscalerOff() : " + isUpscalerOff());
                    Log.i(TAG,"Head Up Notification : IsAudioPathHeadset() : " + isAudioPathHeadset());

                    if (musicLaunchCount == 2) {
                        musicLaunchCount++;
                        sharedPrefrences.putInt("SA_HUN_MUSIC_LAUNCHED_CN",musicLaunchCount);
                    }

                    // The music prompt also requires the headset audio path and shows at most once
                    // until a soft reset.
                    if (isUpscalerOff() && isAudioPathHeadset() && !isMusicPopUpFinished) {
                        Log.d(TAG,"Head Up Notification : (UHQ-Upscaler is off) "
                                + "& (MusicLaunchedCounting >=2) & (HUN isn't finished) 2");
                        showPopUp();
                        isMusicPopUpFinished = true;
                        sharedPrefrences.putBoolean("SA_HUN_IS_MUSIC_POP_UP_FINISHED",isMusicPopUpFinished);
                    }
                    // The return skips the put below, so the count is only stored again when it
                    // moves from 2 to 3.
                    return;
                } else {
                    musicLaunchCount++;
                    Log.d(TAG,"Head Up Notification : MusicLaunchedCounting++ = " + musicLaunchCount);
                }
                sharedPrefrences.putInt("SA_HUN_MUSIC_LAUNCHED_CN",musicLaunchCount);
            } else if (action.equals("com.samsung.intent.action.SETTINGS_SOFT_RESET")) {
                Log.e(TAG,"Head Up Notification : RESET");
                isMusicPopUpFinished = false;
                isFirstTimePlugged = true;
                musicLaunchCount = 0;

                sharedPrefrences = PreferencesManager.getInstance(appContext);
                sharedPrefrences.putBoolean("SA_HUN_IS_MUSIC_POP_UP_FINISHED",isMusicPopUpFinished);
                sharedPrefrences.putBoolean("SA_HUN_IS_FIRST_TIME_PLUGED",isFirstTimePlugged);
                sharedPrefrences.putInt("SA_HUN_MUSIC_LAUNCHED_CN",musicLaunchCount);
            } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                Log.i(TAG,"Head Up Notification : BOOT_COMPLETED....");
                // If a headset is already on the path at boot, a headset-plugged broadcast is sent
                // so plug handling can still run.
                if (isAudioPathHeadset()) {
                    Log.i(TAG,"Head Up Notification : IsAudioPathHeadset() = " + isAudioPathHeadset());
                    Intent headsetIntent = new Intent("SoundAlive.intent.action.HEADSET_PLUGED");
                    appContext.sendBroadcast(headsetIntent);
                }
            } else if (intent.getAction().equals(CANCEL_ACTION)) {
                Log.e(TAG,"Head Up Notification : CANCEL");
                dismissPopUp(null);
            }
        }
    }

    private boolean isAudioPathHeadset() {
        // True only for audio path value 1.
        return 1 == AudioPathManager.getInstance().getAudioPath();
    }

    private boolean isUpscalerOff() {
        // Off here means the stored state of effect 0 is not the path's level 2 value, so level 1
        // also counts as off.
        return (AudioPathHelper.getEffectStateFromPreference(appContext, 0)
                != AudioPath.UHQ_MODE_2[AudioPathManager.getInstance().getAudioPath()]);
    }

    public void showPopUp() {
        Intent intent = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL")
                .setPackage(appContext.getPackageName());
        // The request code comes from the current time in milliseconds cast to int, and
        // FLAG_CANCEL_CURRENT replaces any earlier matching intent. The confirm action opens this
        // package's effect control panel.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Action notiConfirm = new Notification.Action.Builder(Icon.createWithResource(appContext, 0),
                appContext.getString(R.string.hun_popup_setting), pendingIntent).build();

        Intent cancelIntent = new Intent(CANCEL_ACTION).setPackage(appContext.getPackageName());
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(appContext,0,cancelIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Action notiCancel = new Notification.Action.Builder(Icon.createWithResource(appContext,0),
                appContext.getString(R.string.hun_popup_dismiss), cancelPendingIntent).build();

        // The small icon is chosen by a feature flag; maximum priority with default sound and
        // vibration is set so the notification can show heads-up.
        int smallIcon = FeatureFlags.useSmusicIcon ? R.drawable.smusic_lock_screen : R.drawable.milk_lockscreen_icon_14x14;

        Notification.Builder builder = new Notification.Builder(appContext).setSmallIcon(smallIcon)
                .setContentText(appContext.getString(R.string.hun_popup_contents))
                .setContentTitle(appContext.getString(R.string.hun_popup_title))
                .setAutoCancel(true).setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND).addAction(notiCancel).addAction(notiConfirm);

        // The big text style repeats the contents so the expanded notification shows the full
        // message.
        Notification.BigTextStyle bigStyle = new Notification.BigTextStyle(builder);
        bigStyle.bigText(appContext.getString(R.string.hun_popup_contents));
        builder.setStyle(bigStyle);

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // dismissPopUp cancels by this same id 0, so the two must stay equal.
        notificationManager.notify(0, notification);
        // This flag lets dismissPopUp cancel the notification only when it was actually posted.
        PreferencesManager.getInstance(appContext).putBoolean("SA_HUN_IS_POP_UP_ACTIVE", true);
        Log.e(TAG,"Head Up Notification : Start");
    }

    public void onHeadsetPlugged(Context context) {
        appContext = context;
        PreferencesManager sharedPrefrences = PreferencesManager.getInstance(appContext);
        // Defaults to true, so a device with no stored flag treats the next plug as the first one.
        isFirstTimePlugged = sharedPrefrences.getBoolean("SA_HUN_IS_FIRST_TIME_PLUGED",true);
        Log.i(TAG,"Head Up Notification : mIsFirstTimePluged : " + isFirstTimePlugged);
        if (isFirstTimePlugged) {
            Log.i(TAG,"Head Up Notification : IsUpscalerOff() : " + isUpscalerOff());
            if (isUpscalerOff()) {
                Log.d(TAG,"Head Up Notification : first time pluged" );
                showPopUp();
            } else {
                Log.i(TAG,"Head Up Notification : Headset is pluged but UHQ upscaler is already On"
                        + " So we don't need to display pop-up.");
            }
            // The first-plug flag is cleared whether or not the prompt showed, so this check
            // happens only once.
            isFirstTimePlugged = false;
            sharedPrefrences.putBoolean("SA_HUN_IS_FIRST_TIME_PLUGED",isFirstTimePlugged);
        } else {
            isMusicPopUpFinished = sharedPrefrences.getBoolean("SA_HUN_IS_MUSIC_POP_UP_FINISHED",false);
            musicLaunchCount = sharedPrefrences.getInt("SA_HUN_MUSIC_LAUNCHED_CN", 0);

            Log.i(TAG,"Head Up Notification : mIsMusicPlayerPopUpFinished : " + isMusicPopUpFinished);
            Log.i(TAG,"Head Up Notification : mMusicLaunchedCnt : " + musicLaunchCount);
            Log.i(TAG,"Head Up Notification : IsUpscalerOff() : " + isUpscalerOff());
                // Later plugs use the music rule: upscaler off, at least 3 counted launches and no
                // earlier music prompt; the headset path is not checked on this route.
                if (isUpscalerOff() && musicLaunchCount >= 3 && !isMusicPopUpFinished) {
                    Log.d(TAG,"Head Up Notification : (UHQ-Upscaler is off) "
                            + "& (MusicLaunchedCounting >= 3) & (HUN isn't finished) 1" );
                    showPopUp();
                    isMusicPopUpFinished = true;
                    sharedPrefrences.putBoolean("SA_HUN_IS_MUSIC_POP_UP_FINISHED", isMusicPopUpFinished);
            }
        }
    }

    public void dismissPopUp(Context context) {
        // The context argument is used only when the static context has not been set; onReceive
        // sets it first, so it can pass null.
        if (appContext == null) {
            if (context == null) {
                Log.e(TAG, "dismissPopUp(): context is Null");
                return;
            }
            appContext = context;
        }
        PreferencesManager sharedPrefrences = PreferencesManager.getInstance(appContext);
        // Notification id 0 is cancelled only when the flag says it was posted, and the flag is
        // then cleared.
        if(sharedPrefrences.getBoolean("SA_HUN_IS_POP_UP_ACTIVE", false)) {
            ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(0);
            Log.e(TAG, "Head Up Notification : dismissPopUp()");
            sharedPrefrences.putBoolean("SA_HUN_IS_POP_UP_ACTIVE", false);
        }
    }
}
