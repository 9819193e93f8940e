/*
 * Tests paying for a one-month ticket order through the payment screens. Each test builds an order
 * overview with overview() and presses continue. It then drives one path: a new card, saved cards,
 * the chooser, cancelling, scanning, cardholder authentication, PayPal or Klarna. Outcomes are
 * checked against the order kept by backend and the transaction kept by payments. orderBeingPaid
 * looks the order up by the id the app's payment manager holds at call time, so after a retry it
 * finds the newer order. Klarna's StandIn keeps its approval between calls and is reset after
 * every test.
 */
package ch.dravitor.mobile.android.ui.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.klarna.mobile.sdk.api.payments.KlarnaPaymentView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.billing.model.Subscription;
import app.billing.model.Ticket;
import app.core.ProductType;
import app.creditcard.flow.CardInputFragment;
import app.creditcard.flow.FlowFragment;
import app.payment.alias.model.PaymentAliasExtended;
import app.payment.ui.BasePaymentActivity;
import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.PaymentTestBase;
import ch.dravitor.mobile.android.R;
import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import order.flow.OrderTest;
import stub.backend.Order;
import stub.payment.PaymentStub;

/** Paying a season ticket order on the payment screens, from the order's overview. */
public class CardPaymentTest extends PaymentTestBase {

    /** The overview of a monthly 2nd class ticket from tomorrow, its terms accepted. */
    private static OrderOverviewActivity overview(String phone) throws Exception {
        // the ticket the customer had has expired
        pairedCustomer(phone, -400, false);
        MainActivity main = startHome();
        Ticket ticket = new Ticket();
        ticket.details = App.getComponent().getPersonalDataStorage().getCustomer().customer;
        // The period starts tomorrow and ends one month later less one day. For example, a start
        // on 10 March gives an end on 9 April, so the ticket covers one calendar month inclusive.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 1);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        end.add(Calendar.DATE, -1);
        ticket.subscription = new Subscription(Subscription.Period.MONTH, Subscription.Slot.SECOND, start.getTime(), end.getTime());
        // The ticket reaches the overview as the intent extra it reads. Accepting the terms right
        // after lets each test press continue straight away.
        OrderOverviewActivity overview = start(new Intent(main, OrderOverviewActivity.class).putExtra("stmMdl", ticket));
        overview.cbAgb.setChecked(true);
        return overview;
    }

    @After
    public void resetKlarna() {
        // StandIn.setApproved changes class-level state, so resetting it here keeps one test's
        // approval from paying in the next.
        KlarnaPaymentView.StandIn.reset();
    }

    /** The order being paid. */
    private static Order orderBeingPaid() {
        // The order id is read at each call, so after a cancelled attempt and a retry this returns
        // the new order, not the cancelled one.
        return backend.order(App.getComponent().getDatatransManager().orderId);
    }

    @Test
    public void aNewCardPaysTheOrderAndIsSaved() throws Exception {
        OrderOverviewActivity overview = overview("+41791230701");
        overview.continueBtn.performClick();
        Activity payment = next();
        pickCard(payment);
        // This number differs from the valid one only in its last digit. The screen must show the
        // incorrect-number hint and must not be left loading, so it waits for a correction instead
        // of submitting.
        type(payment, ch.datatrans.payment.R.id.credit_card_number_input, "5555555555554445");
        waitFor(() -> texts(payment.getWindow().getDecorView()).contains(payment.getString(ch.datatrans.payment.R.string.incorrect_number_hint)));
        assertEquals(Boolean.FALSE, ((BasePaymentActivity) payment).getViewModel().loadingVisible.getValue()); // the number screen is not left loading
        enterCard(payment, "5555555555554444", "1230", "123");

        BuySuccessScreen success = next();
        Order order = orderBeingPaid();
        // The transaction is found by the order's mobileToken. Its alias must be both the
        // customer's alias on the backend and the app's default for U_ABO, which shows that the
        // new card was saved in both places.
        PaymentStub.Transaction paid = payments.transaction(order.mobileToken);
        assertEquals("ECA", payments.card(paid.alias).brand);
        assertEquals(Order.State.PAID, order.state);
        assertEquals(paid.alias, backend.customer("+41791230701").paymentAlias);
        assertEquals(paid.alias, App.getComponent().getPaymentMethodStorage().getDefaultAlias(ProductType.U_ABO));
        assertTrue(texts(success.getWindow().getDecorView()).contains(success.getString(R.string.payment_success)));
    }

