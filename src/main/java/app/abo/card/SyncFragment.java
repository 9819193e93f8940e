/*
 * Runs a background sync of customer data and season tickets, then reloads refundable tickets in
 * the fragment. onCreateView starts it through startSync, which checks device pairing, shows
 * progress, fetches and stores the account on the dispatcher's executor, and in a chained step
 * reads the stored customer, synchronizes, and saves or clears purchases. Results and most errors
 * end in loadRefundableTickets while the fragment is added; a ForbiddenException or a missing
 * pairing opens the splash screen. syncHandler can repeat the sync every refreshDelay milliseconds
 * while the fragment is visible, and onPause cancels that.
 */
package app.abo.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.ui.settings.refund.RefundSyncFragment;

import app.account.service.AccountService;
import app.customer.model.CustomerRecord;
import app.backend.rest.ForbiddenException;
import app.season.SynchronizeTask;
import app.ui.base.BaseFragment;
import app.ui.base.callback.FragmentBoundCallback;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ComputeTask;
import app.async.future.ListeningExecutorBase;

import java.util.concurrent.Callable;

public abstract class SyncFragment extends BaseFragment {
    /**
     * Milliseconds between repeated syncs; at 0 syncHandler queues no repeat, while 60000 syncs
     * once a minute as long as the fragment stays visible.
     */
    public int refreshDelay;

    /**
     * loadCustomerData skips the server fetch when this is false; startSync sets it to true just
     * before submitting.
     */
    public boolean syncEnabled;

    /**
     * Filled by the second sync step from local storage; if it is null there, the step ends with a
     * null result.
     */
    public CustomerRecord customerData;

    public Handler syncHandler;

    public SyncFragment() {
        this.refreshDelay = 0;
        this.syncEnabled = true;
        this.syncHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                try {
                    Fragment fragment = SyncFragment.this;
                    boolean isShow = false;
                    // Only sync while the fragment is resumed and visible.
                    if (fragment.isAdded() && fragment.isResumed()) {
                        // Visible means not hidden, attached to a window and VISIBLE; otherwise
                        // the message is dropped and no repeat is queued, so the cycle stops until
                        // a new message is sent.
                        isShow = fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null && fragment.getView().getWindowToken() != null && fragment.getView().getVisibility() == View.VISIBLE;
                    }
                    if (isShow) {
                        SyncFragment.this.startSync();
                        if (SyncFragment.this.refreshDelay > 0) {
                            SyncFragment.this.syncHandler.sendEmptyMessageDelayed(0, (long) SyncFragment.this.refreshDelay);
                        }
                    }
                } catch (Exception e) {
                }
                return true;
            }
        });
    }

    /**
     * Without pairing nothing is submitted and the splash screen opens instead.
     */
    public final void startSync() {
        if (App.getComponent().getDevicePairService().isPaired()) {
            ((RefundSyncFragment) this).pbProgress.setVisibility(View.VISIBLE);
            this.syncEnabled = true;
            ListeningExecutorBase exec = App.getComponent().getDispatcher();
            Callable<Void> loadCustomer = this::loadCustomerData;
            ComputeTask<Void, SynchronizeTask.SynchronizeResult> sync = new ComputeTask<Void, SynchronizeTask.SynchronizeResult>() {
                @Override
                public SynchronizeTask.SynchronizeResult compute(Void result) throws Exception {
                    return loadSyncResult();
                }

                // Runs after loadCustomerData, so the customer that step saved is what is read
                // here.
                public SynchronizeTask.SynchronizeResult loadSyncResult() throws Exception {
                    try {
                        customerData = App.getComponent().getPersonalDataStorage().getCustomer();
                    } catch (Exception e) {
                        App.openMain();
                        Log.w("SyncFragment", "Failed to load customer data.", e);
                        return null;
                    }
                    SynchronizeTask.SynchronizeResult result = App.getComponent().getSynchronizeService().synchronize();
                    if (customerData == null) {
                        App.openMain();
                        return null;
                    } else if (result.seasonTickets == null || result.seasonTickets.isEmpty()) {
                        App.getComponent().getPurchaseStorage().clearAll();
                        return result;
                    } else {
                        App.getComponent().getPurchaseStorage().savePurchases(result.seasonTickets);
                        App.getComponent().getPurchaseStorage().setLastSync(result.timestamp);
                        return result;
                    }
                }
            };
            ListeningExecutorService executorService = exec.executor;
            HandlerFactory handlerFactory = exec.handlerFactory;
            ListenableFuture<Void> future = executorService.submit(loadCustomer);
            // transform feeds loadCustomer's Void result into compute, so the fetch and the sync
            // run strictly one after the other.
            new ChainedFuture<>(future, executorService, handlerFactory).transform(sync).addListener(new FragmentBoundCallback<SynchronizeTask.SynchronizeResult>(this) {
                @Override
                public void onError2(Throwable th) {
                    // A ForbiddenException opens the splash screen. Any other error still reloads
                    // refundable tickets, as a result does, as long as isAdded() holds.
                    if (th instanceof ForbiddenException) {
                        App.openSplash();
                    } else if (SyncFragment.this.isAdded()) {
                        ((RefundSyncFragment) SyncFragment.this).loadRefundableTickets();
                    }
                }

                @Override
                public void onResult(SynchronizeTask.SynchronizeResult result) {
                    // A null result, as from a missing customer, also reloads the tickets.
                    if (SyncFragment.this.isAdded()) {
                        ((RefundSyncFragment) SyncFragment.this).loadRefundableTickets();
                    }
                }
            });
            return;
        }
        App.openSplash();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnV = super.onCreateView(inflater, container, savedInstanceState);
        // Each new view starts one sync; repeats come only from messages handled by syncHandler.
        startSync();
        return returnV;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing message 0 stops the repeat cycle while paused.
        this.syncHandler.removeMessages(0);
    }

    /**
     * Fetches the account from the server and stores it, returning null for the Void step.
     * Failures are logged and not rethrown, so the chained sync step still runs; a
     * ForbiddenException also opens the splash screen.
     */
    public Void loadCustomerData() throws Exception {
        if (!this.syncEnabled) {
            return null;
        }
        AccountService accountService = App.getComponent().getCustomerSyncService();
        try {
            CustomerRecord customer = accountService.getAccountInfo().info;
            int version = customer.version;
            App.getComponent().getPersonalDataStorage().saveCustomer(customer);
        } catch (Exception ex) {
            if (ex instanceof ForbiddenException) {
                App.openSplash();
            }
            Log.e("SyncFragment", "No customer data from server.");
        }
        return null;
    }
}
