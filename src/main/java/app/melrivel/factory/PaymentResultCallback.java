/*
 * Handles the result of a wallet status query and resumes a suspended Boolean answer. Failures,
 * and every status except 2, go with their bundle and the continuation to
 * PaymentHandler.handleResult. Status 2 instead starts a card-info request. Its
 * CardBrandCheckListener later resumes the same continuation with whether a supported card brand
 * is present.
 */
package app.melrivel.factory;

import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;

import app.payment.stub.d0;
import app.payment.stub.m_2;
import g.g.a.a.a.a.f0.k_2;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

public final class PaymentResultCallback implements StatusListener {
    public final PaymentHandler handler;
    public final Continuation<Boolean> continuation;

    public PaymentResultCallback(PaymentHandler handler, Continuation<? super Boolean> continuation) {
        this.handler = handler;
        this.continuation = (Continuation<Boolean>) continuation;
    }

    @Override
    public void onFail(int errorCode, Bundle bundle) {
        // A null bundle throws before handleResult runs.
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        PaymentHandler.handleResult(this.handler, this.continuation, bundle);
    }

    @Override
    public void onSuccess(int status, Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        // Statuses 0, 1 and every other value except 2 all take the same handleResult path; the
        // branches differ only in the status they match.
        if (status == 0) {
            PaymentHandler.handleResult(this.handler, this.continuation, bundle);
        } else if (status == 1) {
            PaymentHandler.handleResult(this.handler, this.continuation, bundle);
        } else if (status != 2) {
            PaymentHandler.handleResult(this.handler, this.continuation, bundle);
        } else {
            // Samsung Pay is ready: check whether a card with a supported brand is present
            PaymentHandler paymentHandler = this.handler;
            Continuation<Boolean> resultContinuation = this.continuation;
            // Partner info from the handler's config and partner name sets up a new PaymentManager
            // in the handler's context.
            PartnerInfo partnerInfo = paymentHandler.samsungPayConfig.createPartnerInfo(paymentHandler.partnerName);
            PaymentManager paymentManager = new PaymentManager(paymentHandler.context, partnerInfo);
            // The card-info request carries an empty parameter bundle.
            Bundle bundle2 = new Bundle();
            CardBrandCheckListener cardBrandCheckListener = new CardBrandCheckListener(paymentHandler, resultContinuation);
            paymentManager.g_3 = false;
            // The listener is registered on the manager before the request is built and sent.
            paymentManager.a(cardBrandCheckListener);
            PaymentManager.e_2 requestHandle = paymentManager.new e_2(null);
            // Request code 201, method name requestCardInfo. The manager, the listener-bound
            // handlers and the parameter bundle are attached before the request is passed to
            // paymentManager.e at API level LEVEL_1_1.
            m_2 request = new m_2(201, cardBrandCheckListener);
            request.k = paymentManager;
            Object obj = paymentManager;
            if (obj instanceof d0) {
                request.j = true;
            }
            request.i = "requestCardInfo";
            request.b = bundle2;
            request.n = (first, second) -> PaymentManager.h(paymentManager, requestHandle, first, second);
            request.m = new k_2(cardBrandCheckListener);
            // The handle keeps only a weak reference, so it does not by itself keep the request
            // alive.
            requestHandle.b = new WeakReference<>(request);
            paymentManager.e.k(request, SpaySdk.SdkApiLevel.LEVEL_1_1);
        }
    }
}
