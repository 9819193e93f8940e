package ch.datatrans.payment.paymentmethods;

import ch.datatrans.payment.R;

/** How the combined entry for all card types is labelled in the method list. */
public enum CardLabelType {
    CREDIT_OR_DEBIT_CARD(R.string.dtpl_credit_or_debit_card),
    CREDIT_CARD(R.string.dtpl_credit_card);

    public final int labelRes;

    CardLabelType(int labelRes) {
        this.labelRes = labelRes;
    }

    public final int getLabelRes() {
        return labelRes;
    }
}
