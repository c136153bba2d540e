package com.samsung.android.lib.episode;

/** Stand-in for the backup library's description of where restored scenes come from. */
public class SourceInfo {
}
