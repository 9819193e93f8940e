/*
 * Drives a season-ticket order through the app's screens under Robolectric, against the backend
 * and payment server held by PaymentTestBase. A started activity is only recorded, not shown, so
 * each step takes the next started Intent (nextIntent or next()) and starts it itself. When a
 * screen finishes, its result is handed back with returnResult. Started intents come off one
 * shared queue in order, so every step has to take its intent before the following click starts
 * another one. ticketShownAtHome is public so that other tests can check the end of a payment the
 * same way.
 */
package order.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.abo.card.FeatureCardsFragment;
import app.abo.card.TorraBexFragment;
import app.ui.feature.FeatureCardFragmentAdapter;
import app.ui.util.PriceFormatter;
import ch.datatrans.payment.api.Transaction;
import ch.datatrans.payment.api.TransactionRegistry;
import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.PaymentTestBase;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.SplashActivity;
import ch.dravitor.mobile.android.service.data.model.ProductDescription;
import ch.dravitor.mobile.android.ui.buy.BuySuccessScreen;
import ch.dravitor.mobile.android.ui.buy.OrderOverviewActivity;
import ch.dravitor.mobile.android.ui.input.PersonalInfoInputActivity;
import ch.dravitor.mobile.android.ui.input.PhoneInputActivity;
import ch.dravitor.mobile.android.ui.input.PinInputActivity;
import ch.dravitor.mobile.android.ui.input.TorraBexDetailsActivity;
import ch.dravitor.mobile.android.ui.input.UserInfoInputActivity;
import stub.backend.Order;

/** Ordering a season ticket (OrderFlow): from the start, through the payment, to the ticket at home. */
public class OrderTest extends PaymentTestBase {

