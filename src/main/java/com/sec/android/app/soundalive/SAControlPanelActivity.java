/*
 * Drives a settings screen for audio effects: a preset row, a two-knob square, nine equalizer bars
 * and on/off rows for several effects, each wired to a listener class nested here. A change goes
 * from a control through methods such as onKnobTurned, switchToUserEq or EffectSwitchListener to
 * SoundAliveManager, EffectManager or AudioEffectHelper, and is written to PreferencesManager;
 * refreshUi reads the stored values back into the views. The equalizer has two forms: a square
 * position from 0 to 80 (nine rows of nine columns) and nine bar levels from -10 to 10, shown as
 * progress 0 to 20. Preset 5, together with custom tab 0 or 1, decides which of the two forms
 * drives the sound. onCreate and onConfigurationChanged build the views, and onResume registers
 * receivers, which onPause removes, then runs loadPreferences before updateEnabledStates and
 * refreshUi so the current path's values are shown.
 */
package com.sec.android.app.soundalive;

import com.samsung.android.sem.SemSeekBar;
import app.equalizer.view.EqualizerDividerView;
import app.equalizer.view.EqualizerLabelView;
import app.audio.UhqUpscaler;
import android.widget.CompoundButton;
import android.view.MotionEvent;
import android.animation.AnimatorListenerAdapter;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import app.audio.PreferencesManager;
import app.audio.AudioPathManager;
import app.audio.EffectManager;
import com.sec.android.app.soundalive.util.FeatureLogger;
import app.util.RestrictModeUtil;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.samsung.android.sem.SemView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sec.android.app.soundalive.compatibility.HunControlReceiver;
import com.sec.android.app.soundalive.effect.AudioEffectHelper;
import app.audio.SamsungAnalyticsManager;
import com.sec.android.app.soundalive.utils.BuildFlags;
import com.sec.android.app.soundalive.utils.FeatureFlags;
import com.sec.android.app.soundalive.widget.KnobButtonView;
import com.sec.android.app.soundalive.widget.KnobListener;

import java.util.Locale;

/**
 * Control panel for the sound effects. All effect state is stored per audio output path: most
 * preference keys start with AudioPath.PREFIXES[audioPath], so switching output switches
 * which set of values is loaded. Controls are enabled only for user 0, when deviceLocked is false
 * and when the source is not DSD.
 */
@SuppressLint("ServiceCast")
public class SAControlPanelActivity extends AppCompatActivity
{
    /**
     * Layout ids of the nine band views in band order. Index i here, eqBandTextArrayId[i],
     * eqSeekBars[i] and the tag set on bar i all name the same band.
     */
    private static final int[] eqControlLayoutIdArray =  new int[]{     R.id.basic_eq_control0,
                                                                        R.id.basic_eq_control1,
                                                                        R.id.basic_eq_control2,
                                                                        R.id.basic_eq_control3,
                                                                        R.id.basic_eq_control4,
                                                                        R.id.basic_eq_control5,
                                                                        R.id.basic_eq_control6,
                                                                        R.id.basic_eq_control7,
                                                                        R.id.basic_eq_control8 };

    /**
     * Band labels shown under each bar and read in its spoken description; parallel to
     * eqControlLayoutIdArray.
     */
    private static final int[] eqBandTextArrayId = new int[] {          R.string.eq9_1,
                                                                        R.string.eq9_2,
                                                                        R.string.eq9_3,
                                                                        R.string.eq9_4,
                                                                        R.string.eq9_5,
                                                                        R.string.eq9_6,
                                                                        R.string.eq9_7,
                                                                        R.string.eq9_8,
                                                                        R.string.eq9_9 };

    /**
     * Curve that configureUiEq hands to setUiEq for a DSD source; setUiEq draws each band at 0 in
     * that case whatever this array holds.
     */
    final static int userEqArray[] = new int[9];
    Context themedContext;
    /**
     * Set to the activity itself in onCreate; static so getAppContext and the nested listener
     * classes can reach a context.
     */
    static Context appContext = null;
    /**
     * The one live panel: onCreate finishes the previous instance before taking its place, and
     * onDestroy clears this only if it still points at the instance being destroyed.
     */
    public static AppCompatActivity activeInstance = null;
    /** The launching intent, kept for the older panel's dialog (SAControlPanelDialog). */
    static Intent mIntent = null;
    private static int reservedValue = 0;

    /**
     * Static and reassigned by each initKnobs call, so they refer to the knob views of the content
     * view set most recently.
     */
    static KnobButtonView knobButton1, knobButton2;
    int eqLineHeight;
    /**
     * Selected preset row, 0 to 5; 5 is the custom entry, where selectedCustomTab picks between
     * the custom square (0) and the stored bar curve (1). Static so the static getter works
     * without an instance.
     */
    private static int equalizerPresetIndex = 0;
    LinearLayout knobLayout = null;
    RelativeLayout uhqUpscalerLayout = null;
    private RelativeLayout dolbyLayout = null;
    private LinearLayout headphoneMonitoringLayout = null;
    RelativeLayout surroundLayout = null;
    RelativeLayout tubeAmpLayout = null;
    RelativeLayout concertHallLayout = null;

    private LinearLayout presetLayout = null;
    private LinearLayout dolbyMainLayout = null;
    private LinearLayout presetMainLayout = null;

    private LinearLayout mysoundLayout = null;
    private LinearLayout dolbyTextContainer = null;
    Switch uhqSwitch = null;
    Switch dolbySwitch = null;
    Switch surroundSwitch = null;
    Switch tubeAmpSwitch = null;
    Switch concertHallSwitch = null;
    TextView uhqTextView = null;
    TextView uhqSummaryText = null;
    private TextView uhqValueText = null;
    private TextView spareTitleText = null;
    private TextView spareSummaryText = null;
    private TextView dolbyText = null;
    private TextView dolbySummaryText = null;
    private TextView dolbyValueText = null;
    TextView surroundText = null;
    TextView surroundSummaryText = null;
    TextView tubeAmpText = null;
    TextView tubeAmpSummaryText = null;
    TextView concertHallText = null;
    TextView concertHallSummaryText = null;
    private TextView rtlTextView = null;
    private TextView titleAdvanced = null;
    private TextView titleBasic = null;
    private TextView presetSubText = null;
    private TextView headphoneMonitoringText = null;
    private TextView headphoneMonitoringSummaryText = null;
    Switch headphoneMonitoringSwitch = null;

    private TextView mysoundTitle = null;
    /**
     * Square used by presets 0 to 4, kept in 0..80; 40 is row 4, column 4, the middle of the 9 x 9
     * grid.
     */
    int squarePosition = 40;
    /**
     * Square of the custom preset (5) on tab 0, kept apart from squarePosition so choosing a fixed
     * preset does not overwrite it.
     */
    private int customSquarePosition = 40;
    boolean soundAssistantRunning = false;
    LinearLayout equalizerLayout = null;
    private View[] eqBandViews = null;
    final SeekBar[] eqSeekBars = new SeekBar[9];
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    boolean basicTabShown = false;
    /**
     * When false, desktop mode is never checked, desktopMode stays false and the regular images
     * and sizes apply.
     */
    private final boolean usesDeviceState = FeatureFlags.SUPPORT_DESKTOP_MODE;
    boolean desktopMode = false;
    /**
     * -1 means unknown. readDisplayDensity fills both, and currentDensity > defaultDensity picks
     * the zoom layout and the tighter margins.
     */
    int defaultDensity = -1;
    int currentDensity = -1;
    /**
     * With effect sessions, onResume reads the DSD state and session open/close broadcasts rerun
     * checkDsdSource.
     */
    final boolean supportsEffectSessions = FeatureFlags.SUPPORT_EFFECT_SESSION;
    /**
     * True while the playing format can't take effects; controls are disabled and neutral values
     * are shown.
     */
    boolean isDsdSource = false;
    /** Above 0 while the switches are redrawn from the store, so their listeners store nothing. */
    private int redrawingSwitches = 0;

    /**
     * Set from UserHandle.myUserId() in onCreate; only user 0 may change settings, register
     * receivers or load preferences.
     */
    private int userId = 0;

    /**
     * onResume sets this from RestrictModeUtil.isDexMode(); while true, controls are disabled and
     * receivers and preference loading are skipped.
     */
    private boolean deviceLocked = false;

    private LinearLayout btnLayout = null;
    /**
     * Which EQ tab is in front: 0 the knobs, 1 the bars. refreshUi reapplies the tab stored under
     * SA_TAB_CURRENT_PAGE rather than reading this field.
     */
    private int selectedTab = 0;
    /**
     * Custom preset sub-mode: 0 means the knobs' custom square drives the equalizer, 1 means the
     * stored per-band curve does.
     */
    private int selectedCustomTab = 0;
    String bassLabel = null;
    String trebleLabel = null;
    String instrumentLabel = null;
    String vocalLabel = null;
    String normalLabel = null;
    String dialLabel = null;
    String rotateHint = null;
    /**
     * Feature-use flags: set when the user touches that feature, turned into feature logs by
     * savePreferences, and carried across recreation by onSaveInstanceState.
     */
    private boolean loggingPreset = false;
    boolean loggingBassTreble = false;
    boolean loggingInstrumentVocal = false;
    boolean loggingEq = false;
    /**
     * Index into AudioPath.PREFIXES and the per-path tables; loadAudioPath copies it from
     * AudioPathManager, so it changes only when preferences are reloaded.
     */
    int audioPath = 0;
    private final boolean hasOptionalEffect = FeatureFlags.SUPPORT_OPTIONAL_EFFECT;
    /**
     * True for the knob-and-bar equalizer; otherwise initLayouts hides it and the EQ methods
     * return early.
     */
    final boolean eqKnobType = FeatureFlags.getEqType() == "EQ_KNOB";
    private final boolean eqCustomType = FeatureFlags.getEqType() == "EQ_CUSTOM";
    private final boolean hasUhqUpscaler = FeatureFlags.SUPPORT_UHQ_UPSCALER;
    /**
     * True when the UHQ row offers a choice of levels: the row opens UHQSettingsListActivity and a
     * value text names the level. When false the row is a plain on/off switch.
     */
    final boolean uhqSwitchEnabled = hasUhqUpscaler && FeatureFlags.SUPPORT_UHQ_MODE_SELECTION
            && !FeatureFlags.UHQ_SWITCH_ONLY;
    /**
     * Set by updateUhqDivider when AudioPathManager reports path 6; the UHQ switch is hidden and
     * not redrawn while it holds.
     */
    boolean usbHeadset = false;
    private final boolean hasHeadphoneMonitoring = FeatureFlags.SUPPORT_HEADPHONE_MONITORING;
    final boolean hasDolby = FeatureFlags.SUPPORT_DOLBY;
    /**
     * True while the stored dolby value is a level from 0 to 3; tube amp and concert hall are then
     * disabled and shown unchecked.
     */
    boolean dolbyActive = false;
    private RelativeLayout dolbyGameLayout = null;
    Switch dolbyGameSwitch = null;
    private final boolean hasDolbyGame = hasDolby && FeatureFlags.SUPPORT_DOLBY_GAME;
    private final boolean hasTubeAmp = FeatureFlags.SUPPORT_TUBE_AMP;
    private final boolean hasConcertHall = FeatureFlags.SUPPORT_CONCERT_HALL;
    private final boolean hasMysound = FeatureFlags.SUPPORT_MY_SOUND;
    /**
     * True between onResume and onPause; setDolbyLevel toasts only while it is set.
     */
    private boolean resumed = false;
    private BroadcastReceiver uiRefreshReceiver = null;
    private BroadcastReceiver streamDevicesReceiver = null;
    private BroadcastReceiver a2dpReceiver = null;
    SoundAliveManager effectManager = null;
    /**
     * Set when an animated tab switch starts and cleared when one of its animations ends;
     * TabClickListener ignores clicks meanwhile.
     */
    boolean tabAnimating = false;
    /**
     * False when a theme package is active; then the custom style is used and rounded backgrounds
     * and thumb tints are left to the theme.
     */
    private boolean isDefaultTheme = true;
    Vibrator vibrator = null;
    boolean useVibrator = false;

    /**
     * One listener serves the tab button layout and both titles.
     */
    private View.OnClickListener tabClickListener = new TabClickListener(this);

    private final View.OnTouchListener eqTouchListener = new EqSeekBarTouchListener(this);

    private final View.OnFocusChangeListener focusChangeListener = new LayoutFocusChangeListener(this);

    /**
     * Shared by the effect rows so D-pad Center or Enter clicks them.
     */
    private final View.OnKeyListener keyListener = new EffectLayoutKeyListener(this);

    private final View.OnKeyListener seekBarKeyListener = new EqSeekBarKeyListener(this);

    /**
     * Attached by setTab while the knob tab is in front and by updateEnabledStates while enabled;
     * detached otherwise, so knob turns then do nothing.
     */
    KnobListener knobListener1 = new BassTrebleKnobListener(this);
    KnobListener knobListener2 = new InstrumentVocalKnobListener(this);
    /**
     * Created once and registered for the k2hd_effect system setting in registerReceivers when the
     * UHQ upscaler exists.
     */
    private ContentObserver settingsObserver;

    /**
     * Writes 1 for this path's game switch only when no value exists yet (-1 is the read default),
     * so a stored 0 survives each onResume.
     */
    private void initDolbyGameDefault() {
        if (hasDolbyGame) {
            PreferencesManager preferenceStore = PreferencesManager.getInstance(appContext);
            String str = AudioPath.PREFIXES[this.audioPath]
                    + "SA_GLOBAL_EFFECT_DOLBY_GAME_MODE_SWITCH_PREFERENCE";
            if (preferenceStore.getInt(str, -1) == -1) {
                preferenceStore.putInt(str, 1);
            }
        }
    }

    /**
     * Null until the first onCreate; after that it holds the latest panel activity.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static int getEqualizerPresetIndex() {
        return equalizerPresetIndex;
    }

    /**
     * Draws the bars from the current EQ source; getCurrentEqArray picks the table row of a fixed
     * preset, the custom square's row or the stored curve from the preset and custom tab.
     */
    private void configureUiEq() {
        if (eqKnobType) {
            int[] currentEq;
            if (isDsdSource) {
                currentEq = userEqArray;
            } else {
                currentEq = getCurrentEqArray();
            }
            if (currentEq != null) {
                setUiEq(currentEq);
            } else {
                Log.e("SAControlPanelActivity", "UIConfigEQ() - currentUserEq is null");
            }
        }
    }

    /**
     * Redraws each present effect switch from the store. The counter keeps EffectSwitchListener
     * from treating these setChecked calls as user changes; a counter rather than a flag lets
     * updateUhqSwitch nest its own guard without ending this one early.
     */
    private void refreshSwitchStates() {
        redrawingSwitches++;
        if (hasUhqUpscaler) {
            updateUhqSwitch();
        }
        // Dolby and surround exclude each other: without dolby the surround row is the one shown
        // and redrawn.
        if (hasDolby) {
            updateDolbySwitch();
        } else {
            updateSurroundSwitch();
        }
        if (hasTubeAmp) {
            updateTubeAmpSwitch();
        }
        if (hasConcertHall) {
            updateConcertHallSwitch();
        }
        redrawingSwitches--;
    }

    private void updatePresetText() {
        // A DSD source shows preset 0's name, matching the neutral square and bars shown
        // elsewhere.
        int preset = isDsdSource ? 0 : getEqualizerPresetIndex();
        setPresetSubText(preset);
    }

    private void updateKnobPosition() {
        if (eqKnobType) {
            // A DSD source shows the middle square, 40.
            int position = isDsdSource ? 40 : getKnobPositionValue();
            updateKnobs(position);
        }
    }

