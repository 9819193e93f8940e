package ch.datatrans.payment.api.tokenization;

/** Holds the tokenization the card screens serve, if one runs; this app starts none. */
public final class MiteFenRegistry {
    public static final MiteFenRegistry INSTANCE = new MiteFenRegistry();

    public MiteFen tokenization;

    public final MiteFen getTokenization() {
        return tokenization;
    }
}
