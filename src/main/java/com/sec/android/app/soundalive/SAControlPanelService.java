/*
 * Keeps a SoundAlive effect, and optionally an AdaptSound engine, attached to the audio session ID
 * stored in preferences, and reapplies the saved settings for the active output path: square
 * position, preset, EQ bands and strengths. onStartCommand drives the effect's lifecycle from the
 * SA_SERVICE_STATE extra (open, pause, resume). Two receivers registered in onCreate react to
 * settings changes and to output-route changes. The path is an index from 0 to 5, held in the
 * static mCurrentAudioPath, mirrored to SA_CURRENT_PATH_INDEX, and used through AudioPath.PREFIXES
 * to build every per-path preference key. Almost every step first calls checkStatus, which records
 * the native status and any dead session so that a later onStartCommand can rebuild the effect.
 */
package com.sec.android.app.soundalive;

import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.SoundAlive;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import app.audio.PreferencesManager;
import com.sec.android.app.soundalive.framework.AdaptSound;
import com.sec.android.app.soundalive.framework.SecAudioManager;

/**
 * Started with state extras and also bindable in-process. Several fields are static, so they are
 * shared with the dialog code through the class and outlive a single service instance.
 */
public class SAControlPanelService extends Service {

    private static final String TAG = "SAControlPanelService";

    /**
     * Action strings for dock and wireless-display events, written as literals so the second
     * receiver can match them.
     */
    private static final String ACTION_DOCK_STATE_CHANGED = "android.intent.action.DOCK_EVENT";
    private static final String ACTION_WIFIDISPLAY_STATE_CHANGED = "android.intent.action.WIFI_DISPLAY";

    /**
     * Selectors for checkAndSetEffect. RECONFIG_ALL_EFFECT runs the SoundAlive, AdaptSound and
     * auto-preset blocks together, and each other value runs one block.
     */
    private static final int RECONFIG_SOUNDALIVE = 1;
    private static final int RECONFIG_ADAPTSOUND = 2;
    private static final int RECONFIG_AUTO_PRESET = 3;
    private static final int RECONFIG_ALL_EFFECT = 4;
    /**
     * Sentinel that checkStatus returns for a null object. Callers treat it as acceptable by
     * testing status < SUCCESS && status != SOUNDALIVE_OBJECT_IS_NULL, so a missing effect does
     * not abort their work.
     */
    private static final int SOUNDALIVE_OBJECT_IS_NULL = -99;

    /**
     * Current effect instance, bound to the stored session. It is null before the first open and
     * after a pause that releases it. The update helpers accept null and then skip the native
     * call.
     */
    private SoundAlive mSA = null;
    private AdaptSound mAdaptSound = null;
    private SecAudioManager mAudioManager;

    /**
     * Index of the active output path. The log tags used with each value are 0 SPK, 1 EAR, 2 BT, 3
     * LINE_OUT, 4 HDMI and 5 REMOTE_SUBMIX. Every per-path preference key starts with
     * AudioPath.PREFIXES[mCurrentAudioPath], so the index must stay within 0..5.
     */
    public static int mCurrentAudioPath = 0;
    /**
     * Last "state" extra from the wireless-display broadcast. isDeviceREMOTE_SUBMIX reports true
     * only when it equals 1.
     */
    public static int mDeviceState_REMOTE_SUBMIX = 0;
    /**
     * Status from the most recent checkStatus on a non-null object. A negative value sends the
     * next onStartCommand into its recovery branch, and any later successful check overwrites it.
     */
    private static int mCurrentEffectState = AudioEffect.SUCCESS;
    /**
     * Session ID that was stored in preferences when checkStatus last saw a negative status.
     * onStartCommand compares it with the current session to choose between rebuilding on a new
     * session and re-probing the old one.
     */
    private static int mDeadAudioSession = 0;

    /**
     * Built during construction, so it posts to the thread that created the service. The route
     * receiver uses it to schedule a path recheck one second later.
     */
    final Handler mHandler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {

        if (SAControlPanelAttributes.debug_level_low) Log.d( TAG, "*****onBind()*****");
        return mBinder;
    }

    /**
     * Local binder. getService is package-private and hands back the running service object
     * itself, not a proxy.
     */
    public class MyBinder extends Binder {
        SAControlPanelService getService() {
            return SAControlPanelService.this;
        }
    }

    // Binder for SAControlPanelService
    private final IBinder mBinder = new MyBinder();

