package app.payment.creditcard.number;

import d.p.b0;
import d.p.t;

import java.util.List;

/**
 * View model for [CreditCardNumberFragment].
 */
public final class CreditCardNumberViewModel extends b0 {

    // Number input
    public final t<String> number = new t<>();
    public final t<Integer> numberLength = new t<>();
    public final t<List<Integer>> numberSpaces = new t<>();
    /**
     * A null list means no filter: every logo except the default one is shown.
     */
    public final t<List<Integer>> logos = new t<>(null);
    public final t<Integer> cvvLength = new t<>(null);
    /**
     * Starts false, so next stays hidden until a valid number arrives.
     */
    public final t<Boolean> nextVisible = new t<>(false);
}
