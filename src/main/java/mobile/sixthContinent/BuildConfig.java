package mobile.sixthContinent;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
