/*
 * Runs the payment alias work for PaymentMethodsView: loading, deleting and making default go to
 * PaymentAliasManager on the app dispatcher's executor, and each result comes back through a
 * ChainedFuture listener that reloads the list or reports an error to the view. paymentMethods
 * caches the last loaded data, which the fragment reads to decide how a deletion is handled.
 * Registering a new method is a two-step chain: the ticket service registers a payment to get a
 * mobile token, then DatatransManager prepares and starts a transaction with PaymentResultCallback
 * as its listener. deleteMode switches which storage and product type that transaction uses.
 */
package f.b.a.a.k.payments;

import android.app.Activity;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.service.data.model.TransportCompany;

import app.core.ProductType;
import app.payment.DatatransManager;
import app.payment.alias.model.PaymentAlias;
import app.payment.alias.storage.PaymentAliasData;
import app.payment.alias.storage.PaymentAliasManager;
import app.season.RegisterPaymentCallback;
import app.season.RegisterPaymentTask;
import app.season.TicketService;
import app.ui.base.Presenter;
import app.ui.base.callback.ActivityBoundCallback;
import app.ui.base.callback.LoggingCallback;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.inject.annotation.Inject;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaymentMethodsPresenter extends Presenter<PaymentMethodsView> {

    public static final Logger log = LoggerFactory.getLogger(PaymentMethodsPresenter.class);

    /**
     * Null until the first successful reload; replaced on each later one.
     */
    public PaymentAliasData paymentMethods;

    public PaymentAliasManager storage;

    public DatatransManager paymentService;

    public boolean deleteMode;

    @Inject
    public TicketService buySeasonTicketService;

    /**
     * Supplies both the executor service that runs the storage calls and the handler factory
     * passed to each ChainedFuture.
     */
    public ListeningExecutorBase executor;

    public PaymentMethodsPresenter(PaymentAliasManager storage, DatatransManager paymentService,
            boolean deleteMode, TicketService buySeasonTicketService) {
        super();
        this.storage = storage;
        this.paymentService = paymentService;
        this.deleteMode = deleteMode;
        // The manager is pointed at this storage from the start; startSeasonTicketPurchase may
        // point it at the component's storage in delete mode.
        this.paymentService.presenter = storage;
        this.buySeasonTicketService = buySeasonTicketService;
        this.executor = App.getComponent().getDispatcher();
    }

    /**
     * Deletes in the background, then reloads so the view shows the new list; on failure the error
     * is shown and no reload happens.
     */
    public void removePaymentMethodAsync(String alias) {
        ListeningExecutorBase executor = this.executor;
        Callable callable = () -> deletePaymentMethod(alias);
        ListeningExecutorService service = executor.executor;
        HandlerFactory handlerFactory = executor.handlerFactory;
        ListenableFuture mobileTokenFut = service.submit(callable);

        new ChainedFuture<>(mobileTokenFut, service, handlerFactory).addListener(new LoggingCallback<Object>() {

            @Override
            public void onSuccess(Object result) {
                reloadPaymentMethods();
            }

            @Override
            public void onError(Throwable t) {
                getView().showError(t);
            }
        });
    }

    /**
     * Runs on the executor thread; returns null only so it can serve as a Callable.
     */
    public Object deletePaymentMethod(String alias) throws Exception {
        this.storage.removeAlias(alias);
        return null;
    }

    /**
     * Loads the alias data in the background; on success the cache is replaced before
     * showPaymentMethods is called, so later delete checks use the fresh data.
     */
    public void reloadPaymentMethods() {
        ProductType productType = deleteMode ? null : getView().getAppType();

        ListeningExecutorBase executor = this.executor;
        Callable callable = () -> this.storage.loadAliasData();
        ListeningExecutorService service = executor.executor;
        HandlerFactory handlerFactory = executor.handlerFactory;
        ListenableFuture paymentMethodsFuture = service.submit(callable);

        new ChainedFuture<>(paymentMethodsFuture, service, handlerFactory).addListener(new LoggingCallback() {

            @Override
            public void onSuccess(Object result) {
                paymentMethods = (PaymentAliasData) result;
                getView().showPaymentMethods(paymentMethods);
            }

            @Override
            public void onError(Throwable t) {
                getView().showError(t);
            }
        });
    }

    /**
     * Registers a payment for the season ticket service, then starts the payment transaction.
     */
    public void startSeasonTicketPurchase(Activity activityContext) {
        // Second step, run with the registration result: in delete mode the component's storage
        // and U_ABO are used, otherwise this presenter's storage and the view's product type. The
        // manager then gets PaymentResultCallback as listener, prepares a transaction for the
        // resolved company and starts it with the mobile token.
        ActivityBoundCallback seasonTicketRegisterCallback = new ActivityBoundCallback(activityContext) {

            @Override
            public void onError2(Throwable error) {
                PaymentMethodsPresenter.this.getView().showError(error);
            }

            @Override
            public void onResult(Object result) {

                TicketService.RegisterPaymentResult registerResult = (TicketService.RegisterPaymentResult) result;

                PaymentMethodsPresenter paymentPresenter = PaymentMethodsPresenter.this;

                PaymentAliasManager storage2 = null;

                ProductType productType;

                if (paymentPresenter.deleteMode) {
                    storage2 = App.getComponent().getPaymentMethodStorage();
                    productType = ProductType.U_ABO;
                } else {
                    storage2 = paymentPresenter.storage;
                    productType = paymentPresenter.getView().getAppType();
                }

                DatatransManager paymentService = paymentPresenter.paymentService;
                // Storage and listener are set before the transaction starts, as the listener
                // carries the outcome back to this presenter.
                paymentService.presenter = storage2;

                paymentService.listener = new PaymentResultCallback(PaymentMethodsPresenter.this);

                paymentService.prepareTransaction(null,
                        paymentService.resolveCompany(), productType);

                String mobileToken = registerResult.mobileToken;

                paymentService.startTransaction2( null,
                        null, null, mobileToken);
            }
        };

        // 1. Register ticket
        TransportCompany company = this.paymentService.resolveCompany();
        // Registration runs on the ticket service's own session executor, not the dispatcher, and
        // RegisterPaymentCallback wraps the activity-bound callback above.
        TicketService buySeasonTicketService = this.buySeasonTicketService;
        ListeningExecutorBase ticketExecutor = buySeasonTicketService.session;
        RegisterPaymentTask registerTask = new RegisterPaymentTask(buySeasonTicketService, company);
        ListeningExecutorService service = ticketExecutor.executor;
        HandlerFactory handlerFactory = ticketExecutor.handlerFactory;
        ListenableFuture registerFuture = service.submit(registerTask);
        new ChainedFuture<>(registerFuture, service, handlerFactory).addListener(
                new RegisterPaymentCallback(buySeasonTicketService, seasonTicketRegisterCallback));
    }

    /**
     * Stores the alias as default in the background; the list is reloaded on success and on
     * failure alike, so the view reflects what storage holds either way, and a failure also shows
     * its error.
     */
    public void makeDefaultPayment(PaymentAlias defaultAlias) {
        ListeningExecutorBase executor = this.executor;
        Callable callable = () -> {
            PaymentAliasManager storage = this.storage;
            getView().getAppType();
            storage.storeDefaultAlias(defaultAlias);
            return null;
        };
        ListeningExecutorService service = executor.executor;
        HandlerFactory handlerFactory = executor.handlerFactory;
        ListenableFuture mobileTokenFut = service.submit(callable);

        new ChainedFuture<>(mobileTokenFut, service, handlerFactory).addListener(new LoggingCallback<Object>() {

            @Override
            public void onSuccess(Object result) {
                reloadPaymentMethods();
            }

            @Override
            public void onError(Throwable t) {
                getView().showError(t);
                reloadPaymentMethods();
            }
        });

    }

}
