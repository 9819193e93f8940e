/*
 * Handles the refund quote for one order history row. Both outcomes close the progress dialog. On
 * success it opens RefundActivity with the quoted refund amount and the purchase's details as
 * extras; on error it shows the global error dialog. The row position, adapter and dialog are
 * fixed at construction. fragmentHolder supplies the fragment used for strings, for the error
 * dialog and for starting the activity.
 */
package app.settings.refund;

import android.content.Intent;

import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.settings.refund.RefundActivity;
import ch.dravitor.mobile.android.ui.settings.refund.RefundSyncFragment;

import app.billing.model.DetailedPurchase;
import app.season.RefundTask;
import app.ui.base.BaseFragment;
import app.ui.base.callback.FragmentBoundCallback;

import androidx.fragment.app.Fragment;

public class RefundSyncCallback extends FragmentBoundCallback {

    public final androidx.appcompat.app.AlertDialog dialog;
    public final OrderHistoryAdapter adapter;
    public final int position;
    public final FragmentBoundCallback fragmentHolder;

    public RefundSyncCallback(FragmentBoundCallback fragmentHolder, Fragment host, androidx.appcompat.app.AlertDialog dialog, OrderHistoryAdapter adapter, int position) {
        super(host);
        this.fragmentHolder = fragmentHolder;
        this.dialog = dialog;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onError2(Throwable error) {
        // The holder's fragment must be a BaseFragment, or the cast that follows throws
        // ClassCastException.
        dialog.dismiss();
        ((BaseFragment) fragmentHolder.fragment).showErrorDialog(fragmentHolder.fragment.getString(R.string.error_global_title), fragmentHolder.fragment.getString(R.string.error_global_message), error);
    }

    @Override
    public void onResult(Object object) {
        RefundTask.RefundResult result = (RefundTask.RefundResult) object;
        dialog.dismiss();
        // the list position is offset by one against the adapter items
        DetailedPurchase purchase = adapter.getItem(position-1);
        // The intent's context is the activity field inherited from FragmentBoundCallback, but the
        // intent is started through the holder's fragment.
        Intent intent = new Intent(activity, RefundActivity.class);
        intent.putExtra("priceExtra", result.refundAmount);
        intent.putExtra("total", purchase.price);
        // Enum names are sent upper-cased. cycle, ageGroup, documentType and slot must all be
        // non-null here, or name() throws.
        intent.putExtra("validity", purchase.subscription.cycle.name().toUpperCase());
        intent.putExtra("seniority", purchase.details.ageGroup.name().toUpperCase());
        intent.putExtra("articleType", purchase.details.documentType.name().toUpperCase());
        // Both dates travel as epoch milliseconds from getTime.
        intent.putExtra("validFrom", purchase.subscription.startDate.getTime());
        intent.putExtra("validUntil", purchase.subscription.endDate.getTime());
        intent.putExtra("ticketClass", purchase.subscription.slot.name().toUpperCase());
        intent.putExtra("ticketId", purchase.signature);
        fragmentHolder.fragment.startActivity(intent);
    }

}
