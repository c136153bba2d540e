/*
 * Shows a dialog for tuning a sound effect with two tabs: a basic tab holding a 25-cell grid and
 * six preset cards, and an advanced tab holding seven EQ seek bars spanning -10..10 dB and three
 * strength toggles. Most user changes are broadcast at once as intents whose action starts with
 * internal_SA_, while stored values live in PreferencesManager under keys prefixed by
 * AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath]. onCreateDialog builds the views and
 * loads state, and onResume registers a receiver for UI updates and may start
 * SAControlPanelService. The OK, Cancel and Reset buttons wired in onStart save, restore or zero
 * the values.
 */
package com.sec.android.app.soundalive;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.PreferencesManager;
import com.samsung.android.sem.SemSeekBar;
import com.sec.android.app.soundalive.framework.SecAudioManager;
import com.sec.android.app.soundalive.widget.TwSeekBarBubble;

import java.util.Iterator;
import java.util.List;

/**
 * All working state sits in instance fields. mSquarePosition holds the selected grid cell, or -1
 * when the user has set EQ and strengths by hand. mSelectedUsePreset holds the preset card and
 * mCurrentTab the visible tab. These values are broadcast as they change and are only written to
 * preferences when OK is pressed. A few public static flags are shared with other classes and gate
 * which checkboxes exist and how onResume behaves.
 */
public class SAControlPanelDialog extends DialogFragment {

    // debugging
    private static final String TAG = "SAControlPanelActivity";

    public static final int MENU_RESET = 0;

    public static final int MENU_CANCEL = 1;

    public static final int MENU_DONE = 2;

    // EQ & Advanced tab
    private static final int BASE_POSTION = 10;

    /**
     * Band levels run from -10 to 10 dB. The seek bars hold them shifted by +10 as progress 0..20,
     * so a level of -3 is stored as progress 7 and read back as 7 - 10.
     */
    public static final int SA_EQ_LEVEL_LOWER_BOUND = -10;

    public static final int SA_EQ_LEVEL_UPPER_BOUND = 10;

    /**
     * Bands are indexed 0..6 inclusive, so every EQ array in this class is sized
     * SA_EQ_BAND_UPPER_BOUND + 1 = 7.
     */
    public static final int SA_EQ_BAND_LOWER_BOUND = 0;

    public static final int SA_EQ_BAND_UPPER_BOUND = 6;

    private static final int DB_SCALE_LEVEL_EQ = 10;

    /**
     * Index i is band i, and this array must keep the same length and order as EQ_STRING_RES_ID
     * because loadBandLevelPref reads both with the same index.
     */
    private static final int[] EQ_SEEKBAR_RES_ID = {
        R.id.basic_eq_control0, R.id.basic_eq_control1, R.id.basic_eq_control2,
        R.id.basic_eq_control3, R.id.basic_eq_control4, R.id.basic_eq_control5, R.id.basic_eq_control6
    };

    //SA EQ String index and string res id
    private static final int[] EQ_STRING_RES_ID = {
        R.string.eq_1, R.string.eq_2, R.string.eq_3, R.string.eq_4, R.string.eq_5, R.string.eq_6,
        R.string.eq_7
    };

    // Strength
    public static final int SA_STRENGTH_ID_LOWER_BOUND = 0;

    /**
     * Three strength effects, indexed 0..2. In the 10-byte tables read from
     * SAControlPanelAttributes, strength i sits at byte i + 7, right after the seven EQ bands.
     */
    public static final int SA_STRENGTH_ID_UPPER_BOUND = 2;

    /**
     * The strength mode constants double as indices into the currentStrength arrays and as the id
     * argument of setStrength and setNewSoundAliveStrength.
     */
    private static final int NEWSOUNDALIVE_STRENGTH_MODE_3D = 0;

    private static final int NEWSOUNDALIVE_STRENGTH_MODE_BASS = 1;

    private static final int NEWSOUNDALIVE_STRENGTH_MODE_CLARITY = 2;

    /**
     * Modes for setStrength. Toggle flips the button and always broadcasts. Force on and force off
     * set the button, but only broadcast while the advanced tab is current.
     */
    private static final int SET_STRENGTH_TOGGLE = 0;

    private static final int SET_STRENGTH_FORCE_ON = 1;

    private static final int SET_STRENGTH_FORCE_OFF = 2;

    // Preset
    public static final int SA_PRESETS_LOWER_BOUND = 0;

    /**
     * Six presets, 0..5. setNewSoundAliveUsePreset refuses any other value without broadcasting.
     */
    public static final int SA_PRESETS_UPPER_BOUND = 5;

    /**
     * The preset constants are also passed as the first argument to
     * isSoundAliveSupportCurrentAudioPath by the card click listeners.
     */
    private static final int NEWSOUNDALIVE_PRESET_NORMAL = 0;

    private static final int NEWSOUNDALIVE_PRESET_TUBE = 1;

    private static final int NEWSOUNDALIVE_PRESET_VIRT71 = 2;

    private static final int NEWSOUNDALIVE_PRESET_STUDIO = 3;

    private static final int NEWSOUNDALIVE_PRESET_CLUB = 4;

    private static final int NEWSOUNDALIVE_PRESET_CONCERTHALL = 5;

    private static final int SA_EFFECT_OFF = 0;

    private static final int SA_EFFECT_ON = 1;

    // SQUARE
    public static final int SA_SQUARE_CELL_LOWER_BOUND = 0;

    /**
     * Cells 0..24 give 25 grid cells, matching SoundAliveAdapter.getCount(). The grid position is
     * used directly as the square position and as the row index into the per-path tables.
     */
    public static final int SA_SQUARE_CELL_UPPER_BOUND = 24;

    /**
     * Written by clearAllsoundAlivePresetCell. Any mSquarePosition outside 0..24 is treated as
     * user-EQ mode, in which EQ and strengths are read from preferences instead of the tables.
     */
    public static final int SQUARE_CELL_UNSELECTED = -1;

    /**
     * The currently lit preset card. It is written by setUsePresetEffect, updatePreset and
     * loadUsePresetPref, and stored on OK under the path-prefixed SA_PRESET_INDEX key.
     */
    private int mSelectedUsePreset = NEWSOUNDALIVE_PRESET_NORMAL;

    private GridView mSoundAlivePresetGridview;

    /**
     * Hidden in onCreateDialog when mAutoEnable is false. setCheckedAuto changes it only while
     * mAutoEnable is true.
     */
    private CheckBox mCheckBoxAuto = null;

    /**
     * Hidden in onCreateDialog when mAdaptEnable is false, and in onResume for a non-zero user id.
     */
    private CheckBox mCheckBoxAdapt = null;

    /**
     * Only one of the basic and advanced layouts is visible at a time; setSelectedTab switches
     * between them.
     */
    private ViewGroup mBasicLayout;

    private ViewGroup mAdvancedLayout;

    /**
     * Parent of the six preset cards. initPresetEffect looks up every card view inside it.
     */
    private ViewGroup mEffectsLayout;

    private TextView mBasicButton;

    private TextView mAdvancedButton;

    /**
     * The three strength toggles. Their selected state is the source read by
     * getStrengthValueFromUI and by toggle mode in setStrength.
     */
    private TextView mNewSoundAliveButton3D;

    private TextView mNewSoundAliveButtonBass;

    private TextView mNewSoundAliveButtonClarity;

    /**
     * Icons of the six preset cards. clearEffectImage sets all of them to their off drawables
     * before one is set to on.
     */
    private ImageView mImageViewEffctTubeAmpEffect;

    private ImageView mImageViewEffctVirtual71ch;

    private ImageView mImageViewEffctNone;

    private ImageView mImageViewEffctStudio;

    private ImageView mImageViewEffctClub;

    private ImageView mImageViewEffctConcertHall;

    private TextView mSoundAliveEffectTubeAmpEffectText;

    private TextView mSoundAliveEffectVirtual71chText;

    private TextView mSoundAliveEffectNoneText;

    private TextView mSoundAliveEffectStudioText;

    private TextView mSoundAliveEffectConcertHallText;

    private TextView mSoundAliveEffectClubText;

    private TextView mSoundAliveEffectTubeAmpEffectTitle;

    private TextView mSoundAliveEffectVirtual71chTitle;

    private TextView mSoundAliveEffectNoneTitle;

    private TextView mSoundAliveEffectStudioTitle;

    private TextView mSoundAliveEffectConcertHallTitle;

    private TextView mSoundAliveEffectClubTitle;

    /**
     * The card frames. Each has a child with id new_soundalive_effect_bottomline that marks the
     * selection, and they carry the accessibility descriptions built in updatePresetDescription.
     */
    private RelativeLayout mSoundAliveEffectTubeAmpEffect;

    private RelativeLayout mSoundAliveEffectVirtual71ch;

    private RelativeLayout mSoundAliveEffectNone;

    private RelativeLayout mSoundAliveEffectStudio;

    private RelativeLayout mSoundAliveEffectClub;

    private RelativeLayout mSoundAliveEffectConcertHall;

    /**
     * Line spacing factors shared by both scale views. Each onDraw sets them before drawing. In
     * UserEqView they are set only on the wider screens; otherwise the value left by the last draw
     * of either view is used, starting at 0.
     */
    private double mRatePortlinePosY = 0;

    private double mRateLandlinePosY = 0;

    /**
     * Popup showing the band level next to the seek bar thumb while dragging. It hides itself one
     * second after the last progress change.
     */
    private TwSeekBarBubble mBubble;

    /**
     * Seven bars that stay null until loadBandLevelPref binds them. Every method that calls
     * setProgress on them therefore has to run after that first load.
     */
    private final SeekBar[] mEqControlBar = new SeekBar[SA_EQ_BAND_UPPER_BOUND + 1];

    /**
     * Set to true just before a programmatic setProgress so that onProgressChanged skips showing
     * the bubble. onProgressChanged clears it on every call.
     */
    private boolean mIsReset = false;

    /**
     * Fallback preset used when no preset index has been stored for the current path.
     */
    private int mEntranceUsePreset = NEWSOUNDALIVE_PRESET_NORMAL;

    /**
     * Holds the result of the last postDelayed call, so that a pending hide is removed before a
     * new one is posted and at most one stays queued.
     */
    private boolean mIsBubbleRunable;

    private Context mContext;

    // current selected tab
    private int mCurrentTab = 0;

    /**
     * Used in the accessibility tags that read as tab 1 of 2 and tab 2 of 2.
     */
    private static final int TAB_COUNT = 2;

    private static final boolean BASIC_TAB = false;

    private static final boolean ADVANCED_TAB = true;

    /**
     * Set by Cancel and by back or outside-touch cancel. loadStrengthPref then ignores any saved
     * bundle and reads preferences.
     */
    private boolean mIsCancel = false;

    /**
     * True while the advanced tab is shown. The key listener and onStopTrackingTouch only clear
     * the grid when it is true, and the adapter only highlights a cell when it is false.
     */
    private boolean mLastControlledTab = false;

    /**
     * True from onCreateDialog or onResume until onDestroyView.
     */
    public static boolean sEntrance = false;

    /**
     * When true, EffectReconfigByPreviousSettings returns at once and onResume reloads every
     * stored value.
     */
    public static boolean mBT_App_Active = false;

    // remember DB line-scale padding top value in order to match eq control bar height.
    private int mDbLinePaddingTop;

    /**
     * 12 equals SoundAliveAdapter.NORMAL, so the panel starts on the NORMAL cell.
     */
    private int mSquarePosition = 12;

    /**
     * Pixel height of an EQ bar from resources. Both scale views space their eleven lines over a
     * fraction of it.
     */
    private int mSeekBarHeight;

    /**
     * Bundle kept from onCreateDialog. onResume reapplies the bar levels from it once and then
     * nulls it; setSelectedTab skips loading table values while it is non-null.
     */
    private Bundle mSavedInstance = null;

    /**
     * A single Toast that is reused, so repeated HDMI or auto-off messages replace its text
     * instead of queueing new toasts.
     */
    private Toast mToast = null;

    /**
     * True between onResume and onPause.
     */
    public static boolean mIsActivityVisible = false;

    /**
     * onResume sets it to the value of mAutoEnable.
     */
    public static boolean mIsMusicPlayerActivity = false;

    /**
     * Mirrors the auto checkbox through setCheckedAuto and is cleared in onDestroyView.
     */
    public static boolean mCheckBoxState = false;

    /**
     * Mirrors the adapt checkbox through setCheckedAdapt. resetCurrentValue only broadcasts
     * adapt-off when it is true.
     */
    public static boolean mAdaptCheckBoxState = false;

    /**
     * Shared by UserEqLevelView and UserEqView. Each sets its own colour and text size before
     * drawing, so neither relies on what the other left.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Created in onCreateDialog. It answers the HDMI and adapt-path checks used across the
     * listeners.
     */
    private SecAudioManager mAudioManager;

    /**
     * Null whenever no receiver is registered. registerReceiver and unregisterReceiver both check
     * it, so repeated onResume and onPause calls neither register twice nor unregister twice.
     */
    private BroadcastReceiver mStateReceiver = null;

    /**
     * Static gates. When false, the matching checkbox is hidden and setCheckedAuto or
     * setCheckedAdapt do nothing. onResume also clears mAdaptEnable for a non-zero user id.
     */
    public static boolean mAutoEnable = false;

    public static boolean mAdaptEnable = false;

    /**
     * Inflated in onCreateDialog. Every findViewById lookup in the init methods goes through it or
     * through its child layouts.
     */
    private View mRootView = null;

    /**
     * Takes a SAControlPanelActivity and an int, does nothing and stores no target.
     */
    public void setTargetFragment(SAControlPanelActivity saParentActivity, int i) {
        // ignore it
    }

    /**
     * The arguments bundle stays empty; all state is loaded from preferences or from the saved
     * instance bundle in onCreateDialog.
     */
    public static SAControlPanelDialog newInstance() {
        SAControlPanelDialog fg = new SAControlPanelDialog();
        Bundle args = new Bundle();
        fg.setArguments(args);
        return fg;
    }

    /**
     * Left empty because the fragment framework re-creates fragments through a public no-argument
     * constructor.
     */
    @SuppressLint({
            "NewApi", "ResourceAsColor"
    })
    public SAControlPanelDialog() {
    }

