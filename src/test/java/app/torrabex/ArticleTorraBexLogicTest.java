/*
 * Tests how the ticket logic turns a purchase, a customer record, the last sync time and a
 * photo-verification flag into a set of validity states, and when discounted renewals are allowed.
 * Ticket dates are offsets in days from the current clock, so each case holds on any run date.
 * Before each computation a test fills the article service's cache, which maps the ticket's
 * article id to an ArticleType. Renewal depends on days left, the cycle, auto-renewal, matching
 * article and document type, an active customer and document expiry.
 */
package app.torrabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.billing.model.DetailedPurchase;
import app.billing.model.Subscription;
import app.customer.model.Customer;
import app.customer.model.CustomerRecord;
import app.resource.ArticleService;
import app.resource.ArticleType;
import ch.dravitor.mobile.android.service.data.model.Article;
import ch.dravitor.mobile.android.ui.cards.torrabex.TorraBexView.ValidityState;

import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ArticleTorraBexLogicTest {

    /**
     * One day in milliseconds, used to shift ticket start and end from now.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    /**
     * The tests fill this service's cache directly before computing states.
     */
    private final ArticleService articles = new ArticleService("http://localhost/articles", null, null);
    private final ArticleTorraBexLogic logic = new ArticleTorraBexLogic(articles);

    /** A second-class annual ticket for article 1234, synced now, running between the given offsets in days. */
    private static DetailedPurchase ticket(long startDays, long endDays, boolean addressConfirmed) {
        // The current time is read once, so start and end are measured from the same moment.
        long now = System.currentTimeMillis();
        Subscription subscription = new Subscription(Subscription.Period.ANNUAL, Subscription.Slot.SECOND,
                new Date(now + startDays * DAY), new Date(now + endDays * DAY));
        // "1234" sits in the argument that the codec test fills with "CHF"; setting currency to
        // "5678" later switches the ticket's article, so this field holds the article id.
        return new DetailedPurchase("order", 500f, now, subscription, new Customer(), "ticket", "qr",
                false, addressConfirmed, false, "1234", "token");
    }

    /** An active customer whose photo is confirmed (version 2) unless said otherwise. */
    private static CustomerRecord customer(ArticleType documentType, boolean active, int photoState) {
        Customer customer = new Customer();
        customer.documentType = documentType;
        return new CustomerRecord(customer, active, null, photoState, "mail@example.com", false, true);
    }

    private EnumSet<ValidityState> states(DetailedPurchase purchase, CustomerRecord customer, Date syncedAt,
                                          boolean photoInVerification) {
        // The two remaining booleans are fixed to true in every case.
        return logic.computeStates(purchase, customer, true, syncedAt, photoInVerification, true);
    }

    @Test
    public void aRunningSyncedTicketIsValidAndAFutureOneIsMarked() {
        // Each test replaces the cache, so article types never carry over between tests.
        articles.cache.set(Arrays.asList(new Article("1234", ArticleType.NONE)));
        Date now = new Date();
        // Started 10 days ago and ending in 100 days, with address, photo and sync all in order,
        // the ticket is only VALID.
        assertEquals(EnumSet.of(ValidityState.VALID),
                states(ticket(-10, 100, true), customer(ArticleType.NONE, true, 2), now, false));
        // A ticket starting in 5 days is already VALID and is also marked FUTURE_VALID.
        assertEquals(EnumSet.of(ValidityState.VALID, ValidityState.FUTURE_VALID),
                states(ticket(5, 100, true), customer(ArticleType.NONE, true, 2), now, false));
        // no sync for more than six hours, unconfirmed address and photo
        assertEquals(EnumSet.of(ValidityState.NOT_CONFIRMED_ADDRESS, ValidityState.NOT_CONFIRMED_PHOTO,
                        ValidityState.PHOTO_IN_VERIFICATION, ValidityState.NOT_SYNCED),
                states(ticket(-10, 100, false), customer(ArticleType.NONE, true, 1),
                        new Date(now.getTime() - TimeUnit.HOURS.toMillis(7)), true));
    }

    @Test
    public void anEndedTicketIsInvalidAndRenewableOnlyForAMatchingArticleType() {
        articles.cache.set(Arrays.asList(new Article("1234", ArticleType.IV), new Article("5678", ArticleType.NONE)));
        Date now = new Date();
        // Ended yesterday, and the customer's IV document matches article 1234's IV type, so it is
        // RENEWABLE even with an unconfirmed address.
        assertEquals(EnumSet.of(ValidityState.INVALID, ValidityState.RENEWABLE),
                states(ticket(-400, -1, false), customer(ArticleType.IV, true, 2), now, false));
        // A JOB document does not match the IV article, so no renewal is offered.
        assertEquals(EnumSet.of(ValidityState.INVALID),
                states(ticket(-400, -1, true), customer(ArticleType.JOB, true, 2), now, false));
        // An inactive customer gets no renewal even when the types match.
        assertEquals(EnumSet.of(ValidityState.INVALID),
                states(ticket(-400, -1, true), customer(ArticleType.IV, false, 2), now, false));
    }

    @Test
    public void aRunningTicketBecomesRenewableTenDaysBeforeItsEnd() {
        articles.cache.set(Arrays.asList(new Article("1234", ArticleType.NONE)));
        Date now = new Date();
        // With 5 days left, an annual ticket is inside its ten-day window and becomes RENEWABLE;
        // with 30 days left it is not.
        assertEquals(EnumSet.of(ValidityState.VALID, ValidityState.RENEWABLE),
                states(ticket(-300, 5, true), customer(null, true, 2), now, false));
        assertEquals(EnumSet.of(ValidityState.VALID),
                states(ticket(-300, 30, true), customer(null, true, 2), now, false));
    }

    @Test
    public void monthlyTicketsRenewFiveDaysBeforeTheEndAutoRenewedYearsNeverAndExpiredDocumentsBlock() {
        articles.cache.set(Arrays.asList(new Article("1234", ArticleType.NONE), new Article("5678", ArticleType.IV)));
        Date now = new Date();
        // The monthly window is five days: 4 days left is inside it and 6 days left is outside;
        // the auto-renewed annual ticket has 3 days left.
        DetailedPurchase monthEnding = ticket(-25, 4, true), monthRunning = ticket(-23, 6, true), autoRenewed = ticket(-360, 3, true);
        monthEnding.subscription.cycle = Subscription.Period.MONTH;
        monthRunning.subscription.cycle = Subscription.Period.MONTH;
        autoRenewed.autoRenew = true;
        assertTrue(states(monthEnding, customer(null, true, 2), now, false).contains(ValidityState.RENEWABLE));
        assertFalse(states(monthRunning, customer(null, true, 2), now, false).contains(ValidityState.RENEWABLE));
        assertFalse(states(autoRenewed, customer(null, true, 2), now, false).contains(ValidityState.RENEWABLE));

        DetailedPurchase ended = ticket(-400, -1, true);
        // Moving the ended ticket to article 5678 gives it the IV type that matches the customer's
        // document.
        ended.currency = "5678";
        CustomerRecord expired = customer(ArticleType.IV, true, 2);
        // The document expired a day ago, which blocks renewal even though the types match.
        expired.customer.documentExpiry = new Date(now.getTime() - DAY);
        assertEquals(EnumSet.of(ValidityState.INVALID), states(ended, expired, now, false));
    }

    @Test
    public void discountedRenewalsAreForJuniorsSeniorsAndIvHoldersButNeverJobTickets() {
        // A junior qualifies with no document type, an adult only with IV, and a JOB document
        // excludes even a senior.
        assertTrue(logic.isRenewalEligible(Customer.AgeGroup.JUNIOR, null));
        assertTrue(logic.isRenewalEligible(Customer.AgeGroup.ADULT, ArticleType.IV));
        assertFalse(logic.isRenewalEligible(Customer.AgeGroup.ADULT, ArticleType.NONE));
        assertFalse(logic.isRenewalEligible(Customer.AgeGroup.SENIOR, ArticleType.JOB));
    }
}
