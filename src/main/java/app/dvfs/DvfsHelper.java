/*
 * Holds a CPU frequency boost hint while audio session effects are active on output path 0, 1 or 6
 * and either the isSupportDolbyAtmos effect or the UHQ upscaler is on. The singleton is built on
 * the first getInstance call: it maps the configured DVFS type to a hint id and registers a
 * media-volume receiver. Volume changes and screen events call startBoosting or stopBoosting.
 * These post message 0 to a main-looper handler, whose tick either acquires the hint and re-posts
 * itself or releases it. Message 1 drives a separate retry loop that re-reads the audio path every
 * 2 s.
 */
package app.dvfs;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.samsung.android.os.SemDvfsManager;

import app.audio.AudioPathManager;
import app.audio.EffectManager;
import app.audio.FeatureManager;
import app.audio.PreferencesManager;
import app.audio.UhqUpscaler;
import app.util.BoardUtil;
import app.util.ModelUtil;

import audio.engine.AudioSessionEffects;

import app.core.AppContext;

public class DvfsHelper {
    /**
     * Set on the caller's thread and read 500 ms later by the runnable that
     * handleScreenStateChanged posts, so the runnable acts on the latest value.
     */
    private boolean screenOn = false;
    /**
     * 1 makes each message-0 tick acquire the boost, and 0 makes it release. Only startBoosting
     * and stopBoosting write it.
     */
    private int boostState = 0;
    /**
     * Position in a five-tick cycle. The hint is re-acquired only when this is 0.
     */
    private int hintCount = 0;
    /**
     * Ticks that found no need to boost since the last start or stop. It is not cleared by active
     * ticks.
     */
    private int idleCount = 0;
    private int hintId;

    private SemDvfsManager dvfsManager = null;
    private BroadcastReceiver volumeReceiver = null;

    /**
     * Message 0 is the boost tick and message 1 is the audio-path retry. Both run on the main
     * thread, and neither carries arguments.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (boostState == 1) {
                        acquireBoostingCpu();
                    } else {
                        releaseBoostingCpu();
                    }
                    break;
                case 1:
                    attemptToGetAudioPath();
                    break;
                default:
                    Log.i("DVFSHelper", "DVFSHelper() : undefined message, " + msg.what);
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization makes that construction happen once.
     */
    private static class InstanceHolder {
        static private final DvfsHelper sInstance = new DvfsHelper();

        static DvfsHelper getInstance() {
            return sInstance;
        }
    }

    public static DvfsHelper getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Runs once. The hint id is fixed for the process lifetime.
     */
    private DvfsHelper() {
        hintId = getHintIDFromDVFSType();
        createVolumeChangedActionReceiver();
    }

    /**
     * Maps the percent value to a hint id, for example 5 → 10001, 30 → 10006 and 45 → 10009. Any
     * other value, 40 included, falls to the default 10008.
     */
    private int getHintIDFromDVFSType() {
        int dvfsType = FeatureManager.getInstance().getDvfsType();
        Log.i("DVFSHelper", "getHintIDFromDVFSType() : dvfs type is " + dvfsType + " percent");

        switch (dvfsType) {
            case 5:
                return 10001;
            case 10:
                return 10002;
            case 15:
                return 10003;
            case 20:
                return 10004;
            case 25:
                return 10005;
            case 30:
                return 10006;
            case 35:
                return 10007;
            case 45:
                return 10009;
            default:
                return 10008;
        }
    }

    private void startBoosting() {
        boostState = 1;
        idleCount = 0;
        hintCount = 0;

        // preDelay 0 keeps an already pending tick, so repeated volume events don't stack extra
        // tick chains.
        postMessageDelay(0, 0, 0);
    }

    private void stopBoosting()
    {
        boostState = 0;
        idleCount = 0;
        hintCount = 0;

        // preDelay 1 replaces any pending tick with one due now, and boostState 0 makes that tick
        // release the boost instead of waiting up to 3 s.
        postMessageDelay(0, 0, 1);
    }

