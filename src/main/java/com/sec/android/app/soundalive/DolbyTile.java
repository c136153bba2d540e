/*
 * Quick-settings tile service that turns the effect on the current audio path on or off and, in
 * its detail view, lets the user pick one of four modes, 0 to 3. Between onStartListening and
 * onStopListening a single receiver created in onCreate is registered, and it routes the mode
 * buttons' broadcasts, refresh requests and device changes to the handle methods. Clicks, toggle
 * changes and mode changes write through EffectManager, then refresh the tile at once through
 * updateTileState and rebuild the RemoteViews after a 50 ms main-looper delay. isRestricted and
 * isAvailable gate user actions and post their toasts through the field handler.
 */
package com.sec.android.app.soundalive;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.samsung.android.sem.SemTileService;

import com.sec.android.app.soundalive.activity.DolbyAtmosActivity;

import app.audio.AudioPathManager;
import app.audio.EffectManager;
import app.audio.FeatureManager;
import app.audio.LocalBroadcastManager;
import app.audio.PreferencesManager;
import app.audio.SamsungAnalyticsManager;

import app.util.ReceiverUtil;
import app.util.RestrictModeUtil;
import app.util.ThemeUtil;

import app.core.AppContext;

import audio.engine.AudioSessionEffects;

public class DolbyTile extends SemTileService {

    /* member */

    private final int defaultMode = 0;

    /**
     * Application context taken from AppContext in onCreate; the receiver registration, the
     * RemoteViews package name and the tile icon all use it, so it must be set before any other
     * callback runs.
     */
    private Context appContext;
    /**
     * Light device-default theme wrapper used only for toasts, so they keep a fixed look whichever
     * theme was set on appContext.
     */
    private Context themeContext;

    /**
     * Detail-view layout created by initRemoteViews and then changed in place by
     * configureRemoteView; buildDetailView replaces it with a new one each time.
     */
    private RemoteViews remoteViews;

    /**
     * Debounce window for onClick: a click counts as a new one only if at least this many
     * milliseconds have passed since the last counted click.
     */
    private final int clickIntervalMillis = 1000;
    /**
     * -1 means no click has been counted yet, so the first click always counts.
     */
    private long lastClickTime = -1;

    /**
     * Main-looper handler that shows a toast for each what 0 message; showToast is its only sender
     * here.
     */
    private Handler handler;

    /**
     * Created in onCreate and reused for every listening period; createReceiver never returns
     * null, so it stays null only until onCreate has run.
     */
    private BroadcastReceiver receiver = null;

    /* initializer */

    public DolbyTile() {
    }

    /* called from the framework */

    public RemoteViews semGetDetailView() {
        // Availability is checked silently, with no toast; returning null gives the framework no
        // detail view.
        if (!isAvailable(false)) {
            return null;
        }
        return buildDetailView();
    }

    public Intent semGetSettingsIntent() {
        // A restricted state gives no settings shortcut at all, while an unavailable but
        // unrestricted effect falls back to the system audio-effect control-panel action instead
        // of the in-app activity.
        if (isRestricted(false)) {
            return null;
        }
        if (!isAvailable(false)) {
            return new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
        }
        return new Intent(appContext, DolbyAtmosActivity.class);
    }

    public CharSequence semGetDetailViewTitle() {
        return getString(R.string.DREAM_MUSIC_TMBODY_DOLBY_ATMOS);
    }

    public boolean semIsToggleButtonExists() {
        return true;
    }

    public boolean semIsToggleButtonChecked() {
        // The toggle follows the stored per-path mode, not the tile state, so it can read as
        // checked even when isAvailable is false and the tile shows inactive.
        return isEnabled();
    }

