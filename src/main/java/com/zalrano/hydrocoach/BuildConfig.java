package com.zalrano.hydrocoach;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zalrano.hydrocoach.pro";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "pro";
    public static final int VERSION_CODE = 102;
    public static final String VERSION_NAME = "3.1.6-pro";
    public static final String AMAZON_APP_KEY = "YOUR_AMAZON_APP_KEY";
    public static final String STORE_PACKAGE_LINK_LOCAL = "market://details?id=%s";
    public static final String STORE_PACKAGE_LINK_WEB = "https://play.google.com/store/apps/details?id=%s";
    public static final String STORE_PRO_PACKAGE_LINK_LOCAL = "market://details?id=%s";
    public static final String STORE_PRO_PACKAGE_LINK_WEB = "https://play.google.com/store/apps/details?id=%s";
    public static final boolean HAS_IAP = true;
    public static final boolean IS_PRO_BUILD = true;
}
