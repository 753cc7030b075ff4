package com.zenvarex.qunawan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