    /**
     * Polls until the app has started an activity and takes that intent off the queue. The
     * one-element array lets the lambda hand the intent out.
     */
    private static Intent nextIntent() {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    private static void returnResult(Activity parent, Intent started, Activity child) {
        // Robolectric does not deliver a finished activity's result by itself. The check that the
        // child is finishing comes first, so the result code and intent read here are final.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void aNewCustomerOrdersFromTheOnboardingEditingTheOrderInTheOverview() throws Exception {
        String phone = "+41795570001";
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_PHONE_NUMBERS);
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next();
        main.findViewById(R.id.onBoardingNewCustomerButton).performClick();

        // gender, birth date and zip; the zip picked from the list gives the transport company
        UserInfoInputActivity userInfo = next();
        userInfo.btnContinue.performClick();
        // Continuing without a birth date marks the date field as required and starts no screen.
        assertEquals(userInfo.getString(R.string.required), userInfo.tvDate.getError().toString());
        assertNull(shadowOf(app()).getNextStartedActivity());
        userInfo.dateEditText.setText("01.04.1990");
        userInfo.vZip.zipInput.setText("4051");
        // Waits until the zip suggestions have loaded and hold exactly one entry. Clicking entry 0
        // with null views is what picks the zip.
        waitFor(() -> userInfo.vZip.zipInput.getAdapter() != null && userInfo.vZip.zipInput.getAdapter().getCount() == 1);
        userInfo.vZip.zipInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        userInfo.btnContinue.performClick();

        // class, validity, start date and price from the product data
        TorraBexDetailsActivity details = next();
        waitFor(() -> details.priceText.getVisibility() == View.VISIBLE);
        // Picking the second validity option hides the price until it has been recomputed, so the
        // test waits again before it reads 800.
        details.validityPicker.optionTwo.setChecked(true);
        waitFor(() -> details.priceText.getVisibility() == View.VISIBLE);
        assertEquals(details.getString(R.string.total_price, PriceFormatter.format(800)), details.priceText.getText().toString());
        details.continueButton.performClick();

        // name and address; the device is not paired yet, so it logs in on the way
        Intent personalIntent = nextIntent();
        PersonalInfoInputActivity personal = start(personalIntent);
        personal.continueButton.performClick();
        // An empty first name blocks the form with a required error.
        assertEquals(personal.getString(R.string.required), personal.firstNameLayout.getError().toString());
        // Entered in lower case; the final check of the order expects a capital initial, so the
        // name is changed before it is sent.
        personal.firstNameInput.setText("anna");
        personal.lastNameInput.setText("Muster");
        personal.streetInput.setText("Steinenberg");
        personal.streetNoInput.setText("14");
        personal.continueButton.performClick();
        Intent phoneIntent = nextIntent();
        PhoneInputActivity phoneInput = start(phoneIntent);
        phoneInput.etPhone.setText(phone);
        phoneInput.onClick(null);
        Intent pinIntent = nextIntent();
        PinInputActivity pin = start(pinIntent);
        // The backend keeps the code it last sent to this phone, so the test can type it into the
        // PIN field.
        waitFor(() -> backend.otpFor(phone) != null);
        pin.pinView.inputField.setText(backend.otpFor(phone));
        // The PIN screen finishes by itself once the code has been accepted.
        waitFor(pin::isFinishing);
        // Results go back innermost first: PIN to phone, then phone to personal data, which then
        // continues to the overview.
        returnResult(phoneInput, pinIntent, pin);
        returnResult(personal, phoneIntent, phoneInput);

        // overview with terms and price; each part edits in its own step and comes back
        OrderOverviewActivity overview = next();
        assertEquals(overview.getString(R.string.total_price, PriceFormatter.format(800)), overview.price.getText().toString());
        waitFor(() -> overview.tvUpper.isEnabled());
        overview.tvUpper.performClick();
        Intent edit = nextIntent();
        PersonalInfoInputActivity address = start(edit);
        // The birth date entered on the first screen is carried into the edit form.
        assertEquals("01.04.1990", address.birthDateInput.getText().toString());
        address.streetInput.setText("Freie Strasse");
        address.continueButton.performClick();
        returnResult(overview, edit, address);
        overview.tvBottom.performClick();
        edit = nextIntent();
        TorraBexDetailsActivity validity = start(edit);
        waitFor(() -> validity.priceText.getVisibility() == View.VISIBLE);
        // The first validity option brings the total down to 80, which the overview shows once the
        // edit screen's result is back.
        validity.validityPicker.optionOne.setChecked(true);
        waitFor(() -> validity.priceText.getVisibility() == View.VISIBLE);
        validity.continueButton.performClick();
        returnResult(overview, edit, validity);
        assertEquals(overview.getString(R.string.total_price, PriceFormatter.format(80)), overview.price.getText().toString());
        assertTrue(overview.tvUpper.getText().toString().contains("Freie Strasse 14"));

        // paying needs the terms accepted
        assertFalse(overview.continueBtn.isEnabled());
        overview.cbAgb.setChecked(true);
        overview.continueBtn.performClick();
        // a new card on the payment screens; the payment server saves it
        Activity payment = next();
        // The backend order is found by the reference that the payment manager of the overview
        // holds.
        Order order = backend.order(overview.datatransManager.orderId);
        pickCard(payment);
        enterCard(payment, "4242424242424242", "1230", "123");
        ticketShownAtHome(order);
        assertTrue(overview.isFinishing());
        // The alias of the card saved on the payment server must be the one the backend stored on
        // the customer when the order was confirmed.
        String alias = payments.transaction(order.mobileToken).alias;
        assertEquals(alias, backend.customer(phone).paymentAlias);
        // the order as the app sent it
        assertEquals(List.of("Anna", "Freie Strasse", "14", 4051, "CH", "FEMALE", 2, true, "BVB", 80.0), List.of(order.holder.firstName,
                order.holder.street, order.holder.number, order.holder.zip, order.holder.country, order.holder.gender,
                order.ticketClass, order.monthly, order.company, order.price));
    }

