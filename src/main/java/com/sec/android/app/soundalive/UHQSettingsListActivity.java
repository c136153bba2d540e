/*
 * Runs the UHQ upscaler settings screen: a master on/off switch in a header row and two radio rows
 * for level 1 and level 2. loadState is the gate and refresh point. It closes the screen when the
 * effect is unavailable or the HDR setting is off. Otherwise it stores the current audio path in
 * uhqMode, and that value indexes every AudioPath table used here. Level choices go to
 * effectController.setEffect(0, value) and are kept under a per-path preference key, so turning
 * the switch back on can restore them. Receivers and a settings observer registered in onResume,
 * and removed in onPause, call loadState or updateUi again when devices or the effect setting
 * change.
 */
package com.sec.android.app.soundalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import app.audio.PreferencesManager;
import app.audio.AudioPathManager;
import app.audio.EffectManager;
import app.audio.FeatureManager;
import app.audio.UhqUpscaler;
import com.sec.android.app.soundalive.effect.AudioEffectHelper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.samsung.android.sem.SemView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import app.audio.SamsungAnalyticsManager;

public class UHQSettingsListActivity extends AppCompatActivity {
    /**
     * Holds the one screen instance on show; onCreate finishes any earlier instance, and each path
     * that closes the screen clears the field first.
     */
    public static AppCompatActivity activeInstance;

    Context appContext;
    SoundAliveManager effectController;
    /**
     * Non-null only while registered; unregisterReceivers resets it to null so the next onResume
     * registers again.
     */
    private BroadcastReceiver streamDevicesReceiver = null;
    private BroadcastReceiver a2dpReceiver = null;
    RelativeLayout headerLayout = null;
    TextView statusText = null;
    Switch masterSwitch = null;
    private View level1Item = null;
    private View level2Item = null;
    RadioButton level1Radio = null;
    RadioButton level2Radio = null;
    private Context themeContext;
    /**
     * True when the system setting for the active theme package is null; if reading the setting
     * throws, the previous value (initially true) is kept.
     */
    private boolean isDefaultTheme = true;
    boolean isEffectAvailable = true;
    boolean isHdrSettingOn = true;
    private boolean launchedFromMain = false;
    /**
     * Audio path number from AudioPathManager, used as the index into AudioPath.UHQ_OFF,
     * UHQ_MODE_1, UHQ_MODE_2, PREFIXES and DEFAULT_UHQ_OLD; it is 1 until loadState first runs.
     */
    int uhqMode = 1;
    /**
     * When true the header with the master switch is gone, so level changes are written to the
     * effect directly instead of through the switch listener.
     */
    boolean isHeaderHidden = false;
    /**
     * Starts true and is refreshed by updateUpscalerMode; setLevelItemsEnabled and updateUi read
     * it, so loadState must refresh it before they run.
     */
    private boolean isUpscalerSupported = true;
    private ContentObserver k2hdObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("UHQLevelPreference", "UHQ Preference onCreate");
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        Intent intent = getIntent();
        if (intent != null) {
            // -1 is the default for a missing extra, so any supplied int value marks the launch as
            // coming from the main screen.
            if (intent.getIntExtra("main_activity", -1) != -1) {
                launchedFromMain = true;
            }
        }

        try {
            // The theme is checked before setContentView because setTheme only affects views
            // inflated after it.
            isDefaultTheme = Settings.System.getString(getContentResolver(),
                    "current_sec_active_themepackage") == null;
        } catch(SecurityException | IllegalStateException e) {
            Log.e("UHQLevelPreference", "Can't get the value of theme", e);
        }
        if (!isDefaultTheme) {
            setTheme(R.style.FullScreenCustom);
        }

        setContentView(R.layout.uhq_value_settings);
        setupToolbar();

        // Initialize
        effectController = SoundAliveManager.getInstance(appContext);
        // Finishing the earlier instance keeps at most one copy of this screen open.
        if (activeInstance != null) {
            activeInstance.finish();
            activeInstance = null;
        }
        activeInstance = this;

