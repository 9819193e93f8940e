package ch.datatrans.payment.api.tokenization;

import ch.datatrans.payment.paymentmethods.CvvOnlyCard;

/**
 * A tokenization: card details are entered and exchanged for a token. With a CVV-only card, only
 * the CVV of that saved card is asked.
 */
public final class MiteFen {
    public final MiteFenOptions options;
    public final CvvOnlyCard cvvOnlyCard;

    public MiteFen(MiteFenOptions options, CvvOnlyCard cvvOnlyCard) {
        this.options = options;
        this.cvvOnlyCard = cvvOnlyCard;
    }

    public final CvvOnlyCard getCvvOnlyCard() {
        return cvvOnlyCard;
    }
}
