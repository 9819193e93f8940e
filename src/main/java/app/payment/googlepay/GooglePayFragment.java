/*
 * Runs the Google Pay step of a payment: it observes events from a GooglePayViewModel, opens the
 * Google Pay sheet on request, and turns the activity result back into view model calls.
 * PaymentViewModel and TransactionViewModel come from the activity's store, so they are shared
 * with the rest of the flow. PaymentViewModel handles errors, the footer and back navigation, and
 * TransactionViewModel receives success or failure. The Google Pay view model's factory reads the
 * transaction view model, so these lazies must be resolved only after the fragment is attached.
 */
package app.payment.googlepay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.util.CommonUtilsKt;
import app.payment.model.PaymentRequest;
import app.payment.model.PaymentOptions;
import app.payment.ui.ErrorModel;
import app.payment.ui.PaymentViewModel;
import app.payment.ui.TransactionViewModel;

import ch.datatrans.payment.exception.TransactionException;
import ch.datatrans.payment.paymentmethods.GooglePayConfig;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.util.Objects;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.CoroutineStart;

import org.json.JSONException;
import org.json.JSONObject;

public final class GooglePayFragment extends Fragment {
    /**
     * Resolved on first getValue from the activity's ViewModelStore and default factory, so other
     * fragments of the same activity get the same instance.
     */
    public final Lazy walletViewModel = CommonUtilsKt.viewModelLazy(this,
            Reflection.getOrCreateKotlinClass(PaymentViewModel.class), new WalletStoreProvider(this),
            new WalletFactoryProvider(this));
    public final Lazy transactionViewModel = CommonUtilsKt.viewModelLazy(this,
            Reflection.getOrCreateKotlinClass(TransactionViewModel.class), new TransactionStoreProvider(this),
            new TransactionFactoryProvider(this));
    /**
     * ActivityProvider returns this fragment, so OwnerStoreProvider hands back the fragment's own
     * ViewModelStore, and this view model is scoped to the fragment, not the activity.
     */
    public final Lazy googlePayViewModel;

    static {
        new Companion();
    }

    public GooglePayFragment() {
        // creates the factory for the Google Pay view model from the transaction model
        final class GooglePayFactoryProvider extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                // Calling getTransactionViewModel here resolves that lazy first, so the Google Pay
                // view model is built from the request held by the activity-scoped transaction
                // view model.
                return new WalletViewModelFactory(
                        GooglePayFragment.this.getTransactionViewModel().paymentRequest);
            }

