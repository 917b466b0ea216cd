package jp.co.landeto.blackcatmagi;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
