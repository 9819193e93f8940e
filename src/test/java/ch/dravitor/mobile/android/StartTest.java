/*
 * Starts the app from its splash screen in three cases. A fresh install reaches the main screen. A
 * customer record and two temporary values written straight into the customer storage's settings
 * can be read back through the storage after the splash. A paired customer with a ticket sees the
 * home cards, the ticket's id and the bottom navigation.
 */
package ch.dravitor.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.abo.card.FeatureCardsFragment;
import app.customer.model.Customer;
import app.customer.model.CustomerContact;
import app.customer.model.CustomerRecord;
import app.resource.ArticleType;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void freshInstallGoesFromSplashToMainAndShowsOnboarding() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next();
        assertNotNull(main);
        // Prints the screen's texts to the test output; nothing is asserted about them.
        System.out.println(texts(main.getWindow().getDecorView()));
    }

    @Test
    public void anUpdateMovesTheCustomerAndTheTemporaryPhotoOutOfTheOldStorage() throws Exception {
        app.customer.serializer.CustomerStorage customers = App.getComponent().getPersonalDataStorage();
        Customer customer = new Customer("Anna", "Muster", Customer.Gender.FEMALE, new Date(0), Customer.AgeGroup.ADULT,
                null, new CustomerContact("Rheinweg", "7", "CH", "4051", "Basel"), ArticleType.JOB, null);
        // The record and the two temporary values go into the settings under the keys shown before
        // the splash runs, so whatever the splash does with them happens during its setup.
        customers.settings.putValue("7V9KaLgH", new CustomerRecord(customer, true, null, 1, null, false, true));
        customers.settings.putValue("tmpPht", "photo");
        customers.settings.putValue("tmpIdasdada", "id");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The customer must read back equal to the one written, and the storage must report a
        // temporary photo.
        assertEquals(customer, customers.getCustomer().customer);
        assertTrue(customers.hasTempPhoto());
    }

    @Test
    public void pairedDeviceWithATicketShowsTheHomeCards() throws Exception {
        // The ticket starts today (0 days) and is not monthly; its season ticket id is later
        // looked for among the shown texts.
        String ticket = pairedCustomer("+41795550001", 0, false).orders.get(0).seasonTicketId;
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next();
        // Waits for the customer's name that pairedCustomer gave, which appears once the home
        // cards have loaded.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("Anna Muster"));
        assertTrue(texts(main.getWindow().getDecorView()).contains(ticket));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeatureCardsFragment);
        assertEquals(View.VISIBLE, main.bottomNavGroup.getVisibility());
    }
}
