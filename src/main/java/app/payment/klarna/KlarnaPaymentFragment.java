/*
 * Hosts the Klarna payment form and drives it from the events of KlarnaViewModel. Payment and
 * transaction view models come from the host activity's store; the Klarna view model comes from a
 * store reached through FragmentProvider and is built from the shared payment request. A session
 * event initializes the form, KlarnaPaymentCallback loads it and enables the button, and a click
 * fires payEvent, which authorizes. Approval fires authorizeEvent, reported as success to
 * TransactionViewModel. errorEvent, resetEvent and paymentResult route failures, going back and
 * the error screen, while lifecycle callbacks toggle the footer and forcedToWhite.
 */
package app.payment.klarna;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import app.melrivel.factory.FragmentProvider;
import app.net.StringResolver;
import app.payment.model.PaymentRequest;
import app.payment.ui.ErrorModel;
import app.payment.ui.PaymentViewModel;
import app.payment.ui.TransactionViewModel;
import app.util.AppServices;
import app.util.CommonUtilsKt;

import ch.datatrans.payment.R;
import ch.datatrans.payment.exception.TransactionException;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import com.klarna.mobile.sdk.api.payments.KlarnaPaymentView;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class KlarnaPaymentFragment extends Fragment {
	/**
	 * Set in onCreateView; the session and authorize observers use it, so they must not fire
	 * before the view exists.
	 */
	public KlarnaPaymentView paymentView;
	public Button payButton;

	/**
	 * While true, onStart posts true to forcedToWhite; onPause and a non-null error result clear
	 * it and post false.
	 */
	public boolean awaitingResult;

	/**
	 * Scoped to the host activity, so the activity sees the same PaymentViewModel; it is resolved
	 * on first get, which needs the fragment attached.
	 */
	public final Lazy activityViewModelDelegate = CommonUtilsKt.viewModelLazy(
			this,
			Reflection.getOrCreateKotlinClass(PaymentViewModel.class),
			new ActivityViewModelStoreProvider(this),
			new ActivityViewModelFactoryProvider(this)
	);
	/**
	 * The shared TransactionViewModel, also activity-scoped; its paymentRequest seeds the Klarna
	 * view model.
	 */
	public final Lazy sharedViewModelDelegate = CommonUtilsKt.viewModelLazy(
			this,
			Reflection.getOrCreateKotlinClass(TransactionViewModel.class),
			new ActivityViewModelStoreProvider(this),
			new ActivityViewModelFactoryProvider(this)
	);

	static {
		new Companion();
	}

	public final PaymentViewModel getPaymentViewModel() {
		return (PaymentViewModel) activityViewModelDelegate.getValue();
	}

	public final TransactionViewModel getSharedViewModel() {
		return (TransactionViewModel) sharedViewModelDelegate.getValue();
	}

	/**
	 * Assigned in the constructor because its factory producer is a local class that calls
	 * getSharedViewModel.
	 */
	public final Lazy klarnaViewModelDelegate;

	public KlarnaPaymentFragment() {
		// Builds the Klarna view model factory from the shared transaction model
		final class KlarnaViewModelFactoryProducer extends Lambda<KlarnaViewModelFactory> implements Function0<KlarnaViewModelFactory> {
			KlarnaViewModelFactoryProducer() {
				super(0);
			}

			@Override
			public KlarnaViewModelFactory invoke() {
				// Reads paymentRequest only when the Klarna view model is first created, so the
				// shared view model must hold it by then; a later replacement of that field does
				// not reach an existing KlarnaViewModel.
				return new KlarnaViewModelFactory(getSharedViewModel().paymentRequest);
			}
		}
		klarnaViewModelDelegate = CommonUtilsKt.viewModelLazy(
				this,
				Reflection.getOrCreateKotlinClass(KlarnaViewModel.class),
				new OwnerViewModelStoreProvider(new FragmentProvider(this)),
				new KlarnaViewModelFactoryProducer()
		);
	}

	public final KlarnaViewModel getKlarnaViewModel() {
		return (KlarnaViewModel) klarnaViewModelDelegate.getValue();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final PaymentViewModel paymentViewModel = this.getPaymentViewModel();

		// Loading stays on until KlarnaPaymentCallback.onLoaded turns it off.
		paymentViewModel.setLoading(true);

		final StringResolver titleResolver = CommonUtilsKt.getPaymentMethodTitle(PaymentMethodType.KLARNA);
		PaymentViewModel.showToolbarTitle(paymentViewModel, titleResolver.resolve(requireContext()), false, null, 6);

		// These event observers follow the fragment's lifecycle; the four from payEvent on touch
		// the pay button or form, so they follow the view lifecycle and are dropped when the view
		// is destroyed.
		this.getKlarnaViewModel().klarnaSessionEvent.observe(this, sessionParameters -> onKlarnaSessionReady(this, sessionParameters));
		this.getKlarnaViewModel().authorizeEvent.observe(this, unit -> onSessionRequested(this, unit));
		this.getKlarnaViewModel().resetEvent.observe(this, unit -> onPaymentFlowStarted(this, unit));
		this.getKlarnaViewModel().errorEvent.observe(this, exception -> onTransactionError(this, exception));
		this.getKlarnaViewModel().paymentResult.observe(this, errorModel -> onPaymentStateChanged(this, errorModel));
		this.getKlarnaViewModel().payEvent.observe(this.getViewLifecycleOwner(), unit -> onAuthorizeRequested(this, unit));
		this.getKlarnaViewModel().payButtonVisible.observe(this.getViewLifecycleOwner(), isVisible -> onPayButtonVisibilityChanged(this, isVisible));
		this.getKlarnaViewModel().payButtonEnabled.observe(this.getViewLifecycleOwner(), isEnabled -> onPayButtonEnabledChanged(this, isEnabled));
		this.getKlarnaViewModel().payButtonLabel.observe(this.getViewLifecycleOwner(), label -> onPayButtonConfigured(this, label));
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(inflater, "inflater");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		final View view = inflater.inflate(R.layout.dtpl_klarna_fragment, container, false);

		paymentView = (KlarnaPaymentView)(view.findViewById(R.id.klarna_payment_view));
		payButton = (Button)(view.findViewById(R.id.pay_button));
		// A click disables the button and fires payEvent; see onPayClicked.
		payButton.setOnClickListener(clickedView -> onPayClicked(this, clickedView));

		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Always posts false on stop, whatever awaitingResult holds; onStart posts it again.
		this.getPaymentViewModel().forcedToWhite.postValue(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		final PaymentViewModel paymentViewModel = this.getPaymentViewModel();
		// forcedToWhite mirrors awaitingResult here and is reset to false in onStop.
		paymentViewModel.forcedToWhite.postValue(awaitingResult);
	}

	@Override
	public void onResume() {
		super.onResume();
		this.getPaymentViewModel().setFooterVisible(true);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Leaving the screen drops the wait for a result and undoes forcedToWhite; the footer is
		// hidden either way.
		if (awaitingResult) {
			awaitingResult = false;
			this.getPaymentViewModel().forcedToWhite.postValue(false);
		}

		this.getPaymentViewModel().setFooterVisible(false);
	}

	/**
	 * Marks the form ready on the shared view model, then sets the category and registers the
	 * callback before initialize, so the callback is in place for onInitialized, which loads the
	 * form.
	 */
	public static final void onKlarnaSessionReady(final KlarnaPaymentFragment this$0, final PaymentParameters sessionParameters) {
		this$0.getSharedViewModel().onPaymentFormReady(this$0.getKlarnaViewModel().transactionModel);
		final String token = sessionParameters.token;
		final String categories = sessionParameters.categories;
		this$0.paymentView.setCategory(categories);
		this$0.paymentView.registerPaymentViewCallback(new KlarnaPaymentCallback(this$0));
		this$0.paymentView.initialize(token, this$0.getKlarnaViewModel().transactionModel.paymentOptions.returnUrl);
	}

	/**
	 * Runs once the callback has stored an approved authorization token in the extra params; it
	 * reports success for the Klarna transaction model.
	 */
	public static final void onSessionRequested(final KlarnaPaymentFragment this$0, final Unit unit) {
		this$0.getSharedViewModel().onTransactionSuccess(this$0.getKlarnaViewModel().transactionModel);
	}

	/**
	 * resetEvent is fired by the clear actions after they null paymentResult, so dismissing an
	 * error navigates back.
	 */
	public static final void onPaymentFlowStarted(final KlarnaPaymentFragment this$0, final Unit unit) {
		this$0.getPaymentViewModel().requestBack();
	}

	/**
	 * Forwards the view model's TransactionException, for example from KlarnaErrorAction or
	 * KlarnaUnsupportedAction, to the shared transaction error handling.
	 */
	public static final void onTransactionError(final KlarnaPaymentFragment this$0, final TransactionException exception) {
		final TransactionViewModel viewModel = this$0.getSharedViewModel();
		final PaymentRequest transactionModel = this$0.getKlarnaViewModel().transactionModel;
		final TransactionException e = exception;
		Intrinsics.checkNotNullExpressionValue(e, "exception");
		viewModel.onTransactionError(transactionModel, e);
	}

	/**
	 * A non-null ErrorModel ends any wait for a result and shows it; a null, which the error
	 * actions set before firing their events, clears it.
	 */
	public static final void onPaymentStateChanged(final KlarnaPaymentFragment this$0, final ErrorModel errorModel) {
		if (errorModel != null) {
			if (this$0.awaitingResult) {
				this$0.awaitingResult = false;
				this$0.getPaymentViewModel().forcedToWhite.postValue(false);
			}

			this$0.getPaymentViewModel().showError(errorModel);
		} else {
			this$0.getPaymentViewModel().clearError();
		}
	}

	public static final void onAuthorizeRequested(final KlarnaPaymentFragment this$0, final Unit unit) {
		final KlarnaPaymentView paymentView = this$0.paymentView;
		// The outcome arrives in KlarnaPaymentCallback.onAuthorized, which re-enables the button
		// when authorization is not approved.
		paymentView.authorize(true, null);
	}

	public static final void onPayClicked(final KlarnaPaymentFragment this$0, final View view) {
		final KlarnaViewModel klarnaViewModel = this$0.getKlarnaViewModel();
		// postValue queues the disable for a later main-thread pass, while the setValue on
		// payEvent notifies at once, so authorize starts before the button is disabled.
		klarnaViewModel.payButtonEnabled.postValue(false);
		klarnaViewModel.payEvent.setValue(null);
	}

	public static final void onPayButtonConfigured(final KlarnaPaymentFragment this$0, final StringResolver label) {
		final Button button = this$0.payButton;
		CommonUtilsKt.setUiText(button, label);
	}

	public static final void onPayButtonVisibilityChanged(final KlarnaPaymentFragment this$0, final Boolean isVisible) {
		final View payButtonView = this$0.payButton;
		Intrinsics.checkNotNullExpressionValue(isVisible, "isVisible");
		// GONE removes the button from layout rather than only hiding it.
		payButtonView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		if (isVisible) {
			final Button button = this$0.payButton;
			CommonUtilsKt.sendFocusedAccessibilityEventDelayed(button, 1500L);
		}
	}

	public static final void onPayButtonEnabledChanged(final KlarnaPaymentFragment this$0, final Boolean isEnabled) {
		final Button button = this$0.payButton;
		Intrinsics.checkNotNullExpressionValue(isEnabled, "isEnabled");
		button.setEnabled(isEnabled);
	}

	public static final class Companion {
		;
	}
}
