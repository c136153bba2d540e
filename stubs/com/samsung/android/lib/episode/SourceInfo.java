package com.samsung.android.lib.episode;

/** Stand-in for the backup library's description of where restored scenes come from. */
public class SourceInfo {
    private final String uid;
    private final String version;

    public SourceInfo(String uid, String version) {
        this.uid = uid;
        this.version = version;
    }

    public String getUid() {
        return uid;
    }

    public String getVersion() {
        return version;
    }
}
