/*
 * Lists the user's purchases that can still be refunded, and sends a refund request when one is
 * tapped. onCreateView shows the progress bar and hides the empty view. loadRefundableTickets then
 * reads all purchases on the injected executor and keeps the refundable ones; it either shows the
 * empty state or fills the list with a title header and an OrderHistoryAdapter. Tapping a row runs
 * the refund call on the same executor and passes the result to RefundSyncCallback with the
 * adapter and the position. The progress view is hidden again on the empty, filled and error
 * paths.
 */
package ch.dravitor.mobile.android.ui.settings.refund;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.base.FragmentWrappingActivity;
import ch.dravitor.mobile.android.ui.base.view.TitleAndMessageView;

import app.season.RefundTask;
import app.billing.model.DetailedPurchase;
import app.billing.model.Subscription;
import app.billing.store.PurchaseStore;
import app.torrabex.TorraBexLogic;
import app.torrabex.ArticleTorraBexLogic;
import app.abo.card.SyncFragment;
import app.ui.base.callback.FragmentBoundCallback;
import app.settings.refund.OrderHistoryAdapter;
import app.settings.refund.RefundSyncCallback;
import app.ui.util.ColorUtils;
import app.ui.util.DialogUtils;

import androidx.appcompat.app.AlertDialog;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import app.inject.annotation.Inject;
import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.Callable;

public class RefundSyncFragment extends SyncFragment {
    @Inject(R.id.listView)
    public ListView listView;
    @Inject(R.id.list_empty)
    public FrameLayout listEmptyView;
    @Inject(R.id.fullSizeProgress)
    public View pbProgress;

    @Inject
    public RefundTask refundSeasonTicketService;
    @Inject
    public PurchaseStore purchaseStorage;
    @Inject
    public ArticleTorraBexLogic ticketValidityService;

    @Inject(R.id.contactSupportRefund)
    public View vContactSupport;

    @Inject
    public ListeningExecutorBase dispatch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Starts in the loading state, with the progress bar visible and the empty view hidden
        // until loadRefundableTickets decides what to show.
        pbProgress.setVisibility(View.VISIBLE);
        listEmptyView.setVisibility(View.GONE);
        vContactSupport.setOnClickListener(view1 -> FragmentWrappingActivity.start(getContext(), 1));

