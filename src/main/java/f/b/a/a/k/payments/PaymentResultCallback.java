/*
 * Relays DatatransManager's transaction outcome to the presenter: an error shows its message under
 * the generic error title, info reloads the list, and a saved alias is made default unless the
 * presenter is in delete mode or the alias is null, in which case the list is only reloaded.
 */
package f.b.a.a.k.payments;

import ch.dravitor.mobile.android.R;

import app.payment.PaymentListener;
import app.payment.alias.model.PaymentAlias;

public class PaymentResultCallback implements PaymentListener {

    public final PaymentMethodsPresenter owner;

    public PaymentResultCallback(PaymentMethodsPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void showError(String title, String message, boolean recoverable) {
        // The title and recoverable arguments are not passed on; only the message reaches the
        // view.
        owner.getView().showErrorMessage(R.string.error, message, null);
    }

    @Override
    public void showInfo(String title, String message) {
        // refresh the list
        owner.reloadPaymentMethods();
    }

    @Override
    public void onPaymentSaved(String storageKey, PaymentAlias paymentAlias) {
        /*
         * A new payment has been registered.
         */
        if(owner.deleteMode || paymentAlias == null) {
            // refresh the list
            owner.reloadPaymentMethods();
        } else {
            // make the payment default
            owner.makeDefaultPayment(paymentAlias);
        }
    }
}
