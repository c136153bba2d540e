package com.samsung.android.sem;

import android.service.quicksettings.TileService;

/**
 * Stand-in for the vendor's TileService members (detail view and toggle of the quick panel): the
 * panel that would call them back is the host's, so nothing here redraws.
 */
public class SemTileService extends TileService {
    public void semUpdateDetailView() {
    }

    public void semFireToggleStateChanged(boolean checked, boolean enabled) {
    }
}
