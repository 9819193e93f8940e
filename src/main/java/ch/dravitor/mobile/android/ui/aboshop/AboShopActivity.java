/*
 * Screen offering four actions (buy, refund, order history, default payment method), whose state
 * AboShopPresenter drives through the AboShopView callbacks. onCreate creates the presenter once.
 * onStart attaches this activity as presenter.view and calls init, and onStop detaches it again.
 * init always starts a user load and starts a product load only when online, each on the
 * presenter's executor with an observer attached. showError and showMessage switch the info box,
 * the overlay and the enabled state of the four buttons in opposite directions.
 */
package ch.dravitor.mobile.android.ui.aboshop;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import app.abo.shop.AboShopCheckObserver;
import app.abo.shop.AboShopEligibilityObserver;
import app.abo.shop.AboShopPresenter;
import app.abo.shop.AboShopView;
import app.ui.base.ToolbarActivity;
import order.flow.OrderFlow;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.base.FragmentWrappingActivity;
import ch.dravitor.mobile.android.ui.settings.PaymentMethodListActivity;
import ch.dravitor.mobile.android.ui.settings.refund.RefundableTicketsListActivity;

import app.core2.CoreApp;
import app.async.future.ListeningExecutorBase;
import app.async.future.ChainedFuture;
import app.async.HandlerFactory;
import app.network.NetworkUtils;
import app.inject.annotation.Inject;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Callable;

public class AboShopActivity extends ToolbarActivity implements AboShopView, View.OnClickListener {

    /**
     * Created in onCreate; its view field points at this activity only between onStart and onStop.
     */
    public AboShopPresenter presenter;

    public final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger("AboShopActivity");

    /**
     * Injected order flow; the buy button hands this activity to its startOrderActivity.
     */
    @Inject
    public OrderFlow buySeasonTicketManager;

    /**
     * Shown or hidden only through setActive.
     */
    @Inject(R.id.newAboGroup)
    public Group newAboGroup;

    @Inject(R.id.disabledOverlay)
    public View disabledOverlay;
    @Inject(R.id.infoMessageLayout)
    public View errorInfoMessageContainer;
    @Inject(R.id.infoTitle)
    public TextView errorTitleTextView;
    @Inject(R.id.infoMessage)
    public TextView errorMessageTextView;
    @Inject(R.id.infoMessageActionButton)
    public Button infoMessageActionButton;
    @Inject(R.id.infoIcon)
    public ImageView errorIconImageView;

    @Inject(R.id.orderHistoryButton)
    public View orderHistoryButton;
    @Inject(R.id.refundUAboButton)
    public View refundAboButton;
    @Inject(R.id.buyNewAboButton)
    public View buyAboButton;

    @Inject(R.id.defaultPaymentMethodLayout)
    public View defaultPaymentMethodButton;
    @Inject(R.id.paymentMethodDataTextView)
    public TextView paymentMethodDescriptionTextView;

    @Override
    public String getToolbarTitle() {
        return getString(R.string.aboShopLabel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abo_shop);

        // Called after setContentView and before the injected button fields are used below.
        App.bindActivity(this);

        buyAboButton.setOnClickListener(this);
        refundAboButton.setOnClickListener(this);
        orderHistoryButton.setOnClickListener(this);
        defaultPaymentMethodButton.setOnClickListener(this);

        // One presenter per activity instance, reused when the activity stops and starts again.
        presenter = new AboShopPresenter();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Attached before init starts the loads; onStop clears it, so a stopped activity is not
        // kept as presenter.view.
        presenter.view = this;
        init();
    }

    @Override
    public void onStop() {
        super.onStop();

        presenter.view = null;
    }

    @Override
    public void init() {
        // Reset on every start, whatever showError is later called with.
        errorIconImageView.setImageResource(R.drawable.ic_alert);

        // online only when connected and not in airplane mode
        boolean networkAvailable = NetworkUtils.isNetworkAvailable()
                && Settings.System.getInt(CoreApp.getInstance().getContentResolver(), "airplane_mode_on", 0) == 0;

        // Offline case: the box shows with no action button, and the user load below still runs.
        if (!networkAvailable) {
            showError(getString(R.string.error_network_title), getString(R.string.noInternetConnectionDescription), null);
        }

        // Runs loadUser on the executor from the presenter's analytics field; the ChainedFuture
        // joins that future with the executor and handler factory and gets an
        // AboShopEligibilityObserver as listener.
        AboShopPresenter userPresenter = presenter;
        ListeningExecutorBase userHandlers = userPresenter.analytics;
        Callable userTask = () -> userPresenter.loadUser();
        ListeningExecutorService userExecutor = userHandlers.executor;
        HandlerFactory userCallbackExecutor = userHandlers.handlerFactory;
        ListenableFuture userFuture = userExecutor.submit(userTask);
        new ChainedFuture<>(userFuture, userExecutor, userCallbackExecutor).addListener(new AboShopEligibilityObserver(userPresenter));

        // The product load is skipped offline, so AboShopCheckObserver is attached only when both
        // the network and airplane-mode checks passed.
        if (networkAvailable) {
            AboShopPresenter productPresenter = presenter;
            ListeningExecutorBase productHandlers = productPresenter.analytics;
            Callable productTask = () -> productPresenter.loadProduct();
            ListeningExecutorService productExecutor = productHandlers.executor;
            HandlerFactory productCallbackExecutor = productHandlers.handlerFactory;
            ListenableFuture productFuture = productExecutor.submit(productTask);
            new ChainedFuture<>(productFuture, productExecutor, productCallbackExecutor).addListener(new AboShopCheckObserver(productPresenter));
        }
    }

