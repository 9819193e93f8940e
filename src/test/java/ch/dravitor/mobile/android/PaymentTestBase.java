package ch.dravitor.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.klarna.mobile.sdk.api.payments.KlarnaPaymentView;
import com.typesafe.config.ConfigFactory;

import org.junit.BeforeClass;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import app.net.HttpTransport;
import stub.payment.PaymentStub;

/**
 * Runs the app against the backend and the payment stand-in, which serves the payments the backend
 * opens over HTTPS with a certificate of its own; the app's payment connections trust it.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(instrumentedPackages = "io.card")
public abstract class PaymentTestBase extends AppTestBase {

    protected static PaymentStub payments;

    @BeforeClass
    public static void startPayments() throws Exception {
        if (payments == null) {
            payments = new PaymentStub().start(0).connect(backend);
            KlarnaPaymentView.StandIn.klarna = payments::klarnaAuthorized;
        }
        System.setProperty("paymentServerUrl", payments.baseUrl());
        ConfigFactory.invalidateCaches();
        HttpTransport.sslFactory = payments.socketFactory();
    }

    /** Picks the card among the payment methods. */
    protected static void pickCard(Activity payment) {
        waitFor(() -> find(payment.getWindow().getDecorView(), "Credit or debit card") != null);
        click(payment, "Credit or debit card");
    }

    /** Enters the card's number, expiry date (MMYY) and CVV, and confirms them. */
    protected static void enterCard(Activity payment, String number, String expiry, String cvv) {
        type(payment, ch.datatrans.payment.R.id.credit_card_number_input, number);
        type(payment, ch.datatrans.payment.R.id.credit_card_date_input, expiry);
        type(payment, ch.datatrans.payment.R.id.credit_card_cvv_input, cvv);
        shadowOf(Looper.getMainLooper()).idle();
        payment.findViewById(ch.datatrans.payment.R.id.confirm_button).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view showing the text, or the nearest of its parents that takes clicks. */
    protected static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("No \"" + text + "\" in " + texts(activity.getWindow().getDecorView()));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
