/*
 * Supplies the subscription shop with the customer record and the payment alias, both read
 * synchronously from storages taken from the application component, while the observers use its
 * view and logger. loadProduct always asks for ProductType.U_ABO.
 */
package app.abo.shop;

import ch.dravitor.mobile.android.App;

import app.core.ProductType;
import app.customer.model.CustomerRecord;
import app.customer.serializer.CustomerStorage;
import app.payment.alias.model.PaymentAlias;
import app.payment.alias.storage.PaymentAliasManager;
import app.ui.base.Presenter;
import app.async.future.ListeningExecutorBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AboShopPresenter extends Presenter<AboShopView> {

    public Logger logger = LoggerFactory.getLogger("AboShopPresenter");

    /**
     * These three references are resolved from App.getComponent() when the presenter is created,
     * so the component must be ready by then.
     */
    public PaymentAliasManager productRepository = App.getComponent().getPaymentMethodStorage();
    public CustomerStorage userRepository = App.getComponent().getPersonalDataStorage();
    public ListeningExecutorBase analytics = App.getComponent().getDispatcher();

    public AboShopPresenter() {

    }

    public CustomerRecord loadUser() throws Exception {
        return userRepository.getCustomer();
    }

    public PaymentAlias loadProduct() throws Exception {
        return productRepository.getPaymentMethod(ProductType.U_ABO);
    }


}