    /** Starts paying the overview's order with a new card (CVV 123) entered on the payment screens, which it returns. */
    private static FragmentActivity payWithNewCard(OrderOverviewActivity overview, String number, String expiry) {
        // Returns as soon as the card is entered, without waiting; callers wait themselves for a
        // refusal, a cardholder page or success.
        overview.continueBtn.performClick();
        FragmentActivity payment = next();
        pickCard(payment);
        enterCard(payment, number, expiry, "123");
        return payment;
    }

    /** A card the app saved with an earlier payment. */
    private static String savedCard(String number, String masked) throws Exception {
        // The card is first registered with payments to get an alias. It is then stored in the app
        // with the brand derived from the number and the masked text, as if an earlier payment had
        // saved it. The alias is returned so a transaction can be matched to it.
        String alias = payments.addCard(number, 12, 2030);
        App.getComponent().getPaymentMethodStorage().storeAlias(new PaymentAliasExtended(
                PaymentStub.brand(number), alias, masked, 2030, 12, null, ""));
        return alias;
    }

    @Test
    public void theSavedCardPaysWithoutTheCardScreens() throws Exception {
        OrderOverviewActivity overview = overview("+41791230702");
        String alias = savedCard("4242424242424242", "424242xxxxxx4242");
        overview.continueBtn.performClick();
        // With a single saved card, continue goes on without any card screen. The two screens
        // started in turn are consumed unchecked, and only the alias used for the transaction is
        // compared.
        next();

        next();
        assertEquals(alias, payments.transaction(orderBeingPaid().mobileToken).alias);
        assertEquals(Order.State.PAID, orderBeingPaid().state);
    }

    @Test
    public void oneOfSeveralSavedCardsIsChosenBeforePaying() throws Exception {
        OrderOverviewActivity overview = overview("+41791230703");
        savedCard("4242424242424242", "424242xxxxxx4242");
        String other = savedCard("5555555555554444", "555555xxxxxx4444");
        // This preference makes the app show the chooser even though a default exists. commit()
        // writes it synchronously, so it is in place before continue is clicked.
        App.getComponent().getSharedPreferencesStorage().getPreferences().edit().putBoolean("alwaysPromptForPaymentMethod", true).commit();
        overview.continueBtn.performClick();
        PaymentChooserActivity chooser = next();
        waitFor(() -> chooser.methodViews.size() == 2);
        click(chooser, "555555xxxxxx4444");
        chooser.chooseButton.performClick();
        // Passes the chooser's result code and data back to the overview by hand, together with
        // the intent the chooser was started with, as the overview's result handling expects.
        shadowOf(overview).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        next();

        next();
        assertEquals(other, payments.transaction(orderBeingPaid().mobileToken).alias);
    }

    @Test
    public void cancellingThePaymentCancelsTheOrder() throws Exception {
        OrderOverviewActivity overview = overview("+41791230704");
        overview.continueBtn.performClick();
        Activity payment = next();
        // Waiting until the method list shows PayPal ensures the screen is built before its cancel
        // menu item is clicked.
        waitFor(() -> texts(payment.getWindow().getDecorView()).contains("PayPal"));
        shadowOf(payment).clickMenuItem(ch.datatrans.payment.R.id.cancel);

        waitFor(() -> orderBeingPaid().state == Order.State.CANCELLED);
        assertTrue(payment.isFinishing());
        assertTrue(overview.continueBtn.isEnabled());
    }

