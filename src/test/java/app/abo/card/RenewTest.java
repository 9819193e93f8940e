/*
 * A single end-to-end flow: a paired customer whose monthly ticket ends today taps renew on the
 * home card and pays with a card saved earlier. The card is registered with the stub payment
 * service and its alias stored in the app's payment method storage, which lets the flow skip the
 * card screens. The test checks the overview's start date and price, then that the backend order
 * is a renewal beginning tomorrow, shows on home and was paid with that alias.
 */
package app.abo.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.junit.Test;

import app.payment.alias.model.PaymentAliasExtended;
import app.ui.util.PriceFormatter;
import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.PaymentTestBase;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.buy.OrderOverviewActivity;
import order.flow.OrderTest;
import stub.backend.Order;

public class RenewTest extends PaymentTestBase {

    @Test
    public void aMonthlyTicketAboutToEndIsRenewedFromTheCardWithTheSavedCard() throws Exception {
        String phone = "+41795580001";
        // a monthly ticket that ends today
        pairedCustomer(phone, -29, true);
        MainActivity main = startHome();
        // the card saved with the first payment
        String alias = payments.addCard("4242424242424242", 12, 2030);
        // Without a stored alias the app would ask for card details; the alias string is the one
        // the stub payment service returned.
        App.getComponent().getPaymentMethodStorage().storeAlias(
                new PaymentAliasExtended("VIS", alias, "424242xxxxxx4242", 2030, 12, null, ""));
        FeatureCardsFragment home = (FeatureCardsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        View renew = ((TorraBexFragment) home.adapter.cards.get(0)).cardView.getAboContentView().renewButton;
        waitFor(renew::isShown);
        renew.performClick();

        // straight to the overview: the next month, from the first day after the current ticket
        OrderOverviewActivity overview = next();
        // The current ticket ends today, so the renewal starts on the following day.
        LocalDate start = LocalDate.now().plusDays(1);
        assertTrue(overview.tvBottom.getText().toString().contains(start.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))));
        assertEquals(overview.getString(R.string.buy_ticket_for, PriceFormatter.format(80)), overview.price.getText().toString());
        overview.cbAgb.setChecked(true);
        overview.continueBtn.performClick();

        // the saved card pays, without the card screens
        next();
        // next() waits for the next started activity; the overview's order id then finds the order
        // in the stub backend.
        Order order = backend.order(overview.datatransManager.orderId);
        assertTrue(order.renewal);
        // Begin is compared as midnight of the start day in the system time zone.
        assertEquals(Date.from(start.atStartOfDay(ZoneId.systemDefault()).toInstant()), order.begin);
        OrderTest.ticketShownAtHome(order);
        // The payment transaction is found through the order's mobile token.
        assertEquals(alias, payments.transaction(order.mobileToken).alias);
    }
}
