/*
 * Handles the two search actions that switch the effect toggled by setDolbyAtmosOnOff. The request
 * goes through device support, restrict mode and the current path in turn, and the first check
 * that fails decides the result code. The outcome is returned to the callback as JSON of the form
 * {"result": text}, or as null for an unknown action or code.
 */
package app.welnetix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.quicksettings.TileService;
import android.util.Log;

import com.sec.android.app.soundalive.DolbyTile;

import app.audio.EffectManager;
import app.audio.FeatureManager;
import app.search.ResultCallback;
import app.search.SearchAction;
import app.util.RestrictModeUtil;

import org.json.JSONObject;

public class DolbyAtmosActionHandler extends SearchAction {
    private void executeDolbyAtmosOnOff(Context context, ResultCallback callback, boolean isOn) {
        int result;

        // The order sets the code: an unsupported device gives 2 even in restrict mode, and
        // restrict mode gives 3 even when the path is also unsupported.
        if (!FeatureManager.getInstance().isSupportDolbyAtmos()) {
            result = 2;
            Log.i("Bixby2ActionHandler", "executeActionForDolbyAtmosOnOff() : this device doesn't support dolby atmos");
        } else if (RestrictModeUtil.isAudioEffectsBlocked()) {
            result = 3;
            Log.i("Bixby2ActionHandler", "executeActionForDolbyAtmosOnOff() : dolby atmos is not available in restrict mode");
        } else if (!EffectManager.getInstance().isDolbyAtmosSupported()) {
            result = 4;
            Log.i("Bixby2ActionHandler", "executeActionForDolbyAtmosOnOff() : dolby atmos is not available on current audio path");
        } else {
            // The effect is changed only when the requested state differs from isEffectEnabled. A
            // repeated request returns 1, "already done", without touching the tile.
            if (isOn != EffectManager.getInstance().isEffectEnabled()) {
                result = 0;
                EffectManager.getInstance().setDolbyAtmosOnOff(isOn);
                Log.i("Bixby2ActionHandler", (!isOn ? "executeActionForDolbyAtmosOnOff() : dolby atmos is turned off successfully" : "executeActionForDolbyAtmosOnOff() : dolby atmos is turned on successfully"));

                // Asks the system to bind the tile so it can refresh. The broadcast reaches only
                // receivers registered at runtime, not those declared in a manifest.
                TileService.requestListeningState(context, new ComponentName(context.getPackageName(), DolbyTile.class.getCanonicalName()));
                Intent intent = new Intent("com.sec.android.app.soundalive.dolby_tile_refresh");
                intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                context.sendBroadcast(intent);
            } else {
                result = 1;
                Log.i("Bixby2ActionHandler", (!isOn ? "executeActionForDolbyAtmosOnOff() : dolby atmos is already turned off" : "executeActionForDolbyAtmosOnOff() : dolby atmos is already turned on"));
            }
        }

        callback.onResult(makeResult(result));
    }

    /**
     * Turns a code into JSON text, for example 4 → {"result":"not supported path"}. A code outside
     * 0 to 4, or a failure in put, returns null, so the callback receives null.
     */
    private String makeResult(int result) {
        JSONObject jsonObject = new JSONObject();
        try {
            String resultString;
            switch (result) {
                case 0:
                    resultString = "success";
                    break;
                case 1:
                    resultString = "already done";
                    break;
                case 2:
                    resultString = "not supported device";
                    break;
                case 3:
                    resultString = "not supported mode";
                    break;
                case 4:
                    resultString = "not supported path";
                    break;
                default:
                    Log.e("Bixby2ActionHandler", "makeResult() : undefined result type, " + result);
                    return null;
            }

            jsonObject.put("result", resultString);
        } catch (Exception e) {
            Log.e("Bixby2ActionHandler", "makeResult() : can't make result, " + e.toString());
            return null;
        }

        return jsonObject.toString();
    }

    @Override
    public void dispatch(Context context, String action, Bundle params, ResultCallback callback) {
        Log.i("Bixby2ActionHandler", "executeAction() : action is " + action);
        boolean isOn;

        // Only the two action names registered in Welnetix2Manager are handled. Any other action gets
        // a null result.
        switch (action) {
            case "DolbyAtmosOn":
                isOn = true;
                break;
            case "DolbyAtmosOff":
                isOn = false;
                break;
            default:
                Log.e("Bixby2ActionHandler", "executeAction() : undefined action, " + action);
                callback.onResult(null);
                return;
        }

        executeDolbyAtmosOnOff(context, callback, isOn);
    }
}
