/*
 * Decides whether audio effects must be turned off, based on the calling user id, the desktop mode
 * state with the current output device, and emergency mode. Separately, it reads a settings-change
 * restriction from an enterprise policy content provider. The two blocking checks share the same
 * tests and differ only in whether a user other than 0 blocks effects. When a check cannot decide
 * because the context, manager or query fails, it reports not blocked or not restricted.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioDeviceInfo;
import android.net.Uri;
import android.os.UserHandle;
import android.util.Log;

import app.core.AppContext;

import audio.engine.AudioSessionEffects;

import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.desktopmode.SemDesktopModeState;
import com.samsung.android.emergencymode.SemEmergencyManager;

public class RestrictModeUtil {
    private static final String TAG = "RestrictModeUtil";

    /**
     * Queries with the policy name as the selection and args as the selection arguments, then
     * reads the first row's column of that name. The result is 1 for the string 'true' and 0 for
     * any other string. Any exception gives -1 after logging: a null cursor, an empty result, a
     * missing column, a null value or a null application.
     */
    private static int queryEnterprisePolicy(Context context, String uriString, String policy, String[] args) {
        int result = -1;

        Uri uri = Uri.parse(uriString);
        try (Cursor c = context.getContentResolver().query(uri, null,
                policy ,
                args, null)) {

            c.moveToFirst();
            int idx = c.getColumnIndex(policy);
            result = c.getString(idx).equals("true") ? 1 : 0;
        } catch (Exception e) {
            Log.e(TAG, "getEnterprisePolicyEnabled() : Exception in try with resources, " + e.toString());
        }

        return result;
    }

    public static int getMyUserId() {
        return UserHandle.myUserId();
    }

    /**
     * Effects are blocked when running as any user other than 0, in desktop mode with audio on a
     * remote submix or HDMI output, or in emergency mode. The checks short-circuit in that order.
     */
    public static boolean isAudioEffectsBlocked () {
        if (!isOwnerMode() || isDexMode() || isEmergencyMode()) {
            Log.i(TAG, "isAudioEffectsBlocked() : all audio effects are blocked");
            return true;
        }

        return false;
    }

    /**
     * The same tests as isAudioEffectsBlocked without the user id check, so a non-zero user alone
     * does not block here.
     */
    public static boolean isAudioEffectsBlockedExceptUserId() {
        if (isDexMode() || isEmergencyMode()) {
            Log.i(TAG, "isAudioEffectsBlockedExceptUserId() : all audio effects are blocked");
            return true;
        }

        return false;
    }

    public static boolean isKnoxSettingsChangeDisallowed() {
        String KNOX_URI = "content://com.sec.knox.provider/RestrictionPolicy";
        String selection = "isSettingsChangesAllowed";
        String[] args = new String[] {"false"};

        // Only an explicit 0 means disallowed. A failed query (-1) reads as allowed, and 1 means
        // the stored value was 'true'.
        final int factDisallowed = 0;
        return queryEnterprisePolicy(AppContext.getApplication(), KNOX_URI, selection, args) == factDisallowed;
    }

    public static boolean isDexMode() {
        Context context = AppContext.getApplication();
        if (context == null) {
            Log.e(TAG, "isDexMode() : application context is null, so it can't be decided");
            return false;
        }

        SemDesktopModeManager semDesktopModeManager = context.getSystemService(SemDesktopModeManager.class);
        if (semDesktopModeManager == null) {
            Log.e(TAG, "isDexMode() : desktop mode manager is null, so it can't be decided");
            return false;
        }

        // Any enabled state other than 4, or the standalone type 101, gives false. Otherwise the
        // result is true only while audio goes to TYPE_REMOTE_SUBMIX or TYPE_HDMI. Any exception,
        // including one from AudioSessionEffects, gives false.
        try {
            SemDesktopModeState state = semDesktopModeManager.getDesktopModeState();
            // 4: desktop mode is enabled
            if (state.getEnabled() != 4) {
                Log.i(TAG, "isDexMode() : DeX mode is off");
                return false;
            }

            // 101: standalone display type
            if (state.getDisplayType() == 101) {
                Log.i(TAG, "isDexMode() : standalone DeX mode");
                return false;
            }

            int deviceType = AudioSessionEffects.getInstance().getCurrentDeviceType();
            if (deviceType == AudioDeviceInfo.TYPE_REMOTE_SUBMIX || deviceType == AudioDeviceInfo.TYPE_HDMI) {
                Log.i(TAG, "isDexMode() : DeX mode is on");
                return true;
            }

            Log.i(TAG, "isDexMode() : DeX mode is on but audio is exposed to device, so effects are ON");
            return false;
        } catch (Exception e) {
            Log.e(TAG, "isDexMode() : can't decide because of exception, " + e.toString());
            return false;
        }
    }

    public static boolean isEmergencyMode() {
        Application context = AppContext.getApplication();
        if (context == null) {
            Log.e(TAG, "isEmergencyMode() : application context is null, so it can't be decided");
            return false;
        }

        boolean temp = SemEmergencyManager.isEmergencyMode(context);
        Log.i(TAG, temp ? "isEmergencyMode() : emergency mode is enabled" : "isEmergencyMode() : emergency mode is disabled");
        return temp;
    }

    /**
     * Only user 0 counts as the owner; every other user id returns false.
     */
    public static boolean isOwnerMode() {
        int ownerId = 0; // user id of the device owner
        int myId = getMyUserId();

        Log.i(TAG, "isOwnerMode() : user id is " + myId);

        return myId == ownerId;
    }

}
