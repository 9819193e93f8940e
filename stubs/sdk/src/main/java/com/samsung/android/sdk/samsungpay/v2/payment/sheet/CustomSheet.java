// Stand-in for the Samsung Pay SDK, which no registry serves, for this app's tests; not the real
// SDK.
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

import java.util.ArrayList;
import java.util.List;

/** The controls of the payment sheet. */
public final class CustomSheet {
    /** The controls, in order. */
    public final List<SheetControl> a = new ArrayList<>();

    public void addControl(SheetControl control) {
        a.add(control);
    }
}
