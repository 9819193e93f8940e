// Stand-in for the Klarna Mobile SDK for this app's tests; not the real SDK.
package com.klarna.mobile.sdk.api;

/** Settings shared by every Klarna view. */
public final class KlarnaMobileSDKCommon {
    public static final Companion Companion = new Companion();

    private KlarnaMobileSDKCommon() {
    }

    public static final class Companion {
        private KlarnaLoggingLevel loggingLevel = KlarnaLoggingLevel.Error;

        private Companion() {
        }

        public void setLoggingLevel(KlarnaLoggingLevel level) {
            loggingLevel = level;
        }

        public KlarnaLoggingLevel getLoggingLevel() {
            return loggingLevel;
        }
    }
}
