// Stand-in for the Samsung Pay SDK, which no registry serves, for this app's tests; not the real
// SDK.
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

/** How an amount is shown. */
public final class AmountConstants {
    public static final String FORMAT_TOTAL_PRICE_ONLY = "FORMAT_TOTAL_PRICE_ONLY";

    private AmountConstants() {
    }
}