    /*
     * Clears the square selection when an EQ bar is adjusted with the D-pad.
     */
    private final View.OnKeyListener mEqControlBarKeyListener = new View.OnKeyListener() {
        // Acts only on key release. consumed is never set to true, so the method returns false in
        // every case and the key also reaches the seek bar's own handling.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean consumed = false;
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Only on the advanced tab: a D-pad EQ change means custom values, so the
                        // grid selection is cleared, which sets mSquarePosition to -1. On HDMI the
                        // NORMAL cell is selected and broadcast again right away.
                        if (mLastControlledTab && mSoundAlivePresetGridview != null) {
                            clearAllsoundAlivePresetCell(mSoundAlivePresetGridview);
                            if (mAudioManager.isAudioPathHDMI()) {
                                selectSoundAlivePresetCell(mSoundAlivePresetGridview,
                                        SoundAliveAdapter.NORMAL);
                                setSquareEffect(SoundAliveAdapter.NORMAL);
                            }
                            consumed = false;

                            // A manual EQ change turns auto mode off and tells the user so.
                            if (mCheckBoxAuto.isChecked()) {
                                setCheckedAuto(false);
                                Toast.makeText(mContext,
                                        getResources().getString(R.string.new_sound_alive_auto_off),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
            return consumed;
        }
    };

    @Override
    @SuppressLint("ResourceAsColor")
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Kept so that onResume can reapply the saved bar levels after the views exist.
        if (null != savedInstanceState)
            mSavedInstance = savedInstanceState;

        sEntrance = true;
        mContext = getActivity();
        mAudioManager = new SecAudioManager(mContext);
        // Inflated with a null parent because the view is handed to the AlertDialog builder below
        // rather than attached here.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.music_setting_new_soundalive_activity, null);
        mBasicLayout = (ViewGroup) mRootView.findViewById(R.id.basic_layout);
        mAdvancedLayout = (ViewGroup) mRootView.findViewById(R.id.advanced_layout);
        mEffectsLayout = (ViewGroup) mRootView.findViewById(R.id.new_soundalive_effect_listview);
        mBasicButton = (TextView) mRootView.findViewById(R.id.basic_button);
        mAdvancedButton = (TextView) mRootView.findViewById(R.id.advanced_button);
        mBubble = (TwSeekBarBubble) mRootView.findViewById(R.id.seekbubble);
        mBubble.setBubbleBackgroundDrawable(R.drawable.sound_alive_num_popup_bg);
        mBubble.setBubbleFontColor(R.color.equalizer_bubble_text_color);
        mBubble.setBubbleFontSize(getResources().getDimension(R.dimen.eq_bubble_text));
        mBubble.setBubbleAlign(4);

        mImageViewEffctTubeAmpEffect = (ImageView) mRootView.findViewById(R.id.new_soundalive_imageView_tube_amp_effect);
        mImageViewEffctVirtual71ch = (ImageView) mRootView.findViewById(R.id.new_soundalive_imageView_virtual_71_ch);
        mImageViewEffctNone = (ImageView) mRootView.findViewById(R.id.new_soundalive_imageView_none);
        mImageViewEffctStudio = (ImageView) mRootView.findViewById(R.id.new_soundalive_imageView_studio);
        mImageViewEffctClub = (ImageView) mRootView.findViewById(R.id.new_soundalive_imageView_club);
        mImageViewEffctConcertHall = (ImageView) mRootView.findViewById(R.id.new_soundalive_imageView_concert_hall);
        mCheckBoxAuto = (CheckBox) mRootView.findViewById(R.id.new_soundalive_preset_auto_checkbox);
        mCheckBoxAdapt = (CheckBox) mRootView.findViewById(R.id.new_soundalive_preset_adapt_checkbox);
        // Screen readers announce the effect header with a trailing ", Header".
        final TextView effectHeader = (TextView) mRootView.findViewById(R.id.effect_header);
        if (null != effectHeader) {
            effectHeader.setContentDescription(effectHeader.getText() + ", Header");
        }

        // The order matters. initLayout sets the tab tags before setSelectedTab reads them. The
        // card views and strength buttons must exist before loadPrevPreferences selects them, and
        // loadPrevPreferences is what binds the seek bars. With a saved bundle, mSavedInstance is
        // already set, so a restored advanced tab skips the table load that would touch unbound
        // bars.
        initLayout(savedInstanceState);
        initSoundAliveGridView();
        initPresetEffect();
        initAdvancedEffectButton();
        drawDBLine();
        // Full reload: checkboxes, audio path, preset, bars, square and strengths, taken from the
        // bundle when present and from preferences otherwise.
        loadPrevPreferences(savedInstanceState,true,false);

        // Done after loading so the checkbox state is still set even when the box ends up hidden.
        if (!mAutoEnable) {
            if (null != mCheckBoxAuto)
                mCheckBoxAuto.setVisibility(View.GONE);
        }
        if (!mAdaptEnable) {
            if (null != mCheckBoxAdapt)
                mCheckBoxAdapt.setVisibility(View.GONE);
        }

        // The three button listeners here are empty. AlertDialog dismisses after them, so onStart
        // replaces each button's click listener, which lets Reset keep the dialog open.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.SoundAlive_Dark_Dialog);
        builder.setView(mRootView);
        builder.setInverseBackgroundForced(true);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Handled in onStart()
            }
        });
        builder.setNeutralButton(R.string.reset, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Handled in onStart()
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Handled in onStart()
            }
        });

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finishes fragment view creation. Without a dialog the fragment is dismissed. Otherwise
        // an outside touch cancels the dialog, which runs onCancel and restores the stored
        // settings.
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****onCreateView()*****");
        }
        if (getDialog()==null) {
            dismiss();
        } else {
            getDialog().setCanceledOnTouchOutside(true);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Rejects positions outside 0..24, including -1, without changing anything. A valid position
     * is stored in mSquarePosition and broadcast as SA_SquarePosition. Nothing is written to
     * preferences here.
     */
    private void setSquareEffect(int position) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****setSquareEffect()*****");
        }
        if (position < SA_SQUARE_CELL_LOWER_BOUND || position > SA_SQUARE_CELL_UPPER_BOUND) {
            if (SAControlPanelAttributes.debug_level_mid) {
                Log.d(TAG, "setSquareEffect() not applied because position value is out of bounds");
            }
            return;
        }
        if (SAControlPanelAttributes.debug_level_mid) {
            Log.d(TAG, "position: " + position);
        }
        mSquarePosition = position;
        final Intent i = new Intent("internal_SA_Square_changed");
        i.putExtra("SA_SquarePosition", mSquarePosition);
        mContext.sendBroadcast(i);
    }

    /**
     * A preset outside 0..5 is ignored. Otherwise mSelectedUsePreset is updated and broadcast as
     * SA_Preset.
     */
    private void setNewSoundAliveUsePreset(int selectedUsePreset) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****setNewSoundAliveUsePreset()*****");
        }
        if (selectedUsePreset < SA_PRESETS_LOWER_BOUND || SA_PRESETS_UPPER_BOUND < selectedUsePreset) {
            if (SAControlPanelAttributes.debug_level_mid) {
                Log.d(TAG, "selectedUsePreset is out of bounds");
            }
            return;
        }
        if (SAControlPanelAttributes.debug_level_mid) {
            Log.d(TAG, "selectedUsePreset: " + selectedUsePreset);
        }
        mSelectedUsePreset = selectedUsePreset;
        final Intent i = new Intent("internal_SA_Preset_changed");
        i.putExtra("SA_Preset", mSelectedUsePreset);
        mContext.sendBroadcast(i);
    }

    /**
     * Each strength id has its own action and extra name. onoff is passed through unchanged, and
     * callers pass 0 or 1. Ids outside 0..2 return before any broadcast.
     */
    private void setNewSoundAliveStrength(int id, int onoff) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****setNewSoundAliveStrength()*****");
        }

        if (id < SA_STRENGTH_ID_LOWER_BOUND || id > SA_STRENGTH_ID_UPPER_BOUND) {
            if (SAControlPanelAttributes.debug_level_mid) {
                Log.d(TAG, "mSoundAlive is null or unknown id");
            }
            return;
        }
        if (SAControlPanelAttributes.debug_level_mid) {
            Log.d(TAG, "id: " + id);
        }
        if (NEWSOUNDALIVE_STRENGTH_MODE_3D == id) {
            Intent i = new Intent("internal_SA_3D_changed");
            i.putExtra("SA_Strength_3D", onoff);
            mContext.sendBroadcast(i);

        } else if (NEWSOUNDALIVE_STRENGTH_MODE_BASS == id) {
            Intent i = new Intent("internal_SA_Bass_changed");
            i.putExtra("SA_Strength_BASS", onoff);
            mContext.sendBroadcast(i);

        } else if (NEWSOUNDALIVE_STRENGTH_MODE_CLARITY == id) {
            Intent i = new Intent("internal_SA_Clarity_changed");
            i.putExtra("SA_Strength_Clarity", onoff);
            mContext.sendBroadcast(i);
        }
        Log.d(TAG, "id : " + id + " onoff : " + onoff);
    }

    /**
     * The array must hold at least seven entries. The range check only decides what is logged; the
     * whole array is broadcast as given under SA_EQ_Array.
     */
    private void setNewSoundAliveBandLevel(int[] bandLevel) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****setNewSoundAliveBandLevel()*****");
        }
        if (bandLevel == null) {
            if (SAControlPanelAttributes.debug_level_mid) {
                Log.d(TAG, "mSoundAlive or bandLevel is null");
            }
            return;
        }

        for (int i = 0; i < SA_EQ_BAND_UPPER_BOUND + 1; i++) {
            int level = bandLevel[i];
            if (level < SA_EQ_LEVEL_LOWER_BOUND || level > SA_EQ_LEVEL_UPPER_BOUND) {
                if (SAControlPanelAttributes.debug_level_mid) {
                    Log.d(TAG, "bandLevel is out of bounds");
                }
            } else {
                if (SAControlPanelAttributes.debug_level_mid) {
                    Log.d(TAG, "level : " + level);
                }
            }
        }
        Intent i = new Intent("internal_SA_EQ_changed");
        i.putExtra("SA_EQ_Array", bandLevel);
        mContext.sendBroadcast(i);
    }

    /**
     * Runs on Cancel and on outside or back cancel. It rebuilds the stored state, reloads the UI
     * from preferences, and rebroadcasts the square or user EQ so the effect matches what was last
     * saved. It does nothing while mBT_App_Active is set.
     */
    private void EffectReconfigByPreviousSettings(boolean isCancel) {
        if (mBT_App_Active) {
            return;
        }

        PreferencesManager settings = PreferencesManager.getInstance(mContext.getApplicationContext());
        // With auto on, the stored genre picks a cell and that cell's table row overwrites the
        // stored EQ and strengths for the current path. Example: genre 2 picks ROCK (10); on path
        // index 1, bytes 0..6 of SQ_From_Lib_Map_EAR[10] become SA_EQ_INDEX_0..6 and bytes 7..9
        // become SA_STRENGH_INDEX_0..2.
        boolean autoState = settings.getBoolean("SA_AUTO_STATE",
                false);
        if (autoState == true)
        {
            int genreIdx = settings.getInt("SA_GENRE_INDEX", SoundAliveAdapter.NORMAL);
            int Position;
            // Genre values with no case, such as 3 or -1, fall back to NORMAL.
            switch (genreIdx) {
                case 0:
                    Position = SoundAliveAdapter.NORMAL;
                    break;
                case 1:
                    Position = SoundAliveAdapter.POP;
                    break;
                case 2:
                    Position = SoundAliveAdapter.ROCK;
                    break;
                case 4:
                    Position = SoundAliveAdapter.JAZZ;
                    break;
                case 5:
                    Position = SoundAliveAdapter.CLASSIC;
                    break;
                default:
                    Position = SoundAliveAdapter.NORMAL;
                    break;
            }

        // The allocated array is replaced by a table row for path indices 0 and 1. It stays the
        // zero-filled buffer only on path index 4.
        byte[] Array_EQ_Strengh = new byte[10];
        if (SAControlPanelService.mCurrentAudioPath == 1){
            Array_EQ_Strengh = SAControlPanelAttributes.SQ_From_Lib_Map_EAR[Position];
        } else if(SAControlPanelService.mCurrentAudioPath == 0){
            Array_EQ_Strengh = SAControlPanelAttributes.SQ_From_Lib_Map_MONO_SPK[Position];
            // On path index 0, a stereo speaker device forces byte 7 to 1 for cells whose position
            // is a multiple of 5. ROCK (10) qualifies, NORMAL (12) does not.
            if(SecAudioManager.isStereoSpeakerDevice() == true && Position%5 == 0){
                Array_EQ_Strengh[7] = 1;
            }
        } else if (SAControlPanelService.mCurrentAudioPath == 4) {
            for(int i=0;i<10;i++)
                Array_EQ_Strengh[i] = 0;
        } else {
            //other devicce's strength is always off
            Array_EQ_Strengh = SAControlPanelAttributes.SQ_From_Lib_Map_EAR[Position].clone();
            Array_EQ_Strengh[9] = 0;
            Array_EQ_Strengh[8] = 0;
            Array_EQ_Strengh[7] = 0;
        }
            settings.putInt(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_SQUARE_INDEX", Position);
            for (int i = 0; i < SA_EQ_BAND_UPPER_BOUND + 1; i++) {
                settings.putInt(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_EQ_INDEX_" + i, Array_EQ_Strengh[i]);
            }

            // Strength i is taken from byte i + 7, that is after the seven EQ bytes.
            for (int i = 0; i < SA_STRENGTH_ID_UPPER_BOUND +1; i++) {
                settings.putInt(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_STRENGH_INDEX_" + i, Array_EQ_Strengh[i + SA_EQ_BAND_UPPER_BOUND + 1]);
            }

        }
        // Passing a null bundle makes every loader read preferences, which includes the values
        // just written above.
        loadPrevPreferences(null, true, isCancel);
        // Adapt state is rebroadcast from preferences, because the checkbox may have broadcast a
        // change that Cancel has to undo.
        if (mAdaptEnable && null != mCheckBoxAdapt) {
            boolean adpatState = settings.getBoolean("SA_ADAPT_STATE",
                    false);
            Intent i = new Intent("internal_SA_Adapt_changed");
            i.putExtra("SA_AdaptSound_State", adpatState);
            mContext.sendBroadcast(i);
        }

        // A selected cell means preset mode: the square and the preset card are rebroadcast and
        // the basic tab is recorded. Otherwise the stored user EQ, preset and strengths are
        // rebroadcast and tab 1 is recorded.
        if (mSquarePosition >= SA_SQUARE_CELL_LOWER_BOUND
                && mSquarePosition <= SA_SQUARE_CELL_UPPER_BOUND) {
            setSquareEffect(mSquarePosition);
            setNewSoundAliveUsePreset(mSelectedUsePreset);
            mCurrentTab = 0;
            settings.putInt("SA_TAB_INDEX", mCurrentTab);
        } else {
            // Set before the setStrength calls below, because the force modes only broadcast while
            // mCurrentTab is 1.
            mCurrentTab = 1;
            settings.putInt("SA_TAB_INDEX", mCurrentTab);
            int[] currentUserEq = new int[SA_EQ_BAND_UPPER_BOUND + 1];
            for (int i = 0; i < SA_EQ_BAND_UPPER_BOUND + 1; i++) {
                currentUserEq[i] = settings.getInt(
                        AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_EQ_INDEX_" + i, 0);
            }
            setNewSoundAliveBandLevel(currentUserEq);
            setNewSoundAliveUsePreset(mSelectedUsePreset);

            int[] currentStrength = new int[SA_STRENGTH_ID_UPPER_BOUND + 1];
            for (int i = 0; i < SA_STRENGTH_ID_UPPER_BOUND + 1; i++) {
                currentStrength[i] = settings.getInt(
                        AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_STRENGH_INDEX_" + i, 0);
                if (currentStrength[i] != 0) {
                    setStrength(i, SET_STRENGTH_FORCE_ON);
                } else {
                    setStrength(i, SET_STRENGTH_FORCE_OFF);
                }
                setNewSoundAliveUsePreset(mSelectedUsePreset);
            }

        }
    }

    /**
     * The checkboxes load first because loadSquarePositionPref checks whether auto is checked. The
     * audio path loads next because every later key uses its prefix. With isReload false only
     * those two steps run. The grid highlight is cleared with the variant that keeps
     * mSquarePosition and is then redrawn at the loaded position.
     */
    private void loadPrevPreferences(Bundle savedInstanceState, boolean isReload, boolean isCancel) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****loadPrevPreferences()*****");
        }

        setCheckedAuto(getAutoState(savedInstanceState));
        setCheckedAdapt(getAdaptState(savedInstanceState));
        loadAudioPath(savedInstanceState, isReload);
        if (isReload) {
            loadUsePresetPref(savedInstanceState, isReload);
            loadBandLevelPref(savedInstanceState);
            loadSquarePositionPref(savedInstanceState, isReload);
            loadStrengthPref(savedInstanceState, isReload);
            updatePreset(mSelectedUsePreset);
            clearAllsoundAlivePresetCellNotEffect(mSoundAlivePresetGridview);
            selectSoundAlivePresetCell(mSoundAlivePresetGridview, mSquarePosition);
        }
    }

    /**
     * Returns false unless the adapt sound path is enabled. The bundle takes priority over
     * preferences, and a missing bundle key reads as false.
     */
    private boolean getAdaptState(Bundle savedInstanceState) {
        boolean adpatState = false;
        if (mAudioManager.isEnableAdaptSoundPath() == true) {
            if (savedInstanceState != null) {
                adpatState = savedInstanceState
                        .getBoolean("SA_ADAPT_STATE");
            } else {
                adpatState = PreferencesManager.getInstance(mContext.getApplicationContext())
                        .getBoolean("SA_ADAPT_STATE", false);
            }

        }
        return adpatState;
    }

    /**
     * Always false on HDMI. Otherwise the bundle takes priority over preferences, with false as
     * the default.
     */
    private boolean getAutoState(Bundle savedInstanceState) {
        boolean autoState = false;
        if (mAudioManager.isAudioPathHDMI() == false) {
            if (savedInstanceState != null) {
                autoState = savedInstanceState.getBoolean("SA_AUTO_STATE");
            } else {
                autoState = PreferencesManager.getInstance(mContext.getApplicationContext())
                        .getBoolean("SA_AUTO_STATE", false);
            }
        }
        return autoState;
    }

    /**
     * Writes the static SAControlPanelService.mCurrentAudioPath, which selects the key prefix for
     * every later read and write. A missing bundle entry or preference gives path index 0.
     */
    private void loadAudioPath(Bundle savedInstanceState, boolean isReload) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****loadAudioPath()*****");
        }
        if (savedInstanceState != null) {
            SAControlPanelService.mCurrentAudioPath = savedInstanceState.getInt("SA_CURRENT_PATH_INDEX");
        } else {
            SAControlPanelService.mCurrentAudioPath = PreferencesManager.getInstance(mContext.getApplicationContext()).getInt("SA_CURRENT_PATH_INDEX",0);
        }
    }

    /**
     * A bundle supplies the saved cell directly. Without one, auto mode takes the cell from the
     * stored genre through updateAutoPlay(false), which does not broadcast. Otherwise the stored
     * cell is read, with the current mSquarePosition as the default.
     */
    private void loadSquarePositionPref(Bundle savedInstanceState, boolean isReload) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****loadSquarePositionPref()*****");
        }
        if (savedInstanceState != null) {
            mSquarePosition = savedInstanceState
                    .getInt(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_SQUARE_INDEX");
        } else {
            if (mAutoEnable && mCheckBoxAuto.isChecked()) {
                Log.d(TAG, "updateAutoPlay in loadSquarePositionPref()");
                updateAutoPlay(false);
            } else {
                PreferencesManager settings = PreferencesManager.getInstance(mContext.getApplicationContext());
                mSquarePosition = settings.getInt(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_SQUARE_INDEX", mSquarePosition);
            }

        }
    }

    /**
     * Loads the preset index and marks the matching card title as selected. A value outside the
     * six constants selects no title.
     */
    private void loadUsePresetPref(Bundle savedInstanceState, boolean isReload) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****loadUsePresetPref()*****");
        }
        if (savedInstanceState != null) {
            mSelectedUsePreset = savedInstanceState
                    .getInt(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_PRESET_INDEX");
        } else {
            PreferencesManager settings = PreferencesManager.getInstance(mContext.getApplicationContext());
            mSelectedUsePreset = settings.getInt(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_PRESET_INDEX",
                    mEntranceUsePreset);
        }
        switch (mSelectedUsePreset) {
            case NEWSOUNDALIVE_PRESET_TUBE:
                mSoundAliveEffectTubeAmpEffectTitle.setSelected(true);
                break;
            case NEWSOUNDALIVE_PRESET_VIRT71:
                mSoundAliveEffectVirtual71chTitle.setSelected(true);
                break;
            case NEWSOUNDALIVE_PRESET_STUDIO:
                mSoundAliveEffectStudioTitle.setSelected(true);
                break;
            case NEWSOUNDALIVE_PRESET_CLUB:
                mSoundAliveEffectClubTitle.setSelected(true);
                break;
            case NEWSOUNDALIVE_PRESET_NORMAL:
                mSoundAliveEffectNoneTitle.setSelected(true);
                break;
            case NEWSOUNDALIVE_PRESET_CONCERTHALL:
                mSoundAliveEffectConcertHallTitle.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * The bundle array is used unless the dialog was cancelled. getIntArray returns null when the
     * key is absent, and that case is logged instead of applied. Only the button states change
     * here; nothing is broadcast.
     */
    private void loadStrengthPref(Bundle savedInstanceState, boolean isReload) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****loadStrengthPref()*****");
        }

        int[] currentStrength = new int[SA_STRENGTH_ID_UPPER_BOUND + 1];
        if (savedInstanceState != null && !mIsCancel) {
            currentStrength = savedInstanceState
                    .getIntArray(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_STRENGH_INDEX_ARRAY");
        } else {
            PreferencesManager settings = PreferencesManager.getInstance(mContext.getApplicationContext());
            for (int i = 0; i < SA_STRENGTH_ID_UPPER_BOUND + 1; i++) {
                currentStrength[i] = settings.getInt(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_STRENGH_INDEX_" + i, 0);
            }
        }

        if (null != currentStrength) {
            for (int i = 0; i < SA_STRENGTH_ID_UPPER_BOUND + 1; i++) {
                if (NEWSOUNDALIVE_STRENGTH_MODE_3D == i) {
                    if (currentStrength[i] == 0) {
                        mNewSoundAliveButton3D.setSelected(false);
                    } else {
                        mNewSoundAliveButton3D.setSelected(true);
                    }
                } else if (NEWSOUNDALIVE_STRENGTH_MODE_BASS == i) {
                    if (currentStrength[i] == 0) {
                        mNewSoundAliveButtonBass.setSelected(false);
                    } else {
                        mNewSoundAliveButtonBass.setSelected(true);
                    }
                } else if (NEWSOUNDALIVE_STRENGTH_MODE_CLARITY == i) {
                    if (currentStrength[i] == 0) {
                        mNewSoundAliveButtonClarity.setSelected(false);
                    } else {
                        mNewSoundAliveButtonClarity.setSelected(true);
                    }

                }
            }
        } else {
            Log.e(TAG, "currentStrength is null");
        }
    }

    /**
     * Each strength button only acts when isSoundAliveSupportCurrentAudioPath accepts it; with
     * true as the second argument the check may show a toast. An accepted click turns auto off,
     * toggles and broadcasts the strength, clears the grid so mSquarePosition becomes -1, and
     * records tab 1, which makes OK and Cancel treat the state as user EQ.
     */
    private void initAdvancedEffectButton() {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****initAdvancedEffectButton()*****");
        }
        mNewSoundAliveButton3D = (TextView) mRootView.findViewById(R.id.new_soundalive_advanced_effect_Button_3d);
        mNewSoundAliveButtonBass = (TextView) mRootView.findViewById(R.id.new_soundalive_advanced_effect_Button_Bass);
        mNewSoundAliveButtonClarity = (TextView) mRootView
                .findViewById(R.id.new_soundalive_advanced_effect_Button_Clarity);
        mNewSoundAliveButton3D.setEnabled(true);
        mNewSoundAliveButtonBass.setEnabled(true);
        mNewSoundAliveButtonClarity.setEnabled(true);

        mNewSoundAliveButton3D.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                if (SAControlPanelAttributes.debug_level_low) {
                    Log.d(TAG, "*****mNewSoundAliveButton3D.setOnClickListener()*****");
                }
                if (isSoundAliveSupportCurrentAudioPath(7, true)) {
                    if (mAutoEnable && mCheckBoxAuto.isChecked()) {
                        setCheckedAuto(false);
                        Toast.makeText(mContext,
                                getResources().getString(R.string.new_sound_alive_auto_off),
                                Toast.LENGTH_SHORT).show();
                    }
                    setStrength(NEWSOUNDALIVE_STRENGTH_MODE_3D, SET_STRENGTH_TOGGLE);
                    clearAllsoundAlivePresetCell(mSoundAlivePresetGridview);
                    PreferencesManager settings = PreferencesManager.getInstance(mContext.getApplicationContext());
                    settings.putInt("SA_TAB_INDEX", 1);
                }
            }
        });

        mNewSoundAliveButtonBass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SAControlPanelAttributes.debug_level_low) {
                    Log.d(TAG, "*****mNewSoundAliveButtonBass.setOnClickListener*****");
                }
                if (isSoundAliveSupportCurrentAudioPath(8, true)) {
                    if (mAutoEnable && mCheckBoxAuto.isChecked()) {
                        setCheckedAuto(false);
                        Toast.makeText(mContext,
                                getResources().getString(R.string.new_sound_alive_auto_off),
                                Toast.LENGTH_SHORT).show();
                    }
                    setStrength(NEWSOUNDALIVE_STRENGTH_MODE_BASS, SET_STRENGTH_TOGGLE);
                    clearAllsoundAlivePresetCell(mSoundAlivePresetGridview);
                    PreferencesManager settings = PreferencesManager.getInstance(mContext.getApplicationContext());
                    settings.putInt("SA_TAB_INDEX", 1);
                }
            }
        });
        mNewSoundAliveButtonClarity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SAControlPanelAttributes.debug_level_low) {
                    Log.d(TAG, "*****mNewSoundAliveButtonClarity.setOnClickListener*****");
                }
                if (isSoundAliveSupportCurrentAudioPath(9, true)) {
                    if (mAutoEnable && mCheckBoxAuto.isChecked()) {
                        setCheckedAuto(false);
                        Toast.makeText(mContext,
                                getResources().getString(R.string.new_sound_alive_auto_off),
                                Toast.LENGTH_SHORT).show();
                    }
                    setStrength(NEWSOUNDALIVE_STRENGTH_MODE_CLARITY, SET_STRENGTH_TOGGLE);
                    clearAllsoundAlivePresetCell(mSoundAlivePresetGridview);
                    PreferencesManager settings = PreferencesManager.getInstance(mContext.getApplicationContext());
                    settings.putInt("SA_TAB_INDEX", 1);
                }
            }
        });
    }

    /**
     * btn1 is styled as the active tab (selected, full alpha, bold) and btn2 as the inactive one
     * (half alpha, normal weight). Both descriptions append the button's tag, so initLayout must
     * set the tags before the first setSelectedTab call.
     */
    private void setButtonStyle(TextView btn1, TextView btn2) {

        btn1.setEnabled(true);
        btn1.setSelected(true);
        btn1.setAlpha(1.0f);
        btn1.setTextColor(getResources().getColor(R.color.sound_alive_tab_text));
        btn1.setTypeface(Typeface.create("sec-roboto-light", Typeface.BOLD));
        btn1.setContentDescription(
                getString(R.string.tts_tab_currently_set, btn1.getText()) + ", "
                        + btn1.getTag().toString());

        btn2.setEnabled(true);
        btn2.setSelected(false);
        btn2.setAlpha(0.5f);
        btn2.setTextColor(getResources().getColor(R.color.sound_alive_tab_text));
        btn2.setTypeface(Typeface.create("sec-roboto-light", Typeface.NORMAL));
        btn2.setContentDescription(
                getString(R.string.tts_tab, btn2.getText()) + ", "
                        + btn2.getTag().toString());
    }

    /**
     * Ids outside 0..2 return at once. Toggle takes the button's selected state as the current
     * value. Example: with 3D selected, a toggle broadcasts 0 for id 0 and deselects the button.
     * The accessibility description is refreshed in every mode.
     */
    private void setStrength(int id, int mode) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****setStrength()*****");
        }
        TextView button;
        switch (id) {
            case NEWSOUNDALIVE_STRENGTH_MODE_3D:
                button = mNewSoundAliveButton3D;
                break;
            case NEWSOUNDALIVE_STRENGTH_MODE_BASS:
                button = mNewSoundAliveButtonBass;
                break;
            case NEWSOUNDALIVE_STRENGTH_MODE_CLARITY:
                button = mNewSoundAliveButtonClarity;
                break;
            default:
                return;
        }

        if (button == null)
            return;

        if (mode == SET_STRENGTH_TOGGLE) {
            if (button.isSelected()) {
                setNewSoundAliveStrength(id, 0);
                button.setSelected(false);
            } else {
                setNewSoundAliveStrength(id, 1);
                button.setSelected(true);
            }
        } else if (mode == SET_STRENGTH_FORCE_ON) {
            // On the basic tab the cell drives the effect, so only the button is updated there; on
            // the advanced tab the strength is applied directly.
            if (mCurrentTab == 1) { // apply strength to sound alive
                // directly.
                setNewSoundAliveStrength(id, 1);
            }
            button.setSelected(true);
        } else if (mode == SET_STRENGTH_FORCE_OFF) {
            if (mCurrentTab == 1) { // apply strength to sound alive
                // directly.
                setNewSoundAliveStrength(id, 0);
            }
            button.setSelected(false);
        }

        button.setContentDescription(button.getText() + " " + getText(R.string.tts_button)
                + ", " + getText(button.isSelected() ? R.string.tts_selected : R.string.tts_not_selected));
    }

    /**
     * Turns every card off and then lights the chosen one. onlyRefreshUI is true when the change
     * came from a broadcast or from stored preferences, so it is not sent again. A value outside
     * the six presets leaves every card off but is still stored in mSelectedUsePreset.
     */
    private void setUsePresetEffect(int selectedUsePreset, boolean onlyRefreshUI) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****setUsePresetEffect()*****");
        }

        clearEffectImage();
        switch (selectedUsePreset) {
            case NEWSOUNDALIVE_PRESET_TUBE:
                mImageViewEffctTubeAmpEffect.setImageDrawable(getResources().getDrawable(
                        R.drawable.sound_alive_card_icon_tubeamp_on));
                updateEffectBottomLineImage(mSoundAliveEffectTubeAmpEffect);
                break;

            case NEWSOUNDALIVE_PRESET_VIRT71:
                mImageViewEffctVirtual71ch.setImageDrawable(getResources().getDrawable(
                        R.drawable.sound_alive_card_icon_virtual7_on));
                updateEffectBottomLineImage(mSoundAliveEffectVirtual71ch);
                break;
            case NEWSOUNDALIVE_PRESET_STUDIO:
                mImageViewEffctStudio.setImageDrawable(getResources().getDrawable(
                        R.drawable.sound_alive_card_icon_studio_on));
                updateEffectBottomLineImage(mSoundAliveEffectStudio);
                break;
            case NEWSOUNDALIVE_PRESET_CLUB:
                mImageViewEffctClub.setImageDrawable(getResources().getDrawable(
                        R.drawable.sound_alive_card_icon_room_on));
                updateEffectBottomLineImage(mSoundAliveEffectClub);
                break;
            case NEWSOUNDALIVE_PRESET_NORMAL:
                mImageViewEffctNone.setImageDrawable(getResources().getDrawable(
                        R.drawable.sound_alive_card_icon_none_on));
                updateEffectBottomLineImage(mSoundAliveEffectNone);
                break;
            case NEWSOUNDALIVE_PRESET_CONCERTHALL:
                mImageViewEffctConcertHall.setImageDrawable(getResources().getDrawable(
                        R.drawable.sound_alive_card_icon_hall_on));
                updateEffectBottomLineImage(mSoundAliveEffectConcertHall);
                break;
            default:
                break;
        }
        if (onlyRefreshUI == false) {
            setNewSoundAliveUsePreset(selectedUsePreset);
        }
        mSelectedUsePreset = selectedUsePreset;
    }

    /**
     * Finds the selection line by its shared id inside the given card and fills it with the on
     * colour, marking it as selected for screen readers.
     */
    private void updateEffectBottomLineImage(RelativeLayout layout) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****updateEffectBottomLineImage()*****");
        }
        ImageView image = (ImageView) layout
                .findViewById(R.id.new_soundalive_effect_bottomline);
        image.setImageDrawable(getResources().getDrawable(R.color.sound_alive_card_line_on));
        image.setContentDescription(getText(R.string.tts_selected));
    }

    /**
     * Resets all six icons and all six bottom lines, so exactly one card at most is lit after
     * setUsePresetEffect or updatePreset.
     */
    private void clearEffectImage() {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****clearEffectImage()*****");
        }
        mImageViewEffctTubeAmpEffect.setImageDrawable(getResources().getDrawable(
                R.drawable.sound_alive_card_icon_tubeamp_off));
        mImageViewEffctVirtual71ch.setImageDrawable(getResources().getDrawable(
                R.drawable.sound_alive_card_icon_virtual7_off));
        mImageViewEffctNone.setImageDrawable(getResources().getDrawable(
                R.drawable.sound_alive_card_icon_none_off));
        mImageViewEffctStudio.setImageDrawable(getResources().getDrawable(
                R.drawable.sound_alive_card_icon_studio_off));
        mImageViewEffctClub.setImageDrawable(getResources().getDrawable(
                R.drawable.sound_alive_card_icon_room_off));
        mImageViewEffctConcertHall.setImageDrawable(getResources().getDrawable(
                R.drawable.sound_alive_card_icon_hall_off));
        clearEffectBottomLineImage(mSoundAliveEffectTubeAmpEffect);
        clearEffectBottomLineImage(mSoundAliveEffectVirtual71ch);
        clearEffectBottomLineImage(mSoundAliveEffectNone);
        clearEffectBottomLineImage(mSoundAliveEffectStudio);
        clearEffectBottomLineImage(mSoundAliveEffectClub);
        clearEffectBottomLineImage(mSoundAliveEffectConcertHall);
    }

    private void clearEffectBottomLineImage(RelativeLayout layout) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****clearEffectBottomLineImage()*****");
        }
        ImageView image = (ImageView) layout
                .findViewById(R.id.new_soundalive_effect_bottomline);
        image.setImageDrawable(getResources().getDrawable(R.color.sound_alive_card_line_off));
        image.setContentDescription(getText(R.string.tts_not_selected));
    }

    /**
     * Asks a newly created SecAudioManager rather than mAudioManager. With enableToast true it may
     * show its own message; the value passed in is either a preset constant or 7, 8 or 9 from the
     * strength buttons.
     */
    private boolean isSoundAliveSupportCurrentAudioPath(int soundAlive, boolean enableToast) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****isSoundAliveSupportCurrentAudioPath()*****");
        }
        return new SecAudioManager(mContext).isSoundAliveSupportCurrentAudioPath(mContext, soundAlive,
                enableToast);

    }

    /**
     * Selection and descriptions are recomputed for all six cards from mSelectedUsePreset, so it
     * must run after that field changes. Each description reads as title, text, then selected or
     * not selected.
     */
    private void updatePresetDescription() {
        mSoundAliveEffectStudioTitle.setSelected(mSelectedUsePreset == NEWSOUNDALIVE_PRESET_STUDIO);
        mSoundAliveEffectNoneTitle.setSelected(mSelectedUsePreset == NEWSOUNDALIVE_PRESET_NORMAL);
        mSoundAliveEffectClubTitle.setSelected(mSelectedUsePreset == NEWSOUNDALIVE_PRESET_CLUB);
        mSoundAliveEffectConcertHallTitle.setSelected(mSelectedUsePreset == NEWSOUNDALIVE_PRESET_CONCERTHALL);
        mSoundAliveEffectTubeAmpEffectTitle.setSelected(mSelectedUsePreset == NEWSOUNDALIVE_PRESET_TUBE);
        mSoundAliveEffectVirtual71chTitle.setSelected(mSelectedUsePreset == NEWSOUNDALIVE_PRESET_VIRT71);

        mSoundAliveEffectStudio.setContentDescription(
                mSoundAliveEffectStudioTitle.getText() + ", "
                        + mSoundAliveEffectStudioText.getText() + ", "
                        + getText(mSelectedUsePreset == NEWSOUNDALIVE_PRESET_STUDIO ? R.string.tts_selected : R.string.tts_not_selected));
        mSoundAliveEffectNone.setContentDescription(
                mSoundAliveEffectNoneTitle.getText() + ", "
                        + mSoundAliveEffectNoneText.getText() + ", "
                        + getText(mSelectedUsePreset == NEWSOUNDALIVE_PRESET_NORMAL ? R.string.tts_selected : R.string.tts_not_selected));
        mSoundAliveEffectClub.setContentDescription(
                mSoundAliveEffectClubTitle.getText() + ", "
                        + mSoundAliveEffectClubText.getText() + ", "
                        + getText(mSelectedUsePreset == NEWSOUNDALIVE_PRESET_CLUB ? R.string.tts_selected : R.string.tts_not_selected));
        mSoundAliveEffectConcertHall.setContentDescription(
                mSoundAliveEffectConcertHallTitle.getText() + ", "
                        + mSoundAliveEffectConcertHallText.getText() + ", "
                        + getText(mSelectedUsePreset == NEWSOUNDALIVE_PRESET_CONCERTHALL ? R.string.tts_selected : R.string.tts_not_selected));
        mSoundAliveEffectTubeAmpEffect
                .setContentDescription(mSoundAliveEffectTubeAmpEffectTitle.getText() + ", "
                        + mSoundAliveEffectTubeAmpEffectText.getText() + ", " + getText(mSelectedUsePreset == NEWSOUNDALIVE_PRESET_TUBE ? R.string.tts_selected : R.string.tts_not_selected));
        mSoundAliveEffectVirtual71ch
                .setContentDescription(mSoundAliveEffectVirtual71chTitle.getText() + ", "
                        + mSoundAliveEffectVirtual71chText.getText() + ", "
                        + getText(mSelectedUsePreset == NEWSOUNDALIVE_PRESET_VIRT71 ? R.string.tts_selected : R.string.tts_not_selected));
    }

    /**
     * Binds the 25-cell grid and aligns the side labels. Touches are handled by the touch
     * listener, which returns true for the events it handles. The item click listener covers the
     * same selection for clicks that do not go through that touch path.
     */
    private void initSoundAliveGridView() {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****initSoundAliveGridView()*****");
        }
        mSoundAlivePresetGridview = (GridView) mRootView.findViewById(R.id.new_soundalive_preset_gridview);
        mSoundAlivePresetGridview.setAdapter(new SoundAliveAdapter(mContext));
        matchAlign();

        mSoundAlivePresetGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions outside 0..24 are ignored, and the grid is locked while the audio path
                // is HDMI.
                if (position < SA_SQUARE_CELL_LOWER_BOUND || position > SA_SQUARE_CELL_UPPER_BOUND
                        || mAudioManager.isAudioPathHDMI()) {
                    // do nothing when selection is out of bounds or the path is HDMI.
                } else {
                    clearAllsoundAlivePresetCell(mSoundAlivePresetGridview);
                    selectSoundAlivePresetCell(mSoundAlivePresetGridview, position);
                    setSquareEffect(position);
                    if (mAutoEnable && mCheckBoxAuto != null && mCheckBoxAuto.isChecked()) {
                        setCheckedAuto(false);
                        Toast.makeText(mContext,
                                getResources().getString(R.string.new_sound_alive_auto_off),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mSoundAlivePresetGridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event even when nothing is done.
                if (mSoundAlivePresetGridview == null) {
                    return true;
                }

                GridView gView = null;
                if (v instanceof GridView) {
                    gView = (GridView) v;
                }
                if (null == gView) {
                    return true;
                }
                // pointToPosition returns AdapterView.INVALID_POSITION (-1) for a point off every
                // cell, so the range checks below reject it.
                final int position = gView.pointToPosition((int) event.getX(),
                        (int) event.getY());
                // On HDMI every touch is consumed. Touching any cell other than NORMAL forces
                // NORMAL back, broadcasts it and shows the not-supported toast.
                if (mAudioManager.isAudioPathHDMI() == true) {
                    if (position >= SA_SQUARE_CELL_LOWER_BOUND
                            && position <= SA_SQUARE_CELL_UPPER_BOUND
                            && position != SoundAliveAdapter.NORMAL) {
                        clearAllsoundAlivePresetCell(mSoundAlivePresetGridview);
                        selectSoundAlivePresetCell(mSoundAlivePresetGridview, SoundAliveAdapter.NORMAL);
                        setSquareEffect(SoundAliveAdapter.NORMAL);
                        mSquarePosition = SoundAliveAdapter.NORMAL;
                        final String msg = getResources().getString(
                                R.string.sound_effect_not_supported_by_hdmi);
                        if (mToast == null) {
                            mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(msg);
                        }
                        mToast.show();
                    }
                    return true;
                } else {
                    // On press, the touched cell is selected and broadcast, auto is turned off,
                    // and tab 0 is recorded even when the press lands off every cell.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (SAControlPanelAttributes.debug_level_low) {
                                Log.d(TAG, "*****MotionEvent.ACTION_DOWN*****");
                            }
                            if (v instanceof GridView) {
                                if (position >= SA_SQUARE_CELL_LOWER_BOUND
                                        && position <= SA_SQUARE_CELL_UPPER_BOUND) {
                                    clearAllsoundAlivePresetCell(mSoundAlivePresetGridview);
                                    selectSoundAlivePresetCell(mSoundAlivePresetGridview, position);
                                    setSquareEffect(position);
                                    if (mAutoEnable && mCheckBoxAuto != null
                                            && mCheckBoxAuto.isChecked()) {
                                        setCheckedAuto(false);
                                        Toast.makeText(
                                                mContext,
                                                getResources().getString(
                                                        R.string.new_sound_alive_auto_off),
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    // setSquareEffect already stored the position;
                                    // clearAllsoundAlivePresetCell had set it to -1 just before.
                                    mSquarePosition = position;
                                }
                            }
                            PreferencesManager settings = PreferencesManager.getInstance(mContext.getApplicationContext());
                            settings.putInt("SA_TAB_INDEX", 0);

                            break;
                        case MotionEvent.ACTION_UP:
                            if (SAControlPanelAttributes.debug_level_low) {
                                Log.d(TAG, "*****MotionEvent.ACTION_UP*****");
                            }

                            // Move and release only act when the finger is over a different cell
                            // than mSquarePosition. Example: press on 12 and slide onto 13, and 13
                            // is selected and broadcast.
                            if (mSquarePosition != position) {
                                if (position >= SA_SQUARE_CELL_LOWER_BOUND
                                    && position <= SA_SQUARE_CELL_UPPER_BOUND) {
                                    clearAllsoundAlivePresetCell(mSoundAlivePresetGridview);
                                    selectSoundAlivePresetCell(mSoundAlivePresetGridview, position);
                                    setSquareEffect(position);
                                    mSquarePosition = position;
                                }
                            }

                            v.performClick();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (SAControlPanelAttributes.debug_level_low) {
                                Log.d(TAG, "*****MotionEvent.ACTION_MOVE*****");
                            }
                            if (mSquarePosition != position) {
                                if (position >= SA_SQUARE_CELL_LOWER_BOUND
                                        && position <= SA_SQUARE_CELL_UPPER_BOUND) {
                                    clearAllsoundAlivePresetCell(mSoundAlivePresetGridview);
                                    selectSoundAlivePresetCell(mSoundAlivePresetGridview, position);
                                    setSquareEffect(position);
                                    mSquarePosition = position;
                                }
                            }

                            break;
                        default:
                            // Any other action, such as ACTION_CANCEL, is logged and not consumed.
                            Log.e(TAG, "undefined touch event!!");
                            return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Only the grid's current children are cleared. mSquarePosition becomes -1, which switches
     * save, cancel and tab logic to user-EQ mode, so callers that want a cell must select it
     * afterwards.
     */
    private void clearAllsoundAlivePresetCell(GridView v) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****clearAllsoundAlivePresetCell()*****");
        }

        final int size = v.getChildCount();

        for (int i = 0; i < size; i++) {
            final View child = v.getChildAt(i);
            if (child != null) {
                final ImageView image = (ImageView) child
                        .findViewById(R.id.new_soundalive_square_cell_image);
                image.setImageDrawable(null);
                child.setSelected(false);
            }
        }
        mSquarePosition = SQUARE_CELL_UNSELECTED;
    }

    /**
     * Clears the same highlight but keeps mSquarePosition, so a position loaded from preferences
     * survives until selectSoundAlivePresetCell redraws it.
     */
    private void clearAllsoundAlivePresetCellNotEffect(GridView v) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****clearAllsoundAlivePresetCell()*****");
        }
        final int size = v.getChildCount();
        for (int i = 0; i < size; i++) {
            final View child = v.getChildAt(i);
            if (child != null) {
                final ImageView image = (ImageView) child
                        .findViewById(R.id.new_soundalive_square_cell_image);
                image.setImageDrawable(null);
                child.setSelected(false);
            }
        }
    }

    /**
     * Uses the child index as the adapter position, which only matches while cell 0 is the first
     * visible child. ViewGroup.getChildAt returns null for -1 or any index past the child count,
     * so such positions draw nothing.
     */
    private void selectSoundAlivePresetCell(GridView v, int position) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****selectSoundAlivePresetCell()*****");
        }
        if (v == null) {
            return;
        }
        final View child = v.getChildAt(position);
        if (child != null) {
            child.setSelected(true);
            final ImageView image = (ImageView) child.findViewById(R.id.new_soundalive_square_cell_image);
            image.setImageResource(R.color.sound_alive_square_press);
        }
    }

    /**
     * Shifts the two side labels horizontally by half the difference between their text width and
     * the height of their text bounds, plus a fixed nudge. Example: a right label 100 px wide with
     * bounds 20 px tall moves (100 - 20) / 2 - 2 = 38 px; a left label of the same size moves -36
     * px.
     */
    @SuppressLint("NewApi")
    private void matchAlign() {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****matchAlign()*****");
        }

        final TextView leftTextView = (TextView) mRootView
                .findViewById(R.id.new_soundalive_preset_left_text);
        final TextView rightTextView = (TextView) mRootView
                .findViewById(R.id.new_soundalive_preset_right_text);

        final Rect rectForLeft = new Rect();
        final Rect rectForRight = new Rect();

        final String textForLeft = leftTextView.getText().toString();
        final String textForRight = rightTextView.getText().toString();

        final Paint paintForLeftText = leftTextView.getPaint();
        final Paint paintForRightText = rightTextView.getPaint();

        paintForLeftText.getTextBounds(textForLeft, 0, leftTextView.getText().length(),
                rectForLeft);
        paintForRightText
                .getTextBounds(textForRight, 0, rightTextView.getText().length(), rectForRight);

        final float widthForLeftText = paintForLeftText.measureText(textForLeft);
        final float widthForRightText = paintForRightText.measureText(textForRight);

        rightTextView.setTranslationX(
                (widthForRightText - Math.abs(rectForRight.top - rectForRight.bottom)) / 2.0f - 2.0f);
        leftTextView.setTranslationX(
                (-widthForLeftText + Math.abs(rectForLeft.top - rectForLeft.bottom)) / 2.0f + 4.0f);
    }

    /**
     * One receiver for four actions, registered on resume and unregistered on pause. The null
     * check means a second call while registered does nothing.
     */
    private void registerReceiver() {
        if (mStateReceiver == null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("internal_SA_Advanced_UI_changed");
            filter.addAction("internal_SA_Auto_changed");
            filter.addAction("internal_SA_Auto_UI_changed");
            filter.addAction("internal_SA_Adapt_UI_changed");
            mStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    if (context == null || intent == null) {
                        if (SAControlPanelAttributes.debug_level_mid) {
                            Log.e(TAG, "Context or intent is null. Do nothing.");
                        }
                        return;
                    }
                    final String action = intent.getAction();
                    if (action == null) {
                        if (SAControlPanelAttributes.debug_level_mid) {
                            Log.e(TAG, "action is null");
                        }
                        return;
                    }
                    if (SAControlPanelAttributes.debug_level_low) {
                        Log.d(TAG, "mStateReceiver action = " + action);
                    }
                    // Mirrors state changed outside this dialog without broadcasting anything
                    // back. The preset card and the cell are only redrawn when they differ from
                    // the current values.
                    if ("internal_SA_Advanced_UI_changed".equals(action)) {
                        final int updatedPreset = intent.getIntExtra("SA_Preset",
                                NEWSOUNDALIVE_PRESET_NORMAL);
                        if (mSelectedUsePreset != updatedPreset) {
                            setUsePresetEffect(updatedPreset, true);
                        }

                        int updatedSquarePos = intent.getIntExtra("SA_SquarePosition", SoundAliveAdapter.NORMAL);
                        if (mSquarePosition != updatedSquarePos) {
                            clearAllsoundAlivePresetCell(mSoundAlivePresetGridview);
                            selectSoundAlivePresetCell(mSoundAlivePresetGridview, updatedSquarePos);
                            mSquarePosition = updatedSquarePos;
                        }

                        int[] currentUserEq = new int[SA_EQ_BAND_UPPER_BOUND + 1];
                        int[] currentStrength = new int[SA_STRENGTH_ID_UPPER_BOUND + 1];
                        // For a valid cell, EQ and strengths come from the table row for the
                        // current path: bytes 0..6 are the bands and bytes 7..9 the strengths.
                        // Without a cell they come from the SA_EQ_Array and SA_Strength_Array
                        // extras, which may be null.
                        if (updatedSquarePos >= SA_SQUARE_CELL_LOWER_BOUND
                            && updatedSquarePos <= SA_SQUARE_CELL_UPPER_BOUND){
                            byte[] Array_EQ_Strengh = new byte[10];
                            if (SAControlPanelService.mCurrentAudioPath == 1){
                                // mSquarePosition equals updatedSquarePos here, since the block
                                // above copies it whenever they differ.
                                Array_EQ_Strengh = SAControlPanelAttributes.SQ_From_Lib_Map_EAR[mSquarePosition];
                            } else if(SAControlPanelService.mCurrentAudioPath == 0){
                                Array_EQ_Strengh = SAControlPanelAttributes.SQ_From_Lib_Map_MONO_SPK[mSquarePosition];
                                if(SecAudioManager.isStereoSpeakerDevice() == true && mSquarePosition %5 == 0){
                                    Array_EQ_Strengh[7] = 1;
                                }
                            } else if (SAControlPanelService.mCurrentAudioPath == 4) {
                                for(int i=0;i<10;i++)
                                    Array_EQ_Strengh[i] = 0;
                            } else {
                                Array_EQ_Strengh = SAControlPanelAttributes.SQ_From_Lib_Map_EAR[mSquarePosition];
                            }

                            for (int i = 0; i < SA_EQ_BAND_UPPER_BOUND + 1; i++) {
                                currentUserEq[i] = Array_EQ_Strengh[i];
                            }

                            currentStrength[NEWSOUNDALIVE_STRENGTH_MODE_3D] = Array_EQ_Strengh[NEWSOUNDALIVE_STRENGTH_MODE_3D + 7];
                            currentStrength[NEWSOUNDALIVE_STRENGTH_MODE_BASS] = Array_EQ_Strengh[NEWSOUNDALIVE_STRENGTH_MODE_BASS + 7];
                            currentStrength[NEWSOUNDALIVE_STRENGTH_MODE_CLARITY] = Array_EQ_Strengh[NEWSOUNDALIVE_STRENGTH_MODE_CLARITY + 7];
                        } else {
                            currentUserEq = intent.getIntArrayExtra("SA_EQ_Array");
                            currentStrength = intent.getIntArrayExtra("SA_Strength_Array");
                        }

                        if (null != currentUserEq) {
                            for (int i = 0; i < SA_EQ_BAND_UPPER_BOUND + 1; i++) {
                                int bandLevel = currentUserEq[i];
                                mIsReset = true;
                                // Progress is level + 10, so a -3 dB band is set to 7. mIsReset is
                                // set first so the listener does not pop the bubble.
                                mEqControlBar[i].setProgress(bandLevel + 10);
                                mEqControlBar[i]
                                        .setContentDescription(String.format("%s %s %d db %s",
                                                getString(R.string.tts_control_bar),
                                                getString(EQ_STRING_RES_ID[i]), bandLevel,
                                                getString(R.string.tts_swipe_two_fingers)));
                            }
                        } else {
                            Log.e(TAG, "currentUserEq is null");
                        }

                        if (null != currentStrength) {
                            for (int i = 0; i < SA_STRENGTH_ID_UPPER_BOUND + 1; i++) {
                                if (NEWSOUNDALIVE_STRENGTH_MODE_3D == i) {
                                    if (currentStrength[i] == 0) {
                                        mNewSoundAliveButton3D.setSelected(false);
                                    } else {
                                        mNewSoundAliveButton3D.setSelected(true);
                                    }
                                } else if (NEWSOUNDALIVE_STRENGTH_MODE_BASS == i) {
                                    if (currentStrength[i] == 0) {
                                        mNewSoundAliveButtonBass.setSelected(false);
                                    } else {
                                        mNewSoundAliveButtonBass.setSelected(true);
                                    }
                                } else if (NEWSOUNDALIVE_STRENGTH_MODE_CLARITY == i) {
                                    if (currentStrength[i] == 0) {
                                        mNewSoundAliveButtonClarity.setSelected(false);
                                    } else {
                                        mNewSoundAliveButtonClarity.setSelected(true);
                                    }
                                }
                            }
                        } else {
                            Log.e(TAG, "currentStrength is null");
                        }

                    } else if ("internal_SA_Auto_changed".equals(action)) {
                        // The new auto state is read back from preferences rather than from the
                        // intent. updateAutoPlay(false) then moves the highlight to the genre cell
                        // without broadcasting.
                        boolean autoState = PreferencesManager.getInstance(mContext.getApplicationContext())
                                .getBoolean("SA_AUTO_STATE",
                                        false);
                        setCheckedAuto(autoState);
                        updateAutoPlay(false);
                    } else if ("internal_SA_Auto_UI_changed".equals(action)) {
                        // Only the checkbox follows the extra; no effect change is made.
                        boolean autoState = intent
                                .getBooleanExtra("SA_Auto_State", false);
                        setCheckedAuto(autoState);
                    } else if ("internal_SA_Adapt_UI_changed".equals(action)) {
                        boolean adaptstate = intent
                                .getBooleanExtra("SA_AdaptSound_State", false);
                        setCheckedAdapt(adaptstate);
                    }

                }

            };

            mContext.registerReceiver(mStateReceiver, filter);
        }

    }

    /**
     * Nulling the field allows registerReceiver to register again on the next resume.
     */
    private void unregisterReceiver() {
        if (mStateReceiver != null) {
            mContext.unregisterReceiver(mStateReceiver);
            mStateReceiver = null;
        }

    }

    /**
     * Resets the static entry and auto flags that other classes read.
     */
    @Override
    public void onDestroyView() {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****onDestroyView()*****");
        }
        sEntrance = false;
        mCheckBoxState = false;

        super.onDestroyView();
    }

    /**
     * Broadcasts sent while paused are not received. On the next resume the SA_ACTIVITY_RENEW
     * branch reloads from preferences when that flag has been stored.
     */
    @Override
    public void onPause() {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****onPause()*****");
        }

        unregisterReceiver();
        mIsActivityVisible = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag simply follows mAutoEnable.
        if (mAutoEnable) // only exception handling
        {
            mIsMusicPlayerActivity = true;
        } else {
            mIsMusicPlayerActivity = false;
        }

        // For a user id other than 0, adapt is switched off for the rest of the process and its
        // checkbox is hidden.
        if ((0 != UserHandle.myUserId()) && mAdaptEnable && null != mCheckBoxAdapt) {
            mAdaptEnable = false;
            mCheckBoxAdapt.setVisibility(View.GONE);
        }

        if (!sEntrance)
            sEntrance = true;
        mIsActivityVisible = true;
        // The adapt box is unchecked when the hearing_diagnosis setting reads 0 or when the
        // current path does not allow adapt sound, even if it was stored as checked.
        int DBdata = Settings.System.getInt(mContext.getContentResolver(),
                "hearing_diagnosis", 0);

        if (DBdata == 0 || (mAdaptCheckBoxState && !mAudioManager.isEnableAdaptSoundPath())) {
            setCheckedAdapt(false);
        }

        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****onResume()*****");
        }

        if (mBT_App_Active) {
            if (SAControlPanelAttributes.debug_level_mid) {
                Log.d(TAG, "sEntrance: " + sEntrance);
            }
            loadPrevPreferences(null,true,false);

        }
        registerReceiver();
        // Reapplies the saved bar levels once. Nulling mSavedInstance afterwards lets later
        // resumes and setSelectedTab fall back to preferences.
        if (null != mSavedInstance) {
            loadBandLevelPref(mSavedInstance);
            mSavedInstance = null;
        }

        PreferencesManager settings = PreferencesManager.getInstance(mContext.getApplicationContext());
        // A missing SA_SERVICE_STATE preference reads as -1.
        int svc_state = settings.getInt("SA_SERVICE_STATE", -1);

        if ((12 == svc_state) || (11 == svc_state))
        {
            int CurrentAudioSession = SAControlPanelActivity.mIntent.getIntExtra("android.media.extra.AUDIO_SESSION", AudioEffect.ERROR_BAD_VALUE);
            // Without a session id in the activity intent the method returns here, which also
            // skips the service-running check and the renew reload below.
            if (CurrentAudioSession == AudioEffect.ERROR_BAD_VALUE)
                return;

            // The session id and the package name are stored before the service starts, and the
            // state moves to 9 both in preferences and in the start intent.
            settings.putInt("AUDIOSESSION_ID", CurrentAudioSession);
            // the service applies the effects only for a named player
            settings.putString("CURRENT_PACKAGENAME", SAControlPanelActivity.mIntent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME));
            settings.putInt("SA_SERVICE_STATE", 9);
            Log.v(TAG, "startService from SAControlPanelActivity AudioSession : " + CurrentAudioSession);
            Intent i = new Intent(mContext.getApplicationContext(), SAControlPanelService.class);
            i.putExtra("SA_SERVICE_STATE", 9);
            mContext.getApplicationContext().startService(i);
        }
        
        // Scans at most 100 running services for SAControlPanelService by class name.
        boolean isServiceRunning = false;
        final int MAX_NUM = 100;
        ActivityManager manager = (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            List<ActivityManager.RunningServiceInfo> service_list = manager.getRunningServices(MAX_NUM);
            if (service_list != null) {
                Iterator<ActivityManager.RunningServiceInfo> iter = service_list.iterator();
                if (iter != null) {
                    while (iter.hasNext()) {
                        if (SAControlPanelService.class.getName().equals(
                                iter.next().service.getClassName())) {
                                isServiceRunning = true;
                            Log.v(TAG, "Now service is running");
                        }
                    }
                }
            }
        }
        if (isServiceRunning == false) {
            Log.v(TAG, "Service is not running & svc_state : " + svc_state);
            // A missing service state triggers first-run defaults for path prefixes 0..5: preset
            // 0, cell NORMAL, three strengths 0 and seven bands 0, with auto and adapt off.
            // AudioPath.PREFIXES must therefore hold at least six entries.
            if (-1 == svc_state) {
                int squarePosition = SoundAliveAdapter.NORMAL;
                int preset = 0;

                for (int i = 0; i < 6; i++) {
                    settings.putInt(AudioPath.PREFIXES[i] + "SA_PRESET_INDEX", preset);
                    settings.putInt(AudioPath.PREFIXES[i] + "SA_SQUARE_INDEX", squarePosition);

                    for (int j = 0; j < 3; j++) {// clear strength
                        settings.putInt(AudioPath.PREFIXES[i] + "SA_STRENGH_INDEX_" + j, 0);
                    }

                    for (int j = 0; j < 7; j++) {// clear EQ
                        settings.putInt(AudioPath.PREFIXES[i] + "SA_EQ_INDEX_" + j, 0);
                    }
                }

                settings.putBoolean("SA_AUTO_STATE",
                       false);
                settings.putBoolean("SA_ADAPT_STATE", false);
                //set service state not to use svc init value
                settings.putInt("SA_SERVICE_STATE", 12);

            }

            // Starts the service with state 12 and broadcasts internal_SA_AudioPath with
            // FLAG_RECEIVER_REGISTERED_ONLY, so only receivers registered at run time get it.
            Intent i = new Intent(mContext.getApplicationContext(), SAControlPanelService.class);
            i.putExtra("SA_SERVICE_STATE", 12);
            mContext.getApplicationContext().startService(i);
            Intent i_audioPath = new Intent("internal_SA_AudioPath");
            i_audioPath.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            mContext.sendBroadcast(i_audioPath);
        }

        boolean isReNewRequired = settings
                .getBoolean("SA_ACTIVITY_RENEW", false);
        // The flag is cleared before reloading, so the reload runs once per request.
        if (true == isReNewRequired)
        {
            settings.putBoolean("SA_ACTIVITY_RENEW", false);
            // With auto on, the genre cell is selected and broadcast. Otherwise the preset card is
            // redrawn from preferences without a broadcast, and the stored cell is redrawn.
            if (mAutoEnable && mCheckBoxAuto.isChecked()) {
                Log.d(TAG, "updateAutoPlay while renewing preferences");
                updateAutoPlay(true);
            } else {
                int updatedPreset = settings.getInt(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_PRESET_INDEX",
                        NEWSOUNDALIVE_PRESET_NORMAL);
                setUsePresetEffect(updatedPreset, true);
                clearAllsoundAlivePresetCell(mSoundAlivePresetGridview);
                mSquarePosition = settings.getInt(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_SQUARE_INDEX",
                        SoundAliveAdapter.NORMAL);
                selectSoundAlivePresetCell(mSoundAlivePresetGridview, mSquarePosition);
            }

            int[] currentUserEq = new int[SA_EQ_BAND_UPPER_BOUND + 1];
            int[] currentStrength = new int[SA_STRENGTH_ID_UPPER_BOUND + 1];
            // For a valid cell the bars and buttons show the table row for the current path.
            // Otherwise they show the stored user values, with a strength forced to 0 when the
            // path does not support it and everything forced to 0 on path index 4.
            if (mSquarePosition >= SA_SQUARE_CELL_LOWER_BOUND
                    && mSquarePosition <= SA_SQUARE_CELL_UPPER_BOUND){
                byte[] Array_EQ_Strengh = new byte[10];
                if (SAControlPanelService.mCurrentAudioPath == 1){
                    Array_EQ_Strengh = SAControlPanelAttributes.SQ_From_Lib_Map_EAR[mSquarePosition];
                } else if(SAControlPanelService.mCurrentAudioPath == 0){
                    Array_EQ_Strengh = SAControlPanelAttributes.SQ_From_Lib_Map_MONO_SPK[mSquarePosition];
                    if(SecAudioManager.isStereoSpeakerDevice() == true && mSquarePosition %5 == 0){
                        Array_EQ_Strengh[7] = 1;
                    }
                } else if (SAControlPanelService.mCurrentAudioPath == 4) {
                    for(int i=0;i<10;i++)
                        Array_EQ_Strengh[i] = 0;
                } else {
                    Array_EQ_Strengh = SAControlPanelAttributes.SQ_From_Lib_Map_EAR[mSquarePosition];
                }

                for (int i = 0; i < SA_EQ_BAND_UPPER_BOUND + 1; i++) {
                    currentUserEq[i] = Array_EQ_Strengh[i];
                }

                currentStrength[NEWSOUNDALIVE_STRENGTH_MODE_3D] = Array_EQ_Strengh[NEWSOUNDALIVE_STRENGTH_MODE_3D + 7];
                currentStrength[NEWSOUNDALIVE_STRENGTH_MODE_BASS] = Array_EQ_Strengh[NEWSOUNDALIVE_STRENGTH_MODE_BASS + 7];
                currentStrength[NEWSOUNDALIVE_STRENGTH_MODE_CLARITY] = Array_EQ_Strengh[NEWSOUNDALIVE_STRENGTH_MODE_CLARITY + 7];
            } else {
                for (int i = 0; i < SA_STRENGTH_ID_UPPER_BOUND + 1; i++) {
                    int strength = settings.getInt(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_STRENGH_INDEX_" + i, 0);

                    if (NEWSOUNDALIVE_STRENGTH_MODE_3D == i) {
                            // false disables the toast for this check, because this is a silent
                            // reload.
                            if (isSoundAliveSupportCurrentAudioPath(7, false) == false
                                    || SAControlPanelService.mCurrentAudioPath == 4) {
                                strength = 0;
                            }

                    } else if (NEWSOUNDALIVE_STRENGTH_MODE_BASS == i) {
                            if (isSoundAliveSupportCurrentAudioPath(8, false) == false
                                    || SAControlPanelService.mCurrentAudioPath == 4) {
                                strength = 0;
                            }
                    } else if (NEWSOUNDALIVE_STRENGTH_MODE_CLARITY == i) {
                            if (isSoundAliveSupportCurrentAudioPath(9, false) == false
                                    || SAControlPanelService.mCurrentAudioPath == 4) {
                                strength = 0;
                            }
                    }

                    currentStrength[i] = strength;
                }

                for (int i = 0; i < SA_EQ_BAND_UPPER_BOUND + 1; i++) {
                    currentUserEq[i] = settings.getInt(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_EQ_INDEX_" + i, 0);
                    if (SAControlPanelService.mCurrentAudioPath == 4) {
                        currentUserEq[i] = 0;
                    }

                }
            }

            if (null != currentUserEq) {
                for (int i = 0; i < SA_EQ_BAND_UPPER_BOUND + 1; i++) {
                    int bandLevel = currentUserEq[i];
                    Log.v(TAG,"eq bandLevel i " + i + " : " + bandLevel);
                    mIsReset = true;
                    mEqControlBar[i].setProgress(bandLevel + 10);
                    mEqControlBar[i]
                            .setContentDescription(String.format("%s %s %d db %s",
                                    getString(R.string.tts_control_bar),
                                    getString(EQ_STRING_RES_ID[i]), bandLevel,
                                    getString(R.string.tts_swipe_two_fingers)));
                }
            }

            if (null != currentStrength) {
                for (int i = 0; i < SA_STRENGTH_ID_UPPER_BOUND + 1; i++) {
                    if (NEWSOUNDALIVE_STRENGTH_MODE_3D == i) {
                        if (currentStrength[i] == 0) {
                            mNewSoundAliveButton3D.setSelected(false);
                        } else {
                            mNewSoundAliveButton3D.setSelected(true);
                        }
                    } else if (NEWSOUNDALIVE_STRENGTH_MODE_BASS == i) {
                        if (currentStrength[i] == 0) {
                            mNewSoundAliveButtonBass.setSelected(false);
                        } else {
                            mNewSoundAliveButtonBass.setSelected(true);
                        }
                    } else if (NEWSOUNDALIVE_STRENGTH_MODE_CLARITY == i) {
                        if (currentStrength[i] == 0) {
                            mNewSoundAliveButtonClarity.setSelected(false);
                        } else {
                            mNewSoundAliveButtonClarity.setSelected(true);
                        }

                    }
                }
            }

        }
    }

    /**
     * Runs after the dialog is shown, when its buttons exist. Replacing their click listeners lets
     * each handler choose whether to dismiss.
     */
    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            final Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // OK stores the current state and finishes the host activity. The effect
                    // itself was already applied live, so nothing more is broadcast.
                    saveSoundAlivePreference();
                    dismiss();
                    getActivity().finish();
                }
            });

            final Button neutralButton = d.getButton(Dialog.BUTTON_NEUTRAL);
            neutralButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reset zeroes and broadcasts the values but keeps the dialog open, so OK or
                    // Cancel still decides what is stored.
                    resetCurrentValue();
                }
            });

            final Button negativeButton = d.getButton(Dialog.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Set before the restore so that loadStrengthPref reads preferences instead of
                    // a saved bundle.
                    mIsCancel = true;
                    EffectReconfigByPreviousSettings(true);
                    dismiss();
                    getActivity().finish();
                }
            });

        }
    }

    /**
     * Back press and outside touch cancel the dialog and restore the stored settings the same way
     * the Cancel button does.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        mIsCancel = true;
        EffectReconfigByPreviousSettings(true);
        getActivity().finish();
        super.onCancel(dialog);
    }

    /**
     * Saves the current UI values rather than the stored ones. The tab and path index use plain
     * keys, while the rest use the path prefix, which is why loadAudioPath runs before the
     * prefixed reads on restore. Auto and adapt are saved only when enabled, so a restore
     * otherwise reads false.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****onSaveInstanceState()*****");
        }
        outState.putInt("SA_TAB_INDEX", mCurrentTab);

        outState.putIntArray(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_EQ_INDEX_ARRAY",
                getBandLevelFromUI());
        outState.putInt(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_PRESET_INDEX",
                mSelectedUsePreset);
        outState.putInt("SA_CURRENT_PATH_INDEX", SAControlPanelService.mCurrentAudioPath);
        outState.putInt(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_SQUARE_INDEX", mSquarePosition);
        outState.putIntArray(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_STRENGH_INDEX_ARRAY",
                getStrengthValueFromUI());

        if (null != mCheckBoxAuto && mAutoEnable)
        {
            outState.putBoolean("SA_AUTO_STATE",
                    mCheckBoxAuto.isChecked());
        }

        if (null != mCheckBoxAdapt && mAdaptEnable)
        {
            outState.putBoolean("SA_ADAPT_STATE",
                    mCheckBoxAdapt.isChecked());
        }

        if (SAControlPanelAttributes.debug_level_mid) {
            int[] band = getBandLevelFromUI();
            for (int i = 0; i < 7; i++)
                Log.d(TAG, "currentUserEq" + i + ":" + band[i]);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * When a cell is selected, its table row is first pushed into the bars and buttons, so that
     * getBandLevelFromUI and getStrengthValueFromUI return the cell's values. The preset, cell,
     * checkbox states, strengths and bands are then stored under the current path prefix. Example:
     * cell 10 on path index 1 stores bytes 0..6 of EAR row 10 as the bands.
     */
    private void saveSoundAlivePreference() {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****saveSoundAlivePreference()*****");
        }
        if (mSquarePosition >= SA_SQUARE_CELL_LOWER_BOUND && mSquarePosition <= SA_SQUARE_CELL_UPPER_BOUND){
            byte[] Array_EQ_Strengh = new byte[10];
            if (SAControlPanelService.mCurrentAudioPath == 1){
                Array_EQ_Strengh = SAControlPanelAttributes.SQ_From_Lib_Map_EAR[mSquarePosition];
            } else if(SAControlPanelService.mCurrentAudioPath == 0){
                Array_EQ_Strengh = SAControlPanelAttributes.SQ_From_Lib_Map_MONO_SPK[mSquarePosition];
                if(SecAudioManager.isStereoSpeakerDevice() == true && mSquarePosition %5 == 0){
                    Array_EQ_Strengh[7] = 1;
                }
            } else if (SAControlPanelService.mCurrentAudioPath == 4) {
                for(int i=0;i<10;i++)
                    Array_EQ_Strengh[i] = 0;
            } else {
                Array_EQ_Strengh = SAControlPanelAttributes.SQ_From_Lib_Map_EAR[mSquarePosition].clone();
                Array_EQ_Strengh[9] = 0;
                Array_EQ_Strengh[8] = 0;
                Array_EQ_Strengh[7] = 0;
            }

            for (int i = 0; i < SA_EQ_BAND_UPPER_BOUND + 1; i++) {
                int bandLevel = Array_EQ_Strengh[i];
                // Set so that each programmatic setProgress does not pop the bubble.
                mIsReset = true;
                mEqControlBar[i].setProgress(bandLevel + 10);
                mEqControlBar[i]
                        .setContentDescription(String.format("%s %s %d db %s",
                                getString(R.string.tts_control_bar), getString(EQ_STRING_RES_ID[i]),
                                bandLevel, getString(R.string.tts_swipe_two_fingers)));
            }

            for (int i = 0; i < SA_STRENGTH_ID_UPPER_BOUND + 1; i++) {
                if (NEWSOUNDALIVE_STRENGTH_MODE_3D == i) {
                    // i + SA_EQ_BAND_UPPER_BOUND + 1 is i + 7, the strength byte after the seven
                    // bands.
                    if (Array_EQ_Strengh[i + SA_EQ_BAND_UPPER_BOUND + 1] == 0) {
                        mNewSoundAliveButton3D.setSelected(false);
                    } else {
                        mNewSoundAliveButton3D.setSelected(true);
                    }
                } else if (NEWSOUNDALIVE_STRENGTH_MODE_BASS == i) {
                    if (Array_EQ_Strengh[i + SA_EQ_BAND_UPPER_BOUND + 1] == 0) {
                        mNewSoundAliveButtonBass.setSelected(false);
                    } else {
                        mNewSoundAliveButtonBass.setSelected(true);
                    }
                } else if (NEWSOUNDALIVE_STRENGTH_MODE_CLARITY == i) {
                    if (Array_EQ_Strengh[i + SA_EQ_BAND_UPPER_BOUND + 1] == 0) {
                        mNewSoundAliveButtonClarity.setSelected(false);
                    } else {
                        mNewSoundAliveButtonClarity.setSelected(true);
                    }
                }
            }
        }
        final int[] bandLevel = getBandLevelFromUI();
        final int[] strength = getStrengthValueFromUI();
        final PreferencesManager settings = PreferencesManager.getInstance(mContext.getApplicationContext());
        settings.putInt(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_PRESET_INDEX", mSelectedUsePreset);
        settings.putInt(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_SQUARE_INDEX", mSquarePosition);

        if (mAutoEnable && null != mCheckBoxAuto)
        {
            settings.putBoolean("SA_AUTO_STATE",
                mCheckBoxAuto.isChecked());
        }

        if (mAdaptEnable && null != mCheckBoxAdapt)
        {
            settings.putBoolean("SA_ADAPT_STATE", mCheckBoxAdapt.isChecked());
        }

        for (int i = 0; i < SA_STRENGTH_ID_UPPER_BOUND + 1; i++) {
            settings.putInt(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_STRENGH_INDEX_" + i, strength[i]);
        }

        for (int i = 0; i < SA_EQ_BAND_UPPER_BOUND + 1; i++) {
            settings.putInt(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_EQ_INDEX_" + i, bandLevel[i]);
        }
    }

    /**
     * Returns early when the effects layout is missing. Otherwise it finds each card's frame, text
     * and title, refreshes their descriptions, and gives the frame and the text a shared listener.
     * Each listener ignores the preset already selected, checks support for the current path, then
     * applies and broadcasts the preset and refreshes the descriptions.
     */
    private void initPresetEffect() {

        if (mEffectsLayout == null) {
            return;
        }

        mSoundAliveEffectStudio = (RelativeLayout) mEffectsLayout
                .findViewById(R.id.new_soundalive_effects_studio);
        mSoundAliveEffectStudioText = (TextView) mEffectsLayout
                .findViewById(R.id.new_soundalive_effects_studio_text);
        mSoundAliveEffectStudioTitle = (TextView) mEffectsLayout
                .findViewById(R.id.new_soundalive_effects_studio_title);

        mSoundAliveEffectNone = (RelativeLayout) mEffectsLayout
                .findViewById(R.id.new_soundalive_effects_none);
        mSoundAliveEffectNoneText = (TextView) mEffectsLayout
                .findViewById(R.id.new_soundalive_effects_none_text);
        mSoundAliveEffectNoneTitle = (TextView) mEffectsLayout
                .findViewById(R.id.new_soundalive_effects_none_title);

        mSoundAliveEffectClub = (RelativeLayout) mEffectsLayout
                .findViewById(R.id.new_soundalive_effects_club);
        mSoundAliveEffectClubText = (TextView) mEffectsLayout
                .findViewById(R.id.new_soundalive_effects_club_text);
        mSoundAliveEffectClubTitle = (TextView) mEffectsLayout
                .findViewById(R.id.new_soundalive_effects_club_title);

        mSoundAliveEffectConcertHall = (RelativeLayout) mEffectsLayout
                .findViewById(R.id.new_soundalive_effects_concert_hall);
        mSoundAliveEffectConcertHallText = (TextView) mEffectsLayout
                .findViewById(R.id.new_soundalive_effects_concert_hall_text);
        mSoundAliveEffectConcertHallTitle = (TextView) mEffectsLayout
                .findViewById(R.id.new_soundalive_effects_concert_hall_title);

        mSoundAliveEffectTubeAmpEffect = (RelativeLayout) mEffectsLayout
                .findViewById(R.id.new_soundalive_effects_tube_amp_effect);
        mSoundAliveEffectTubeAmpEffectText = (TextView) mEffectsLayout
                .findViewById(R.id.new_soundalive_effects_tube_amp_effect_text);
        mSoundAliveEffectTubeAmpEffectTitle = (TextView) mEffectsLayout
                .findViewById(R.id.new_soundalive_effects_tube_amp_effect_title);

        mSoundAliveEffectVirtual71ch = (RelativeLayout) mEffectsLayout
                .findViewById(R.id.new_soundalive_effects_virtual_71_ch);
        mSoundAliveEffectVirtual71chText = (TextView) mEffectsLayout
                .findViewById(R.id.new_soundalive_effects_virtual_71_ch_text);
        mSoundAliveEffectVirtual71chTitle = (TextView) mEffectsLayout
                .findViewById(R.id.new_soundalive_effects_virtual_71_ch_title);

        updatePresetDescription();
        View.OnClickListener mSoundAliveEffectStudioListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mSelectedUsePreset != NEWSOUNDALIVE_PRESET_STUDIO
                        && isSoundAliveSupportCurrentAudioPath(
                                NEWSOUNDALIVE_PRESET_STUDIO, true)) {
                    setUsePresetEffect(NEWSOUNDALIVE_PRESET_STUDIO, false);
                    updatePresetDescription();
                }
            }
        };
        mSoundAliveEffectStudio.setOnClickListener(mSoundAliveEffectStudioListener);
        mSoundAliveEffectStudioText.setOnClickListener(mSoundAliveEffectStudioListener);
        View.OnClickListener mSoundAliveEffectNoneListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mSelectedUsePreset != NEWSOUNDALIVE_PRESET_NORMAL
                        && isSoundAliveSupportCurrentAudioPath(
                                NEWSOUNDALIVE_PRESET_NORMAL, true)) {
                    setUsePresetEffect(NEWSOUNDALIVE_PRESET_NORMAL, false);
                    updatePresetDescription();
                }
            }
        };
        mSoundAliveEffectNone.setOnClickListener(mSoundAliveEffectNoneListener);
        mSoundAliveEffectNoneText.setOnClickListener(mSoundAliveEffectNoneListener);

        View.OnClickListener mSoundAliveEffectClubListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mSelectedUsePreset != NEWSOUNDALIVE_PRESET_CLUB
                        && isSoundAliveSupportCurrentAudioPath(
                                NEWSOUNDALIVE_PRESET_CLUB, true)) {
                    setUsePresetEffect(NEWSOUNDALIVE_PRESET_CLUB, false);
                    updatePresetDescription();
                }
            }
        };
        mSoundAliveEffectClub.setOnClickListener(mSoundAliveEffectClubListener);
        mSoundAliveEffectClubText.setOnClickListener(mSoundAliveEffectClubListener);

        View.OnClickListener mSoundAliveEffectConcertHallListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mSelectedUsePreset != NEWSOUNDALIVE_PRESET_CONCERTHALL
                        && isSoundAliveSupportCurrentAudioPath(
                                NEWSOUNDALIVE_PRESET_CONCERTHALL, true)) {
                    setUsePresetEffect(NEWSOUNDALIVE_PRESET_CONCERTHALL, false);
                    updatePresetDescription();
                }
            }
        };
        mSoundAliveEffectConcertHall
                .setOnClickListener(mSoundAliveEffectConcertHallListener);
        mSoundAliveEffectConcertHallText
                .setOnClickListener(mSoundAliveEffectConcertHallListener);

        View.OnClickListener mSoundAliveEffectTubeAmpEffectListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mSelectedUsePreset != NEWSOUNDALIVE_PRESET_TUBE
                        && isSoundAliveSupportCurrentAudioPath(
                                NEWSOUNDALIVE_PRESET_TUBE, true)) {
                    setUsePresetEffect(NEWSOUNDALIVE_PRESET_TUBE, false);
                    updatePresetDescription();
                }
            }
        };
        mSoundAliveEffectTubeAmpEffect
                .setOnClickListener(mSoundAliveEffectTubeAmpEffectListener);
        mSoundAliveEffectTubeAmpEffectText
                .setOnClickListener(mSoundAliveEffectTubeAmpEffectListener);

        View.OnClickListener mSoundAliveEffectVirtual71chListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mSelectedUsePreset != NEWSOUNDALIVE_PRESET_VIRT71
                        && isSoundAliveSupportCurrentAudioPath(
                                NEWSOUNDALIVE_PRESET_VIRT71, true)) {
                    setUsePresetEffect(NEWSOUNDALIVE_PRESET_VIRT71, false);
                    updatePresetDescription();
                }
            }
        };
        mSoundAliveEffectVirtual71ch
                .setOnClickListener(mSoundAliveEffectVirtual71chListener);
        mSoundAliveEffectVirtual71chText
                .setOnClickListener(mSoundAliveEffectVirtual71chListener);
    }

    /**
     * Maps a card frame or text id to applying the given preset after a support check. Ids of the
     * None card and any other view are ignored, and the card descriptions are not refreshed here.
     */
    private void enalbePresetEffect(View view, int effect) {
        int id = view.getId();

        switch (id) {
            case R.id.new_soundalive_effects_tube_amp_effect:
            case R.id.new_soundalive_effects_tube_amp_effect_text:
                if (isSoundAliveSupportCurrentAudioPath(effect, true)) {
                    setUsePresetEffect(effect, false);
                }
                break;
            case R.id.new_soundalive_effects_virtual_71_ch:
            case R.id.new_soundalive_effects_virtual_71_ch_text:
                if (isSoundAliveSupportCurrentAudioPath(effect, true)) {
                    setUsePresetEffect(effect, false);
                }
                break;
            case R.id.new_soundalive_effects_studio:
            case R.id.new_soundalive_effects_studio_text:
                if (isSoundAliveSupportCurrentAudioPath(effect, true)) {
                    setUsePresetEffect(effect, false);
                }
                break;
            case R.id.new_soundalive_effects_club:
            case R.id.new_soundalive_effects_club_text:
                if (isSoundAliveSupportCurrentAudioPath(effect, true)) {
                    setUsePresetEffect(effect, false);
                }
                break;
            case R.id.new_soundalive_effects_concert_hall:
            case R.id.new_soundalive_effects_concert_hall_text:
                if (isSoundAliveSupportCurrentAudioPath(effect, true)) {
                    setUsePresetEffect(effect, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing unless auto is enabled and checked. The stored genre, -1 when absent, picks a
     * cell. Example: genre 4 selects JAZZ (16), and an unknown genre selects NORMAL (12). The
     * highlight and mSquarePosition always follow, but the cell is only broadcast when isReload is
     * true.
     */
    private void updateAutoPlay(boolean isReload) {
        if (mAutoEnable && mCheckBoxAuto != null && mCheckBoxAuto.isChecked()) {
            int genre = PreferencesManager.getInstance(mContext.getApplicationContext()).getInt(
                    "SA_GENRE_INDEX",
                    -1);
            if (SAControlPanelAttributes.debug_level_low) {
                Log.d(TAG, "*****updateAutoPlay()***** isReload : " + isReload);
            }

            // map the detected genre to its square cell
            int position;
            switch (genre) {
                case 0:
                    position = SoundAliveAdapter.NORMAL;
                    break;
                case 1:
                    position = SoundAliveAdapter.POP;
                    break;
                case 2:
                    position = SoundAliveAdapter.ROCK;
                    break;
                case 4:
                    position = SoundAliveAdapter.JAZZ;
                    break;
                case 5:
                    position = SoundAliveAdapter.CLASSIC;
                    break;
                default:
                    position = SoundAliveAdapter.NORMAL;
                    break;
            }
            if (SAControlPanelAttributes.debug_level_low) {
                Log.d(TAG, "updateAutoPlay genre : " + genre);
            }
            clearAllsoundAlivePresetCell(mSoundAlivePresetGridview);
            selectSoundAlivePresetCell(mSoundAlivePresetGridview, position);
            mSquarePosition = position;
            if (isReload) {
                setSquareEffect(position);
            }
        }
    }

    /**
     * Supplies the 25 grid cells. As an inner class it reads the fragment's resources and
     * mSquarePosition directly. Five positions carry genre labels and the rest show a blank label.
     */
    public class SoundAliveAdapter extends BaseAdapter {
        private Context saContext;

        /**
         * Cell positions of the labelled genres; NORMAL (12) is also the default and reset cell
         * used throughout the dialog.
         */
        private final static int CLASSIC = 2;

        private final static int NORMAL = 12;

        private final static int ROCK = 10;

        private final static int POP = 13;

        private final static int JAZZ = 16;

        public SoundAliveAdapter(Context c) {
            saContext = c;
        }

        @Override
        public int getCount() {
            // Must equal SA_SQUARE_CELL_UPPER_BOUND + 1, because positions 0..24 index the table
            // rows.
            return 25;
        }

        @Override
        public Object getItem(int position) {
            // The grid only uses positions, so no item objects or ids are provided.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh cell is inflated on every call. Labels are only set when convertView is
            // null; a recycled view is returned as it is.
            View v = View.inflate(saContext, R.layout.new_soundalive_squarecell, null);
            final TextView text = (TextView) v
                    .findViewById(R.id.new_soundalive_square_cell_text);
            final ImageView image = (ImageView) v
                    .findViewById(R.id.new_soundalive_square_cell_image);

            if (convertView == null) {
                switch (position) {
                    case CLASSIC:
                        text.setText(getResources().getString(R.string.classic));
                        break;
                    case NORMAL:
                        text.setText(getResources().getString(R.string.normal));
                        break;
                    case ROCK:
                        text.setText(getResources().getString(R.string.rock));
                        break;
                    case POP:
                        text.setText(getResources().getString(R.string.pop));
                        break;
                    case JAZZ:
                        text.setText(getResources().getString(R.string.jazz));
                        break;
                    default:
                        text.setText(" ");
                }
            } else {
                v = (View) convertView;
            }
            // The current cell is highlighted only while the basic tab was the last one shown.
            if (mSquarePosition == position && !mLastControlledTab) {
                image.setImageDrawable(getResources().getDrawable(
                        R.color.sound_alive_square_press));
            }
            return v;
        }
    }

    /**
     * Wires the tab buttons and both checkboxes, then selects the saved tab (0 when no bundle or
     * no key). The tags set here feed the accessibility text built in setButtonStyle.
     */
    private void initLayout(Bundle savedInstanceState) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****initLayout()*****");
        }
        mBasicButton.setTag(getString(R.string.tts_tab_n_of_n, 1, TAB_COUNT));

        mBasicButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setSelectedTab(0); // Basic tab
            }
        });

        mAdvancedButton.setTag(getString(R.string.tts_tab_n_of_n, 2, TAB_COUNT));

        mAdvancedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // When a cell is selected, the bars and strength buttons are refreshed before
                // switching tabs. On the basic tab mCurrentTab is still 0, so the force modes in
                // updateStrength do not broadcast.
                if (mSquarePosition != SQUARE_CELL_UNSELECTED) {
                    if (SAControlPanelAttributes.debug_level_low) {
                        Log.d(TAG, "***** mAdvancedButton.setOnClickListener*****");
                    }
                    updateBandLevel();
                    updateStrength();
                }
                setSelectedTab(1); // Advance tab
            }
        });

        if (null != mCheckBoxAuto)
        {
            mCheckBoxAuto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On HDMI the box is always unchecked again with a toast. When checked,
                    // updateAutoPlay(true) applies the genre cell. The click has already toggled
                    // the box, so isChecked reflects the new state.
                    if (null != mAudioManager && mAudioManager.isAudioPathHDMI() == true) {
                        String msg = getResources().getString(
                                R.string.sound_effect_not_supported_by_hdmi);
                        if (mToast == null) {
                            mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(msg);
                        }
                        mToast.show();

                        setCheckedAuto(false);
                    } else {
                        if (mCheckBoxAuto.isChecked()) {
                            updateAutoPlay(true);
                            setCheckedAuto(true);
                        } else {
                            String msg = getResources().getString(
                                    R.string.new_sound_alive_auto_off);
                            if (mToast == null) {
                                mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(msg);
                            }
                            mToast.show();

                            setCheckedAuto(false);
                        }
                    }
                }
            });
        }

        if (null != mCheckBoxAdapt)
        {
            mCheckBoxAdapt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checking fails with a warning when the path does not allow adapt sound. When
                    // the hearing_diagnosis setting reads 0, an external activity is started
                    // instead of broadcasting adapt on. Unchecking always broadcasts adapt off.
                    if (mCheckBoxAdapt.isChecked()) {
                        if (!mAudioManager.isEnableAdaptSoundPath()) {
                            mAudioManager.warningAdaptSound(mContext);
                            setCheckedAdapt(false);
                        } else {
                            setCheckedAdapt(true);
                            int DBdata = Settings.System.getInt(mContext.getContentResolver(),
                                    "hearing_diagnosis", 0);

                            if (SAControlPanelAttributes.debug_level_low) {
                                Log.d(TAG, "db data: " + DBdata);
                            }
                            if (DBdata == 0) {
                                Intent i = new Intent();
                                i.setAction("com.sec.hearingadjust.launch");
                                startActivity(i);
                            } else {
                                Intent i = new Intent("internal_SA_Adapt_changed");
                                i.putExtra("SA_AdaptSound_State", true);
                                mContext.sendBroadcast(i);
                            }
                        }
                    } else {
                        setCheckedAdapt(false);
                        Intent i = new Intent("internal_SA_Adapt_changed");
                        i.putExtra("SA_AdaptSound_State", false);
                        mContext.sendBroadcast(i);
                    }
                }
            });
        }

        if (null != savedInstanceState) {
            setSelectedTab(savedInstanceState.getInt("SA_TAB_INDEX"));
        } else {
            setSelectedTab(0);
        }
    }

    /**
     * Reads each bar and writes the same level back. The visible effect is refreshed accessibility
     * text for every bar and a hidden bubble.
     */
    public void updateBandLevel() {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****updateBandLevel()***** +++");
        }
        int[] currentUserEq = getBandLevelFromUI();

        for (int i = 0; i < SA_EQ_BAND_UPPER_BOUND + 1; i++) {
            int bandLevel = currentUserEq[i];
            if (SAControlPanelAttributes.debug_level_mid) {
                Log.d(TAG, "band [" + i + "] = " + bandLevel);
            }
            this.mEqControlBar[i].setProgress(bandLevel + 10);
            this.mEqControlBar[i]
                    .setContentDescription(String.format("%s %s %d db %s",
                            getString(R.string.tts_control_bar), getString(EQ_STRING_RES_ID[i]),
                            bandLevel, getString(R.string.tts_swipe_two_fingers)));
        }

        if (mBubble.isShown()) {
            mBubble.hideBubble();
        }
    }

    /**
     * Reapplies each strength button's own state through the force modes, which only broadcast
     * while the advanced tab is current.
     */
    private void updateStrength() {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****updateStrength()*****");
        }
        int[] currentStrength = getStrengthValueFromUI();
        for (int i = 0; i < SA_STRENGTH_ID_UPPER_BOUND + 1; i++) {
            if (currentStrength[i] != 0) {
                setStrength(i, SET_STRENGTH_FORCE_ON);
            } else {
                setStrength(i, SET_STRENGTH_FORCE_OFF);
            }
        }
    }

    /**
     * Lights one card like setUsePresetEffect with onlyRefreshUI set, without broadcasting, and
     * stores the preset.
     */
    public void updatePreset(int selectedUsePreset) {
        clearEffectImage();
        switch (selectedUsePreset) {
            case NEWSOUNDALIVE_PRESET_TUBE:
                this.mImageViewEffctTubeAmpEffect.setImageDrawable(getResources().getDrawable(
                        R.drawable.sound_alive_card_icon_tubeamp_on));
                updateEffectBottomLineImage(mSoundAliveEffectTubeAmpEffect);
                break;

            case NEWSOUNDALIVE_PRESET_VIRT71:
                this.mImageViewEffctVirtual71ch.setImageDrawable(getResources().getDrawable(
                        R.drawable.sound_alive_card_icon_virtual7_on));
                updateEffectBottomLineImage(mSoundAliveEffectVirtual71ch);
                break;
            case NEWSOUNDALIVE_PRESET_NORMAL:
                this.mImageViewEffctNone.setImageDrawable(getResources().getDrawable(
                        R.drawable.sound_alive_card_icon_none_on));
                updateEffectBottomLineImage(mSoundAliveEffectNone);
                break;
            case NEWSOUNDALIVE_PRESET_STUDIO:
                this.mImageViewEffctStudio.setImageDrawable(getResources().getDrawable(
                        R.drawable.sound_alive_card_icon_studio_on));
                updateEffectBottomLineImage(mSoundAliveEffectStudio);
                break;
            case NEWSOUNDALIVE_PRESET_CLUB:
                this.mImageViewEffctClub.setImageDrawable(getResources().getDrawable(
                        R.drawable.sound_alive_card_icon_room_on));
                updateEffectBottomLineImage(mSoundAliveEffectClub);
                break;
            case NEWSOUNDALIVE_PRESET_CONCERTHALL:
                this.mImageViewEffctConcertHall.setImageDrawable(getResources().getDrawable(
                        R.drawable.sound_alive_card_icon_hall_on));
                updateEffectBottomLineImage(mSoundAliveEffectConcertHall);
                break;
            default:
                break;
        }
        mSelectedUsePreset = selectedUsePreset;
    }

    /**
     * Tab 0 shows the basic layout and tab 1 the advanced one; both record the tab in preferences,
     * and other values are ignored. On tab 1, unless a saved bundle is pending, a selected cell's
     * table row is loaded into the bars and buttons without a broadcast, because that cell's
     * effect is already active.
     */
    private void setSelectedTab(int tab) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****setSelectedTab()***** : " + tab);
        }

        if (tab == 0) { // Basic tab

            mCurrentTab = 0;

            mBasicLayout.setVisibility(View.VISIBLE);
            mAdvancedLayout.setVisibility(View.GONE);
            setButtonStyle(mBasicButton, mAdvancedButton);

            mLastControlledTab = false;
            PreferencesManager settings = PreferencesManager.getInstance(mContext.getApplicationContext());
            settings.putInt("SA_TAB_INDEX", 0);

        } else if (tab == 1) { // Advanced tab
            mCurrentTab = 1;
            mBasicLayout.setVisibility(View.GONE);
            mAdvancedLayout.setVisibility(View.VISIBLE);
            setButtonStyle(mAdvancedButton, mBasicButton);

            mLastControlledTab = true;
            PreferencesManager settings = PreferencesManager.getInstance(mContext.getApplicationContext());
            settings.putInt("SA_TAB_INDEX", 1);
            if (this.mSavedInstance == null && mSquarePosition >= SA_SQUARE_CELL_LOWER_BOUND
                    && mSquarePosition <= SA_SQUARE_CELL_UPPER_BOUND){
                byte[] Array_EQ_Strengh = new byte[10];
                // Path index 1 takes the EAR row and path index 0 the MONO_SPK row, with byte 7
                // set on stereo-speaker devices for multiples of 5. Path index 4 leaves all zeros.
                // Other paths take a cloned EAR row with the strengths cleared, so their buttons
                // show off.
                if (SAControlPanelService.mCurrentAudioPath == 1){
                    Array_EQ_Strengh = SAControlPanelAttributes.SQ_From_Lib_Map_EAR[mSquarePosition];
                } else if(SAControlPanelService.mCurrentAudioPath == 0){
                    Array_EQ_Strengh = SAControlPanelAttributes.SQ_From_Lib_Map_MONO_SPK[mSquarePosition];
                    if(SecAudioManager.isStereoSpeakerDevice() == true && mSquarePosition %5 == 0){
                        Array_EQ_Strengh[7] = 1;
                    }
                } else if (SAControlPanelService.mCurrentAudioPath == 4) {
                    for(int i=0;i<10;i++)
                        Array_EQ_Strengh[i] = 0;
                } else {
                    Array_EQ_Strengh = SAControlPanelAttributes.SQ_From_Lib_Map_EAR[mSquarePosition].clone();
                    Array_EQ_Strengh[9] = 0;
                    Array_EQ_Strengh[8] = 0;
                    Array_EQ_Strengh[7] = 0;
                }

                for (int i = 0; i < SA_EQ_BAND_UPPER_BOUND + 1; i++) {
                    int bandLevel = Array_EQ_Strengh[i];
                    mIsReset = true;
                    mEqControlBar[i].setProgress(bandLevel + 10);
                    mEqControlBar[i]
                            .setContentDescription(String.format("%s %s %d db %s",
                                    getString(R.string.tts_control_bar), getString(EQ_STRING_RES_ID[i]),
                                    bandLevel, getString(R.string.tts_swipe_two_fingers)));
                }

                for (int i = 0; i < SA_STRENGTH_ID_UPPER_BOUND + 1; i++) {
                    if (NEWSOUNDALIVE_STRENGTH_MODE_3D == i) {
                        if (Array_EQ_Strengh[i + SA_EQ_BAND_UPPER_BOUND + 1] == 0) {
                            mNewSoundAliveButton3D.setSelected(false);
                        } else {
                            mNewSoundAliveButton3D.setSelected(true);
                        }
                    } else if (NEWSOUNDALIVE_STRENGTH_MODE_BASS == i) {
                        if (Array_EQ_Strengh[i + SA_EQ_BAND_UPPER_BOUND + 1] == 0) {
                            mNewSoundAliveButtonBass.setSelected(false);
                        } else {
                            mNewSoundAliveButtonBass.setSelected(true);
                        }
                    } else if (NEWSOUNDALIVE_STRENGTH_MODE_CLARITY == i) {
                        if (Array_EQ_Strengh[i + SA_EQ_BAND_UPPER_BOUND + 1] == 0) {
                            mNewSoundAliveButtonClarity.setSelected(false);
                        } else {
                            mNewSoundAliveButtonClarity.setSelected(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * In onCreateDialog this runs before the bars are bound, so mDbLinePaddingTop keeps its
     * default of 0 there. It adds the dB label view and the level line view to their layouts; both
     * draw themselves from mSeekBarHeight.
     */
    private void drawDBLine() {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****drawDBLine()*****");
        }
        mSeekBarHeight = getResources().getDimensionPixelSize(R.dimen.equalizer_seekbar_height);

        if (mEqControlBar != null && mEqControlBar[0] != null) {
            mDbLinePaddingTop = mEqControlBar[0].getPaddingTop();
        }

        final LinearLayout lineEqLayout = (LinearLayout) mAdvancedLayout
                .findViewById(R.id.basic_dbscale_layout);
        final UserEqView lineEqView = new UserEqView(mContext);
        lineEqLayout.addView(lineEqView);

        final LinearLayout lineEqLevelLine = (LinearLayout) mAdvancedLayout
                .findViewById(R.id.eq_control_bar_level_line);
        final UserEqLevelView lineEqLevelView = new UserEqLevelView(mContext);
        lineEqLevelLine.addView(lineEqLevelView);

    }

    /**
     * Called for each user drag step on the advanced tab. On HDMI every value is reset and the
     * not-supported toast shown; otherwise the whole seven-band array from the bars is broadcast.
     */
    public void setAdvancedBandLevel() {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****setAdvancedBandLevel()*****");
        }

        if (mAudioManager.isAudioPathHDMI() == true) {
            resetCurrentValue();
            String msg = getResources().getString(R.string.sound_effect_not_supported_by_hdmi);
            if (mToast == null) {
                mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(msg);
            }
            mToast.show();
        } else {
            int[] eqList = getBandLevelFromUI();
            setNewSoundAliveBandLevel(eqList);
        }

    }

    /**
     * Each level is progress - 10, so progress 13 gives +3. Bars that are still null leave 0. The
     * bars' accessibility text is refreshed as a side effect.
     */
    private int[] getBandLevelFromUI() {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****getBandLevelFromUI()*****");
        }
        final int[] eqValue = new int[SA_EQ_BAND_UPPER_BOUND + 1];

        if (mEqControlBar != null && eqValue != null) {
            for (int i = 0; i < eqValue.length; i++) {
                if (mEqControlBar[i] != null) {
                    eqValue[i] = mEqControlBar[i].getProgress() - 10;
                    mEqControlBar[i]
                            .setContentDescription(String.format("%s %s %d db %s",
                                    getString(R.string.tts_control_bar),
                                    getString(EQ_STRING_RES_ID[i]), eqValue[i],
                                    getString(R.string.tts_swipe_two_fingers)));
                }
            }
        }

        return eqValue;
    }

    /**
     * Returns one entry per strength in the order 3D, Bass, Clarity, matching the mode indices; a
     * selected button counts as 1. The buttons must already be bound.
     */
    private int[] getStrengthValueFromUI() {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****getStrengthValue()*****");
        }
        final int strength_3D;
        if (mNewSoundAliveButton3D.isSelected()) {
            strength_3D = 1;
        } else {
            strength_3D = 0;
        }

        final int strength_Bass;
        if (mNewSoundAliveButtonBass.isSelected()) {
            strength_Bass = 1;
        } else {
            strength_Bass = 0;
        }

        final int strength_Clarity;
        if (mNewSoundAliveButtonClarity.isSelected()) {
            strength_Clarity = 1;
        } else {
            strength_Clarity = 0;
        }

        return new int[] {
                strength_3D, strength_Bass, strength_Clarity
        };
    }

    /**
     * Levels come from the saved bundle array or from preferences; a missing bundle array counts
     * as all 0. Each bar is then bound with max 20 and set to level + 10, so -4 becomes 6. One new
     * listener instance is shared by all seven bars.
     */
    private void loadBandLevelPref(Bundle savedInstanceState) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****loadBandLevelPref()*****");
        }
        int[] currentUserEq = new int[SA_EQ_BAND_UPPER_BOUND + 1];
        if (savedInstanceState != null) {
            currentUserEq = savedInstanceState
                    .getIntArray(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_EQ_INDEX_ARRAY");

            if (null != currentUserEq) {
                for (int i = 0; i < SA_EQ_BAND_UPPER_BOUND + 1; i++)
                    Log.d(TAG, "from savedInstanceState" + " currentUserEq" + i + ":"
                            + currentUserEq[i]);
            } else {
                Log.e(TAG, "currentUserEq is null");
            }
        } else {
            PreferencesManager settings = PreferencesManager.getInstance(mContext.getApplicationContext());
            for (int i = 0; i < SA_EQ_BAND_UPPER_BOUND + 1; i++) {
                currentUserEq[i] = settings.getInt(AudioPath.PREFIXES[SAControlPanelService.mCurrentAudioPath] + "SA_EQ_INDEX_" + i, 0);
                Log.d(TAG, "from SharedPreferences currentUserEq" + i + ":"
                        + currentUserEq[i]);
            }
        }

        final View[] eqControlView = new View[SA_EQ_BAND_UPPER_BOUND + 1];
        final UserEqControlBarChangeListener uEqControlbarListener = new UserEqControlBarChangeListener();

        for (int i = 0; i < SA_EQ_BAND_UPPER_BOUND + 1; i++) {
            eqControlView[i] = mAdvancedLayout.findViewById(EQ_SEEKBAR_RES_ID[i]);
            final TextView eqControlText = (TextView) eqControlView[i]
                    .findViewById(R.id.eq_control_text);
            eqControlText.setText(EQ_STRING_RES_ID[i]);
            mEqControlBar[i] = (SeekBar) eqControlView[i].findViewById(R.id.eq_control_bar);
            mEqControlBar[i].setMax(DB_SCALE_LEVEL_EQ * 2);
            SemSeekBar.semSetMode(mEqControlBar[i], 3);
            // On the first call no listener is attached yet. On later calls the previous listener
            // is still set, so mIsReset keeps these setProgress calls from popping the bubble.
            mIsReset = true;
            mEqControlBar[i].setProgress(0);
            mIsReset = true;
            int eqLevel = (currentUserEq == null) ? 0 : currentUserEq[i];
            eqLevel += 10;
            mEqControlBar[i].setProgress(eqLevel);
            mEqControlBar[i].setOnSeekBarChangeListener(uEqControlbarListener);
            mEqControlBar[i].setOnKeyListener(mEqControlBarKeyListener);
        }
    }

    /**
     * Zeroes everything and broadcasts each change: auto off, adapt off if it was on, flat EQ with
     * the bars at progress 10, all strengths off, the NORMAL cell and the NORMAL preset. Nothing
     * is written to preferences, so Cancel still restores the stored values.
     */
    private void resetCurrentValue() {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****resetCurrentValue()*****");
        }
        setCheckedAuto(false);

        if (mAdaptEnable && null != mCheckBoxAdapt) {
            if (mAdaptCheckBoxState) {
                setCheckedAdapt(false);
                Intent i = new Intent("internal_SA_Adapt_changed");
                i.putExtra("SA_AdaptSound_State", false);
                mContext.sendBroadcast(i);
            }
        }

        setNewSoundAliveBandLevel(new int[] {
                0, 0, 0, 0, 0, 0, 0
        });
        for (int i = 0; i < SA_EQ_BAND_UPPER_BOUND + 1; i++) {
            mIsReset = true;
            mEqControlBar[i].setProgress(10);
        }
        for (int i = 0; i < SA_STRENGTH_ID_UPPER_BOUND + 1; i++) {
            setNewSoundAliveStrength(i, 0);
        }
        mNewSoundAliveButton3D.setSelected(false);
        mNewSoundAliveButtonBass.setSelected(false);
        mNewSoundAliveButtonClarity.setSelected(false);
        clearAllsoundAlivePresetCell(mSoundAlivePresetGridview);
        selectSoundAlivePresetCell(mSoundAlivePresetGridview, SoundAliveAdapter.NORMAL);
        setSquareEffect(SoundAliveAdapter.NORMAL);
        setUsePresetEffect(NEWSOUNDALIVE_PRESET_NORMAL, false);

    }

    /**
     * Does nothing when auto is disabled or the box is missing; otherwise the box and the static
     * mirror change together.
     */
    private void setCheckedAuto(boolean auto) {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****setCheckedAuto()*****");
        }

        if (mAutoEnable && null != mCheckBoxAuto)
        {
            mCheckBoxAuto.setChecked(auto);
            mCheckBoxState = auto;
        }
    }

    /**
     * Does nothing when adapt is disabled or the box is missing; otherwise the box and
     * mAdaptCheckBoxState change together.
     */
    private void setCheckedAdapt(boolean adapt) {
        if (mAdaptEnable && null != mCheckBoxAdapt)
        {
            mCheckBoxAdapt.setChecked(adapt);
            mAdaptCheckBoxState = adapt;
        }

    }

    /**
     * Any orientation other than portrait, including undefined, counts as landscape.
     */
    private boolean isPortrait() {
        if (SAControlPanelAttributes.debug_level_low) {
            Log.d(TAG, "*****isPortrait()*****");
        }

        boolean isPortrait = false;
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = false;
        } else {
            isPortrait = true;
        }
        return isPortrait;
    }

    /**
     * Returns the display width in pixels from Display.getSize for the current orientation. The
     * scale views compare it with separate thresholds for portrait and landscape.
     */
    @SuppressLint("NewApi")
    private int getScreenRawWidth() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.x;
    }

    private int getDensity() {
        return getResources().getDisplayMetrics().densityDpi;
    }

    private class UserEqLevelView extends View {

        public UserEqLevelView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The default padding of 75 is replaced only on the widest tier and on the 720 tier at
            // density 320.
            float nLinePosYPadding = 75f;
            canvas.save();
            canvas.translate(0, mDbLinePaddingTop);
            mPaint.setColor(getResources().getColor(R.color.user_eq_level_color));

            float fPaddingX;
            float fLinePosYOffset;
            // nDpi holds the screen width from getScreenRawWidth; it is compared with pixel
            // widths.
            int nDpi = getScreenRawWidth();
            boolean portrait = isPortrait();

            if ((portrait && nDpi >= 1440)
                    || (!portrait && nDpi >= 2560)) {
                mPaint.setTextSize(38);
                fPaddingX = 360f;
                fLinePosYOffset = 3f;
                nLinePosYPadding = 106f;
                mRatePortlinePosY = mRateLandlinePosY = 0.825;

            } else if ((portrait && nDpi >= 1080)
                    || (!portrait && nDpi >= 1920)) {
                mPaint.setTextSize(38);
                fPaddingX = 67f;
                fLinePosYOffset = 3f;
                mRatePortlinePosY = mRateLandlinePosY = 0.828;
            } else if ((portrait && nDpi >= 720)
                    || (!portrait && nDpi >= 1280)) {
                mPaint.setTextSize(20);
                fPaddingX = 40f;
                fLinePosYOffset = 3f;

                if (getDensity() == 320) {
                    nLinePosYPadding = 50f;
                    mRatePortlinePosY = mRateLandlinePosY = 0.828;
                } else {
                    mRatePortlinePosY = mRateLandlinePosY = 0.693;
                }

            } else if ((portrait && nDpi > 540)
                    || (!portrait && nDpi > 960)) {
                mPaint.setTextSize(20);
                fPaddingX = 40f;
                fLinePosYOffset = 3f;
                if (getDensity() == 240) {
                    mRatePortlinePosY = mRateLandlinePosY = 0.803;
                } else {
                    mRatePortlinePosY = mRateLandlinePosY = 0.693;
                }
            } else {
                if ((portrait && nDpi > 480)
                        || (!portrait && nDpi > 800)) {
                    mPaint.setTextSize(20);
                    fPaddingX = 40f;
                    mRatePortlinePosY = mRateLandlinePosY = 0.692;

                } else if ((portrait && nDpi > 320)
                        || (!portrait && nDpi > 480)) {
                    mPaint.setTextSize(20);
                    fPaddingX = 40f;
                    mRatePortlinePosY = mRateLandlinePosY = 0.65;
                } else if ((portrait && nDpi > 240)
                        || (!portrait && nDpi > 320)) {
                    mPaint.setTextSize(14);
                    fPaddingX = 51f;
                    mRatePortlinePosY = mRateLandlinePosY = 0.68;
                } else {
                    mPaint.setTextSize(11);
                    fPaddingX = 40f;
                    mRatePortlinePosY = mRateLandlinePosY = 0.68;
                }
                // The narrower tiers share a line offset of 2 instead of 3.
                fLinePosYOffset = 2f;
            }

            for (int i = 0; i <= 10; i++) {
                float fLinePosY = mSeekBarHeight * i / 10.0f * (float) mRatePortlinePosY + nLinePosYPadding;

                canvas.drawLine(0, fLinePosY + fLinePosYOffset, fPaddingX + 800f, fLinePosY + fLinePosYOffset, mPaint);
            }
            canvas.restore();
        }
    }

    private class UserEqView extends View {
        public UserEqView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float fTextPosX = 0.0f;
            float fTextPosY = 0.0f;
            float fPaddingY = 0.0f;
            canvas.save();
            canvas.translate(0, mDbLinePaddingTop);
            mPaint.setColor(getResources().getColor(R.color.user_eq_color));
            mPaint.setTypeface(Typeface.create("sec-roboto-regular", Typeface.NORMAL));
            mPaint.setTextSize(getResources()
                    .getDimension(R.dimen.eq_control_bar_line_text_size));

            int nDpi = getScreenRawWidth();
            boolean portrait = isPortrait();
            if ((portrait && nDpi >= 1600) || (!portrait && nDpi >= 2560)) {
                mPaint.setTextSize(30);
                fTextPosX = 160f;
                fPaddingY = 34.0f;
                mRatePortlinePosY = mRateLandlinePosY = 0.9;
            } else if ((portrait && nDpi >= 800) || (!portrait && nDpi >= 1280)) {
                fPaddingY = 17.0f;
                mRatePortlinePosY = mRateLandlinePosY = 0.9;
                if (getDensity() == 213) {
                    mPaint.setTextSize(20);
                    fTextPosX = 36f;
                } else {
                    mPaint.setTextSize(15);
                    fTextPosX = 80f;
                }
            }

            int number = DB_SCALE_LEVEL_EQ;

            for (int i = 0; i <= DB_SCALE_LEVEL_EQ; i++) {

                fTextPosY = (float) (((mSeekBarHeight * i) / number) * mRatePortlinePosY + fPaddingY);

                switch (i) {
                    case 0: // Top Line
                        String topString;
                        topString = String.format(" 10dB");
                        // ascent() is negative, so subtracting half of it moves the baseline down
                        // to roughly centre the text on its line.
                        canvas.drawText(topString, fTextPosX, fTextPosY - mPaint.ascent() / 2,
                                mPaint);
                        break;
                    case 10: // Bottom Line
                        String bottomString = null;

                        bottomString = String.format("-10dB");

                        canvas.drawText(bottomString, fTextPosX - 1,
                                fTextPosY - mPaint.ascent() / 2, mPaint);
                        break;
                    case 5: // center Line
                        String middleString;
                        middleString = String.format("  0dB");
                        canvas.drawText(middleString, fTextPosX, fTextPosY - mPaint.ascent() / 2,
                                mPaint);
                        break;
                    default:
                        break;
                }
            }
            canvas.restore();
        }
    }

    /**
     * One instance serves all seven bars and drives both the bubble and the live EQ broadcast.
     */
    private class UserEqControlBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        private final Runnable mHideBubble = new Runnable() {

            @Override
            public void run() {
                mBubble.hideBubble();
                mBubble.invalidate();
            }
        };

        @Override
        public void onProgressChanged(SeekBar controlBar, int progress, boolean fromTouch) {
            // The bubble text is only set on the advanced tab. The bubble goes 1.5 thumb heights
            // below the thumb when the level exceeds the bubble_step2 resource value and above it
            // otherwise; for example, a 40 px thumb moves it 60 px.
            if (mBubble != null) {
                if (mCurrentTab == 1) {
                    mBubble.setBubbleText(Integer.toString(progress - 10));
                }

                int bubbleX = SemSeekBar.getThumbCentralX(controlBar);
                int bubbleY = SemSeekBar.getThumbCentralY(controlBar);
                final int bubble_step2 = getResources()
                        .getInteger(R.integer.bubble_step2);
                if (progress - BASE_POSTION > bubble_step2) {
                    bubbleY += SemSeekBar.getThumbHeight(controlBar) * 1.5;
                } else {
                    bubbleY -= SemSeekBar.getThumbHeight(controlBar) * 1.5;
                }
                synchronized (mBubble) {
                    mBubble.setBubblePosition(controlBar, bubbleX, bubbleY);
                }
                // Shown only for user drags on the advanced tab, and not right after a
                // programmatic reset.
                if (fromTouch && !mIsReset && (mCurrentTab == 1)) {
                    mBubble.showBubble();
                    mBubble.invalidate();
                }
                // mIsReset is cleared even if fromTouch == false; it only
                // skips showBubble() for programmatic progress changes.
                mIsReset = false;

                // Removes the pending hide before posting the next one, so the bubble hides one
                // second after the last change.
                if (mIsBubbleRunable) {
                    mBubble.removeCallbacks(mHideBubble);
                }

                // hideBubble after 1sec

                mIsBubbleRunable = mBubble.postDelayed(mHideBubble, 1000);

                Log.d(TAG, "Eq control changed fromTouch : " + fromTouch);

                // A user drag on the advanced tab applies the whole EQ array at once and records
                // tab 1.
                if (fromTouch && (mCurrentTab == 1)) {
                    setAdvancedBandLevel();
                    PreferencesManager settings = PreferencesManager.getInstance(mContext.getApplicationContext());
                    settings.putInt("SA_TAB_INDEX", 1);
                }
            }
        }

        /**
         * Shows the bubble as soon as a drag starts. Levels above DB_SCALE_LEVEL_EQ - 3 = 7 put it
         * below the thumb; for example, progress 18 is level 8 and goes below.
         */
        @Override
        public void onStartTrackingTouch(SeekBar controlBar) {
            int bubbleX = SemSeekBar.getThumbCentralX(controlBar);
            int bubbleY = SemSeekBar.getThumbCentralY(controlBar);
            int progress = controlBar.getProgress();

            if (progress - BASE_POSTION > DB_SCALE_LEVEL_EQ - 3) {
                bubbleY += SemSeekBar.getThumbHeight(controlBar) * 1.5;
            } else {
                bubbleY -= SemSeekBar.getThumbHeight(controlBar) * 1.5;
            }

            if (mCurrentTab == 1) {
                mBubble.setBubbleText(Integer.toString(progress - BASE_POSTION));
            }
            mBubble.setBubblePosition(controlBar, bubbleX, bubbleY);
            mBubble.showBubble();
            mBubble.invalidate();

        }

        /**
         * Ending a drag on the advanced tab makes the EQ custom: the grid is cleared
         * (mSquarePosition becomes -1), NORMAL is reselected on HDMI, and auto is turned off with
         * a toast.
         */
        @Override
        public void onStopTrackingTouch(SeekBar controlBar) {
            mBubble.hideBubble();
            mBubble.invalidate();

            if (mLastControlledTab && mSoundAlivePresetGridview != null) {
                clearAllsoundAlivePresetCell(mSoundAlivePresetGridview);
                if (mAudioManager.isAudioPathHDMI()) {
                    selectSoundAlivePresetCell(mSoundAlivePresetGridview, SoundAliveAdapter.NORMAL);
                    setSquareEffect(SoundAliveAdapter.NORMAL);
                }

                if (mCheckBoxAuto.isChecked()) {
                    setCheckedAuto(false);
                    Toast.makeText(mContext,
                            getResources().getString(R.string.new_sound_alive_auto_off),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
