// Stand-in for the Samsung Pay SDK, which no registry serves, for this app's tests; not the real
// SDK.
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

/** The amount the sheet shows, in the given currency. */
public final class AmountBoxControl extends SheetControl {
    public final String currencyCode;
    public double amountTotal;
    public String displayOption;

    public AmountBoxControl(String id, String currencyCode) {
        super(id, Controltype.AMOUNTBOX);
        this.currencyCode = currencyCode;
    }

    public void setAmountTotal(double amount, String displayOption) {
        this.amountTotal = amount;
        this.displayOption = displayOption;
    }
}
