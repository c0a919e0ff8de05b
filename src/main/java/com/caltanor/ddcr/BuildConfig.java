package com.caltanor.ddcr;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.kgame.ppcr.aligames";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "uc";
    public static final int VERSION_CODE = 201;
    public static final String VERSION_NAME = "2.14.1";
}
