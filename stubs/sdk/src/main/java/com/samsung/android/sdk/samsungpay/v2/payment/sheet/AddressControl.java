// Stand-in for the Samsung Pay SDK, which no registry serves, for this app's tests; not the real
// SDK.
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

/** A billing or shipping address on the sheet. */
public final class AddressControl extends SheetControl {
    /** The address item. */
    public final SheetItem d;

    public AddressControl(String id, SheetItemType type) {
        super(id, Controltype.ADDRESS);
        this.d = new SheetItem(type);
    }
}
