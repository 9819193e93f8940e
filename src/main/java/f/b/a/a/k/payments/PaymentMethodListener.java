package f.b.a.a.k.payments;

import app.payment.alias.model.PaymentAlias;

/** What a row of the payment method list reports: its trash icon, or the row chosen. */
public interface PaymentMethodListener {
    void onPaymentMethodDelete(PaymentAlias alias);

    void onPaymentMethodSelected(PaymentAlias alias);
}
