// Stand-in for the Samsung Pay SDK, which no registry serves, for this app's tests; not the real
// SDK.
package com.samsung.android.sdk.samsungpay.v2.payment;

import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import java.util.ArrayList;
import java.util.List;

/** What the payment sheet shows and asks for. Fields keep the names the app reads them by. */
public final class CustomSheetPaymentInfo {
    /** The merchant name. */
    public final String c;
    /** The order number. */
    public final String d;
    /** Which addresses the sheet needs. */
    public final AddressInPaymentSheet f;
    /** The card brands allowed; empty allows every brand. */
    public final List<SpaySdk.Brand> g_3;
    /** The sheet's controls. */
    public final CustomSheet l;
    /** Extra payment information. */
    public final Bundle m;

    private CustomSheetPaymentInfo(Builder builder) {
        this.c = builder.merchantName;
        this.d = builder.orderNumber;
        this.f = builder.addressInPaymentSheet;
        this.g_3 = builder.allowedCardBrands;
        this.l = builder.customSheet;
        this.m = builder.extraPaymentInfo;
    }

    /** Ordinals 2 to 5 need a shipping address; 1, 4 and 5 need a billing address. */
    public enum AddressInPaymentSheet {
        DO_NOT_SHOW,
        NEED_BILLING_SPAY,
        NEED_SHIPPING_SPAY,
        SEND_SHIPPING,
        NEED_BILLING_SEND_SHIPPING,
        NEED_BILLING_AND_SHIPPING
    }

    public static final class Builder {
        private String merchantName;
        private String orderNumber;
        private AddressInPaymentSheet addressInPaymentSheet = AddressInPaymentSheet.DO_NOT_SHOW;
        private List<SpaySdk.Brand> allowedCardBrands = new ArrayList<>();
        private CustomSheet customSheet;
        private Bundle extraPaymentInfo = new Bundle();

        public Builder setMerchantName(String merchantName) {
            this.merchantName = merchantName;
            return this;
        }

        public Builder setOrderNumber(String orderNumber) {
            this.orderNumber = orderNumber;
            return this;
        }

        public Builder setAllowedCardBrands(List<SpaySdk.Brand> brands) {
            this.allowedCardBrands = new ArrayList<>(brands);
            return this;
        }

        public Builder setCustomSheet(CustomSheet customSheet) {
            this.customSheet = customSheet;
            return this;
        }

        public CustomSheetPaymentInfo build() {
            return new CustomSheetPaymentInfo(this);
        }
    }
}
