/*
 * Hosts the wallet payment step. It obtains three view models lazily, observes the
 * SamsungPayViewModel's events and turns each event into an action. A payment-info event validates
 * the order number and custom sheet, then sends a payment request through a new PaymentManager
 * with StartPaymentCallback. Success and error events go to the activity-scoped
 * TransactionViewModel, cancel events to the wallet PaymentViewModel, and error-model changes show
 * or clear the wallet error. The footer is visible only while the fragment is resumed.
 */
package app.melrivel.factory;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.util.CommonUtilsKt;
import app.payment.model.PaymentOptions;
import app.payment.model.PaymentRequest;
import app.payment.ui.ErrorModel;
import app.payment.ui.PaymentViewModel;
import app.payment.ui.TransactionViewModel;

import ch.datatrans.payment.exception.TransactionException;
import ch.datatrans.payment.paymentmethods.SamsungPayConfig;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AddressControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.SheetControl;

import app.payment.stub.d0;
import app.payment.stub.m_2;
import g.g.a.a.a.a.f0.h_2;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import java.util.List;
import java.util.regex.Pattern;

public final class SamsungPayFragment extends Fragment {

    /**
     * Scoped to the activity's ViewModelStore with its default factory, so every fragment of that
     * activity gets the same instance.
     */
    public final Lazy walletViewModel$delegate = CommonUtilsKt.viewModelLazy(
        this, Reflection.getOrCreateKotlinClass(PaymentViewModel.class),
        new WalletStoreProvider(this), new WalletFactoryProvider(this)
    );
    /**
     * Also activity-scoped, through TransactionStoreProvider and TransactionFactoryProvider.
     */
    public final Lazy transactionViewModel$delegate = CommonUtilsKt.viewModelLazy(
        this, Reflection.getOrCreateKotlinClass(TransactionViewModel.class),
        new TransactionStoreProvider(this), new TransactionFactoryProvider(this)
    );
    /**
     * Built in the constructor and scoped to this fragment's own store. Its factory reads the
     * payment request from the activity-scoped TransactionViewModel.
     */
    public final Lazy paymentViewModel$delegate;

    static {
        new Companion();
    }

    public SamsungPayFragment() {
        final class FactoryProducer extends Lambda implements Function0 {
            FactoryProducer() {
                super(0);
            }

            @Override
            public Object invoke() {
                // Reaching the transaction view model calls requireActivity, so the factory works
                // only while the fragment is attached.
                return new TransactionViewModelFactory(SamsungPayFragment.this.getTransactionViewModel().paymentRequest);
            }
        }
        FactoryProducer factoryProducer = new FactoryProducer();
        StoreOwnerProvider storeProducer = new StoreOwnerProvider(new FragmentProvider(this));
        this.paymentViewModel$delegate = CommonUtilsKt.viewModelLazy(
            this, Reflection.getOrCreateKotlinClass(SamsungPayViewModel.class),
            storeProducer, factoryProducer
        );
    }

    public final PaymentViewModel getWalletViewModel() {
        return (PaymentViewModel) walletViewModel$delegate.getValue();
    }

    public final TransactionViewModel getTransactionViewModel() {
        return (TransactionViewModel) transactionViewModel$delegate.getValue();
    }

    public final SamsungPayViewModel getPaymentViewModel() {
        return (SamsungPayViewModel) paymentViewModel$delegate.getValue();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // With the fragment as lifecycle owner, each observer receives values only while the
        // fragment is started and is removed when it is destroyed.
        getPaymentViewModel().paymentInfoEvent.observe(this, info -> startPayment(this, info));
        getPaymentViewModel().successEvent.observe(this, unit -> onPaymentSucceeded(this, unit));
        getPaymentViewModel().cancelEvent.observe(this, unit -> onPaymentCancelled(this, unit));
        getPaymentViewModel().errorEvent.observe(this, exception -> onPaymentError(this, exception));
        getPaymentViewModel().errorModel.observe(this, errorModel -> onErrorModelChanged(this, errorModel));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, which hides the footer again.
        getWalletViewModel().setFooterVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the footer that onResume made visible.
        getWalletViewModel().setFooterVisible(false);
    }