    /**
     * Runs for effect-session broadcasts and acts only when the DSD state flips, so repeated
     * broadcasts neither repeat the toast nor redraw.
     */
    final void checkDsdSource() {
        boolean isDsdSourceUpdated = EffectManager.getInstance().isUnsupportedFormatPlaying();
        if (isDsdSource != isDsdSourceUpdated) {
            isDsdSource = isDsdSourceUpdated;
            if (isDsdSource) {
                Toast.makeText(themedContext, R.string.sound_effect_not_supported_by_dsd_source, Toast.LENGTH_LONG)
                        .show();
            }
            // Enables or disables the controls for the new state, then redraws them with real or
            // neutral values.
            updateEnabledStates();
            refreshUi();
        }
    }

    // Derives the default density from the forced resolution and reads the forced density
    private void readDisplayDensity() {
        int windowWidth;
        String displaySizeForced;
        int commaIndex;
        int firstWindowWidth;
        int secondWindowWidth;
        try {
            // Reset first so every early return leaves both at -1, which makes currentDensity >
            // defaultDensity false and keeps the normal layout.
            currentDensity = -1;
            defaultDensity = -1;
            // The setting is expected as two integers joined by a comma; a missing or blank value,
            // or one with no comma, keeps both unknown.
            displaySizeForced = Settings.Global.getString(appContext.getContentResolver(), "display_size_forced");
            if (displaySizeForced == null || displaySizeForced.trim().length() <= 0) {
                Log.e("SAControlPanelActivity", "Resoltion is not set");
                return;
            }
            commaIndex = displaySizeForced.indexOf(",");
            if (commaIndex == -1) {
                return;
            }
            firstWindowWidth = Integer.parseInt(displaySizeForced.substring(0, commaIndex));
            secondWindowWidth = Integer.parseInt(displaySizeForced.substring(commaIndex + 1));
            // The smaller side is used, so "2340,1080" and "1080,2340" both give 1080.
            windowWidth = firstWindowWidth <= secondWindowWidth ? firstWindowWidth : secondWindowWidth;
            // Only three widths are known: 1440 maps to 640, 1080 to 480 and 720 to 320. Any other
            // width returns with both values still -1.
            if (windowWidth == 1440) {
                defaultDensity = 640;
            } else if (windowWidth == 1080) {
                defaultDensity = 480;
            } else if (windowWidth == 720) {
                defaultDensity = 320;
            }
            if (defaultDensity == -1) {
                return;
            }
            // A missing forced density reads as -1, below any default, so the normal layout stays.
            // Example: resolution 1080,2340 gives default 480; a forced 540 makes current greater
            // than default and picks the zoom layout.
            currentDensity = Settings.Secure.getInt(appContext.getContentResolver(), "display_density_forced", -1);
            Log.d("SAControlPanelActivity",
                    "Default density : " + defaultDensity + ", Current Density : " + currentDensity);
        } catch (SecurityException | IllegalStateException e) {
            Log.e("SAControlPanelActivity", "Can't get the value of Display Density", e);
        } catch (NumberFormatException e) {
            Log.e("SAControlPanelActivity", "Invalid value of resolution", e);
        }
    }

    /**
     * Only with a UHQ level choice: on path 6 the switch and its divider are hidden, on any other
     * path both are shown. uhqSwitch must already be found by initEffectSwitches.
     */
    final void updateUhqDivider() {
        if (!uhqSwitchEnabled) {
            return;
        }
        usbHeadset = (AudioPathManager.getInstance().getAudioPath() == 6);
        uhqSwitch.setVisibility(usbHeadset ? View.GONE : View.VISIBLE);
        findViewById(R.id.uhq_divider).setVisibility(!usbHeadset ? View.VISIBLE : View.GONE);
    }

    private void logDownloadButton() {
        Log.d("SAControlPanelActivity", "configureDownloadButton");
    }

