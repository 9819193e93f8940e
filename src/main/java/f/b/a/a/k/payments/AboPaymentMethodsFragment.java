package f.b.a.a.k.payments;

import app.core.ProductType;

/**
 * Payment method fragment for abonnement payments.
 *
 */
public class AboPaymentMethodsFragment extends PaymentMethodsFragment {

    @Override
    public ProductType getAppType() {
        return ProductType.U_ABO;
    }
}
