/*
 * Derives display rules for card-number entry from the card types that still match the input.
 * Exactly one match takes that type's CVV length, logo, number length and space positions, with no
 * hint. Any other count falls back to a generic 16-digit layout with spaces at 4, 8 and 12, a CVV
 * length of 0 and no single method.
 */
package app.creditcard.flow;

import ch.datatrans.payment.R;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public final class CardNumberFormat {
    public static final Companion Companion = new Companion();
    /**
     * Unknown-card logo, also used by CardEntryViewModel and CardInputFragment as the default
     * entry in logo lists.
     */
    public static final int defaultLogo = R.drawable.dtpl_unknown_card;
    public final PaymentMethodType singleMethod;
    public final boolean isSingleCard;
    public final int cvvLength;
    public final List<Integer> logoResIds;
    public final Integer hintResId;
    public final int numberLength;
    public final List<Integer> numberSpaces;

    public static final class Companion {
    }

    public CardNumberFormat(List<? extends PaymentMethodType> possibleCreditCardMethods) {
        Intrinsics.checkNotNullParameter(possibleCreditCardMethods, "possibleCreditCardMethods");
        List<Integer> emptyList = null;
        if (possibleCreditCardMethods.size() == 1) {
            Intrinsics.checkNotNullParameter(possibleCreditCardMethods, "<this>");
            if (possibleCreditCardMethods.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }
            PaymentMethodType singleMethod = possibleCreditCardMethods.get(0);
            this.isSingleCard = true;
            this.singleMethod = singleMethod;
            this.cvvLength = singleMethod.getCvvLength();
            this.logoResIds = CollectionsKt.listOf(singleMethod.getLogo());
            this.hintResId = null;
            this.numberLength = singleMethod.getNumberLength();
            this.numberSpaces = singleMethod.getNumberSpaces();
            return;
        }
        // Reached with zero types, or with two or more.
        boolean isEmpty = possibleCreditCardMethods.isEmpty();
        this.isSingleCard = false;
        this.cvvLength = 0;
        this.singleMethod = null;
        if (isEmpty) {
            // No match at all shows only the unknown-card logo, and only this case sets the
            // unknown-card hint below.
            emptyList = CollectionsKt.listOf(Integer.valueOf(defaultLogo));
        } else {
            // Example: three matching types give three logos in list order and a null hint.
            ArrayList<Integer> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(possibleCreditCardMethods, 10));
            for (PaymentMethodType paymentMethodType : possibleCreditCardMethods) {
                arrayList.add(Integer.valueOf(paymentMethodType.getLogo()));
            }
            emptyList = arrayList;
        }
        this.logoResIds = emptyList;
        this.hintResId = isEmpty ? Integer.valueOf(R.string.unknown_card_hint) : null;
        this.numberLength = 16;
        this.numberSpaces = CollectionsKt.listOf(4, 8, 12);
    }
}
