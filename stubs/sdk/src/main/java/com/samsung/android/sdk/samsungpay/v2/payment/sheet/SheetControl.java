// Stand-in for the Samsung Pay SDK, which no registry serves, for this app's tests; not the real
// SDK.
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

/** One control of the payment sheet. */
public abstract class SheetControl {
    public final String id;
    /** The control's type. */
    public final Controltype a;

    protected SheetControl(String id, Controltype type) {
        this.id = id;
        this.a = type;
    }

    public enum Controltype {
        AMOUNTBOX,
        ADDRESS
    }
}
