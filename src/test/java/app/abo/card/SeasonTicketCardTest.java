/*
 * Checks what the season ticket card shows and where each of its buttons leads. The customer has
 * an annual ticket plus a monthly one added after it. The card must list both validity periods,
 * the holder data, the missing-photo note and the renew label, and its QR code text must begin
 * with a fixed prefix, the ticket id and the names. Each button is clicked and the class of the
 * activity it starts is read from the shadow application.
 */
package app.abo.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import abo.card.TorraBexLayout;
import app.billing.model.DetailedPurchase;
import app.ui.util.DateFormats;
import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.aboshop.AboShopActivity;
import ch.dravitor.mobile.android.ui.buy.OrderOverviewActivity;
import ch.dravitor.mobile.android.ui.personal_photo.PersonalPhotoInputActivity;
import ch.dravitor.mobile.android.ui.tickets.seasonticket.AboTicketActivity;
import stub.backend.Customer;
import stub.backend.Order;

public class SeasonTicketCardTest extends AppTestBase {

    private static String day(Date date) {
        // Uses the same formatter as the card, so the expected strings match the shown ones
        // character for character.
        return DateFormats.dateFormat.get().format(date);
    }

    private static String opened(View button) {
        // If the click starts no activity, getNextStartedActivity returns null and the call fails
        // with a NullPointerException.
        button.performClick();
        return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theCardShowsTheTicketAndItsButtonsOpenPhotoTicketShopAndRenewal() throws Exception {
        // an annual ticket that ends in five days, then a monthly one
        Customer anna = pairedCustomer("+41795550201", -360, false);
        backend.addTicket(anna, LocalDate.now().plusDays(5).toString(), true, 2);
        // Index 0 is the ticket created by pairing, index 1 the one just added.
        Order current = anna.orders.get(0), next = anna.orders.get(1);
        MainActivity main = startHome();
        TorraBexFragment card = (TorraBexFragment) ((FeatureCardsFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.container)).adapter.cards.get(0);
        TorraBexLayout layout = card.cardView.getAboContentView();
        assertTrue(texts(layout).containsAll(List.of(current.seasonTicketId, "Anna Muster", "1990-04-01",
                day(current.begin) + " – " + day(current.end), day(next.begin) + " – " + day(next.end),
                main.getString(R.string.aboNoUserPhotoMessage), main.getString(R.string.renew_button_top))));
        // The QR fields are separated by pipes, and the surname comes before the first name.
        assertTrue(qrText(layout.qrCodeImage).startsWith("TB1|" + current.seasonTicketId + "|Muster|Anna|"));

        assertEquals(PersonalPhotoInputActivity.class.getName(), opened(layout.photoContainer));
        layout.findViewById(R.id.qrCodeContainer).performClick();
        Intent ticketView = shadowOf(app()).getNextStartedActivity();
        assertEquals(AboTicketActivity.class.getName(), ticketView.getComponent().getClassName());
        // The ticket screen receives the purchase under "abo.ticket", and its signature must be
        // the season ticket id.
        assertEquals(current.seasonTicketId, ((DetailedPurchase) ticketView.getSerializableExtra("abo.ticket")).signature);
        assertEquals(AboShopActivity.class.getName(), opened(layout.aboShopButton));
        // the renewal starts on the first free day: the day after the monthly ticket
        assertEquals(OrderOverviewActivity.class.getName(), opened(layout.renewButton));
        // One second past the monthly ticket's end is taken as the first free moment, and its day
        // must match the pricing start date.
        assertEquals(day(new Date(next.end.getTime() + 1000)), day(card.presenter.purchaseFlow.pricingContext.startDate));
    }
}
