/*
 * An AppBarLayout.Behavior whose nested-scroll handling can be switched off with setEnabled.
 */
package com.sec.android.app.soundalive.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/** An app bar behaviour that, while disabled, neither scrolls nor is dragged. */
public class DisableableAppBarLayoutBehavior extends AppBarLayout.Behavior {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child,
            @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        // When disabled, this returns false before the base class is asked, so the app bar does
        // not take part in that scroll. The flag is read only when a scroll starts, so a scroll
        // already under way is unaffected.
        return enabled && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }
}