    /** Renews from the home card (a monthly ticket that ends today), after the given step; the overview, terms accepted. */
    private static OrderOverviewActivity renewalOverview(String phone, Runnable before) throws Exception {
        // Creates a paired customer whose monthly ticket, as the javadoc above says, ends today.
        pairedCustomer(phone, -29, true);
        MainActivity main = startHome();
        FeatureCardsFragment home = (FeatureCardsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        View renew = ((TorraBexFragment) home.adapter.cards.get(0)).cardView.getAboContentView().renewButton;
        waitFor(renew::isShown);
        // Runs once the renew button is shown and before it is clicked, so a change made here is
        // seen when the overview computes its price.
        before.run();
        renew.performClick();
        OrderOverviewActivity overview = next();
        overview.cbAgb.setChecked(true);
        return overview;
    }

    @Test
    public void aPriceChangeIsShownBeforePaying() throws Exception {
        // the app's price list is older than the backend's
        OrderOverviewActivity overview = renewalOverview("+41795570002", () -> {
            // Every cached product now costs 75, so the app's price differs from the 80 that the
            // backend computes from its own data.
            for (ProductDescription product : App.getComponent().getProductsService().getCache()) {
                product.prices.price = 75;
            }
        });
        assertEquals(overview.getString(R.string.total_price, PriceFormatter.format(75)), overview.price.getText().toString());
        overview.continueBtn.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Continuing shows the backend's price (80) in a dialog before any payment starts.
        assertEquals(overview.getString(R.string.different_price_message, PriceFormatter.format(80)),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the dialog opens a payment for the backend's price: 8000 centimes give 80.
        assertEquals(80, backend.payment(paymentStarted().mobileToken).amountCents / 100);
    }

    @Test
    public void anOrderWhosePaymentWasLeftOpenIsCancelledAtTheNextStart() throws Exception {
        OrderOverviewActivity overview = renewalOverview("+41795570003", () -> { });
        overview.continueBtn.performClick();
        // the app is closed while the payment screens show
        paymentStarted();
        Order left = backend.order(overview.datatransManager.orderId);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // At the new start the open order is cancelled at the backend, which cancels only orders
        // that are not yet paid.
        waitFor(() -> left.state == Order.State.CANCELLED);
        File prefs = new File(app().getDataDir(), "shared_prefs/" + App.getComponent().getSharedPreferencesStorage().prefsName + ".xml");
        // The app's preferences file must also drop the cancelled order's reference.
        waitFor(() -> !readString(prefs).contains(left.orderRefNo));
    }

    private static String readString(File file) {
        // The checked exception becomes an assertion error, so this can run inside a waitFor
        // lambda. A file that does not exist yet also ends up there.
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app to start the payment screens, and returns their transaction. */
    private static Transaction paymentStarted() {
        Intent payment;
        // Skips started screens that carry no transaction id, until one that opens the payment
        // appears.
        do {
            waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
            payment = shadowOf(app()).getNextStartedActivity();
        } while (!payment.hasExtra(TransactionRegistry.EXTRA_TRANSACTION_ID));
        return TransactionRegistry.get(payment.getStringExtra(TransactionRegistry.EXTRA_TRANSACTION_ID));
    }

    /** After the payment: the ticket is confirmed, fetched and stored; the success screen leads home, which shows it. */
    public static void ticketShownAtHome(Order order) throws Exception {
        // The first screen after the payment must be the success screen, the backend order paid,
        // and the ticket stored under its season-ticket id.
        Activity success = next();
        assertEquals(BuySuccessScreen.class, success.getClass());
        assertEquals(Order.State.PAID, order.state);
        assertTrue(App.getComponent().getPurchaseStorage().getAllPurchases().stream().anyMatch(p -> p.signature.equals(order.seasonTicketId)));
        // Moves the main looper five seconds on, so that delayed work on the success screen can
        // run and lead home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity home = next();
        // the card shows the current ticket and holds the later ones
        waitFor(() -> {
            Fragment cards = home.getSupportFragmentManager().findFragmentById(R.id.container);
            FeatureCardFragmentAdapter adapter = cards instanceof FeatureCardsFragment ? ((FeatureCardsFragment) cards).adapter : null;
            TorraBexFragment card = adapter != null && !adapter.cards.isEmpty() ? (TorraBexFragment) adapter.cards.get(0) : null;
            return card != null && card.ticket != null && card.ticket.asList().stream().anyMatch(p -> p.signature.equals(order.seasonTicketId));
        });
    }
}
