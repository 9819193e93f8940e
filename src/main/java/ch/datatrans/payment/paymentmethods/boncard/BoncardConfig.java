package ch.datatrans.payment.paymentmethods.boncard;

import java.util.Arrays;
import java.util.List;

/** Which Boncard kinds a transaction offers; all of them unless set. */
public final class BoncardConfig {
    public final List<BoncardType> boncardTypes;

    public BoncardConfig() {
        this(Arrays.asList(BoncardType.values()));
    }

    public BoncardConfig(List<BoncardType> boncardTypes) {
        this.boncardTypes = boncardTypes;
    }

    public final List<BoncardType> getBoncardTypes() {
        return boncardTypes;
    }
}
