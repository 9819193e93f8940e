/*
 * Holds the state of the card-entry flow that CardInputFragment and its child steps observe: input
 * models for the number and expiry, the current step, the offered logos, the entered card and CVV,
 * and validation and message live data. The constructor reads the tokenization object from
 * MiteFenRegistry once and picks the starting mode. With no stored CVV-only card it emits the
 * CARD_NUMBER step. Otherwise it publishes the stored card, prefills the expiry date and leaves
 * step unset. CardInputFragment calls hasCvvOnlyCard to make the same choice when it decides
 * whether to follow step.
 */
package app.creditcard.flow;

import app.net.SingleLiveEvent;
import app.net.StringResolver;

import app.payment.carddetails.CreditCardCvvModel;
import app.payment.carddetails.CreditCardDateModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ch.datatrans.payment.api.tokenization.MiteFen;
import ch.datatrans.payment.api.tokenization.MiteFenRegistry;
import ch.datatrans.payment.paymentmethods.Card;
import ch.datatrans.payment.paymentmethods.CvvOnlyCard;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class CardEntryViewModel extends ViewModel {
    public final CreditCardCvvModel cardNumberInput = new CreditCardCvvModel("", 0, 2);
    public final CreditCardDateModel expiryDateInput = new CreditCardDateModel("");
    public final MutableLiveData<Integer> titleResId = new MutableLiveData<>();
    /**
     * CardInputFragment observes this and swaps in a new child fragment for each emitted step.
     */
    public final SingleLiveEvent<PaymentStep> step = new SingleLiveEvent<>();
    /**
     * Empty until CardInputFragment.onCardTypesChanged replaces it with the latest list of card
     * types.
     */
    public List<? extends PaymentMethodType> supportedTypes = CollectionsKt.emptyList();
    public CardNumber formState;
    public final MutableLiveData<List<Integer>> cardLogos;
    public final MutableLiveData<StringResolver> messages;
    public final MutableLiveData<Boolean> inputValid;
    public final MutableLiveData<Card> card;
    public final MutableLiveData<String> cvv;
    public final MutableLiveData<CvvOnlyCard> cvvOnlyCard;
    /** The CVV length of the entered card type, and whether that type has a CVV at all. */
    public final MutableLiveData<Integer> cvvLength = new MutableLiveData<>();
    public final MutableLiveData<Boolean> cvvRequired = new MutableLiveData<>();
    public final MiteFen tokenization;

    public enum PaymentStep {
        CARD_NUMBER,
        DATE_CVV
    }

    public CardEntryViewModel() {
        this.formState = CardNumber.EMPTY;
        // Before any card types arrive, only the unknown-card logo is offered.
        List<Integer> defaultLogos = CollectionsKt.listOf(Integer.valueOf(CardNumberFormat.defaultLogo));
        this.cardLogos = new MutableLiveData<>(defaultLogos);
        this.messages = new MutableLiveData<>();
        this.inputValid = new MutableLiveData<>();
        this.card = new MutableLiveData<>();
        this.cvv = new MutableLiveData<>();
        this.cvvOnlyCard = new MutableLiveData<>();
        // May be null; hasCvvOnlyCard then reports no stored card, and the constructor takes the
        // CARD_NUMBER branch.
        this.tokenization = MiteFenRegistry.INSTANCE.getTokenization();
        if (!hasCvvOnlyCard()) {
            this.step.setValue(PaymentStep.CARD_NUMBER);
        } else {
            // Only the CVV is requested; the expiry date comes from the stored card
            Intrinsics.checkNotNull(this.tokenization);
            CvvOnlyCard storedCard = this.tokenization.getCvvOnlyCard();
            Intrinsics.checkNotNull(storedCard);
            this.cvvOnlyCard.setValue(storedCard);
            CvvOnlyCard monthCard = this.tokenization.getCvvOnlyCard();
            Intrinsics.checkNotNull(monthCard);
            String formattedMonth = monthCard.getExpiryDate().getFormattedMonth();
            CvvOnlyCard yearCard = this.tokenization.getCvvOnlyCard();
            Intrinsics.checkNotNull(yearCard);
            // The formatted month and year strings are joined with no separator to form the date
            // input.
            this.expiryDateInput.setDate(formattedMonth + yearCard.getExpiryDate().getFormattedYear());
        }
    }

    public final boolean hasCvvOnlyCard() {
        MiteFen tokenization = this.tokenization;
        // False both when there is no tokenization object and when that object has no CVV-only
        // card.
        return (tokenization != null ? tokenization.getCvvOnlyCard() : null) != null;
    }
}
