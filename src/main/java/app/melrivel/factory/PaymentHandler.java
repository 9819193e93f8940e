package app.melrivel.factory;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

import app.payment.method.PaymentMethodHandler;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import ch.datatrans.payment.paymentmethods.SamsungPayConfig;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Tells whether Samsung Pay can be used: it must be ready (PaymentResultCallback) and hold a card
 * of a supported network (CardBrandCheckListener). The answer comes through the continuation.
 */
public final class PaymentHandler implements PaymentMethodHandler {
    private static final String TAG = "PaymentHandler";

    public final Context context;
    public final SamsungPayConfig samsungPayConfig;
    public final boolean testMode;
    /** The name this app is known by to Samsung Pay: its label. */
    public final String partnerName;

    public PaymentHandler(Context context, SamsungPayConfig samsungPayConfig, boolean testMode) {
        this.context = context;
        this.samsungPayConfig = samsungPayConfig;
        this.testMode = testMode;
        this.partnerName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    @Override
    public PaymentMethodType getPaymentMethodType() {
        return PaymentMethodType.SAMSUNG_PAY;
    }

    /** Asks Samsung Pay for its status; the callback resumes the continuation. */
    @Override
    public Object isAvailable(Continuation<? super Boolean> continuation) {
        PartnerInfo partnerInfo = samsungPayConfig.createPartnerInfo(partnerName);
        new SamsungPay(context, partnerInfo).getSamsungPayStatus(new PaymentResultCallback(this, continuation));
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    /** Samsung Pay cannot be used; the reason in the bundle is logged and the check answers false. */
    public static void handleResult(PaymentHandler handler, Continuation<Boolean> continuation, Bundle bundle) {
        Log.i(TAG, "Samsung Pay is not available, reason " + bundle.getInt(SpaySdk.EXTRA_ERROR_REASON));
        continuation.resumeWith(Boolean.FALSE);
    }
}
