/*
 * Opens the purchase history from the abo shop for a customer with an annual ticket starting today
 * and a first-class monthly ticket starting a year from now. It checks the texts of each row, its
 * class icon and the row count, with rows listed newest first.
 */
package app.abo.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;

import app.ui.util.PriceFormatter;
import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.aboshop.AboShopActivity;
import ch.dravitor.mobile.android.ui.base.FragmentWrappingActivity;
import stub.backend.Customer;

public class PurchaseHistoryTest extends AppTestBase {

    @Test
    public void theHistoryListsTheOrdersWithDatesClassValidityAndPrice() throws Exception {
        Customer anna = pairedCustomer("+41795560101", 0, false);
        LocalDate next = LocalDate.now().plusYears(1);
        backend.addTicket(anna, next.toString(), true, 1);
        AboShopActivity shop = openAboShop(startHome());
        // The history button becomes enabled only once the orders are loaded.
        waitFor(() -> shop.orderHistoryButton.isEnabled());
        shop.orderHistoryButton.performClick();
        FragmentWrappingActivity screen = next();
        PurchaseListFragment history = (PurchaseListFragment) screen.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> history.ordersListGroup.getVisibility() == View.VISIBLE);
        // Robolectric does not lay out the list by itself; measuring it and laying it out at 1000
        // by 2000 makes it bind rows, so getChildAt returns them.
        history.historyRecyclerView.measure(0, 0);
        history.historyRecyclerView.layout(0, 0, 1000, 2000);

        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        String today = LocalDate.now().format(day);
        // newest first: a first-class month from next year, then the annual ticket from today
        List<String> newest = texts(history.historyRecyclerView.getChildAt(0));
        assertEquals(List.of("Adult, Discounted",
                screen.getString(R.string.valid_from_until, next.format(day), next.plusMonths(1).minusDays(1).format(day)),
                "U-Abo, " + today, screen.getString(R.string.price, PriceFormatter.format(128))), newest);
        List<String> oldest = texts(history.historyRecyclerView.getChildAt(1));
        // The annual ticket likewise ends the day before the date one year on.
        assertEquals(screen.getString(R.string.valid_from_until, today, LocalDate.now().plusYears(1).minusDays(1).format(day)),
                oldest.get(1));
        assertEquals(screen.getString(R.string.price, PriceFormatter.format(800)), oldest.get(3));
        assertEquals(2, history.historyRecyclerView.getAdapter().getItemCount());
        assertEquals(R.drawable.ic_first_class, classIcon(history.historyRecyclerView.getChildAt(0)));
        assertEquals(R.drawable.ic_second_class, classIcon(history.historyRecyclerView.getChildAt(1)));
    }

    private static int classIcon(View row) {
        // Robolectric's shadow drawable records the resource it was created from, so the icon is
        // compared by resource id.
        return shadowOf(((ImageView) row.findViewById(R.id.purchaseClassIconImageView)).getDrawable()).getCreatedFromResId();
    }
}
