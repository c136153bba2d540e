/*
 * Decides whether the concert hall feature is available by reading the installed version name of a
 * companion sound package and comparing its first two dot-separated numbers with 3.1. A single
 * lazily built instance runs the check when constructed, and isConcertHallSupported repeats it on
 * every call, so the answer follows installs, removals and updates.
 */
package app.audio;

import android.util.Log;

import app.core.AppContext;

public class SpatialAudioManager {
    private boolean concertHallSupported;

    private SpatialAudioManager() {
        updateVersionInformation();
    }

    public static SpatialAudioManager getInstance() {
        return Holder.getInstance();
    }

    private void updateVersionInformation() {
        try {
            String version = AppContext.getContext().getPackageManager().getPackageInfo("com.samsung.android.soundassistant", 0).versionName;
            Log.i("SoundAssistantManager", "updateVersionInformation() : sound assistant version is " + version);
            // Examples: "3.0.2" gives major 3 and minor 0 and is rejected, "3.1" passes, and "4"
            // passes without reading a minor part because the major test short-circuits.
            String[] versionArray = version.split("\\.");
            // Concert hall needs sound assistant 3.1 or later
            if (Integer.parseInt(versionArray[0]) < 4 && (Integer.parseInt(versionArray[0]) < 3 || Integer.parseInt(versionArray[1]) < 1)) {
                Log.i("SoundAssistantManager", "updateVersionInformation() : this version doesn't support concert hall");
                this.concertHallSupported = false;
                return;
            }
            Log.i("SoundAssistantManager", "updateVersionInformation() : this version supports concert hall");
            this.concertHallSupported = true;
        } catch (Exception e) {
            // A missing package, a null version name, a non-numeric part or a bare "3" with no
            // minor part all land here and count as unsupported.
            Log.i("SoundAssistantManager", "sound assistant is not installed, " + e.toString());
            this.concertHallSupported = false;
        }
    }

    public boolean isConcertHallSupported() {
        updateVersionInformation();
        return this.concertHallSupported;
    }

    private static class Holder {
        private static final SpatialAudioManager INSTANCE = new SpatialAudioManager();

        static SpatialAudioManager getInstance() {
            return INSTANCE;
        }
    }
}