    @Override
    public void onCreate() {

        super.onCreate();
        if (SAControlPanelAttributes.debug_level_low) Log.d( TAG, "*****onCreate() in Service*****");
        mSA = null;
        mAdaptSound = null;
        mAudioManager = new SecAudioManager(this);

        mCurrentEffectState = AudioEffect.SUCCESS;
        mDeadAudioSession = 0;
        mDeviceState_REMOTE_SUBMIX = 0;

        // Global switch for AdaptSound, read from the support_adapt resource. Every AdaptSound
        // creation in this class is guarded by this flag, and resource values other than 1 disable
        // it.
        if (getResources().getInteger(R.integer.support_adapt) == 1)
            SAControlPanelDialog.mAdaptEnable = true;
        else
            SAControlPanelDialog.mAdaptEnable = false;

        PreferencesManager settings = PreferencesManager.getInstance(getApplicationContext());

        // Last path stored by any instance. The default of 0 selects the speaker prefixes when
        // nothing has been saved yet.
        mCurrentAudioPath = settings.getInt("SA_CURRENT_PATH_INDEX", 0);

        // mSA is still null here, so PathReConfig's checkStatus returns the sentinel and every
        // update helper skips the native call. Only the clamped preferences are written and the UI
        // broadcast is sent.
        int curPath = getCurrentAudioPath();
        if(curPath != mCurrentAudioPath )
        {
            if (SAControlPanelAttributes.debug_level_low)  Log.d(TAG, "onCreate() audiopath reconfig mCurrentAudioPath : "+mCurrentAudioPath+" curPath : "+curPath);
            mCurrentAudioPath = curPath;
            settings.putInt("SA_CURRENT_PATH_INDEX", mCurrentAudioPath);
            PathReConfig();
        }

        // The same flag that PathReConfig later sets or clears depending on whether the dialog
        // activity is visible.
        settings.putBoolean("SA_ACTIVITY_RENEW", true);

        // Receiver for settings changes: the duplicated-use notice, AdaptSound on/off, and the
        // preset, square, EQ and strength changes sent by the control panel.
        IntentFilter filter = new IntentFilter();

        //Bluetooth Premieum HP
        filter.addAction("com.sec.android.app.soundalive.ACTION_SA_DUPLICATED_USED");
        filter.addAction("internal_SA_Preset_changed");
        filter.addAction("internal_SA_Square_changed");
        filter.addAction("internal_SA_EQ_changed");
        filter.addAction("internal_SA_3D_changed");
        filter.addAction("internal_SA_Bass_changed");
        filter.addAction("internal_SA_Clarity_changed");

        filter.addAction("internal_SA_Adapt_changed");

        registerReceiver(mStateReceiver, filter);

        // Receiver for route and device events. It also receives internal_SA_AudioPath, which this
        // service posts to itself after a one-second delay, and the genre request that it answers
        // with a broadcast.
        IntentFilter filter2 = new IntentFilter();

        filter2.addAction(Intent.ACTION_HEADSET_PLUG);
        filter2.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter2.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        filter2.addAction(ACTION_DOCK_STATE_CHANGED);
        filter2.addAction("android.media.action.HDMI_AUDIO_PLUG");
        filter2.addAction(ACTION_WIFIDISPLAY_STATE_CHANGED);
        filter2.addAction("android.media.STREAM_DEVICES_CHANGED_ACTION");
        filter2.addAction("internal_SA_AudioPath");
        filter2.addAction("com.sec.android.app.safx.ACTION_REQUEST_GENRE");

        registerReceiver(mStateReceiver2, filter2);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (SAControlPanelAttributes.debug_level_low)  Log.d(TAG, "*****onStartCommand() in Service*****");
        if (SAControlPanelAttributes.debug_level_low)  Log.d(TAG, "onStartCommand mCurrentEffectState : " + mCurrentEffectState);

        // The system passes a null intent when it restarts a sticky service after its process was
        // killed. No state extra is available then, so nothing is done.
        if(intent == null)
        {
            if (SAControlPanelAttributes.debug_level_low)  Log.d(TAG, "intent is null");

            return START_NOT_STICKY;
        }

        PreferencesManager settings = null;
        // onDestroy clears mAudioManager, so it is recreated here if a start arrives without a
        // fresh onCreate.
        if(mAudioManager == null)
            mAudioManager= new SecAudioManager(this);

        Log.d(TAG, "mCurrentAudioPath is " + mCurrentAudioPath);
        settings = PreferencesManager.getInstance(getApplicationContext());

        // Audio session that every new SoundAlive and AdaptSound is attached to. A negative value
        // stops processing further down, after the first-run defaults have been written.
        int audioSession = settings.getInt("AUDIOSESSION_ID", 0);

        // The defaults -2 and -1 are sentinels: when both keys are missing for the current path,
        // the block below treats it as a first run.
        int squarePosition = settings.getInt((AudioPath.PREFIXES[mCurrentAudioPath] + "SA_SQUARE_INDEX"), -2);
        int usePreset = settings.getInt((AudioPath.PREFIXES[mCurrentAudioPath] + "SA_PRESET_INDEX"), -1);
        // Package name of the current player. Hard-coded package names decide the AudioTrack
        // handling, the AdaptSound handling and the auto preset. Without a name nothing is
        // applied.
        String pkgName = settings.getString("CURRENT_PACKAGENAME", null);
        boolean app_use_audiotrack = false;

        if(pkgName == null) {
            if (SAControlPanelAttributes.debug_level_low)  Log.d(TAG, "pkgName is null");
            return START_NOT_STICKY;
        }


        // Recovery branch, entered when the last recorded native status was negative. A changed
        // session means a fresh start on the new session. The same session means the old effect is
        // probed again before it is rebuilt.
        if(mCurrentEffectState < AudioEffect.SUCCESS )
        {
            // A different session ID has appeared since the failure. Both engines are released and
            // recreated on it, and all effects are reapplied.
            if( audioSession != mDeadAudioSession ) {

                Log.e( TAG, "new session came out after dead session");
                if (mSA != null)
                    mSA.release();
                if (mAdaptSound != null)
                    mAdaptSound.release();
                mSA = new SoundAlive(0, audioSession);
                Log.d(TAG, "***** SoundAlive instance created sucessfully *****");

                if (SAControlPanelDialog.mAdaptEnable)
                    mAdaptSound = new AdaptSound(getApplicationContext(), 0, audioSession);

                int status = checkStatus(mSA);

                // A non-null new instance never yields the sentinel, so in practice this accepts
                // only a non-negative status. Either way the method returns without reading the
                // state extra.
                if ( ( status >= AudioEffect.SUCCESS ) || ( status == SOUNDALIVE_OBJECT_IS_NULL ) )
                {
                    Log.e( TAG, "SoundAlive rebirth");
                    checkAndSetEffect(RECONFIG_ALL_EFFECT);
                    settings.putInt("SA_SERVICE_STATE", 9/*SERVICE_STATE_OPEN*/);
                }
                else
                {
                    Log.e( TAG, "checkStatus(mSA) return bad status again with new session");
                    return START_NOT_STICKY;
                }

                return START_NOT_STICKY;
            } else {

                // Same session as the failure: checkStatus runs again on the old instance. A
                // healthy result still leads to a new instance on the same session, built in both
                // arms below.
                int status = checkStatus(mSA);

                if ( (status >= AudioEffect.SUCCESS) || (status == SOUNDALIVE_OBJECT_IS_NULL) )
                {
                    Log.e( TAG, "olleh~ SoundAlive rebirth");
                    if(mSA != null)
                    {
                        mSA.release();
                        mSA = null;
                        mSA = new SoundAlive(0, audioSession);
                    }
                    else {
                        mSA = new SoundAlive(0, audioSession);
                        mSA.release();
                        mSA = null;
                        mSA = new SoundAlive(0, audioSession);
                    }
                    Log.d(TAG, "***** SoundAlive instance created sucessfully *****");

                    if (SAControlPanelDialog.mAdaptEnable)
                        mAdaptSound = new AdaptSound(getApplicationContext(), 0, audioSession);

                    checkAndSetEffect(RECONFIG_ALL_EFFECT);
                    settings.putInt("SA_SERVICE_STATE", 9/*SERVICE_STATE_OPEN*/);

                    return START_NOT_STICKY;
                }
                else if (status == AudioEffect.ERROR_DEAD_OBJECT)
                {
                    mSA.release();
                    if (mAdaptSound != null)
                        mAdaptSound.release();
                    mSA = new SoundAlive(0, audioSession);
                    Log.d(TAG, "***** SoundAlive instance created sucessfully *****");

                    if (SAControlPanelDialog.mAdaptEnable)
                        mAdaptSound = new AdaptSound(getApplicationContext(), 0, audioSession);

                    checkAndSetEffect(RECONFIG_ALL_EFFECT);
                    settings.putInt("SA_SERVICE_STATE", 9/*SERVICE_STATE_OPEN*/);

                    return START_NOT_STICKY;
                }
                else {
                    // Any other negative status leaves everything as it is until a later start
                    // command finds the native state recovered.
                    Log.e( TAG, "SoundAlive native status is still unstable mDeadAudioSession : " + mDeadAudioSession);
                    return START_NOT_STICKY;
                }
            }
        }

        // Two hard-coded packages are flagged. For them, open and resume nudge the music volume,
        // and pause releases the effect instead of only disabling it.
        if("com.maxmpz.audioplayer".equals(pkgName) || "com.iloen.melon".equals(pkgName))
            app_use_audiotrack = true;

        //refresh case
        if( ( squarePosition == -2 ) && ( usePreset == -1 ) )
        {
            if (SAControlPanelAttributes.debug_level_low)  Log.d(TAG, "After download & start music first time soundalive service have to have initial value of preset & square UI value");
            squarePosition = 12;
            usePreset = 0;

            for(int path=0;path<6;path++)
            {
                settings.putInt(AudioPath.PREFIXES[path] + "SA_PRESET_INDEX", usePreset);
                settings.putInt(AudioPath.PREFIXES[path] + "SA_SQUARE_INDEX", squarePosition);

                for (int i = 0; i < 3; i++)
                    settings.putInt((AudioPath.PREFIXES[path] + "SA_STRENGH_INDEX_" + i), 0);

                for (int i = 0; i < 7; i++)
                    settings.putInt((AudioPath.PREFIXES[path] + "SA_EQ_INDEX_" + i), 0);
            }

            settings.putBoolean("SA_AUTO_STATE", false);
        }

        int currentStrength_Index[] = new int[3];
        for (int i = 0; i < 3; i++)
            currentStrength_Index[i] = settings.getInt((AudioPath.PREFIXES[mCurrentAudioPath] + "SA_STRENGH_INDEX_" + i), 0);

        int currentEQ_Index[] = new int[7];
        for (int i = 0; i < 7; i++)
            currentEQ_Index[i] = settings.getInt((AudioPath.PREFIXES[mCurrentAudioPath] + "SA_EQ_INDEX_" + i), 0);

        // A negative session cannot carry an effect, so processing stops after the defaults above
        // have been saved.
        if (audioSession < 0)
        {
            return START_NOT_STICKY;
        }

        // Requested transition: 9 is open, 11 is pause and 10 is resume, as the inline comments
        // name them. Any other value, including the default -1, reaches the final return with no
        // effect change.
        int service_state = intent.getIntExtra("SA_SERVICE_STATE", -1);

        if ( service_state == 9/*SERVICE_STATE_OPEN*/)
        {
            if (SAControlPanelAttributes.debug_level_mid)  Log.d(TAG, "onStartCommand() service_state == SERVICE_STATE_OPEN");

            // mSA may be a leftover from an earlier session. A bad status aborts, but a missing
            // instance is fine because open always builds a new one.
            int status = checkStatus(mSA);

            if ( (status < AudioEffect.SUCCESS) && (status != SOUNDALIVE_OBJECT_IS_NULL) )
            {
                Log.e( TAG, "checkStatus(mSA) return bad status in SERVICE_STATE_OPEN");
                return START_NOT_STICKY;
            }

            // Open always starts from a fresh instance on the current session, so the old one is
            // released first.
            if(mSA != null)
            {
                mSA.release();
                mSA = null;
            }

            // The music volume is read before the effect is created so that the nudge below can
            // restore exactly this level.
            AudioManager lAudioManager = (AudioManager) getApplicationContext().getSystemService(
                    Context.AUDIO_SERVICE);
            int volume = lAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            mSA = new SoundAlive(0, audioSession);
            Log.d(TAG, "***** SoundAlive instance created sucessfully *****");

            if(mSA != null)
            {
                status = checkStatus(mSA);

                // Checked on the new instance. A failure here also stores the dead session through
                // checkStatus, which sends the next start into the recovery branch.
                if ( status < AudioEffect.SUCCESS )
                {
                    Log.e( TAG, "checkStatus(mSA) return bad status after SA creat in SERVICE_STATE_OPEN");
                    return START_NOT_STICKY;
                }

                if(!mSA.getEnabled())
                {
                    mSA.setEnabled(true);
                }

                // refresh case maxmplayer's audiofileoutput & musicfx's visual renderer case
                if("com.maxmpz.audioplayer".equals(pkgName) && app_use_audiotrack)
                {
                    if (volume > 1)
                        lAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume - 1, 0);
                    lAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                }

                // Re-probes the live route and pushes the stored settings for that path into the
                // new instance.
                checkAndSetEffect(RECONFIG_SOUNDALIVE);
            }
            else
            {
                Log.e( TAG, "abnormal case we can not create soundalive");
            }

            // For every package except the one compared here, AdaptSound is rebuilt on the
            // session. For that package, any existing engine is kept as it is.
            if(!"com.sec.android.app.music".equals(pkgName))
            {
                if (SAControlPanelDialog.mAdaptEnable)
                {
                    if (mAdaptSound != null) {
                        mAdaptSound.release();
                        mAdaptSound = null;
                    }
                    mAdaptSound = new AdaptSound(getApplicationContext(), 0, audioSession);
                }
            }

            // The AdaptSound block acts only when the package is not the hard-coded player, and
            // the auto-preset block acts only when it is, so at most one of the two does any work.
            checkAndSetEffect(RECONFIG_ADAPTSOUND);
            checkAndSetEffect(RECONFIG_AUTO_PRESET);
            settings.putInt("SA_SERVICE_STATE", 9/*SERVICE_STATE_OPEN*/);
            return super.onStartCommand(intent, flags, startId);
        }
        else if ( service_state == 11/*SERVICE_STATE_PAUSE*/)
        {
            if (SAControlPanelAttributes.debug_level_mid)  Log.d(TAG, "onStartCommand() service_state == SERVICE_STATE_PAUSE");

            int status = checkStatus(mSA);

            if ( (status < AudioEffect.SUCCESS) && (status != SOUNDALIVE_OBJECT_IS_NULL) )
            {
                Log.e( TAG, "checkStatus(mSA) return bad status in SERVICE_STATE_PAUSE");
                return START_NOT_STICKY;
            }

            if(mSA != null)
            {
                if(mSA.getEnabled())
                {
                    mSA.setEnabled(false);
                    Log.d(TAG, "SoundAlive Disabled successfully");
                }
            }
            else
            {
                Log.e( TAG, "abnormal case mSA is null");
            }
            // Re-evaluates AdaptSound on pause using the stored SA_ADAPT_STATE and the route
            // support check.
            checkAndSetEffect(RECONFIG_ADAPTSOUND);

            if (app_use_audiotrack)
            {
                // For one of the two flagged packages, the effect is driven to neutral before
                // release: square 12, preset 0, all EQ bands 0 and all strengths 0, with the
                // preset sent again after each change, the same order onDestroy uses.
                if ("com.iloen.melon".equals(pkgName))
                {
                    updateSquareUIsetting(mSA, 12);
                    updateUsePreset(mSA, 0);

                    int[] bandLevel = new int[7];
                    for(int i=0;i<7;i++) {
                        bandLevel[i] = 0;
                    }
                    updateBandLevel(mSA, bandLevel);
                    updateUsePreset(mSA, 0);

                    for( int type=0;type<3;type++) {
                        updateStrength(mSA, type, 0);
                        updateUsePreset(mSA, 0);
                    }
                }

                if (mSA != null) {
                    mSA.release();
                }
                // Leaving mSA null makes resume take its creation branch for these packages.
                mSA = null;
                Log.d( TAG, "SoundAlive release need for specific 3rd party application which use AudioTrack instead of MediaPlayer for playback");
            }

            settings.putInt("SA_SERVICE_STATE", 11/*SERVICE_STATE_PAUSE*/);
            return super.onStartCommand(intent, flags, startId);
        }
        else if ( service_state == 10/*SERVICE_STATE_RESUME*/)
        {
            if (SAControlPanelAttributes.debug_level_low)  Log.d(TAG, "onStartCommand() service_state == SERVICE_STATE_RESUME");

            int status = checkStatus(mSA);

            if ( (status < AudioEffect.SUCCESS) && (status != SOUNDALIVE_OBJECT_IS_NULL) )
            {
                Log.e( TAG, "checkStatus(mSA) return bad status in SERVICE_STATE_RESUME");
                return START_NOT_STICKY;
            }

            AudioManager lAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            int volume = lAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            if(mSA == null)
            {
                mSA = new SoundAlive(0, audioSession);
                Log.d(TAG, "***** SoundAlive instance created sucessfully *****");

                if (mSA != null)
                {
                    // A new non-null instance cannot return the sentinel, so any negative status
                    // aborts the resume here.
                    if(checkStatus(mSA) < AudioEffect.SUCCESS)
                    {
                        Log.e( TAG, "checkStatus(mSA) return bad status after SA creat in SERVICE_STATE_RESUME");
                        return START_NOT_STICKY;
                    }

                    if (!mSA.getEnabled())
                    {
                        mSA.setEnabled(true);
                    }

                    // refresh case maxplayer's audiofileoutput & musicfx's visual renderer case
                    if("com.maxmpz.audioplayer".equals(pkgName) && app_use_audiotrack)
                    {
                        if (volume > 1)
                            lAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume - 1, 0);
                        lAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    }

                    checkAndSetEffect(RECONFIG_SOUNDALIVE);
                }
                else
                {
                    Log.e( TAG, "abnormal case we can not create soundalive 2");
                    return START_NOT_STICKY;
                }

                Log.e( TAG, "abnormal case soundalive was null so re-create & set");
            }
            else
            {
                // The instance kept from pause only needs re-enabling. Its settings were not
                // reset, so no RECONFIG_SOUNDALIVE is needed.
                if (!mSA.getEnabled())
                {
                    mSA.setEnabled(true);
                    if (SAControlPanelAttributes.debug_level_low)  Log.d(TAG, "SoundAlive Enabled successfully");
                }
            }
            checkAndSetEffect(RECONFIG_ADAPTSOUND);
            checkAndSetEffect(RECONFIG_AUTO_PRESET);
            settings.putInt("SA_SERVICE_STATE", 10/*SERVICE_STATE_RESUME*/);
            return super.onStartCommand(intent, flags, startId);
        }


        // Reached for a state extra that matches none of the handled values. No effect is touched
        // and no state is stored.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {

        unregisterReceiver(mStateReceiver);
        unregisterReceiver(mStateReceiver2);
        mAudioManager = null;

        if (SAControlPanelAttributes.debug_level_low)  Log.d(TAG, "*****onDestroy() in Service*****");

        if (SAControlPanelAttributes.debug_level_low)  Log.d(TAG, "onDestroy() service_state == SERVICE_STATE_STOP");

        PreferencesManager settings = PreferencesManager.getInstance(getApplicationContext());
        settings.putInt("SA_SERVICE_STATE", 12);

        // A bad status means the native side cannot take parameters, so both engines are released
        // without a reset. Setting mSA to null skips the neutral-reset block below.
        int status = checkStatus(mSA);

        if ( (status < AudioEffect.SUCCESS) && (status != SOUNDALIVE_OBJECT_IS_NULL) )
        {
            Log.e( TAG, "checkStatus(mSA) return bad status for AdaptSound in onDestroy");
            mSA.release();
            mSA = null;
            if (mAdaptSound != null)
                mAdaptSound.release();
            mAdaptSound = null;
        }

        // Same neutral sequence as the pause path: square 12, preset 0, zeroed EQ and strengths,
        // with the preset sent again after each step.
        if(mSA != null)
        {
            updateSquareUIsetting(mSA, 12);
            updateUsePreset(mSA, 0);

            int[] bandLevel = new int[7];
            for(int i=0;i<7;i++) {
                bandLevel[i] = 0;
            }
            updateBandLevel(mSA, bandLevel);
            updateUsePreset(mSA, 0);

            int strength = 0;
            for( int type=0;type<3;type++) {
                updateStrength(mSA, type, strength);
                updateUsePreset(mSA, 0);
            }

            Log.d(TAG, "*****onDestroy() mSA.getEnabled() : " + mSA.getEnabled());

            if(mSA.getEnabled())
                mSA.setEnabled(false);
            mSA.release();
            mSA = null;
        }

        // AdaptSound is switched off globally through setAdaptSoundOn before the engine is
        // deactivated and released.
        if ((mAdaptSound != null) && (SAControlPanelDialog.mAdaptEnable)) {
            AdaptSound.setAdaptSoundOn(getApplicationContext(), false);
            mAdaptSound.activate(false);
            mAdaptSound.release();
            mAdaptSound = null;
        }

        super.onDestroy();
    }

    /**
     * Health probe. A null object returns the sentinel without touching the shared state.
     * Otherwise the return code of getParameter(6, two-byte buffer) is the result, and the buffer
     * contents are ignored. Since every update helper calls this, each helper call also refreshes
     * mCurrentEffectState and may record a dead session.
     */
    private int checkStatus( SoundAlive object) {

        byte[] value = new byte[2];
        int SA_STATUS_CHECK = 0;
        if( object == null ) {

            Log.i(TAG, "checkStatus() return : "+ SOUNDALIVE_OBJECT_IS_NULL + " SoundAlive object is null");
            return SOUNDALIVE_OBJECT_IS_NULL;
        }

        Log.d(TAG, "***** checkStatus start *****");
        SA_STATUS_CHECK = object.getParameter(6, value);
        Log.d(TAG, "***** getParameter called successfully *****");

        switch ( SA_STATUS_CHECK )
        {
        case AudioEffect.ERROR:
            Log.e( TAG, "checkStatus() return : AudioEffect.ERROR");
            break;
        case AudioEffect.ALREADY_EXISTS:
            Log.e( TAG, "checkStatus() return : AudioEffect.ALREADY_EXISTS");
            break;
        case AudioEffect.ERROR_NO_INIT:
            Log.e( TAG, "checkStatus() return : AudioEffect.ERROR_NO_INIT");
            break;
        case AudioEffect.ERROR_BAD_VALUE:
            Log.e( TAG, "checkStatus() return : AudioEffect.ERROR_BAD_VALUE");
            break;
        case AudioEffect.ERROR_INVALID_OPERATION:
            Log.e( TAG, "checkStatus() return : AudioEffect.ERROR_INVALID_OPERATION");
            break;
        case AudioEffect.ERROR_NO_MEMORY:
            Log.e( TAG, "checkStatus() return : AudioEffect.ERROR_NO_MEMORY");
            break;
        case AudioEffect.ERROR_DEAD_OBJECT:
            Log.e( TAG, "checkStatus() return : AudioEffect.ERROR_DEAD_OBJECT");
            break;
        case AudioEffect.SUCCESS:
            if (SAControlPanelAttributes.debug_level_high) Log.e( TAG, "checkStatus() return : AudioEffect.SUCCESS");
            break;
        default:
            if (SAControlPanelAttributes.debug_level_high) Log.d( TAG, "checkStatus() returned  unknown value  : "+SA_STATUS_CHECK);
            break;
        }

        // Remembers which session failed, so the next onStartCommand can tell a new session from a
        // retry on the broken one.
        if( SA_STATUS_CHECK < AudioEffect.SUCCESS )
        {
            PreferencesManager settings = PreferencesManager.getInstance(getApplicationContext());
            mDeadAudioSession = settings.getInt("AUDIOSESSION_ID", 0);
        }

        // Stored for every non-null probe, so one successful call clears the recovery trigger set
        // by an earlier failure.
        mCurrentEffectState = SA_STATUS_CHECK;
        Log.d(TAG, "***** checkStatus end *****");

        return SA_STATUS_CHECK;
    }

    /**
     * Two chains of checks run in turn. The first handles the duplicated-use and AdaptSound
     * actions. The second applies one control-panel change and then announces it. An intent
     * carries one action, so at most one branch in total matches.
     */
    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {

        @Override
            public void onReceive(Context context, Intent intent) {

                if (context == null || intent == null) {

                    if (SAControlPanelAttributes.debug_level_mid) Log.e(TAG, "Context or intent is null. Do nothing.");
                    return;
                }

                String action = intent.getAction();
                if (action == null)
                {
                    if(SAControlPanelAttributes.debug_level_low) Log.e(TAG, "action is null");
                    return;
                }

                if(SAControlPanelAttributes.debug_level_low) Log.d(TAG, "*****onReceive() in Service*****  action : " + action);

                boolean new_effect_applied = false;

                // Another consumer is using the effect. The current path's preferences are
                // rewritten to bypass values, and square 12 with preset 0 is pushed into the live
                // instance. No change broadcast follows, because new_effect_applied stays false.
                if ("com.sec.android.app.soundalive.ACTION_SA_DUPLICATED_USED".equals(action)) {

                    if (SAControlPanelAttributes.debug_level_mid) Log.d(TAG, "ACTION_SA_DUPLICATED_USED");

                    // make settings file is bypass now
                    saveSoundAlivePreferenceAsBypass();

                    int status = checkStatus(mSA);
                    if ((status < AudioEffect.SUCCESS) && (status != SOUNDALIVE_OBJECT_IS_NULL)) {
                        Log.e(TAG, "checkStatus(mSA) return bad status in ACTION_SA_DUPLICATED_USED");
                        return;
                    }

                    if (mSA != null) {
                        if (SAControlPanelAttributes.debug_level_mid) Log.d(TAG, "Now, primium BT HP is using soundalive so soundalive fx going to bypass");
                        updateSquareUIsetting(mSA, 12);
                        updateUsePreset(mSA, 0);
                    }
                }
                else if ("internal_SA_Adapt_changed".equals(action)) {
                    if (SAControlPanelAttributes.debug_level_mid) Log.d(TAG, "ACTION_ADAPT_UPDATE");
                    boolean adaptState = intent.getBooleanExtra("SA_AdaptSound_State", false);
                    Log.d(TAG, "adaptState: " + adaptState);

                    int status = checkStatus(mSA);
                    if ((status < AudioEffect.SUCCESS) && (status != SOUNDALIVE_OBJECT_IS_NULL)) {
                        Log.e(TAG, "checkStatus(mSA) return bad status in for AdaptSound ACTION_ADAPT_UPDATE");
                        return;
                    }

                    if (adaptState) {
                        if (mAdaptSound != null) {
                            Log.d(TAG, "engine on");
                            mAdaptSound.prepare();
                            mAdaptSound.activate(true);
                            AdaptSound.setAdaptSoundOn(getApplicationContext(), true);
                        }
                    }
                    else {
                        if (mAdaptSound != null) {
                            Log.d(TAG, "engine off");
                            mAdaptSound.activate(false);
                            AdaptSound.setAdaptSoundOn(getApplicationContext(), false);
                        }
                    }
                }

                // A missing extra gives -1, which updateUsePreset and updateSquareUIsetting reject
                // by range, and a missing EQ array arrives as null, which updateBandLevel rejects.
                // The preferences themselves are not written here.
                if ("internal_SA_Preset_changed".equals(action)) {
                    int usePreset = intent.getIntExtra("SA_Preset", -1);
                    updateUsePreset(mSA, usePreset);
                    new_effect_applied = true;
                } else if ("internal_SA_Square_changed".equals(action)) {
                    int position = intent.getIntExtra("SA_SquarePosition", -1);
                    updateSquareUIsetting(mSA, position);
                    new_effect_applied = true;
                } else if ("internal_SA_EQ_changed".equals(action)) {
                    int[] bandLevel = intent.getIntArrayExtra("SA_EQ_Array");
                    updateBandLevel(mSA, bandLevel);
                    new_effect_applied = true;
                } else if ("internal_SA_3D_changed".equals(action)) {
                    // Strength slots are 0 for 3D, 1 for bass and 2 for clarity, the same index
                    // order as the SA_STRENGH_INDEX_ keys.
                    int id = 0; //ID_3D_STRENGTH = 0
                    int onoff = intent.getIntExtra("SA_Strength_3D", -1);
                    updateStrength(mSA, id, onoff);
                    new_effect_applied = true;
                } else if ("internal_SA_Bass_changed".equals(action)) {
                    int id = 1; //ID_BASS_STRENGTH = 1
                    int onoff = intent.getIntExtra("SA_Strength_BASS", -1);
                    updateStrength(mSA, id, onoff);
                    new_effect_applied = true;
                } else if ("internal_SA_Clarity_changed".equals(action)) {
                    int id = 2; //ID_CLARITY_STRENGTH = 2
                    int onoff = intent.getIntExtra("SA_Strength_Clarity", -1);
                    updateStrength(mSA, id, onoff);
                    new_effect_applied = true;
                }

                // Sent after any preset, square, EQ or strength change, even when the helper
                // skipped the native call. The shared mBT_App_Active flag is also cleared.
                if (new_effect_applied) {
                    // effect applied by SA then 3rd party effect should bypassed
                    Log.d(TAG, "Now, Samsung level soundalive should go bypass, if SA effect on");
                    Intent i = new Intent("com.sec.music.ACTION_SOUNDALIVE_CHANGED");
                    sendBroadcast(i);

                    SAControlPanelDialog.mBT_App_Active = false;
                }
            }
    };

    /**
     * Works out a new path index from the event, persists it, and runs PathReConfig once at the
     * end when update_need_do is set. The wireless-display and dock branches can instead schedule
     * a recheck and return early.
     */
    private final BroadcastReceiver mStateReceiver2 = new BroadcastReceiver() {
        /*
         *
         * This broadcast receiver is for path and speaker status checking while service is alive
         *
         */
        @Override
            public void onReceive(Context context, Intent intent) {

                if (context == null || intent == null) {

                    if (SAControlPanelAttributes.debug_level_mid) Log.e(TAG, "Context or intent is null. Do nothing.");
                    return;
                }

                String action = intent.getAction();
                if (action == null)
                {
                    if(SAControlPanelAttributes.debug_level_low) Log.e(TAG, "action is null");
                    return;
                }

                boolean update_need_do = false;

                if (SAControlPanelAttributes.debug_level_low) Log.d(TAG, "mStateReceiver2 action = "+action);

                // A connection reached from connecting or disconnected forces path 2 without
                // probing. On disconnect, the route is probed in the order line-out, speaker,
                // HDMI, earjack, remote submix. update_need_do is set even when no probe matches,
                // so PathReConfig then reapplies the unchanged path.
                if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action))
                {
                    int previousState;
                    int sinkState = intent.getIntExtra(
                            BluetoothProfile.EXTRA_STATE,
                            BluetoothProfile.STATE_DISCONNECTED);
                    previousState = intent.getIntExtra(
                            BluetoothProfile.EXTRA_PREVIOUS_STATE,
                            BluetoothProfile.STATE_DISCONNECTED);

                    PreferencesManager settings = PreferencesManager.getInstance(getApplicationContext());
                    if (sinkState == BluetoothA2dp.STATE_CONNECTED
                            && (previousState == BluetoothA2dp.STATE_CONNECTING || previousState == BluetoothA2dp.STATE_DISCONNECTED) )
                    {
                        Log.d(TAG, "ACTION_CONNECTION_STATE_CHANGED BT connected!!!!!");
                        update_need_do = true;
                        Log.d(TAG, "mCurrentAudioPath = SA_PATH_BT");

                        mCurrentAudioPath = 2;
                        settings.putInt("SA_CURRENT_PATH_INDEX", 2);
                    }
                    else if (sinkState == BluetoothA2dp.STATE_DISCONNECTED || sinkState == BluetoothA2dp.STATE_DISCONNECTING)
                    {

                        Log.d(TAG, "ACTION_CONNECTION_STATE_CHANGED BT disconnected!!!!!");
                        update_need_do = true;
                        if(mAudioManager.isAudioPathLineOut())
                        {
                            Log.d(TAG, "mCurrentAudioPath = SA_PATH_LINE_OUT");
                            mCurrentAudioPath = 3;
                            settings.putInt("SA_CURRENT_PATH_INDEX", 3);
                        } else if (mAudioManager.isAudioPathSpeaker()) {
                            Log.d(TAG, "mCurrentAudioPath = SA_PATH_SPK");
                            mCurrentAudioPath = 0;
                            settings.putInt("SA_CURRENT_PATH_INDEX", 0);
                        } else if (mAudioManager.isAudioPathHDMI()) {
                            Log.d(TAG, "mCurrentAudioPath = SA_PATH_HDMI");
                            mCurrentAudioPath = 4;
                            settings.putInt("SA_CURRENT_PATH_INDEX", 4);
                        } else if (mAudioManager.isAudioPathEarjack()) {
                            Log.d(TAG, "mCurrentAudioPath = SA_PATH_EAR");
                            mCurrentAudioPath = 1;
                            settings.putInt("SA_CURRENT_PATH_INDEX", 1);
                        } else if (mAudioManager.isAudioPathREMOTE_SUBMIX()) {
                            Log.d(TAG, "mCurrentAudioPath = SA_PATH_REMOTE_SUBMIXT");
                            mCurrentAudioPath = 5;
                            settings.putInt("SA_CURRENT_PATH_INDEX", 5);
                        }
                    }
                }
                else if (BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED.equals(action))
                {
                    int sinkState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);

                    PreferencesManager settings = PreferencesManager.getInstance(getApplicationContext());
                    if (sinkState == BluetoothA2dp.STATE_PLAYING)
                    {
                        Log.d(TAG, "ACTION_PLAYING_STATE_CHANGED sinkState = BluetoothA2dp.STATE_PLAYING  mCurrentAudioPath = SA_PATH_BT");
                        update_need_do = true;
                        mCurrentAudioPath = 2;
                        settings.putInt("SA_CURRENT_PATH_INDEX", 2);
                    }
                    else if (sinkState == BluetoothA2dp.STATE_NOT_PLAYING)
                    {
                        if (!mAudioManager.isAudioPathBT())
                        {
                            update_need_do = true;
                            if(mAudioManager.isAudioPathLineOut())
                            {
                                Log.d(TAG, "mCurrentAudioPath = SA_PATH_LINE_OUT");
                                mCurrentAudioPath = 3;
                                settings.putInt("SA_CURRENT_PATH_INDEX", 3);
                            } else if (mAudioManager.isAudioPathSpeaker()) {
                                Log.d(TAG, "mCurrentAudioPath = SA_PATH_SPK");
                                mCurrentAudioPath = 0;
                                settings.putInt("SA_CURRENT_PATH_INDEX", 0);
                            } else if (mAudioManager.isAudioPathHDMI()) {
                                Log.d(TAG, "mCurrentAudioPath = SA_PATH_HDMI");
                                mCurrentAudioPath = 4;
                                settings.putInt("SA_CURRENT_PATH_INDEX", 4);
                            } else if (mAudioManager.isAudioPathEarjack()) {
                                Log.d(TAG, "mCurrentAudioPath = SA_PATH_EAR");
                                mCurrentAudioPath = 1;
                                settings.putInt("SA_CURRENT_PATH_INDEX", 1);
                            } else if (mAudioManager.isAudioPathREMOTE_SUBMIX()) {
                                Log.d(TAG, "mCurrentAudioPath = SA_PATH_REMOTE_SUBMIXT");
                                mCurrentAudioPath = 5;
                                settings.putInt("SA_CURRENT_PATH_INDEX", 5);
                            }
                        }
                    }
                }
                else if ( Intent.ACTION_HEADSET_PLUG.equals(action) || "android.media.action.HDMI_AUDIO_PLUG".equals(action))
                {
                    update_need_do = audioPathUpdate();
                }
                else if ( ACTION_WIFIDISPLAY_STATE_CHANGED.equals(action))
                {
                    int state = intent.getIntExtra( "state", 0 );

                    mDeviceState_REMOTE_SUBMIX = state;

                    Log.d(TAG, "ACTION_WIFIDISPLAY_STATE_CHANGED state = "+state+"   mCurrentAudioPath : "+ mCurrentAudioPath);

                    if ( state == 1/*DEVICE_STATE_AVAILABLE*/)
                    {
                        if (mCurrentAudioPath != 5)
                        {
                            PreferencesManager settings = PreferencesManager.getInstance(getApplicationContext());
                            update_need_do = true;
                            Log.d(TAG, "mCurrentAudioPath = SA_PATH_REMOTE_SUBMIX");
                            mCurrentAudioPath = 5;
                            settings.putInt("SA_CURRENT_PATH_INDEX", 5);
                        }
                    }
                    else
                    {
                        // recheck the audio path a second later
                        mHandler.postDelayed(new Runnable() {
                            @Override
                                public void run() {

                                    Intent iUIupdate = new Intent("internal_SA_AudioPath");
                                    // FLAG_RECEIVER_REGISTERED_ONLY delivers the broadcast only to
                                    // runtime-registered receivers such as mStateReceiver2, not to
                                    // manifest receivers.
                                    iUIupdate.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                                    sendBroadcast(iUIupdate);
                                }
                        }, 1000);
                        return;
                    }
                }
                else if (ACTION_DOCK_STATE_CHANGED.equals(action))
                {
                    // Desk dock states, plus the raw value 101, select path 3 (line-out). Undocked
                    // and unknown states schedule the same delayed recheck as the wireless-display
                    // case and return.
                    boolean dockValue = false;
                    int docState = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);

                    Log.d(TAG, "ACTION_DOCK_STATE_CHANGED :: docState = "+docState);

                    switch ( docState )
                    {
                        case Intent.EXTRA_DOCK_STATE_UNDOCKED:
                            break;
                        case Intent.EXTRA_DOCK_STATE_DESK:
                        case Intent.EXTRA_DOCK_STATE_LE_DESK:
                        case Intent.EXTRA_DOCK_STATE_HE_DESK:
                        case 101:
                            dockValue = true;
                            break;
                        default:
                            Log.d(TAG, "ACTION_DOCK_STATE_CHANGED unknown state");
                            break;
                    }

                    if (dockValue)
                    {
                        if (mCurrentAudioPath != 3)
                        {
                            PreferencesManager settings = PreferencesManager.getInstance(getApplicationContext());
                            update_need_do = true;
                            Log.d(TAG, "mCurrentAudioPath = SA_PATH_LINE_OUT");
                            mCurrentAudioPath = 3;
                            settings.putInt("SA_CURRENT_PATH_INDEX", 3);
                        }
                    }
                    else
                    {
                        // recheck the audio path a second later
                        mHandler.postDelayed(new Runnable() {
                            @Override
                                public void run() {

                                    Intent iUIupdate = new Intent("internal_SA_AudioPath");
                                    iUIupdate.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                                    sendBroadcast(iUIupdate);
                                }
                        }, 1000);
                        return;
                    }
                }
                else if ("internal_SA_AudioPath".equals(action)) {

                    update_need_do = audioPathUpdate();
                }
                else if ("android.media.STREAM_DEVICES_CHANGED_ACTION".equals(action)) {
                    int stream = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                    Log.d(TAG, "STREAM_DEVICES_CHANGED_ACTION. Stream: " + stream);

                    if (mAudioManager.isMusicStream(stream))
                        update_need_do = audioPathUpdate();
                }
                else if ("com.sec.android.app.safx.ACTION_REQUEST_GENRE".equals(action)) {

                    update_need_do = audioPathUpdate();

                    PreferencesManager settings = PreferencesManager.getInstance(context);
                    boolean enableAuto = settings.getBoolean("SA_AUTO_STATE", false);
                    int presetIndex = settings.getInt(
                            (AudioPath.PREFIXES[mCurrentAudioPath] + "SA_SQUARE_INDEX"), 12);
                    int mUsePreset = settings.getInt(
                            (AudioPath.PREFIXES[mCurrentAudioPath] + "SA_PRESET_INDEX"), 0);
                    int genreINFO;
                    // Auto mode reports 99. Otherwise the square position is mapped back to a
                    // genre number, the inverse of the table in checkAndSetEffect. For example,
                    // square 16 reports 4 and auto genre 4 selects square 16. Any unlisted square
                    // reports 13.
                    if (enableAuto)
                        genreINFO = 99;
                    else {
                        switch (presetIndex) {
                            case 10:
                                genreINFO = 2;
                                break;
                            case 16:
                                genreINFO = 4;
                                break;
                            case 2:
                                genreINFO = 5;
                                break;
                            case 12:
                                genreINFO = 0;
                                break;
                            case 13:
                                genreINFO = 1;
                                break;
                            default:
                                genreINFO = 13;
                                break;
                        }
                    }

                    Intent i = new Intent("com.sec.android.app.SA_GENRE_INFO");
                    i.putExtra("genreINFO", genreINFO);
                    i.putExtra("presetINFO", mUsePreset);
                    context.sendBroadcast(i);

                    Log.d( TAG, "received ACTION_REQUEST_GENRE so we sent SA_GENRE_INFO" + "   genreINFO : " + genreINFO);
                }

                // Runs at most once per broadcast, after the branch has already persisted the new
                // index.
                if( update_need_do )
                {
                    PathReConfig();
                }
            }
    };

    /**
     * Probes the route in the order line-out, speaker, HDMI, earjack, Bluetooth, remote submix. On
     * a branch that differs from mCurrentAudioPath, it updates and persists the index and returns
     * true. It returns false when no branch changes anything.
     */
    private boolean audioPathUpdate() {
        boolean update_need_do = false;
        PreferencesManager settings = PreferencesManager.getInstance(getApplicationContext());
        if (mAudioManager.isAudioPathLineOut() && mCurrentAudioPath != 3) {
            update_need_do = true;
            Log.d(TAG, "mCurrentAudioPath = SA_PATH_LINE_OUT");
            mCurrentAudioPath = 3;
            settings.putInt("SA_CURRENT_PATH_INDEX", 3);
        } else if (mAudioManager.isAudioPathSpeaker()
                && mCurrentAudioPath != 0) {
            update_need_do = true;
            Log.d(TAG, "mCurrentAudioPath = SA_PATH_SPK");
            mCurrentAudioPath = 0;
            settings.putInt("SA_CURRENT_PATH_INDEX", 0);
        } else if (mAudioManager.isAudioPathHDMI() && mCurrentAudioPath != 4) {
            update_need_do = true;
            Log.d(TAG, "mCurrentAudioPath = SA_PATH_HDMI");
            mCurrentAudioPath = 4;
            settings.putInt("SA_CURRENT_PATH_INDEX", 4);
        } else if (mAudioManager.isAudioPathEarjack()
                && mCurrentAudioPath != 1) {
            update_need_do = true;
            Log.d(TAG, "mCurrentAudioPath = SA_PATH_EAR");
            mCurrentAudioPath = 1;
            settings.putInt("SA_CURRENT_PATH_INDEX", 1);
        } else if (mAudioManager.isAudioPathBT() && mCurrentAudioPath != 2) {
            update_need_do = true;
            Log.d(TAG, "mCurrentAudioPath = SA_PATH_BT");
            mCurrentAudioPath = 2;
            settings.putInt("SA_CURRENT_PATH_INDEX", 2);
        } else if (mAudioManager.isAudioPathREMOTE_SUBMIX()
                && mCurrentAudioPath != 5) {
            update_need_do = true;
            Log.d(TAG, "mCurrentAudioPath = SA_PATH_REMOTE_SUBMIXT");
            mCurrentAudioPath = 5;
            settings.putInt("SA_CURRENT_PATH_INDEX", 5);
        }

        return update_need_do;
    }

    /**
     * Pure probe with the same priority order as audioPathUpdate. It writes no field and no
     * preference. When no probe matches, it falls back to 0.
     */
    private int getCurrentAudioPath() {
        int currentAudioPath = 0/*SA_PATH_SPK*/;

        if( mAudioManager.isAudioPathLineOut() ) {
            Log.d(TAG, "getCurrentAudioPath :  currentAudioPath = SA_PATH_LINE_OUT");
            currentAudioPath = 3;
        }
        else if ( mAudioManager.isAudioPathSpeaker() ) {
            Log.d(TAG, "getCurrentAudioPath :  currentAudioPath = SA_PATH_SPK");
            currentAudioPath = 0;
        }
        else if ( mAudioManager.isAudioPathHDMI() ) {
            Log.d(TAG, "getCurrentAudioPath :  currentAudioPath = SA_PATH_HDMI");
            currentAudioPath = 4;
        }
        else if ( mAudioManager.isAudioPathEarjack() ) {
            Log.d(TAG, "getCurrentAudioPath :  currentAudioPath = SA_PATH_EAR");
            currentAudioPath = 1;
        }
        else if ( mAudioManager.isAudioPathBT() ) {
            Log.d(TAG, "getCurrentAudioPath :  currentAudioPath = SA_PATH_BT");
            currentAudioPath = 2;
        }
        else if ( mAudioManager.isAudioPathREMOTE_SUBMIX() ) {
            Log.d(TAG, "getCurrentAudioPath :  currentAudioPath = SA_PATH_REMOTE_SUBMIX");
            currentAudioPath = 5;
        }

        return currentAudioPath;
    }

    /**
     * Loads the current path's stored settings, clamps them to what that path supports, writes
     * them back, and applies them to mSA. It then tells the UI. AdaptSound is switched off first
     * when the new route cannot carry it.
     */
    private void PathReConfig() {

        int status = checkStatus(mSA);

        // A broken native effect aborts everything, including the UI broadcast. A null effect
        // continues, so preferences and UI stay in sync even with no instance.
        if ( (status < AudioEffect.SUCCESS) && (status != SOUNDALIVE_OBJECT_IS_NULL) ) {
            Log.e( TAG, "checkStatus(mSA) return bad status in path changing block");
            return;
        }

        // update UI with new path's setting
        PreferencesManager settings = PreferencesManager.getInstance(getApplicationContext());

        // Defaults here are 12 and 0, unlike the -2/-1 sentinels in onStartCommand, so a path with
        // no stored settings gets square 12 and preset 0.
        int squarePosition = settings
            .getInt((AudioPath.PREFIXES[mCurrentAudioPath] + "SA_SQUARE_INDEX"), 12/*NO*/);
        int usePreset = settings
            .getInt((AudioPath.PREFIXES[mCurrentAudioPath] + "SA_PRESET_INDEX"), 0);
        int[] currentStrength_Index = new int[3];
        int[] currentEQ_Index = new int[7];

        String pkgName = settings.getString("CURRENT_PACKAGENAME", null);

        // Applies when AdaptSound is enabled for a package other than the hard-coded player, or
        // when the dialog's checkbox is set outside the player activity. If the new route cannot
        // carry AdaptSound, the engine is turned off, and when the dialog was entered with the box
        // ticked, the UI is told to untick it.
        if ((("com.sec.android.app.music".equals(pkgName) == false)
                    && SAControlPanelDialog.mAdaptEnable)
                || ((SAControlPanelDialog.mIsMusicPlayerActivity == false)
                    && SAControlPanelDialog.mAdaptCheckBoxState)) {

            if (mAudioManager.isEnableAdaptSoundPath() == false) {
                Log.d(TAG, "engine off");
                if (mAdaptSound != null) {
                    mAdaptSound.activate(false);
                    AdaptSound.setAdaptSoundOn(getApplicationContext(), false);
                }
                if ((SAControlPanelDialog.sEntrance == true)
                        && (SAControlPanelDialog.mAdaptCheckBoxState == true)) {
                    if (SAControlPanelDialog.mIsActivityVisible) {
                        mAudioManager.warningAdaptSound(getApplicationContext());
                    }

                    Intent iUIupdate = new Intent("internal_SA_Adapt_UI_changed");
                    iUIupdate.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                    iUIupdate.putExtra("SA_AdaptSound_State", false);
                    sendBroadcast(iUIupdate);
                }
            }
        }

        // With the hard-coded player on HDMI while the dialog's auto checkbox is set, the UI is
        // told to clear the auto state.
        if ("com.sec.android.app.music".equals(pkgName) && SAControlPanelDialog.mAdaptEnable
                && (mAudioManager.isAudioPathHDMI() == true)
                && (SAControlPanelDialog.sEntrance == true)
                && (SAControlPanelDialog.mCheckBoxState == true)) {
            Intent iUIupdate = new Intent("internal_SA_Auto_UI_changed");
            iUIupdate.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            iUIupdate.putExtra("SA_Auto_State", false);
            sendBroadcast(iUIupdate);
        }

        // HDMI, or a preset the path does not support, forces preset 0. The speaker is the
        // exception: it drops only presets 1 and 2. For example, an unsupported preset 3 on path 0
        // stays 3, and on path 1 it becomes 0.
        if ( !((isSoundAliveSupportCurrentAudioPath(usePreset, false) == true) && (mCurrentAudioPath != 4/*SA_PATH_HDMI*/ ))   )
        {
            if( mCurrentAudioPath == 0/*SA_PATH_SPK*/)
            {
                if((usePreset == 1) || (usePreset == 2))
                    usePreset = 0;
            }
            else
                usePreset = 0;
        }

        // Writing back keeps the stored preset clamped, so the UI and later reads see the value
        // that was actually applied.
        settings.putInt((AudioPath.PREFIXES[mCurrentAudioPath] + "SA_PRESET_INDEX"), usePreset);
        settings.putInt((AudioPath.PREFIXES[mCurrentAudioPath] + "SA_SQUARE_INDEX"), squarePosition);

        // A value from 0 to 24 is a cell on the 5x5 square. Any other value, such as -1, means
        // custom mode, where the stored strengths and EQ are applied instead.
        if ( ( squarePosition >= 0 ) && ( squarePosition <= 24 ) )
        {
            // square or vdsound setting
            updateSquareUIsetting(mSA, squarePosition);
            updateUsePreset(mSA, usePreset);
        }
        else // custom setting case ( Strength and EQ are priority but presetIndex has no meaning )
        {
            for (int i = 0; i < 3; i++)
            {
                int value = settings.getInt(
                        (AudioPath.PREFIXES[mCurrentAudioPath] + "SA_STRENGH_INDEX_" + i), 0);
                if (i == 0)
                {
                    // Each strength slot is checked by passing 7, 8 or 9 to the support probe, and
                    // it is forced to 0 on HDMI or when the path does not support it. The clamped
                    // value is stored back.
                    if (!((isSoundAliveSupportCurrentAudioPath(7, false) == true)
                                && (mCurrentAudioPath != 4/*SA_PATH_HDMI*/ ))) {
                        value = 0;
                    }
                }
                else if (i == 1)
                {
                    if (!((isSoundAliveSupportCurrentAudioPath(8, false) == true)
                                && (mCurrentAudioPath != 4/*SA_PATH_HDMI*/ ))) {
                        value = 0;
                    }
                }
                else if (i == 2)
                {
                    if (!((isSoundAliveSupportCurrentAudioPath(9, false) == true)
                                && (mCurrentAudioPath != 4/*SA_PATH_HDMI*/ ))) {
                        value = 0;
                    }
                }

                currentStrength_Index[i] = value;
                settings.putInt(AudioPath.PREFIXES[mCurrentAudioPath] + "SA_STRENGH_INDEX_" + i, currentStrength_Index[i]);
            }

            // EQ band settings
            for (int i = 0; i < 7; i++) {
                int index = settings.getInt((AudioPath.PREFIXES[mCurrentAudioPath] + "SA_EQ_INDEX_" + i), 0);
                // hdmi no eq
                if( mCurrentAudioPath == 4/*SA_PATH_HDMI*/ )
                    index = 0;
                // On HDMI all seven bands are stored and applied as 0.
                currentEQ_Index[i] = index;
                settings.putInt((AudioPath.PREFIXES[mCurrentAudioPath] + "SA_EQ_INDEX_" + i), index);
            }

            // update with new path setting
            updateBandLevel(mSA, currentEQ_Index);
            // The preset is sent again after the bands and after each strength, the same ordering
            // used everywhere else in this class.
            updateUsePreset(mSA, usePreset);
            for (int i = 0; i < 3; i++) {
                updateStrength(mSA, i, currentStrength_Index[i] );
                updateUsePreset(mSA, usePreset);
            }
        }

        // Update UI with new setting
        Intent iUIupdate = new Intent("internal_SA_Advanced_UI_changed");
        iUIupdate.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        iUIupdate.putExtra("SA_SquarePosition", squarePosition);
        iUIupdate.putExtra("SA_Preset", usePreset);
        iUIupdate.putExtra("SA_EQ_Array", currentEQ_Index);
        iUIupdate.putExtra("SA_Strength_Array", currentStrength_Index);
        sendBroadcast(iUIupdate);

        // The renew flag ends up true only when the dialog activity is not visible when the path
        // changes.
        if( SAControlPanelDialog.mIsActivityVisible == false ) {

            settings.putBoolean("SA_ACTIVITY_RENEW", true);
        }
        else
            settings.putBoolean("SA_ACTIVITY_RENEW", false);


    }

    /**
     * Maps a square position from 0 to 24 onto a 5x5 grid as (position / 5, position % 5). For
     * example, 12 gives (2, 2), 16 gives (3, 1) and 24 gives (4, 4). Out-of-range values and a
     * null effect are logged and ignored, and the effect is enabled before it is moved.
     */
    private void updateSquareUIsetting(SoundAlive mSoundAlive, int position) {

        if (SAControlPanelAttributes.debug_level_low)  Log.d(TAG, "*****updateSquareUIsetting()*****");
        int status = checkStatus(mSoundAlive);

        if ( (status < AudioEffect.SUCCESS) && (status != SOUNDALIVE_OBJECT_IS_NULL) )
        {
            Log.e( TAG, "checkStatus(mSoundAlive) return bad status in updateSquareUIsetting");
            return;
        }

        if (mSoundAlive != null && ( position >= 0 && position <= 24) ){
            if (SAControlPanelAttributes.debug_level_mid)  Log.d(TAG, "position: " + position);
            if (!mSoundAlive.getEnabled())
                mSoundAlive.setEnabled(true);

            mSoundAlive.setSquarePostion(position / 5, position % 5);
        }
        else
        {
            if (SAControlPanelAttributes.debug_level_mid)  Log.d(TAG, "updateSquareUIsetting() not applied because position value is out of bounds");
        }
    }

    /**
     * Accepts presets 0 to 5 and casts them to short. Values outside that range and a null effect
     * are only logged. The checkStatus call updates the shared recovery state as a side effect.
     */
    private void updateUsePreset(SoundAlive mSoundAlive, int selectedUsePreset) {

        if (SAControlPanelAttributes.debug_level_low)  Log.d(TAG, "*****updateUsePreset()*****");
        int status = checkStatus(mSoundAlive);

        if ( (status < AudioEffect.SUCCESS) && (status != SOUNDALIVE_OBJECT_IS_NULL) )
        {
            Log.e( TAG, "checkStatus(mSoundAlive) return bad status in updateUsePreset");
            return;
        }

        if (mSoundAlive != null)
        {
            if (selectedUsePreset >= 0 && 5 >= selectedUsePreset) {

                if (SAControlPanelAttributes.debug_level_mid)  Log.d(TAG, "selectedUsePreset : " + selectedUsePreset);
                if (!mSoundAlive.getEnabled())
                  mSoundAlive.setEnabled(true);

                mSoundAlive.usePreset((short) selectedUsePreset);
            }
            else
            {
                if (SAControlPanelAttributes.debug_level_mid)  Log.d(TAG, "selectedUsePreset is out of bounds");
            }
        }
        else
        {
            if (SAControlPanelAttributes.debug_level_mid)  Log.d(TAG, "mSoundAlive is null");
        }
    }

    /**
     * Slot id must be 0, 1 or 2. The value is cast to short without a range check, and the effect
     * is enabled before the call.
     */
    private void updateStrength(SoundAlive mSoundAlive, int id, int onoff ) {

        if (SAControlPanelAttributes.debug_level_low)  Log.d(TAG, "*****updateStrength()*****");
        int status = checkStatus(mSoundAlive);

        if ( (status < AudioEffect.SUCCESS) && (status != SOUNDALIVE_OBJECT_IS_NULL) )
        {
            Log.e( TAG, "checkStatus(mSoundAlive) return bad status in updateStrength");
            return;
        }

        if ( (mSoundAlive==null) || (id < 0) || (id > 2) )
        {
            if (SAControlPanelAttributes.debug_level_mid) Log.d(TAG, "mSoundAlive is null or unknown id");
            return;
        }

        if (!mSoundAlive.getEnabled()) {
            mSoundAlive.setEnabled(true);
        }
        if (SAControlPanelAttributes.debug_level_mid)  Log.d(TAG, "id : " + id + " onoff : " + onoff );

        mSoundAlive.setStrength((short) id, (short) onoff);
    }

    /**
     * Applies up to seven bands, and a shorter array sets only its own bands. Each level must lie
     * in -10..10, otherwise that band is skipped. On the speaker path, bands 0 and 1 are always
     * sent as 0. For example, {4, 4, 5} on path 0 sends 0, 0 and 5.
     */
    private void updateBandLevel(SoundAlive mSoundAlive, int[] bandLevel ) {

        if (SAControlPanelAttributes.debug_level_low)  Log.d(TAG, "*****updateBandLevel()*****");
        int status = checkStatus(mSoundAlive);

        if ( (status < AudioEffect.SUCCESS) && (status != SOUNDALIVE_OBJECT_IS_NULL) )
        {
            Log.e( TAG, "checkStatus(mSoundAlive) return bad status in updateBandLevel");
            return;
        }

        if ( (mSoundAlive == null) || (bandLevel == null) )
        {
            if (SAControlPanelAttributes.debug_level_mid) Log.d(TAG, "mSoundAlive or bandLevel is null");
            return;
        }

        if (!mSoundAlive.getEnabled()) {
          mSoundAlive.setEnabled(true);
        }

        int level;
        for (int i = 0; i < 7 && i < bandLevel.length; i++) {

          level = bandLevel[i];
          if ( level >= -10 && level <= 10 ) {

            if( mCurrentAudioPath == 0/*SA_PATH_SPK*/ ) {

              if(i==0 || i==1 )
                  level = 0;
            }

            if (SAControlPanelAttributes.debug_level_mid) Log.d(TAG, "band : " + i + "  level: " + level );
            mSoundAlive.setBandLevel((short) i ,(short) level);
          }
          else {

            if (SAControlPanelAttributes.debug_level_mid) Log.d(TAG, "bandLevel is out of bounds");
          }
        }
    }

    /**
     * Reads the last wireless-display state recorded by the route receiver. It stays false until a
     * state of 1 arrives.
     */
    public static boolean isDeviceREMOTE_SUBMIX() {

        if (SAControlPanelAttributes.debug_level_low)  Log.d(TAG, "isDeviceREMOTE_SUBMIX() : "+mDeviceState_REMOTE_SUBMIX);

        return mDeviceState_REMOTE_SUBMIX == 1/*DEVICE_STATE_AVAILABLE*/;
    }

    /**
     * Builds a new SecAudioManager on each call instead of using mAudioManager, and delegates the
     * support decision for the given preset on the current route to it.
     */
    private boolean isSoundAliveSupportCurrentAudioPath( int usePreset, boolean showInform )
    {
        if (SAControlPanelAttributes.debug_level_low)  Log.d( TAG, "*****isSoundAliveSupportCurrentAudioPath()*****");
        SecAudioManager secAudioManager = new SecAudioManager(this);

        return secAudioManager.isSoundAliveSupportCurrentAudioPath(this, usePreset, showInform);
    }

    /**
     * Runs independent blocks chosen by selection. The SoundAlive block needs a non-null mSA,
     * because it calls getEnabled directly, and it updates mCurrentAudioPath from the live route
     * without persisting it. Square values from 0 to 24 and -1 are applied. Any other value, such
     * as a missing -2, applies nothing.
     */
    private void checkAndSetEffect(int selection)
    {
        if (SAControlPanelAttributes.debug_level_low)  Log.d( TAG, " checkAndSetEffect() selection : " + selection );

        PreferencesManager settings = PreferencesManager.getInstance(getApplicationContext());

        if ((selection == RECONFIG_SOUNDALIVE) || (selection == RECONFIG_ALL_EFFECT))
        {
            // audio path reconfiguration
            int curPath = getCurrentAudioPath();
            if(curPath != mCurrentAudioPath )
            {
                if (SAControlPanelAttributes.debug_level_low)  Log.d(TAG, "audiopath reconfig mCurrentAudioPath : "+mCurrentAudioPath+" curPath : "+curPath);
                mCurrentAudioPath = curPath;
            }
            int squarePosition = settings.getInt((AudioPath.PREFIXES[mCurrentAudioPath] + "SA_SQUARE_INDEX"), -2);
            int usePreset = settings.getInt((AudioPath.PREFIXES[mCurrentAudioPath] + "SA_PRESET_INDEX"), -1);
            int currentStrength_Index[] = new int[3];
            for (int i = 0; i < 3; i++)
                currentStrength_Index[i] = settings.getInt((AudioPath.PREFIXES[mCurrentAudioPath] + "SA_STRENGH_INDEX_" + i), 0);
            int currentEQ_Index[] = new int[7];
            for (int i = 0; i < 7; i++)
                currentEQ_Index[i] = settings.getInt((AudioPath.PREFIXES[mCurrentAudioPath] + "SA_EQ_INDEX_" + i), 0);

            if (mSA.getEnabled() == false)
                mSA.setEnabled(true);

            // Same clamp as PathReConfig: preset 0 on HDMI or an unsupported path, except that the
            // speaker drops only presets 1 and 2.
            if ( !((isSoundAliveSupportCurrentAudioPath(usePreset, false) == true) && (mCurrentAudioPath != 4/*SA_PATH_HDMI*/ ))   )
            {
                if( mCurrentAudioPath == 0/*SA_PATH_SPK*/)
                {
                    if((usePreset == 1) || (usePreset == 2))
                        usePreset = 0;
                }
                else
                    usePreset = 0;
            }

            if ( ( squarePosition >= 0 ) && ( squarePosition <= 24 ) )
            {
                // square or vdsound setting
                updateSquareUIsetting(mSA, squarePosition);
                updateUsePreset(mSA, usePreset);
            }
            else if ( squarePosition == -1 ) // custom setting case ( Strength and EQ are priority but presetIndex has no meaning )
            {
                // update with new path setting
                updateBandLevel(mSA, currentEQ_Index);
                updateUsePreset(mSA, usePreset);
                for (int i = 0; i < 3; i++) {
                    updateStrength(mSA, i, currentStrength_Index[i] );
                    updateUsePreset(mSA, usePreset);
                }
            }
        }

        // AdaptSound is turned on only when SA_ADAPT_STATE is set and the route supports it.
        // Otherwise it is turned off. Only packages other than the hard-coded player are affected,
        // and a bad status returns before the auto block.
        if (selection == RECONFIG_ADAPTSOUND || selection == RECONFIG_ALL_EFFECT)
        {
            String pkgName = settings.getString("CURRENT_PACKAGENAME", null);
            boolean enableAdaptState = settings.getBoolean("SA_ADAPT_STATE", false);

            if (("com.sec.android.app.music".equals(pkgName) == false)
                    && SAControlPanelDialog.mAdaptEnable) {

                int status = checkStatus(mSA);

                if ((status < AudioEffect.SUCCESS) && (status != SOUNDALIVE_OBJECT_IS_NULL)) {
                    Log.e(TAG, "checkStatus(mSA) return bad status for AdaptSound in SERVICE_STATE_OPEN");
                    return;
                }

                if ((enableAdaptState) && (mAudioManager.isEnableAdaptSoundPath())) {
                    if (mAdaptSound != null) {
                        mAdaptSound.prepare();
                        mAdaptSound.activate(true);
                        AdaptSound.setAdaptSoundOn(getApplicationContext(), true);
                    }
                }
                else {
                    if (mAdaptSound != null) {
                        mAdaptSound.activate(false);
                        AdaptSound.setAdaptSoundOn(getApplicationContext(), false);
                    }
                }
            }
        }

        // Auto preset applies to the hard-coded player when auto is on and the dialog was not
        // entered, or whenever the dialog's checkbox is set. The stored SA_GENRE_INDEX picks a
        // square: 0 to 12, 1 to 13, 2 to 10, 4 to 16, 5 to 2, and anything else to 12.
        if (selection == RECONFIG_AUTO_PRESET || selection == RECONFIG_ALL_EFFECT)
        {
            String pkgName = settings.getString("CURRENT_PACKAGENAME", null);

            if ("com.sec.android.app.music".equals(pkgName)) {
                boolean enableAuto = settings.getBoolean("SA_AUTO_STATE", false);
                if ((enableAuto && SAControlPanelDialog.sEntrance == false) || SAControlPanelDialog.mCheckBoxState == true) {
                    int index_popup = settings.getInt("SA_GENRE_INDEX", 0);
                    int presetIndex;
                    // genre index to square position
                    switch (index_popup) {
                        case 0:
                            presetIndex = 12;
                            break;
                        case 1:
                            presetIndex = 13;
                            break;
                        case 2:
                            presetIndex = 10;
                            break;
                        case 4:
                            presetIndex = 16;
                            break;
                        case 5:
                            presetIndex = 2;
                            break;
                        default:
                            presetIndex = 12;
                            break;
                    }

                    int squarePosition = presetIndex;
                    // The stored preset is applied as it is, without the path clamp used by the
                    // other reconfiguration paths.
                    int usePreset = settings.getInt((AudioPath.PREFIXES[mCurrentAudioPath] + "SA_PRESET_INDEX"), 0);

                    updateSquareUIsetting(mSA, squarePosition);
                    updateUsePreset(mSA, usePreset);

                    Intent i = new Intent("internal_SA_Auto_changed");
                    i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                    sendBroadcast(i);
                }
            }
        }
    }

    /**
     * Overwrites only the current path's preferences with bypass values: preset 0, square 12,
     * zeroed EQ and strengths. Other paths keep their settings, and the live effect is not touched
     * here.
     */
    private void saveSoundAlivePreferenceAsBypass()
    {
        if (SAControlPanelAttributes.debug_level_low)  Log.d(TAG, "*****saveSoundAlivePreference() in Service*****");
        int defaultValue = 0;
        PreferencesManager settings = PreferencesManager.getInstance(getApplicationContext());
        settings.putInt((AudioPath.PREFIXES[mCurrentAudioPath] + "SA_PRESET_INDEX"), defaultValue);
        settings.putInt((AudioPath.PREFIXES[mCurrentAudioPath] + "SA_SQUARE_INDEX"), 12);

        // EQ band settings
        for (int i = 0; i < 7; i++) {
            settings.putInt((AudioPath.PREFIXES[mCurrentAudioPath]
                        + "SA_EQ_INDEX_" + i), 0);
        }

        // 3D, Bass, Clarity
        for (int i = 0; i < 3; i++) {
            settings.putInt((AudioPath.PREFIXES[mCurrentAudioPath]
                        + "SA_STRENGH_INDEX_" + i),defaultValue);
        }
    }
}
