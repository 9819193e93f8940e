package app.ui.util;

/**
 * Process-wide flags set by the application at start-up.
 */
public final class AppFlags {

    /** True for debuggable builds. */
    public static volatile boolean DEV_MODE;
    /** Set once the configuration is loaded: the app's signature is to be checked from then on. */
    public static volatile boolean VALIDATE_SIGNATURE;

    private AppFlags() {
    }
}
