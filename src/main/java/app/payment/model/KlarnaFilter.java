package app.payment.model;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Predicate applied to a string against the "klarna" prefix text.
 */
public final class KlarnaFilter extends Lambda implements Function1 {
    /**
     * Shared instance with no state. invoke casts its argument to String and throws
     * ClassCastException for any other type.
     */
    public static final KlarnaFilter instance = new KlarnaFilter();

    @Override
    public Object invoke(Object o) {
        String s = (String) o;
        return i.u.m_2.i(s, "klarna", false, 2);
    }

    public KlarnaFilter() {
        super(1);
    }
}
