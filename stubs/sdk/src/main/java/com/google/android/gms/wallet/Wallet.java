// Stand-in for the Google Pay API (com.google.android.gms:play-services-wallet), which no registry
// serves, for this app's tests; it is not the real SDK. Google Pay answers "not ready to pay" and
// loads no payment data unless a test sets otherwise through Wallet.StandIn.
package com.google.android.gms.wallet;

import android.content.Context;

/** Entry point of the wallet API: hands out payments clients. */
public final class Wallet {
    private Wallet() {
    }

    public static PaymentsClient getPaymentsClient(Context context, WalletOptions options) {
        return new PaymentsClient(context, options);
    }

    /** Options of a payments client: the environment (production or test) it talks to. */
    public static final class WalletOptions {
        public final int environment;

        private WalletOptions(Builder builder) {
            this.environment = builder.environment;
        }

        public static final class Builder {
            private int environment = WalletConstants.ENVIRONMENT_PRODUCTION;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(this);
            }
        }
    }

    /**
     * What this stand-in answers. Only a test calls these: by default Google Pay is not ready to pay
     * and loading payment data fails, so nothing is ever paid.
     */
    public static final class StandIn {
        static boolean readyToPay;
        static String paymentDataJson;

        private StandIn() {
        }

        /** Whether isReadyToPay answers true. */
        public static void setReadyToPay(boolean ready) {
            readyToPay = ready;
        }

        /** The payment data (Google Pay JSON) the payment sheet returns; null makes it fail. */
        public static void setPaymentDataJson(String json) {
            paymentDataJson = json;
        }

        /** Back to "not ready, nothing paid". */
        public static void reset() {
            readyToPay = false;
            paymentDataJson = null;
        }
    }
}