    @Test
    public void anExpiredCardIsRefusedAndTheAppSaysSo() throws Exception {
        OrderOverviewActivity overview = overview("+41791230705");
        // The expiry 0125 is already past, so the payment is refused. After the alert is
        // confirmed, the order must be cancelled and the overview must show the general error
        // dialog.
        Activity payment = payWithNewCard(overview, "4242424242424242", "0125");
        waitFor(() -> texts(payment.getWindow().getDecorView()).contains(payment.getString(ch.datatrans.payment.R.string.error_message_invalid_credit_card)));
        click(payment, payment.getString(ch.datatrans.payment.R.string.error_alert_ok));

        waitFor(() -> orderBeingPaid().state == Order.State.CANCELLED);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(overview.getString(R.string.error_global_message)));
    }

    @Test
    public void aScannedCardFillsTheNumberAndPays() throws Exception {
        // Declaring a camera lets the card screens offer scanning.
        shadowOf(app().getPackageManager()).setSystemFeature("android.hardware.camera", true);
        OrderOverviewActivity overview = overview("+41791230706");
        overview.continueBtn.performClick();
        FragmentActivity payment = next();
        pickCard(payment);
        waitFor(() -> payment.findViewById(ch.datatrans.payment.R.id.credit_card_number_input) != null);
        // Idling the main looper lets pending work, such as building the menu, run before the
        // scanner item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(payment).clickMenuItem(ch.datatrans.payment.R.id.scanner);
        // The intent of the started scan is kept so that the result below can be delivered as the
        // answer to that very request.
        Intent scan = shadowOf(payment).getNextStartedActivityForResult().intent;
        // the scanner opens; what it reads from the camera is handed back as it would be
        assertEquals(CardIOActivity.class, next().getClass());
        // The result carries the number, expiry month 12 and year 2030, and CVV 123 under the
        // extra key the scanner uses.
        shadowOf(payment).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("io.card.payment.scanResult", new CreditCard("4242424242424242", 12, 2030, "123", null, null)));

        waitFor(() -> payment.findViewById(ch.datatrans.payment.R.id.credit_card_date_input) != null);
        // The form state lies two fragment levels down: the first fragment of the activity, then
        // the first child of that flow fragment.
        FlowFragment flow = (FlowFragment) payment.getSupportFragmentManager().getFragments().get(0);
        CardInputFragment input = (CardInputFragment) flow.getChildFragmentManager().getFragments().get(0);
        // Only the number is taken from the scan in this check; the date and CVV are typed below
        // before confirming.
        assertEquals("4242424242424242", input.getPaymentViewModel().formState.number);
        type(payment, ch.datatrans.payment.R.id.credit_card_date_input, "1230");
        type(payment, ch.datatrans.payment.R.id.credit_card_cvv_input, "123");
        shadowOf(Looper.getMainLooper()).idle();
        payment.findViewById(ch.datatrans.payment.R.id.confirm_button).performClick();
        assertEquals(BuySuccessScreen.class, next().getClass());
        assertEquals(Order.State.PAID, orderBeingPaid().state);
    }

    @Test
    public void anEnrolledCardPaysOnlyOnceItsHolderConfirms() throws Exception {
        OrderOverviewActivity overview = overview("+41791230707");
        FragmentActivity payment = payWithNewCard(overview, "4000000000000002", "1230");
        // A first attempt is refused by the cardholder, which cancels that order. A second attempt
        // with the same card is then confirmed and must end with the ticket shown at home.
        cardholderAnswers(payment, "refuse");
        waitFor(() -> texts(payment.getWindow().getDecorView()).contains(payment.getString(ch.datatrans.payment.R.string.error_message_invalid_credit_card)));
        click(payment, payment.getString(ch.datatrans.payment.R.string.error_alert_ok));
        // The refused order is held here because orderBeingPaid will return the new order after
        // the retry.
        Order refused = orderBeingPaid();
        waitFor(() -> refused.state == Order.State.CANCELLED);

        waitFor(overview.continueBtn::isEnabled);
        FragmentActivity again = payWithNewCard(overview, "4000000000000002", "1230");
        cardholderAnswers(again, "confirm");
        OrderTest.ticketShownAtHome(orderBeingPaid());
    }

    /**
     * The cardholder answers the authentication page that the payment screens show, as the page's
     * form does in their web view, which then leads to the address the answer gives.
     */
    private static void cardholderAnswers(FragmentActivity payment, String answer) throws Exception {
        // A one-element array lets the lambda keep the fragment it finds. The wait ends only once
        // the web fragment exists and its web view has loaded a page.
        Fragment[] dialog = new Fragment[1];
        waitFor(() -> (dialog[0] = payment.getSupportFragmentManager().findFragmentByTag("WEB_FRAGMENT")) != null
                && shadowOf((WebView) dialog[0].getView()).getLastLoadedUrl() != null);
        WebView web = (WebView) dialog[0].getView();
        String page = shadowOf(web).getLastLoadedUrl();
        // The page is fetched again to check that its form offers the answer being given.
        assertTrue(read(connect(page).getInputStream()).contains("value=\"" + answer + "\""));
        // The form is posted directly, with the transaction id taken from the page address.
        // Redirects are not followed, so that the Location header, the address the answer leads
        // to, can be read.
        HttpsURLConnection form = connect(payments.baseUrl() + "3DSecure/authenticate");
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        form.getOutputStream().write(("uppTransactionId=" + Uri.parse(page).getQueryParameter("uppTransactionId")
                + "&answer=" + answer).getBytes(StandardCharsets.UTF_8));
        Uri next = Uri.parse(form.getHeaderField("Location"));
        // That address is handed to the app's web view client as a main-frame GET redirect, as the
        // web view would report it, so the app reacts as it would on a real navigation.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return next; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    private static HttpsURLConnection connect(String url) throws Exception {
        // The socket factory from payments is set so that HTTPS connections to its base URL
        // succeed.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setSSLSocketFactory(payments.socketFactory());
        return connection;
    }

    private static String read(InputStream in) throws Exception {
        // Reads the whole stream and decodes it as UTF-8.
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void payPalPaysOnceItsCustomerApproves() throws Exception {
        OrderOverviewActivity overview = overview("+41791230708");
        overview.continueBtn.performClick();
        Activity payment = next();
        waitFor(() -> texts(payment.getWindow().getDecorView()).contains("PayPal"));
        // The transaction is marked approved before PayPal is picked, so the PayPal path completes
        // without a separate approval step.
        payments.transaction(orderBeingPaid().mobileToken).payPalApproved = true;
        click(payment, "PayPal");
        OrderTest.ticketShownAtHome(orderBeingPaid());
    }

    @Test
    public void klarnaPaysOnceItsCustomerApproves() throws Exception {
        OrderOverviewActivity overview = overview("+41791230709");
        overview.continueBtn.performClick();
        Activity payment = next();
        waitFor(() -> texts(payment.getWindow().getDecorView()).contains("Klarna"));
        click(payment, "Klarna");
        View[] pay = new View[1];
        // A one-element array lets the lambda keep the button. The wait ends once the button
        // exists and is enabled.
        waitFor(() -> (pay[0] = payment.findViewById(ch.datatrans.payment.R.id.pay_button)) != null && pay[0].isEnabled());
        pay[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // not approved: nothing is paid, the form stays for another try
        assertTrue(pay[0].isEnabled() && orderBeingPaid().state != Order.State.PAID);
        // With the authorization set, the second click pays the order.
        KlarnaPaymentView.StandIn.setApproved("klarna-authorization");
        pay[0].performClick();
        OrderTest.ticketShownAtHome(orderBeingPaid());
    }
}
