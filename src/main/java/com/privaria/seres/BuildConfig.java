package com.privaria.seres;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