    private void initVibrator() {
        try {
            useVibrator = false;
            if (useVibrator) {
                if (vibrator != null) {
                    vibrator = null;
                }
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the enable check of each present effect row; the rules themselves live in the
     * per-effect update*State methods.
     */
    final void updateAllEnableStates() {
        if (hasUhqUpscaler) {
            updateUhqState();
        }
        if (hasDolby) {
            updateDolbyState();
        } else {
            updateSurroundState();
        }
        if (hasTubeAmp) {
            updateTubeAmpState();
        }
        if (hasConcertHall) {
            updateConcertHallState();
        }
    }

    final int getCustomSquarePosition() {
        return customSquarePosition;
    }

    /**
     * EQ curve for the current path, preset and custom tab; getEqArray explains the three cases.
     */
    private int[] getCurrentEqArray() {
        return getEqArray(audioPath, getEqualizerPresetIndex(), getSelectedCustomTab());
    }

    /**
     * Reads the bars back as levels: progress 0..20 minus 10 gives -10..10, so progress 13 gives
     * 3. A missing bar leaves its band at 0.
     */
    final int[] getUiEqArray() {
        int[] currentUserEq = new int[9];
        if (eqSeekBars != null) {
            for (int i = 0; i < currentUserEq.length; i++) {
                if (eqSeekBars[i] != null) {
                    currentUserEq[i] = eqSeekBars[i].getProgress() - 10;
                }
            }
        }
        return currentUserEq;
    }

    /**
     * Pixel width of the default display, used to slide a tab layout that has not been measured
     * yet.
     */
    @SuppressLint("NewApi")
    private int getScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    final int getSelectedCustomTab() {
        return selectedCustomTab;
    }

    final int getSelectedTab() {
        return selectedTab;
    }

    final int getSquarePosition() {
        return squarePosition;
    }

    /**
     * Square the knobs stand for: the custom square under preset 5, the preset square otherwise.
     */
    private int getKnobPositionValue() {

        int knobPositionValue;
        if (getEqualizerPresetIndex() == 5) {
            knobPositionValue = getCustomSquarePosition();
        } else {
            knobPositionValue = getSquarePosition();
        }
        return knobPositionValue;
    }

    /**
     * Finds and wires each section of the content view; it must run after each setContentView,
     * because every view field points into the view tree set last.
     */
    private void initLayouts() {
        initPresetLayout();
        initDolbyViews();
        initEffectSwitches();
        initHeadphoneMonitoring();
        initMysound();
        // Knobs and bars exist only for the knob EQ type; otherwise their container and divider
        // are hidden and their fields are not set, which the EQ methods guard with eqKnobType.
        if (eqKnobType) {
            Log.d("SAControlPanelActivity", "EQ type is eq_knob");
            initTitles();
            initKnobs();
            initEqualizerBars();
        } else {
            Log.d("SAControlPanelActivity", "EQ type is not eq_knob");
            ((RelativeLayout) findViewById(R.id.soundalive_effect_layout)).setVisibility(View.GONE);
            findViewById(R.id.lay_divider).setVisibility(View.GONE);
        }
        Log.d("SAControlPanelActivity", "model is : " + android.os.Build.MODEL);
        Log.d("SAControlPanelActivity", "dolby-atmos only : " + FeatureFlags.DOLBY_ATMOS_ONLY);
        // With DOLBY_ATMOS_ONLY the preset, game, UHQ, monitoring and sound-assistant rows and two
        // dividers are hidden; each optional layout is hidden only when it was found.
        if (FeatureFlags.DOLBY_ATMOS_ONLY) {
            findViewById(R.id.eq_divider).setVisibility(View.GONE);
            findViewById(R.id.lay_divider).setVisibility(View.GONE);
            if (dolbyGameLayout != null) {
                dolbyGameLayout.setVisibility(View.GONE);
            }
            if (presetLayout != null) {
                presetLayout.setVisibility(View.GONE);
            }
            if (uhqUpscalerLayout != null) {
                uhqUpscalerLayout.setVisibility(View.GONE);
            }
            if (headphoneMonitoringLayout != null) {
                headphoneMonitoringLayout.setVisibility(View.GONE);
            }
            if (mysoundLayout != null) {
                mysoundLayout.setVisibility(View.GONE);
            }
        }
        initDebugLayout();
    }

    /**
     * Hides the debug container whenever the layout has one.
     */
    private void initDebugLayout() {
        Log.d("SAControlPanelActivity", "initLayoutDebugMode()");
        LinearLayout ll_debug_mode_container = (LinearLayout) findViewById(R.id.ll_debug_mode_container);
        if (ll_debug_mode_container == null) {
            Log.e("SAControlPanelActivity", "Debug mode layout is null.");
            return;
        }
        Log.i("SAControlPanelActivity", "It's not debug build.");
        ll_debug_mode_container.setVisibility(View.GONE);
    }

    // Knob angles step by 30 degrees; the scale is mirrored depending on layout direction
    private int angleToPosition(float angle, boolean checkReverse) {
        // Knob 1 (checkReverse true) is mirrored in left-to-right locales and knob 2 in
        // right-to-left ones. Each 30 degrees is one step: 120 gives step 4, and 240 on a mirrored
        // knob gives |8 - 8| = 0. This undoes the angles set by updateKnobDescriptions.
        boolean isReverseEq;
        boolean isReverseMode = !isRtl();
        if (isReverseMode) {
            isReverseEq = checkReverse;
        } else {
            isReverseEq = checkReverse ? !isRtl() : isRtl();
        }
        if (isReverseEq) {
            return Math.abs((int) (angle / 30) - 8);
        }
        return (int) (angle / 30);
    }

    /**
     * Writes the nine levels under this path's SA_EQ_INDEX_0 to SA_EQ_INDEX_8 keys; eqArray must
     * hold at least nine values.
     */
    private void saveEqToPreference(int audioPath, int[] eqArray) {
        PreferencesManager preferenceStore = PreferencesManager.getInstance(getApplicationContext());
        for (int i = 0; i < 9; i++) {
            preferenceStore.putInt(AudioPath.PREFIXES[audioPath] + "SA_EQ_INDEX_" + Integer.toString(i), eqArray[i]);
            Log.d("SAControlPanelActivity",
                    "setEQArrayToPreference() to SharedPreferences array[" + i + "] : " + eqArray[i]);
        }
    }

    /**
     * Restores the feature-use flags after recreation so features used before a rotation are still
     * logged; a fresh start clears them.
     */
    private void initFeatureLogger(Bundle savedInstanceState) {
        boolean eq;
        if (savedInstanceState != null) {
            this.loggingPreset = savedInstanceState.getBoolean("LOGGING_FEATURE_PRESET");
            this.loggingBassTreble = savedInstanceState.getBoolean("LOGGING_FEATURE_BASS_TREBLE");
            this.loggingInstrumentVocal = savedInstanceState.getBoolean("LOGGING_FEATURE_INSTRUMENT_VOCAL");
            eq = savedInstanceState.getBoolean("LOGGING_FEATURE_EQ");
        } else {
            this.loggingPreset = false;
            this.loggingBassTreble = false;
            this.loggingInstrumentVocal = false;
            eq = false;
        }
        this.loggingEq = eq;
        if (AudioPath.DEBUG_LOGGER) {
            Log.d("SAControlPanelActivity", "initFeatureLogger() mFeatureLoggerExtra_PRESET : " + this.loggingPreset);
            Log.d("SAControlPanelActivity", "initFeatureLogger() mFeatureLoggerExtra_BASS_TREBLE : " +
                    this.loggingBassTreble);
            Log.d("SAControlPanelActivity", "initFeatureLogger() mFeatureLoggerExtra_INSTRUMENT_VOCAL : " +
                    this.loggingInstrumentVocal);
            Log.d("SAControlPanelActivity", "initFeatureLogger() mFeatureLoggerExtra_EQ : " + this.loggingEq);
        }
    }

    /**
     * Calls setChecked only when the state differs, so no change callback fires for a switch that
     * is already right.
     */
    private void setSwitchChecked(Switch theSwitch, boolean isChecked) {
        if (isChecked) {
            if (!theSwitch.isChecked()) {
                theSwitch.setChecked(true);
            }
        } else if (theSwitch.isChecked()) {
            theSwitch.setChecked(false);
        }
    }

    /**
     * Top margin of the bar scroller: -25 in desktop mode, -50 in landscape multi-window and the
     * dimension in portrait. In landscape full screen it is the dimension unless a forced density
     * above a known default makes it -50.
     */
    private void updateEqMargins(boolean isInMultiWindowMode) {
        HorizontalScrollView eqContainerLayout = (HorizontalScrollView) findViewById(R.id.eq_controlbar_container_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) eqContainerLayout.getLayoutParams();
        if (desktopMode) {
            params.setMargins(0, -25, 0, 0);
        } else if (!isPortrait()) {
            if (isInMultiWindowMode) {
                params.setMargins(0, -50, 0, 0);
            } else {
                int top = (int) getResources().getDimension(R.dimen.eq_controlbar_layout_margin_bottom);
                if (currentDensity > defaultDensity && defaultDensity != -1) {
                    top = -50;
                }
                params.setMargins(0, top, 0, 0);
            }
        } else {
            int top = (int) getResources().getDimension(R.dimen.eq_controlbar_layout_margin_bottom);
            params.setMargins(0, top, 0, 0);
        }
        eqContainerLayout.setLayoutParams(params);
    }

    /**
     * Pushes one curve to the effect and to the bars together; null is only logged.
     */
    private void setAllAboutEQ(int[] eqArray) {
        if (eqArray != null) {
            applyEqArray(eqArray);
            setUiEq(eqArray);
        } else if (AudioPath.DEBUG_EQ) {
            Log.e("SAControlPanelActivity", "setAllAboutEQ() -  eqArray is null");
        }
    }

    /**
     * Copies one 9-band row from a path's preset table into a new int array. index is a square
     * position (0..80), not a preset index. Path 0 uses PATH0_EQ_PRESETS, paths 1, 2, 5 and 6
     * share SHARED_EQ_PRESETS, and any other path gets a flat curve of zeros.
     */
    private int[] getPresetEq(int audioPath, int index) {
        short[] eqArray = new short[9];
        int[] resultArray = new int[9];
        switch (audioPath) {
            case 0:
                eqArray = AudioPath.PATH0_EQ_PRESETS[index];
                break;
            case 1:
            case 2:
            case 5:
            case 6:
                eqArray = AudioPath.SHARED_EQ_PRESETS[index];
                break;
            default:
                for (int i = 0; i < 9; i++) {
                    eqArray[i] = 0;
                }
                break;
        }
        // Widening copy into a new array, so callers can change the result without touching the
        // table.
        for (int i = 0; i < resultArray.length; i++) {
            resultArray[i] = eqArray[i];
        }
        return resultArray;
    }

    /**
     * Preset 5 on tab 0 reads the table row at the custom square; preset 5 on tab 1 reads the
     * stored per-band curve; any other preset first maps to its fixed square, e.g. preset 3 to 56,
     * then reads that row. Preset 5 with another tab value falls to presetIndexToSquarePos, which
     * logs and uses 40.
     */
    private int[] getEqArray(int audioPath, int presetIndex, int tab) {
        String str = "*****getEQArray()***** audioPath : " + audioPath +
                "  presetIndex : " + presetIndex + "  tabFocus : " + tab;
        if (AudioPath.DEBUG) {
            Log.d("SAControlPanelActivity", str);
        }
        int[] eqArray;
        if (presetIndex == 5 && tab == 0) {
            presetIndex = getCustomSquarePosition();
            eqArray = getPresetEq(audioPath, presetIndex);
        } else {
            if (presetIndex == 5 && tab == 1) {
                return getEqArrayFromPreference(audioPath);
            }
            presetIndex = presetIndexToSquarePos(presetIndex);
            eqArray = getPresetEq(audioPath, presetIndex);
        }
        return eqArray;
    }

    /**
     * Sets up the tab button. The two titles take turns being visible, so both get the wider one's
     * width and the button keeps its size when they swap.
     */
    private void initTitles() {
        titleAdvanced = (TextView) findViewById(R.id.title_advanced);
        titleBasic = (TextView) findViewById(R.id.title_basic);
        // A font size setting of 6 or more (2 when unset) shrinks both titles to 11sp before they
        // are measured.
        if (Settings.Global.getInt(appContext.getContentResolver(), "font_size", 2) >= 6) {
            titleAdvanced.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
            titleBasic.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
        }
        btnLayout = (LinearLayout) findViewById(R.id.btn_layout_id);
        titleAdvanced.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int titleAdvancedWidth = titleAdvanced.getMeasuredWidth();
        titleBasic.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int titleBasicWidth = titleBasic.getMeasuredWidth();
        if (titleAdvancedWidth > titleBasicWidth) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBasic.getLayoutParams();
            params.width = titleAdvancedWidth;
            titleBasic.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleAdvanced.getLayoutParams();
            params.width = titleBasicWidth;
            titleAdvanced.setLayoutParams(params);
        }

        btnLayout.setOnClickListener(tabClickListener);
        titleBasic.setOnClickListener(tabClickListener);
        titleAdvanced.setOnClickListener(tabClickListener);
    }

    /**
     * Stores one band for the current path; see saveEqLevelForPath.
     */
    private void saveEqLevel(int bandIndex, int level) {
        saveEqLevelForPath(this.audioPath, bandIndex, level);
    }

    /**
     * Key is the path prefix plus SA_EQ_INDEX_ and the band, e.g. band 3 on path 0 becomes
     * PREFIXES[0] + "SA_EQ_INDEX_3".
     */
    private void saveEqLevelForPath(int audioPath, int bandIndex, int level) {
        PreferencesManager.getInstance(getApplicationContext()).putInt(AudioPath.PREFIXES[audioPath] + "SA_EQ_INDEX_" + Integer.toString(bandIndex), level);
        Log.d("SAControlPanelActivity", "setEQLevelToPreference() to SharedPreferences bandIndex : " + bandIndex +
                "  level :" + level);
    }

    /**
     * Turns a square position into knob angles and spoken descriptions. Row = position / 9 and
     * column = position % 9; the row is mirrored in left-to-right and the column in right-to-left,
     * matching angleToPosition. Position 42 in left-to-right: row 4 becomes |4 - 8| = 4, or 120
     * degrees, and column 6 gives 180 degrees.
     */
    private void updateKnobDescriptions(int position, boolean notify) {
        if (!eqKnobType)
            return;
        if (knobButton1 == null || knobButton2 == null) {
            return;
        }
        int item1 = position / 9;
        int reversedItem1 = Math.abs(item1 - 8);
        if (!isRtl()) {
            item1 = reversedItem1;
        }
        int item2 = position % 9;
        if (isRtl()) {
            item2 = Math.abs(item2 - 8);
        }
        knobButton1.setAngle((int) (item1 * 30.0f));
        knobButton2.setAngle((int) (item2 * 30.0f));
        int custom_effect_position;
        if (getEqualizerPresetIndex() == 5) {
            custom_effect_position = getCustomSquarePosition();
        } else {
            custom_effect_position = getSquarePosition();
        }
        // The descriptions use the stored square (custom or preset), not the position argument.
        // Row minus 4 gives -4..4, and 0 is read as normal.
        int bassTrebleLevel = (custom_effect_position / 9) - 4;
        // Right-to-left names treble first; a negative row level is read as a bass level and a
        // positive one as a treble level.
        if (isRtl()) {
            if (bassTrebleLevel == 0) {
                knobButton1.setContentDescription(trebleLabel + "  " + bassLabel + "  ,  " + dialLabel + "  ,  " + normalLabel + "  ," +
                        "  " + rotateHint);
            } else if (bassTrebleLevel < 0) {
                bassTrebleLevel = Math.abs(bassTrebleLevel);
                knobButton1.setContentDescription(trebleLabel + "  " + bassLabel + "  ,  " + dialLabel + "  ," +
                        "  " + getString(R.string.bass_level, bassTrebleLevel) + "  ,  " + rotateHint);
            } else {
                knobButton1.setContentDescription(trebleLabel + "  " + bassLabel + "  ,  " + dialLabel + "  ," +
                        "  " + getString(R.string.treble_level, bassTrebleLevel) + "  ,  " + rotateHint);
            }
            // Column level is 4 minus the column: column 6 gives -2, read here as instrumental
            // level 2.
            int vocalLevel = 4 - (custom_effect_position % 9);
            if (vocalLevel == 0) {
                knobButton2.setContentDescription(vocalLabel + "  " + instrumentLabel + "  ,  " +
                        dialLabel + "  ,  " + normalLabel + "  ,  " + rotateHint);
            } else if (vocalLevel < 0) {
                vocalLevel = Math.abs(vocalLevel);
                knobButton2.setContentDescription(vocalLabel + "  " + instrumentLabel + "  ,  " + dialLabel + "  ," +
                        "  " + getString(R.string.instrumental_level, vocalLevel) + "  ,  " + rotateHint);
            } else {
                knobButton2.setContentDescription(vocalLabel + "  " + instrumentLabel + "  ,  " + dialLabel + "  ," +
                        "  " + getString(R.string.vocal_level, vocalLevel) + "  ,  " + rotateHint);
            }
        } else {
            // Left-to-right reverses those readings: position 4 (row 0) gives -4, read as treble
            // level 4, and column 6 gives -2, read as vocal level 2.
            if (bassTrebleLevel == 0) {
                knobButton1.setContentDescription(bassLabel + "  " + trebleLabel + "  ,  " + dialLabel + "  ,  " + normalLabel + "  ," +
                        "  " + rotateHint);
            } else if (bassTrebleLevel < 0) {
                bassTrebleLevel = Math.abs(bassTrebleLevel);
                knobButton1.setContentDescription(bassLabel + "  " + trebleLabel + "  ,  " + dialLabel + "  ," +
                        "  " + getString(R.string.treble_level, bassTrebleLevel) + "  ,  " + rotateHint);
            } else {
                knobButton1.setContentDescription(bassLabel + "  " + trebleLabel + "  ,  " + dialLabel + "  ," +
                        "  " + getString(R.string.bass_level, bassTrebleLevel) + "  ,  " + rotateHint);
            }
            int vocalLevel = 4 - (custom_effect_position % 9);
            if (vocalLevel == 0) {
                knobButton2.setContentDescription(instrumentLabel + "  " + vocalLabel + "  ,  " + dialLabel + "  ,  " + normalLabel + "  ," +
                        "  " + rotateHint);
            } else if (vocalLevel < 0) {
                vocalLevel = Math.abs(vocalLevel);
                knobButton2.setContentDescription(instrumentLabel + "  " + vocalLabel + "  ,  " + dialLabel + "  ," +
                        "  " + getString(R.string.vocal_level, vocalLevel) + "  ,  " + rotateHint);
            } else {
                knobButton2.setContentDescription(instrumentLabel + "  " + vocalLabel + "  ,  " + dialLabel + "  ," +
                        "  " + getString(R.string.instrumental_level, vocalLevel) + "  ,  " + rotateHint);
            }
        }
        // notify false, used while the stored curve drives the EQ, disables both knobs; nothing
        // here turns them back on, updateEnabledStates sets them by its own rule.
        if (!notify) {
            knobButton1.setEnabled(false);
            knobButton2.setEnabled(false);
        }
    }

    /**
     * Restores the tab index after recreation; a fresh start gives 0.
     */
    private void initSelectedTab(Bundle savedInstanceState) {
        this.selectedTab = savedInstanceState != null ? savedInstanceState.getInt("CURRENT_SELECTED_TAB") : 0;
        if (AudioPath.DEBUG) {
            Log.d("SAControlPanelActivity", "initSelectedTab() mSelectedTab : " + this.selectedTab);
        }
    }

    /**
     * Height of the knob card and top margin of its scroller for desktop, portrait or landscape.
     * Landscape multi-window uses the multi-window height and margin -25; landscape full screen
     * does the same when a forced density is above a known default.
     */
    private void updateEffectLayoutForMode(boolean isInMultiWindowMode) {
        RelativeLayout effectLayout = (RelativeLayout) findViewById(R.id.soundalive_effect_layout);
        LinearLayout.LayoutParams effectParams = (LinearLayout.LayoutParams) effectLayout.getLayoutParams();
        HorizontalScrollView knobContainerLayout = (HorizontalScrollView) findViewById(R.id.knob_container_layout);
        RelativeLayout.LayoutParams knobContainerParams = (RelativeLayout.LayoutParams) knobContainerLayout.getLayoutParams();
        if (desktopMode) {
            effectParams.height = (int) getResources().getDimension(R.dimen.soundalive_effect_layout_height_desktop);
            knobContainerParams.setMargins(0, 0, 0, 0);
        } else if (isPortrait()) {
            effectParams.height = (int) getResources().getDimension(R.dimen.soundalive_effect_layout_height);
            knobContainerParams.setMargins(0, (int) getResources().getDimension(R.dimen.knob_btn_layout_margin_top), 0, 0);
        } else {
            if (isInMultiWindowMode) {
                effectParams.height = (int) getResources().getDimension(R.dimen.soundalive_effect_layout_height_multi_window);
                knobContainerParams.setMargins(0, -25, 0, 0);
            } else {
                effectParams.height = (int) getResources().getDimension(R.dimen.soundalive_effect_layout_height);
                int margin_top = (int) getResources().getDimension(R.dimen.knob_btn_layout_margin_top);
                if (currentDensity > defaultDensity && defaultDensity != -1) {
                    effectParams.height = (int) getResources().getDimension(R.dimen.soundalive_effect_layout_height_multi_window);
                    margin_top = -25;
                }
                knobContainerParams.setMargins(0, margin_top, 0, 0);
            }
        }
        knobContainerLayout.setLayoutParams(knobContainerParams);
        effectLayout.setLayoutParams(effectParams);
    }

    private void saveEqArray(int[] eqArray) {
        saveEqToPreference(this.audioPath, eqArray);
    }

    /**
     * Wires either the dolby rows or the surround row and hides the other. Surround gets the
     * shared key listener and a spoken description built from its texts and switch state; the
     * dolby row opens DolbySettingsListActivity instead of toggling.
     */
    private void initDolbyViews() {
        dolbyLayout = (RelativeLayout) findViewById(R.id.dolby_layout);
        surroundLayout = (RelativeLayout) findViewById(R.id.surround_layout);
        dolbyGameLayout = (RelativeLayout) findViewById(R.id.dolby_game_layout);
        dolbyMainLayout = (LinearLayout) findViewById(R.id.dolby_main_layout);
        if (hasDolby && dolbyMainLayout != null) {
            // Corners are rounded in the window background color; the rounded background drawable
            // is set only under the default theme.
            SemView.semSetRoundedCorners(dolbyMainLayout, 15);
            SemView.semSetRoundedCornerColor(dolbyMainLayout, 15, getResources().getColor(R.color.window_background_color));
            if (isDefaultTheme) {
                dolbyMainLayout.setBackground(getResources().getDrawable(R.drawable.rounded));
            }
        }
        if (hasDolby) {
            findViewById(R.id.surround_divider).setVisibility(View.GONE);
            surroundLayout.setVisibility(View.GONE);
            dolbySwitch = (Switch) findViewById(R.id.switch_dolby);
            dolbyText = (TextView) findViewById(R.id.dolby_text_id);
            dolbySummaryText = (TextView) findViewById(R.id.dolby_summary_text_id);
            dolbyValueText = (TextView) findViewById(R.id.dolby_value_text_id);
            dolbyGameSwitch = (Switch) findViewById(R.id.switch_dolby_game);
            initDolbyGame();
            if (isRtl() && dolbyText != null) {
                // 5 is Gravity.RIGHT.
                dolbyText.setGravity(5);
            }
            dolbyLayout.setOnClickListener(new DolbyLayoutClickListener(this));
            dolbySwitch.setOnCheckedChangeListener(new DolbySwitchListener(this));
        } else {
            dolbyLayout.setVisibility(View.GONE);
            findViewById(R.id.list_divider_dolby).setVisibility(View.GONE);
            dolbyGameLayout.setVisibility(View.GONE);
            surroundSwitch = (Switch) findViewById(R.id.switch_surround);
            surroundText = (TextView) findViewById(R.id.surround_text_id);
            surroundSummaryText = (TextView) findViewById(R.id.surround_summary_text_id);
            surroundLayout.setOnClickListener(new SurroundLayoutClickListener(this));
            surroundLayout.setOnKeyListener(keyListener);
            if (surroundLayout.isEnabled()) {
                surroundLayout.setContentDescription(surroundText.getText() + ", " +
                        surroundSummaryText.getText() + ", " +
                        getString(R.string.tts_switch) + ", " +
                        getString(surroundSwitch.isChecked() ? R.string.tts_on : R.string.tts_off));
            }
            surroundSwitch.setOnCheckedChangeListener(new SurroundSwitchListener(this));
        }
    }

    /**
     * Sends one band level to the effect. A band outside 0..8 or a level outside -10..10 is
     * dropped and logged only with DEBUG_EQ.
     */
    private void setEffectEq(int bandIndex, int level) {
        if (bandIndex < 0 || bandIndex >= 9) {
            if (!AudioPath.DEBUG_EQ) {
                return;
            }
            Log.e("SAControlPanelActivity", "setEffectEQ() -  bandIndex is out of bounds");
            return;
        }
        if (level < -10 || level > 10) {
            if (!AudioPath.DEBUG_EQ) {
                return;
            }
            Log.e("SAControlPanelActivity", "setEffectEQ() -  level is out of bounds");
            return;
        }
        effectManager.onEffectChanged(EffectEvent.EFFECT_EQ_CHANGED, bandIndex, level);
    }

    /**
     * Shows tab 0 (knobs) or 1 (bars). saveValue true slides the old layout out and the new one in
     * over 300 ms and blocks tab clicks until an animation ends; false swaps at once with a 1 ms
     * slide. Does nothing without the knob EQ type.
     */
    private void setTab(int index, boolean saveValue) {
        if (!eqKnobType) {
            return;
        }
        setSelectedTab(index);
        btnLayout.setContentDescription(getString(index == 0 ? R.string.advanced : R.string.basic) + " , " +
                getString(R.string.tts_button));
        // The tab is stored globally, not per path, and refreshUi reads it back.
        PreferencesManager.getInstance(getApplicationContext()).putInt("SA_TAB_CURRENT_PAGE", index);
        RelativeLayout soundDetectionLayout = (RelativeLayout) findViewById(R.id.soundalive_effect_layout);
        int duration = saveValue ? 300 : 1;
        if (index == 0) {
            titleBasic.setVisibility(View.GONE);
            titleAdvanced.setVisibility(View.VISIBLE);
            if (saveValue) {
                tabAnimating = true;
            } else {
                equalizerLayout.setVisibility(View.INVISIBLE);
            }
            // The slide distance is the layout's width; before the first layout pass that is 0, so
            // the screen width minus 20 is used.
            int moveDiff = equalizerLayout.getWidth();
            if (moveDiff == 0) {
                moveDiff = getScreenWidth() - 20;
            }
            // The bars leave to the right and come back to translation 0 when shown.
            equalizerLayout.animate()
                    .translationX(moveDiff)
                    .alpha(0.0f)
                    .setDuration(duration)
                    .setListener(new EqHideAnimatorListener(this));
            // Knobs report turns only while their tab is in front.
            knobButton1.setKnobListener(knobListener1);
            knobButton2.setKnobListener(knobListener2);
            if (!saveValue) {
                knobLayout.setVisibility(View.VISIBLE);
            } else {
                knobLayout.animate().translationX(0).alpha(1.0f)
                        .setDuration(300L)
                        .setListener(new KnobShowAnimatorListener(this));
            }
        } else {
            titleAdvanced.setVisibility(View.GONE);
            titleBasic.setVisibility(View.VISIBLE);
            if (saveValue) {
                tabAnimating = true;
            } else {
                knobLayout.setVisibility(View.INVISIBLE);
            }
            int moveDiff = knobLayout.getWidth();
            if (moveDiff == 0) {
                moveDiff = getScreenWidth() - 20;
            }
            // The knobs leave to the left.
            knobLayout.animate()
                    .translationX(-moveDiff)
                    .alpha(0.0f)
                    .setDuration(duration)
                    .setListener(new KnobHideAnimatorListener(this));
            knobButton1.setKnobListener(null);
            knobButton2.setKnobListener(null);
            basicTabShown = true;
            if (!saveValue) {
                equalizerLayout.setVisibility(View.VISIBLE);
            } else {
                equalizerLayout.animate().translationX(0).alpha(1.0f)
                        .setDuration(300L)
                        .setListener(new EqShowAnimatorListener(this));
            }
        }
        // Analytics event carrying the new tab index.
        SamsungAnalyticsManager.getInstance().sendEventLog("407", "5092", "Change SA Tab to : " + index);
    }

    /**
     * Checks all nine levels before sending, so one level outside -10..10 keeps the whole curve
     * from the effect; a valid curve goes out in one event.
     */
    private void applyEqArray(int[] eqArray) {
        if (eqArray != null) {
            for (int i = 0; i < 9; i++) {
                int level = eqArray[i];
                if (level < -10 || level > 10) {
                    if (AudioPath.DEBUG_EQ) {
                        Log.e("SAControlPanelActivity", "setEffectEQ() level is out of bounds");
                    }
                    return;
                } else if (AudioPath.DEBUG_EQ) {
                    Log.d("SAControlPanelActivity", "setEffectEQ() band : " + i + " level : " + level);
                }
            }
            effectManager.onEffectArrayChanged(EffectEvent.EFFECT_EQ_ARRAY_CHANGED, eqArray);
        } else if (AudioPath.DEBUG_EQ) {
            Log.e("SAControlPanelActivity", "setEffectEQ() -  eqArray is null");
        }
    }

    /**
     * Builds 9 sliders. Each one is tagged with its band index, has max 20 and starts at progress
     * 10 (0 dB). Each call replaces the listeners and the scale views, so rebuilding after a
     * desktop-mode change is safe to repeat.
     */
    private void initEqualizerBars() {
        // Reuses the existing layout, clearing the dB scale and level line before adding fresh
        // views so a rebuild never stacks two of each.
        this.equalizerLayout = (LinearLayout) findViewById(R.id.equalizer_layout_id);
        this.eqLineHeight = getResources().getDimensionPixelSize(R.dimen.eq_controlbar_level_line_height);
        this.equalizerLayout.setPadding(3, 0, 3, 0);
        ((LinearLayout) this.equalizerLayout.findViewById(R.id.basic_dbscale_layout)).removeAllViews();
        ((LinearLayout) this.equalizerLayout.findViewById(R.id.eq_control_bar_level_line)).removeAllViews();
        ((LinearLayout) this.equalizerLayout.findViewById(R.id.basic_dbscale_layout)).addView(new EqualizerLabelView(this));
        ((LinearLayout) this.equalizerLayout.findViewById(R.id.eq_control_bar_level_line)).addView(new EqualizerDividerView(this));
        this.eqBandViews = new View[9];
        EqSeekBarChangeListener seekBarChangeListener = new EqSeekBarChangeListener(this);
        for (int i = 0; i < 9; i++) {
            this.eqBandViews[i] = equalizerLayout.findViewById(eqControlLayoutIdArray[i]);
            ((TextView) this.eqBandViews[i].findViewById(R.id.equalizer_seekbar_text_id)).setText(eqBandTextArrayId[i]);
            this.eqSeekBars[i] = (SeekBar) this.eqBandViews[i].findViewById(R.id.equalizer_seekbar_id);
            // The tag carries the band index that the change and key listeners read back.
            this.eqSeekBars[i].setTag(i);
            // Max 20 with progress 10 gives levels -10..10 centred on 0. After a rebuild the bars
            // show 0 until refreshUi draws the stored values.
            this.eqSeekBars[i].setMax(20);
            SemSeekBar.semSetMode(this.eqSeekBars[i], 3);
            this.eqSeekBars[i].setProgress(10);
            SemSeekBar.semSetFluidEnabled(this.eqSeekBars[i], true);
            this.eqSeekBars[i].setOnGenericMotionListener(new EqSeekBarMotionListener(this));
            this.eqSeekBars[i].setOnKeyListener(seekBarKeyListener);
            this.eqSeekBars[i].setOnSeekBarChangeListener(seekBarChangeListener);
            this.eqSeekBars[i].setOnTouchListener(eqTouchListener);
        }
        updateEqMargins(isInMultiWindowMode());
    }

    /**
     * Shows the name of stored value 0 to 3 in the value text; any other value, such as 5 for off,
     * shows the summary. Entering the active state toasts once, only while resumed and when tube
     * amp or concert hall exist, since those rows become disabled.
     */
    private void setDolbyLevel(int position) {
        String dolbyValueString = "";
        boolean returnValue = false;
        if (position == 0) {
            returnValue = true;
            dolbyValueString = getString(R.string.dolby_level1);
        } else if (position == 1) {
            returnValue = true;
            dolbyValueString = getString(R.string.dolby_level2);
        } else if (position == 2) {
            returnValue = true;
            dolbyValueString = getString(R.string.dolby_level3);
        } else if (position == 3) {
            returnValue = true;
            dolbyValueString = getString(R.string.dolby_level4);
        }
        if (returnValue) {
            dolbyValueText.setVisibility(View.VISIBLE);
            dolbyValueText.setText(dolbyValueString);
            dolbySummaryText.setVisibility(View.GONE);
        } else {
            dolbyValueText.setVisibility(View.GONE);
            dolbySummaryText.setVisibility(View.VISIBLE);
        }
        if (returnValue && !dolbyActive) {
            dolbyActive = true;
            if ((hasTubeAmp || hasConcertHall) && resumed) {
                Toast.makeText(themedContext, R.string.dolby_content_active, Toast.LENGTH_LONG).show();
            }
        } else if (!returnValue && dolbyActive) {
            dolbyActive = false;
        }
        // Tube amp and concert hall depend on dolbyActive, so their states and switches are
        // redrawn after it changes.
        updateTubeAmpState();
        updateTubeAmpSwitch();
        updateConcertHallState();
        updateConcertHallSwitch();
        // Posted so the switch height is copied from the text container after the new texts have
        // been laid out.
        new Handler().postDelayed(new DolbyUpdateRunnable(this), 10L);
    }

    /**
     * Moves each bar to level + 10 and updates its spoken text; a DSD source shows every band at
     * 0.
     */
    private void setUiEq(int[] eqArray) {
        if (!eqKnobType) {
            return;
        }
        if (eqSeekBars == null) {
            if (AudioPath.DEBUG_EQ) {
                Log.e("SAControlPanelActivity", "setUIEQ() mEqSeekBar is null");
            }
            return;
        }
        if (eqArray != null) {
            for (int i = 0; i < 9; i++) {
                int value = eqArray[i];
                if (value < -10 || value > 10) {
                    if (AudioPath.DEBUG_EQ) {
                        Log.e("SAControlPanelActivity", "setUIEQ() level is out of bounds");
                    }
                    return;
                } else {
                    if (AudioPath.DEBUG_EQ) {
                        Log.d("SAControlPanelActivity", "setUIEQ() band : " + i + " level : " + value);
                    }
                    if (isDsdSource) {
                        value = 0;
                    }
                    // Level -3 becomes progress 7. A setProgress from code arrives with fromUser
                    // false, which EqSeekBarChangeListener ignores.
                    this.eqSeekBars[i].setProgress(value + 10);
                    this.eqSeekBars[i].setContentDescription(String.format("%s %s %d db %s",
                            getString(R.string.tts_control_bar),
                            getString(eqBandTextArrayId[i]),
                            value,
                            getString(R.string.tts_swipe_two_fingers)));
                }
            }
        } else if (AudioPath.DEBUG_EQ) {
            Log.e("SAControlPanelActivity", "setUIEQ() -  eqArray is null");
        }
    }

    /**
     * Wires the UHQ, tube amp and concert hall rows and hides each absent one with its divider.
     * Row backgrounds follow which rows exist: a row that ends its group gets the lower-rounded
     * ripple.
     */
    private void initEffectSwitches() {
        this.uhqUpscalerLayout = (RelativeLayout) findViewById(R.id.uhq_upscaler_layout);
        if (hasUhqUpscaler) {
            this.uhqSwitch = (Switch) findViewById(R.id.switch_uhq);
            this.uhqTextView = (TextView) findViewById(R.id.uhq_upscaler_text_id);
            this.uhqValueText = (TextView) findViewById(R.id.uhq_upscaler_value_text_id);
            this.uhqSummaryText = (TextView) findViewById(R.id.uhq_upscaler_summary_text_id);
            // Without a level choice the value text and divider go, and the texts are pinned to
            // the start of the switch.
            if (!uhqSwitchEnabled) {
                findViewById(R.id.uhq_divider).setVisibility(View.GONE);
                this.uhqValueText.setVisibility(View.GONE);
                LinearLayout uhq_text_container = (LinearLayout) findViewById(R.id.uhq_text_container);
                RelativeLayout.LayoutParams text_container_params = (RelativeLayout.LayoutParams) uhq_text_container.getLayoutParams();
                text_container_params.addRule(RelativeLayout.START_OF, uhqSwitch.getId());
                uhq_text_container.setLayoutParams(text_container_params);
            }
            this.uhqUpscalerLayout.setOnClickListener(new UhqLayoutClickListener(this));
            this.uhqUpscalerLayout.setOnKeyListener(keyListener);
            // The spoken description includes on or off only for the plain switch form.
            if (this.uhqUpscalerLayout.isEnabled() && !uhqSwitchEnabled) {
                this.uhqUpscalerLayout.setContentDescription(uhqTextView.getText() + ", " + uhqSummaryText.getText() + ", " +
                        getString(R.string.tts_switch) + ", " +
                        (uhqSwitch.isChecked() ? getString(R.string.tts_on) : getString(R.string.tts_off)));
            }
            this.uhqSwitch.setOnCheckedChangeListener(new UhqSwitchListener(this));
        } else {
            this.uhqUpscalerLayout.setVisibility(View.GONE);
            findViewById(R.id.eq_divider).setVisibility(View.GONE);
            // With no UHQ, tube amp or concert hall, the preset row ends its group and gets the
            // fully rounded ripple.
            if (!hasTubeAmp && !hasConcertHall) {
                this.presetLayout = (LinearLayout) findViewById(R.id.preset_layout_id);
                this.presetLayout.setBackground(getDrawable(R.drawable.rounded_ripple));
            }
        }
        this.tubeAmpLayout = (RelativeLayout) findViewById(R.id.tube_amp_layout);
        if (hasTubeAmp) {
            this.tubeAmpSwitch = (Switch) findViewById(R.id.switch_tube_amp);
            this.tubeAmpText = (TextView) findViewById(R.id.tube_amp_text_id);
            this.tubeAmpSummaryText = (TextView) findViewById(R.id.tube_amp_summary_text_id);
            if (!hasConcertHall) {
                this.tubeAmpLayout.setBackground(getDrawable(R.drawable.lower_rounded_ripple));
            }
            this.tubeAmpLayout.setOnClickListener(new TubeAmpLayoutClickListener(this));
            this.tubeAmpLayout.setOnKeyListener(keyListener);
            if (this.tubeAmpLayout.isEnabled()) {
                this.tubeAmpLayout.setContentDescription(tubeAmpText.getText() + ", " + tubeAmpSummaryText.getText() + ", " +
                        getString(R.string.tts_switch) + ", " +
                        (tubeAmpSwitch.isChecked() ? getString(R.string.tts_on) : getString(R.string.tts_off)));
            }
            this.tubeAmpSwitch.setOnCheckedChangeListener(new TubeAmpSwitchListener(this));
        } else {
            this.tubeAmpLayout.setVisibility(View.GONE);
            findViewById(R.id.tube_divider).setVisibility(View.GONE);
        }
        this.concertHallLayout = (RelativeLayout) findViewById(R.id.concert_hall_layout);
        if (hasConcertHall) {
            this.concertHallSwitch = (Switch) findViewById(R.id.switch_cocert_hall);
            this.concertHallText = (TextView) findViewById(R.id.concert_hall_text_id);
            this.concertHallSummaryText = (TextView) findViewById(R.id.concert_hall_summary_text_id);
            this.concertHallLayout.setOnClickListener(new ConcertHallLayoutClickListener(this));
            this.concertHallLayout.setOnKeyListener(keyListener);
            if (this.concertHallLayout.isEnabled()) {
                this.concertHallLayout.setContentDescription(concertHallText.getText() + ", " + concertHallSummaryText.getText() + ", " +
                        getString(R.string.tts_switch) + ", " +
                        (this.concertHallSwitch.isChecked() ? getString(R.string.tts_on) : getString(R.string.tts_off)));
            }
            this.concertHallSwitch.setOnCheckedChangeListener(new ConcertHallSwitchListener(this));
        } else {
            this.concertHallLayout.setVisibility(View.GONE);
            findViewById(R.id.concert_divider).setVisibility(View.GONE);
        }
        AudioPathHelper.prepare(appContext);
        if (isRtl()) {
            if (uhqTextView != null) {
                uhqTextView.setGravity(Gravity.RIGHT);
            }
            if (rtlTextView != null) {
                rtlTextView.setGravity(Gravity.RIGHT);
            }
        }
    }

    /**
     * Shows the level name when the value equals this path's mode 1 or mode 2 and is not 0,
     * otherwise the summary. The name is dimmed to 0.4 when the row is enabled but the upscaler is
     * not supported.
     */
    final void updateUhqSummary(int uhqValue) {
        String uhqValueString = "";
        boolean returnValue = false;
        if (uhqValue == AudioPath.UHQ_MODE_1[this.audioPath] && uhqValue != 0) {
            uhqValueString = getString(R.string.uhq_upscaler_mode_1_new);
            returnValue = true;
        } else if (uhqValue == AudioPath.UHQ_MODE_2[this.audioPath] && uhqValue != 0) {
            uhqValueString = getString(R.string.uhq_upscaler_mode_2_new);
            returnValue = true;
        }
        if (returnValue) {
            this.uhqValueText.setVisibility(View.VISIBLE);
            this.uhqValueText.setText(uhqValueString);
            this.uhqSummaryText.setVisibility(View.GONE);
            if (uhqUpscalerLayout.isEnabled()) {
                if (!EffectManager.getInstance().isUHQUpscalerSupported()) {
                    uhqValueText.setAlpha(0.4f);
                } else uhqValueText.setAlpha(1.0f);
            }
        } else {
            this.uhqValueText.setVisibility(View.GONE);
            this.uhqSummaryText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the monitoring switch when the feature exists and lets updateHeadphoneMonitoring
     * decide visibility. Without it the UHQ row becomes the last rounded row when neither tube amp
     * nor concert hall follows.
     */
    private void initHeadphoneMonitoring() {
        Log.d("SAControlPanelActivity", "initLayout_HeadphoneMonitoring called");
        headphoneMonitoringLayout = (LinearLayout) findViewById(R.id.headphone_monitoring_layout);
        if (hasHeadphoneMonitoring) {
            headphoneMonitoringText = (TextView) findViewById(R.id.headphone_monitoring_text_id);
            headphoneMonitoringSummaryText = (TextView) findViewById(R.id.headphone_monitoring_summary_text_id);
            headphoneMonitoringSwitch = (Switch) findViewById(R.id.switch_headphone_monitoring);
            if (!hasTubeAmp && !hasConcertHall) {
                headphoneMonitoringLayout.setBackground(getDrawable(R.drawable.lower_rounded_ripple));
            }
            findViewById(R.id.headphone_monitoring_switch_layout).setOnClickListener(new HeadphoneMonitoringClickListener(this));
            headphoneMonitoringSwitch.setOnCheckedChangeListener(new HeadphoneMonitoringSwitchListener(this));
            updateHeadphoneMonitoring();
        } else {
            headphoneMonitoringLayout.setVisibility(View.GONE);
            if (uhqUpscalerLayout != null && !hasConcertHall && !hasTubeAmp) {
                uhqUpscalerLayout.setBackgroundResource(R.drawable.lower_rounded_ripple);
            }
            initPresetMainLayout();
        }
    }

    /**
     * Reads the nine stored levels for a path; a missing key gives 0, so a curve never saved is
     * flat.
     */
    private int[] getEqArrayFromPreference(int audioPath) {
        int[] currentUserEq = new int[9];
        PreferencesManager preferenceStore = PreferencesManager.getInstance(getApplicationContext());
        for (int i = 0; i < 9; i++) {
            currentUserEq[i] = preferenceStore.getInt(AudioPath.PREFIXES[audioPath] + "SA_EQ_INDEX_" + Integer.toString(i), 0);
            Log.d("SAControlPanelActivity",
                    "getEQArrayFromPreference() from SharedPreferences currentUserEq[" + i + "] : " + currentUserEq[i]);
        }
        return currentUserEq;
    }

    /**
     * Finds the knobs, picks the desktop or regular card image, loads the label strings used by
     * updateKnobDescriptions and sizes the card for the window mode.
     */
    private void initKnobs() {
        this.knobLayout = (LinearLayout) findViewById(R.id.knob_btn_layout_id);
        knobButton1 = (KnobButtonView) findViewById(R.id.knobButtonView1);
        knobButton2 = (KnobButtonView) findViewById(R.id.knobButtonView2);
        ImageView knobImageView1 = (ImageView) findViewById(R.id.knobButtonViewImage1);
        ImageView knobImageView2 = (ImageView) findViewById(R.id.knobButtonViewImage2);
        if (desktopMode) {
            knobImageView1.setImageResource(R.drawable.sound_alive_card_bg_custome_desktop);
            knobImageView2.setImageResource(R.drawable.sound_alive_card_bg_custome_desktop);
        } else {
            knobImageView1.setImageResource(R.drawable.sound_alive_card_bg_custome);
            knobImageView2.setImageResource(R.drawable.sound_alive_card_bg_custome);
        }
        bassLabel = getString(R.string.new_sound_alive_bass);
        trebleLabel = getString(R.string.new_sound_alive_treble);
        instrumentLabel = getString(R.string.new_sound_alive_instrument);
        vocalLabel = getString(R.string.new_sound_alive_vocal);
        normalLabel = getString(R.string.normal);
        dialLabel = getString(R.string.dial);
        rotateHint = getString(R.string.rotate_to_adjust_the_setting);
        // Swaps the end labels, bass with treble and instrument with vocal, to match the mirroring
        // in updateKnobDescriptions and angleToPosition.
        if (isRtl()) {
            TextView bass = (TextView) findViewById(R.id.knobButton_bass_text_id);
            TextView treble = (TextView) findViewById(R.id.knobButton_treble_text_id);
            TextView instrument = (TextView) findViewById(R.id.knobButton_instrument_text_id);
            TextView vocal = (TextView) findViewById(R.id.knobButton_vocal_text_id);
            bass.setText(R.string.new_sound_alive_treble);
            treble.setText(R.string.new_sound_alive_bass);
            instrument.setText(R.string.new_sound_alive_vocal);
            vocal.setText(R.string.new_sound_alive_instrument);
            bass.setGravity(Gravity.LEFT);
            treble.setGravity(Gravity.RIGHT);
            instrument.setGravity(Gravity.LEFT);
            vocal.setGravity(Gravity.RIGHT);
        }
        updateEffectLayoutForMode(isInMultiWindowMode());
    }

    /**
     * Level of one bar, -10..10; a band outside 0..8 or a missing bar gives 0.
     */
    final int getEqLevelFromUi(int bandIndex) {
        if (bandIndex >= 0 && bandIndex < 9) {
            if (this.eqSeekBars[bandIndex] != null) {
                return this.eqSeekBars[bandIndex].getProgress() - 10;
            }
            Log.e("SAControlPanelActivity", "mEqSeekBar[" + bandIndex + "] is null");
        } else {
            if (!AudioPath.DEBUG_EQ) {
                return 0;
            }
            Log.e("SAControlPanelActivity", "getEQLevelFromUI() -  bandIndex is out of bounds");
        }
        return 0;
    }

    /**
     * Sound-assistant row: rounded like the other groups, launches launchSoundAssistant on click,
     * hidden without the feature.
     */
    private void initMysound() {
        Log.d("SAControlPanelActivity", "initLayout_Mysound()");
        this.mysoundLayout = (LinearLayout) findViewById(R.id.mysound_layout_id);
        if (hasMysound && this.mysoundLayout != null) {
            SemView.semSetRoundedCorners(this.mysoundLayout, 15);
            SemView.semSetRoundedCornerColor(this.mysoundLayout, 15, getResources().getColor(R.color.window_background_color));
            if (isDefaultTheme) {
                this.mysoundLayout.setBackground(getResources().getDrawable(R.drawable.rounded_ripple));
            }
        }
        if (hasMysound) {
            this.mysoundTitle = (TextView) findViewById(R.id.mysound_title_id);
            this.mysoundLayout.setOnClickListener(new MySoundClickListener(this));
            if (isRtl() && this.mysoundTitle != null) {
                this.mysoundTitle.setGravity(5);
            }
        } else {
            this.mysoundLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fixed square for each non-custom preset: 0 to 40 (row 4, column 4), 1 to 42 (row 4, column
     * 6), 2 to 4 (row 0, column 4), 3 to 56 (row 6, column 2), 4 to 36 (row 4, column 0). Other
     * indices log and fall back to 40.
     */
    private int presetIndexToSquarePos(int index) {
        switch (index) {
            case 0:
                return 40;
            case 1:
                return 42;
            case 2:
                return 4;
            case 3:
                return 56;
            case 4:
                return 36;
            default:
                Log.e("SAControlPanelActivity", "presetIndexToSquarePos() - unknown index");
                return 40;
        }
    }

    /**
     * The preset row opens SAControlPanelListActivity.
     */
    private void initPresetLayout() {
        presetSubText = (TextView) findViewById(R.id.preset_sub_text_id);
        presetLayout = (LinearLayout) findViewById(R.id.preset_layout_id);
        initPresetMainLayout();
        presetLayout.setOnClickListener(new PresetClickListener(this));
    }

    /**
     * Applies and stores the square, then turns the knobs to it with the knobs left enabled.
     */
    private void setSquareAndKnob(int position) {
        setSquarePosition(position);
        updateKnobDescriptions(position, true);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.collapsing_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.sound_quality_and_effects));
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_app_bar);
        collapsingToolbarLayout.setTitle(getResources().getString(R.string.sound_quality_and_effects));
    }

    /**
     * Writes the store only when the position changes; the field is updated every time.
     */
    final void saveCustomSquareIndex(int position) {
        if (customSquarePosition != position) {
            PreferencesManager.getInstance(getApplicationContext()).putInt(AudioPath.PREFIXES[audioPath] + "SA_CUSTOM_SQUARE_INDEX", position);
        }
        customSquarePosition = position;
    }

    final boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Thin wrapper; see applySquareEffect.
     */
    final void setSquarePosition(int position) {
        applySquareEffect(position);
    }

    /**
     * Right-to-left when the first character of the default locale's display name, written in that
     * locale's own language, is a right-to-left or Arabic letter.
     */
    final boolean isRtl() {
        return Character.getDirectionality(Locale.getDefault().getDisplayName().charAt(0)) ==
                Character.DIRECTIONALITY_RIGHT_TO_LEFT || Character.getDirectionality(Locale.getDefault().getDisplayName().charAt(0)) ==
                Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    /**
     * Accepts 0..80 only. Stores the position in the custom slot under preset 5 or the preset slot
     * otherwise, then sends it to the effect; an out-of-range value changes nothing.
     */
    private void applySquareEffect(int position) {
        if (position >= 0 && position <= 80) {
            if (AudioPath.DEBUG_EQ) {
                Log.d("SAControlPanelActivity", "position: " + position);
            }
            if (getEqualizerPresetIndex() == 5) {
                saveCustomSquareIndex(position);
            } else {
                saveSquareIndex(position);
            }
            effectManager.onEffectValueChanged(EffectEvent.EFFECT_SQUARE_CHANGED, position);
        } else {
            if (AudioPath.DEBUG_EQ) {
                Log.d("SAControlPanelActivity", "setSquareEffect() not applied because position value is out of bounds");
            }
        }
    }

    /**
     * Karaoke flag kept in preferences; a value above 0 lets the headphone monitoring row show.
     */
    private boolean isKaraokeInstalled() {
        return PreferencesManager.getInstance(appContext).getInt("SA_GLOBAL_EFFECT_KARAOKE_INSTALLED", 0) > 0;
    }

    /**
     * Sets the preset in EffectManager, stores it for the path and shows its name; aligning
     * square, knobs and bars is left to the caller.
     */
    final void applyPresetEffect(int presetIndex) {
        EffectManager.getInstance().setEqualizerPreset(presetIndex);
        setListIndex(presetIndex);
        setPresetSubText(presetIndex);
    }

    /**
     * Custom square for the current path, 40 if never saved; audioPath must be loaded first.
     */
    private void loadCustomSquareIndex() {
        customSquarePosition = PreferencesManager.getInstance(getApplicationContext()).getInt(AudioPath.PREFIXES[audioPath] + "SA_CUSTOM_SQUARE_INDEX", 40);
        Log.d("SAControlPanelActivity", "loadCustomSquareIndexFromPreference() mCustomSquarePosition : " + customSquarePosition);
    }

    /**
     * Custom tab for the path, written to the store only when it changes.
     */
    final void saveCustomTabIndex(int tabIndex) {
        if (selectedCustomTab != tabIndex) {
            PreferencesManager.getInstance(getApplicationContext()).putInt(AudioPath.PREFIXES[audioPath] + "SA_TAB_INDEX_CUSTOM", tabIndex);
        }
        selectedCustomTab = tabIndex;
    }

    private void loadCustomTabIndex() {
        selectedCustomTab = PreferencesManager.getInstance(getApplicationContext()).getInt(AudioPath.PREFIXES[audioPath] + "SA_TAB_INDEX_CUSTOM", 0);
        if (AudioPath.DEBUG) {
            Log.d("SAControlPanelActivity", "loadCustomTabIndexFromPreference() mSelectedCustomTab : " + selectedCustomTab);
        }
    }

    private void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    /**
     * Loads the path's preset (0 if none) and pushes it to EffectManager so both agree before the
     * UI redraws.
     */
    private void loadEqPresetIndex() {
        equalizerPresetIndex = PreferencesManager.getInstance(getApplicationContext()).getInt(AudioPath.PREFIXES[audioPath] + "SA_LIST_INDEX", 0);
        EffectManager.getInstance().setEqualizerPreset(equalizerPresetIndex);
        Log.d("SAControlPanelActivity", "loadEqualizerPresetIndexFromPreference() mEqualizerPresetIndex : " + equalizerPresetIndex);
    }

    /**
     * An out-of-range position is stored and kept as 40; an unchanged position writes nothing.
     */
    private void saveSquareIndex(int position) {
        if (squarePosition != position) {
            if (position < 0 || position > 80) {
                position = 40;
            }
            PreferencesManager.getInstance(getApplicationContext()).putInt(AudioPath.PREFIXES[audioPath] + "SA_SQUARE_INDEX", position);
        }
        squarePosition = position;
    }

    /**
     * Stored preset square for the path, reset to 40 when missing or outside 0..80.
     */
    private void loadSquareIndex() {
        squarePosition = PreferencesManager.getInstance(getApplicationContext()).getInt(AudioPath.PREFIXES[audioPath] + "SA_SQUARE_INDEX", 40);
        if (squarePosition < 0 || squarePosition > 80) {
            squarePosition = 40;
        }
        Log.d("SAControlPanelActivity", "loadSquareIndexFromPreference() mSquarePosition : " + squarePosition);
    }

    /**
     * Name from R.array.array_list at the preset index, so the index must lie inside that array.
     */
    private void setPresetSubText(int presetIndex) {
        String[] modeArray = getResources().getStringArray(R.array.array_list);
        if (presetSubText != null) {
            presetSubText.setText(modeArray[presetIndex]);
        }
    }

    /**
     * Game mode for the path, 1 when unset; a 1 is written back, so an unset key becomes stored.
     */
    private int getDolbyGameMode() {
        PreferencesManager preferenceStore = PreferencesManager.getInstance(appContext);
        String strDolbyGameMode = AudioPath.PREFIXES[audioPath] + "SA_GLOBAL_EFFECT_DOLBY_GAME_MODE_SWITCH_PREFERENCE";
        int dolbyGameValue = preferenceStore.getInt(strDolbyGameMode, 1);
        if (dolbyGameValue == 1) {
            preferenceStore.putInt(strDolbyGameMode, 1);
        }
        return dolbyGameValue;
    }

    /**
     * Knobs follow the position; on preset 5 tab 1 the stored curve drives the EQ, so they are
     * drawn but disabled.
     */
    final void updateKnobs(int position) {
        if (!eqKnobType)
            return;
        if (getEqualizerPresetIndex() != 5 || getSelectedCustomTab() != 1) {
            updateKnobDescriptions(position, true);
        } else {
            updateKnobDescriptions(position, false);
        }
    }

    /**
     * Monitoring counts as on when either the Global or the System setting holds 1;
     * setHeadphoneMonitoring writes both.
     */
    private int getGlobalHeadphoneMonitoring() {
        return Settings.Global.getInt(appContext.getContentResolver(), "headphone_monitoring", 0);
    }

    final void saveDolbyGameMode(int dolbyGame) {
        PreferencesManager preferenceStore = PreferencesManager.getInstance(appContext);
        String strDolbyGameMode = AudioPath.PREFIXES[this.audioPath] + "SA_GLOBAL_EFFECT_DOLBY_GAME_MODE_SWITCH_PREFERENCE";
        preferenceStore.putInt(strDolbyGameMode, dolbyGame);
    }

    private int getSystemHeadphoneMonitoring() {
        return Settings.System.getInt(appContext.getContentResolver(), "headphone_monitoring", 0);
    }

    final void setHeadphoneMonitoring(int i) {
        Settings.Global.putInt(appContext.getContentResolver(), "headphone_monitoring", i);
        Settings.System.putInt(appContext.getContentResolver(), "headphone_monitoring", i);
    }

    /**
     * Registers only for user 0 when not locked, the same guard unregisterReceivers uses. The
     * stream-device receiver is added only while receiver_working is 0, after the path has been
     * updated here.
     */
    private void registerReceivers() {
        IntentFilter filter;
        if (userId != 0 || deviceLocked) {
            return;
        }
        if (PreferencesManager.getInstance(getApplicationContext()).getInt("receiver_working", 0) == 0) {
            Log.d("SAControlPanelActivity", "Receiver is not up yet");
            AudioPathManager.getInstance().updateAudioPath();
            streamDevicesReceiver = null;
            streamDevicesReceiver = new StreamDevicesReceiver(this);
            filter = new IntentFilter();
            filter.addAction("android.media.STREAM_DEVICES_CHANGED_ACTION");
            registerReceiver(streamDevicesReceiver, filter);
        }
        // The refresh receiver is added once per resume; onPause unregisters it and clears the
        // field.
        if (uiRefreshReceiver == null) {
            filter = new IntentFilter();
            filter.addAction("internal_SA_UI_refresh");
            if (supportsEffectSessions) {
                filter.addAction(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
                filter.addAction(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
            }
            uiRefreshReceiver = new UiRefreshReceiver(this);
            registerReceiver(uiRefreshReceiver, filter);
        }
        // The Bluetooth active-device receiver is made anew on each call; onPause unregisters it.
        a2dpReceiver = null;
        filter = new IntentFilter();
        filter.addAction("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED");
        a2dpReceiver = new A2dpDeviceReceiver(this);
        registerReceiver(a2dpReceiver, filter);
        // A desktop-mode change since the last check rebuilds knobs and bars with the other images
        // and sizes, before refreshUi draws their values.
        if (usesDeviceState) {
            boolean desktopEnabled = RestrictModeUtil.isDexMode();
            if (desktopMode != desktopEnabled) {
                desktopMode = desktopEnabled;
                initKnobs();
                initEqualizerBars();
            }
        }
        // Watches the k2hd_effect system setting so a UHQ change made elsewhere redraws the
        // switch.
        if (hasUhqUpscaler) {
            if (this.settingsObserver == null) {
                this.settingsObserver = new UhqSettingObserver(this, new Handler());
            }
            ContentResolver contentResolver = appContext.getContentResolver();
            contentResolver.registerContentObserver(Settings.System.getUriFor("k2hd_effect"), false, this.settingsObserver);
        }
    }

    /**
     * Writes no preferences: in logging builds it records the features flagged as used and the
     * name of presets 0 to 5. Runs on back, Home/Up and user leave.
     */
    private void savePreferences() {
        if (AudioPath.DEBUG) {
            Log.d("SAControlPanelActivity", "*****saveSoundAlivePreference()*****");
        }
        if (BuildFlags.LOGGING_ENABLED) {
            if (this.loggingPreset) {
                FeatureLogger.insertLog(appContext, "SDAL", "PRESET");
            }
            if (this.loggingBassTreble) {
                FeatureLogger.insertLog(appContext, "SDAL", "BASS_TREBLE");
            }
            if (this.loggingInstrumentVocal) {
                FeatureLogger.insertLog(appContext, "SDAL", "INSTRUMENT_VOCAL");
            }
            if (this.loggingEq) {
                BuildFlags.insertFeatureLog(appContext, "SA03");
            }

            String[] modeArray = getResources().getStringArray(R.array.array_list);
            int equalizerPresetIndex_int = getEqualizerPresetIndex();
            if (equalizerPresetIndex_int >= 0 && equalizerPresetIndex_int <= 5) {
                FeatureLogger.insertLog(appContext, "SA01", modeArray[equalizerPresetIndex_int]);
            }
        }
    }

    /**
     * Rounds the preset group in the window background color; the rounded drawable is set only
     * under the default theme.
     */
    private void initPresetMainLayout() {
        presetMainLayout = (LinearLayout) findViewById(R.id.preset_main_layout);
        if (presetMainLayout != null) {
            SemView.semSetRoundedCorners(presetMainLayout, 15);
            SemView.semSetRoundedCornerColor(presetMainLayout, 15, getResources().getColor(R.color.window_background_color));
            if (isDefaultTheme) {
                presetMainLayout.setBackground(getResources().getDrawable(R.drawable.rounded));
            }
        }
    }

    /**
     * Unregisters each receiver and the observer that is held and clears its field, so a second
     * call does nothing.
     */
    private void unregisterReceivers() {
        if (userId != 0 || deviceLocked) {
            return;
        }
        if (streamDevicesReceiver != null) {
            unregisterReceiver(streamDevicesReceiver);
            streamDevicesReceiver = null;
        }
        if (uiRefreshReceiver != null) {
            unregisterReceiver(uiRefreshReceiver);
            uiRefreshReceiver = null;
        }
        if (a2dpReceiver != null) {
            unregisterReceiver(a2dpReceiver);
            a2dpReceiver = null;
        }
        if (hasUhqUpscaler) {
            if (settingsObserver != null) {
                ContentResolver contentResolver = appContext.getContentResolver();
                contentResolver.unregisterContentObserver(settingsObserver);
                settingsObserver = null;
            }
        }
    }

    private void loadAudioPath() {
        audioPath = AudioPathManager.getInstance().getAudioPath();
    }

    /**
     * Gives the dolby switch the height of the dolby text container unless the forced density is
     * above the default; run from posted runnables so the height is already measured.
     */
    final void updateDolbyHeight() {
        if (!hasDolby) {
            return;
        }
        if (currentDensity > defaultDensity) {
            return;
        }
        dolbyTextContainer = (LinearLayout) findViewById(R.id.dolby_text_container);
        if (dolbyTextContainer != null) {
            int height = dolbyTextContainer.getHeight();
            dolbySwitch.setHeight(height);
        }
    }

    /**
     * Without the game feature the game row and its divider go and the dolby row becomes fully
     * rounded. Other users see the row disabled; user 0 gets the stored mode checked before the
     * listeners are attached, so no callback fires.
     */
    private void initDolbyGame() {
        if (!hasDolbyGame) {
            dolbyGameLayout.setVisibility(View.GONE);
            Log.d("SAControlPanelActivity", "Game switch set to gone");
            findViewById(R.id.list_divider_dolby).setVisibility(View.GONE);
            dolbyLayout = (RelativeLayout) findViewById(R.id.dolby_layout);
            dolbyLayout.setBackground(getDrawable(R.drawable.rounded_ripple));
        } else {
            if (userId != 0) {
                dolbyGameLayout.setEnabled(false);
            } else {
                dolbyGameSwitch.setChecked(getDolbyGameMode() == 1);
                dolbyGameLayout.setOnClickListener(new DolbyGameLayoutClickListener(this));
                dolbyGameSwitch.setOnCheckedChangeListener(new DolbyGameSwitchListener(this));
            }
        }
    }

    /**
     * One enable rule for all controls: user 0, not locked and not DSD. Disabled controls are
     * dimmed to 0.4 and the knobs lose their listeners.
     */
    public void updateEnabledStates() {
        int i;
        boolean enable = userId == 0 && !deviceLocked && !isDsdSource;
        presetLayout.setEnabled(enable);
        presetLayout.setAlpha(enable ? 1.0f : 0.4f);
        if (eqKnobType) {
            knobLayout.setEnabled(enable);
            knobButton1.setEnabled(enable);
            knobButton2.setEnabled(enable);
            knobButton1.setTouchEnabled(enable);
            knobButton2.setTouchEnabled(enable);
            knobButton1.setKnobListener(enable ? knobListener1 : null);
            knobButton2.setKnobListener(enable ? knobListener2 : null);
            for (i = 0; i < 9; i++) {
                // Bars are looked up again from the band views before they are enabled or
                // disabled.
                eqSeekBars[i] = (SeekBar) eqBandViews[i].findViewById(R.id.equalizer_seekbar_id);
                eqSeekBars[i].setEnabled(enable);
            }
            // Thumb tint under the default theme only; null clears it for disabled bars.
            if (isDefaultTheme) {
                if (enable) {
                    for (i = 0; i < 9; i++) {
                        eqSeekBars[i].setThumbTintList(getResources().getColorStateList(R.color.equalizer_bar_thumb_color, getTheme()));
                    }
                } else {
                    for (i = 0; i < 9; i++) {
                        eqSeekBars[i].setThumbTintList(null);
                    }
                }
            }
        }
        updateAllEnableStates();
        if (hasMysound) {
            // The sound-assistant row is hidden rather than dimmed.
            mysoundLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The path is loaded first because each later key carries its prefix. Other users and locked
     * mode keep whatever values are already held.
     */
    public void loadPreferences() {
        if (userId == 0 && !deviceLocked) {
            loadAudioPath();
            loadEqPresetIndex();
            loadSquareIndex();
            loadCustomSquareIndex();
            loadCustomTabIndex();
        }
    }

    /**
     * A failure to start is logged and otherwise ignored.
     */
    public void launchSoundAssistant() {
        Log.d("SAControlPanelActivity", "runSoundAssistant()");
        soundAssistantRunning = false;
        try {
            Intent launchIntent = new Intent("com.sec.hearingadjust.launch");
            appContext.startActivity(launchIntent);
        } catch (Exception e) {
            Log.e("SAControlPanelActivity", "Error while launching SoundAssistant:" + e);
        }
    }

    public boolean toggleEffect(int effect, boolean on) {
        return AudioEffectHelper.toggleEffect(getApplicationContext(), effect, on);
    }

    /**
     * Applies the chosen preset, then aligns square, knobs and bars with it: a fixed preset stores
     * and sends its square; custom on tab 0 resends the custom square; custom on tab 1 disables
     * the knobs and sends the stored curve to effect and bars.
     */
    public void onPresetSelected(int presetIndex) {
        applyPresetEffect(presetIndex);
        int presetIndex_local = getEqualizerPresetIndex();
        int selectedCustomTab_local = getSelectedCustomTab();
        if (presetIndex_local != 5) {
            int square_pos = presetIndexToSquarePos(presetIndex);
            saveSquareIndex(square_pos);
            setSquareAndKnob(square_pos);
            setUiEq(getCurrentEqArray());
        } else if (selectedCustomTab_local == 0) {
            setSquareAndKnob(getCustomSquarePosition());
            setUiEq(getCurrentEqArray());
        } else if (selectedCustomTab_local == 1) {
            updateKnobDescriptions(getCustomSquarePosition(), false);
            setAllAboutEQ(getEqArrayFromPreference(audioPath));
        }
        if (BuildFlags.LOGGING_ENABLED) {
            loggingPreset = true;
        }
    }

    /**
     * Stores under the path AudioPathManager reports now, which can differ from audioPath until
     * loadPreferences runs again; writes only on change.
     */
    public void setListIndex(int presetIndex) {
        if (equalizerPresetIndex != presetIndex) {
            int audioPath = AudioPathManager.getInstance().getAudioPath();
            PreferencesManager.getInstance(getApplicationContext()).putInt(AudioPath.PREFIXES[audioPath] + "SA_LIST_INDEX", presetIndex);
        }
        equalizerPresetIndex = presetIndex;
    }

    /**
     * Redraws everything from the loaded state; the tab comes from the stored page and is set
     * without animation.
     */
    public void refreshUi() {
        updatePresetText();
        updateKnobPosition();
        configureUiEq();
        refreshSwitchStates();
        updateHeadphoneMonitoring();
        int selectedTab = PreferencesManager.getInstance(getApplicationContext()).getInt("SA_TAB_CURRENT_PAGE", 0);
        setTab(selectedTab, false);
    }

    /**
     * Concert hall is shown unchecked while dolbyActive or for a DSD source; otherwise it is
     * checked when its stored state (effect 4) is 1.
     */
    public void updateConcertHallSwitch() {
        if (userId != 0) {
            return;
        }
        if (!hasConcertHall) {
            return;
        }
        if (dolbyActive) {
            concertHallSwitch.setChecked(false);
        } else {
            int ret = 0;
            Log.d("SAControlPanelActivity", "UIConfigAll_CONCERT_HALL... ret = SAControlPanelAttributes.EFFECT_OFF = " + ret);
            if (!isDsdSource) {
                ret = AudioPathHelper.getEffectStateFromPreference(appContext, 4);
                Log.d("SAControlPanelActivity", "UIConfigAll_CONCERT_HALL... ret = SAPathManager.getEffectStateFromPreference = " + ret);
            }
            if (ret == 1) {
                Log.d("SAControlPanelActivity", "UIConfigAll_CONCERT_HALL... mSwitchConcertHall.setChecked(true)");
                concertHallSwitch.setChecked(true);
            } else {
                Log.d("SAControlPanelActivity", "UIConfigAll_CONCERT_HALL... mSwitchConcertHall.setChecked(false)");
                concertHallSwitch.setChecked(false);
            }
        }
    }

    /**
     * The stored dolby value is 5 for off and a DSD source counts as 5. Any other value checks the
     * switch and is passed to setDolbyLevel as the level.
     */
    public void updateDolbySwitch() {
        if (userId != 0 || deviceLocked) {
            return;
        }
        if (!hasDolby) {
            return;
        }
        int modeValue;
        if (!isDsdSource) {
            modeValue = AudioPathHelper.getEffectStateFromPreference(appContext, 5);
        } else {
            modeValue = 5;
        }
        if (modeValue != 5) {
            dolbySwitch.setChecked(true);
        } else {
            dolbySwitch.setChecked(false);
        }
        // DolbyGameSwitchListener has no redraw guard, so this setChecked also stores and applies
        // the mode when it changes the switch.
        if (hasDolbyGame) {
            dolbyGameSwitch.setChecked(getDolbyGameMode() == 1);
        }
        setDolbyLevel(modeValue);
    }

    /**
     * Surround (effect 1) is checked only when stored as 1; a DSD source shows it off.
     */
    public void updateSurroundSwitch() {
        if (userId != 0) {
            return;
        }
        if (hasDolby) {
            return;
        }
        int modeValue = 0;
        if (!isDsdSource) {
            modeValue = AudioPathHelper.getEffectStateFromPreference(appContext, 1);
        }
        if (modeValue == 1) {
            surroundSwitch.setChecked(true);
        } else {
            surroundSwitch.setChecked(false);
        }
    }

    /**
     * Records feature use on the way out.
     */
    @Override
    public void onBackPressed() {
        if (AudioPath.DEBUG) {
            Log.d("SAControlPanelActivity", "*****onBackPressed()*****");
        }
        super.onBackPressed();
        savePreferences();
        finish();
    }

    /**
     * Rebuilds the screen in place: theme, density and content view are read again, then every
     * section is wired and redrawn as in onCreate and onResume.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        try {
            isDefaultTheme = Settings.System.getString(getContentResolver(), "current_sec_active_themepackage") == null;
        } catch (SecurityException | IllegalStateException e) {
            Log.e("SAControlPanelActivity", "Can't get the value of theme", e);
        }
        if (!isDefaultTheme) {
            setTheme(R.style.FullScreenCustom);
        }
        readDisplayDensity();
        // New views replace the old ones, so every init method must run again below.
        setContentView(currentDensity > defaultDensity ? R.layout.main_layout_zoom : R.layout.main_layout);
        loadPreferences();
        initToolbar();
        initLayouts();
        updateEnabledStates();
        refreshUi();
        updateUhqDivider();
        logDownloadButton();
        // The dolby switch height and UHQ divider are set after 10 ms, once the new views have a
        // size.
        new Handler().postDelayed(new ConfigurationUpdateRunnable(this), 10L);
    }

    /**
     * Keeps one panel alive, relaunches itself with the display-panel action when started without
     * an action, then builds the screen; receivers and stored values come later in onResume.
     */
    @Override
    @SuppressLint({"NewApi", "ResourceAsColor"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activeInstance != null) {
            activeInstance.finish();
            activeInstance = null;
        }
        activeInstance = this;
        mIntent = getIntent();
        if (FeatureFlags.supportsHunControl()) {
            new HunControlReceiver().dismissPopUp(this);
        }
        // Relaunching with an action lets the same check in onResume pass.
        if (getIntent().getAction() == null) {
            if (AudioPath.DEBUG)
                Log.e("SAControlPanelActivity", "onCreate() intent action is null");
            startActivity(new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL).setClass(this, SAControlPanelActivity.class));
            finish();
            return;
        }
        userId = UserHandle.myUserId();
        if (AudioPath.DEBUG) {
            Log.d("SAControlPanelActivity", "*****onCreate()***** : " + this.userId);
        }
        String callingPackageName = getCallingPackage();
        // In logging builds the calling package decides the label of the SA40 feature log.
        if (callingPackageName != null) {
            Log.d("SAControlPanelActivity", "mCallingPackageName = " + callingPackageName);
            if (BuildFlags.LOGGING_ENABLED) {
                String from = getIntent().getStringExtra("where");
                if ("com.sec.android.app.music".equals(callingPackageName) ||
                        "com.samsung.android.app.music.chn".equals(callingPackageName)) {
                    FeatureLogger.insertLog(this, "SA40", from);
                } else {
                    if ("com.android.settings".equals(callingPackageName)) {
                        int configuration = getResources().getConfiguration().orientation;
                        FeatureLogger.insertLog(this, "SA40", "Settings");
                    } else if ("com.google.android.music".equals(callingPackageName)) {
                        FeatureLogger.insertLog(this, "SA40", "Google Play music");
                    }
                }
            }
        }
        try {
            // A null theme package setting means the default theme.
            isDefaultTheme = Settings.System.getString(getContentResolver(), "current_sec_active_themepackage") == null;
        } catch (SecurityException | IllegalStateException e) {
            Log.e("SAControlPanelActivity", "Can't get the value of theme", e);
        }
        if (!isDefaultTheme) {
            setTheme(R.style.FullScreenCustom);
        }
        SAControlPanelActivity.appContext = this;
        // Toasts use this light-themed context.
        this.themedContext = new ContextThemeWrapper(appContext, android.R.style.Theme_DeviceDefault_Light);
        this.effectManager = SoundAliveManager.getInstance(appContext);
        if (BuildFlags.LOGGING_ENABLED) {
            initFeatureLogger(savedInstanceState);
        }
        SamsungAnalyticsManager.getInstance();
        SamsungAnalyticsManager.getInstance().sendScreenLog("407");
        initSelectedTab(savedInstanceState);
        readDisplayDensity();
        setContentView(currentDensity > defaultDensity ? R.layout.main_layout_zoom : R.layout.main_layout);
        initToolbar();
        // Desktop mode is read before initLayouts so knob images and sizes match it.
        if (usesDeviceState) {
            desktopMode = RestrictModeUtil.isDexMode();
        }
        initLayouts();
        PreferencesManager preferenceStore = PreferencesManager.getInstance(getApplicationContext());
        // While boot_completed is 0 it is set to 1, and the UHQ divider, effect states and audio
        // path are brought up to date.
        if (preferenceStore.getInt("boot_completed", 0) == 0) {
            preferenceStore.putInt("boot_completed", 1);
            updateUhqDivider();
            if (this.effectManager != null) {
                EffectManager.getInstance().updateEffectsState();
            }
            AudioPathManager.getInstance().updateAudioPath();
        }

    }

    @Override
    protected void onDestroy() {
        if (AudioPath.DEBUG) {
            Log.d("SAControlPanelActivity", "*****onDestroy()*****");
        }
        // Another instance may already have replaced this one.
        if (activeInstance == this) {
            activeInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 82 is KeyEvent.KEYCODE_MENU; the press is consumed so no menu opens.
        if (82 == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Re-lays the knob card and bar margins for the new window mode.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        updateEffectLayoutForMode(isInMultiWindowMode);
        updateEqMargins(isInMultiWindowMode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (AudioPath.DEBUG) {
            Log.d("SAControlPanelActivity", "*****onOptionsItemSelected()*****");
        }
        int itemId = item.getItemId();
        // Only Home/Up is handled here: feature logs, then finish.
        if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        savePreferences();
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        if (AudioPath.DEBUG) {
            Log.d("SAControlPanelActivity", "*****onPause()*****");
        }
        // Cleared before unregistering so setDolbyLevel stops toasting.
        resumed = false;
        unregisterReceivers();
        super.onPause();
    }

    /**
     * Order matters: lock and DSD state are read first, then receivers, preferences for the
     * current path, enable states and the redraw.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // deviceLocked comes from isDexMode here and gates receivers, preference loading and
        // enabling until the next resume.
        deviceLocked = RestrictModeUtil.isDexMode();
        if (getIntent().getAction() == null) {
            if (AudioPath.DEBUG) {
                Log.e("SAControlPanelActivity", "onResume() intent action is null");
            }
            startActivity(new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL).setClass(this, SAControlPanelActivity.class));
            finish();
            return;
        }
        resumed = true;
        if (AudioPath.DEBUG) {
            Log.d("SAControlPanelActivity", "*****onResume()*****");
        }
        if (this.effectManager == null) {
            Log.e("SAControlPanelActivity", "Re-instantiate EffectManager");
            this.effectManager = SoundAliveManager.getInstance(this);
        }
        // On path 6 with a supported upscaler the stored UHQ mode is sent to the effect again; the
        // refresh broadcast reaches registered receivers only.
        if (hasUhqUpscaler && userId == 0 && !deviceLocked) {
            int a2dpOutputDevice = AudioPathManager.getInstance().getAudioPath();
            if (EffectManager.getInstance().isUHQUpscalerSupported()
                    && a2dpOutputDevice == 6) {
                Log.d("SAControlPanelActivity", "AudioPath is usb headset so configuring uhq Settings again");
                int uhqUpscalerMode = AudioPathHelper.getEffectStateFromPreference(appContext, 0);
                this.effectManager.setEffect(0, uhqUpscalerMode);
            }
            Intent intent = new Intent("com.sec.android.app.soundalive.uhq_tile_refresh");
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            appContext.sendBroadcast(intent);
            UhqUpscaler.getInstance().getMode(AudioPathManager.getInstance().getAudioPath());
        }
        updateUhqDivider();
        // DSD state is read directly here; checkDsdSource would only react to a change.
        if (supportsEffectSessions) {
            this.isDsdSource = EffectManager.getInstance().isUnsupportedFormatPlaying();
            if (this.isDsdSource) {
                Toast.makeText(themedContext, R.string.sound_effect_not_supported_by_dsd_source, Toast.LENGTH_LONG).show();
            }
        }
        initVibrator();
        registerReceivers();
        loadPreferences();
        updateEnabledStates();
        refreshUi();
        logDownloadButton();
        initDolbyGameDefault();
        Log.v("SAControlPanelActivity", "****************onResume end*******************");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (AudioPath.DEBUG) {
            Log.d("SAControlPanelActivity", "*****onSaveInstanceState()*****");
        }
        // Tab index and logging flags survive recreation; initSelectedTab and initFeatureLogger
        // read them back.
        outState.putInt("CURRENT_SELECTED_TAB", getSelectedTab());
        if (BuildFlags.LOGGING_ENABLED) {
            outState.putBoolean("LOGGING_FEATURE_PRESET", this.loggingPreset);
            outState.putBoolean("LOGGING_FEATURE_BASS_TREBLE", this.loggingBassTreble);
            outState.putBoolean("LOGGING_FEATURE_INSTRUMENT_VOCAL", this.loggingInstrumentVocal);
            outState.putBoolean("LOGGING_FEATURE_EQ", this.loggingEq);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        if (AudioPath.DEBUG) {
            Log.d("SAControlPanelActivity", "*****onStop()*****");
        }
        super.onStop();
    }

    /**
     * Leaving through Home still records feature use.
     */
    @Override
    protected void onUserLeaveHint() {
        if (AudioPath.DEBUG) {
            Log.d("SAControlPanelActivity", "*****onUserLeaveHint()*****");
        }
        super.onUserLeaveHint();
        savePreferences();
    }

    /**
     * Tube amp (effect 2) is shown unchecked while dolbyActive or for a DSD source, else checked
     * when stored as 1.
     */
    public void updateTubeAmpSwitch() {
        if (userId != 0) {
            return;
        }
        if (!hasTubeAmp) {
            return;
        }
        if (dolbyActive) {
            tubeAmpSwitch.setChecked(false);
            return;
        }
        int modeValue = 0;
        if (!isDsdSource) {
            modeValue = AudioPathHelper.getEffectStateFromPreference(appContext, 2);
        }
        if (modeValue == 1) {
            tubeAmpSwitch.setChecked(true);
        } else {
            tubeAmpSwitch.setChecked(false);
        }
    }

    /**
     * Draws the UHQ switch from the upscaler's setting effect; a DSD source uses the path's off
     * value. On path 6 the hidden switch is left alone. With UHQ_MODE_1_AS_OFF mode 1 also reads
     * as off. The counter keeps the listener quiet even when called from A2dpDeviceReceiver or the
     * settings observer.
     */
    public void updateUhqSwitch() {
        if (userId != 0 || deviceLocked) {
            return;
        }
        if (!hasUhqUpscaler) {
            return;
        }
        int modeValue = AudioPath.UHQ_OFF[this.audioPath];
        if (!isDsdSource) {
            modeValue = UhqUpscaler.getInstance().getSettingsEffect();
        }
        if (!usbHeadset) {
            redrawingSwitches++;
            if (FeatureFlags.UHQ_MODE_1_AS_OFF) {
                uhqSwitch.setChecked(!(modeValue == AudioPath.UHQ_MODE_1[audioPath]
                        || modeValue == AudioPath.UHQ_OFF[audioPath]));
            } else {
                uhqSwitch.setChecked(modeValue != AudioPath.UHQ_OFF[audioPath]);
            }
            redrawingSwitches--;
        }
        // The level text exists only with a level choice.
        if (uhqSwitchEnabled) {
            updateUhqSummary(modeValue);
        }
    }

    /**
     * The monitoring row shows only on path 1 or 6 with the karaoke flag set. The UHQ row above
     * gets a square ripple while it shows, and the lower-rounded one when it hides and the UHQ row
     * ends the group.
     */
    public void updateHeadphoneMonitoring() {
        if (!hasHeadphoneMonitoring) {
            return;
        }
        boolean bool = isKaraokeInstalled();
        if ((audioPath == 1 || audioPath == 6) && bool) {
            Log.d("SAControlPanelActivity", "make HeadphoneMonitoring visible");
            headphoneMonitoringLayout.setVisibility(View.VISIBLE);
            headphoneMonitoringSwitch.setChecked(getGlobalHeadphoneMonitoring() == 1 || getSystemHeadphoneMonitoring() == 1);
            if (uhqUpscalerLayout != null) {
                uhqUpscalerLayout.setBackgroundResource(R.drawable.rectangular_ripple);
            }
        } else {
            Log.d("SAControlPanelActivity", "make HeadphoneMonitoring gone");
            headphoneMonitoringLayout.setVisibility(View.GONE);
            if (uhqUpscalerLayout != null && !hasConcertHall && !hasTubeAmp) {
                uhqUpscalerLayout.setBackgroundResource(R.drawable.lower_rounded_ripple);
            }
        }
        initPresetMainLayout();
    }

    /**
     * Concert hall (effect 4) is usable only when available, for user 0, not DSD and not while
     * dolbyActive; otherwise row and switch are disabled and texts dimmed to 0.4.
     */
    public void updateConcertHallState() {
        if (!hasConcertHall) {
            return;
        }
        boolean enabled = AudioEffectHelper.isEffectAvailable(4);
        if (enabled && userId == 0 && !isDsdSource && !dolbyActive) {
            concertHallLayout.setEnabled(true);
            concertHallText.setAlpha(1.0f);
            concertHallSummaryText.setAlpha(1.0f);
            concertHallSwitch.setEnabled(true);
        } else {
            concertHallLayout.setEnabled(false);
            concertHallSwitch.setEnabled(false);
            concertHallText.setAlpha(0.4f);
            concertHallSummaryText.setAlpha(0.4f);
        }
    }

    /**
     * Dolby (effect 5) is usable when available, for user 0 and not DSD.
     */
    public void updateDolbyState() {
        if (!hasDolby) {
            return;
        }
        boolean enabled = AudioEffectHelper.isEffectAvailable(5);
        if (enabled && userId == 0 && !isDsdSource) {
            dolbyLayout.setEnabled(true);
            dolbySwitch.setEnabled(true);
            dolbyText.setAlpha(1.0f);
            dolbySummaryText.setAlpha(1.0f);
        } else {
            dolbyLayout.setEnabled(false);
            dolbySwitch.setEnabled(false);
            dolbyText.setAlpha(0.4f);
            dolbySummaryText.setAlpha(0.4f);
        }
    }

    /**
     * Surround (effect 1) exists only without dolby and follows the same rule as dolby.
     */
    public void updateSurroundState() {
        if (hasDolby) {
            return;
        }
        boolean enabled = AudioEffectHelper.isEffectAvailable(1);
        if (enabled && userId == 0 && !isDsdSource) {
            surroundLayout.setEnabled(true);
            surroundText.setAlpha(1.0f);
            surroundSummaryText.setAlpha(1.0f);
            surroundSwitch.setEnabled(true);
        } else {
            surroundLayout.setEnabled(false);
            surroundSwitch.setEnabled(false);
            surroundText.setAlpha(.4f);
            surroundSummaryText.setAlpha(.4f);
        }
    }

    /**
     * Tube amp (effect 2) follows the concert hall rule, including being blocked while
     * dolbyActive.
     */
    public void updateTubeAmpState() {
        if (!hasTubeAmp) {
            return;
        }
        boolean enabled = AudioEffectHelper.isEffectAvailable(2);
        if (enabled && userId == 0 && !isDsdSource && !dolbyActive) {
            tubeAmpLayout.setEnabled(true);
            tubeAmpText.setAlpha(1.0f);
            tubeAmpSummaryText.setAlpha(1.0f);
            tubeAmpSwitch.setEnabled(true);
        } else {
            tubeAmpLayout.setEnabled(false);
            tubeAmpSwitch.setEnabled(false);
            tubeAmpText.setAlpha(0.4f);
            tubeAmpSummaryText.setAlpha(0.4f);
        }
    }

    /**
     * UHQ (effect 0): on an available path for user 0 the row stays enabled, but the switch is
     * disabled and the texts dimmed when the upscaler is unsupported.
     */
    public void updateUhqState() {
        if (!hasUhqUpscaler) {
            return;
        }
        boolean enabled = AudioEffectHelper.isEffectAvailable(0);
        if (enabled && userId == 0 && !isDsdSource) {
            uhqUpscalerLayout.setEnabled(true);
            uhqTextView.setAlpha(1.0f);
            uhqSummaryText.setAlpha(1.0f);
            if (EffectManager.getInstance().isUHQUpscalerSupported()) {
                uhqSwitch.setEnabled(true);
                uhqSummaryText.setAlpha(1.0f);
                uhqTextView.setAlpha(1.0f);
            } else {
                uhqSwitch.setEnabled(false);
                uhqSummaryText.setAlpha(0.4f);
                uhqTextView.setAlpha(0.4f);
            }
        } else {
            uhqUpscalerLayout.setEnabled(false);
            uhqSwitch.setEnabled(false);
            uhqSummaryText.setAlpha(0.4f);
            uhqTextView.setAlpha(0.4f);
        }
    }

    /** A change to the bars makes the custom equalizer (preset 5, tab 1) the current one. */
    final void switchToUserEq() {
        if (getEqualizerPresetIndex() != 5 || getSelectedCustomTab() != 1) {
            // The bars still show the previous curve, which is stored as the user curve before the
            // preset changes, so the custom curve starts from what is on screen.
            saveEqArray(getUiEqArray());
            applyPresetEffect(5);
            saveCustomTabIndex(1);
            // Preset 5 on tab 1 now holds, so the knobs are redrawn disabled.
            updateKnobs(getCustomSquarePosition());
        }
    }

    /** The stored on/off state of an effect on the current path. */
    final boolean isEffectStoredOn(int effect) {
        int state = AudioPathHelper.getEffectStateFromPreference(appContext, effect);
        // UHQ is on unless it equals the path's off value, dolby unless it is 5, and any other
        // effect only when it is 1.
        return effect == 0 ? state != AudioPath.UHQ_OFF[audioPath] : effect == 5 ? state != 5 : state == 1;
    }

    /**
     * Flips between tab 0 and 1 with animation, ignoring clicks while a slide runs.
     */
    static class TabClickListener implements View.OnClickListener {
        private final SAControlPanelActivity activity;

        TabClickListener(SAControlPanelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            if (!activity.tabAnimating) {
                activity.setTab(activity.getSelectedTab() == 0 ? 1 : 0, true);
            }
        }
    }

    /** The bars sit in a horizontal scroller, which must not take their drags. */
    static class EqSeekBarTouchListener implements View.OnTouchListener {
        EqSeekBarTouchListener(SAControlPanelActivity activity) {
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getActionMasked();
            // Holds the parent scroller off during a drag and releases it on up or cancel;
            // returning false leaves the touch to the bar.
            view.getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
            return false;
        }
    }

    static class LayoutFocusChangeListener implements View.OnFocusChangeListener {
        LayoutFocusChangeListener(SAControlPanelActivity activity) {
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
        }
    }

    /** Center or Enter on a row toggles it. */
    static class EffectLayoutKeyListener implements View.OnKeyListener {
        EffectLayoutKeyListener(SAControlPanelActivity activity) {
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Consumes both down and up of Center or Enter but clicks only on up, so one press
            // gives one click.
            if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                view.performClick();
            }
            return true;
        }
    }

    /** A bar moved with the keys sets its band in the custom equalizer. */
    static class EqSeekBarKeyListener implements View.OnKeyListener {
        private final SAControlPanelActivity activity;

        EqSeekBarKeyListener(SAControlPanelActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only D-pad up, down, left and right from a non-gamepad, on release; the bar's level
            // at that moment is applied. Returning false lets the bar handle the key itself.
            if (event.getAction() == KeyEvent.ACTION_UP && KeyEvent.isGamepadButton(keyCode) == false
                    && keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT) {
                int band = (Integer) view.getTag();
                int level = activity.getEqLevelFromUi(band);
                // Switching first stores the bars as the user curve; then this band is sent and
                // stored.
                activity.switchToUserEq();
                activity.setEffectEq(band, level);
                activity.saveEqLevel(band, level);
            }
            return false;
        }
    }

    /** Knob 1: bass (row 0) to treble (row 8) on the 9 x 9 square. */
    static class BassTrebleKnobListener implements KnobListener {
        private final SAControlPanelActivity activity;

        BassTrebleKnobListener(SAControlPanelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onValueChanged(int state, float angle) {
            // New row from knob 1, column kept: position 42 with knob 1 at 240 degrees in
            // left-to-right gives row 0, so 0 * 9 + 6 = 6.
            activity.onKnobTurned(activity.angleToPosition(angle, true) * 9 + activity.getKnobPositionValue() % 9);
            activity.loggingBassTreble = BuildFlags.LOGGING_ENABLED;
        }
    }

    /** Knob 2: instrument (column 0) to vocal (column 8) on the 9 x 9 square. */
    static class InstrumentVocalKnobListener implements KnobListener {
        private final SAControlPanelActivity activity;

        InstrumentVocalKnobListener(SAControlPanelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onValueChanged(int state, float angle) {
            // Row kept, new column from knob 2: position 42 with knob 2 at 0 degrees in
            // left-to-right gives 4 * 9 + 0 = 36.
            activity.onKnobTurned(activity.getKnobPositionValue() / 9 * 9 + activity.angleToPosition(angle, false));
            activity.loggingInstrumentVocal = BuildFlags.LOGGING_ENABLED;
        }
    }

    /** A knob makes the custom square (preset 5, tab 0) the current equalizer at that position. */
    final void onKnobTurned(int position) {
        // Switches to the custom preset first so applySquareEffect stores into the custom slot;
        // tab 0 makes the square the EQ source, and the bars then show that square's table row.
        if (getEqualizerPresetIndex() != 5) {
            applyPresetEffect(5);
        }
        saveCustomTabIndex(0);
        setSquarePosition(position);
        updateKnobs(position);
        setUiEq(getCurrentEqArray());
    }

    static class DolbyLayoutClickListener implements View.OnClickListener {
        private final SAControlPanelActivity activity;

        DolbyLayoutClickListener(SAControlPanelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // The dolby row opens the level list rather than toggling.
            activity.startActivity(new Intent(activity, DolbySettingsListActivity.class).putExtra("main_activity", 1));
        }
    }

    /**
     * Turns an effect on or off when the user changes the switch to differ from what is stored,
     * then shows the new state. A redraw only shows.
     */
    static class EffectSwitchListener implements CompoundButton.OnCheckedChangeListener {
        final SAControlPanelActivity activity;
        private final int effect;

        EffectSwitchListener(SAControlPanelActivity activity, int effect) {
            this.activity = activity;
            this.effect = effect;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ignores redraws and any setChecked that already matches the store; a real change
            // toggles the effect and redraws each switch from the store.
            if (activity.redrawingSwitches == 0 && isChecked != activity.isEffectStoredOn(effect)) {
                activity.toggleEffect(effect, isChecked);
                activity.refreshSwitchStates();
            }
        }
    }

    /** Clicking a row toggles its switch. */
    static class ToggleClickListener implements View.OnClickListener {
        private final Switch effectSwitch;

        ToggleClickListener(Switch effectSwitch) {
            this.effectSwitch = effectSwitch;
        }

        @Override
        public void onClick(View view) {
            // Flips the switch; its change listener does the work.
            effectSwitch.setChecked(!effectSwitch.isChecked());
        }
    }

    static class DolbySwitchListener extends EffectSwitchListener {
        DolbySwitchListener(SAControlPanelActivity activity) {
            super(activity, 5);
        }
    }

    static class SurroundLayoutClickListener extends ToggleClickListener {
        SurroundLayoutClickListener(SAControlPanelActivity activity) {
            super(activity.surroundSwitch);
        }
    }

    static class SurroundSwitchListener extends EffectSwitchListener {
        SurroundSwitchListener(SAControlPanelActivity activity) {
            super(activity, 1);
        }
    }

    static class TubeAmpLayoutClickListener extends ToggleClickListener {
        TubeAmpLayoutClickListener(SAControlPanelActivity activity) {
            super(activity.tubeAmpSwitch);
        }
    }

    static class TubeAmpSwitchListener extends EffectSwitchListener {
        TubeAmpSwitchListener(SAControlPanelActivity activity) {
            super(activity, 2);
        }
    }

    static class ConcertHallLayoutClickListener extends ToggleClickListener {
        ConcertHallLayoutClickListener(SAControlPanelActivity activity) {
            super(activity.concertHallSwitch);
        }
    }

    static class ConcertHallSwitchListener extends EffectSwitchListener {
        ConcertHallSwitchListener(SAControlPanelActivity activity) {
            super(activity, 4);
        }
    }

    static class UhqSwitchListener extends EffectSwitchListener {
        UhqSwitchListener(SAControlPanelActivity activity) {
            super(activity, 0);
        }
    }

    /** With level choice the row opens the UHQ level screen; else it toggles the switch. */
    static class UhqLayoutClickListener implements View.OnClickListener {
        private final SAControlPanelActivity activity;

        UhqLayoutClickListener(SAControlPanelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            if (activity.uhqSwitchEnabled) {
                activity.startActivity(new Intent(activity, UHQSettingsListActivity.class).putExtra("main_activity", 1));
            } else {
                activity.uhqSwitch.setChecked(!activity.uhqSwitch.isChecked());
            }
        }
    }

    static class HeadphoneMonitoringClickListener extends ToggleClickListener {
        HeadphoneMonitoringClickListener(SAControlPanelActivity activity) {
            super(activity.headphoneMonitoringSwitch);
        }
    }

    static class HeadphoneMonitoringSwitchListener implements CompoundButton.OnCheckedChangeListener {
        private final SAControlPanelActivity activity;

        HeadphoneMonitoringSwitchListener(SAControlPanelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Writes 1 or 0 to both settings on every change, including setChecked calls from
            // updateHeadphoneMonitoring.
            activity.setHeadphoneMonitoring(isChecked ? 1 : 0);
        }
    }

    static class DolbyGameLayoutClickListener extends ToggleClickListener {
        DolbyGameLayoutClickListener(SAControlPanelActivity activity) {
            super(activity.dolbyGameSwitch);
        }
    }

    /** Dolby Atmos for gaming: stored for the path, then applied (mode 4 on, 5 off). */
    static class DolbyGameSwitchListener implements CompoundButton.OnCheckedChangeListener {
        private final SAControlPanelActivity activity;

        DolbyGameSwitchListener(SAControlPanelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            activity.saveDolbyGameMode(isChecked ? 1 : 0);
            EffectManager.getInstance().setDolbyAtmosForGaming(isChecked, isChecked ? 4 : 5);
        }
    }

    static class MySoundClickListener implements View.OnClickListener {
        private final SAControlPanelActivity activity;

        MySoundClickListener(SAControlPanelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.launchSoundAssistant();
        }
    }

    static class PresetClickListener implements View.OnClickListener {
        private final SAControlPanelActivity activity;

        PresetClickListener(SAControlPanelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.startActivity(new Intent(activity, SAControlPanelListActivity.class));
        }
    }

    /** Shows the tab's layout when its animation starts, or hides it when the animation ends. */
    static class TabAnimatorListener extends AnimatorListenerAdapter {
        private final SAControlPanelActivity activity;
        private final boolean show;
        private final boolean equalizer;

        TabAnimatorListener(SAControlPanelActivity activity, boolean show, boolean equalizer) {
            this.activity = activity;
            this.show = show;
            this.equalizer = equalizer;
        }

        private View layout() {
            return equalizer ? activity.equalizerLayout : activity.knobLayout;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Shown at the start so the layout is visible while sliding in.
            if (show) {
                layout().setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Hidden only at the end so the layout stays visible while sliding out; the flag
            // clears when either slide of a switch ends.
            if (!show) {
                layout().setVisibility(View.INVISIBLE);
            }
            activity.tabAnimating = false;
        }
    }

    static class EqHideAnimatorListener extends TabAnimatorListener {
        EqHideAnimatorListener(SAControlPanelActivity activity) {
            super(activity, false, true);
        }
    }

    static class EqShowAnimatorListener extends TabAnimatorListener {
        EqShowAnimatorListener(SAControlPanelActivity activity) {
            super(activity, true, true);
        }
    }

    static class KnobHideAnimatorListener extends TabAnimatorListener {
        KnobHideAnimatorListener(SAControlPanelActivity activity) {
            super(activity, false, false);
        }
    }

    static class KnobShowAnimatorListener extends TabAnimatorListener {
        KnobShowAnimatorListener(SAControlPanelActivity activity) {
            super(activity, true, false);
        }
    }

    /** A bar moved by the user sets its band in the custom equalizer. */
    static class EqSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        private final SAControlPanelActivity activity;

        EqSeekBarChangeListener(SAControlPanelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The first touch switches to the user curve before any level changes.
            activity.switchToUserEq();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress set by code, as in setUiEq or initEqualizerBars, is ignored so redraws
            // never write back.
            if (!fromUser) {
                return;
            }
            int band = (Integer) seekBar.getTag();
            // Progress 15 sends and stores level 5 for the tagged band.
            activity.setEffectEq(band, progress - 10);
            activity.saveEqLevel(band, progress - 10);
            activity.loggingEq = BuildFlags.LOGGING_ENABLED;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Stores the whole curve again when the drag ends.
            activity.saveEqArray(activity.getUiEqArray());
        }
    }

    /** Mouse wheels and hover scrolls don't move the bars. */
    static class EqSeekBarMotionListener implements View.OnGenericMotionListener {
        EqSeekBarMotionListener(SAControlPanelActivity activity) {
        }

        @Override
        public boolean onGenericMotion(View view, MotionEvent event) {
            // Consumes each generic motion event, so the bar never receives it.
            return true;
        }
    }

    static class DolbyUpdateRunnable implements Runnable {
        private final SAControlPanelActivity activity;

        DolbyUpdateRunnable(SAControlPanelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs after the 10 ms delay, when the text container has its height.
            activity.updateDolbyHeight();
        }
    }

    static class ConfigurationUpdateRunnable implements Runnable {
        private final SAControlPanelActivity activity;

        ConfigurationUpdateRunnable(SAControlPanelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs after the 10 ms delay, when the rebuilt views have their sizes.
            activity.updateDolbyHeight();
            activity.updateUhqDivider();
        }
    }

    /** Everything shown again from the stored settings of the (new) path. */
    final void reload() {
        // The path is reloaded first so every value and enable state comes from the new path's
        // keys.
        loadPreferences();
        updateEnabledStates();
        refreshUi();
        updateUhqDivider();
    }

    /** Music's output device changed while the path receiver doesn't run yet. */
    static class StreamDevicesReceiver extends BroadcastReceiver {
        private final SAControlPanelActivity activity;

        StreamDevicesReceiver(SAControlPanelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only music stream changes matter; other streams, and a missing extra (-1), are
            // ignored.
            if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) != AudioManager.STREAM_MUSIC) {
                return;
            }
            // Path and effect states are updated before reload so it reads the new path's keys.
            if (AudioPathManager.getInstance().isAudioPathChanged()) {
                AudioPathManager.getInstance().updateAudioPath();
                EffectManager.getInstance().updateEffectsState();
            }
            activity.reload();
        }
    }

    /** The path receiver's refresh, and effect sessions opening or closing (the source may be DSD). */
    static class UiRefreshReceiver extends BroadcastReceiver {
        private final SAControlPanelActivity activity;

        UiRefreshReceiver(SAControlPanelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is an effect session opening or closing, which may change whether a
            // DSD source plays.
            if ("internal_SA_UI_refresh".equals(intent.getAction())) {
                activity.reload();
            } else {
                activity.checkDsdSource();
            }
        }
    }

    /** Another Bluetooth device may take or lose the UHQ upscaler. */
    static class A2dpDeviceReceiver extends BroadcastReceiver {
        private final SAControlPanelActivity activity;

        A2dpDeviceReceiver(SAControlPanelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // State first, then switch and divider, for the device now active.
            activity.updateUhqState();
            activity.updateUhqSwitch();
            activity.updateUhqDivider();
        }
    }

    /**
     * Redraws the UHQ switch when the watched setting changes; the Handler is made on the main
     * thread in registerReceivers, so the callback runs there.
     */
    static class UhqSettingObserver extends ContentObserver {
        private final SAControlPanelActivity activity;

        UhqSettingObserver(SAControlPanelActivity activity, Handler handler) {
            super(handler);
            this.activity = activity;
        }

        @Override
        public void onChange(boolean selfChange) {
            activity.updateUhqSwitch();
        }
    }
}
