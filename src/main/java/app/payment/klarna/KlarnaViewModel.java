/*
 * Holds the Klarna flow state for KlarnaPaymentFragment: the payment request plus the event and
 * LiveData channels that the fragment observes and KlarnaPaymentCallback writes. Construction
 * decides the path. A request with a pending payment only gets an error state. Any other request
 * gets a pay-button label and an immediate session request. startTokenRequest repeats that
 * request, and the coroutine it launches receives this view model.
 */
package app.payment.klarna;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.net.FormattedStringResolver;
import app.net.SingleLiveEvent;
import app.net.StringResolver;
import app.payment.model.PaymentRequest;
import app.payment.ui.ErrorModel;
import app.util.AppServices;
import app.util.CommonUtilsKt;

import ch.datatrans.payment.R;
import ch.datatrans.payment.exception.TransactionException;

import com.klarna.mobile.sdk.api.KlarnaLoggingLevel;
import com.klarna.mobile.sdk.api.KlarnaMobileSDKCommon;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class KlarnaViewModel extends ViewModel {
	public static final class Companion {
		;
	}

	static {
		new Companion();
	}

	public final PaymentRequest transactionModel;
	public final SingleLiveEvent<PaymentParameters> klarnaSessionEvent;
	public final SingleLiveEvent<Unit> authorizeEvent;
	public final SingleLiveEvent<Unit> resetEvent;
	public final SingleLiveEvent<TransactionException> errorEvent;
	/**
	 * Null means no error screen; the fragment shows any non-null ErrorModel.
	 */
	public final MutableLiveData<ErrorModel> paymentResult;
	public final SingleLiveEvent<Unit> payEvent;
	public final MutableLiveData<Boolean> payButtonVisible;
	public final MutableLiveData<Boolean> payButtonEnabled;
	public final MutableLiveData<StringResolver> payButtonLabel;

	public KlarnaViewModel(final PaymentRequest transactionModel) {
		super();
		Intrinsics.checkNotNullParameter(transactionModel, "transactionModel");
		this.transactionModel = transactionModel;
		this.klarnaSessionEvent = new SingleLiveEvent();
		this.authorizeEvent = new SingleLiveEvent();
		this.resetEvent = new SingleLiveEvent();
		this.errorEvent = new SingleLiveEvent();
		this.paymentResult = new MutableLiveData();
		this.payEvent = new SingleLiveEvent();
		// The pay button starts hidden and disabled; KlarnaPaymentCallback.onLoaded sets both to
		// true.
		this.payButtonVisible = new MutableLiveData(false);
		this.payButtonEnabled = new MutableLiveData(false);
		this.payButtonLabel = new MutableLiveData();

		// The Klarna SDK logging is switched off only once per process
		if (!Flags.enabled) {
			KlarnaMobileSDKCommon.Companion.setLoggingLevel(KlarnaLoggingLevel.Off);
			Flags.enabled = true;
		}

		// With a pending payment no session is started, and the error state is built around
		// KlarnaUnsupportedAction.
		if (this.transactionModel.pendingPayment != null) {
			this.paymentResult.setValue(AppServices.errorStateFactory.genericError(new KlarnaUnsupportedAction(this)));
		} else {
			// The label formats the payment's localized price into confirm_pay_amount_button.
			final FormattedStringResolver formattedPrice = new FormattedStringResolver(R.string.confirm_pay_amount_button, new Object[]{this.transactionModel.payment.localizedPriceDescription});
			this.payButtonLabel.postValue(formattedPrice);

			startSession(this);
		}
	}

	/** Asks the payment server again for the Klarna session (the retry of an error). */
	public final void startTokenRequest() {
		startSession(this);
	}

	/**
	 * Launches the token request coroutine in the view model's scope with the default context and
	 * start mode; each call launches a new one.
	 */
	public static final void startSession(final KlarnaViewModel this$0) {
		CommonUtilsKt.startAsyncWithDefaults(CommonUtilsKt.getViewModelScope(this$0), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StartTokenRequestCoroutine(this$0, null));
	}
}
