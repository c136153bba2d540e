package com.sec.android.app.soundalive.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.quicksettings.TileService;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.audio.SamsungAnalyticsManager;
import app.audio.AudioPathManager;
import app.audio.EffectManager;
import app.audio.FeatureManager;
import app.audio.KaraokeModeManager;
import app.audio.LocalBroadcastManager;
import app.audio.PreferencesManager;
import app.audio.UhqUpscaler;

import app.util.ActivityUtil;
import app.util.RestrictModeUtil;
import app.util.ScreenUtil;
import app.util.ThemeUtil;

import com.samsung.android.sem.SemView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sec.android.app.soundalive.DolbyTile;
import com.sec.android.app.soundalive.R;

import app.core.AppContext;

/**
 * Main sound quality screen with the dolby, soundalive and adapt sound groups. Each init method
 * hides rows the device does not support, disables and dims to 0.4 alpha rows under 32-bit audio,
 * output device 7 or restricted mode, and syncs switches from preferences and managers. The init
 * methods run again on resume, configuration change and local broadcast, so each one must give the
 * same result when repeated on the same views.
 */
public class SoundAliveMainActivity extends AppCompatActivity { 
    // whether the default theme is used
    private boolean useDefaultTheme = true;

    // true while the screen is refreshed by local broadcasting
    private boolean isUpdatingFromBroadcast = false;

    /**
     * UX type from UhqUpscaler, set in initLayoutUHQUpscaler. 0 means undefined, and 1 to 4
     * choose the switch, divider and click behaviour of the upscaler row.
     */
    private int uhqUpscalerType = 0;

    /**
     * Kept so onDestroy can unregister the same instance.
     */
    private LocalBroadcastManager.BroadcastListener localBroadcastReceiver = null;

    /**
     * Created in onCreate and used only for toasts.
     */
    private Context toastContext = null;

    /**
     * Set in onCreate and cleared in onDestroy; read by the click listeners.
     */
    private Activity activity = null;

    /**
     * @brief Update state of equalizer advanced layout on main screen
     */
    private void updateEqualizerAdvancedState() {
        // get resources of equalizer advanced layout
        Switch swEqualizerAdvanced = (Switch) findViewById(R.id.switch_equalizer_advanced);
        if (swEqualizerAdvanced == null) {
            Log.e("SoundAliveMainActivity", "updateEqualizerAdvancedState() : equalizer advanced switch is null");
            return;
        }

        /*
         * update switch state as the turning on and off
         * time mode status is used for the status of the equlizer advanced
         * time mode non zero = ON, zero = OFF
         */
        int inputDevice = AudioPathManager.getInstance().getAudioPath();
        int timeMode = PreferencesManager.getInstance(this).getEqualizerAdvancedTime(inputDevice);
        swEqualizerAdvanced.setChecked(timeMode != 0);
        Log.i("SoundAliveMainActivity", "updateEqualizerAdvancedState() : timeMode is + " + timeMode);
    }

    /**
     * @brief Update preset of equalizer on main screen
     */
    private void updateEqualizerPreset() {
        // update preset of equalizer
        int inputDevice = AudioPathManager.getInstance().getAudioPath();
        int preset = PreferencesManager.getInstance(this).getListIndex(inputDevice);
        updateEqualizerPresetText(preset);
    }

    /**
     * @brief Refresh karaoke mode on main screen
     */
    private void updateKaraokeModeState() {
        // get resources of karaoke mode layout
        RelativeLayout rlKaraokeMode = (RelativeLayout) findViewById(R.id.layout_karaoke_mode);
        Switch swKaraokeMode = (Switch) findViewById(R.id.switch_karaoke_mode);
        if ((rlKaraokeMode == null) || (swKaraokeMode == null)) {
            Log.e("SoundAliveMainActivity", "updateKaraokeModeState() : some resources are null");
            return;
        }

        // update layout visibility
        if (!KaraokeModeManager.getInstance().isAvailableKaraokeMode()) {
            // hide karaoke mode layout if it is not available
            Log.d("SoundAliveMainActivity", "updateKaraokeModeState() : karaoke mode is not available");
            rlKaraokeMode.setVisibility(View.GONE);
        } else {
            // show karaoke mode layout if it is available
            rlKaraokeMode.setVisibility(View.VISIBLE);

            // The switch shows on when either the live mode or the saved mode is 1, so a saved
            // setting that is not active yet still shows as on.
            if (KaraokeModeManager.getInstance().readHeadphoneMonitoringFromGlobalSettings() == 1 ||
                KaraokeModeManager.getInstance().readHeadphoneMonitoringFromSystemSettings() == 1) {
                swKaraokeMode.setChecked(true);
            } else {
                swKaraokeMode.setChecked(false);
            }
        }
    }

    /**
     * @brief Refresh surround on main screen
     */
    private void updateSurroundState() {
        // get resources of surround layout
        RelativeLayout rlSurround = (RelativeLayout) findViewById(R.id.layout_surround);
        Switch swSurround = (Switch) findViewById(R.id.switch_surround);
        TextView tvSurroundTitle = (TextView) findViewById(R.id.textview_surround_title);
        TextView tvSurroundSummary = (TextView) findViewById(R.id.textview_surround_summary);
        if ((rlSurround == null) || (swSurround == null) || (tvSurroundTitle == null) || (tvSurroundSummary == null)) {
            Log.e("SoundAliveMainActivity", "updateSurroundState() : some resources are null");
            return;
        }

        // update surround state
        int outputDevice = AudioPathManager.getInstance().getAudioPath();
        int surround = PreferencesManager.getInstance(this).getSurround(outputDevice);
        // Only a stored value of 1 counts as on.
        swSurround.setChecked(surround == 1);
    }

