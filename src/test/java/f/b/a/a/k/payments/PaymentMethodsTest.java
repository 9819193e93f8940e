/*
 * Tests the saved payment methods of the U_ABO product as seen through the payment alias storage
 * and the payment stub. Cards are either registered through the app's registration screen or
 * seeded by adding them to the stub and storing matching aliases. The list is reached from the abo
 * shop's default-payment button. The profile tab shows each saved card with an expiry mark and a
 * delete action. Assertions compare the stored default alias or remaining aliases with the stub's
 * card numbers.
 */
package f.b.a.a.k.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import app.core.ProductType;
import app.payment.alias.model.PaymentAliasExtended;
import app.payment.alias.storage.PaymentAliasManager;
import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.PaymentTestBase;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.aboshop.AboShopActivity;
import ch.dravitor.mobile.android.ui.settings.PaymentMethodListActivity;
import profile.ui.MyProfileFragment;

/** The saved payment methods: registering one, choosing the default, deleting one. */
public class PaymentMethodsTest extends PaymentTestBase {

    private static PaymentAliasManager storage() {
        return App.getComponent().getPaymentMethodStorage();
    }

    private static String defaultAlias() {
        try {
            return storage().getDefaultAlias(ProductType.U_ABO);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Two cards the app saved earlier; the first is the default. */
    private static String[] twoSavedCards() throws Exception {
        // The stub returns the alias for each added card, and that alias is stored locally
        // together with a masked number and expiry.
        String visa = payments.addCard("4242424242424242", 12, 2030);
        String master = payments.addCard("5555555555554444", 12, 2030);
        storage().storeAlias(new PaymentAliasExtended("VIS", visa, "424242xxxxxx4242", 2030, 12, null, ""));
        storage().storeAlias(new PaymentAliasExtended("ECA", master, "555555xxxxxx4444", 2030, 12, null, ""));
        return new String[] {visa, master};
    }

    private static PaymentMethodListActivity openList(String phone, boolean withCards) throws Exception {
        pairedCustomer(phone, 0, false);
        MainActivity main = startHome();
        // Cards are stored after the home screen starts but before the shop opens, so the shop
        // reads them when it loads.
        if (withCards) {
            twoSavedCards();
        }
        AboShopActivity shop = openAboShop(main);
        // The button is disabled until the shop has loaded, and clicking earlier would start
        // nothing.
        waitFor(shop.defaultPaymentMethodButton::isEnabled);
        shop.defaultPaymentMethodButton.performClick();
        return next();
    }

    @Test
    public void aNewCardIsRegisteredAndBecomesTheDefault() throws Exception {
        PaymentMethodListActivity list = openList("+41791230801", false);
        list.findViewById(R.id.registerPaymentMethodButton).performClick();
        Activity registration = next();
        pickCard(registration);
        // An expiry of "1230" is entered as month 12 and year 30, which the list shows as
        // "12/2030".
        enterCard(registration, "4242424242424242", "1230", "123");

        waitFor(() -> texts(list.getWindow().getDecorView()).contains("**** 4242 | Exp. 12/2030"));
        // The registration activity finishes once the card is saved.
        assertTrue(registration.isFinishing());
        // The default alias is resolved through the stub back to its card number, so the new card
        // must be the default.
        assertEquals("4242424242424242", payments.card(defaultAlias()).number);
    }

    @Test
    public void anotherCardIsMadeTheDefault() throws Exception {
        PaymentMethodListActivity list = openList("+41791230802", true);
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("**** 4444 | Exp. 12/2030"));
        click(list, "**** 4444 | Exp. 12/2030");

        // Changing the default is asynchronous, so the stored default is polled until it names the
        // second card.
        waitFor(() -> "5555555555554444".equals(payments.card(defaultAlias()).number));
    }

    @Test
    public void theProfileMarksOnlyTheExpiredCard() throws Exception {
        pairedCustomer("+41791230804", 0, false);
        MainActivity main = startHome();
        storage().storeAlias(new PaymentAliasExtended("VIS", payments.addCard("4242424242424242", 12, 2030), "424242xxxxxx4242", 2030, 12, null, ""));
        // This alias is never added to the payment stub and has expiry January 2020, so it is the
        // expired card.
        storage().storeAlias(new PaymentAliasExtended("ECA", "70001234", "555555xxxxxx4444", 2020, 1, null, ""));
        main.bottomNavigation.setSelectedItemId(R.id.nav_profile);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyProfileFragment);
        MyProfileFragment profile = (MyProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Rows are inflated asynchronously, so both must exist before they are read.
        waitFor(() -> profile.paymentMethodsFragment.paymentMethodsList.getChildCount() == 2);
        Map<String, Integer> marks = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            View row = profile.paymentMethodsFragment.paymentMethodsList.getChildAt(i);
            // Characters 5 to 8 of "**** 4242 | Exp. 12/2030" are "4242", so each row is keyed by
            // the last four digits.
            marks.put(((TextView) row.findViewById(R.id.paymentMethodDataTextView)).getText().toString().substring(5, 9),
                    row.findViewById(R.id.expiredMethodIndicator).getVisibility());
        }
        assertEquals(Map.of("4242", View.GONE, "4444", View.VISIBLE), marks);

        View remove = profile.errorMessagesContainer.findViewById(R.id.infoMessageActionButton);
        // The remove action of the error message must have a height and lie fully inside its
        // container.
        assertTrue(remove.getHeight() > 0 && profile.errorMessagesContainer.getHeight() >= remove.getBottom());
    }

    @Test
    public void aCardIsDeletedInTheProfile() throws Exception {
        pairedCustomer("+41791230803", 0, false);
        MainActivity main = startHome();
        String[] cards = twoSavedCards();
        main.bottomNavigation.setSelectedItemId(R.id.nav_profile);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyProfileFragment);
        MyProfileFragment profile = (MyProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> profile.paymentMethodsFragment.paymentMethodsList.getChildCount() == 2);
        profile.paymentMethodsFragment.paymentMethodsList.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.defaultPaymentMethodIconImageView).performClick();

        waitFor(() -> profile.paymentMethodsFragment.paymentMethodsList.getChildCount() == 1);
        // Only the first card's alias may remain in storage.
        assertEquals(java.util.Collections.singleton(cards[0]), storage().loadAliasData().aliases.keySet());
    }
}
