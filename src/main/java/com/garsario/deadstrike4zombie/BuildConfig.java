package com.garsario.deadstrike4zombie;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
