/*
 * Handles the loaded payment alias for the subscription shop: its label is shown as a normal
 * message when the alias is valid at the moment of the callback, or as an error message otherwise.
 * A null alias changes nothing on screen, and a load failure goes to the view's error display.
 */
package app.abo.shop;

import app.payment.alias.model.PaymentAlias;
import app.payment2.PaymentLogos;
import app.ui.base.callback.LoggingCallback;
import app.ui.util.SubscriptionChecker;

import org.slf4j.Logger;

import java.util.Date;

public class AboShopCheckObserver extends LoggingCallback {

    public final AboShopPresenter presenter;

    public AboShopCheckObserver(AboShopPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object o) {
        PaymentAlias alias = (PaymentAlias) o;
        if (alias != null) {
            AboShopPresenter presenter = this.presenter;
            // A null presenter ends the call with a NullPointerException before any check or view
            // update runs.
            if (presenter == null) throw null;
            boolean isValid = SubscriptionChecker.isValidAt(new Date(), alias);
            String label = PaymentLogos.getLabel(alias);
            if (isValid) {
                this.presenter.getView().showMessage(label);
            } else {
                this.presenter.getView().showErrorMessage(label);
            }
        } else {
            Logger logger = this.presenter.logger;
        }
    }

    @Override
    public void onError(Throwable th) {
        AboShopPresenter presenter = this.presenter;
        Logger logger = presenter.logger;
        presenter.getView().showError(th);
    }
}
