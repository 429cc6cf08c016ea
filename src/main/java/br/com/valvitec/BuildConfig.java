package br.com.valvitec;

public final class BuildConfig {
    public static final String APPLICATION_ID = "br.com.valvitec";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final int VERSION_CODE = 9;
    public static final String VERSION_NAME = "1.9";
}
