/*
 * Background step that pulls the latest purchases from the activity's synchronize service. It
 * stores them, together with the sync timestamp, in the activity's purchase storage. compute casts
 * its input to ServiceResponse and delegates to syncAndStore, which yields null.
 */
package app.settings.refund;

import ch.dravitor.mobile.android.ui.settings.refund.RefundActivity;

import app.async.future.ComputeTask;
import app.backend.rest.model.ServiceResponse;
import app.season.SynchronizeTask;

public class PurchaseSyncTask extends ComputeTask<Object, Object> {
    public final RefundActivity activity;

    public PurchaseSyncTask(RefundActivity activity) {
        this.activity = activity;
    }

    public ServiceResponse syncAndStore() throws Exception {
        // An exception from synchronize leaves compute and reaches the caller; only the storage
        // step below swallows its failures.
        SynchronizeTask.SynchronizeResult synchronizeResult = activity.synchronizeService.synchronize();
        try {
                activity.purchaseStorage.savePurchases(synchronizeResult.seasonTickets);
                activity.purchaseStorage.setLastSync(synchronizeResult.timestamp);
        } catch (Exception e2) {
                // storage errors are ignored
        }

        return null;
    }

    @Override
    public Object compute(Object i) throws Exception {
        ServiceResponse serviceResponse = (ServiceResponse) i;
        return syncAndStore();
    }
}
