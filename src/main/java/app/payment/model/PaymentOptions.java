/*
 * Mutable set of optional per-request settings, such as flags, URLs, customer details and
 * per-method configuration objects, which callers fill in field by field before use. The
 * constructor sets the defaults, and every field it does not assign starts as null or false.
 */
package app.payment.model;

import ch.datatrans.payment.paymentmethods.CardLabelType;
import ch.datatrans.payment.paymentmethods.GooglePayConfig;
import ch.datatrans.payment.paymentmethods.KlarnaConfig;
import ch.datatrans.payment.paymentmethods.SamsungPayConfig;
import ch.datatrans.payment.paymentmethods.boncard.BoncardConfig;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Optional values that can be added to the request.
 */
public final class PaymentOptions {

    public String refno2;

    public boolean testMode;

    public String language;

    public CardLabelType cardLabelType;

    public String callbackUrl;

    public String returnUrl;

    public SwissPassPaymentInfo swissPassPaymentInfo;

    public KlarnaPaymentInfo klarnaPaymentInfo;

    public SettlementType settlementType;

    public boolean threeDsEnabled;

    /**
     * Extra transaction parameters.
     */
    public final Map<String, String> extraParams;

    public boolean allowCardRegistration;

    public boolean saveCard;

    public String customerEmail;

    public String customerName;

    /** The merchant name Samsung Pay shows on its payment sheet. */
    public String partnerName;

    public CustomerInfo postFinanceConfig;

    public KlarnaConfig klarnaConfig;

    public CustomerData melrivelConfig;

    public GooglePayConfig googlePayConfig;

    public SamsungPayConfig samsungPayConfig;

    public BoncardConfig boncardConfig;

    public IntrumRequest cardConfig;

    public boolean skipConfirmation;

    /** Whether the saved methods offered are limited to cards and wallets. */
    public boolean cardMethodsOnly;

    public PaymentOptions() {
        cardLabelType = CardLabelType.CREDIT_OR_DEBIT_CARD;
        // The language is read from the JVM default locale once, at construction, so a later
        // locale change does not update it; the value is the locale's language code, such as "de"
        // for German.
        String language = Locale.getDefault().getLanguage();
        this.language = language;
        // A LinkedHashMap returns the extra parameters in insertion order when iterated; the field
        // is final, but the map itself stays mutable.
        this.extraParams = new LinkedHashMap<>();
        settlementType = SettlementType.NORMAL;
    }
}
