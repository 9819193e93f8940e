/*
 * Gathers the customer and the chosen purchase for the card screen and turns them into validity
 * states for the view. loadCards reads both from the stores only while the cached fields are null.
 * syncCards fetches them from the services, saves them, and overwrites the same fields:
 * ticketInfo, ticketCard, lastUpdate and hasChanges. refreshCards runs loadCards on the
 * dispatcher's executor, and its listener shows cards, the empty view or an error, but only while
 * a view is attached.
 */
package app.ui.feature;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.ui.cards.torrabex.TorraBexView;

import app.torrabex.ArticleTorraBexLogic;
import app.season.SynchronizeTask;
import app.billing.model.DetailedPurchase;
import app.billing.model.SelectedPurchase;
import app.billing.model.Subscription;
import app.billing.store.PurchaseStore;
import app.account.service.AccountService;
import app.customer.model.CustomerRecord;
import app.customer.serializer.CustomerStorage;
import app.ui.base.Presenter;
import app.ui.base.callback.LoggingCallback;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureCardsPresenter extends Presenter<FeatureCardsView> {

    public Logger logger = LoggerFactory.getLogger("FeatureCardsPresenter");
    public ListeningExecutorBase gateway;
    public AccountService serviceHelper;
    public SynchronizeTask cardsRepository;
    public PurchaseStore settingsStore;
    public CustomerStorage personalDataStorage;
    public ArticleTorraBexLogic cardFilter;

    /**
     * Cached customer and chosen purchase. Null means not loaded yet, and loadCards fills each one
     * only while it is null.
     */
    public CustomerRecord ticketInfo;
    public SelectedPurchase ticketCard;

    /**
     * lastSync is set by CardsPresenterCallback after a successful call. lastUpdate is the stored
     * or synchronized timestamp that feeds the validity computation.
     */
    public Date lastSync = null;
    public Date lastUpdate;
    /**
     * True when the customer storage reports a temporary photo; it is passed to computeStates.
     */
    public boolean hasChanges;

    public FeatureCardsPresenter() {
        this.gateway = App.getComponent().getDispatcher();
        this.serviceHelper = App.getComponent().getCustomerSyncService();
        this.cardsRepository = App.getComponent().getSynchronizeService();
        this.settingsStore = App.getComponent().getPurchaseStorage();
        this.personalDataStorage = App.getComponent().getPersonalDataStorage();
        this.cardFilter = App.getComponent().getTicketValidityService();
        // The configuration is loaded only after every service has been taken from the component.
        App.getComponent().getConfigurationService();
    }

    @Override
    public void attachView(FeatureCardsView view) {
        this.view = view;
        view.init();
        // Progress is shown only when no purchase is cached yet. With one cached, the view stays
        // as init() left it until refreshCards delivers.
        if (ticketCard == null) {
            getView().showProgress();
        }
    }

    public EnumSet<TorraBexView.ValidityState> loadCards() throws Exception {

        // After the first load these fields are reused, so later calls see new stored data only
        // once syncCards has replaced them.
        if (ticketInfo == null) {
            ticketInfo = personalDataStorage.getCustomer();
            hasChanges = personalDataStorage.hasTempPhoto();
        }
        if (ticketCard == null) {
            Collection<DetailedPurchase> tickets = settingsStore.getAllPurchases();
            lastUpdate = settingsStore.getLastSync();
            // select receives a fresh list copy of the stored purchases together with the validity
            // service, the customer and the last sync time.
            this.ticketCard = SelectedPurchase.select(new ArrayList<>(tickets), cardFilter, ticketInfo, lastUpdate);
        }

        // With no purchase, null is returned instead of a state set. The listener then shows the
        // empty view because ticketCard is null.
        if(ticketCard == null) {
            return null;
        }

        Subscription.Period cycle = ticketCard.base.subscription.cycle;
        List<DetailedPurchase> subscriptions = ticketCard.asList();
        // Asks the renewal service whether today counts as an available day for the subscription's
        // cycle across the purchase list.
        boolean renewalDue = App.getComponent().getRenewTicketUtilityService().hasAvailableDay(new Date(), cycle, subscriptions);

        // Combines the base purchase and customer with current connectivity, lastUpdate, the
        // temporary photo flag and renewalDue.
        return cardFilter.computeStates(ticketCard.base, ticketInfo, App.getComponent().getConnectivityService().isOnline(),
                lastUpdate, hasChanges, renewalDue);
    }

    /**
     * The account call runs first, then the synchronize call. An exception from either propagates
     * before any field is set or anything is saved. The null return only signals completion to
     * callbacks such as CardsPresenterCallback.
     */
    public Object syncCards() throws Exception {
        AccountService.AccountResponse info = serviceHelper.getAccountInfo();
        SynchronizeTask.SynchronizeResult result = cardsRepository.synchronize();
        ArrayList<DetailedPurchase> purchases = result.seasonTickets;
        ticketInfo = info.info;
        lastUpdate = result.timestamp;

        personalDataStorage.saveCustomer(ticketInfo );
        settingsStore.setLastSync(lastUpdate);
        settingsStore.savePurchases(purchases);
        hasChanges = personalDataStorage.hasTempPhoto();
        // Here the validity service is fetched from the component again rather than taken from
        // cardFilter.
        ticketCard = SelectedPurchase.select(purchases, App.getComponent().getTicketValidityService(), ticketInfo, lastUpdate);

        return null;
    }

    public final void refreshCards() {
        ListeningExecutorBase dispatch = gateway;
        Callable<EnumSet<TorraBexView.ValidityState>> task = this::loadCards;
        ListeningExecutorService executor = dispatch.executor;
        HandlerFactory context = dispatch.handlerFactory;
        // loadCards runs on the executor. ChainedFuture gets the executor and the dispatcher's
        // handler factory along with the future, and the listener receives loadCards' result or
        // exception.
        ListenableFuture<EnumSet<TorraBexView.ValidityState>> future = executor.submit(task);
        new ChainedFuture<>(future, executor, context).addListener(new LoggingCallback<EnumSet<TorraBexView.ValidityState>>() {
            @Override
            public void onSuccess(EnumSet<TorraBexView.ValidityState> state) {
                // No card, or a card with no purchases, shows the empty state. In the first case
                // state is null. Nothing is shown while no view is attached.
                if (FeatureCardsPresenter.this.view == null) {
                    return;
                }
                if (ticketCard == null) {
                    getView().showEmptyView();
                } else if (ticketCard.asList().isEmpty()) {
                    getView().showEmptyView();
                } else {
                    // Both trailing flags are always false here. Only this branch hides the
                    // progress and empty views.
                    getView().showCards(ticketInfo , ticketCard, state, false, false);
                    getView().hideProgress();
                    getView().hideEmptyView();
                }
            }

            @Override
            public void onError(Throwable error) {
                // Any exception thrown inside loadCards, including ones from the stores or
                // services, ends up here.
                if (FeatureCardsPresenter.this.view == null) {
                    return;
                }
                getView().showError(error);
            }
        });
    }
}
