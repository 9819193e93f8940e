// Stand-in for the Samsung Pay SDK, which no registry serves, for this app's tests; not the real
// SDK.
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

/** An item of a control. */
public final class SheetItem {
    /** The item's type. */
    public final SheetItemType e;

    public SheetItem(SheetItemType type) {
        this.e = type;
    }
}
