/*
 * Shows the screen for the Dolby effect (the 5 passed first to setEffect), with a master switch
 * and four radio rows for levels 0 to 3. The effect's live state is read from preferences through
 * readCurrentLevel, where 5 means off. The last chosen level is stored per audio path under a
 * SA_GLOBAL_EFFECT_DOLBY_OLD key, so switching on can restore it. onCreate builds the views,
 * onResume refreshes and registers a receiver, and onPause unregisters it; broadcasts,
 * configuration changes and resume all lead into refreshState. The static activeInstance keeps a
 * single live instance.
 */
package com.sec.android.app.soundalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import app.audio.PreferencesManager;
import app.audio.AudioPathManager;
import com.sec.android.app.soundalive.effect.AudioEffectHelper;
import app.audio.SamsungAnalyticsManager;
import app.audio.EffectManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.samsung.android.sem.SemView;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class DolbySettingsListActivity extends AppCompatActivity {

    /**
     * Static so a new instance can find and finish the previous one. onCreate replaces it,
     * onDestroy clears it only when it still points at this instance, and refreshState and
     * onResume clear it before finishing.
     */
    public static AppCompatActivity activeInstance;

    Context appContext;
    /**
     * Set in onCreate when the launch intent carries a "main_activity" extra other than -1; it
     * decides where the Up button leads.
     */
    private boolean fromMainActivity = false;
    /**
     * Non-null only between registerUpdates and unregisterUpdates, which lets the two avoid
     * registering twice or unregistering twice.
     */
    private BroadcastReceiver receiver = null;
    RelativeLayout switchLayout = null;
    TextView statusText = null;
    Switch onOffSwitch = null;
    SoundAliveManager manager;

    /**
     * Filled by initViews in the same order as listIds and radioIds, so index i in all four arrays
     * refers to one row.
     */
    private View[] listItems;
    private RadioButton[] radioButtons;

    /**
     * True when no theme package is set in system settings. It gates the rounded background and
     * radio tint in initViews, and the custom style applied before setContentView.
     */
    private boolean isDefaultTheme = true;
    /**
     * Recomputed by refreshState; when false, selectCurrentLevel and updateSwitchState only clear
     * the radios.
     */
    private boolean isEngineOn = true;

    private final int itemCount = 4;
    private final int[] listIds = {
            R.id.list_dolby_level1,
            R.id.list_dolby_level2,
            R.id.list_dolby_level3,
            R.id.list_dolby_level4
    };
    private final int[] radioIds = {
            R.id.radio_dolby_level1,
            R.id.radio_dolby_level2,
            R.id.radio_dolby_level3,
            R.id.radio_dolby_level4
    };
    /**
     * The level sent to setEffect for each row; row i maps to level i, and indexOfLevel inverts
     * this mapping.
     */
    private final int[] levelValues = { 0, 1, 2, 3 };

    /**
     * Linear search of levelValues that returns -1 for any unlisted level, e.g. 5 (off), which
     * highlightRadio turns into nothing checked.
     */
    private int indexOfLevel(int level) {
        for (int i = 0; i < itemCount; i++) {
            if (levelValues[i] == level) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unchecks every button except index, and checks index only when it lies in 0..itemCount-1.
     * With -1 the first loop runs zero times and the second clears 0..3, so no radio stays
     * checked; with 2 it clears 0, 1 and 3 and checks 2.
     */
    private void highlightRadio(int index) {
        for (int i = 0; i < index; i++) {
            radioButtons[i].setChecked(false);
        }

        for (int i = index + 1; i < itemCount; i++) {
            radioButtons[i].setChecked(false);
        }

        if (index >= 0 && index < itemCount) {
            radioButtons[index].setChecked(true);
        }
    }

    /**
     * Disabled rows also drop to 40 percent opacity so they look inactive.
     */
    private void setItemsEnabled(boolean enabled) {
        for (int i = 0; i < itemCount; i++) {
            listItems[i].setEnabled(enabled);
            listItems[i].setAlpha(enabled ? 1.0f : 0.4f);
        }
    }

    /**
     * Highlights the level saved under the audio path's old-level key, not the live effect state.
     * applyEffect also pushes that level to the manager; the switch listener asks for this only
     * when the effect is currently off.
     */
    private void selectCurrentLevel(boolean applyEffect) {
        if (!isEngineOn) {
            highlightRadio(-1);
            return;
        }

        int level = loadSavedLevel();
        int index = indexOfLevel(level);
        highlightRadio(index);

        if (applyEffect) {
            manager.setEffect(5, level);
        }
    }

    /**
     * The key is prefixed by the current audio path's entry in AudioPath.PREFIXES, so each output
     * path remembers its own last level.
     */
    final void saveOldLevel(int level) {
        PreferencesManager.getInstance(appContext).putInt(AudioPath.PREFIXES[AudioPathManager.getInstance().getAudioPath()] + "SA_GLOBAL_EFFECT_DOLBY_OLD", level);
    }

    /**
     * Syncs the switch and radios to the stored effect state. For state 5 the switch is set off,
     * the rows are disabled and the saved level is still shown. For any other state its row is
     * checked and the switch is turned on, which runs OnOffChangeListener.
     */
    private void updateSwitchState() {
        if (!isEngineOn) {
            highlightRadio(-1);
            return;
        }

        int mode = readCurrentLevel();
        if (mode == 5) {
            onOffSwitch.setChecked(false);
            statusText.setText(R.string.tts_off);
            statusText.setTextColor(getColor(R.color.master_switch_off_text_color));
            switchLayout.setBackground(getDrawable(R.drawable.rounded_switch));
            setItemsEnabled(false);
            selectCurrentLevel(false);
        } else {
            int index = indexOfLevel(mode);
            highlightRadio(index);
            if (!onOffSwitch.isChecked()) {
                onOffSwitch.setChecked(true);
            }
        }
    }

    /**
     * Reads the effect's stored state; this screen treats 5 as off everywhere.
     */
    final int readCurrentLevel() {
        return AudioPathHelper.getEffectStateFromPreference(appContext, 5);
    }

    /**
     * Defaults to 0, the first row, when nothing has been saved for the current audio path.
     */
    private int loadSavedLevel() {
        return PreferencesManager.getInstance(appContext).getInt(AudioPath.PREFIXES[AudioPathManager.getInstance().getAudioPath()] + "SA_GLOBAL_EFFECT_DOLBY_OLD", 0);
    }

    /**
     * The action bar and the collapsing layout get the same title, and Up is shown so that
     * onOptionsItemSelected receives android.R.id.home.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.collapsing_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.dolby_title));

        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_app_bar);
        collapsingToolbar.setTitle(getResources().getString(R.string.dolby_title));
    }

    /**
     * Looks up every view in the current content view and attaches the listeners. It must run
     * after each setContentView, because onConfigurationChanged inflates a new layout whose views
     * would otherwise have no listeners or array entries.
     */
    private void initViews() {
        switchLayout = (RelativeLayout) findViewById(R.id.switch_layout_dolby);
        statusText = (TextView) findViewById(R.id.text_sw);
        onOffSwitch = (Switch) findViewById(R.id.swOnOff);

        LinearLayout mainListLayout = (LinearLayout) findViewById(R.id.dolby_main_list_layout);
        if (mainListLayout != null) {
            // 15: all four corners rounded
            SemView.semSetRoundedCorners(mainListLayout, 15);
            SemView.semSetRoundedCornerColor(mainListLayout, 15, getResources().getColor(R.color.window_background_color));
            if (isDefaultTheme) {
                mainListLayout.setBackground(getResources().getDrawable(R.drawable.rounded));
            }
        }

        // Recreated on every call so the arrays always refer to the views of the latest layout.
        listItems = new View[itemCount];
        radioButtons = new RadioButton[itemCount];
        for (int i = 0; i < itemCount; i++) {
            listItems[i] = findViewById(listIds[i]);
            radioButtons[i] = (RadioButton) findViewById(radioIds[i]);
        }

        switchLayout.setOnClickListener(new ListClickListener(this));
        onOffSwitch.setOnCheckedChangeListener(new OnOffChangeListener(this));

        for (int i = 0; i < itemCount; i++) {
            final int level = levelValues[i];
            // Each row's listener captures its index, used for the radio highlight, and its level,
            // which is saved and applied.
            listItems[i].setOnClickListener(new LevelClickListener(this, level, i));
        }

        if (isDefaultTheme) {
            // Checked radios use colorPrimary and unchecked ones use tw_secondary_color; the minus
            // sign on state_checked selects the unchecked state.
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_checked },
                    new int[] { -android.R.attr.state_checked }
            };
            int[] colors = new int[] {
                    getResources().getColor(R.color.colorPrimary),
                    getResources().getColor(R.color.tw_secondary_color)
            };
            for (int i = 0; i < itemCount; i++) {
                radioButtons[i].setButtonTintList(new ColorStateList(states, colors));
            }
        }
    }

    /**
     * Listens for the in-app refresh action and for stream device changes, so a change of output
     * path reruns refreshState against the new path's stored values.
     */
    private void registerUpdates() {
        if (receiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("internal_SA_UI_refresh");
            intentFilter.addAction("android.media.STREAM_DEVICES_CHANGED_ACTION");
            receiver = new StateReceiver(this);
            registerReceiver(receiver, intentFilter);
        }

        if (appContext == null) {
        }
    }

    private void unregisterUpdates() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("DolbyPreference", "Dolby Preference onconfig");

        // Re-reads the theme setting so that a theme change made while the screen is open applies
        // to the rebuilt layout; if the read fails, the previous value is kept.
        try {
            String themePkgName = Settings.System.getString(getContentResolver(), "current_sec_active_themepackage");
            isDefaultTheme = themePkgName == null;
        } catch (SecurityException | IllegalStateException e) {
            Log.e("DolbyPreference", "Can't get the value of theme", e);
        }

        if (!isDefaultTheme) {
            setTheme(R.style.FullScreenCustom);
        }

        // The layout is inflated again, and initViews rebinds every field and listener to the new
        // views before refreshState touches them.
        setContentView(R.layout.dolby_value_settings);
        setupToolbar();
        initViews();
        refreshState();

        // A second refreshState is queued on the calling thread's handler to run 10 ms later.
        new Handler().postDelayed(new DelayedRefreshTask(this), 10);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("DolbyPreference", "Dolby Preference onCreate");

        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();

        // Any value other than -1 for the "main_activity" extra counts as a launch from the main
        // screen; a missing extra yields -1.
        Intent intent = getIntent();
        if (intent != null) {
            int launchMode = intent.getIntExtra("main_activity", -1);
            if (launchMode != -1) {
                fromMainActivity = true;
            }
        }

        // A null theme package means the default theme; if the setting can't be read,
        // isDefaultTheme keeps its initial true.
        try {
            String themePkgName = Settings.System.getString(getContentResolver(), "current_sec_active_themepackage");
            isDefaultTheme = themePkgName == null;
        } catch (SecurityException | IllegalStateException e) {
            Log.e("DolbyPreference", "Can't get the value of theme", e);
        }

        // setTheme has to come before setContentView for the style to affect the inflated views.
        if (!isDefaultTheme) {
            setTheme(R.style.FullScreenCustom);
        }

        setContentView(R.layout.dolby_value_settings);
        setupToolbar();
        manager = SoundAliveManager.getInstance(appContext);

        // Finishing the older instance keeps only one of these screens tracked and alive.
        if (activeInstance != null) {
            activeInstance.finish();
            activeInstance = null;
        }
        activeInstance = this;

        SamsungAnalyticsManager.getInstance();
        SamsungAnalyticsManager.getInstance().sendScreenLog("409");

        // Views and listeners are set up here, but refreshState waits for onResume, which every
        // start reaches.
        initViews();
    }

    @Override
    public void onDestroy() {
        Log.d("DolbyPreference", "Dolby Preference onDestroy()");
        // A newer instance may already have replaced the static reference, so it is cleared only
        // when it still points here.
        if (activeInstance == this) {
            activeInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        // When the screen was not opened from the main screen, Up also starts the audio-effect
        // control panel action before finishing.
        if (!fromMainActivity) {
            startActivity(new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL"));
        }

        finish();
        return true;
    }

    @Override
    public void onPause() {
        Log.d("DolbyPreference", "Dolby Preference onPause");
        // Broadcasts arrive only between onResume and onPause; onResume refreshes to catch changes
        // made in the meantime.
        unregisterUpdates();
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("DolbyPreference", "Dolby Preference onResume");
        super.onResume();

        if (manager == null) {
            manager = SoundAliveManager.getInstance(appContext);
        }

        // The screen finishes when the effect manager reports an unsupported format is playing;
        // the refresh and registration below still run during that resume.
        if (manager != null && EffectManager.getInstance().isUnsupportedFormatPlaying()) {
            activeInstance = null;
            finish();
        }

        refreshState();
        registerUpdates();
    }

    /**
     * Decides whether the effect can be used and updates the UI to match. It needs initViews to
     * have run, because it dereferences the switch and text views. It is called from onResume,
     * from the broadcast receiver and after configuration changes.
     */
    public void refreshState() {
        isEngineOn = (manager != null) && AudioEffectHelper.isEffectAvailable(5);

        if (!isEngineOn) {
            setItemsEnabled(false);
            // The switch is disabled before the setChecked(false) below, so OnOffChangeListener
            // only updates visuals and returns early instead of saving a level or calling
            // setEffect.
            onOffSwitch.setEnabled(false);
            statusText.setEnabled(false);
            highlightRadio(-1);

            onOffSwitch.setChecked(false);
            statusText.setText(R.string.tts_off);
            statusText.setTextColor(getColor(R.color.master_switch_off_text_color));
            switchLayout.setBackground(getDrawable(R.drawable.rounded_switch));

            // With the effect unavailable, the screen releases the static reference and closes
            // itself.
            activeInstance = null;
            finish();
            return;
        }

        updateSwitchState();
    }

    static class ListClickListener implements View.OnClickListener {
        private final DolbySettingsListActivity activity;

        ListClickListener(DolbySettingsListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Toggling here fires OnOffChangeListener, so tapping the row and tapping the switch
            // share one code path.
            activity.onOffSwitch.setChecked(!activity.onOffSwitch.isChecked());
        }
    }

    /** On applies the saved level; off keeps the current level as the saved one and turns Dolby off. */
    static class OnOffChangeListener implements CompoundButton.OnCheckedChangeListener {
        private final DolbySettingsListActivity activity;

        OnOffChangeListener(DolbySettingsListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            activity.statusText.setText(isChecked ? R.string.tts_on : R.string.tts_off);
            activity.statusText.setTextColor(activity.getColor(isChecked ? R.color.master_switch_on_text_color : R.color.master_switch_off_text_color));
            activity.switchLayout.setBackground(activity.getDrawable(isChecked ? R.drawable.rounded_switch_on : R.drawable.rounded_switch));
            activity.setItemsEnabled(isChecked);
            if (!buttonView.isEnabled()) {
                // only the screen itself sets a disabled switch, when the effect is blocked
                return;
            }
            if (isChecked) {
                // Switching on from state 5 reapplies the saved level. If the state is already a
                // level, only the radio highlight is refreshed, and setEffect is not called again.
                activity.selectCurrentLevel(activity.readCurrentLevel() == 5);
            } else if (activity.readCurrentLevel() != 5) {
                // The current level is saved before 5 is sent, so the next switch-on can restore
                // it; if the state is already 5, nothing is written.
                activity.saveOldLevel(activity.readCurrentLevel());
                activity.manager.setEffect(5, 5);
            }
            // The event text records the new switch state under screen 409, the same screen id
            // logged in onCreate.
            SamsungAnalyticsManager.getInstance().sendEventLog("409", "5082", "switch state of dolby atmos is " + isChecked);
        }
    }

    static class LevelClickListener implements View.OnClickListener {
        private final DolbySettingsListActivity activity;
        private final int level;
        private final int index;

        LevelClickListener(DolbySettingsListActivity activity, int level, int index) {
            this.activity = activity;
            this.level = level;
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            // The highlight uses the row index, while the saved and applied value is the level;
            // with the current levelValues the two are equal.
            activity.highlightRadio(index);
            // Saving first keeps the old-level key in step with the live effect, so switching off
            // and on again returns to this level.
            activity.saveOldLevel(level);
            activity.manager.setEffect(5, level);
            SamsungAnalyticsManager.getInstance().sendEventLog("409", "5084", "dolby atmos mode is " + level);
        }
    }

    static class StateReceiver extends BroadcastReceiver {
        private final DolbySettingsListActivity activity;

        StateReceiver(DolbySettingsListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every registered action leads to a full refreshState, which after a device change
            // rereads the new path's keys.
            activity.refreshState();
        }
    }

    static class DelayedRefreshTask implements Runnable {
        private final DolbySettingsListActivity activity;

        DelayedRefreshTask(DolbySettingsListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs on the thread whose Handler posted it in onConfigurationChanged.
            activity.refreshState();
        }
    }
}
