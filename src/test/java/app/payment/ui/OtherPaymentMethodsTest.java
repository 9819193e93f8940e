/*
 * Runs each payment method other than cards from the method list through to its outcome. open
 * registers a transaction with the test payment server and starts it through TransactionRegistry,
 * with DatatransManager as the transaction's listener. The manager's PaymentListener turns each
 * callback into one string in outcomes, and outcome() waits until a string is there. Each test
 * sets the wallet, Samsung Pay or Klarna state it needs, taps the method, and answers any screen
 * started for a result itself. That state is reset after every test.
 */
package app.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.wallet.PaymentSheetActivity;
import com.google.android.gms.wallet.Wallet;
import com.klarna.mobile.sdk.api.payments.KlarnaPaymentView;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import app.payment.DatatransManager;
import app.payment.PaymentListener;
import app.payment.alias.model.PaymentAlias;
import ch.datatrans.payment.api.Transaction;
import ch.datatrans.payment.api.TransactionOptions;
import ch.datatrans.payment.api.TransactionRegistry;
import ch.datatrans.payment.paymentmethods.GooglePayConfig;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import ch.datatrans.payment.paymentmethods.SamsungPayConfig;
import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.PaymentTestBase;
import stub.payment.PaymentStub;

/**
 * The payment methods other than cards, chosen on the payment screen, run to their result against
 * the payment server, wallet, Klarna and PayPal stand-ins; DatatransManager hears the outcome.
 */
public class OtherPaymentMethodsTest extends PaymentTestBase {
    /**
     * Filled by the listener built in open, and compared whole, so a test expects one outcome per
     * transaction unless it clears the list.
     */
    private final List<String> outcomes = new ArrayList<>();
    /**
     * The transaction last registered at the server, whose fields tests set to steer the server
     * side and read to check it.
     */
    private PaymentStub.Transaction opened;

    @After
    public void resetStandIns() {
        // Returns readiness, payment data, cards, credentials and approvals to their unset state,
        // so no test inherits another's setup.
        Wallet.StandIn.reset();
        SamsungPay.StandIn.reset();
        KlarnaPaymentView.StandIn.reset();
    }

    @Test
    public void walletAppPays() {
        // 1250 minor units, shown as CHF 12.50, and the server offers VIS and MLV, the second
        // labelled MELRIVEL.
        TransactionActivity screen = open(1250, new TransactionOptions(), "VIS", "MLV");
        // Installed before the tap, so an activity answering the payment action exists when the
        // app looks for one.
        installWalletApp("ch.melrivel.action.MELRIVEL_PAYMENT");
        click(screen, "MELRIVEL");
        walletAppAnswers(screen, true);
        assertEquals(Arrays.asList("paid"), outcome());
        // The alias the server recorded for the wallet payment ends with the method code MLV.
        assertTrue(opened.alias.endsWith("MLV"));
    }

    @Test
    public void walletAppRegisters() {
        // A null amount makes this a registration, which is why the wallet app answers the
        // registration action and the outcome is a saved alias, not "paid".
        TransactionActivity screen = open(null, new TransactionOptions(), "VIS", "MLV");
        installWalletApp("ch.melrivel.action.MELRIVEL_UOF_REGISTRATION");
        click(screen, "MELRIVEL");
        walletAppAnswers(screen, true);
        // The saved alias has type MLV and is the same alias the server recorded.
        assertEquals(Arrays.asList("saved MLV " + opened.alias), outcome());
    }

    @Test
    public void walletAppNotInstalledOrCancelled() {
        TransactionActivity screen = open(1250, new TransactionOptions(), "VIS", "MLV");
        // No activity answers the wallet action, so the app shows an install prompt instead.
        click(screen, "MELRIVEL");
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("Please install the MELRIVEL app to pay with it."));
        click(screen, "OK");
        // Dismissing the prompt gives an error outcome with retry not allowed (false).
        assertEquals(Arrays.asList("error The MELRIVEL app is not installed on this device. false"), outcome());