            public GooglePayFactoryProvider() {
                super(0);
            }
        }
        GooglePayFactoryProvider factoryProvider = new GooglePayFactoryProvider();
        ActivityProvider ownerProvider = new ActivityProvider(this);
        googlePayViewModel = CommonUtilsKt.viewModelLazy(this,
                Reflection.getOrCreateKotlinClass(GooglePayViewModel.class), new OwnerStoreProvider(ownerProvider),
                factoryProvider);
    }

    /**
     * Observer target for walletResultEvent: a non-null error is shown on the shared wallet view
     * model, and null clears any earlier error.
     */
    public static final void onWalletResult(GooglePayFragment fragment, ErrorModel error) {
        if (error != null) {
            fragment.getWalletViewModel().showError(error);
        } else {
            fragment.getWalletViewModel().clearError();
        }
    }

    /**
     * Reports the failure together with the Google Pay view model's request, so the transaction
     * view model can tie the error to that request.
     */
    public static final void onError(GooglePayFragment fragment, TransactionException exception) {
        TransactionViewModel viewModel = fragment.getTransactionViewModel();
        PaymentRequest checkoutModel = fragment.getGooglePayViewModel().transactionModel;
        viewModel.onTransactionError(checkoutModel, exception);
    }

    /**
     * Builds a PaymentsClient and lets AutoResolveHelper show the Google Pay sheet for
     * loadPaymentData. requireContext and requireActivity throw IllegalStateException if the
     * fragment is detached.
     */
    public static final void startGooglePay(GooglePayFragment fragment, PaymentDataRequest request) {
        PaymentOptions options = fragment.getGooglePayViewModel().transactionModel.paymentOptions;
        GooglePayConfig config = options.googlePayConfig;
        // Google Pay has to be configured at this point
        Objects.requireNonNull(config);
        Context context = fragment.requireContext();
        boolean isTesting = options.saveCard;
        PaymentsClient paymentsClient = Wallet.getPaymentsClient(context, new Wallet.WalletOptions.Builder()
                .setEnvironment(isTesting ? WalletConstants.ENVIRONMENT_TEST : WalletConstants.ENVIRONMENT_PRODUCTION)
                .build());
        // the result comes back in onActivityResult with request code 3333
        AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), fragment.requireActivity(), 3333);
    }

    /**
     * Observer target for startTransactionEvent: it passes the Google Pay request on as a success
     * and ignores the Unit payload.
     */
    public static final void onStartTransaction(GooglePayFragment fragment, Unit unit) {
        fragment.getTransactionViewModel().onTransactionSuccess(fragment.getGooglePayViewModel().transactionModel);
    }

    /**
     * Also reached when the user dismisses the sheet, because onActivityResult posts to
     * cancelEvent in that case.
     */
    public static final void onCancel(GooglePayFragment fragment, Unit unit) {
        fragment.getWalletViewModel().requestBack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each observer is bound to this fragment's lifecycle, so events arrive only while it is
        // at least started, and the observers are removed once it is destroyed.
        getGooglePayViewModel().startGooglePayEvent.observe(this, request -> startGooglePay(this, request));
        getGooglePayViewModel().startTransactionEvent.observe(this, unit -> onStartTransaction(this, unit));
        getGooglePayViewModel().cancelEvent.observe(this, unit -> onCancel(this, unit));
        getGooglePayViewModel().errorEvent.observe(this, exception -> onError(this, exception));
        getGooglePayViewModel().walletResultEvent.observe(this, error -> onWalletResult(this, error));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes go to the default handling untouched.
        if (requestCode == 3333) {
            GooglePayViewModel viewModel = getGooglePayViewModel();
            int noStatusCode = -1;
            // -1 is Activity.RESULT_OK, 0 is RESULT_CANCELED and 1 is
            // AutoResolveHelper.RESULT_ERROR. Any other value throws IllegalStateException.
            if (resultCode != -1) {
                if (resultCode != 0) {
                    if (resultCode != 1) {
                        throw new IllegalStateException("Unexpected result from Google Pay request received");
                    }
                    // When the intent carries no Status, noStatusCode (-1) is reported in place of
                    // a real status code.
                    Status status = AutoResolveHelper.getStatusFromIntent(data);
                    GooglePayViewModel.handleErrorDefault(viewModel, null,
                            status != null ? status.getStatusCode() : noStatusCode, 1);
                } else {
                    viewModel.cancelEvent.setValue(null);
                }
            } else {
                PaymentData paymentData;
                // A null intent and an intent without payment data both leave the token null and
                // take the error path below.
                if (data != null) {
                    paymentData = PaymentData.getFromIntent(data);
                } else {
                    paymentData = null;
                }
                String token;
                if (paymentData != null) {
                    String json = paymentData.toJson();
                    try {
                        // The token sits at paymentMethodData.tokenizationData.token in the
                        // PaymentData JSON. A missing key or malformed JSON throws JSONException,
                        // which leaves the token null.
                        token = new JSONObject(json).getJSONObject("paymentMethodData")
                                .getJSONObject("tokenizationData").getString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        token = null;
                    }
                } else {
                    token = null;
                }
                if (token != null) {
                    // TokenProcessingTask is built with only the view model and null, so the token
                    // is put on the view model before the task starts.
                    viewModel.walletToken = token;
                    CommonUtilsKt.startAsyncWithDefaults(CommonUtilsKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            new TokenProcessingTask(viewModel, null));
                } else {
                    GooglePayViewModel.handleErrorDefault(viewModel, null, null, 3);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final PaymentViewModel getWalletViewModel() {
        return (PaymentViewModel) walletViewModel.getValue();
    }

    public final TransactionViewModel getTransactionViewModel() {
        return (TransactionViewModel) transactionViewModel.getValue();
    }

    public final GooglePayViewModel getGooglePayViewModel() {
        return (GooglePayViewModel) googlePayViewModel.getValue();
    }

    @Override
    public void onResume() {
        // The footer is visible only while this fragment is resumed.
        super.onResume();
        getWalletViewModel().setFooterVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the footer shown in onResume.
        getWalletViewModel().setFooterVisible(false);
    }

    public static final class Companion {}
}
