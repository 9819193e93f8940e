// Stand-in for the Klarna Mobile SDK for this app's tests; not the real SDK.
package com.klarna.mobile.sdk.api.payments;

/** An error a Klarna payment view reports. */
public final class KlarnaPaymentsSDKError {
    public final String name;
    public final String message;
    public final boolean isFatal;

    public KlarnaPaymentsSDKError(String name, String message, boolean isFatal) {
        this.name = name;
        this.message = message;
        this.isFatal = isFatal;
    }

    public String getMessage() {
        return message;
    }

    public boolean isFatal() {
        return isFatal;
    }
}
