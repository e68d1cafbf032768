package cn.mibetia.lexin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
