/*
 * Drives customer deletion from a screen. confirmDelete asks the user first, and only a confirm
 * click calls deleteCustomer. deleteCustomer shows a progress dialog, runs CheckPasswordTask on
 * the repository's executor and hands its future to DeleteCallback through a ChainedFuture. The
 * public fields are read back later, owner by the task and settings by the callback, so they must
 * be set before a deletion starts.
 */
package app.customer.delete;

import android.app.Dialog;
import android.content.DialogInterface;

import ch.dravitor.mobile.android.R;

import app.account.service.AccountService;
import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.storage.impl.PublicPreferences;
import app.ui.base.BaseActivity;
import app.ui.util.DialogUtils;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

public class DeleteCustomerHandler {
    public ListeningExecutorBase syncRepository;
    public AccountService owner;
    public PublicPreferences settings;

    public DeleteCustomerHandler(AccountService service, PublicPreferences settings,
                                 ListeningExecutorBase syncRepository) {
        this.owner = service;
        this.settings = settings;
        this.syncRepository = syncRepository;
    }

    /**
     * The click listener dismisses the confirm popup before deleteCustomer opens the progress
     * dialog.
     */
    public void confirmDelete(final BaseActivity activity) {
        DialogUtils.showConfirmDialog(activity, null,
                activity.getString(R.string.delete_customer_popup_title),
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        deleteCustomer(activity);
                    }
                }, null, false);
    }

    /**
     * The progress dialog stays open until DeleteCallback dismisses it in onSuccess or onFailure.
     */
    private void deleteCustomer(BaseActivity activity){
        Dialog progressDialog = DialogUtils.showProgressDialog(activity, activity.getString(R.string.transmitting));
        progressDialog.show();

        CheckPasswordTask task = new CheckPasswordTask(this);
        ListeningExecutorService executor = syncRepository.executor;
        HandlerFactory handlerFactory = syncRepository.handlerFactory;
        // submit returns a future at once, and the network call in CheckPasswordTask runs on the
        // executor rather than inside this method.
        ListenableFuture<Boolean> futureTask = executor.submit(task);

        // The callback is attached through ChainedFuture with the same executor and the
        // repository's handler factory. The handler passes itself so the callback can reach its
        // settings.
        new ChainedFuture<>(futureTask, executor, handlerFactory).addListener(new DeleteCallback(this, progressDialog, activity));
    }
}
