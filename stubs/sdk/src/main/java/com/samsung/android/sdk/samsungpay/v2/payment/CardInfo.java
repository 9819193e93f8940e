// Stand-in for the Samsung Pay SDK, which no registry serves, for this app's tests; not the real
// SDK.
package com.samsung.android.sdk.samsungpay.v2.payment;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

/** A card in Samsung Pay. */
public final class CardInfo {
    public final String cardId;
    /** The card's brand. */
    public final SpaySdk.Brand a;

    public CardInfo(String cardId, SpaySdk.Brand brand) {
        this.cardId = cardId;
        this.a = brand;
    }

    public SpaySdk.Brand getBrand() {
        return a;
    }
}