    /**
     * @brief Update title and summary on main screen for dolby atmos layout
     * @param[in] mode Dolby atmos mode
     */
    private void updateDolbyAtmosText(int mode) {
        // get resources of dolby atmos layout
        RelativeLayout rlDolbyAtmos = (RelativeLayout) findViewById(R.id.layout_dolby_atmos);
        LinearLayout llDolbyAtmosTextContainer = (LinearLayout) findViewById(R.id.layout_dolby_atmos_text_container);
        Switch swDolbyAtmos = (Switch) findViewById(R.id.switch_dolby_atmos);
        TextView tvDolbyAtmosTitle = (TextView) findViewById(R.id.textview_dolby_atmos_title);
        TextView tvDolbyAtmosMode = (TextView) findViewById(R.id.textview_dolby_atmos_mode);
        TextView tvDolbyAtmosSummary = (TextView) findViewById(R.id.textview_dolby_atmos_summary);
        if ((rlDolbyAtmos == null) || (llDolbyAtmosTextContainer == null) || (swDolbyAtmos == null) || (tvDolbyAtmosTitle == null) || (tvDolbyAtmosMode == null) || (tvDolbyAtmosSummary == null)) {
            Log.e("SoundAliveMainActivity", "updateTextModeAndSummaryForDolbyAtmos() : some resources are null");
            return;
        }

        // treat dolby atmos as off (5) when an unsupported format or mode is active
        int dolbyMode = mode;
        // These are the same four conditions under which setSwitchListenerDolbyAtmos forces the
        // switch off. Treating them as mode 5 keeps the text matching the switch, whatever mode is
        // stored.
        if (EffectManager.getInstance().isUnsupportedFormatPlaying() || (AudioPathManager.getInstance().getAudioPath() == 7) || RestrictModeUtil.isAudioEffectsBlocked() ||
            EffectManager.getInstance().isSpatialAudioActive()) {
            dolbyMode = 5;
        }

        // update text
        if (dolbyMode == 5) {
            // hide mode and only show summary if dolby atmos is turned off
            tvDolbyAtmosMode.setVisibility(View.GONE);

            int sumTextId = FeatureManager.getInstance().isStereoSpeakerSupported() ? R.string.DREAM_MUSIC_BODY_EXPERIENCE_BREAKTHROUGH_AUDIO_FOR_MEDIA_PLAYBACK_THAT_FLOWS_ABOVE_AND_AROUND_YOU :
                R.string.DREAM_MUSIC_BODY_EXPERIENCE_BREAKTHROUGH_AUDIO_FOR_MEDIA_PLAYBACK_THAT_FLOWS_ABOVE_AND_AROUND_YOU_THIS_EFFECT_ONLY_WORKS_WITH_HEADPHONES_AND_BLUETOOTH_HEADSETS;
            tvDolbyAtmosSummary.setText(getString(sumTextId));
            tvDolbyAtmosSummary.setVisibility(View.VISIBLE);
        } else {
            // set text for dolby atmos mode (1 = movie, 2 = music, 3 = voice, other = auto)
            int stringId = R.string.DREAM_MUSIC_OPT_AUTO;
            if (dolbyMode == 1) {
                stringId = R.string.DREAM_MUSIC_OPT_MOVIE;
            } else if (dolbyMode == 2) {
                stringId = R.string.DREAM_MUSIC_OPT_MUSIC;
            } else if (dolbyMode == 3) {
                stringId = R.string.DREAM_MUSIC_OPT_VOICE;
            }

            tvDolbyAtmosMode.setText(getString(stringId));
            tvDolbyAtmosMode.setVisibility(View.VISIBLE);

            // hide summary if dolby atmos mode is active
            tvDolbyAtmosSummary.setVisibility(View.GONE);
        }

        // adjust switch height, because it is included into linearlayout with two textviews and their height can vary depending on the font size
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 10 ms later on the main thread, after the container has been laid out with
                // its new text. Reading the height right away could give the height from before
                // the text change, or 0 before the first layout pass.
                swDolbyAtmos.setHeight(llDolbyAtmosTextContainer.getHeight());
            }
        }, 10L);

        // right-align the title when right-to-left mode is active
        if (ScreenUtil.isRtlLocale()) {
            tvDolbyAtmosTitle.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * @brief Update title and summary on main screen for uhq upscaler
     * @param[in] outputDevice Current output device
     * @param[in] uhqUpscaler Current uhd upscaler
     */
    private void updateUHQUpscalerText(int outputDevice, int uhqUpscaler) {
        // get resources of uhq upscaler layout
        RelativeLayout rlUHQUpscaler = (RelativeLayout) findViewById(R.id.layout_uhq_upscaler);
        TextView tvUHQUpscalerMode = (TextView) findViewById(R.id.textview_uhq_upscaler_mode);
        TextView tvUHQUpscalerSummary = (TextView) findViewById(R.id.textview_uhq_upscaler_summary);
        if ((rlUHQUpscaler == null) || (tvUHQUpscalerMode == null) || (tvUHQUpscalerSummary == null)) {
            Log.e("SoundAliveMainActivity", "updateTextModeAndSummaryForUHQUpscaler() : some resources are null");
            return;
        }

        // This check reads the current output device, not the outputDevice parameter. The path
        // returns before any summary text is set, so the summary keeps whatever text the layout or
        // an earlier call left in it.
        if (EffectManager.getInstance().isUnsupportedFormatPlaying() || (AudioPathManager.getInstance().getAudioPath() == 7) || RestrictModeUtil.isAudioEffectsBlocked()) {
            // hide mode and only show summary, if an unsupported format or mode is active
            tvUHQUpscalerMode.setVisibility(View.GONE);
            tvUHQUpscalerSummary.setVisibility(View.VISIBLE);
            return;
        }

        // update text of uhd upscaler
        String modeText = "";
        boolean isSupported = EffectManager.getInstance().isUHQUpscalerSupported();
        // The bit upscaling entry is tested first, so if both tables hold the same value for a
        // device, the bit label wins. The != 0 test keeps a table entry of 0 from matching an
        // upscaler value of 0 and labelling it. Both tables are indexed by outputDevice, so the
        // device number must be within their bounds, otherwise this throws
        // ArrayIndexOutOfBoundsException.
        if ((uhqUpscaler == UhqUpscaler.bitUpscalingModes[outputDevice]) && (uhqUpscaler != 0)) {
            modeText = getString(R.string.DREAM_MUSIC_OPT_BIT_UPSCALING_ABB);
        } else if ((uhqUpscaler == UhqUpscaler.bitAndBandwidthUpscalingModes[outputDevice]) && (uhqUpscaler != 0)) {
            modeText = getString(R.string.DREAM_MUSIC_OPT_BIT_AND_BANDWIDTH_UPSCALING_ABB);
        }

        // choose summary text depending on the output device and the uhqa codec state
        int summaryTextId = R.string.IDS_ST_SBODY_ENHANCE_THE_SOUND_RESOLUTION_OF_MUSIC_AND_VIDEOS_FOR_A_CLEARER_LISTENING_EXPERIENCE;
        // Only output device 2 with a supported UHQA codec whose state is 0 gets the hint about
        // bluetooth settings. Every other case gets the general description. The text is set
        // before the isSupported branch, so it also applies when the upscaler is not available.
        if ((outputDevice == 2) &&
            UhqUpscaler.getInstance().isUhqCompatibleBluetooth() &&
            (UhqUpscaler.getInstance().getBluetoothUhqState() == 0)) {
            summaryTextId = R.string.DREAM_MUSIC_BODY_TO_USE_UHQ_UPSCALER_TURN_ON_UHQA_CODEC_IN_BLUETOOTH_SETTINGS;
        }
        tvUHQUpscalerSummary.setText(summaryTextId);

        if (isSupported) {
            // update text for uhq upscaler
            tvUHQUpscalerMode.setText(modeText);

            // Ux type 4 never shows the mode label, even with an upscaling mode active, so only
            // the summary is visible for it.
            if ((uhqUpscaler == 0) || (uhqUpscalerType == 4)) {
                // hide mode and only show summary, if uhd upscaler is turned off
                tvUHQUpscalerMode.setVisibility(View.GONE);
                tvUHQUpscalerSummary.setVisibility(View.VISIBLE);
            } else {
                // show mode and hide summary, if uhd upscaler is active
                tvUHQUpscalerMode.setVisibility(View.VISIBLE);
                tvUHQUpscalerSummary.setVisibility(View.GONE);
            }

            // This only raises the label to full opacity. A disabled row keeps the 0.4 alpha set
            // in updateUHQUpscalerState.
            if (rlUHQUpscaler.isEnabled()) {
                tvUHQUpscalerMode.setAlpha(1f);
            }
        } else {
            // hide mode and only show summary if uhd upscaler is not supported for current output device
            tvUHQUpscalerMode.setVisibility(View.GONE);
            tvUHQUpscalerSummary.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @brief Update preset of equalizer on main screen
     * @param[in] preset Preset of equalizer
     */
    private void updateEqualizerPresetText(int preset) {
        TextView tvPreset = (TextView) findViewById(R.id.textview_equalizer_preset);
        if (tvPreset == null) {
            Log.e("SoundAliveMainActivity", "updateTextPresetForEqualizer() : textview for equalizer preset is null");
            return;
        }

        // show normal preset when an unsupported format or mode is active
        int preferenceId = preset;
        // Under these conditions the label falls back to normal (0) without changing the stored
        // preset.
        if (EffectManager.getInstance().isUnsupportedFormatPlaying() || (AudioPathManager.getInstance().getAudioPath() == 7) || RestrictModeUtil.isAudioEffectsBlocked()) {
            preferenceId = 0;
        }

        // set textview for equalizer
        int presetId = R.string.IDS_MUSIC_BODY_NORMAL_M_SOUNDEFFECT;
        // 0, and any value outside 1 to 5, shows normal. 5 is the custom preset.
        if (preferenceId == 1) {
            presetId = R.string.IDS_MUSIC_BODY_POP;
        } else if (preferenceId == 2) {
            presetId = R.string.IDS_MP_BODY_SOUNDEFFECT_CLASSIC;
        } else if (preferenceId == 3) {
            presetId = R.string.IDS_MUSIC_BODY_SOUNDEFFECTS_JAZZ;
        } else if (preferenceId == 4) {
            presetId = R.string.IDS_MUSIC_BODY_ROCK_M_SOUNDEFFECT;
        } else if (preferenceId == 5) {
            presetId = R.string.IDS_MUSIC_OPT_CUSTOM_M_SETTINGS;
        }

        tvPreset.setText(getString(presetId));
    }

    /**
     * @brief Update state of uhq upscaler layout on main screen
     */
    private void updateUHQUpscalerState() {
        // get resources of uhq upscaler layout
        RelativeLayout rlUHQUpscaler = (RelativeLayout) findViewById(R.id.layout_uhq_upscaler);
        Switch swUHQUpscaler = (Switch) findViewById(R.id.switch_uhq_upscaler);
        TextView tvUHQUpscalerTitle = (TextView) findViewById(R.id.textview_uhq_upscaler_title);
        TextView tvUHQUpscalerMode = (TextView) findViewById(R.id.textview_uhq_upscaler_mode);
        TextView tvUHQUpscalerSummary = (TextView) findViewById(R.id.textview_uhq_upscaler_summary);
        if ((rlUHQUpscaler == null) || (swUHQUpscaler == null) || (tvUHQUpscalerTitle == null) || (tvUHQUpscalerMode == null) || (tvUHQUpscalerSummary == null)) {
            Log.e("SoundAliveMainActivity", "updateUHQUpscalerState() : some resources are null");
            return;
        }

        /* 
         * update the status of uhq upscaler
         * if it is not supported for the current output device, disable the layout and the switch
         */
        float textAlpha = 0.4f;
        if (!EffectManager.getInstance().isUHQUpscalerSupported() || EffectManager.getInstance().isUnsupportedFormatPlaying() || (AudioPathManager.getInstance().getAudioPath() == 7) || RestrictModeUtil.isAudioEffectsBlocked()) {
            // disable uhq upscaler layout
            rlUHQUpscaler.setEnabled(false);
            swUHQUpscaler.setEnabled(false);
        } else {
            // enable uhq upscaler layout
            rlUHQUpscaler.setEnabled(true);
            swUHQUpscaler.setEnabled(true);
            textAlpha = 1f;
        }

        // change text color for title, mode and summary according to the uhq upscaler layout
        tvUHQUpscalerTitle.setAlpha(textAlpha);
        tvUHQUpscalerMode.setAlpha(textAlpha);
        tvUHQUpscalerSummary.setAlpha(textAlpha);

        int outputDevice = AudioPathManager.getInstance().getAudioPath();
        int uhqUpscaler = UhqUpscaler.getInstance().getMode(outputDevice);

        // isOn only carries the computed state into setChecked; its initial true is never read.
        boolean isOn = true;
        // Type 1 only syncs the switch. Types 2 and 4 also refresh the text. Type 3 has no switch
        // and only refreshes the text. initLayoutUHQUpscaler returns on type 0 before calling
        // this, so the default case catches any other value outside 1 to 4.
        switch (uhqUpscalerType) {
            case 1 :
                if (!EffectManager.getInstance().isUHQUpscalerSupported()) {
                    // turn switch off for unsupported output device
                    swUHQUpscaler.setChecked(false);
                } else {
                    // import previous switch status
                    isOn = (uhqUpscaler != UhqUpscaler.offModes[outputDevice]);
                    swUHQUpscaler.setChecked(isOn);
                }
                break;
            case 2 :
                if (!EffectManager.getInstance().isUHQUpscalerSupported()) {
                    // turn switch off for unsupported output device
                    swUHQUpscaler.setChecked(false);
                } else {
                    // import previous switch status
                    isOn = (uhqUpscaler != UhqUpscaler.offModes[outputDevice]);
                    swUHQUpscaler.setChecked(isOn);
                }

                // update text of uhq upscaler
                updateUHQUpscalerText(outputDevice, uhqUpscaler);
                break;
            case 3 :
                // there is no switch for this ux type, update text of uhq upscaler only
                updateUHQUpscalerText(outputDevice, uhqUpscaler);
                break;
            case 4 :
                if (!EffectManager.getInstance().isUHQUpscalerSupported()) {
                    // turn switch off for unsupported output device
                    swUHQUpscaler.setChecked(false);
                } else {
                    // import previous switch status
                    isOn = !((uhqUpscaler == UhqUpscaler.bitUpscalingModes[outputDevice]) || (uhqUpscaler == UhqUpscaler.offModes[outputDevice]));
                    swUHQUpscaler.setChecked(isOn);
                }

                // update text of uhq upscaler
                updateUHQUpscalerText(outputDevice, uhqUpscaler);
                break;
            default :
                Log.e("SoundAliveMainActivity", "updateUHQUpscalerState() : undefined ux type, " + uhqUpscalerType);
                break;
        }
    }

    /**
     * @brief initialize layout of adapt sound on main screen
     */
    private void initLayoutAdaptSound() {
        // get resources of adapt sound layout
        LinearLayout llAdaptSound = (LinearLayout) findViewById(R.id.layout_adaptsound);
        RelativeLayout rlAdaptSound = (RelativeLayout) findViewById(R.id.layout_adaptsound_detail);
        TextView tvAdaptSoundTitle = (TextView) findViewById(R.id.textview_adaptsound_title);
        if ((llAdaptSound == null) || (rlAdaptSound == null) || (tvAdaptSoundTitle == null)) {
            Log.e("SoundAliveMainActivity", "initLayoutAdaptSound() : some resources are null");
            return;
        }

        // adjust layout insets for adaptsound
        SemView.semSetRoundedCorners(llAdaptSound, 15);
        SemView.semSetRoundedCornerColor(llAdaptSound, 15, this.getColor(R.color.window_background_color));

        // The rounded drawable is set only with the default theme and no custom background;
        // otherwise the row keeps its current background. The same rule applies to the dolby and
        // soundalive groups.
        if (useDefaultTheme && !ActivityUtil.isNightMode())
            llAdaptSound.setBackground(getDrawable(R.drawable.rounded));

        // hide adaptsound layout if it is not supported for the current device
        if (!FeatureManager.getInstance().isAdaptSupported()) {
            Log.d("SoundAliveMainActivity", "initLayoutAdaptSound() : device doesn't support adaptsound");
            llAdaptSound.setVisibility(View.GONE);
            return;
        }

        /* 
         * update the status of adapt sound
         * if an unsupported format or mode is active, disable the layout
         */
        float textAlpha = 0.4f;
        // Under 32-bit audio, output device 7 or restricted mode, the row is disabled and dimmed
        // to 0.4. The click listener below is set either way, but a disabled view does not deliver
        // clicks.
        if (!EffectManager.getInstance().isUnsupportedFormatPlaying() && (AudioPathManager.getInstance().getAudioPath() != 7) && !RestrictModeUtil.isAudioEffectsBlocked()) {
            // enable adaptsound layout
            rlAdaptSound.setEnabled(true);
            textAlpha = 1f;
        } else {
            // disable adapt sound layout
            rlAdaptSound.setEnabled(false);
        }

        // change alpha according to the adapt sound layout
        rlAdaptSound.setAlpha(textAlpha);

        // set click listener for adapt sound
        rlAdaptSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SamsungAnalyticsManager.getInstance().sendEventLog("407", "7232", "adapt sound is launched");

                // The intent carries only an action, so startActivity throws
                // ActivityNotFoundException when nothing handles it. This catch logs that case,
                // and any other exception, instead of letting it escape the click.
                try {
                    Intent launchIntent = new Intent("com.sec.hearingadjust.launch");
                    if (ScreenUtil.isShowingMultiPaneLayout(activity))
                        launchIntent.putExtra("from_settings", true);
                    startActivity(launchIntent);
                } catch (Exception ex) {
                    Log.e("SoundAliveMainActivity", "onClick() : exception has occurred while launching adaptsound, " + ex);
                }
            }
        });

        // right-align the title when right-to-left mode is active
        if (ScreenUtil.isRtlLocale()) {
            tvAdaptSoundTitle.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * @brief Initialize layout of dolby on main screen
     */
    private void initLayoutDolby() {
        // get resources of dolby layout
        LinearLayout llDolby = (LinearLayout) findViewById(R.id.layout_dolby);
        if (llDolby == null) {
            Log.e("SoundAliveMainActivity", "initLayoutDolby() : dolby layout is null");
            return;
        }

        // adjust layout insets for dolby
        SemView.semSetRoundedCorners(llDolby, 15);
        SemView.semSetRoundedCornerColor(llDolby, 15, this.getColor(R.color.window_background_color));

        if (useDefaultTheme && !ActivityUtil.isNightMode())
            llDolby.setBackground(getDrawable(R.drawable.rounded));

        // initialize layout of dolby atmos and dolby atmos for gaming
        initLayoutDolbyAtmos();
        initLayoutDolbyAtmosForGaming();
    }

    /**
     * @brief Initialize layout of dolby atmos on main screen
     */
    private void initLayoutDolbyAtmos() {
        // get resources of dolby atmos layout
        RelativeLayout rlDolbyAtmos = (RelativeLayout) findViewById(R.id.layout_dolby_atmos);
        Switch swDolbyAtmos = (Switch) findViewById(R.id.switch_dolby_atmos);
        if ((rlDolbyAtmos == null) || (swDolbyAtmos == null)) {
            Log.e("SoundAliveMainActivity", "initLayoutDolbyAtmos() : some resources are null");
            return;
        }

        // hide dolby atmos layout if it is not supported for the current device
        if (!FeatureManager.getInstance().isSupportDolbyAtmos()) {
            Log.d("SoundAliveMainActivity", "initLayoutDolbyAtmos() : device doesn't support dolby atmos");
            rlDolbyAtmos.setVisibility(View.GONE);
            return;
        }

        /* 
         * update the status of dolby atmos
         * if it is not supported for the current output device, disable the layout
         */
        float textAlpha = 0.4f;
        boolean isSupported = false;
        // Unlike the other rows, this gate uses isDolbyAtmosAvailable and the blocked state
        // instead of the output device 7 check. updateDolbyAtmosText still shows the off text for
        // device 7.
        if (!EffectManager.getInstance().isUnsupportedFormatPlaying() && EffectManager.getInstance().isDolbyAtmosSupported() && !RestrictModeUtil.isAudioEffectsBlocked() && !EffectManager.getInstance().isSpatialAudioActive()) {
            // enable dolby atmos layout
            rlDolbyAtmos.setEnabled(true);
            isSupported = true;
            textAlpha = 1f;
        } else {
            // disable dolby atmos layout
            rlDolbyAtmos.setEnabled(false);
        }

        // change text color for title, mode and summary according to dolby atmos layout
        rlDolbyAtmos.setAlpha(textAlpha);

        // enable the switch only when dolby atmos is supported
        swDolbyAtmos.setEnabled(isSupported);

        // update switch state and texts for dolby atmos
        updateSwitchDolbyAtmos();

        // set switch Listener for dolby atmos
        setSwitchListenerDolbyAtmos();

        // set layout Listener for dolby atmos
        setLayoutListenerDolbyAtmos();
    }

    /**
     * @brief Initialize layout of dolby atmos for gaming on main screen
     */
    private void initLayoutDolbyAtmosForGaming() {
        // get resources of dolby atmos for gaming layout
        RelativeLayout rlDolbyAtmosForGaming = (RelativeLayout) findViewById(R.id.layout_dolby_atmos_for_gaming);
        Switch swDolbyAtmosForGaming = (Switch) findViewById(R.id.switch_dolby_atmos_for_gaming);
        if ((rlDolbyAtmosForGaming == null) || (swDolbyAtmosForGaming == null)) {
            Log.e("SoundAliveMainActivity", "initLayoutDolbyAtmosForGaming() : some resources are null");
            return;
        }

        // hide dolby atmos for gaming layout and related views if it is not supported
        if (!FeatureManager.getInstance().isSupportDolbyAtmosForGaming()) {
            Log.d("SoundAliveMainActivity", "initLayoutDolbyAtmosForGaming() : device doesn't support dolby atmos for gaming");
            rlDolbyAtmosForGaming.setVisibility(View.GONE);
            // The divider belongs with this row, so it is hidden along with it.
            findViewById(R.id.divider_dolby).setVisibility(View.GONE);
            return;
        }

        // set switch and layout listener for dolby atmos for gaming
        setSwitchListenerDolbyAtmosForGaming();
        setLayoutListenerDolbyAtmosForGaming();

        // disable dolby atmos for gaming layout when restricted mode is active
        if (RestrictModeUtil.isAudioEffectsBlocked()) {
            rlDolbyAtmosForGaming.setEnabled(false);
        } else {
            rlDolbyAtmosForGaming.setEnabled(true);
        }

        float layoutAlpha = 1f;
        if (RestrictModeUtil.isAudioEffectsBlocked()) {
            layoutAlpha = 0.4f;
        }

        // change text color for title according to dolby atmos for gaming layout
        rlDolbyAtmosForGaming.setAlpha(layoutAlpha);

        boolean enableSwitch = true;
        if (RestrictModeUtil.isAudioEffectsBlocked()) {
            enableSwitch = false;
        }

        swDolbyAtmosForGaming.setEnabled(enableSwitch);

        boolean isUsb = false;
        // When speaker dolby atmos is supported, the method ends here and output device 0 gets no
        // special handling.
        if (FeatureManager.getInstance().isStereoSpeakerSupported()) {
            return;
        }

        if (AudioPathManager.getInstance().getAudioPath() == 0) {
            isUsb = true;
        }

        // disable the layout for output device 0 when speaker dolby atmos is not supported
        if (isUsb) {
            rlDolbyAtmosForGaming.setEnabled(false);
            rlDolbyAtmosForGaming.setAlpha(0.4f);
            swDolbyAtmosForGaming.setEnabled(false);
        } else {
            rlDolbyAtmosForGaming.setEnabled(enableSwitch);
            rlDolbyAtmosForGaming.setAlpha(layoutAlpha);
            swDolbyAtmosForGaming.setEnabled(enableSwitch);
        }
    }

    /**
     * @brief Initialize layout of equalizer on main screen
     */
    private void initLayoutEqualizer() {
        // get resources of equalizer layout
        RelativeLayout rlEqualizer = (RelativeLayout) findViewById(R.id.layout_equalizer);
        if (rlEqualizer == null) {
            Log.e("SoundAliveMainActivity", "initLayoutEqualizer() : equalizer layout is null");
            return;
        }

        // hide equalizer layout if it is not supported for the current device
        if (!FeatureManager.getInstance().isEqualizerCustomSupported()) {
            Log.d("SoundAliveMainActivity", "initLayoutEqualizer() : device doesn't support equalizer");
            rlEqualizer.setVisibility(View.GONE);
            return;
        }

        // disable equalizer layout for unsupported output device
        float textAlpha = 0.4f;
        if (!EffectManager.getInstance().isUnsupportedFormatPlaying() && (AudioPathManager.getInstance().getAudioPath() != 7) && !RestrictModeUtil.isAudioEffectsBlocked()) {
            rlEqualizer.setEnabled(true);
            textAlpha = 1f;
        } else {
            rlEqualizer.setEnabled(false);
        }

        // change text color for title according to the equalizer layout
        rlEqualizer.setAlpha(textAlpha);

        // update preset text of equalizer
        updateEqualizerPreset();
        // update layout Listener for equalizer
        setLayoutListenerEqualizer();
    }

    /**
     * @brief Initialize layout of equalizer advanced on main screen
     */
    private void initLayoutEqualizerAdvanced() {
        // get resources of equalizer advanced layout
        RelativeLayout rlEqualizerAdvanced = (RelativeLayout) findViewById(R.id.layout_equalizer_advanced);
        if (rlEqualizerAdvanced == null) {
            Log.e("SoundAliveMainActivity", "initLayoutEqualizerAdvanced() : equalizer advanced layout is null");
            return;
        }

        // hide equalizer advanced layout if it is not supported for the current device
        if (!FeatureManager.getInstance().isEqualizerAdvancedSupported()) {
            Log.d("SoundAliveMainActivity", "initLayoutEqualizerAdvanced() : device doesn't support equalizer advanced");
            rlEqualizerAdvanced.setVisibility(View.GONE);
            return;
        }

        // disable equalizer advanced layout for unsupported output device
        float textAlpha = 0.4f;
        if (!EffectManager.getInstance().isUnsupportedFormatPlaying() && (AudioPathManager.getInstance().getAudioPath() != 7) && !RestrictModeUtil.isAudioEffectsBlocked()) {
            rlEqualizerAdvanced.setEnabled(true);
            textAlpha = 1f;
        } else {
            rlEqualizerAdvanced.setEnabled(false);
        }

        // change text color for title according to the equalizer advanced layout
        rlEqualizerAdvanced.setAlpha(textAlpha);

        // update switch state of advanced equalizer
        updateEqualizerAdvancedState();
        // set switch Listener for equalizer advanced
        setSwitchListenerEqualizerAdvanced();

        // update layout Listener for equalizer
        setLayoutListenerEqualizerAdvanced();
    }

    /**
     * @brief Initialize layout of karaoke mode on main screen
     */
    private void initLayoutKaraokeMode() {
        // get resources of karaoke mode layout
        RelativeLayout rlKaraokeMode = (RelativeLayout) findViewById(R.id.layout_karaoke_mode);
        if (rlKaraokeMode == null) {
            Log.e("SoundAliveMainActivity", "initLayoutKaraokeMode() : karaoke mode layout is null");
            return;
        }

        // update layout visibility
        if (!KaraokeModeManager.getInstance().isAvailableKaraokeMode()) {
            // hide karaoke mode layout if it is not available
            Log.d("SoundAliveMainActivity", "initLayoutKaraokeMode() : karaoke mode is not available");
            rlKaraokeMode.setVisibility(View.GONE);
        } else {
            updateKaraokeModeState();
            setSwitchListenerKaraokeMode();
            setLayoutListenerKaraokeMode();

            if (RestrictModeUtil.isAudioEffectsBlocked()) {
                rlKaraokeMode.setEnabled(false);
            } else {
                rlKaraokeMode.setEnabled(true);
            }

            float textAlpha = 1f;
            if (RestrictModeUtil.isAudioEffectsBlocked()) {
                textAlpha = 0.4f;
            }

            rlKaraokeMode.setAlpha(textAlpha);
        }
    }

    /**
     * @brief Initialize layout of soundalive on main screen
     */
    private void initLayoutSoundAlive() {
        // get resources of soundalive layout
        LinearLayout llSoundAlive = (LinearLayout) findViewById(R.id.layout_soundalive);
        if (llSoundAlive == null) {
            Log.e("SoundAliveMainActivity", "initLayoutSoundAlive() : soundalive layout is null");
            return;
        }

        // adjust layout insets for soundalive
        SemView.semSetRoundedCorners(llSoundAlive, 15);
        SemView.semSetRoundedCornerColor(llSoundAlive, 15, this.getColor(R.color.window_background_color));

        if (useDefaultTheme && !ActivityUtil.isNightMode())
            llSoundAlive.setBackground(getDrawable(R.drawable.rounded));

        // initialize layout of equalizer, equalizer advanced, uhq upscaler, surround and karaoke mode
        initLayoutEqualizer();
        initLayoutEqualizerAdvanced();
        initLayoutUHQUpscaler();
        initLayoutSurround();
        initLayoutKaraokeMode();
    }

    /**
     * @brief Initialize layout of surround on main screen
     */
    private void initLayoutSurround() {
        // get resources of surround layout
        RelativeLayout rlSurround = (RelativeLayout) findViewById(R.id.layout_surround);
        if (rlSurround == null) {
            Log.e("SoundAliveMainActivity", "initLayoutSurround() : surround layout is null");
            return;
        }

        // hide surround layout on devices that support dolby atmos
        if (FeatureManager.getInstance().isSupportDolbyAtmos()) {
            Log.d("SoundAliveMainActivity", "initLayoutSurround() : device doesn't support surround");
            rlSurround.setVisibility(View.GONE);
            return;
        }

        /* 
         * update the status of surround
         * if it is not supported for the current output device, disable the layout
         */
        float textAlpha = 0.4f;
        if (!EffectManager.getInstance().isUnsupportedFormatPlaying() && (AudioPathManager.getInstance().getAudioPath() != 7) && !RestrictModeUtil.isAudioEffectsBlocked()) {
            // enable surround layout
            rlSurround.setEnabled(true);
            textAlpha = 1f;
        } else {
            // disable surround layout
            rlSurround.setEnabled(false);
        }

        // change text color for title, mode and summary according to the surround layout
        rlSurround.setAlpha(textAlpha);

        // update state of surround
        updateSurroundState();

        // set switch Listener for surround
        setSwitchListenerSurround();
        // set layout Listener for surround
        setLayoutListenerSurround();
    }

    /**
     * @brief Initialize layout of uhq upscaler on main screen
     */
    private void initLayoutUHQUpscaler() {
        // get resources of uhq upscaler layout
        RelativeLayout rlUHQUpscaler = (RelativeLayout) findViewById(R.id.layout_uhq_upscaler);
        if (rlUHQUpscaler == null) {
            Log.e("SoundAliveMainActivity", "initLayoutUHQUpscaler() : uhq upscaler layout is null");
            return;
        }

        // hide uhq upscaler layout if it is not supported for the current device
        if (!FeatureManager.getInstance().isUHQUpscalerSupported()) {
            Log.d("SoundAliveMainActivity", "initLayoutUHQUpscaler() : device doesn't support uhq upscaler");
            rlUHQUpscaler.setVisibility(View.GONE);
            return;
        }

        View dividerUHQUpscaler = (View) findViewById(R.id.divider_uhq_upscaler);
        Switch swUHQUpscaler = (Switch) findViewById(R.id.switch_uhq_upscaler);
        if ((dividerUHQUpscaler == null) || (swUHQUpscaler == null)) {
            Log.e("SoundAliveMainActivity", "initLayoutUHQUpscaler() : some resources are null");
            return;
        }

        // get ux type of uhq upscaler
        uhqUpscalerType = UhqUpscaler.getInstance().getUpscalerType();
        // Type 0 returns before any listener is set. Listeners from an earlier run stay attached
        // and read the field as 0, which the switch listener treats as having no switch.
        if (uhqUpscalerType == 0) {
            Log.e("SoundAliveMainActivity", "initLayoutUHQUpscaler() : undefined ux type, " + uhqUpscalerType);
            return;
        }

        // ux type 3 has neither divider nor switch
        if (uhqUpscalerType == 3) {
            dividerUHQUpscaler.setVisibility(View.GONE);
            swUHQUpscaler.setVisibility(View.GONE);
        } else if ((uhqUpscalerType == 4) || (uhqUpscalerType == 1)) {
            // hide divider of uhq upscaler layout
            dividerUHQUpscaler.setVisibility(View.GONE);
        }

        // update state of uhq upscaler
        updateUHQUpscalerState();

        // set switch Listener for uhq upscaler
        setSwitchListenerUHQUpscaler();
        // set layout Listener for uhq upscaler
        setLayoutListenerUHQUpscaler();
    }

    /**
     * @brief Initialize toolbar on main screen
     */
    private void initToolbar() {
        // init toolbar layout
        Toolbar toolbar = (Toolbar) findViewById(R.id.collapsing_toolbar);
        setSupportActionBar(toolbar);

        // get actionbar and enable screen title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            Log.e("SoundAliveMainActivity", "initToolbar() : action bar is null");
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.IDS_ST_TMBODY_SOUND_QUALITY_AND_EFFECTS);

        CollapsingToolbarLayout collapsingToolbar =(CollapsingToolbarLayout)findViewById(R.id.collapsing_app_bar);
        collapsingToolbar.setTitle(getString(R.string.IDS_ST_TMBODY_SOUND_QUALITY_AND_EFFECTS));

        if (ScreenUtil.isShowingMultiPaneLayout(this))
            ScreenUtil.disableExtendedAppBar((AppBarLayout)findViewById(R.id.app_bar));
    }

    /**
     * @brief Set dolby atmos layout listener on main screen
     */
    private void setLayoutListenerDolbyAtmos() {
        // get resources of dolby atmos layout
        RelativeLayout rlDolbyAtmos = (RelativeLayout) findViewById(R.id.layout_dolby_atmos);
        if (rlDolbyAtmos == null) {
            Log.e("SoundAliveMainActivity", "setLayoutListenerDolbyAtmos() : dolby atmos layout is null");
            return;
        }

        // set layout listener, when users click one layout
        rlDolbyAtmos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // enter dolby atmos activity, when rlDolbyAtmos is clicked
                SamsungAnalyticsManager.getInstance().sendEventLog("407", "5081", "dolby atmos activity is invoked");
                // Every detail screen gets call_by_main_activity, plus from_settings when this
                // screen itself was opened from settings.
                Intent dolbyAtmosActivity = new Intent(AppContext.get(), DolbyAtmosActivity.class);
                dolbyAtmosActivity.putExtra("call_by_main_activity", true);
                if (ScreenUtil.isShowingMultiPaneLayout(activity))
                    dolbyAtmosActivity.putExtra("from_settings", true);
                startActivity(dolbyAtmosActivity);
            }
        });
    }

    /**
     * @brief Set dolby atmos for gaming layout listener on main screen
     */
    private void setLayoutListenerDolbyAtmosForGaming() {
        // get resources of dolby atmos for gaming layout
        RelativeLayout rlDolbyAtmosForGaming = (RelativeLayout) findViewById(R.id.layout_dolby_atmos_for_gaming);
        if (rlDolbyAtmosForGaming == null) {
            Log.e("SoundAliveMainActivity", "setLayoutListenerDolbyAtmosForGaming() : dolby atmos for gaming layout is null");
            return;
        }

        Switch swDolbyAtmosForGaming = (Switch) findViewById(R.id.switch_dolby_atmos_for_gaming);
        if (swDolbyAtmosForGaming == null) {
            Log.e("SoundAliveMainActivity", "setLayoutListenerDolbyAtmosForGaming() : dolby atmos for gaming switch is null");
            return;
        }

        // set layout listener, when users click one layout
        rlDolbyAtmosForGaming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swDolbyAtmosForGaming.setChecked(!swDolbyAtmosForGaming.isChecked());
            }
        });
    }

    /**
     * @brief Set equalizer layout listener on main screen
     */
    private void setLayoutListenerEqualizer() {
        // get resources of equalizer layout
        RelativeLayout rlEqualizer = (RelativeLayout) findViewById(R.id.layout_equalizer);
        if (rlEqualizer == null) {
            Log.e("SoundAliveMainActivity", "setLayoutListenerEqualizer() : equalizer layout is null");
            return;
        }

        // set layout listener, when users click one layout
        rlEqualizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // enter equalizer activity, when rlEqualizer is clicked
                SamsungAnalyticsManager.getInstance().sendEventLog("407", "5091", "equalizer activity is invoked");
                Intent equalizerActivity = new Intent(AppContext.get(), EqualizerActivity.class);
                equalizerActivity.putExtra("call_by_main_activity", true);
                if (ScreenUtil.isShowingMultiPaneLayout(activity))
                    equalizerActivity.putExtra("from_settings", true);
                startActivity(equalizerActivity);
            }
        });
    }

    /**
     * @brief Set equalizer advanced layout listener on main screen
     */
    private void setLayoutListenerEqualizerAdvanced() {
        // get resources of equalizer advanced layout
        RelativeLayout rlEqualizerAdvanced = (RelativeLayout) findViewById(R.id.layout_equalizer_advanced);
        if (rlEqualizerAdvanced == null) {
            Log.e("SoundAliveMainActivity", "setLayoutListenerEqualizerAdvanced() : equalizer advanced layout is null");
            return;
        }

        // set layout listener, when users click one layout
        rlEqualizerAdvanced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // enter equalizer advanced activity, when rlEqualizerAdvanced is clicked
                SamsungAnalyticsManager.getInstance().sendEventLog("407", "5091", "equalizer activity is invoked");
                Intent equalizerActivity = new Intent(AppContext.get(), EqualizerAdvancedActivity.class);
                equalizerActivity.putExtra("call_by_main_activity", true);
                if (ScreenUtil.isShowingMultiPaneLayout(activity))
                    equalizerActivity.putExtra("from_settings", true);
                startActivity(equalizerActivity);
            }
        });
    }

    private void setLayoutListenerKaraokeMode() {
        RelativeLayout rlKaraokeMode = (RelativeLayout) findViewById(R.id.layout_karaoke_mode);
        Switch swKaraokeMode = (Switch) findViewById(R.id.switch_karaoke_mode);
        if ((rlKaraokeMode == null) || (swKaraokeMode == null)) {
            Log.e("SoundAliveMainActivity", "setLayoutListenerKaraokeMode() : some resources are null");
            return;
        }

        // set layout listener, when users click one layout
        rlKaraokeMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swKaraokeMode.setChecked(!swKaraokeMode.isChecked());
            }
        });
    }

    /**
     * @brief Set surround layout listener on main screen
     */
    private void setLayoutListenerSurround() {
        // get resources of surround layout
        RelativeLayout rlSurround = (RelativeLayout) findViewById(R.id.layout_surround);
        Switch swSurround = (Switch) findViewById(R.id.switch_surround);
        if ((rlSurround == null) || (swSurround == null)) {
            Log.e("SoundAliveMainActivity", "setLayoutListenerSurround() : some resources are null");
            return;
        }

        // set layout listener, when users click one layout
        rlSurround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swSurround.setChecked(!swSurround.isChecked());
            }
        });
    }

    /**
     * @brief Set uhq upscaler layout listener on main screen
     */
    private void setLayoutListenerUHQUpscaler() {
        // get resources of uhq upscaler layout
        RelativeLayout rlUHQUpscaler = (RelativeLayout) findViewById(R.id.layout_uhq_upscaler);
        Switch swUHQUpscaler = (Switch) findViewById(R.id.switch_uhq_upscaler);
        if ((rlUHQUpscaler == null) || (swUHQUpscaler == null)) {
            Log.e("SoundAliveMainActivity", "setLayoutListenerUHQUpscaler() : some resources are is null");
            return;
        }

        // set layout listener, when users click one layout according to the ux type
        rlUHQUpscaler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 2 and 3 open the detail screen on a row click. Types 1 and 4 toggle the
                // switch, which then goes through the switch listener with its own checks.
                if ((uhqUpscalerType == 3) || (uhqUpscalerType == 2)) {
                    // enter uhd upscaler activity, when rlUHQUpscaler is clicked
                    SamsungAnalyticsManager.getInstance().sendEventLog("407", "5083", "uhq upscaler activity is invoked");
                    Intent uhqUpscalerActivity = new Intent(AppContext.get(), UHQUpscalerActivity.class);
                    uhqUpscalerActivity.putExtra("call_by_main_activity", true);
                    if (ScreenUtil.isShowingMultiPaneLayout(activity))
                        uhqUpscalerActivity.putExtra("from_settings", true);
                    startActivity(uhqUpscalerActivity);
                } else {
                    // trigger switch ui for uhq upscaler, when rlUHQUpscaler is clicked
                    swUHQUpscaler.setChecked(!swUHQUpscaler.isChecked());
                }
            }
        });
    }

    /**
     * @brief Set dolby atmos switch listener on main screen
     */
    private void setSwitchListenerDolbyAtmos() {
        // get resources of dolby atmos layout
        Switch swDolbyAtmos = (Switch) findViewById(R.id.switch_dolby_atmos);
        if (swDolbyAtmos == null) {
            Log.e("SoundAliveMainActivity", "setSwitchListenerDolbyAtmos() : dolby atmos switch is null");
            return;
        }

        // This setChecked runs before the new listener below is attached, so a state change here
        // fires the listener left by the previous init run. That listener returns on the same four
        // conditions before applying anything. On the first run no listener is attached yet.
        if (EffectManager.getInstance().isUnsupportedFormatPlaying() || (AudioPathManager.getInstance().getAudioPath() == 7) || RestrictModeUtil.isAudioEffectsBlocked() || EffectManager.getInstance().isSpatialAudioActive()) {
            // set dolby atmos switch off when an unsupported format or mode is active
            swDolbyAtmos.setChecked(false);
        }

        // set dolby atmos switch listener
        swDolbyAtmos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tile is asked to refresh before the guards below, so it is notified even
                // when the change is not applied.
                TileService.requestListeningState(getApplicationContext(), new ComponentName(getApplicationContext().getPackageName(), DolbyTile.class.getCanonicalName()));

                if (EffectManager.getInstance().isUnsupportedFormatPlaying() || (AudioPathManager.getInstance().getAudioPath() == 7) || RestrictModeUtil.isAudioEffectsBlocked() || EffectManager.getInstance().isSpatialAudioActive()) {
                    Log.i("SoundAliveMainActivity", "onCheckedChanged() : unsupported mode or format is active");
                    return;
                }

                // skip applying effects when switch status is updated by local broadcasting
                if (isUpdatingFromBroadcast) {
                    Log.i("SoundAliveMainActivity", "onCheckedChanged() : switch status is updated by local broadcasting, so skip applying effects");
                    return;
                }

                // acquire dolby atmos mode according to switch status
                int dolbyMode = EffectManager.getInstance().setDolbyAtmosOnOff(isChecked);
                updateDolbyAtmosText(dolbyMode);

                SamsungAnalyticsManager.getInstance().sendEventLog("407", "5082", "switch state of dolby atmos is " + isChecked);
            }
        });
    }

    /**
     * @brief Set switch listener for dolby atmos for gaming on main screen
     */
    private void setSwitchListenerDolbyAtmosForGaming() {
        // get resources of dolby atmos for gaming layout
        Switch swDolbyAtmosForGaming = (Switch) findViewById(R.id.switch_dolby_atmos_for_gaming);
        if (swDolbyAtmosForGaming == null) {
            Log.e("SoundAliveMainActivity", "setSwitchListenerDolbyAtmosForGaming() : dolby atmos for gaming switch is null");
            return;
        }

        // set switch on/off value by checking preferences, with the previous run's listener removed
        // so that these redraws store and apply nothing
        swDolbyAtmosForGaming.setOnCheckedChangeListener(null);
        int outputDevice = AudioPathManager.getInstance().getAudioPath();
        int onoff = PreferencesManager.getInstance(this).getDolbyAtmosForGaming(outputDevice);
        // Only a stored 1 counts as on; any other value leaves the switch off.
        boolean isChecked = (onoff == 1);

        swDolbyAtmosForGaming.setChecked(isChecked);

        if (RestrictModeUtil.isAudioEffectsBlocked()) {
            // set dolby atmos for gaming switch off when restricted mode is active
            swDolbyAtmosForGaming.setChecked(false);
        }

        if (!FeatureManager.getInstance().isStereoSpeakerSupported() && (outputDevice == 0)) {
            // set dolby atmos for gaming switch off for output device 0 when speaker dolby atmos is not supported
            swDolbyAtmosForGaming.setChecked(false);
        }

        // set dolby atmos for gaming switch listener
        swDolbyAtmosForGaming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (RestrictModeUtil.isAudioEffectsBlocked()) {
                    Log.i("SoundAliveMainActivity", "setSwitchListenerDolbyAtmosForGaming() : unsupported mode is active");
                    return;
                }

                // choose game mode depending on current switch status (4 = on, 5 = off)
                int gameMode = 4;
                if (!isChecked) {
                    gameMode = 5;
                }

                // apply dolby atmos for gaming with the chosen game mode
                EffectManager.getInstance().setDolbyAtmosForGaming(isChecked, gameMode);
                Log.d("SoundAliveMainActivity", isChecked ?
                    "setSwitchListenerDolbyAtmosForGaming() : dolby atmos for gaming has turned on" :
                    "setSwitchListenerDolbyAtmosForGaming() : dolby atmos for gaming has turned off");
                Log.d("SoundAliveMainActivity", "setSwitchListenerDolbyAtmosForGaming() : dolby atmos for gaming mode is " + gameMode);

                // store switch status for dolby atmos for gaming into preferences
                int outputDevice = AudioPathManager.getInstance().getAudioPath();
                PreferencesManager.getInstance(getApplicationContext()).setDolbyGameModeSwitch(outputDevice, isChecked ? 1 : 0);

                SamsungAnalyticsManager.getInstance().sendEventLog("407", "5112", "switch state of dolby atmos for gaming is " + isChecked);
            }
        });
    }

    /**
     * @brief Set equalizer advanced switch listener on main screen
     */
    private void setSwitchListenerEqualizerAdvanced() {
        // get resources of equalizer advanced layout
        Switch swEqualizerAdvanced = (Switch) findViewById(R.id.switch_equalizer_advanced);
        if (swEqualizerAdvanced == null) {
            Log.e("SoundAliveMainActivity", "setSwitchListenerEqualizerAdvanced() : equalizer advanced switch is null");
            return;
        }

        // set equalizer advanced switch off when an unsupported format or mode is active
        if (EffectManager.getInstance().isUnsupportedFormatPlaying() || (AudioPathManager.getInstance().getAudioPath() == 7) || RestrictModeUtil.isAudioEffectsBlocked()) {
            // This runs before the new listener is attached, so an earlier listener fires on a
            // change and returns on the same condition check.
            swEqualizerAdvanced.setChecked(false);
        }

        // set equalizer advanced switch Listener
        swEqualizerAdvanced.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (EffectManager.getInstance().isUnsupportedFormatPlaying() || (AudioPathManager.getInstance().getAudioPath() == 7) || RestrictModeUtil.isAudioEffectsBlocked()) {
                    Log.i("SoundAliveMainActivity", "onCheckedChanged() : unsupported mode or format is active");
                    return;
                }

                // skip applying effects when switch status is updated by local broadcasting
                if (isUpdatingFromBroadcast) {
                    Log.i("SoundAliveMainActivity", "onCheckedChanged() : switch status is updated by local broadcasting, so skip applying effects");
                    return;
                }

                EffectManager.getInstance().setEqualizerAdvancedOnOff(isChecked);
            }
        });
    }

    /**
     * @brief Set karaoke mode switch listener to on main screen
     */
    private void setSwitchListenerKaraokeMode() {
        // get resources of karaoke mode layout
        Switch swKaraokeMode = (Switch) findViewById(R.id.switch_karaoke_mode);
        if (swKaraokeMode == null) {
            Log.e("SoundAliveMainActivity", "setSwitchListenerKaraokeMode() : karaoke mode switch is null");
            return;
        }

        // set karaoke mode switch listener
        swKaraokeMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Log.d("SoundAliveMainActivity", "setSwitchListenerKaraokeMode() : karaoke mode is turned on");
                    // The live mode and the saved mode are set to the same value on every toggle,
                    // so both tests in updateKaraokeModeState agree afterwards.
                    KaraokeModeManager.getInstance().writeHeadphoneMonitoringToGlobalSettings(1);
                    KaraokeModeManager.getInstance().writeHeadphoneMonitoringToSystemSettings(1);
                } else {
                    Log.d("SoundAliveMainActivity", "setSwitchListenerKaraokeMode() : karaoke mode is turned off");
                    KaraokeModeManager.getInstance().writeHeadphoneMonitoringToGlobalSettings(0);
                    KaraokeModeManager.getInstance().writeHeadphoneMonitoringToSystemSettings(0);
                }
            }
        });
    }

    /**
     * @brief Set surround switch listener to on main screen
     */
    private void setSwitchListenerSurround() {
        // get resources of surround layout
        Switch swSurround = (Switch) findViewById(R.id.switch_surround);
        if (swSurround == null) {
            Log.e("SoundAliveMainActivity", "setSwitchListenerSurround() : surround switch is null");
            return;
        }

        // This fires any listener left from a previous run, which returns on the same three
        // conditions before touching the effect manager.
        if (EffectManager.getInstance().isUnsupportedFormatPlaying() || (AudioPathManager.getInstance().getAudioPath() == 7) || RestrictModeUtil.isAudioEffectsBlocked()) {
            // set surround switch off for unsupported output device
            swSurround.setChecked(false);
        }

        // set surround switch listener
        swSurround.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (EffectManager.getInstance().isUnsupportedFormatPlaying() || (AudioPathManager.getInstance().getAudioPath() == 7) || RestrictModeUtil.isAudioEffectsBlocked()) {
                    Log.i("SoundAliveMainActivity", "setSwitchListenerSurround() : unsupported format or mode is active");
                    return;
                }

                // apply surround
                if (isChecked) {
                    Log.d("SoundAliveMainActivity", "setSwitchListenerSurround() : surround is turned on");
                    EffectManager.getInstance().setSurroundOnOff(true);
                } else {
                    Log.d("SoundAliveMainActivity", "setSwitchListenerSurround() : surround is turned off");
                    EffectManager.getInstance().setSurroundOnOff(false);
                }

                SamsungAnalyticsManager.getInstance().sendEventLog("407", "5096", "switch state of surround is " + isChecked);
            }
        });
    }

    /**
     * @brief Set uhq upscaler switch listener to on main screen
     */
    private void setSwitchListenerUHQUpscaler() {
        // get resources of uhq upscaler layout
        Switch swUHQUpscaler = (Switch) findViewById(R.id.switch_uhq_upscaler);
        if (swUHQUpscaler == null) {
            Log.e("SoundAliveMainActivity", "setSwitchListenerUHQUpscaler() : uhq upscaler switch is null");
            return;
        }

        /*
         * set uhd upscaler switch to off
         * if it is not supported for the current output device, or an unsupported format or mode is active
         */
        if (!EffectManager.getInstance().isUHQUpscalerSupported() || EffectManager.getInstance().isUnsupportedFormatPlaying() || (AudioPathManager.getInstance().getAudioPath() == 7) || RestrictModeUtil.isAudioEffectsBlocked()) {
            // As in the dolby atmos case, a change here fires the listener from the previous run,
            // which sees the same unavailable state and returns without calling the effect
            // manager.
            swUHQUpscaler.setChecked(false);
        }

        // make the switch clickable for ux type 2
        if (uhqUpscalerType == 2) {
            swUHQUpscaler.setClickable(true);
        }

        // set uhd upscaler switch Listener
        swUHQUpscaler.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Types 3 and 0 have no usable switch, so a change on it is ignored without
                // touching effects.
                if ((uhqUpscalerType == 3) || (uhqUpscalerType == 0)) {
                    Log.i("SoundAliveMainActivity", "setSwitchListenerUHQUpscaler() : there is no switch");
                    return;
                }

                // The conditions are checked again at toggle time, because the format, output
                // device or restricted mode can change after the listener was attached.
                if (EffectManager.getInstance().isUHQUpscalerSupported() && !EffectManager.getInstance().isUnsupportedFormatPlaying() && (AudioPathManager.getInstance().getAudioPath() != 7) && !RestrictModeUtil.isAudioEffectsBlocked()) {
                    int outputDevice = AudioPathManager.getInstance().getAudioPath();
                    int uhqUpscaler = EffectManager.getInstance().setUHQUpscalerOnOff(isChecked);
                    // Type 3 has already returned above, so only type 2 refreshes the text here;
                    // types 1 and 4 leave it unchanged.
                    if ((uhqUpscalerType == 2) || (uhqUpscalerType == 3)) {
                        updateUHQUpscalerText(outputDevice, uhqUpscaler);
                    }

                    SamsungAnalyticsManager.getInstance().sendEventLog("407", "5095", "switch state of uhq upscaler is " + isChecked);
                } else {
                    Log.i("SoundAliveMainActivity", "setSwitchListenerUHQUpscaler() : unsupported format or mode is active");
                }
            }
        });
    }

    /**
     * @brief Update switch status of dolby atmos in the screen
     */
    private void updateSwitchDolbyAtmos() {
        // get resources of dolby atmos layout
        Switch swDolbyAtmos = (Switch) findViewById(R.id.switch_dolby_atmos);
        if (swDolbyAtmos == null) {
            Log.e("SoundAliveMainActivity", "updateSwitchDolbyAtmos() : dolby atmos switch is null");
            return;
        }

        // set dolby atmos switch by checking preferences (5 = off)
        int outputDevice = AudioPathManager.getInstance().getAudioPath();
        int dolbyAtmos = PreferencesManager.getInstance(this).getDolby(outputDevice);
        // 5 means off. Every other stored value turns the switch on, including unknown ones. The
        // same raw value goes to updateDolbyAtmosText, where 1 to 3 pick a named mode and anything
        // else shows auto.
        boolean isChecked = (dolbyAtmos != 5);
        swDolbyAtmos.setChecked(isChecked);

        // update text details for dolby atmos
        updateDolbyAtmosText(dolbyAtmos);
    }

    @Override
    public void onBackPressed() {
        Log.d("SoundAliveMainActivity", "onBackPressed() : back key has pressed");
        super.onBackPressed();
        finish();
    }

    /**
     * setContentView replaces every view, which drops all listeners, backgrounds and states set on
     * the old ones. The toolbar, backgrounds and all rows are therefore rebuilt here in full.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // reload main screen
        setContentView(R.layout.activity_main);

        // set activity view background
        ActivityUtil.applyBackground(findViewById(R.id.layout_center));
        ActivityUtil.applyBackground(findViewById(R.id.layout_divider_dolby));
        ActivityUtil.applyBackground(findViewById(R.id.layout_dolby_atmos_for_gaming));

        // initialize the layout of main screen
        initToolbar();
        initLayoutDolby();
        initLayoutSoundAlive();
        initLayoutAdaptSound();

        // reformat main screen to match with multi window mode
        ScreenUtil.hideStatusBarIfNecessary(getWindow(), isInMultiWindowMode());
        ScreenUtil.setWeightsOfViews(isInMultiWindowMode(), findViewById(R.id.layout_center), findViewById(R.id.view_left_side), findViewById(R.id.view_right_side));

        // print toast to inform that sound effects are not supported for 32 bit audio
        EffectManager.getInstance().updateAudioFormat();

        // The toast is shown on every configuration change and every resume while the source is
        // 32-bit.
        if (EffectManager.getInstance().isUnsupportedFormatPlaying()) {
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(toastContext, R.string.DREAM_MUSIC_TPOP_SOUND_EFFECTS_ARENT_SUPPORTED_FOR_THE_CURRENT_SOUND_SOURCE_BECAUSE_IT_USES_32_BIT_AUDIO, duration);
            toast.show();
        }
    }

    /**
     * Builds only the toolbar, backgrounds and broadcast listener here. The rows are built by
     * onResume, which always runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Click listeners read this field when they call ScreenUtil.isFromSettings; onDestroy
        // clears it.
        activity = this;

        // check whether default theme is usable or not
        useDefaultTheme = ThemeUtil.isDefaultThemeActive();

        // set local broadcast listener
        localBroadcastReceiver = new LocalBroadcastManager.BroadcastListener() {
            @Override
            public void onBroadcast(Context context, int action, Bundle extra) {
                Log.d("SoundAliveMainActivity", "onReceiveLocalBroadcast() : action is " + action);

                // The init methods below call setChecked on switches whose listeners from the
                // previous run are still attached, and setChecked notifies a listener whenever the
                // checked state actually changes. The flag is raised around these calls so the
                // dolby atmos and equalizer advanced listeners skip re-applying effects. It only
                // works because every call in between runs synchronously on this thread. The other
                // switch listeners do not read the flag.
                if (action == 1) {
                    // refresh switch status and text details
                    isUpdatingFromBroadcast = true;

                    initLayoutDolby();
                    initLayoutSoundAlive();
                    initLayoutAdaptSound();

                    isUpdatingFromBroadcast = false;
                }
            }
        };

        // Registered under this class name for action 1, the only action the listener handles.
        // onDestroy unregisters the same listener object.
        LocalBroadcastManager.getInstance().registerReceiver("SoundAliveMainActivity", localBroadcastReceiver, 1);

        if (!useDefaultTheme) {
            // use custom theme when the default theme is not usable
            setTheme(R.style.FullScreenCustom);
        }

        // set main screen
        setContentView(R.layout.activity_main);

        // initialize toolbar of actionbar in main screen
        initToolbar();

        // reformat main screen to match with multi window mode
        ScreenUtil.hideStatusBarIfNecessary(getWindow(), isInMultiWindowMode());
        ScreenUtil.setWeightsOfViews(isInMultiWindowMode(), findViewById(R.id.layout_center), findViewById(R.id.view_left_side), findViewById(R.id.view_right_side));

        // set toast context and activity view background
        toastContext = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light);
        ActivityUtil.applyBackground(findViewById(R.id.layout_center));
        ActivityUtil.applyBackground(findViewById(R.id.layout_divider_dolby));
        ActivityUtil.applyBackground(findViewById(R.id.layout_dolby_atmos_for_gaming));

        // prepare returning to settings when needed
        if (ActivityUtil.isCalledFromSettingsSearch(this)) {
            ActivityUtil.highlightSettingsItem(this);
        }

        // request bluetooth connect permission
        String log = "onCreate() : permission for bluetooth connect is already enabled";
        if (checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            String[] requestPermission = new String[] {android.Manifest.permission.BLUETOOTH_CONNECT};
            requestPermissions(requestPermission, 0);
            log = "onCreate() : request permission for bluetooth connect";
        }
        Log.i("SoundAliveMainActivity", log);

        // send screen view to analytics
        SamsungAnalyticsManager.getInstance().sendScreenLog("407");
    }

    /**
     * Unregisters the same listener instance that onCreate registered, so the hub stops calling
     * into this activity.
     */
    @Override
    public void onDestroy() {
        // unregister local broadcast listener
        LocalBroadcastManager.getInstance().unregisterReceiver(localBroadcastReceiver);

        // reset activity
        activity = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("SoundAliveMainActivity", "onOptionsItemSelected() : back button of app bar has pressed in soundalive main activity");

        int id = item.getItemId();
        // Home goes back to the system sound settings with CLEAR_TOP only when this screen should
        // return there. In both cases the activity finishes and the event is consumed.
        if (id == android.R.id.home) {
            if (ActivityUtil.isCalledFromSettingsSearch(this)) {
                // go back to setting activity
                Intent settingsIntent = new Intent();
                settingsIntent.setClassName("com.android.settings", "com.android.settings.Settings$SoundSettingsActivity");
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(settingsIntent);
            }

            finish();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The rows are rebuilt on each resume so they reflect changes made in the detail screens. Each
     * rebuild replaces the click and switch listeners rather than adding to them.
     */
    @Override
    public void onResume() {
        super.onResume();

        // initialize each layout
        initLayoutDolby();
        initLayoutSoundAlive();
        initLayoutAdaptSound();

        // reformat main screen to match with multi window mode
        ScreenUtil.hideStatusBarIfNecessary(getWindow(), isInMultiWindowMode());
        ScreenUtil.setWeightsOfViews(isInMultiWindowMode(), findViewById(R.id.layout_center), findViewById(R.id.view_left_side), findViewById(R.id.view_right_side));

        EffectManager.getInstance().updateAudioFormat();

        if (EffectManager.getInstance().isUnsupportedFormatPlaying()) {
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(toastContext, R.string.DREAM_MUSIC_TPOP_SOUND_EFFECTS_ARENT_SUPPORTED_FOR_THE_CURRENT_SOUND_SOURCE_BECAUSE_IT_USES_32_BIT_AUDIO, duration);
            toast.show();
        }
    }
};
