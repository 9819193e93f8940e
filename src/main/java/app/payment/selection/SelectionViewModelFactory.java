/*
 * Creates a SelectionViewModel bound to one PaymentRequest, passing the request in through the
 * view model's constructor.
 */
package app.payment.selection;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.payment.model.PaymentRequest;

public final class SelectionViewModelFactory implements ViewModelProvider.Factory {

    public final PaymentRequest model;

    public SelectionViewModelFactory(PaymentRequest transactionModel) {
        this.model = transactionModel;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // A requested class that cannot hold a SelectionViewModel throws IllegalStateException.
        // ViewModel itself passes, since SelectionViewModel is assignable to it.
        if (!modelClass.isAssignableFrom(SelectionViewModel.class)) {
            throw new IllegalStateException("Check failed.".toString());
        }
        return (T)new SelectionViewModel(this.model);
    }
}