    private boolean isNecessaryToBoostCpu() {
        int index;

        AudioPathManager audioPathManager = app.audio.AudioPathManager.getInstance();
        index = audioPathManager.getAudioPath(0);

        // Any other path index skips boosting, for example index 2 returns false here.
        if (index != 0 && index != 1 && index != 6) {
            Log.d("DVFSHelper", "isNecessaryToBoostCPU() : skip with audio path " + app.audio.AudioPathManager.getInstance().getAudioPathName(index) + " (" + index + ")");
            return false;
        }

        if (index == 0) {
            if (ModelUtil.isHighEndModel() && BoardUtil.isCurrentBoardExynos()) {
                Log.d("DVFSHelper", "isNecessaryToBoostCPU() : skip dvfs");
                return false;
            }
        }

        boolean isDolbyOn = false;
        boolean isUHQUpscalerOn = false;

        // With a game active, only the gaming setting counts, and it must equal 1. Otherwise any
        // Dolby setting except 5 counts as on.
        if (FeatureManager.getInstance().isSupportDolbyAtmos()) {
            if (EffectManager.getInstance().isDolbyAtmosSupportedOnPath(index)) {
                if (PreferencesManager.getInstance(AppContext.getApplication()).getGameActive() == 1) {
                    if (PreferencesManager.getInstance(AppContext.getApplication()).getDolbyAtmosForGaming(index) == 1) {
                        isDolbyOn = true;
                    }
                } else {
                    if (PreferencesManager.getInstance(AppContext.getApplication()).getDolby(index) != 5) {
                        isDolbyOn = true;
                    }
                }
            }
        }

        if (FeatureManager.getInstance().isUHQUpscalerSupported()) {
            // index is at most 6 here, so bitAndBandwidthUpscalingModes needs at least 7 entries.
            if (PreferencesManager.getInstance(AppContext.getApplication()).getUhq(index) == UhqUpscaler.bitAndBandwidthUpscalingModes[index]) {
                isUHQUpscalerOn = true;
            }
        }

        Log.i("DVFSHelper", "isNecessaryToBoostCPU() : isDolbyOn? " + isDolbyOn + ", isUHQUpscalerOn? " + isUHQUpscalerOn);
        return isDolbyOn || isUHQUpscalerOn;
    }

    // preDelay 0 keeps an already pending message, 1 replaces it
    private void postMessageDelay(int what, int delay, int preDelay) {
        if (preDelay == 0 && handler.hasMessages(what)) {
            return;
        }

        if (preDelay == 1) {
            handler.removeMessages(what);
        }

        long uptime = SystemClock.uptimeMillis() + delay;
        Message msg = handler.obtainMessage(what, 0, 0, null);
        handler.sendMessageAtTime(msg, uptime);
    }

    /**
     * Stops when the stored trial count reaches 75 or when getReceiverWorking returns 1. The count
     * is kept in PreferencesManager, not in this object, and is only increased here.
     */
    private void attemptToGetAudioPath() {
        int trialCount = PreferencesManager.getInstance(AppContext.getApplication()).getTrial();

        if (trialCount == 75) {
            Log.d("DVFSHelper", "attemptToGetAudioPath() : trial count is max");
            return;
        }

        if (PreferencesManager.getInstance(AppContext.getApplication()).getReceiverWorking() == 1) {
            Log.d("DVFSHelper", "attemptToGetAudioPath() : receiver is working");
            return;
        }

        trialCount++;
        PreferencesManager.getInstance(AppContext.getApplication()).setTrial(trialCount);

        Log.i("DVFSHelper", "attemptToGetAudioPath() : trial count is " + trialCount);

        // Effects are refreshed only when a session is active and the path actually changed.
        if (AudioSessionEffects.getInstance().isActive()) {
            if (AudioPathManager.getInstance().isAudioPathChanged()) {
                AudioPathManager.getInstance().updateAudioPath();
                EffectManager.getInstance().updateEffectsState();
            }
        }

        // preDelay 0 keeps a retry that is already pending. A direct call from
        // handleScreenStateChanged therefore doesn't start a second 2 s chain.
        postMessageDelay(1, 2000, 0);
    }

    private void releaseBoostingCpu() {
        if (dvfsManager != null) {
            Log.d("DVFSHelper", "releaseBoostingCPU() : release boosting cpu");
            dvfsManager.release();
        }
    }

