package es.lantemex.es.apps.drcuaicap;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
