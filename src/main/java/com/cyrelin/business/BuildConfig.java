package com.cyrelin.business;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.cyrelin.business";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "businessAnzhuomarkets";
    public static final int VERSION_CODE = 69;
    public static final String VERSION_NAME = "1.2.1";
    public static final String FLAVOR_product = "business";
    public static final String FLAVOR_channel = "anzhuomarkets";
    public static final boolean LOG_DEBUG = false;
}
