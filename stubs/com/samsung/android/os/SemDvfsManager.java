package com.samsung.android.os;

import android.content.Context;

/** Stand-in for the vendor's CPU frequency boost manager: keeps the hint and whether it is held. */
public class SemDvfsManager {
    private int hint;
    private boolean acquired;

    public static SemDvfsManager createInstance(Context context, String name) {
        return new SemDvfsManager();
    }

    public boolean checkHintSupported(int hint) {
        return hint > 0;
    }

    public void setHint(int hint) {
        this.hint = hint;
    }

    public void acquire(int timeoutMs) {
        acquired = true;
    }

    public void release() {
        acquired = false;
    }

    public int getHint() {
        return hint;
    }

    public boolean isAcquired() {
        return acquired;
    }
}
