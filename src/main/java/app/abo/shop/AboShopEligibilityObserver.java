package app.abo.shop;

import app.customer.model.CustomerRecord;
import app.ui.base.callback.LoggingCallback;

import n.e.b_2;

public class AboShopEligibilityObserver extends LoggingCallback {

    public final AboShopPresenter presenter;

    public AboShopEligibilityObserver(AboShopPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onNext(Object o) {
        CustomerRecord customerRecord = (CustomerRecord) o;
        // A null record counts as inactive.
        boolean active = customerRecord != null && customerRecord.active;

        AboShopPresenter presenter = this.presenter;
        b_2 logger = presenter.logger;
        presenter.getView().setActive(active);
    }

    @Override
    public void onError(Throwable e) {
        AboShopPresenter presenter = this.presenter;
        b_2 logger = presenter.logger;
        // Errors go to the view.
        presenter.getView().showError(e);
    }
}
