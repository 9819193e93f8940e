/*
 * Supplies a ViewModelProvider with PairingViewModel instances bound to one PaymentRequest.
 */
package payment.ui;

import app.payment.model.PaymentRequest;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class PairingViewModelFactory implements ViewModelProvider.Factory {
    public final PaymentRequest transactionModel;

    public PairingViewModelFactory(PaymentRequest paymentRequest) {
        this.transactionModel = paymentRequest;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> cls) {
        // Accepts PairingViewModel or any supertype of it, such as ViewModel itself. Any other
        // class throws IllegalStateException.
        if (cls.isAssignableFrom(PairingViewModel.class)) {
            // Each call builds a new model, and every one shares the same PaymentRequest
            // reference.
            return (T) new PairingViewModel(this.transactionModel);
        }
        throw new IllegalStateException("Check failed.".toString());
    }
}
