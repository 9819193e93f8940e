/*
 * Turns a loaded customer record into the shop view's active flag, or forwards a load failure to
 * the view's error display.
 */
package app.abo.shop;

import app.customer.model.CustomerRecord;
import app.ui.base.callback.LoggingCallback;

import org.slf4j.Logger;

public class AboShopEligibilityObserver extends LoggingCallback {

    public final AboShopPresenter presenter;

    public AboShopEligibilityObserver(AboShopPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object o) {
        CustomerRecord customerRecord = (CustomerRecord) o;
        // A null record counts as inactive rather than failing.
        boolean active = customerRecord != null && customerRecord.active;

        AboShopPresenter presenter = this.presenter;
        Logger logger = presenter.logger;
        presenter.getView().setActive(active);
    }

    @Override
    public void onError(Throwable e) {
        AboShopPresenter presenter = this.presenter;
        Logger logger = presenter.logger;
        presenter.getView().showError(e);
    }
}
