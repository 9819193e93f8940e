package app.payment.carddetails;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * A credit card details view model factory.
 *
 * @property cvvModel The [CreditCardCvvModel] instance used by the view model
 * @property dateModel The [CreditCardDateModel] instance used by the view model
 * @property showErrorsEagerly If `true`, error events are only emitted when the view model is
 * asked to emit errors explicitly. Otherwise, they are emitted whenever errors are checked.
 */
public final class CardDetailsViewModelFactory implements ViewModelProvider.Factory {
    public final CreditCardDateModel dateModel;
    public final CreditCardCvvModel cvvModel;
    public final boolean showErrorsEagerly;

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Accepts CardDetailsViewModel or any supertype of it, such as ViewModel. Any other class
        // throws IllegalStateException.
        if (modelClass.isAssignableFrom(CardDetailsViewModel.class)) {
            // Every view model made here shares the same two model instances. Edits through setCvv
            // therefore reach the objects the caller passed in.
            return (T) new CardDetailsViewModel(dateModel, cvvModel, showErrorsEagerly);
        }
        throw new IllegalStateException("Check failed.".toString());
    }

    /**
     * Create a factory for a viewmodel to manage a credit card date and CVV code.
     *
     * @param creditCardDateModel The [CreditCardDateModel] instance used by the view model
     * @param creditCardCvvModel The [CreditCardCvvModel] instance used by the view model
     * @param showErrorsEagerly Passed on to the view model
     */
    public CardDetailsViewModelFactory(CreditCardDateModel creditCardDateModel,
                                       CreditCardCvvModel creditCardCvvModel, boolean showErrorsEagerly) {
        dateModel = creditCardDateModel;
        cvvModel = creditCardCvvModel;

        // Only passed through. emitErrors decides how it gates error events.
        this.showErrorsEagerly = showErrorsEagerly;
    }
}
