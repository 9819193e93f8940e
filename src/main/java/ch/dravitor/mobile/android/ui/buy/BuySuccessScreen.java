/*
 * Shows the purchase-success screen while the customer record is refreshed and stored in the
 * background. It then returns to MainActivity. The exitPending flag is a two-step gate: the screen
 * leaves only after the save has finished and finish() has been called, in either order. Each
 * event that comes first only sets the flag, and the second one performs the navigation.
 */
package ch.dravitor.mobile.android.ui.buy;

import android.content.Intent;
import android.os.Bundle;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.ui.base.AutoTerminateScreen;

import app.account.service.AccountService;
import app.customer.model.CustomerRecord;
import app.customer.serializer.CustomerStorage;
import app.ui.base.callback.ActivityBoundCallback;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.inject.annotation.Inject;

import java.util.concurrent.Callable;

public class BuySuccessScreen extends AutoTerminateScreen {

    @Inject
    public AccountService customerSyncService;

    @Inject
    public CustomerStorage personalDataStorage;

    @Inject
    public ListeningExecutorBase dispatch;

    /**
     * False until the save completes or finish() is first called, whichever comes first.
     */
    public boolean exitPending = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.bindActivity(this);

        if (getIntent() != null) {
            final ListeningExecutorBase dispatch = this.dispatch;
            final Callable<Void> task = this::saveCustomerData;
            final ListeningExecutorService executor = dispatch.executor;
            final HandlerFactory handlerFactory = dispatch.handlerFactory;
            final ListenableFuture future = executor.submit(task);
            new ChainedFuture<>(future, executor, handlerFactory).addListener(new ActivityBoundCallback(this) {
                public void onSaved() {
                    final BuySuccessScreen screen = BuySuccessScreen.this;
                    // If finish() was already called, the flag is true, so this finish() call
                    // navigates right away.
                    if (screen.exitPending) {
                        screen.finish();
                    } else {
                        screen.exitPending = true;
                    }
                }
                @Override
                public void onError2(final Throwable error) {
                    final BuySuccessScreen screen = BuySuccessScreen.this;
                    if (screen.exitPending) {
                        screen.finish();
                    } else {
                        screen.exitPending = true;
                    }
                }
                @Override
                public void onResult(final Object result) {
                    onSaved();
                }
            });
        } else {
            // Without an intent no save runs, so the first finish() call navigates at once.
            exitPending = true;
        }
    }

    public Void saveCustomerData() throws Exception {
        // Any exception from the fetch or the save is swallowed and null is returned, so the
        // future ends normally and the result path opens the gate.
        try {
            final CustomerRecord customer = customerSyncService.getAccountInfo().info;
            personalDataStorage.saveCustomer(customer);
        } catch (final Exception e) {
            // ignore
        }
        return null;
    }

    @Override
    public void finish() {
        // On the first call, when the save is still running, this only records the request and the
        // activity stays open.
        if (exitPending) {
            final Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP returns to an existing MainActivity instance and removes the screens above
            // it; the two boolean extras are flags for MainActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("strMytcks", true);
            intent.putExtra("appRatingDialog.ShouldShow", true);
            startActivity(intent);
            super.finish();
        } else {
            exitPending = true;
        }
    }
}
