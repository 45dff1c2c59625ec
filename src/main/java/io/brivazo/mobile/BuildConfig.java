package io.brivazo.mobile;

/**
 * Allows access to the build variables and configuration.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "io.brivazo.mobile";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1216;
    public static final String VERSION_NAME = "2.7.10";
}
