package app.payment.klarna;

import com.klarna.mobile.sdk.api.payments.KlarnaPaymentView;
import com.klarna.mobile.sdk.api.payments.KlarnaPaymentViewCallback;
import com.klarna.mobile.sdk.api.payments.KlarnaPaymentsSDKError;

import app.util.AppServices;
import ch.datatrans.payment.exception.TechnicalException;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;

/**
 * Registered on the Klarna payment view in onKlarnaSessionReady.
 */
public final class KlarnaPaymentCallback implements KlarnaPaymentViewCallback {
	/** Extra transaction parameter that carries Klarna's authorization token to the payment server. */
	public static final String AUTHORIZATION_TOKEN_PARAM = "klarnaAuthorizationToken";

	public final KlarnaPaymentFragment fragment;

	public KlarnaPaymentCallback(final KlarnaPaymentFragment fragment) {
		this.fragment = fragment;
	}

	/** The session is open: the form is loaded. */
	@Override
	public void onInitialized(final KlarnaPaymentView view) {
		view.load(null);
	}

	/** The form is shown: the loading ends and the pay button can be used. */
	@Override
	public void onLoaded(final KlarnaPaymentView view) {
		fragment.getPaymentViewModel().setLoading(false);
		final KlarnaViewModel viewModel = fragment.getKlarnaViewModel();
		viewModel.payButtonVisible.setValue(true);
		viewModel.payButtonEnabled.setValue(true);
	}

	/**
	 * An approved authorization goes on with its token; one not approved leaves the form to the
	 * customer, who may pay again.
	 */
	@Override
	public void onAuthorized(final KlarnaPaymentView view, final boolean approved, final String authToken,
			final Boolean finalizeRequired) {
		final KlarnaViewModel viewModel = fragment.getKlarnaViewModel();
		if (approved && authToken != null) {
			viewModel.transactionModel.paymentOptions.extraParams.put(AUTHORIZATION_TOKEN_PARAM, authToken);
			viewModel.authorizeEvent.setValue(null);
		} else {
			viewModel.payButtonEnabled.setValue(true);
		}
	}

	/** A fatal error ends the transaction once its message is dismissed; others leave the form usable. */
	@Override
	public void onErrorOccurred(final KlarnaPaymentView view, final KlarnaPaymentsSDKError error) {
		final KlarnaViewModel viewModel = fragment.getKlarnaViewModel();
		if (error.isFatal()) {
			viewModel.paymentResult.setValue(AppServices.errorStateFactory.genericError(new KlarnaErrorAction(viewModel,
					new TechnicalException(error.getMessage(), null, PaymentMethodType.KLARNA, viewModel.transactionModel.orderNumber))));
		} else {
			viewModel.payButtonEnabled.setValue(true);
		}
	}
}
