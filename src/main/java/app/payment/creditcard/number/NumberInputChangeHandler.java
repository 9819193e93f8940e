package app.payment.creditcard.number;

import android.text.Editable;

import i.p.c.i_2;
import i.p.c.j_2;

public final class NumberInputChangeHandler extends j_2 implements i.p.b.l_2 {

    public final CreditCardNumberFragment fragment;

    @Override
    public Object f(Object value) {
        // updateCardNumber writes the number back into this field. Comparing with
        // cardLayout.number first stops that write from starting another update.
        Editable input = (Editable) value;
        i_2.d(input, "input");
        String number = input.toString();
        if (!i_2.a(number, this.fragment.getPaymentViewModel().cardLayout.number)) {
            this.fragment.updateCardNumber(number);
        }
        return i.k_2.a;
    }

    public NumberInputChangeHandler(CreditCardNumberFragment fragment) {
        super(1);
        this.fragment = fragment;
    }
}