        // Cleared so that the second transaction's outcome is compared on its own.
        outcomes.clear();
        TransactionActivity again = open(1250, new TransactionOptions(), "VIS", "MLV");
        installWalletApp("ch.melrivel.action.MELRIVEL_PAYMENT");
        click(again, "MELRIVEL");
        // Cancelling skips the confirmation at the server, so the outcome is a cancel notice and
        // the server transaction gets no transaction id.
        walletAppAnswers(again, false);
        assertEquals(Arrays.asList("info Transaction canceled"), outcome());
        assertEquals(null, opened.transactionId);
    }

    @Test
    public void googlePayPays() {
        TransactionOptions options = new TransactionOptions();
        options.googlePayConfig = new GooglePayConfig("Dravitor", Arrays.asList(PaymentMethodType.VISA));
        // Google Pay reports ready and will return this payment data, whose token is itself JSON
        // nested as text.
        Wallet.StandIn.setReadyToPay(true);
        Wallet.StandIn.setPaymentDataJson("{\"paymentMethodData\":{\"tokenizationData\":{\"token\":\"{\\\"signedMessage\\\":\\\"x\\\"}\"}}}");
        TransactionActivity screen = open(1250, options, "VIS", "PAY");
        click(screen, "Google Pay");
        // Waits until the screen has started the Google Pay sheet for result with request code
        // 3333.
        ShadowActivity.IntentForResult sheet = startedForResult(screen, 3333);
        // The sheet activity is built from the intent the screen sent and sets its own result
        // while it runs.
        Activity answer = Robolectric.buildActivity(PaymentSheetActivity.class, sheet.intent).setup().get();
        // That result is delivered back to the screen as if the sheet had finished.
        shadowOf(screen).receiveResult(sheet.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        assertEquals(Arrays.asList("paid"), outcome());
        // The server marks the transaction as settled once the wallet payment goes through.
        assertTrue(opened.settled);
    }

    @Test
    public void samsungPayPays() {
        TransactionOptions options = new TransactionOptions();
        options.samsungPayConfig = new SamsungPayConfig("service", Arrays.asList(PaymentMethodType.VISA));
        options.partnerName = "Dravitor";
        // Ready with one Visa card, which matches the config, and a credential to return.
        SamsungPay.StandIn.setReady(Collections.singletonList(new CardInfo("1", SpaySdk.Brand.VISA)));
        SamsungPay.StandIn.setPaymentCredential("credential");
        // No screen has to be answered here, because the tap alone completes the payment.
        click(open(1250, options, "VIS", "SAM"), "Samsung Pay");
        assertEquals(Arrays.asList("paid"), outcome());
        assertTrue(opened.settled);
    }

    @Test
    public void walletsAreOfferedOnlyWhenAvailable() {
        TransactionOptions options = new TransactionOptions();
        options.googlePayConfig = new GooglePayConfig("Dravitor", Arrays.asList(PaymentMethodType.VISA));
        options.samsungPayConfig = new SamsungPayConfig("service", Arrays.asList(PaymentMethodType.VISA));
        // No wallet state is set, so Google Pay and Samsung Pay stay hidden although the server
        // offers PAY and SAM, while PayPal needs no device state and is shown.
        TransactionActivity screen = open(1250, options, "VIS", "PAY", "SAM", "PAP");
        List<String> shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("PayPal"));
        assertFalse(shown.contains("Google Pay") || shown.contains("Samsung Pay"));
    }

    @Test
    public void klarnaPaysOnceApproved() {
        TransactionActivity screen = open(1250, new TransactionOptions(), "VIS", "KLN");
        click(screen, "Klarna");
        View[] pay = new View[1];
        // Waits for the Klarna form's pay button to exist and to be enabled, and the one-slot
        // array keeps the view found for the rest of the test.
        waitFor(() -> (pay[0] = screen.findViewById(ch.datatrans.payment.R.id.pay_button)) != null && pay[0].isEnabled());
        // The label carries the formatted amount, 1250 as CHF 12.50.
        assertEquals("Pay CHF 12.50", ((TextView) pay[0]).getText().toString());
        pay[0].performClick();
        // Runs the pending main-looper work, so any outcome of the first tap would already be in
        // the list.
        shadowOf(Looper.getMainLooper()).idle();
        // not approved: nothing is paid, the form stays for another try
        assertTrue(outcomes.isEmpty() && pay[0].isEnabled());
        // Approval with this authorization token makes the next tap pay.
        KlarnaPaymentView.StandIn.setApproved("klarna-authorization");
        pay[0].performClick();
        assertEquals(Arrays.asList("paid"), outcome());
        assertTrue(opened.settled);
    }

    @Test
    public void payPalPays() {
        TransactionActivity screen = open(1250, new TransactionOptions(), "VIS", "PAP");
        // Set at the server before the tap, so the PayPal step comes back approved.
        opened.payPalApproved = true;
        click(screen, "PayPal");
        assertEquals(Arrays.asList("paid"), outcome());
        assertTrue(opened.settled);
    }

    /**
     * Opens a transaction at the payment server and starts its screens as DatatransManager does,
     * which hears the outcome; waits for the method selection.
     */
    private TransactionActivity open(Integer amount, TransactionOptions options, String... methods) {
        // A random token per transaction keeps the transactions of one test apart, and its first 8
        // characters form the reference, "R" plus those characters.
        String token = UUID.randomUUID().toString();
        opened = payments.open(token, "MERCHANT_ID_DEFAULT", "R" + token.substring(0, 8), amount, "CHF");
        opened.paymentMethods = Arrays.asList(methods);
        // The server asks for no 3-D Secure step for this transaction.
        opened.threeDSecure = false;
        DatatransManager manager = App.getComponent().getDatatransManager();
        // DatatransManager needs an activity to start from, and a bare, set-up Activity serves.
        manager.activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each callback becomes one string: "paid" when no alias comes back, otherwise "saved"
        // with type and alias. Errors give "error" with the message and retry flag, and notices
        // give "info" with the message.
        manager.listener = new PaymentListener() {
            public void onPaymentSaved(String orderId, PaymentAlias alias) {
                outcomes.add(alias == null ? "paid" : "saved " + alias.type + " " + alias.alias);
            }

            public void showError(String orderId, String message, boolean allowRetry) {
                outcomes.add("error " + message + " " + allowRetry);
            }

            public void showInfo(String orderId, String message) {
                outcomes.add("info " + message);
            }
        };
        Transaction transaction = new Transaction(token);
        transaction.setOptions(options);
        // With DatatransManager listening to the transaction, its results reach the listener set
        // above.
        transaction.setListener(manager);
        new TransactionRegistry().startTransaction(manager.activity, transaction);
        // next() takes the TransactionActivity the registry started.
        TransactionActivity screen = next();
        // The card method's label shows that the method list is on screen.
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("Credit or debit card"));
        return screen;
    }

    private List<String> outcome() {
        // Returns the live list itself, so outcomes added later would appear in it as well.
        waitFor(() -> !outcomes.isEmpty());
        return outcomes;
    }

    private static ShadowActivity.IntentForResult startedForResult(Activity screen, int requestCode) {
        ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult removes each entry it returns, so activities started
        // with other request codes are skipped until the requested one turns up.
        waitFor(() -> (sent[0] = shadowOf(screen).getNextStartedActivityForResult()) != null && sent[0].requestCode == requestCode);
        return sent[0];
    }

    /** The wallet app is on the device: an activity of its package answers the action. */
    private static void installWalletApp(String action) {
        // A component in the wallet app's package, and addActivityIfNotPresent lets a test install
        // it more than once.
        ComponentName wallet = new ComponentName("ch.melrivel.payment", "ch.melrivel.payment.Main");
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents started as activities only resolve to filters that include the DEFAULT
        // category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(wallet);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(wallet, filter);
    }

    /** The wallet app takes the code the app hands it, confirms it at the payment server or not, and returns. */
    private static void walletAppAnswers(Activity screen, boolean confirm) {
        // Waits until the screen has started the wallet app for result with request code
        // 123246345.
        ShadowActivity.IntentForResult sent = startedForResult(screen, 123246345);
        // Confirming at the server uses the code the app handed over in the "code" extra, and
        // without it the server keeps the wallet payment unconfirmed.
        if (confirm) payments.confirmWalletCode(sent.intent.getStringExtra("code"));
        // The result code tells the screen whether the wallet app went through, and an empty
        // intent is returned as data either way.
        shadowOf(screen).receiveResult(sent.intent, confirm ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
    }
}
