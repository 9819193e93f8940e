/*
 * Robolectric tests of the season-ticket shop screen: each test pairs a customer, starts the home
 * screen, stores a card alias and opens the shop through openAboShop. It then checks the card
 * line, the error banner, the button states and which activity each button starts.
 */
package ch.dravitor.mobile.android.ui.aboshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;

import app.abo.history.PurchaseListFragment;
import app.payment.alias.model.PaymentAliasExtended;
import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.base.FragmentWrappingActivity;
import ch.dravitor.mobile.android.ui.input.TorraBexDetailsActivity;
import ch.dravitor.mobile.android.ui.settings.PaymentMethodListActivity;
import ch.dravitor.mobile.android.ui.settings.refund.RefundableTicketsListActivity;

public class AboShopTest extends AppTestBase {

    /**
     * Clicks the button and returns the class of the next activity the application recorded as
     * started, or null when none was. getNextStartedActivity removes the entry it returns, so
     * successive calls each see the activity of their own click.
     */
    private static Class<?> clicked(View button) {
        button.performClick();
        Intent started = shadowOf(app()).getNextStartedActivity();
        return started == null ? null : shadowOf(started).getIntentClass();
    }

    @Test
    public void theShopButtonsReachTheirScreens() throws Exception {
        pairedCustomer("+41795560001", 0, false);
        MainActivity main = startHome();
        // The alias is stored before the shop opens so the shop finds it as the default card; its
        // expiry, December 2030, is not yet due.
        App.getComponent().getPaymentMethodStorage().storeAlias(
                new PaymentAliasExtended("VIS", "A-1", "4242424242424242", 2030, 12, null, ""));
        AboShopActivity shop = openAboShop(main);
        // the default payment method, and buying for a customer with a ticket
        waitFor(() -> shop.paymentMethodDescriptionTextView.isShown());
        // The expected label pairs the brand with the last four digits of the stored number, here
        // 4242.
        assertEquals("VISA **** 4242", shop.paymentMethodDescriptionTextView.getText().toString());
        assertEquals(View.GONE, shop.errorInfoMessageContainer.getVisibility());
        assertEquals(View.VISIBLE, shop.buyAboButton.getVisibility());

        // a known customer starts at the ticket details
        assertEquals(TorraBexDetailsActivity.class, clicked(shop.buyAboButton));
        assertEquals(RefundableTicketsListActivity.class, clicked(shop.refundAboButton));
        assertEquals(PaymentMethodListActivity.class, clicked(shop.defaultPaymentMethodButton));
        shop.orderHistoryButton.performClick();
        // Order history opens as a FragmentWrappingActivity, so the check is made on its first
        // fragment rather than on the activity class.
        FragmentWrappingActivity history = next();
        assertTrue(history.getSupportFragmentManager().getFragments().get(0) instanceof PurchaseListFragment);
    }

    @Test
    public void anExpiredDefaultCardAndNoConnectionAreShown() throws Exception {
        pairedCustomer("+41795560002", 0, false);
        MainActivity main = startHome();
        App.getComponent().getPaymentMethodStorage().storeAlias(
                new PaymentAliasExtended("VIS", "A-1", "4242424242424242", 2020, 5, null, ""));
        AboShopActivity shop = openAboShop(main);
        waitFor(() -> shop.errorInfoMessageContainer.getVisibility() == View.VISIBLE);
        assertEquals(shop.getString(R.string.creditCardExpiredDescription, "VISA **** 4242"), shop.errorMessageTextView.getText().toString());
        assertFalse(shop.buyAboButton.isEnabled());
        assertEquals(PaymentMethodListActivity.class, clicked(shop.infoMessageActionButton));

        // With no active network the connectivity manager reports no connection. A second shop
        // opened from the same home screen must then show the offline text and disable order
        // history.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AboShopActivity offline = openAboShop(main);
        assertEquals(shop.getString(R.string.noInternetConnectionDescription), offline.errorMessageTextView.getText().toString());
        assertFalse(offline.orderHistoryButton.isEnabled());
    }
}
