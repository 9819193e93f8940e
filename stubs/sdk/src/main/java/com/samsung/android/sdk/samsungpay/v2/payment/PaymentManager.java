// Stand-in for the Samsung Pay SDK, which no registry serves, for this app's tests; not the real
// SDK.
// Requests go to the stand-in Samsung Pay of SamsungPay.StandIn: while it is not ready they
// fail; when ready, the card query answers its cards and the payment sheet is cancelled unless a
// test set a payment credential.
package com.samsung.android.sdk.samsungpay.v2.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.payment.stub.RequestPoster;
import app.payment.stub.m_2;
import g.g.a.a.a.a.f0.h_2;
import g.g.a.a.a.a.f0.k_2;

/** Card queries and in-app payments. Fields keep the names the app uses. */
public final class PaymentManager extends SpaySdk {
    public final Context context;
    /** The partner. */
    public final PartnerInfo c;
    /** Sends requests to Samsung Pay. */
    public final RequestPoster e = new RequestPoster();
    /** Whether requests go to the watch plug-in. */
    public boolean g_3;

    private CustomSheetPaymentInfo paymentInfo;
    private CustomSheetTransactionInfoListener transactionListener;
    private CardInfoListener cardInfoListener;

    public PaymentManager(Context context, PartnerInfo partnerInfo) {
        this.context = context;
        this.c = partnerInfo;
    }

    public interface CardInfoListener {
        void onResult(List<? extends CardInfo> cardResponse);

        void onFailure(int errorCode, Bundle errorData);
    }

    public interface CustomSheetTransactionInfoListener {
        void onCardInfoUpdated(CardInfo selectedCardInfo, CustomSheet customSheet);

        void onSuccess(CustomSheetPaymentInfo response, String paymentCredential, Bundle extraPaymentData);

        void onFailure(int errorCode, Bundle errorData);
    }

    /** The payment info of the payment to start. */
    public void a(CustomSheetPaymentInfo info) {
        this.paymentInfo = info;
    }

    public void a(CustomSheetTransactionInfoListener listener) {
        this.transactionListener = listener;
    }

    public void a(CardInfoListener listener) {
        this.cardInfoListener = listener;
    }

    /** Shows the updated sheet while the payment runs. */
    public void updateSheet(CustomSheet customSheet) {
        if (paymentInfo != null && paymentInfo.l != null && customSheet != null) {
            paymentInfo.l.a.clear();
            paymentInfo.l.a.addAll(customSheet.a);
        }
    }

    /** Runs a payment request on the connected service: the sheet is paid or cancelled. */
    public static void j(PaymentManager manager, Object unused1, Object unused2, Object service, m_2 request) {
        CustomSheetTransactionInfoListener listener = ((h_2) request.m).listener;
        CustomSheetPaymentInfo info = (CustomSheetPaymentInfo) request.b;
        String credential = SamsungPay.StandIn.paymentCredential;
        onMainThread(() -> {
            if (credential != null) {
                listener.onSuccess(info, credential, new Bundle());
            } else {
                listener.onFailure(ERROR_USER_CANCELED, new Bundle());
            }
        });
    }

    /** Runs a card query on the connected service. */
    public static void h(PaymentManager manager, e_2 handle, Object service, m_2 request) {
        CardInfoListener listener = ((k_2) request.m).listener;
        List<CardInfo> cards = new ArrayList<>(SamsungPay.StandIn.cards);
        onMainThread(() -> listener.onResult(cards));
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Keeps the request of a card query while it runs. */
    public final class e_2 {
        public WeakReference<m_2> b;

        public e_2(Object unused) {
        }
    }
}
