package com.velritor.shenshu;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
