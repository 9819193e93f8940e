package ch.dravitor.mobile.android.ui.aboshop;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import app.common.mobile.core.ui.aboshop.AboShopPresenter;
import app.common.mobile.core.ui.aboshop.AboShopView;
import app.common.mobile.core.ui.aboshop.LoadProductObserver;
import app.common.mobile.core.ui.aboshop.LoadUserObserver;
import app.ui.base.ToolbarActivity;
import order.flow.OrderFlow;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.base.FragmentWrappingActivity;
import ch.dravitor.mobile.android.ui.settings.PaymentMethodListActivity;
import ch.dravitor.mobile.android.ui.settings.refund.RefundableTicketsListActivity;

import framework.android.toolkit.core.base.App2;
import app.async.future.ListeningExecutorBase;
import app.async.future.ChainedFuture;
import app.async.HandlerFactory;
import app.network.NetworkUtils;
import app.inject.annotation.Inject;

import g.c.b.d.a.k_2;
import g.c.b.d.a.m_2;

import java.util.concurrent.Callable;

/**
 * Abo shop screen. It always loads the user, loads the product only when online, and puts the
 * actions behind an info message and overlay on error.
 */
public class AboShopActivity extends ToolbarActivity implements AboShopView, View.OnClickListener {

    public AboShopPresenter presenter;

    public final n.e.b_2 logger = n.e.c_2.d("AboShopActivity");

    @Inject
    public OrderFlow buySeasonTicketManager;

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

        // The @Inject fields are used right after this call, so it stays between setContentView
        // and the first listener.
        App.bindActivity(this);

        buyAboButton.setOnClickListener(this);
        refundAboButton.setOnClickListener(this);
        orderHistoryButton.setOnClickListener(this);
        defaultPaymentMethodButton.setOnClickListener(this);

        // Created once per activity; it is linked to this screen only between onStart and onStop.
        presenter = new AboShopPresenter();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The view is set before init so that results from the loads started there have a screen
        // to report to.
        presenter.view = this;
        init();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Detaches the screen. init runs on every onStart, so both loads repeat each time the
        // screen returns.
        presenter.view = null;
    }

    @Override
    public void init() {
        errorIconImageView.setImageResource(R.drawable.ic_alert);

        // online only when connected and not in airplane mode
        boolean networkAvailable = NetworkUtils.isConnected()
                && Settings.System.getInt(App2.getContext().getContentResolver(), "airplane_mode_on", 0) == 0;

        // Offline still shows the screen and still loads the user; only the error message appears
        // here.
        if (!networkAvailable) {
            showError(getString(R.string.error_network_title), getString(R.string.noInternetConnectionDescription), null);
        }

        AboShopPresenter userPresenter = presenter;
        HandlerFactory userHandlers = userPresenter.handlerFactory;
        // The user load runs on the presenter's executor, and LoadUserObserver gets the result
        // through ChainedFuture with the callback executor.
        Callable userTask = () -> userPresenter.loadUser();
        m_2 userExecutor = userHandlers.executor;
        ListeningExecutorBase userCallbackExecutor = userHandlers.callbackExecutor;
        k_2 userFuture = userExecutor.submit_2(userTask);
        new ChainedFuture<>(userFuture, userExecutor, userCallbackExecutor).subscribe(new LoadUserObserver(userPresenter));

        // The product load needs the network, so it is skipped offline and the error overlay stays
        // in place.
        if (networkAvailable) {
            AboShopPresenter productPresenter = presenter;
            HandlerFactory productHandlers = productPresenter.handlerFactory;
            Callable productTask = () -> productPresenter.loadProduct();
            m_2 productExecutor = productHandlers.executor;
            ListeningExecutorBase productCallbackExecutor = productHandlers.callbackExecutor;
            k_2 productFuture = productExecutor.submit_2(productTask);
            new ChainedFuture<>(productFuture, productExecutor, productCallbackExecutor).subscribe(new LoadProductObserver(productPresenter));
        }
    }

    @Override
    public void setActive(boolean active) {
        // GONE rather than INVISIBLE, so the group takes no space when inactive.
        int visibility = active ? View.VISIBLE : View.GONE;
        newAboGroup.setVisibility(visibility);
    }

    /**
     * Shows the info box and the overlay and disables all four actions; only showPaymentMethod
     * enables them again. A non-null buttonTitle adds a button that opens the payment method list,
     * and null hides that button.
     */
    public final void showError(String title, String message, String buttonTitle) {
        errorTitleTextView.setText(title);
        errorMessageTextView.setText(message);

        if (null != buttonTitle) {
            infoMessageActionButton.setText(buttonTitle);
            infoMessageActionButton.setOnClickListener(view -> startActivity(PaymentMethodListActivity.createIntent(AboShopActivity.this)));
            infoMessageActionButton.setVisibility(View.VISIBLE);
        } else {
            infoMessageActionButton.setVisibility(View.GONE);
        }

        errorInfoMessageContainer.setVisibility(View.VISIBLE);
        disabledOverlay.setVisibility(View.VISIBLE);

        buyAboButton.setEnabled(false);
        refundAboButton.setEnabled(false);
        orderHistoryButton.setEnabled(false);
        defaultPaymentMethodButton.setEnabled(false);
    }

    @Override
    public void showMessage(String formattedExpiryDate) {
        // The formatted expiry date fills the placeholder of the description string, and the
        // action button leads to the payment methods.
        showError(getString(R.string.creditCardExpired), getString(R.string.creditCardExpiredDescription, formattedExpiryDate), getString(R.string.yourMeansOfPaymentButton));
    }

    @Override
    public void showPaymentMethod(String paymentMethodDescription) {
        // Clears any error state left by showError before the payment method is shown.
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
        // Buttons disabled by showError send no clicks here.
        switch (view.getId()) {
            case R.id.orderHistoryButton: {
                Intent intent = new Intent(this, FragmentWrappingActivity.class);
                intent.putExtra(FragmentWrappingActivity.EXTRA_FRAGMENT_NAME, FragmentWrappingActivity.ID_ORDER_HISTORY);
                startActivity(intent);
                break;
            }
            case R.id.refundUAboButton: {
                startActivity(new Intent(this, RefundableTicketsListActivity.class));
                break;
            }
            case R.id.buyNewAboButton: {
                // Buying is handed to OrderFlow, which starts its own activity from this one.
                buySeasonTicketManager.startOrderActivity(this);
                break;
            }
            case R.id.defaultPaymentMethodLayout:
                startActivity(new Intent(this, PaymentMethodListActivity.class));
                break;
            default:
                break;
        }
    }

}