    /**
     * While boosting is needed, the tick re-posts every 3 s. Otherwise it re-posts every 1 s and
     * counts idle ticks.
     */
    private void acquireBoostingCpu() {
        int delay;

        if (AudioSessionEffects.getInstance().isActive() && isNecessaryToBoostCpu()) {
            if (dvfsManager == null) {
                Application app = AppContext.getApplication();
                // Created lazily on the first needed tick and then reused. The tag is the
                // application class's toString.
                dvfsManager = SemDvfsManager.createInstance(app, app.getClass().toString());
            }

            if (dvfsManager != null) {
                if (hintCount == 0) {
                    // An unsupported hint returns without re-posting, so the tick chain ends until
                    // the next start.
                    if (dvfsManager.checkHintSupported(hintId)) {
                        dvfsManager.setHint(hintId);
                        // The hold lasts 30 s. With 3 s ticks, the hint is re-acquired every fifth
                        // tick, at 0, 15, 30 s and so on: hintCount 0→1 acquires, then 1→2, 2→3,
                        // 3→4, and 4→5 wraps to 0.
                        dvfsManager.acquire(30 * 1000);

                        Log.i("DVFSHelper", "acquireBoostingCPU() : cpu is boosting by hint " + hintId);
                    } else {
                        Log.e("DVFSHelper", "acquireBoostingCPU() : hint is undefined on hint list, so skip boosting cpu");
                        return;
                    }
                }

                hintCount++;
                if (hintCount >= 5) {
                    hintCount -= 5;
                }

                delay = 3000;
            } else {
                Log.e("DVFSHelper", "acquireBoostingCPU() : dvfs initialization has failed");
                return;
            }
        } else {
            Log.i("DVFSHelper", "acquireBoostingCPU() : stop boosting cpu");

            // On the third idle tick since the last start, stopBoosting queues an immediate
            // release. The 1 s re-post below then finds that message pending and is skipped.
            if (++idleCount >= 3) {
                stopBoosting();
            }

            delay = 1000;
        }

        postMessageDelay(0, delay, 0);
    }

    private void setCurrentMediaVolume(int volume) {
        if (volume == 0) {
            Log.i("DVFSHelper", "setCurrentMediaVolume() : current media volume is mute, so no need to boost cpu");
            stopBoosting();
        } else {
            Log.i("DVFSHelper", "setCurrentMediaVolume() : current media volume is active, so need to boost cpu");
            startBoosting();
        }
    }

    private void createVolumeChangedActionReceiver() {
        Context context = AppContext.getApplication();
        // Without an application context no receiver is registered. Boosting can then start only
        // from handleScreenStateChanged.
        if (context == null) {
            Log.e("DVFSHelper", "createVolumeChangedActionReceiver() : context is null");
            return;
        }

        // Unregisters any earlier receiver before a new one is registered. On the first call from
        // the constructor this is still null.
        if (volumeReceiver != null) {
            context.unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }

        volumeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Volume events for other streams, or with no stream extra (-1), are ignored.
                int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);

                if (streamType != AudioManager.STREAM_MUSIC) {
                    return;
                }

                Log.i("DVFSHelper", "onReceive() : SEM_VOLUME_CHANGED_ACTION has received");

                // A missing value yields -1. That is not 0, so it starts boosting just like any
                // audible level.
                int volumeLevel = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
                Log.i("DVFSHelper", "onReceive() : changed volume level is " + volumeLevel);

                // setCurrentMediaVolume runs on the main-looper handler, the same thread as the
                // boost ticks whose fields and messages it changes.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("DVFSHelper", "run() : beginning of thread for SEM_VOLUME_CHANGED_ACTION");
                        setCurrentMediaVolume(volumeLevel);
                        Log.i("DVFSHelper", "run() : end of thread for SEM_VOLUME_CHANGED_ACTION");
                    }
                });
            }
        };

        IntentFilter volumeIntentFilter = new IntentFilter();
        volumeIntentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        context.registerReceiver(volumeReceiver, volumeIntentFilter);
    }

    public void handleScreenStateChanged(boolean isScreenOn) {
        screenOn = isScreenOn;

        // Uses a fresh main-looper Handler, so the removeMessages calls on the boost handler never
        // cancel this runnable.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only screen-on refreshes effects and starts the path retry loop. The volume
                // check below runs for both screen states.
                if (screenOn == true) {
                    if (AudioSessionEffects.getInstance().isActive()) {
                        EffectManager.getInstance().updateEffectsState();
                        attemptToGetAudioPath();
                    }
                }

                int volumeLevel = AudioSessionEffects.getInstance().getMediaVolume();
                if (volumeLevel > 0) {
                    startBoosting();
                } else {
                    Log.i("DVFSHelper", "handleScreenStateChanged() : current media volume is 0, so no need to boost cpu");
                }
            }
        }, 500);
    }
}
