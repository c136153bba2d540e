package com.samsung.android.os;

import android.content.Context;

/** Stand-in for the vendor's CPU frequency boost manager; there is no CPU frequency to boost here. */
public class SemDvfsManager {
    public static SemDvfsManager createInstance(Context context, String name) {
        return new SemDvfsManager();
    }

    public boolean checkHintSupported(int hint) {
        return hint > 0;
    }

    public void setHint(int hint) {
    }

    public void acquire(int timeoutMs) {
    }

    public void release() {
    }
}