        return view;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_refund_list;
    }

    public final void loadRefundableTickets() {
        ListeningExecutorBase dispatch = this.dispatch;
        // The purchase read is submitted to the executor instead of running here, and its result
        // reaches the FragmentBoundCallback below.
        Callable loadPurchases = () -> purchaseStorage.getAllPurchases();
        ListeningExecutorService executorService = dispatch.executor;
        HandlerFactory handlerFactory = dispatch.handlerFactory;
        ListenableFuture future = executorService.submit(loadPurchases);
        new ChainedFuture<>(future, executorService, handlerFactory)
                .addListener(new FragmentBoundCallback(this) {

                    @Override
                    public void onResult(Object result) {
                        Collection<DetailedPurchase> dTickets = (Collection<DetailedPurchase>) result;
                        // An empty purchase list and a list with nothing refundable both end in
                        // the same empty state.
                        if (dTickets.isEmpty()) {
                            showEmptyState(RefundSyncFragment.this, pbProgress, listView);
                            return;
                        }
                        // there are tickets but some/all may not be refundable
                        ArrayList<DetailedPurchase> detailedPurchases = new ArrayList<>(dTickets.size());
                        for (DetailedPurchase ticket : dTickets) {
                            if (isRefundable(RefundSyncFragment.this, ticket)) {
                                detailedPurchases.add(ticket);
                            }
                        }
                        if (detailedPurchases.isEmpty()) {
                            showEmptyState(RefundSyncFragment.this, pbProgress, listView);
                            return;
                        }
                        // refundable
                        TitleAndMessageView titleAndMessageView = (TitleAndMessageView) activity.getLayoutInflater().inflate(R.layout.order_history_title, null);
                        titleAndMessageView.setTitle(RefundSyncFragment.this.getString(R.string.refund));
                        titleAndMessageView.setMessage(RefundSyncFragment.this.getString(R.string.refund_help) + "\n" + RefundSyncFragment.this.getString(R.string.refund_help_hint));
                        titleAndMessageView.setMsgTextColor(ColorUtils.getColor(activity, R.color.secondary_text));
                        // The header takes list position 0, which shifts every adapter item down
                        // by one. The click guard and requestRefund both depend on there being
                        // exactly this one header.
                        listView.addHeaderView(titleAndMessageView);
                        final OrderHistoryAdapter adapter = new OrderHistoryAdapter(activity, R.layout.refund_item, detailedPurchases);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(
                                (adapterView, view, pos, id) -> {
                                    // Taps on the header are ignored, so pos is at least 1 from
                                    // here on.
                                    if (pos < listView.getHeaderViewsCount()) {
                                        return;
                                    }
                                    final AlertDialog progressDialog = DialogUtils.progressDialog(activity, RefundSyncFragment.this.getString(R.string.transmitting));
                                    progressDialog.show();

                                    ListeningExecutorBase refundDispatch = RefundSyncFragment.this.dispatch;
                                    // pos is captured so that the same row position reaches both
                                    // requestRefund and RefundSyncCallback.
                                    Callable refundCall = () -> requestRefund(adapter, pos);
                                    ListeningExecutorService refundExecutor = refundDispatch.executor;
                                    HandlerFactory refundHandlerFactory = refundDispatch.handlerFactory;
                                    ListenableFuture refundFuture = refundExecutor.submit(refundCall);
                                    new ChainedFuture<>(refundFuture, refundExecutor, refundHandlerFactory)
                                            .addListener(new RefundSyncCallback(this, RefundSyncFragment.this, progressDialog, adapter, pos));
                                });

                        pbProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError2(Throwable t) {
                        pbProgress.setVisibility(View.GONE);
                        // The error goes to the host activity's error handler with null as the
                        // first argument and the throwable's message as the second.
                        RefundSyncFragment.this.hostActivity.errorHandler.handleError(null, t.getMessage(), t);
                    }

                    public RefundTask.RefundResult requestRefund(OrderHistoryAdapter adapter, int pos) throws Exception {
                        // the list header occupies position 0
                        String signature = ((DetailedPurchase) adapter.getItem(pos - 1)).signature;
                        return RefundSyncFragment.this.refundSeasonTicketService.refundSeasonTicket(signature);
                    }
                });

    }

    /**
     * Hides the progress bar, shows the empty view and stretches its height to match the parent
     * (-1 is LayoutParams.MATCH_PARENT). It then registers the view with the list, so the list
     * shows it whenever it has no items.
     */
    public static void showEmptyState(RefundSyncFragment fragment, View progressBar, ListView listView) {
        progressBar.setVisibility(View.GONE);
        fragment.listEmptyView.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fragment.listEmptyView.getLayoutParams();
        layoutParams.height = -1;
        listView.setEmptyView(fragment.listEmptyView);
    }

    /**
     * Only cancelled purchases qualify. A cancelled purchase is refundable when it is currently
     * valid and annual, or when it has not started yet, whatever its period. Example: a cancelled
     * monthly ticket that is already running gives false, the same ticket starting next week gives
     * true, and an uncancelled purchase always gives false.
     */
    public static boolean isRefundable(RefundSyncFragment fragment, DetailedPurchase purchase) {
        boolean canceled = purchase.cancelled;
        boolean isRefundable = false;
        if (canceled) {
            TorraBexLogic ticketValidityService = fragment.ticketValidityService;
            Date now = new Date();
            // isValid is false before the start date, so the case of a ticket that has not started
            // is covered only by the second operand below.
            boolean isValid = !ticketValidityService.isInvalidAt(now, purchase) &&
                    !ticketValidityService.isBeforeStart(now, purchase);
            isRefundable = (isValid &&
                    purchase.subscription.cycle.equals(Subscription.Period.ANNUAL)) ||
                    fragment.ticketValidityService.isBeforeStart(new Date(), purchase);
        }
        return isRefundable;
    }
}