    @Override
    public void setActive(boolean active) {
        // GONE rather than INVISIBLE, so the group also gives up its layout space when inactive.
        int visibility = active ? View.VISIBLE : View.GONE;
        newAboGroup.setVisibility(visibility);
    }

    /**
     * Shows the info box and the overlay and disables all four actions; only showMessage
     * enables them again. A non-null buttonTitle adds a button that opens the payment method list,
     * and null hides that button.
     */
    public final void showError(String title, String message, String buttonTitle) {
        errorTitleTextView.setText(title);
        errorMessageTextView.setText(message);

        if (null != buttonTitle) {
            infoMessageActionButton.setText(buttonTitle);
            // setOnClickListener replaces any listener set by an earlier call, so only the latest
            // one opens the payment method list.
            infoMessageActionButton.setOnClickListener(view -> startActivity(PaymentMethodListActivity.createIntent(AboShopActivity.this)));
            infoMessageActionButton.setVisibility(View.VISIBLE);
        } else {
            infoMessageActionButton.setVisibility(View.GONE);
        }

        errorInfoMessageContainer.setVisibility(View.VISIBLE);
        disabledOverlay.setVisibility(View.VISIBLE);

        // All four actions stay disabled while the info box and overlay cover the screen, until
        // showMessage runs.
        buyAboButton.setEnabled(false);
        refundAboButton.setEnabled(false);
        orderHistoryButton.setEnabled(false);
        defaultPaymentMethodButton.setEnabled(false);
    }

    @Override
    public void showErrorMessage(String formattedExpiryDate) {
        // The formatted expiry date is filled into the creditCardExpiredDescription string, and
        // the third argument adds the button leading to the payment methods.
        showError(getString(R.string.creditCardExpired), getString(R.string.creditCardExpiredDescription, formattedExpiryDate), getString(R.string.yourMeansOfPaymentButton));
    }

    @Override
    public void showMessage(String paymentMethodDescription) {
        // Reverses showError: hides the box and overlay, enables all four actions again, then
        // shows the payment method text.
        errorInfoMessageContainer.setVisibility(View.GONE);
        disabledOverlay.setVisibility(View.GONE);
        disabledOverlay.setVisibility(View.GONE);

        buyAboButton.setEnabled(true);
        refundAboButton.setEnabled(true);
        orderHistoryButton.setEnabled(true);
        defaultPaymentMethodButton.setEnabled(true);

        paymentMethodDescriptionTextView.setText(paymentMethodDescription);
        paymentMethodDescriptionTextView.setVisibility(View.VISIBLE);
     }

    @Override
    public void onClick(View view) {
        // Each of the four buttons registered in onCreate has its own case; any other id reaches
        // default and does nothing.
        switch (view.getId()) {
            case R.id.orderHistoryButton: {
                Intent intent = new Intent(this, FragmentWrappingActivity.class);
                // This extra picks the fragment FragmentWrappingActivity creates; ID_ORDER_HISTORY
                // gives PurchaseListFragment.
                intent.putExtra(FragmentWrappingActivity.EXTRA_FRAGMENT_NAME, FragmentWrappingActivity.ID_ORDER_HISTORY);
                startActivity(intent);
                break;
            }
            case R.id.refundUAboButton: {
                startActivity(new Intent(this, RefundableTicketsListActivity.class));
                break;
            }
            case R.id.buyNewAboButton: {
                buySeasonTicketManager.startOrderActivity(this);
                break;
            }
            case R.id.defaultPaymentMethodLayout:
                // Opens the same screen as the info box button, here with a plain Intent.
                startActivity(new Intent(this, PaymentMethodListActivity.class));
                break;
            default:
                break;
        }
    }

}
