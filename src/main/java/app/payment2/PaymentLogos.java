/*
 * Turns a stored payment alias into display pieces: a masked card number, a type label, and a
 * drawable id for the payment logo. Each static method reads the alias's detail string or its type
 * identifier, and the alias subclass decides which branch runs. Nothing is kept between calls.
 */
package app.payment2;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import ch.dravitor.mobile.android.R;

import app.payment.alias.model.PaymentAlias;
import app.payment.alias.model.PaymentAliasDetailed;
import app.payment.alias.model.PaymentAliasExtended;

public class PaymentLogos {

    /**
     * Keeps the last four characters of detail. For example, "4111111111111111" gives "**** 1111",
     * and an extended alias with position 12 and rank 25 gives "**** 1111 | Exp. 12/25". A detail
     * shorter than four characters, or a null detail, throws inside the try and yields an empty
     * string.
     */
    public static String getMaskedNumber(PaymentAlias payment) {
        String detail = payment.getDetail();
        String card;
        try {
            card = "**** " + detail.substring(detail.length() - 4);

            if (payment instanceof PaymentAliasExtended) {
                card += " | Exp. " + ((PaymentAliasExtended) payment).position + "/" + ((PaymentAliasExtended) payment).rank;
            }
        } catch (Throwable e) {
            // Fallback to empty if the code above fails
            card = "";
        }

        return card;
    }

    /**
     * Extended aliases are checked first and get the type name uppercased, while other detailed
     * aliases keep the name as returned. Unlike getMaskedNumber there is no catch, so a detail
     * under four characters throws here.
     */
    public static String getLabel(PaymentAlias payment) {
        if (payment instanceof PaymentAliasExtended) {
            String type = PaymentMethodType.fromIdentifier(payment.type).name();
            String detail = payment.getDetail();

            return type.toUpperCase() + " " + "**** " + detail.substring(detail.length() - 4);
        } else if (payment instanceof PaymentAliasDetailed) {
            final String type = PaymentMethodType.fromIdentifier(payment.type).name();
            String detail = payment.getDetail();
            return type + " **** " + detail.substring(detail.length() - 4);
        } else {
            return "";
        }
    }

    /**
     * Detailed aliases get the PostFinance logo without their type being read. Otherwise the
     * result is -1 when the type matches none of the listed brands, so callers must check for -1
     * before using the value as a resource.
     */
    public static int getLogoResource(PaymentAlias payment) {
        int resource;

        if (payment instanceof PaymentAliasDetailed) {
            resource = R.drawable.logo_payment_postfinance;
        } else {
            final PaymentMethodType type = PaymentMethodType.fromIdentifier(payment.type);

            if (type.equals(PaymentMethodType.VISA)) {
                resource = R.drawable.logo_payment_visa;
            } else if (type.equals(PaymentMethodType.MASTER_CARD)) {
                resource = R.drawable.logo_payment_mastercard;
            } else if (type.equals(PaymentMethodType.EASYPAY)) {
                resource = R.drawable.logo_payment_easypay;
            } else if (type.equals(PaymentMethodType.AMERICAN_EXPRESS)) {
                resource = R.drawable.logo_payment_amex;
            } else if (type.equals(PaymentMethodType.POST_FINANCE_EFINANCE) || type.equals(PaymentMethodType.POST_FINANCE_CARD)) {
                resource = R.drawable.logo_payment_postfinance;
            } else if (type.equals(PaymentMethodType.MELRIVEL)) {
                resource = R.drawable.logo_payment_melrivel;
            } else if (type.equals(PaymentMethodType.REKA)) {
                resource = R.drawable.logo_payment_reka;
            } else {
                resource = -1;
            }
        }

        return resource;
    }
}
