/*
 * Shared state between CardInputFragment and its parent fragment or activity. The fragment
 * observes cardTypes and messages and forwards them inward, and it writes the entered card and CVV
 * into card and cvv.
 */
package app.creditcard.flow;

import app.net.StringResolver;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ch.datatrans.payment.paymentmethods.Card;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class CardInputViewModel extends ViewModel {
    public final MutableLiveData<List<PaymentMethodType>> cardTypes = new MutableLiveData<>();
    public final MutableLiveData<StringResolver> messages = new MutableLiveData<>();
    public final MutableLiveData<Card> card = new MutableLiveData<>();
    public final MutableLiveData<String> cvv = new MutableLiveData<>();

    /**
     * Uses setValue rather than postValue, so callers must be on the main thread.
     */
    public final void postMessage(StringResolver text) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.messages.setValue(text);
    }
}
