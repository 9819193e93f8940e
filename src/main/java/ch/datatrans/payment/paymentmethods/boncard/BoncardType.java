package ch.datatrans.payment.paymentmethods.boncard;

import ch.datatrans.payment.R;

/** The kinds of Boncard; each is listed as its own entry. */
public enum BoncardType {
    BONCARD(R.string.dtpl_method_boncard, R.drawable.dtpl_logo_boncard);

    public final int titleId;
    public final int logo;

    BoncardType(int titleId, int logo) {
        this.titleId = titleId;
        this.logo = logo;
    }

    public final int getTitleId() {
        return titleId;
    }

    public final int getLogo() {
        return logo;
    }
}
