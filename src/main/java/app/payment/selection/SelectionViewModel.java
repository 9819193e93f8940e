/*
 * Holds the PaymentRequest shared by the selection screen, plus the selectionEvent that the
 * Select*Action classes fire after writing a choice into it. isPaymentMethodAvailable decides
 * whether a wallet entry may be appended to the saved list.
 */
package app.payment.selection;

import androidx.lifecycle.ViewModel;

import app.net.SingleLiveEvent;
import app.payment.model.PaymentRequest;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import ch.datatrans.payment.paymentmethods.SavedPaymentMethod;

import java.util.List;

import kotlin.Unit;

public final class SelectionViewModel extends ViewModel {

    public final PaymentRequest model;
    public final SingleLiveEvent<Unit> selectionEvent;

    public SelectionViewModel(PaymentRequest transactionModel) {
        this.model = transactionModel;
        this.selectionEvent = new SingleLiveEvent<Unit>();
    }

    // A method is offered when it is enabled for the transaction and no saved method of that type exists yet
    public final boolean isPaymentMethodAvailable(PaymentMethodType method, List<? extends SavedPaymentMethod> savedPaymentMethods) {
        // A type that is not enabled returns false without scanning the list. With the type
        // enabled and an empty saved list, the result is true.
        if (this.model.paymentMethodTypes.contains(method)) {
            for (SavedPaymentMethod savedMethod : savedPaymentMethods) {
                if (savedMethod.getType() == method) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
