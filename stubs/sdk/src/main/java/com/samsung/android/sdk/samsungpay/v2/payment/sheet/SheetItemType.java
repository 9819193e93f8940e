// Stand-in for the Samsung Pay SDK, which no registry serves, for this app's tests; not the real
// SDK.
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

/** What an address control asks for. */
public enum SheetItemType {
    BILLING_ADDRESS,
    SHIPPING_ADDRESS
}
