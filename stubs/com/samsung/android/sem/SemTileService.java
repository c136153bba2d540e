package com.samsung.android.sem;

import android.service.quicksettings.TileService;

/**
 * Stand-in for the vendor's TileService members (detail view and toggle of the quick panel): the
 * panel that would call them back is the host's, so this keeps what the tile reports.
 */
public class SemTileService extends TileService {
    private int detailViewUpdates;
    private boolean toggleChecked;
    private boolean toggleEnabled;

    public void semUpdateDetailView() {
        detailViewUpdates++;
    }

    public void semFireToggleStateChanged(boolean checked, boolean enabled) {
        toggleChecked = checked;
        toggleEnabled = enabled;
    }

    public int getDetailViewUpdates() {
        return detailViewUpdates;
    }

    public boolean isToggleChecked() {
        return toggleChecked;
    }

    public boolean isToggleEnabled() {
        return toggleEnabled;
    }
}
