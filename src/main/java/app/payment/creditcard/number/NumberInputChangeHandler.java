package app.payment.creditcard.number;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import android.text.Editable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NumberInputChangeHandler extends Lambda implements Function1 {

    public final CreditCardNumberFragment fragment;

    @Override
    public Object invoke(Object value) {
        // updateCardNumber writes the number back into this field. Comparing with
        // formState.number first stops that write from starting another update.
        Editable input = (Editable) value;
        Intrinsics.checkNotNullParameter(input, "input");
        String number = input.toString();
        if (!Intrinsics.areEqual(number, this.fragment.getPaymentViewModel().formState.number)) {
            this.fragment.updateCardNumber(number);
        }
        return Unit.INSTANCE;
    }

    public NumberInputChangeHandler(CreditCardNumberFragment fragment) {
        super(1);
        this.fragment = fragment;
    }
}
