// Stand-in for the Klarna Mobile SDK for this app's tests; not the real SDK. The view shows no
// Klarna form, and an authorization is not approved unless a test sets it through
// KlarnaPaymentView.StandIn, which also tells Klarna's side (a test's payment server) of it.
package com.klarna.mobile.sdk.api.payments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/** The Klarna payment form of one payment category. */
public class KlarnaPaymentView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<KlarnaPaymentViewCallback> callbacks = new ArrayList<>();
    private String category;
    private String clientToken;

    public KlarnaPaymentView(Context context) {
        super(context);
    }

    public KlarnaPaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void registerPaymentViewCallback(KlarnaPaymentViewCallback callback) {
        callbacks.add(callback);
    }

    /** Starts the session of the given client token; an empty token is reported as an error. */
    public void initialize(String clientToken, String returnUrl) {
        this.clientToken = clientToken;
        if (clientToken == null || clientToken.isEmpty()) {
            report(callback -> callback.onErrorOccurred(this,
                    new KlarnaPaymentsSDKError("InvalidClientTokenError", "The client token is empty.", true)));
        } else {
            report(callback -> callback.onInitialized(this));
        }
    }

    public void load(String sessionData) {
        if (clientToken == null) {
            report(callback -> callback.onErrorOccurred(this,
                    new KlarnaPaymentsSDKError("NotInitializedError", "The view is not initialized.", false)));
        } else {
            report(callback -> callback.onLoaded(this));
        }
    }

    /** Authorizes the session: not approved, without a token, unless a test set otherwise. */
    public void authorize(boolean autoFinalize, String sessionData) {
        boolean approved = StandIn.approved && clientToken != null;
        String authToken = approved ? StandIn.authToken : null;
        if (approved && StandIn.klarna != null) {
            StandIn.klarna.accept(clientToken, authToken);
        }
        report(callback -> callback.onAuthorized(this, approved, authToken, false));
    }

    private void report(Report report) {
        handler.post(() -> {
            for (KlarnaPaymentViewCallback callback : new ArrayList<>(callbacks)) {
                report.to(callback);
            }
        });
    }

    private interface Report {
        void to(KlarnaPaymentViewCallback callback);
    }

    /** What this stand-in answers; only a test calls these. */
    public static final class StandIn {
        static boolean approved;
        static String authToken;
        /** Klarna's side, told of each approved authorization: the session's client token and the authorization token. */
        public static BiConsumer<String, String> klarna;

        private StandIn() {
        }

        /** Makes the next authorizations approved with this token. */
        public static void setApproved(String token) {
            approved = true;
            authToken = token;
        }

        /** Back to "not approved". */
        public static void reset() {
            approved = false;
            authToken = null;
        }
    }
}
