/*
 * Answers which output device audio is routed to by querying SemAudioSystem parameters, and
 * decides whether a given SoundAlive effect index may run on that output. The per-output isSupport
 * checks depend only on the effect index, except the speaker check, which also asks SoundAlive for
 * the speaker count. isSoundAliveSupportCurrentAudioPath combines path detection with those checks
 * and can show a Toast when an effect is refused. The AudioManager sits in a static field that the
 * first constructor call fills, and every instance then shares it.
 */
package com.sec.android.app.soundalive.framework;

import android.content.Context;
import android.media.AudioManager;
import android.media.SamsungAudioManager;
import android.media.audiofx.SoundAlive;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.media.SemAudioSystem;
import com.sec.android.app.soundalive.R;
import com.sec.android.app.soundalive.SAControlPanelService;

public class SecAudioManager{
    /**************************************************************************************
     *********************************      Constants     *********************************
     **************************************************************************************/
    // [Name]              [Index]
    public final static int NEWSOUNDALIVE_PRESET_NORMAL       = 0;
    public final static int NEWSOUNDALIVE_PRESET_TUBE         = 1;
    public final static int NEWSOUNDALIVE_PRESET_VIRT71       = 2;
    public final static int NEWSOUNDALIVE_PRESET_STUDIO       = 3;
    public final static int NEWSOUNDALIVE_PRESET_CLUB         = 4;
    public final static int NEWSOUNDALIVE_PRESET_CONCERTHALL  = 5;
    public final static int NEWSOUNDALIVE_ADVANCED_EQ         = 6;
    public final static int NEWSOUNDALIVE_ADVANCED_3D         = 7;
    public final static int NEWSOUNDALIVE_ADVANCED_BASS       = 8;
    public final static int NEWSOUNDALIVE_ADVANCED_CLARITY    = 9;
    public final static int NEWSOUNDALIVE_GENRE_ROCK          = 10;
    public final static int NEWSOUNDALIVE_GENRE_CLASSIC       = 2;
    public final static int NEWSOUNDALIVE_GENRE_NONE          = 12;
    public final static int NEWSOUNDALIVE_GENRE_POP           = 13;
    public final static int NEWSOUNDALIVE_GENRE_JAZZ          = 16;
    public final static int NEWSOUNDALIVE_EQ_EFFECT           = 98;
    public final static int NEWSOUNDALIVE_PRESET_EFFECT       = 95;
    public final static int NEWSOUNDALIVE_SQUARE_EFFECT       = 96;
    public final static int NEWSOUNDALIVE_STRENTH_EFFECT      = 97;
    public final static int NEWSOUNDALIVE_ALL_EFFECT          = 99;
    public final static int NEWSOUNDALIVE_SQUARE_POSITION_NORMAL = 12;
    public final static int NEWSOUNDALIVE_BAND_LEVEL_LENGTH   = 7;
    public final static int NEWSOUNDALIVE_SQUARE_POSITION_LENGTH = 2;
    public final static int NEWSOUNDALIVE_STRENGTH_LENGTH     = 3;

    private static final String CLASSNAME = SecAudioManager.class.getSimpleName();
    /**
     * Static, so one AudioManager fetched at first construction serves all instances; the accessor
     * methods below read it.
     */
    private static AudioManager sAudioManager;
    public final boolean LIBRARY_OVER_API_1 = true;

