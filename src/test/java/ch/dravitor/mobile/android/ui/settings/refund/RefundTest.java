/*
 * Covers refunds of subscription tickets, reached from the abo shop. The first test opens the
 * refundable-ticket list, refunds one ticket at the quoted price and confirms the follow-up sync
 * and success dialog. The second test checks that the list can be empty and that opening it
 * fetches the customer again. The third test calls the static refundability rule directly on
 * tickets built with chosen periods and start dates.
 */
package ch.dravitor.mobile.android.ui.settings.refund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.billing.model.DetailedPurchase;
import app.billing.model.Subscription;
import app.torrabex.ArticleTorraBexLogic;
import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.aboshop.AboShopActivity;
import stub.backend.Order;

public class RefundTest extends AppTestBase {

    /** Abo shop -> refund list, once its sync has filled the list or shown the empty state. */
    private static RefundSyncFragment openRefundList(AboShopActivity shop) {
        shop.refundAboButton.performClick();
        RefundableTicketsListActivity list = next();
        RefundSyncFragment fragment = (RefundSyncFragment) list.getSupportFragmentManager().findFragmentById(R.id.refundSyncFragment);
        // The progress bar is hidden once the list sync has finished, whether it filled the list
        // or showed the empty state, so callers can inspect either one.
        waitFor(() -> fragment.pbProgress.getVisibility() == View.GONE);
        return fragment;
    }

    @Test
    public void refundsTheQuotedAmountOfAnAnnualTicketAndSyncsAgain() throws Exception {
        Order order = pairedCustomer("+41791230101", 0, false).orders.get(0);
        RefundSyncFragment list = openRefundList(openAboShop(startHome()));
        assertEquals(2, list.listView.getCount()); // the header and the ticket

        // Position 1 is used because position 0 is the header row.
        list.listView.performItemClick(null, 1, 1); // calculateRefundSeasonTicket
        RefundActivity refund = next();
        // A delta of 0.001 allows for floating-point rounding in the quoted price.
        assertEquals(order.price, refund.price, 0.001); // it starts today: the whole price comes back
        refund.refundButton.performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE); // refundSeasonTicket, then synchronize
        // The refund container empties once the refund and the sync after it have completed, so
        // the backend and storage checks below run only after that.
        waitFor(() -> refund.refundContainer.getChildCount() == 0);

        assertTrue(order.refunded);
        assertTrue(App.getComponent().getPurchaseStorage().getAllPurchases().isEmpty());
        // The success dialog is the latest one shown, and its title is found among the texts of
        // its decor view.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(refund.getString(R.string.refund_success_title)));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming the success dialog leads back to the main activity.
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void aRunningMonthlyTicketIsNotOfferedAndTheEmptyStateShowsWithTheCustomerFetchedAgain() throws Exception {
        stub.backend.Customer customer = pairedCustomer("+41791230102", -3, true);
        AboShopActivity shop = openAboShop(startHome());
        // The backend name changes after the shop is open but before the refund list is opened, so
        // the stored "Neu" proves the list opening fetched the customer again.
        customer.lastName = "Neu";
        RefundSyncFragment list = openRefundList(shop);
        assertEquals(View.VISIBLE, list.listEmptyView.getVisibility());
        assertEquals(0, list.listView.getCount());
        assertEquals("Neu", App.getComponent().getPersonalDataStorage().getCustomer().customer.lastName);
    }

    @Test
    public void refundableAreTicketsTheBackendMarksThatAreAnnualAndRunningOrNotStartedYet() {
        RefundSyncFragment fragment = new RefundSyncFragment();
        // isRefundable is static and reads the fragment's ticketValidityService, so a fragment
        // that was never attached gets one set by hand.
        fragment.ticketValidityService = new ArticleTorraBexLogic(null);
        long day = 86_400_000L;
        // An annual ticket that started yesterday is refundable.
        assertTrue(RefundSyncFragment.isRefundable(fragment, ticket(true, Subscription.Period.ANNUAL, -day)));
        // A monthly ticket that starts in 7 days is refundable.
        assertTrue(RefundSyncFragment.isRefundable(fragment, ticket(true, Subscription.Period.MONTH, 7 * day)));
        // A monthly ticket that started yesterday is not refundable.
        assertFalse(RefundSyncFragment.isRefundable(fragment, ticket(true, Subscription.Period.MONTH, -day)));
        // The backend flag is false here, so the ticket is not refundable despite being annual and
        // running.
        assertFalse(RefundSyncFragment.isRefundable(fragment, ticket(false, Subscription.Period.ANNUAL, -day)));
        // This annual ticket started 400 days ago and, at 365 days long, ended 35 days ago, so it
        // is not refundable.
        assertFalse(RefundSyncFragment.isRefundable(fragment, ticket(true, Subscription.Period.ANNUAL, -400 * day)));
    }

    /** A ticket of one period that starts the given milliseconds from now; refundable is the backend's flag. */
    private static DetailedPurchase ticket(boolean refundable, Subscription.Period period, long startsIn) {
        Subscription s = new Subscription();
        s.cycle = period;
        s.startDate = new Date(System.currentTimeMillis() + startsIn);
        // The end date is 30 days after the start for MONTH and 365 days for any other period.
        s.endDate = new Date(s.startDate.getTime() + (period == Subscription.Period.MONTH ? 30 : 365) * 86_400_000L);
        // Only the cycle, the dates and the refundable flag vary; the other constructor arguments
        // are fixed fixture values.
        return new DetailedPurchase("1", 100, 0, s, null, "ST1", "qr", false, true, refundable, null, null);
    }
}