    /**
     * Validates the payment info and sends it as a payment request. Any validation failure throws
     * IllegalArgumentException from this observer before the request is built.
     */
    public static final void startPayment(SamsungPayFragment this$0, CustomSheetPaymentInfo info) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullExpressionValue(info, "info");
        PaymentOptions paymentOptions = this$0.getPaymentViewModel().paymentRequest.paymentOptions;
        SamsungPayConfig samsungPayConfig = paymentOptions.samsungPayConfig;
        // The payment options must carry a SamsungPayConfig; a null one throws here.
        Intrinsics.checkNotNull(samsungPayConfig);
        PartnerInfo partnerInfo = samsungPayConfig.createPartnerInfo(paymentOptions.partnerName);
        PaymentManager paymentManager = new PaymentManager(this$0.requireContext(), partnerInfo);
        StartPaymentCallback startPaymentCallback = new StartPaymentCallback(this$0, paymentManager);
        SpaySdk.SdkApiLevel requestLevel = SpaySdk.SdkApiLevel.LEVEL_1_3;
        // The info and the callback are attached to the manager before validation runs.
        paymentManager.a(info);
        paymentManager.a(startPaymentCallback);
        List<SpaySdk.Brand> allowedBrands = info.g_3;
        String orderNumber = info.d;
        // A non-empty order number that could be paid with VISA must match letters, digits and
        // hyphens and be at most 36 characters long. That applies when the brand list is null,
        // empty or contains VISA. For example, ORDER-42 passes and ORDER_42 fails. An empty number
        // throws only if a non-empty brand list contains VISA. When the list is null or empty it
        // only logs a warning.
        if (!TextUtils.isEmpty(orderNumber)) {
            if (allowedBrands == null || allowedBrands.size() == 0 || allowedBrands.contains(SpaySdk.Brand.VISA)) {
                if (!Pattern.compile("[a-zA-Z0-9-]*").matcher(orderNumber).matches()) {
                    throw new IllegalArgumentException("Order number contains non-allowed character. Alphanumeric and hyphens(-) are allowed.");
                }
                if (orderNumber.length() > 36) {
                    throw new IllegalArgumentException("Order number is more than 36 characters");
                }
            }
        } else if (allowedBrands != null && allowedBrands.size() != 0) {
            if (allowedBrands.contains(SpaySdk.Brand.VISA)) {
                throw new IllegalArgumentException("Order number is mandatory for VISA");
            }
        } else {
            Log.w("SPAYSDK:PaymentManager",
                    "Order number is empty. The request would be failed if user selects VISA for payment. Consider to provide an order number or exclude VISA from allowed card brands");
        }

