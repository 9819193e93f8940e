package f.b.a.a.k.payments;

import app.core.ProductType;
import app.payment.alias.model.PaymentAlias;
import app.payment.alias.storage.PaymentAliasData;
import app.ui.base.ErrorView;

public interface PaymentMethodsView extends ErrorView {

    /**
     * Shows the payment methods in the view.
     * @param paymentMethods the defined payment methods for this users
     */
    void showPaymentMethods(PaymentAliasData paymentMethods);

    /**
     * Shows the delete alias dialog.
     * @param alias the alias to delete
     * @param replaceSubscription if it was the default subscription alias
     * @param replaceVL if it was the default VL alias
     * @param onlyAlias set to true if the alias to delete is the last one
     */
    void showDeleteDialog(PaymentAlias alias, boolean replaceSubscription, boolean replaceVL, boolean onlyAlias);

    ProductType getAppType();

}