        SamsungAnalyticsManager.getInstance();
        SamsungAnalyticsManager.getInstance().sendScreenLog("410");
        // Views are looked up after setContentView and before onResume, whose loadState writes to
        // them.
        bindViews();

    }

    @Override
    public void onResume() {
        Log.d("UHQLevelPreference", "UHQ Preference onResume");
        super.onResume();
        if (effectController == null) {
            effectController = SoundAliveManager.getInstance(appContext);
        }
        // finish() does not end this method, so the steps below still run for a closing screen,
        // and onPause later unregisters what they register.
        if(effectController != null && EffectManager.getInstance().isUnsupportedFormatPlaying()) {
            activeInstance = null;
            finish();
        }

        // A stored 0 means the path-tracking receiver has not started, so the audio path is
        // refreshed by hand before getAudioPath is read below.
        if (PreferencesManager.getInstance(getApplicationContext())
                .getInt("receiver_working", 0) == 0) {
            Log.d("UHQLevelPreference", "Receiver is not up yet");
            AudioPathManager.getInstance().updateAudioPath();
        }
        // 6 is the USB headset audio path
        if (AudioPathManager.getInstance().getAudioPath() == 6) {
            Log.d("UHQLevelPreference", "Audiopath is USB Headset so Reconfiguring effects");
            EffectManager.getInstance().updateEffectsState();
        }
        // loadState runs after the effect state is refreshed so it reads current values; receivers
        // are registered last, once the views hold the loaded state.
        EffectManager.getInstance().updateEffectsState();
        loadState();
        registerReceivers();
    }

    @Override
    public void onPause() {
        Log.d("UHQLevelPreference", "UHQ Preference onPause");
        // Pairs with registerReceivers in onResume so no broadcast or settings callback reaches
        // the screen while it is paused.
        unregisterReceivers();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d("UHQLevelPreference", "UHQ Preference onDestroy()");
        // A newer instance may already have replaced this one in activeInstance, so the field is
        // cleared only if it still points here.
        if (activeInstance == this) {
            activeInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * The layout is rebuilt from scratch: new views lose their listeners and state, so bindViews
     * must run again before loadState writes to them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        try {
            isDefaultTheme = Settings.System.getString(getContentResolver(),
                    "current_sec_active_themepackage") == null;
        } catch(SecurityException | IllegalStateException e) {
            Log.e("UHQLevelPreference", "Can't get the value of theme", e);
        }
        if (!isDefaultTheme) {
            setTheme(R.style.FullScreenCustom);
        }

        setContentView(R.layout.uhq_value_settings);
        setupToolbar();
        bindViews();
        loadState();
    }

    private void registerReceivers() {

        // The null check keeps a repeated call from registering a second stream-devices receiver.
        if (streamDevicesReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("internal_SA_UI_refresh");
            intentFilter.addAction("android.media.STREAM_DEVICES_CHANGED_ACTION");
            streamDevicesReceiver = new StreamDevicesReceiver(this);
            registerReceiver(this.streamDevicesReceiver, intentFilter);
        }

        // Listens for changes of the active Bluetooth A2DP device; its handler reloads the screen
        // the same way as the stream-devices receiver.
        a2dpReceiver = null;
        IntentFilter a2dpFilter = new IntentFilter();
        a2dpFilter.addAction("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED");
        a2dpReceiver = new A2dpDeviceReceiver(this);
        registerReceiver(a2dpReceiver, a2dpFilter);

        if (appContext == null) {
            return;
        }

        // The observer watches the k2hd_effect system setting and calls updateUi on the Handler
        // created here, which is bound to the calling thread's looper.
        if (k2hdObserver == null) {
            k2hdObserver = new SettingsObserver(this, new Handler());
            appContext.getContentResolver().registerContentObserver(
            Settings.System.getUriFor("k2hd_effect"), false,
                            k2hdObserver);
        }
    }

    private void unregisterReceivers() {
        if (streamDevicesReceiver != null) {
            unregisterReceiver(streamDevicesReceiver);
            streamDevicesReceiver = null;
        }
        if (a2dpReceiver != null) {
            unregisterReceiver(a2dpReceiver);
            a2dpReceiver = null;
        }
        if (k2hdObserver != null) {
            appContext.getContentResolver().unregisterContentObserver(k2hdObserver);
            k2hdObserver = null;
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.collapsing_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.uhq_upscaler_title));
        // The collapsing layout shows its own title, so the title is set on it as well as on the
        // action bar.
        CollapsingToolbarLayout collapsingLayout = findViewById(R.id.collapsing_app_bar);
            collapsingLayout.setTitle(getResources().getString(R.string.uhq_upscaler_title));
    }

    private void bindViews() {
        LinearLayout layout = findViewById(R.id.uhq_main_list_layout);
        if (null != layout) {
            // The list container gets rounded corners painted with the window background color;
            // the rounded background drawable is only applied under the default theme.
            SemView.semSetRoundedCorners(layout, 15);
            SemView.semSetRoundedCornerColor(layout, 15,
                    getResources().getColor(R.color.window_background_color));
            if (isDefaultTheme) {
                layout.setBackground(getResources().getDrawable(R.drawable.rounded));
            }
        }

        headerLayout = findViewById(R.id.header_layout);
        statusText = findViewById(R.id.text_sw);
        masterSwitch = findViewById(R.id.swOnOff);
        level1Item = findViewById(R.id.list_uhq_level1);
        level2Item = findViewById(R.id.list_uhq_level2);
        level1Radio = findViewById(R.id.radio_uhq_level1);
        level2Radio = findViewById(R.id.radio_uhq_level2);

        // The listeners are made anew on every bind because configuration changes replace the
        // views.
        headerLayout.setOnClickListener(new HeaderClickListener(this));
        masterSwitch.setOnCheckedChangeListener(new MasterSwitchListener(this));
        level1Item.setOnClickListener(new Level1ClickListener(this));
        level2Item.setOnClickListener(new Level2ClickListener(this));

        // Under the default theme, checked radios are tinted with the primary color and unchecked
        // ones with the secondary color.
        if (isDefaultTheme) {
            int[][] state = new int[][] {
                    new int[] {android.R.attr.state_checked},  //TRUE
                    new int[] {-android.R.attr.state_checked}, //FALSE
            };
            int[] tint = new int[]
                    {getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.tw_secondary_color)};
            ColorStateList tintList = new ColorStateList(state, tint);
            level1Radio.setButtonTintList(tintList);
            level2Radio.setButtonTintList(tintList);
        }
    }

    public void loadState() {
        // The screen is usable only when effect 0 is available and the HDR setting is on; if
        // either fails, every control is shown as off and the screen closes.
        isEffectAvailable = effectController != null &&
                AudioEffectHelper.isEffectAvailable(0);
        isHdrSettingOn = AudioPathHelper.isHdrSettingOn(appContext);

        if (!isEffectAvailable || !isHdrSettingOn) {
            setLevelItemsEnabled(false);
            masterSwitch.setEnabled(false);
            statusText.setEnabled(false);
            level1Radio.setChecked(false);
            level2Radio.setChecked(false);
            masterSwitch.setChecked(false);
            statusText.setText(R.string.tts_off);
            statusText.setTextColor(getColor(R.color.master_switch_off_text_color));
            headerLayout.setBackground(getDrawable(R.drawable.rounded_switch));
            // The toast appears only when the effect exists but HDR is off. It uses a light
            // device-default theme wrapped around the application context and kept in
            // themeContext.
            if (isEffectAvailable && !isHdrSettingOn) {
                if (themeContext == null) {
                    themeContext = new ContextThemeWrapper(appContext, android.R.style.Theme_DeviceDefault_Light);
                }
                Toast.makeText(themeContext, getResources().getString(R.string.hdr_setting_disabled_toast,
                        getResources().getString(R.string.boost_mode_entertainment_title)),Toast.LENGTH_LONG).show();
            }
            // activeInstance is cleared before finish so a new screen is not finished by a stale
            // reference.
            activeInstance = null;
            finish();
        } else {
            // Order matters: uhqMode and isUpscalerSupported must be current before
            // setLevelItemsEnabled reads them, and isHeaderHidden before updateUi reads it.
            uhqMode = AudioPathManager.getInstance().getAudioPath();
            updateHeaderVisibility();
            updateUpscalerMode();
            setLevelItemsEnabled(true);
            updateUi();
        }
    }

    /**
     * Level 1 is dimmed to 0.4 when disabling, or when the upscaler is supported on path 2. For
     * example, enable=true, uhqMode=2 and upscaler supported leaves level 1 disabled while level 2
     * stays enabled.
     */
    private void setLevelItemsEnabled(boolean enable) {
        if (!enable || (isUpscalerSupported && uhqMode == 2)) {
            level1Item.setEnabled(false);
            level1Item.setAlpha(0.4f);
        } else {
            level1Item.setEnabled(true);
            level1Item.setAlpha(1.0f);
        }
        // Level 2 is forced off only while enabling and when the application reports it disabled;
        // otherwise it simply follows enable.
        if (enable && SoundAliveApplication.isLevel2Disabled()) {
            level2Item.setEnabled(false);
            level2Item.setAlpha(0.4f);
        } else {
            level2Item.setEnabled(enable);
            level2Item.setAlpha(enable ? 1.0f: 0.4f);
        }
    }

    /**
     * Reads the stored state of effect 0 through AudioPathHelper, which is the value compared
     * against the per-path AudioPath tables.
     */
    final int getCurrentMode() {
        return AudioPathHelper.getEffectStateFromPreference(appContext, 0);
    }

    private void updateUpscalerMode() {
        isUpscalerSupported = UhqUpscaler.getInstance().isUhqUpscalerSupported();
        // With the upscaler supported, the level 1 row gets the upscaler mode label; without it,
        // the row shows the off text.
        int textId = isUpscalerSupported ? R.string.uhq_upscaler_mode_1_new : R.string.tts_off;
        ((TextView) findViewById(R.id.text_uhq_level1)).setText(textId);
    }

    private void updateHeaderVisibility() {
        isHeaderHidden = FeatureManager.getInstance().isUHQLevelOnly();
        headerLayout.setVisibility(isHeaderHidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Compares the stored effect with the per-path tables. The off state is recognized only when
     * the upscaler is supported; in every other case a value that is not the level 1 value ticks
     * level 2.
     */
    final void updateUi() {
        if (isEffectAvailable) {
            int effect = getCurrentMode();
            if (isUpscalerSupported
                && effect == AudioPath.UHQ_OFF[uhqMode]) {
                // setChecked(false) fires MasterSwitchListener only if the switch was on; the
                // effect is already off then, so the listener saves nothing.
                masterSwitch.setChecked(false);
                statusText.setText(R.string.tts_off);
                statusText.setTextColor(getColor(R.color.master_switch_off_text_color));
                headerLayout.setBackground(getDrawable(R.drawable.rounded_switch));
                setLevelItemsEnabled(false);
                // apply=false only ticks the radio for the saved level, without writing to the
                // effect.
                applyEffectMode(false);
            } else {
                setLevelItemsEnabled(true);
                if (effect == AudioPath.UHQ_MODE_1[uhqMode]) {
                    level1Radio.setChecked(true);
                    level2Radio.setChecked(false);
                } else {
                    level1Radio.setChecked(false);
                    level2Radio.setChecked(true);
                }
                // Without a header nothing else writes the chosen level, so it is applied here;
                // with a header, turning the switch on lets its listener do it.
                if (isHeaderHidden) {
                    applyEffectMode(true);
                } else if (!masterSwitch.isChecked()) {
                    masterSwitch.setChecked(true);
                }
            }
        } else {
            level1Radio.setChecked(false);
            level2Radio.setChecked(false);
        }
    }

    private void applyEffectMode(boolean apply) {
        if (!isEffectAvailable) {
            level1Radio.setChecked(false);
            level2Radio.setChecked(false);
            return;
        }
        // Without a header the live effect value decides the radio; with one, the saved level
        // does, so turning the switch on restores the last chosen level.
        int mode = isHeaderHidden ? getCurrentMode() : readSavedEffect();

        // Only the exact level 2 value ticks level 2; any other value, including the off value,
        // falls to level 1.
        if (mode == AudioPath.UHQ_MODE_2[uhqMode]) {
            level2Radio.setChecked(true);
            level1Radio.setChecked(false);
            if (apply) {
                    effectController.setEffect(0, AudioPath.UHQ_MODE_2[uhqMode]);
            }

        } else {
            level1Radio.setChecked(true);
            level2Radio.setChecked(false);
            if (apply) {
                effectController.setEffect(0, AudioPath.UHQ_MODE_1[uhqMode]);
            }
        }
    }

    private int readSavedEffect() {
        PreferencesManager preference = PreferencesManager.getInstance(appContext);
        // The key is the path prefix plus a fixed suffix, so each audio path keeps its own saved
        // level, with a per-path default.
        String key = AudioPath.PREFIXES[uhqMode] + "SA_GLOBAL_EFFECT_UHQ_OLD";

        int effect = preference.getInt(key, AudioPath.DEFAULT_UHQ_OLD[uhqMode]);

        // On path 2 with the upscaler supported, level 1 is disabled in the UI, so a saved level 1
        // is promoted to level 2 and stored again.
        if (AudioPathManager.getInstance().getAudioPath() == 2) {
            if (effect == AudioPath.UHQ_MODE_1[uhqMode] && UhqUpscaler.getInstance().isUhqUpscalerSupported()) {
                effect = AudioPath.UHQ_MODE_2[uhqMode];
                preference.putInt(key, effect);
                return effect;
            }
        }
        // Non-promoted case: the key is read again with the same default, which returns the value
        // already read above.
        return preference.getInt(key, AudioPath.DEFAULT_UHQ_OLD[uhqMode]);
    }

    private void saveEffect(int newEffect) {
        PreferencesManager.getInstance(appContext)
                .putInt(AudioPath.PREFIXES[uhqMode] + "SA_GLOBAL_EFFECT_UHQ_OLD", newEffect);
        // Also sends an analytics event carrying the saved effect value.
        SamsungAnalyticsManager.getInstance().sendEventLog("410", "5085", String.valueOf(newEffect));
    }

    static class HeaderClickListener implements View.OnClickListener {
        private final UHQSettingsListActivity activity;

        HeaderClickListener(UHQSettingsListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Toggling the switch runs MasterSwitchListener, so a header tap acts the same as
            // tapping the switch.
            activity.masterSwitch.setChecked(!activity.masterSwitch.isChecked());
        }
    }

    /** On applies the saved level; off keeps the current level as the saved one and turns UHQ off. */
    static class MasterSwitchListener implements CompoundButton.OnCheckedChangeListener {
        private final UHQSettingsListActivity activity;

        MasterSwitchListener(UHQSettingsListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // These UI updates run on every change, including the setChecked calls made by
            // loadState and updateUi.
            activity.statusText.setText(isChecked ? R.string.tts_on : R.string.tts_off);
            activity.statusText.setTextColor(activity.getColor(isChecked ? R.color.master_switch_on_text_color : R.color.master_switch_off_text_color));
            activity.headerLayout.setBackground(activity.getDrawable(isChecked ? R.drawable.rounded_switch_on : R.drawable.rounded_switch));
            activity.setLevelItemsEnabled(isChecked);
            if (!buttonView.isEnabled()) {
                // only the screen itself sets a disabled switch, when the effect is blocked
                return;
            }
            // The off value for the current audio path; it decides both whether a level must be
            // applied and whether one should be saved.
            int off = AudioPath.UHQ_OFF[activity.uhqMode];
            if (isChecked) {
                // Turning on writes the saved level only when the effect is currently off; if a
                // level is already active, the radios are just synced to the saved level.
                activity.applyEffectMode(activity.getCurrentMode() == off);
            } else if (activity.getCurrentMode() != off) {
                activity.saveEffect(activity.getCurrentMode());
                activity.effectController.setEffect(0, off);
            }
        }
    }

    static class Level1ClickListener implements View.OnClickListener {
        private final UHQSettingsListActivity activity;

        Level1ClickListener(UHQSettingsListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Each row maps to the level value for the current audio path.
            activity.selectLevel(AudioPath.UHQ_MODE_1[activity.uhqMode]);
        }
    }

    static class Level2ClickListener implements View.OnClickListener {
        private final UHQSettingsListActivity activity;

        Level2ClickListener(UHQSettingsListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.selectLevel(AudioPath.UHQ_MODE_2[activity.uhqMode]);
        }
    }

    /**
     * Level 2 is ticked for any value other than the path's level 1 value. The effect is written
     * first and then saved, so the saved level matches what was applied.
     */
    final void selectLevel(int effect) {
        level1Radio.setChecked(effect == AudioPath.UHQ_MODE_1[uhqMode]);
        level2Radio.setChecked(effect != AudioPath.UHQ_MODE_1[uhqMode]);
        effectController.setEffect(0, effect);
        saveEffect(effect);
    }

    static class StreamDevicesReceiver extends BroadcastReceiver {
        private final UHQSettingsListActivity activity;

        StreamDevicesReceiver(UHQSettingsListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A full loadState runs, so a device change that makes UHQ unavailable closes the
            // screen.
            activity.loadState();
        }
    }

    /**
     * A subclass with the same handler; it exists only so the A2DP filter can have its own
     * registered receiver object.
     */
    static class A2dpDeviceReceiver extends StreamDevicesReceiver {
        A2dpDeviceReceiver(UHQSettingsListActivity activity) {
            super(activity);
        }
    }

    static class SettingsObserver extends ContentObserver {
        private final UHQSettingsListActivity activity;

        SettingsObserver(UHQSettingsListActivity activity, Handler handler) {
            super(handler);
            this.activity = activity;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Only updateUi runs here, so availability and audio path are not checked again when
            // the effect setting changes.
            activity.updateUi();
        }
    }
}
