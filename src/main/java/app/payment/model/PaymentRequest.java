/*
 * Collects everything needed to run one payment: the amount data, the chosen and offered method
 * types, saved methods, a card, options and tokens. The setters for card, type list and selected
 * saved method also derive paymentMethodType, so a later setter call can overwrite a value that
 * was assigned directly. copy makes a shallow duplicate that keeps the same requestId and shares
 * the options object and lists with the original.
 */
package app.payment.model;

import ch.datatrans.payment.paymentmethods.Card;
import ch.datatrans.payment.paymentmethods.GooglePayConfig;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import ch.datatrans.payment.paymentmethods.SamsungPayConfig;
import ch.datatrans.payment.paymentmethods.SavedBoncard;
import ch.datatrans.payment.paymentmethods.SavedPaymentMethod;
import ch.datatrans.payment.paymentmethods.boncard.BoncardType;

import app.util.PaymentModuleChecker;

import kotlin.UninitializedPropertyAccessException;
import kotlin.collections.CollectionsKt;

import java.util.List;
import java.util.UUID;

/**
 * PaymentRequest contains the payment data to process a payment.
 */
public final class PaymentRequest {

    public PaymentMethodType paymentMethodType;
    public Payment payment;

    // The paymentMethodType is set automatically when card or selectedSavedMethod is set
    public Card card;
    /** Set when the transaction only registers a payment method, without a payment. */
    public AliasRequest pendingPayment;
    public SavedPaymentMethod savedPaymentMethod;
    public List<? extends SavedPaymentMethod> savedPaymentMethods;
    public List<? extends PaymentMethodType> paymentMethodTypes;
    public boolean saveCard;
    public PaymentOptions paymentOptions;
    public String requestId;
    public String orderNumber;
    public BoncardType boncardType;
    public SavedPaymentMethod selectedSavedMethod;
    public String mobileToken;

    public String cancelUrl;

    public String failUrl;

    /** The PayPal pairing token the payment server gave this transaction; null until paired. */
    public String pairingData;

    /** The client token of the Klarna session opened for this transaction; null until opened. */
    public String klarnaSession;

    /**
     * Each request gets a new random requestId. Both lists start empty.
     * mobileToken stays null, so getMobileToken throws until it is assigned.
     */
    public PaymentRequest() {
        requestId = UUID.randomUUID().toString();
        paymentOptions = new PaymentOptions();
        paymentMethodTypes = CollectionsKt.emptyList();
        savedPaymentMethods = CollectionsKt.emptyList();
    }

    public final PaymentRequest copy() {
        PaymentRequest copy = new PaymentRequest();
        // getMobileToken throws UninitializedPropertyAccessException when mobileToken is null, so
        // copying a request whose token was never assigned fails here.
        copy.mobileToken = getMobileToken();
        copy.saveCard = this.saveCard;
        copy.requestId = this.requestId;
        copy.savedPaymentMethod = this.savedPaymentMethod;
        copy.pendingPayment = this.pendingPayment;
        // Order matters here. setCard and setPaymentMethodTypes may derive paymentMethodType, and
        // the direct assignment then restores the original's value. setSelectedSavedMethod
        // overrides it again when a saved method is selected, while boncardType is reassigned
        // afterwards.
        copy.setCard(this.card);
        copy.paymentOptions = this.paymentOptions;
        copy.setPaymentMethodTypes(this.paymentMethodTypes);
        copy.paymentMethodType = this.paymentMethodType;
        copy.payment = this.payment;
        copy.setSelectedSavedMethod(this.selectedSavedMethod);
        copy.savedPaymentMethods = this.savedPaymentMethods;
        copy.orderNumber = this.orderNumber;
        copy.boncardType = this.boncardType;
        copy.cancelUrl = this.cancelUrl;
        copy.failUrl = this.failUrl;
        // pairingData and klarnaSession are not carried over, so both are null in the returned
        // copy.
        return copy;
    }

    public final void setCard(Card value) {
        // A null card clears the field but leaves paymentMethodTypes and paymentMethodType
        // untouched; a non-null card narrows the offered types to that card's single type.
        if (value != null) {
            setPaymentMethodTypes(CollectionsKt.listOf(value.getType()));
        }
        this.card = value;
    }

    public final void setPaymentMethodTypes(List<? extends PaymentMethodType> value) {
        // The module check receives the list before any field changes.
        PaymentModuleChecker.instance.verifyModulesAvailable(value);
        // A single-entry list selects that entry, and a list of two credit card types selects the
        // first. A card type mixed with a non-card type, or an empty list, leaves
        // paymentMethodType as it was, yet the list itself is still stored.
        if (value.size() == 1) {
            this.paymentMethodType = value.get(0);
        }
        // A list made up only of credit card types selects its first entry
        else if (!value.isEmpty()) {
            boolean allCreditCards = true;
            for (PaymentMethodType type : value) {
                if (!type.isCreditCard()) {
                    allCreditCards = false;
                    break;
                }
            }
            if (allCreditCards) {
                this.paymentMethodType = value.get(0);
            }
        }
        this.paymentMethodTypes = value;
    }

    public final void setSelectedSavedMethod(SavedPaymentMethod value) {
        if (value != null) {
            this.paymentMethodType = value.getType();
            // A saved method that is not a SavedBoncard resets boncardType to null, so a previous
            // Boncard selection does not linger; a null value changes neither type field.
            SavedBoncard boncard = value instanceof SavedBoncard ? (SavedBoncard) value : null;
            this.boncardType = boncard != null ? boncard.getBoncardType() : null;
        }
        this.selectedSavedMethod = value;
    }

    public final String getMobileToken() {
        String token = this.mobileToken;
        if (token != null) {
            return token;
        } else {
            throw new UninitializedPropertyAccessException("lateinit property mobileToken has not been initialized");
        }
    }

    public final boolean canUseSavedMethods() {
        // Returns false as soon as pendingPayment is set, before any list or wallet config is
        // checked.
        if (this.pendingPayment != null) {
            return false;
        }

        boolean hasSavedMethods = !this.savedPaymentMethods.isEmpty();
        boolean containsGooglePay = this.paymentMethodTypes.contains(PaymentMethodType.GOOGLE_PAY);
        boolean containsSamsungPay = this.paymentMethodTypes.contains(PaymentMethodType.SAMSUNG_PAY);

        GooglePayConfig googlePayConfig = this.paymentOptions.googlePayConfig;
        // A wallet counts only when its config exists, its show-as-saved flag is set, and its type
        // is among the offered paymentMethodTypes. For example, no saved methods, GOOGLE_PAY
        // offered and a null googlePayConfig give false.
        boolean showGooglePay = googlePayConfig != null ? googlePayConfig.getShowGooglePayAsSavedPaymentMethod() : false;

        SamsungPayConfig samsungPayConfig = this.paymentOptions.samsungPayConfig;
        boolean showSamsungPay = samsungPayConfig != null ? samsungPayConfig.getShowSamsungPayAsSavedPaymentMethod() : false;

        return hasSavedMethods || (showGooglePay && containsGooglePay) || (showSamsungPay && containsSamsungPay);
    }

}