        CustomSheet container = info.l;
        boolean needsShipping;
        boolean needsBilling;
        int amountBoxCount;
        int billingCount;
        int shippingCount;
        // The ordinal read from info sets the address needs: 2 to 5 need shipping, and 1, 4 and 5
        // need billing. So 4 and 5 need both, and 0 needs neither.
        if (container != null) {
            int ordinal = info.f.ordinal();
            needsShipping = ordinal == 2 || ordinal == 3 || ordinal == 4 || ordinal == 5;
            int ordinal2 = info.f.ordinal();
            needsBilling = ordinal2 == 1 || ordinal2 == 4 || ordinal2 == 5;
            amountBoxCount = 0;
            billingCount = 0;
            shippingCount = 0;
            // Counts amount boxes, plus address controls by type: type ordinal 0 counts as
            // billing, 1 as shipping, and any other type is skipped.
            for (SheetControl control : container.a) {
                if (control.a == SheetControl.Controltype.AMOUNTBOX) {
                    amountBoxCount++;
                }
                if (control.a == SheetControl.Controltype.ADDRESS) {
                    int addressType = ((AddressControl) control).d.e.ordinal();
                    if (addressType != 0) {
                        if (addressType != 1) {
                            continue;
                        }
                        shippingCount++;
                        continue;
                    }
                    billingCount++;
                }
            }
        } else {
            // Without a custom sheet nothing is counted; the check below rejects that case first.
            needsShipping = false;
            needsBilling = false;
            amountBoxCount = 0;
            billingCount = 0;
            shippingCount = 0;
        }
        String message;
        // The checks run in order and the first failure wins. They require a custom sheet, exactly
        // one amount box, a non-empty merchant name, and exactly one billing and one shipping
        // address control where needed. For example, two amount boxes fail with the amount-box
        // message even when the name is also missing.
        if (container == null) {
            message = "You must set customSheet using setCustomSheet().";
        } else if (amountBoxCount != 0 && amountBoxCount <= 1) {
            String name = info.c;
            if (name != null && name.length() != 0) {
                if (needsBilling && (billingCount == 0 || billingCount > 1)) {
                    message = "There must be a AddressControl of billing";
                } else if (needsShipping && (shippingCount == 0 || shippingCount > 1)) {
                    message = "There must be a AddressControl of shipping";
                } else {
                    // An empty message means every check passed.
                    message = "";
                }
            } else {
                message = "You must set merchant name.";
            }
        } else {
            message = "There must be a AmountBoxControl.";
        }
        if (!message.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        // Request code 204, method name startInAppPayCommon. Its body is the info, and its
        // arguments are one value from the manager, the custom sheet and one more value from the
        // info. It is passed to paymentManager.e at API level LEVEL_1_3.
        m_2 request = new m_2(204, startPaymentCallback);
        request.k = paymentManager;
        Object obj = paymentManager;
        if (obj instanceof d0) {
            request.j = true;
        }
        request.i = "startInAppPayCommon";
        request.f = new Object[]{paymentManager.c.b, info.l, info.m};
        request.b = info;
        request.c = 1;
        request.h = true;
        request.n = (first, second) -> PaymentManager.j(paymentManager, null, null, first, second);
        request.m = new h_2(startPaymentCallback);
        paymentManager.e.k(request, requestLevel);
    }

    /**
     * Reports success for this fragment's payment request to the shared TransactionViewModel; the
     * Unit value is ignored.
     */
    public static final void onPaymentSucceeded(SamsungPayFragment this$0, Unit unit) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.getTransactionViewModel().onTransactionSuccess(this$0.getPaymentViewModel().paymentRequest);
    }

    /**
     * Every cancel emission, whatever its value, asks the wallet view model to go back.
     */
    public static final void onPaymentCancelled(SamsungPayFragment this$0, Unit unit) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.getWalletViewModel().requestBack();
    }

    /**
     * Forwards the exception together with the payment request; a null exception fails the
     * not-null check and throws.
     */
    public static final void onPaymentError(SamsungPayFragment this$0, TransactionException transactionException) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        TransactionViewModel transactionViewModel = this$0.getTransactionViewModel();
        PaymentRequest paymentRequest = this$0.getPaymentViewModel().paymentRequest;
        Intrinsics.checkNotNullExpressionValue(transactionException, "exception");
        transactionViewModel.onTransactionError(paymentRequest, transactionException);
    }

    /**
     * A null model, as posted by AuthErrorAction, ClearStateAction and ResetStateAction, clears
     * the wallet error; any other model is shown.
     */
    public static final void onErrorModelChanged(SamsungPayFragment this$0, ErrorModel errorModel) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (errorModel != null) {
            this$0.getWalletViewModel().showError(errorModel);
        } else {
            this$0.getWalletViewModel().clearError();
        }
    }

    public static final class Companion {
    }
}
