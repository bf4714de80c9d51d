package com.obdevio.bgnnews;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
