/*
 * Represents a registered payment method as its type plus the server's alias, with subclasses
 * adding card, Boncard or SEPA details. Factory turns the server's JSON into the matching
 * subclass. The title and logo come from the type. The accessibility title delegates to
 * getDisplayTitle, so a subclass override such as SavedCard's changes both.
 */
package ch.datatrans.payment.paymentmethods;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ch.datatrans.payment.paymentmethods.boncard.BoncardType;

/** A payment method registered earlier, identified by the alias the payment server gave it. */
public class SavedPaymentMethod {
    public static final Factory Companion = new Factory();

    public final PaymentMethodType type;
    public final String alias;

    public SavedPaymentMethod(PaymentMethodType type, String alias) {
        this.type = type;
        this.alias = alias;
    }

    public final PaymentMethodType getType() {
        return type;
    }

    public final String getAlias() {
        return alias;
    }

    public int getLogo(Context context) {
        return type.logo;
    }

    /** The text the method is listed with. */
    public String getDisplayTitle(Context context) {
        return type.getTitle().resolve(context);
    }

    public String getAccessibilityTitle(Context context) {
        return getDisplayTitle(context);
    }

    public static final class Factory {
        /**
         * Builds the saved method the payment server described, from its values as a JSON object:
         * "paymentMethod" (the method code), "aliasCC", and where they apply "maskedCC", "expm" and
         * "expy", "cardholder", "boncardType" and "bankCode". Null for an unknown method code.
         */
        public final SavedPaymentMethod create(String json) {
            try {
                JSONObject values = new JSONObject(json);
                // A missing code gives null, as does an unknown one through fromIdentifier; either
                // case returns null below.
                PaymentMethodType type = PaymentMethodType.fromIdentifier(values.optString("paymentMethod", null));
                // The alias is read before the type is checked, so a missing aliasCC throws even
                // for an unknown method code.
                String alias = values.getString("aliasCC");
                String masked = values.optString("maskedCC", null);
                // The expiry is built only when both keys exist; for example expm 7 and expy 25
                // give 07/25, otherwise null.
                CardExpiryDate expiryDate = values.has("expm") && values.has("expy")
                        ? new CardExpiryDate(values.getInt("expm"), values.getInt("expy")) : null;
                if (type == null) {
                    return null;
                } else if (type == PaymentMethodType.REKA) {
                    return new SavedReka(alias, expiryDate, masked);
                } else if (type == PaymentMethodType.POST_FINANCE_CARD) {
                    return new SavedPostFinanceCard(alias, expiryDate, masked);
                } else if (type.isCreditCard()) {
                    return new SavedCard(type, alias, expiryDate, masked, values.optString("cardholder", null));
                } else if (type == PaymentMethodType.BONCARD) {
                    // isNull is true for both a missing key and a JSON null.
                    String boncardType = values.isNull("boncardType") ? null : values.getString("boncardType");
                    BoncardType boncard = null;
                    if (boncardType != null) {
                        try {
                            // A name matching no BoncardType constant makes valueOf throw; that
                            // gives null instead of failing.
                            boncard = BoncardType.valueOf(boncardType);
                        } catch (IllegalArgumentException e) {
                            boncard = null;
                        }
                    }
                    return new SavedBoncard(alias, boncard);
                } else if (type == PaymentMethodType.SEPA) {
                    return new SavedSEPA(alias, values.optString("bankCode", null));
                }
                return new SavedPaymentMethod(type, alias);
            } catch (JSONException e) {
                // Malformed JSON or a missing alias becomes an unchecked exception carrying the
                // input text.
                throw new IllegalArgumentException("Not a saved payment method: " + json, e);
            }
        }
    }
}
