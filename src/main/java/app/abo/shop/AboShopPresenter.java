package app.abo.shop;

import ch.dravitor.mobile.android.App;

import app.core.ProductType;
import app.customer.model.CustomerRecord;
import app.customer.serializer.CustomerStorage;
import app.payment.alias.model.PaymentAlias;
import app.payment.alias.storage.PaymentAliasManager;
import app.ui.base.Presenter;
import app.async.future.ListeningExecutorBase;

import n.e.b_2;
import n.e.c_2;

public class AboShopPresenter extends Presenter<AboShopView> {

    public b_2 logger = c_2.d("AboShopPresenter");

    /**
     * All three come from the app component when the presenter is built, so that component must
     * exist by then.
     */
    public PaymentAliasManager productRepository = App.getComponent().getPaymentAliasManager();
    public CustomerStorage userRepository = App.getComponent().getCustomerStorage();
    public ListeningExecutorBase analytics = App.getComponent().getListeningExecutorBase();

    public AboShopPresenter() {

    }

    /**
     * Storage exceptions reach the caller unchanged.
     */
    public CustomerRecord loadUser() throws Exception {
        return userRepository.getCustomer();
    }

    public PaymentAlias loadProduct() throws Exception {
        // Loads the payment method stored for U_ABO.
        return productRepository.getPaymentMethod(ProductType.U_ABO);
    }


}
