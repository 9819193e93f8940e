package ch.datatrans.payment.paymentmethods;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.net.ResourceString;
import app.net.StringResolver;
import ch.datatrans.payment.R;

/**
 * The payment methods. The declaration order is relied on: the Google Pay network names go by the
 * ordinals of the first card types, and the wallet request by those of GOOGLE_PAY (18) and
 * SAMSUNG_PAY (19).
 */
public enum PaymentMethodType {
    VISA("VIS", R.string.dtpl_method_visa, R.drawable.dtpl_logo_visa, card(16, 3, "4")),
    MASTER_CARD("ECA", R.string.dtpl_method_mastercard, R.drawable.dtpl_logo_mastercard,
            card(16, 3, "51", "52", "53", "54", "55", "22", "23", "24", "25", "26", "27")),
    DINERS("DIN", R.string.dtpl_method_diners, R.drawable.dtpl_logo_diners,
            card(14, 3, "300", "301", "302", "303", "304", "305", "36", "38", "39")),
    AMERICAN_EXPRESS("AMX", R.string.dtpl_method_amex, R.drawable.dtpl_logo_amex, card(15, 4, "34", "37")),
    JCB("JCB", R.string.dtpl_method_jcb, R.drawable.dtpl_logo_jcb, card(16, 3, "35")),
    UATP("UAP", R.string.dtpl_method_uatp, R.drawable.dtpl_logo_uatp, card(15, 0, "1")),
    DISCOVER("DIS", R.string.dtpl_method_discover, R.drawable.dtpl_logo_discover,
            card(16, 3, "6011", "644", "645", "646", "647", "648", "649", "65")),
    DANKORT("DNK", R.string.dtpl_method_dankort, R.drawable.dtpl_logo_dankort, card(16, 3, "5019")),
    MAESTRO("MAU", R.string.dtpl_method_maestro, R.drawable.dtpl_logo_maestro,
            card(16, 3, "56", "57", "58", "6304", "6759")),
    CHINA_UNION_PAY("CUP", R.string.dtpl_method_cup, R.drawable.dtpl_logo_cup, card(16, 3, "62")),
    POST_FINANCE_CARD("PFC", R.string.dtpl_method_postfinance_card, R.drawable.dtpl_logo_postfinance, null),
    POST_FINANCE_EFINANCE("PEF", R.string.dtpl_method_postfinance_efinance, R.drawable.dtpl_logo_postfinance, null),
    REKA("REK", R.string.dtpl_method_reka, R.drawable.dtpl_logo_reka, null),
    BONCARD("BON", R.string.dtpl_method_boncard, R.drawable.dtpl_logo_boncard, null),
    EASYPAY("ESY", R.string.dtpl_method_easypay, R.drawable.dtpl_logo_easypay, null),
    PAY_PAL("PAP", R.string.dtpl_method_paypal, R.drawable.dtpl_logo_paypal, null),
    KLARNA("KLN", R.string.dtpl_method_klarna, R.drawable.dtpl_logo_klarna, null),
    MELRIVEL("MLV", R.string.dtpl_method_melrivel, R.drawable.dtpl_logo_melrivel, null),
    GOOGLE_PAY("PAY", R.string.dtpl_method_google_pay, R.drawable.dtpl_logo_google_pay, null),
    SAMSUNG_PAY("SAM", R.string.dtpl_method_samsung_pay, R.drawable.dtpl_logo_samsung_pay, null),
    SEPA("DDB", R.string.dtpl_method_sepa, R.drawable.dtpl_logo_sepa, null);

    public static final Companion Companion = new Companion();

    /** The code the payment server uses for the method. */
    public final String identifier;
    public final int titleRes;
    public final int logo;
    /** Number layout of a card type; null for every method that is not a card. */
    private final CardLayout cardLayout;

    PaymentMethodType(String identifier, int titleRes, int logo, CardLayout cardLayout) {
        this.identifier = identifier;
        this.titleRes = titleRes;
        this.logo = logo;
        this.cardLayout = cardLayout;
    }

    public final String getIdentifier() {
        return identifier;
    }

    public final StringResolver getTitle() {
        return new ResourceString(titleRes);
    }

    public final int getLogo() {
        return logo;
    }

    public final boolean isCreditCard() {
        return cardLayout != null;
    }

    /** Wallets are offered among the saved methods under an empty alias of their own. */
    public final boolean getUsesFakeAlias() {
        return this == GOOGLE_PAY || this == SAMSUNG_PAY;
    }

    /** Whether the method can be registered for later use, which a transaction without payment does. */
    public final boolean hasAliasSupport() {
        return this != KLARNA && this != GOOGLE_PAY && this != SAMSUNG_PAY;
    }

    public final int getNumberLength() {
        return cardLayout == null ? 0 : cardLayout.numberLength;
    }

    public final int getCvvLength() {
        return cardLayout == null ? 0 : cardLayout.cvvLength;
    }

    /** Positions after which the number is shown with a space, e.g. [4, 8, 12]. */
    public final List<Integer> getNumberSpaces() {
        return cardLayout == null ? Collections.<Integer>emptyList() : cardLayout.numberSpaces;
    }

    /** The method for a server code, or null for an unknown or null code. */
    public static PaymentMethodType fromIdentifier(String identifier) {
        for (PaymentMethodType type : values()) {
            if (type.identifier.equals(identifier)) {
                return type;
            }
        }
        return null;
    }

    private static CardLayout card(int numberLength, int cvvLength, String... prefixes) {
        return new CardLayout(numberLength, cvvLength, Arrays.asList(prefixes));
    }

    private static final class CardLayout {
        final int numberLength;
        final int cvvLength;
        final List<String> prefixes;
        final List<Integer> numberSpaces;

        CardLayout(int numberLength, int cvvLength, List<String> prefixes) {
            this.numberLength = numberLength;
            this.cvvLength = cvvLength;
            this.prefixes = prefixes;
            // 16 digits read 4-4-4-4, 15 read 4-6-5 and 14 read 4-6-4.
            this.numberSpaces = numberLength == 16 ? Arrays.asList(4, 8, 12) : Arrays.asList(4, 10);
        }

        /** True while the typed digits can still become a number of this type. */
        boolean accepts(String number) {
            for (String prefix : prefixes) {
                int length = Math.min(prefix.length(), number.length());
                if (number.regionMatches(0, prefix, 0, length)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static final class Companion {
        /**
         * The card types among the given ones that a number starting with these digits can belong
         * to; every card type for an empty number.
         */
        public final List<PaymentMethodType> getPaymentMethodTypesByPrefix(String number,
                List<? extends PaymentMethodType> types) {
            List<PaymentMethodType> result = new ArrayList<>();
            for (PaymentMethodType type : types) {
                if (type.cardLayout != null && type.cardLayout.accepts(number)) {
                    result.add(type);
                }
            }
            return result;
        }
    }
}