    public void semSetToggleButtonChecked(boolean checked) {
        // Only isRestricted gates this path, with a toast; unlike onClick, availability is not
        // checked before the on/off state is written.
        if (isRestricted(true)) {
            return;
        }
        Log.i("DolbyTile", "semSetToggleButtonChecked() : state is " + checked);

        EffectManager.getInstance().setDolbyAtmosOnOff(checked);
        // Local broadcast id 1 with no payload, the same signal onClick and handleValueChanged
        // send after changing the effect.
        LocalBroadcastManager.getInstance().sendLocalBroadcast(1, null);

        SamsungAnalyticsManager.getInstance().sendEventLog(
                "409", "5082", "switch state of dolby atmos is " + checked);

        // The tile updates at once; the detail view is rebuilt 50 ms later on the main looper
        // instead of inline.
        updateTileState();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                configureRemoteView();
                semUpdateDetailView();
            }
        }, 50);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = AppContext.getContext();
        // The app theme depends on whether the default theme is active; AppContext must already
        // hold the application, which SoundAliveApplication.onCreate sets before any service is
        // created.
        appContext.setTheme(
                ThemeUtil.isDefaultThemeActive() ? R.style.FullScreenActivity : R.style.FullScreenCustom);

        themeContext = new ContextThemeWrapper(appContext, android.R.style.Theme_DeviceDefault_Light);
        // Only what 0 is handled, and msg.obj must be a String or the cast fails; the local
        // handlers in other methods are separate objects used only for delayed refreshes.
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    String message = (String) msg.obj;
                    Toast.makeText(themeContext, message, Toast.LENGTH_SHORT).show();
                }
            }
        };

        receiver = createReceiver();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();

        // The tile and detail view are refreshed before registering, so the panel shows the
        // current state even if no broadcast arrives while it is visible.
        updateTileState();
        semUpdateDetailView();

        if (receiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sec.android.app.soundalive.dolby_value_changed");
            filter.addAction("com.sec.android.app.soundalive.dolby_tile_refresh");

            // Device-change broadcasts are added only when isSettingActive is false at
            // registration time; when it is true, the effects refresh below is skipped as well.
            if (!isSettingActive()) {
                filter.addAction("android.media.STREAM_DEVICES_CHANGED_ACTION");
            }

            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which includes
            // the mode-button PendingIntents built in setClickIntents.
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            Log.e("DolbyTile", "onStartListening() : receiver is null");
        }

        if (!isSettingActive()) {
            EffectManager.getInstance().updateEffectsState();
        }
    }

    @Override
    public void onStopListening() {
        // Mirrors onStartListening; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        if (receiver != null) {
            appContext.unregisterReceiver(receiver);
        } else {
            Log.e("DolbyTile", "onStopListening() : receiver is null");
        }

        super.onStopListening();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientation decides which summary view configureRemoteView shows, so the detail view is
        // rebuilt 50 ms after each configuration change.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                configureRemoteView();
                semUpdateDetailView();
            }
        }, 50);
    }

    @Override
    public void onClick() {
        if (isRestricted(true)) {
            return;
        }

        boolean shouldChangeState;

        // Example: clicks at 0, 400 and 1200 ms; the first sets lastClickTime to 0 and counts, 400
        // - 0 < 1000 so the second does not count and lastClickTime stays 0, and 1200 - 0 >= 1000
        // so the third counts and lastClickTime becomes 1200.
        long currentTimeMillis = System.currentTimeMillis();
        if (lastClickTime == -1) {
            lastClickTime = currentTimeMillis;
            shouldChangeState = true;
        } else {
            shouldChangeState = (currentTimeMillis - lastClickTime) >= clickIntervalMillis;
            if (shouldChangeState) {
                lastClickTime = currentTimeMillis;
            }
        }

        // shouldChangeState only decides whether an unavailable effect shows a toast; a click
        // inside the debounce window on an available effect still toggles it below.
        if (!isAvailable(shouldChangeState)) {
            return;
        }

        // The new state is the inverse of the stored per-path mode, read again on each click
        // instead of taken from the tile.
        boolean state = !isEnabled();
        EffectManager.getInstance().setDolbyAtmosOnOff(state);

        Log.i("DolbyTile", state ?
                "onClick() : dolby atmos is turned on" : "onClick() : dolby atmos is turned off");
        LocalBroadcastManager.getInstance().sendLocalBroadcast(1, null);
        updateTileState();
    }

    /* broadcast receivers */

    private BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An invalid context, intent or action returns before any branch runs.
                if (!ReceiverUtil.isContextAndIntentValid(context, intent)) {
                    return;
                }
                final String action = intent.getAction();
                if (!ReceiverUtil.isActionValid(action)) {
                    return;
                }
                switch (action) {
                    case "com.sec.android.app.soundalive.dolby_value_changed":
                        Log.i("DolbyTile", "onReceive() : dolby value changed");

                        // Mode changes from the detail-view buttons are checked again here with
                        // toasts; a restricted or unavailable effect leaves the stored mode as it
                        // was.
                        if (isRestricted(true)) {
                            return;
                        }
                        if (!isAvailable(true)) {
                            return;
                        }

                        // -1 is the fallback when the extra is missing; setClickIntents only ever
                        // sends 0 to 3.
                        int value = intent.getIntExtra("value", -1);
                        if (value == -1) {
                            return;
                        }

                        handleValueChanged(value);
                        break;
                    case "com.sec.android.app.soundalive.dolby_tile_refresh":
                        Log.i("DolbyTile", "onReceive() : dolby tile refresh");
                        handleTileRefresh();
                        break;
                    case "android.media.STREAM_DEVICES_CHANGED_ACTION":
                        Log.i("DolbyTile", "onReceive() : stream devices changed");
                        handleStreamDevicesChanged();
                        break;
                    default:
                        Log.e("DolbyTile", "onReceive() : undefined action, " + action);
                        break;
                }
            }
        };
    }

    /* methods : remote views */

    private void initRemoteViews() {
        // Text colours come from system settings keys for the quick-settings detail panel and
        // default to black when the keys are absent.
        remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.tile_dolby_atmos);

        int primaryColor = Settings.System.getInt(appContext.getContentResolver(),
                "qs_detail_content_primary_text_color", Color.BLACK);
        int secondaryColor = Settings.System.getInt(appContext.getContentResolver(),
                "qs_detail_content_secondary_text_color", Color.BLACK);

        remoteViews.setTextColor(R.id.textview_dolby_atmos_summary, secondaryColor);
        remoteViews.setTextColor(R.id.radio_dolby_atmos_mode_auto, primaryColor);
        remoteViews.setTextColor(R.id.radio_dolby_atmos_mode_movie, primaryColor);
        remoteViews.setTextColor(R.id.radio_dolby_atmos_mode_music, primaryColor);
        remoteViews.setTextColor(R.id.radio_dolby_atmos_mode_voice, primaryColor);

        setClickIntents();
    }

    /* methods : detail view */

    private RemoteViews buildDetailView() {
        // The toggle state is fired before the views are built, so the detail header matches the
        // stored on/off state.
        semFireToggleStateChanged(isEnabled(), true);
        initRemoteViews();
        configureRemoteView();
        return remoteViews;
    }

    private void configureRemoteView() {
        // Lazy creation covers the delayed runnables, which can run before buildDetailView has
        // created any views.
        if (remoteViews == null) {
            initRemoteViews();
        }
        // The mode group is hidden while the effect is off; when it is on, the radio for the
        // current mode is checked, and unknown modes fall back to the auto radio through
        // getModeViewId.
        int mode = EffectManager.getInstance().getCurrentEffectMode();
        if (!isEnabled()) {
            remoteViews.setViewVisibility(R.id.group_dolby_atmos_mode, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.group_dolby_atmos_mode, View.VISIBLE);
            remoteViews.setCompoundButtonChecked(getModeViewId(mode), true);
        }

        // Only one summary view is shown per orientation; any orientation other than portrait or
        // landscape leaves both views unchanged and only logs.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            remoteViews.setViewVisibility(R.id.textview_dolby_atmos_summary_landscape, View.GONE);
            remoteViews.setViewVisibility(R.id.textview_dolby_atmos_summary_portrait, View.VISIBLE);
            remoteViews.setTextViewText(R.id.textview_dolby_atmos_summary_portrait, getSummaryText(mode));
        }
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            remoteViews.setViewVisibility(R.id.textview_dolby_atmos_summary_portrait, View.GONE);
            remoteViews.setViewVisibility(R.id.textview_dolby_atmos_summary_landscape, View.VISIBLE);
            remoteViews.setTextViewText(R.id.textview_dolby_atmos_summary_landscape, getSummaryText(mode));
        }
        else {
            Log.e("DolbyTile", "configureRemoteView() : unsupported orientation, " + orientation);
        }
    }

    private void setClickIntents() {
        // Each mode button gets its own broadcast with the mode in the "value" extra; request
        // codes 0 to 3 keep the four PendingIntents apart, since intents that differ only in
        // extras would otherwise match and share a single PendingIntent.
        Intent intent = new Intent("com.sec.android.app.soundalive.dolby_value_changed");
        intent.putExtra("value", 0);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                DolbyTile.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.radio_dolby_atmos_mode_auto, pendingIntent);

        intent = new Intent("com.sec.android.app.soundalive.dolby_value_changed");
        intent.putExtra("value", 1);
        pendingIntent = PendingIntent.getBroadcast(
                DolbyTile.this, 1, intent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.radio_dolby_atmos_mode_movie, pendingIntent);

        intent = new Intent("com.sec.android.app.soundalive.dolby_value_changed");
        intent.putExtra("value", 2);
        pendingIntent = PendingIntent.getBroadcast(
                DolbyTile.this, 2, intent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.radio_dolby_atmos_mode_music, pendingIntent);

        intent = new Intent("com.sec.android.app.soundalive.dolby_value_changed");
        intent.putExtra("value", 3);
        pendingIntent = PendingIntent.getBroadcast(
                DolbyTile.this, 3, intent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.radio_dolby_atmos_mode_voice, pendingIntent);
    }

    /* methods : handlers */

    private void handleStreamDevicesChanged() {
        // Checked again at delivery, because the filter was built from this preference when
        // listening started and its value may have changed since.
        if (isSettingActive()) {
            return;
        }
        // The path and effects are updated only when AudioPathManager reports a change, the same
        // sequence SoundAliveApplication.onCreate runs at startup.
        if (AudioPathManager.getInstance().isAudioPathChanged()) {
            AudioPathManager.getInstance().updateAudioPath();
            EffectManager.getInstance().updateEffectsState();
        } else {
            Log.d("DolbyTile", "handleActionStreamDeviceChanged() : audio path has not changed");
        }
    }

    private void handleValueChanged(int value) {
        // Stores the mode before refreshing, so updateTileState and the deferred
        // configureRemoteView read the new value.
        EffectManager.getInstance().setDolbyAtmosMode(value);
        Log.i("DolbyTile", "handleActionDolbyValueChanged() : dolby value changed to " + value);
        SamsungAnalyticsManager.getInstance().sendEventLog(
                "409", "5084", "dolby atmos mode is " + value);

        updateTileState();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                configureRemoteView();
                semUpdateDetailView();
            }
        }, 50);

        // The receiver runs on the main thread, so this broadcast goes out before the 50 ms
        // runnable above can run.
        LocalBroadcastManager.getInstance().sendLocalBroadcast(1, null);
    }

    private void handleTileRefresh() {
        // Unlike the other handlers, the deferred runnable also fires the toggle state: the stored
        // state with true when available, otherwise false for both arguments.
        updateTileState();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAvailable(false)) {
                    Log.i("DolbyTile", "handleActionDolbyTileRefresh() : dolby atmos tile is refreshed");
                    semFireToggleStateChanged(isEnabled(), true);
                } else {
                    Log.i("DolbyTile", "handleActionDolbyTileRefresh() : can't refresh dolby atmos tile");
                    semFireToggleStateChanged(false, false);
                }
                configureRemoteView();
                semUpdateDetailView();
            }
        }, 50);
    }

    /* methods : preferences value */

    private boolean isSettingActive() {
        // True only when the stored receiver-working value is exactly 1; any other value counts as
        // inactive.
        return PreferencesManager.getInstance(this).getReceiverWorking() == 1;
    }

    /* methods : device state */

    private boolean isEnabled() {
        // The mode is stored per audio path, so a change of output path can change the result with
        // no write here.
        int path = AudioPathManager.getInstance().getAudioPath();
        int mode = PreferencesManager.getInstance(this).getDolby(path);

        // 5 means dolby atmos is off for this path
        return (mode != 5);
    }

    /* methods : tile and detail view state */

    private boolean isRestricted(boolean notifyUser) {
        // Either check blocks the change, and notifyUser decides whether a toast appears;
        // isDexMode is tested first, so when both hold only its message shows.
        if (RestrictModeUtil.isDexMode()) {
            if (notifyUser) {
                showToast(getString(R.string.DREAM_MUSIC_BODY_CANT_USE_DOLBY_ATMOS_WITH_SAMSUNG_DEX));
            }
            return true;
        }

        if (RestrictModeUtil.isKnoxSettingsChangeDisallowed()) {
            if (notifyUser) {
                showToast(getString(R.string.IDS_IDLE_TPOP_SECURITY_POLICY_PREVENTS_USE_OF_PS,
                        getString(R.string.DREAM_MUSIC_TMBODY_DOLBY_ATMOS)));
            }
            return true;
        }

        return false;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the toast names only that
     * reason; for example, an unsupported format playing while isDexMode is true shows only the
     * format message.
     */
    private boolean isAvailable(boolean notifyUser) {
        if (AudioSessionEffects.getInstance().isUnsupportedFormatPlaying()) {
            if (notifyUser) {
                showToast(getString(R.string.DREAM_MUSIC_TPOP_SOUND_EFFECTS_ARENT_SUPPORTED_FOR_THE_CURRENT_SOUND_SOURCE_BECAUSE_IT_USES_32_BIT_AUDIO));
            }
            return false;
        }
        if (RestrictModeUtil.isDexMode()) {
            if (notifyUser) {
                showToast(getString(R.string.DREAM_MUSIC_BODY_CANT_USE_DOLBY_ATMOS_WITH_SAMSUNG_DEX));
            }
            return false;
        }
        if (RestrictModeUtil.isAudioEffectsBlocked()) {
            if (notifyUser) {
                showToast(getString(R.string.IDS_IDLE_TPOP_SECURITY_POLICY_PREVENTS_USE_OF_PS,
                        getString(R.string.DREAM_MUSIC_TMBODY_DOLBY_ATMOS)));
            }
            return false;
        }

        if (!EffectManager.getInstance().isDolbyAtmosSupported()) {
            if (notifyUser) {
                // When the effect is unsupported, audio path 5 reuses the isDexMode message and
                // every other path gets the headphones-only message.
                showToast(
                        (AudioPathManager.getInstance().getAudioPath() == 5) ?
                                getString(R.string.DREAM_MUSIC_BODY_CANT_USE_DOLBY_ATMOS_WITH_SAMSUNG_DEX) :
                                getString(R.string.DREAM_MUSIC_BODY_THIS_EFFECT_ONLY_WORKS_WITH_HEADPHONES_AND_BLUETOOTH_HEADSETS));
            }
            return false;
        }
        if (EffectManager.getInstance().isSpatialAudioActive()) {
            if (notifyUser) {
                showToast(getString(R.string.DREAM_MUSIC_BODY_CANT_TURN_ON_DOLBY_ATMOS_WHILE_USING_360_AUDIO));
            }
            return false;
        }
        return true;
    }

    private void showToast(String message) {
        // Going through the handler means the toast is built and shown on the main looper with
        // themeContext, whatever thread called showToast.
        Message msg = handler.obtainMessage( 0 );
        msg.obj = message;
        handler.sendMessage( msg );
    }

    private void updateTileState() {
        // define tile state
        int state;
        // Active needs both availability and the per-path on state; isRestricted is not consulted
        // here.
        if (isAvailable(false) && isEnabled()) {
            state = Tile.STATE_ACTIVE;
        } else {
            state = Tile.STATE_INACTIVE;
        }

        // get tile
        Tile tile = getQsTile();
        // getQsTile can return null, for example when called outside a listening period; the whole
        // update is then skipped.
        if (tile == null) {
            Log.e("DolbyTile", "updateTileState() : tile is null");
            return;
        }

        // set tile setting
        tile.setIcon(Icon.createWithResource(appContext, R.raw.quick_panel_icon_dolby_atmos));
        tile.setLabel(getString(R.string.DREAM_QP_BUTTON2_DOLBY_NATMOS));
        tile.setState(state);
        tile.updateTile();
    }

    /* methods : UI elements */

    private int getModeViewId(int mode) {
        // Modes 0 to 3 map to the four radios in the same order that setClickIntents assigns their
        // values; any other mode falls back to the auto radio.
        switch (mode) {
            case 0:
                return R.id.radio_dolby_atmos_mode_auto;
            case 1:
                return R.id.radio_dolby_atmos_mode_movie;
            case 2:
                return R.id.radio_dolby_atmos_mode_music;
            case 3:
                return R.id.radio_dolby_atmos_mode_voice;
            default:
                return R.id.radio_dolby_atmos_mode_auto;
        }
    }

    private String getSummaryText(int mode) {
        switch (mode) {
            case 0:
                return getString(R.string.DREAM_MUSIC_SBODY_OPTIMIZE_SOUND_AUTOMATICALLY_FOR_WHATEVER_YOURE_LISTENING_TO);
            case 1:
                return getString(R.string.DREAM_MUSIC_SBODY_DELIVER_THE_BEST_POSSIBLE_AUDIO_FOR_FILMS_SHOWS_AND_VIDEOS);
            case 2:
                return getString(R.string.DREAM_MUSIC_SBODY_MAKE_ALL_YOUR_MUSIC_SOUND_RICHER_FULLER_AND_MORE_BALANCED);
            case 3:
                return getString(R.string.DREAM_MUSIC_SBODY_MAKE_VOICES_LOUD_AND_CLEAR);
            default:
                // Modes outside 0 to 3 get a general description, and FeatureManager's
                // stereo-speaker flag picks which of two texts is used.
                return getString(
                        FeatureManager.getInstance().isStereoSpeakerSupported() ?
                                R.string.DREAM_MUSIC_BODY_EXPERIENCE_BREAKTHROUGH_AUDIO_FOR_MEDIA_PLAYBACK_THAT_FLOWS_ABOVE_AND_AROUND_YOU :
                                R.string.DREAM_MUSIC_BODY_EXPERIENCE_BREAKTHROUGH_AUDIO_FOR_MEDIA_PLAYBACK_THAT_FLOWS_ABOVE_AND_AROUND_YOU_THIS_EFFECT_ONLY_WORKS_WITH_HEADPHONES_AND_BLUETOOTH_HEADSETS);
        }
    }
}
