/*
 * Settlement modes, each bound to a fixed three-letter code string held in its public code field.
 */
package app.payment.model;

public enum SettlementType {
    AUTO_SETTLEMENT("CAA"),
    NORMAL("NOA"),
    SPLIT("SPL");

    public static final Companion Companion = new Companion();

    public final String code;

    SettlementType(String code) {
        this.code = code;
    }

    public static final class Companion {
    }
}
