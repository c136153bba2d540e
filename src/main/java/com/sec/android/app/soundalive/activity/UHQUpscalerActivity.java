/*
 * Shows and changes the UHQ upscaler state for the current audio path. The screen has an on/off
 * row with a switch and two mode rows with radio buttons. State is read from the audio path,
 * upscaler and preference singletons by refreshOnOffState and refreshModeState. These run at
 * creation, on every resume and whenever local broadcast id 1 arrives. User taps flow the other
 * way, through click and check listeners into EffectManager, the stored preferences and the
 * analytics log, and setRadioButtonMode reads the switch state and the mode-1 label to pick the
 * radio.
 */
package com.sec.android.app.soundalive.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.samsung.android.sem.SemView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sec.android.app.soundalive.R;

import app.audio.AudioPathManager;
import app.audio.EffectManager;
import app.audio.LocalBroadcastManager;
import app.audio.PreferencesManager;
import app.audio.SamsungAnalyticsManager;
import app.audio.UhqUpscaler;

import app.util.ActivityUtil;
import app.util.RestrictModeUtil;
import app.util.ScreenUtil;
import app.util.ThemeUtil;

public class UHQUpscalerActivity extends AppCompatActivity {

    private static final String TAG = "UHQUpscalerActivity";

    /**
     * Holds the result of ThemeUtil.isDefaultThemeActive() from onCreate. The init methods apply
     * the rounded row background only while it is true and night mode is off.
     */
    private boolean mBeConsideredIntentionalInListInvertedCase = true;
    /**
     * Kept in a field so that onDestroy can unregister the same listener instance that onCreate
     * registered.
     */
    private LocalBroadcastManager.BroadcastListener mBroadcastReceiverWelnetix;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reacts only to broadcast id 1. It finishes the screen when the upscaler is unsupported,
        // an unsupported format is playing, the audio path is 7 or audio effects are blocked.
        // finish() only schedules teardown, so both refresh calls still run on the current views.
        this.mBroadcastReceiverWelnetix = new LocalBroadcastManager.BroadcastListener() {
            @Override
            public void onBroadcast(Context context, int id, Bundle data) {
                Log.d(UHQUpscalerActivity.TAG, "onReceiveLocalBroadcast() : action is " + id);
                if (id == 1) {
                    if (!EffectManager.getInstance().isUHQUpscalerSupported() || EffectManager.getInstance().isUnsupportedFormatPlaying() || AudioPathManager.getInstance().getAudioPath() == 7 || RestrictModeUtil.isAudioEffectsBlocked()) {
                        UHQUpscalerActivity.this.finish();
                    }
                    UHQUpscalerActivity.this.refreshOnOffState();
                    UHQUpscalerActivity.this.refreshModeState();
                }
            }
        };
        // Registered before setContentView, so a broadcast handled before the layout exists meets
        // null views, which each refresh method logs and skips.
        LocalBroadcastManager.getInstance().registerReceiver(TAG, this.mBroadcastReceiverWelnetix, 1);
        this.mBeConsideredIntentionalInListInvertedCase = ThemeUtil.isDefaultThemeActive();
        // setTheme must come before setContentView for the custom theme to apply to the inflated
        // views.
        if (!this.mBeConsideredIntentionalInListInvertedCase) {
            setTheme(R.style.FullScreenCustom);
        }
        setContentView(R.layout.activity_uhq_upscaler);
        // Order matters: the toolbar is set up first, then each row reads its state and attaches
        // its listeners.
        initToolbar();
        initOnOffLayout();
        initModeLayout();
        ScreenUtil.hideStatusBarIfNecessary(getWindow(), isInMultiWindowMode());
        ScreenUtil.setWeightsOfViews(isInMultiWindowMode(), findViewById(R.id.layout_center), findViewById(R.id.view_left_side), findViewById(R.id.view_right_side));
        SamsungAnalyticsManager.getInstance().sendScreenLog(AppConstants.SAMSUNG_ANALYTICS_UHQ_UPSCALER_SCREEN_ID);
    }

    /**
     * Derives the switch state from the live mode rather than from the switch itself. The switch
     * ends up unchecked only when modes are allowed on the path and the current mode equals
     * offModes[path]; in every other case, including a disallowed path, it is checked.
     */
    private void refreshOnOffState() {
        RelativeLayout layoutOnOff = (RelativeLayout) findViewById(R.id.layout_uhq_upscaler_onoff);
        TextView textviewOnOff = (TextView) findViewById(R.id.textview_uhq_upscaler_onoff);
        Switch switchOnOff = (Switch) findViewById(R.id.switch_uhq_upscaler_onoff);
        if (layoutOnOff == null || textviewOnOff == null || switchOnOff == null) {
            Log.e(TAG, "updateStateLayoutUHQUpscalerOnOff() : some resources are null");
            return;
        }
        int path = AudioPathManager.getInstance().getAudioPath();
        int mode = UhqUpscaler.getInstance().getMode(path);
        boolean isModeOff = true;
        // Example: if isModeAllowed(path) is true and getMode(path) returns offModes[path],
        // isModeOff becomes false and setOnOffState(false) shows the off text and background.
        if (UhqUpscaler.getInstance().isModeAllowed(path) && mode == UhqUpscaler.offModes[path]) {
            isModeOff = false;
        }
        setOnOffState(isModeOff);
    }

    /**
     * Enables or dims both mode rows and picks which radio to select. While the upscaler counts as
     * on, the choice comes from the live mode; otherwise it comes from the value stored per path,
     * whose default is switchLevelModes[path].
     */
    private void refreshModeState() {
        LinearLayout layoutApply = (LinearLayout) findViewById(R.id.layout_uhq_upscaler_mode_bit_upscaling);
        LinearLayout layoutApplyModified = (LinearLayout) findViewById(R.id.layout_uhq_upscaler_mode_bit_and_bandwidth_upscaling);
        TextView textviewApply = (TextView) findViewById(R.id.textview_uhq_upscaler_mode_bit_upscaling);
        if (layoutApply == null || layoutApplyModified == null || textviewApply == null) {
            Log.e(TAG, "updateStateLayoutUHQUpscalerMode() : some resources are null");
            return;
        }
        boolean storedAsBandwidthRow = true;
        int path = AudioPathManager.getInstance().getAudioPath();
        int mode = UhqUpscaler.getInstance().getMode(path);
        int applyMode = PreferencesManager.getInstance(this).getUhqOld(path, UhqUpscaler.switchLevelModes[path]);
        // True unless the path allows modes and the mode equals offModes[path], the same test
        // refreshOnOffState uses, so the rows are enabled exactly when the switch is checked.
        boolean isModeOff = !UhqUpscaler.getInstance().isModeAllowed(path) || mode != UhqUpscaler.offModes[path];
        boolean isTopGroundSupported = EffectManager.getInstance().isUHQUpscalerSupported();
        layoutApply.setEnabled(isModeOff);
        layoutApply.setAlpha(isModeOff ? 1.0f : 0.4f);
        layoutApplyModified.setEnabled(isModeOff);
        layoutApplyModified.setAlpha(isModeOff ? 1.0f : 0.4f);
        // Live mode 1 selects the second row's radio; any other mode selects the first.
        int radio = mode == 1 ? 2 : 1;
        // The stored value uses the opposite numbering: the row-2 click stores 1 and the row-1
        // click stores 2. So a stored 1 maps to row 2, and anything else maps to row 1.
        if (applyMode != 1) {
            storedAsBandwidthRow = false;
        }
        int applyBandModeLayout = storedAsBandwidthRow ? 2 : 1;
        // On path 2 with an upscaler-compatible Bluetooth device, the first row's label becomes
        // the disabled text. setRadioButtonMode and the row-1 click both compare against that
        // text.
        textviewApply.setText(path == 2 && UhqUpscaler.getInstance().isUhqCompatibleBluetooth() ? R.string.IDS_ST_BUTTON_OFF_ABB_M_DISABLED : R.string.DREAM_MUSIC_OPT_BIT_UPSCALING_ABB);
        // When the upscaler is off, the remembered choice is shown instead of the live mode.
        if (!isModeOff) {
            radio = applyBandModeLayout;
        }
        setRadioButtonMode(radio);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy() so later broadcasts no longer call into this
        // finished activity.
        LocalBroadcastManager.getInstance().unregisterReceiver(this.mBroadcastReceiverWelnetix);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected() : back button of app bar has pressed in uhq upscaler activity");
        // Only the app bar's home item is handled here; every other item goes to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // finish() does not return early, so the layouts below are still re-initialised while
        // teardown is pending.
        if (!EffectManager.getInstance().isUHQUpscalerSupported()) {
            Log.i(TAG, "onResume() : uhq upscaler is not supported on current audio path, so finish activity");
            finish();
        }
        // Re-reads state changed while the screen was hidden and re-attaches the listeners,
        // replacing those set earlier.
        initOnOffLayout();
        initModeLayout();
        ScreenUtil.hideStatusBarIfNecessary(getWindow(), isInMultiWindowMode());
        ScreenUtil.setWeightsOfViews(isInMultiWindowMode(), findViewById(R.id.layout_center), findViewById(R.id.view_left_side), findViewById(R.id.view_right_side));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.collapsing_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.IDS_ST_MBODY_UHQ_UPSCALER);
        ((CollapsingToolbarLayout) findViewById(R.id.collapsing_app_bar)).setTitle(getString(R.string.IDS_ST_MBODY_UHQ_UPSCALER));
        // In the multi-pane layout the expanded app bar is turned off, leaving only the collapsed
        // toolbar.
        if (ScreenUtil.isShowingMultiPaneLayout(this)) {
            ScreenUtil.disableExtendedAppBar((AppBarLayout) findViewById(R.id.app_bar));
        }
    }

    private void initOnOffLayout() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_uhq_upscaler_onoff);
        if (layout == null) {
            Log.e(TAG, "initLayoutUHQUpscalerOnOff() : uhq upscaler on/off layout is null");
        } else if (UhqUpscaler.getInstance().getUpscalerType() == 3) {
            layout.setVisibility(View.GONE);
        } else {
            SemView.semSetRoundedCorners(layout, 15);
            SemView.semSetRoundedCornerColor(layout, 15, getColor(R.color.window_background_color));
            if (this.mBeConsideredIntentionalInListInvertedCase && !ActivityUtil.isNightMode()) {
                layout.setBackground(getDrawable(R.drawable.rounded));
            }
            // State is applied before the switch listener is attached, so on first creation
            // setChecked here does not reach EffectManager. On later calls the earlier listener is
            // still attached and fires if the checked state actually changes.
            refreshOnOffState();
            setOnOffSwitchListener();
            setOnOffListener();
        }
    }

    private void initModeLayout() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_uhq_upscaler_mode);
        if (layout == null) {
            Log.e(TAG, "initLayoutUHQUpscalerMode() : uhq upscaler mode layout is null");
            return;
        }
        SemView.semSetRoundedCorners(layout, 15);
        SemView.semSetRoundedCornerColor(layout, 15, getColor(R.color.window_background_color));
        if (this.mBeConsideredIntentionalInListInvertedCase && !ActivityUtil.isNightMode()) {
            layout.setBackground(getDrawable(R.drawable.rounded));
        }
        refreshModeState();
        setModeListeners();
    }

    /**
     * Both rows write a mode to EffectManager and log an analytics event. With upscaler type 2
     * they also store the choice for the current path, which refreshModeState reads back while the
     * upscaler is off.
     */
    private void setModeListeners() {
        LinearLayout layoutApply = (LinearLayout) findViewById(R.id.layout_uhq_upscaler_mode_bit_upscaling);
        LinearLayout layoutApplyModified = (LinearLayout) findViewById(R.id.layout_uhq_upscaler_mode_bit_and_bandwidth_upscaling);
        TextView textViewApply = (TextView) findViewById(R.id.textview_uhq_upscaler_mode_bit_upscaling);
        if (layoutApply == null || layoutApplyModified == null || textViewApply == null) {
            Log.e(TAG, "setLayoutListenerUHQUpscalerMode() : some resources are null");
            return;
        }
        layoutApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean labelEnabled = true;
                // Runs while the switch may still be checked, so if the label shows the disabled
                // text, setRadioButtonMode redirects this to the second radio.
                UHQUpscalerActivity.this.setRadioButtonMode(1);
                EffectManager.getInstance().setUHQUpscalerMode(1);
                if (textViewApply.getText().equals(UHQUpscalerActivity.this.getString(R.string.IDS_ST_BUTTON_OFF_ABB_M_DISABLED))) {
                    labelEnabled = false;
                }
                // Logged as 1 normally, or as 0 when the label shows the disabled text.
                String detailInfo = "uhq upscaler mode is " + (labelEnabled ? 1 : 0);
                // The option is labelled as disabled: turn the whole upscaler off
                if (!labelEnabled) {
                    layoutApply.setEnabled(false);
                    layoutApply.setAlpha(UHQUpscalerActivity.AppConstants.ALPHA_DISABLE);
                    layoutApplyModified.setEnabled(false);
                    layoutApplyModified.setAlpha(UHQUpscalerActivity.AppConstants.ALPHA_DISABLE);
                    RelativeLayout layoutOnOff = (RelativeLayout) UHQUpscalerActivity.this.findViewById(R.id.layout_uhq_upscaler_onoff);
                    TextView textviewOnOff = (TextView) UHQUpscalerActivity.this.findViewById(R.id.textview_uhq_upscaler_onoff);
                    ((Switch) UHQUpscalerActivity.this.findViewById(R.id.switch_uhq_upscaler_onoff)).setChecked(false);
                    textviewOnOff.setText(R.string.IDS_ST_BUTTON_OFF_ABB_M_DISABLED);
                    textviewOnOff.setTextColor(UHQUpscalerActivity.this.getColor(R.color.master_switch_off_text_color));
                    layoutOnOff.setBackground(UHQUpscalerActivity.this.getDrawable(R.drawable.rounded_switch));
                }
                if (UhqUpscaler.getInstance().getUpscalerType() == 2) {
                    // Stores 2 for row 1; refreshModeState maps any stored value other than 1 back
                    // to row 1.
                    PreferencesManager.getInstance(UHQUpscalerActivity.this.getApplicationContext()).setUhqOld(AudioPathManager.getInstance().getAudioPath(), 2);
                }
                SamsungAnalyticsManager.getInstance().sendEventLog(UHQUpscalerActivity.AppConstants.SAMSUNG_ANALYTICS_EVENT_ID_UHQ_UPSCALER_ON_OFF, UHQUpscalerActivity.AppConstants.SAMSUNG_ANALYTICS_CP_ID_UHQ_UPSCALER_OPERATING_MODE, detailInfo);
            }
        });
        layoutApplyModified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UHQUpscalerActivity.this.setRadioButtonMode(2);
                EffectManager.getInstance().setUHQUpscalerMode(2);
                if (UhqUpscaler.getInstance().getUpscalerType() == 2) {
                    // Stores 1 for row 2; refreshModeState maps a stored 1 back to row 2.
                    PreferencesManager.getInstance(UHQUpscalerActivity.this.getApplicationContext()).setUhqOld(AudioPathManager.getInstance().getAudioPath(), 1);
                }
                SamsungAnalyticsManager.getInstance().sendEventLog(UHQUpscalerActivity.AppConstants.SAMSUNG_ANALYTICS_EVENT_ID_UHQ_UPSCALER_ON_OFF, UHQUpscalerActivity.AppConstants.SAMSUNG_ANALYTICS_CP_ID_UHQ_UPSCALER_OPERATING_MODE, "uhq upscaler mode is 2");
            }
        });
    }

    private void setOnOffSwitchListener() {
        Switch switchOnOff = (Switch) findViewById(R.id.switch_uhq_upscaler_onoff);
        if (switchOnOff == null) {
            Log.e(TAG, "setSwitchListenerUHQUpscalerOnOff() : uhq upscaler on/off switch is null");
        } else {
            // Fires for user toggles, row taps and any programmatic setChecked that changes the
            // state. It updates the row look, enables or dims the mode rows, and then pushes the
            // state to EffectManager.
            switchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton btnView, boolean checkState) {
                    UHQUpscalerActivity.this.setOnOffState(checkState);
                    UHQUpscalerActivity.this.setModeLayoutEnabled(checkState);
                    EffectManager.getInstance().setUHQUpscalerOnOff(checkState);
                    SamsungAnalyticsManager.getInstance().sendEventLog(UHQUpscalerActivity.AppConstants.SAMSUNG_ANALYTICS_EVENT_ID_UHQ_UPSCALER_ON_OFF, UHQUpscalerActivity.AppConstants.SAMSUNG_ANALYTICS_CP_ID_UHQ_UPSCALER_ON_OFF, "switch state of uhq upscaler is " + checkState);
                }
            });
        }
    }

    private void setOnOffListener() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_uhq_upscaler_onoff);
        Switch switchOnOff = (Switch) findViewById(R.id.switch_uhq_upscaler_onoff);
        if (layout == null || switchOnOff == null) {
            Log.e(TAG, "setLayoutListenerUHQUpscalerOnOff() : uhq upscaler on/off layout or switch is null");
        } else {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row toggles the switch, so all state changes go
                    // through the switch's check listener.
                    switchOnOff.setChecked(!switchOnOff.isChecked());
                }
            });
        }
    }

    /**
     * Only updates the row's look and the switch. Calling setChecked with a new value still
     * triggers the switch listener once it is attached.
     */
    private void setOnOffState(boolean checkState) {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_uhq_upscaler_onoff);
        TextView textView = (TextView) findViewById(R.id.textview_uhq_upscaler_onoff);
        Switch switchOnOff = (Switch) findViewById(R.id.switch_uhq_upscaler_onoff);
        if (layout == null || textView == null || switchOnOff == null) {
            Log.e(TAG, "setStateLayoutUHQUpscalerOnOff() : some resources are null");
            return;
        }
        if (!checkState) {
            textView.setText(R.string.IDS_ST_BUTTON_OFF_ABB_M_DISABLED);
            textView.setTextColor(getColor(R.color.master_switch_off_text_color));
            layout.setBackground(getDrawable(R.drawable.rounded_switch));
        } else {
            textView.setText(R.string.IDS_ST_BUTTON_ON_ABB_M_ENABLED);
            textView.setTextColor(getColor(R.color.master_switch_on_text_color));
            layout.setBackground(getDrawable(R.drawable.rounded_switch_on));
        }
        switchOnOff.setChecked(checkState);
    }

    private void setModeLayoutEnabled(boolean checkState) {
        LinearLayout layoutModeA = (LinearLayout) findViewById(R.id.layout_uhq_upscaler_mode_bit_upscaling);
        LinearLayout layoutModeB = (LinearLayout) findViewById(R.id.layout_uhq_upscaler_mode_bit_and_bandwidth_upscaling);
        if (layoutModeA == null || layoutModeB == null) {
            Log.e(TAG, "setStateLayoutUHQUpscalerMode() : some resources are null");
            return;
        }
        layoutModeA.setEnabled(checkState);
        // Disabled rows drop to 0.4 alpha, the same value as ALPHA_DISABLE.
        layoutModeA.setAlpha(checkState ? 1.0f : 0.4f);
        layoutModeB.setEnabled(checkState);
        layoutModeB.setAlpha(checkState ? AppConstants.ALPHA_ENABLE : 0.4f);
    }

    /**
     * Mode 1 selects the first radio and mode 2 the second. Any other value logs an error and
     * leaves both unchecked, because both are cleared first.
     */
    private void setRadioButtonMode(int mode) {
        RadioButton radioButtonA = (RadioButton) findViewById(R.id.radio_uhq_upscaler_mode_bit_upscaling);
        RadioButton radioButtonB = (RadioButton) findViewById(R.id.radio_uhq_upscaler_mode_bit_and_bandwidth_upscaling);
        if (radioButtonA == null || radioButtonB == null) {
            Log.e(TAG, "setRadioButtonUHQUpscaler() : radio buttons for uhq upscaler modes may be null");
            return;
        }
        radioButtonA.setChecked(false);
        radioButtonB.setChecked(false);
        TextView applyText = (TextView) findViewById(R.id.textview_uhq_upscaler_mode_bit_upscaling);
        Switch uhqSwitch = (Switch) findViewById(R.id.switch_uhq_upscaler_onoff);
        // Mode 1 is shown as disabled while the upscaler is on, so select mode 2 instead
        if (mode == 1 && applyText.getText().equals(getString(R.string.IDS_ST_BUTTON_OFF_ABB_M_DISABLED)) && uhqSwitch.isChecked()) {
            mode = 2;
        }
        if (mode == 1) {
            radioButtonA.setChecked(true);
        } else if (mode != 2) {
            Log.e(TAG, "setRadioButtonUHQUpscaler() : undefined mode, " + mode);
        } else {
            radioButtonB.setChecked(true);
        }
    }

    /**
     * Alpha levels for enabled and dimmed rows, plus the screen, event and detail IDs passed to
     * the analytics manager.
     */
    private static class AppConstants {
        public static final float ALPHA_DISABLE = 0.4f;
        public static final float ALPHA_ENABLE = 1.0f;
        private static final String SAMSUNG_ANALYTICS_CP_ID_UHQ_UPSCALER_ON_OFF = "5095";
        private static final String SAMSUNG_ANALYTICS_CP_ID_UHQ_UPSCALER_OPERATING_MODE = "5085";
        private static final String SAMSUNG_ANALYTICS_EVENT_ID_UHQ_UPSCALER_ON_OFF = "410";
        private static final String SAMSUNG_ANALYTICS_UHQ_UPSCALER_SCREEN_ID = "410";

        private AppConstants() {
        }
    }
}
