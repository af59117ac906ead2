package com.draratia.android.roommate;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
