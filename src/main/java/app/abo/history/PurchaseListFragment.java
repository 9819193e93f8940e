/*
 * Shows the user's order history. onCreateView shows a progress bar, then submits loadOrders to
 * the injected executor and listens for the result through a ChainedFuture. A non-empty result
 * fills the recycler view with an OrderHistoryAdapter and shows the list group; a null or empty
 * result, or any failure, shows the empty-state text instead.
 */
package app.abo.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.dravitor.mobile.android.R;

import app.billing.model.SubscriptionPurchase;
import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.season.OrderHistoryTask;
import app.ui.base.BaseFragment;
import app.ui.base.callback.FragmentBoundCallback;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import app.inject.annotation.Inject;

import java.util.List;
import java.util.concurrent.Callable;

public class PurchaseListFragment extends BaseFragment {

    /**
     * Shared by the empty-result and error paths, so both end in the same screen: progress and
     * list hidden, empty text shown.
     */
    public static void showEmptyState(PurchaseListFragment fragment) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.ordersListGroup.setVisibility(View.GONE);

        final TextView ticketsEmptyTextView = fragment.listEmptyView.findViewById(R.id.list_empty_text);
        ticketsEmptyTextView.setText(R.string.no_tickets_available);
        fragment.listEmptyView.setVisibility(View.VISIBLE);
    }

    @Inject
    public OrderHistoryTask orderHistoryService;

    @Inject
    public ListeningExecutorBase dispatch;

    /**
     * These views are used right after super.onCreateView returns, so they must be filled by then.
     */
    @Inject(R.id.historyRecyclerView)
    public RecyclerView historyRecyclerView;

    @Inject(R.id.list_empty)
    public View listEmptyView;

    @Inject(R.id.fullSizeProgress)
    public View progressBar;

    @Inject(R.id.ordersListGroup)
    public Group ordersListGroup;


    @Override
    public int getLayoutResId() {
        return R.layout.activity_purchase_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // Shown before the load starts; every result path hides it again.
        progressBar.setVisibility(View.VISIBLE);

        ListeningExecutorBase dispatch = this.dispatch;
        Callable loader = this::loadOrders;
        ListeningExecutorService executor = dispatch.executor;
        HandlerFactory callbackExecutor = dispatch.handlerFactory;
        // loadOrders runs on the injected executor, not on the calling thread.
        ListenableFuture future = executor.submit(loader);
        // The chain gets both the executor and the handler factory, and its listener is built with
        // this fragment.
        new ChainedFuture<>(future, executor, callbackExecutor).addListener(
                new FragmentBoundCallback(this) {

            @Override
            public void onResult(Object result) {
                List<SubscriptionPurchase> orders = (List<SubscriptionPurchase>) result;
                progressBar.setVisibility(View.GONE);
                // Reset first so a result never leaves the empty view showing next to the list.
                listEmptyView.setVisibility(View.GONE);

                // Example: an empty list shows the same empty text as a failed load.
                if (orders != null && orders.size() > 0) {
                    // Layout manager and adapter are set only once data exists; the adapter wraps
                    // the returned list as it is.
                    historyRecyclerView.setLayoutManager(new LinearLayoutManager(PurchaseListFragment.this.getContext()));
                    historyRecyclerView.setAdapter(new OrderHistoryAdapter(orders));
                    ordersListGroup.setVisibility(View.VISIBLE);
                } else {
                    showEmptyState(PurchaseListFragment.this);
                }
            }

            @Override
            public void onError2(Throwable t) {
                // Any failure shows the empty state; the error itself is not shown.
                showEmptyState(PurchaseListFragment.this);
            }
        });
        return contentView;
    }

    /**
     * Declared to throw, so a failure in getOrderHistory fails the load and ends in onError2
     * instead of showing a partial list.
     */
    public List<SubscriptionPurchase> loadOrders() throws Exception {
        return orderHistoryService.getOrderHistory().orders;
    }

}
