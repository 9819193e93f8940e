// Stand-in for the Samsung Pay SDK, which no registry serves, for this app's tests; not the real
// SDK.
package com.samsung.android.sdk.samsungpay.v2;

/** What every Samsung Pay manager shares: statuses, error codes and the enums of the API. */
public abstract class SpaySdk {
    /** Samsung Pay is not supported on this device. */
    public static final int SPAY_NOT_SUPPORTED = 0;
    /** Samsung Pay is supported but not set up (or needs an update). */
    public static final int SPAY_NOT_READY = 1;
    public static final int SPAY_READY = 2;

    /** Bundle key of the reason behind a status or an error. */
    public static final String EXTRA_ERROR_REASON = "errorReason";
    /** Bundle key of the partner's service type in the partner info. */
    public static final String PARTNER_SERVICE_TYPE = "PartnerServiceType";

    public static final int ERROR_USER_CANCELED = -7;
    public static final int ERROR_SPAY_SETUP_NOT_COMPLETED = -356;

    /** Card brands. */
    public enum Brand {
        AMERICANEXPRESS,
        MASTERCARD,
        VISA,
        DISCOVER,
        CHINAUNIONPAY,
        UNKNOWN_CARD
    }

    /** API levels a request may need. */
    public enum SdkApiLevel {
        LEVEL_1_1("1.1"),
        LEVEL_1_3("1.3");

        private final String level;

        SdkApiLevel(String level) {
            this.level = level;
        }

        public String getLevel() {
            return level;
        }
    }

    /** How the partner uses Samsung Pay. */
    public enum ServiceType {
        INAPP_PAYMENT,
        APP2APP
    }
}