    /**************************************************************************************
     *****************************      Public Methods      ********************************
     **************************************************************************************/
    public SecAudioManager(final Context context) {
        // Only the first construction queries the service; once the field is set, later contexts
        // are not used for it.
        if(sAudioManager == null) {
            sAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    public boolean isAudioPathEarjack() {
        // Compares the current-device reply with the literal "HPH"; a null or different reply
        // gives false.
        String path = SemAudioSystem.getParameters("audioParam;curDevice");
        boolean isEarjack = "HPH".equals(path);
        return isEarjack;
    }

    public boolean isAudioPathBT() {
        String path = SemAudioSystem.getParameters("audioParam;outDevice");
        // A null or empty reply counts as not Bluetooth instead of being compared.
        return (path != null && !("".equals(path)))
                ? Integer.toString(SamsungAudioManager.getDeviceOut(8)).equals(path) : false;
    }

    /**
     * Uses the same query and comparison as isAudioPathBT, so both give the same answer for a
     * given reply.
     */
    public boolean isAudioPathBTHeadphone() {
        String path = SemAudioSystem.getParameters("audioParam;outDevice");
        return (path != null && !("".equals(path))) 
                ? Integer.toString(SamsungAudioManager.getDeviceOut(8)).equals(path) : false;
    }

    public boolean isAudioPathSpeaker() {
        String path = SemAudioSystem.getParameters("audioParam;outDevice");
        // String.equals on a null or empty reply returns false, so no separate empty check is
        // needed here.
        boolean isSpeaker = Integer.toString(SamsungAudioManager.getDeviceOut(2)).equals(path);
        return isSpeaker;
    }

    public boolean isAudioPathBTModeSCO() {
        boolean isBt = false;
        String path = SemAudioSystem.getParameters("audioParam;outDevice");
        if (path != null && !("".equals(path))) {
            isBt = Integer.toString(SamsungAudioManager.getDeviceOut(7)).equals(path);
            Log.d(CLASSNAME, "isAudioPathBTModeSCO() : " + isBt);
        }
        return isBt;
    }

    public boolean isAudioPathLineOut() {
        String path = SemAudioSystem.getParameters("audioParam;outDevice");
        // analog (2048) or digital (4096) dock output
        return Integer.toString(2048).equals(path) ||
               Integer.toString(4096).equals(path);
    }

    public boolean isAudioPathHDMI() {
        String path = SemAudioSystem.getParameters("audioParam;outDevice");
        boolean isHDMI = Integer.toString(1024).equals(path);
        return isHDMI;
    }

    public boolean isAudioPathREMOTE_SUBMIX() {
        boolean isREMOTE_SUBMIX;
        // Starts from the control panel service's own flag and overrides it with true when the
        // output-device reply equals "32768". In that case it also sets the service's current
        // audio path to 5, writing only when the stored value differs.
        isREMOTE_SUBMIX = SAControlPanelService.isDeviceREMOTE_SUBMIX();
        String path = SemAudioSystem.getParameters("audioParam;outDevice");
        if (Integer.toString(32768).equals(path)) {
            if (SAControlPanelService.mCurrentAudioPath != 5) {
                SAControlPanelService.mCurrentAudioPath = 5;
            }
            isREMOTE_SUBMIX = true;
        }
        return isREMOTE_SUBMIX;
    }

    public static boolean isSupportSoundAliveREMOTE_SUBMIX(int soundAliveEffect) {
        // Allows NORMAL, ADVANCED_EQ and any index not listed, so 6 returns true while 8
        // (ADVANCED_BASS) returns false; line-out uses the same exclusion list.
        return (NEWSOUNDALIVE_PRESET_TUBE       != soundAliveEffect &&
                NEWSOUNDALIVE_PRESET_VIRT71     != soundAliveEffect &&
                NEWSOUNDALIVE_PRESET_STUDIO     != soundAliveEffect &&
                NEWSOUNDALIVE_PRESET_CLUB       != soundAliveEffect &&
                NEWSOUNDALIVE_PRESET_CONCERTHALL!= soundAliveEffect &&
                NEWSOUNDALIVE_ADVANCED_3D       != soundAliveEffect &&
                NEWSOUNDALIVE_ADVANCED_BASS     != soundAliveEffect &&
                NEWSOUNDALIVE_ADVANCED_CLARITY  != soundAliveEffect );
    }
    public static boolean isSupportSoundAliveSpeaker(int soundAliveEffect) {
        // A stereo speaker rejects only TUBE. Any other answer from isStereoSpeakerDevice also
        // rejects VIRT71 and ADVANCED_3D, so effect 7 is allowed with two speakers and refused
        // with one.
        if(isStereoSpeakerDevice()) {
            return NEWSOUNDALIVE_PRESET_TUBE != soundAliveEffect;
        } else {
            return (NEWSOUNDALIVE_PRESET_TUBE != soundAliveEffect &&
                    NEWSOUNDALIVE_PRESET_VIRT71 != soundAliveEffect &&
                    NEWSOUNDALIVE_ADVANCED_3D != soundAliveEffect);
        }
    }

    public static boolean isSupportSoundAliveBT(int soundAliveEffect) {
            // Accepts every effect, so the Bluetooth branch of isSoundAliveSupportCurrentAudioPath
            // always reports supported.
            return true;
    }

    public static boolean isSupportSoundAliveLineOut(int soundAliveEffect) {
        return (NEWSOUNDALIVE_PRESET_TUBE       != soundAliveEffect &&
                NEWSOUNDALIVE_PRESET_VIRT71     != soundAliveEffect &&
                NEWSOUNDALIVE_PRESET_STUDIO     != soundAliveEffect &&
                NEWSOUNDALIVE_PRESET_CLUB       != soundAliveEffect &&
                NEWSOUNDALIVE_PRESET_CONCERTHALL!= soundAliveEffect &&
                NEWSOUNDALIVE_ADVANCED_3D       != soundAliveEffect &&
                NEWSOUNDALIVE_ADVANCED_BASS     != soundAliveEffect &&
                NEWSOUNDALIVE_ADVANCED_CLARITY  != soundAliveEffect );
    }

    public static boolean isSupportSoundAliveHDMI(int soundAliveEffect) {
        // Only NORMAL (0) passes; any other index, for example 6, is refused on HDMI.
        return NEWSOUNDALIVE_PRESET_NORMAL == soundAliveEffect;
    }

    /**
     * Checks outputs in a fixed order (speaker, Bluetooth or SCO, line-out, HDMI, then remote
     * submix), and the first match decides; if none matches, the effect counts as supported.
     * isAudioPathREMOTE_SUBMIX can update SAControlPanelService state, so that only happens when
     * every earlier check fails. Example: on HDMI with effect 3, the HDMI check returns false and
     * the HDMI message id is chosen.
     */
    public boolean isSoundAliveSupportCurrentAudioPath(Context context, int soundAliveEffect, boolean enableToast) {
        boolean isSupportCurrentAudioPath = true;
        // Each branch that sets support to false also sets a message id, so the Toast below never
        // uses the initial 0.
        int notSupportgMsgId = 0;

        if(isAudioPathSpeaker()) {
            isSupportCurrentAudioPath = isSupportSoundAliveSpeaker(soundAliveEffect);
            if(!isSupportCurrentAudioPath ){
                notSupportgMsgId = R.string.sound_effect_supported_only_headphones;
            }
        } else if(isAudioPathBT() || isAudioPathBTModeSCO()) {
            isSupportCurrentAudioPath = isSupportSoundAliveBT(soundAliveEffect);
            if(!isSupportCurrentAudioPath ){
                notSupportgMsgId = R.string.sound_effect_not_supported_by_bluetooth;
            }
        } else if(isAudioPathLineOut()) {
            isSupportCurrentAudioPath = isSupportSoundAliveLineOut(soundAliveEffect);
            if(!isSupportCurrentAudioPath ){
                notSupportgMsgId = R.string.sound_effect_not_supported_by_line_out;
            }
        } else if(isAudioPathHDMI()) {
            isSupportCurrentAudioPath = isSupportSoundAliveHDMI(soundAliveEffect);
            if(!isSupportCurrentAudioPath ){
                notSupportgMsgId = R.string.sound_effect_not_supported_by_hdmi;
            }
        } else if(isAudioPathREMOTE_SUBMIX()) {
            isSupportCurrentAudioPath = isSupportSoundAliveREMOTE_SUBMIX(soundAliveEffect);
            if(!isSupportCurrentAudioPath ){
                notSupportgMsgId = R.string.sound_effect_not_supported_by_audiopath;
            }
        }
        // The message is logged and shown only when the effect was refused and the caller asked
        // for feedback.
        if(!isSupportCurrentAudioPath  && enableToast){
            Log.e("SoundAliveManager", "Error: " + context.getText(notSupportgMsgId));
            Toast.makeText(context, (String)context.getText(notSupportgMsgId), Toast.LENGTH_SHORT).show();
        }
        return isSupportCurrentAudioPath ;
    }

    public boolean isMusicActive(){
        // Returns false when no AudioManager has been stored yet.
        return sAudioManager != null ? sAudioManager.isMusicActive() : false;
    }

    public boolean isWiredHeadsetOn() {
        return sAudioManager.isWiredHeadsetOn();
    }

    public boolean isBluetoothA2dpOn() {
        return sAudioManager.isBluetoothA2dpOn();
    }

    public String getParameters(String keys) {
        return sAudioManager.getParameters(keys);
    }
    
    public static boolean isStereoSpeakerDevice() {
        // Asks SoundAlive for the speaker count: 2 gives true, 1 gives false, and any other count
        // is logged as an error and also gives false.
        SoundAlive.Settings settings = new SoundAlive.Settings();
        int numberOfSpeaker = settings. getNumberOfSpeaker();
        if(numberOfSpeaker == 2) {
            return true;
        } else {
            if(numberOfSpeaker == 1) {
                return false;
            } else //something wrong
                Log.e(CLASSNAME, "something wrong count number of speaker : " + numberOfSpeaker);
        }
        return false;
    }

	public boolean isEnableAdaptSoundPath() {
		// Adapt sound is offered only with a wired headset or the Bluetooth output that
		// isAudioPathBT detects; the speaker and other outputs give false.
		return isWiredHeadsetOn()
				|| isAudioPathBT();
	}
	
	public void warningAdaptSound(final Context context) {
		final String msg = context.getResources().getString(R.string.sound_effect_works_in_earphone_bt_only);
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public boolean isMusicStream(int stream) {
    	return stream == AudioManager.STREAM_MUSIC;
    }
}
