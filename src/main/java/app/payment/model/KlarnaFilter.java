package app.payment.model;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

/**
 * Predicate applied to a string against the "klarna" prefix text.
 */
public final class KlarnaFilter extends Lambda<Boolean> implements Function1<String, Boolean> {
    /**
     * Shared instance with no state. invoke casts its argument to String and throws
     * ClassCastException for any other type.
     */
    public static final KlarnaFilter instance = new KlarnaFilter();

    @Override
    public Boolean invoke(String s) {
        return StringsKt.startsWith(s, "klarna", false);
    }

    public KlarnaFilter() {
        super(1);
    }
}
