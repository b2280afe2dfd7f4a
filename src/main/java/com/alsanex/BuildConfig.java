package com.alsanex;

public final class BuildConfig {
    public static final String VERSION_NAME = "5.99.245";
    public static final int    VERSION_CODE = 589;
    public static final String BUILD_TYPE   = "release";
    public static final boolean DEBUG       = false;
    public static final String APPLICATION_ID = "com.alsanex";
}
