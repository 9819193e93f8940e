/*
 * Checks which season tickets SelectedPurchase picks for the card when purchases have validity
 * windows in the past, around now or in the future. Each ticket is built relative to the current
 * time. The select helper joins the signatures of the chosen list into one string, so a single
 * assertion checks both the pick and its order.
 */
package app.billing.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.customer.model.Customer;
import app.customer.model.CustomerRecord;
import app.torrabex.ArticleTorraBexLogic;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;

public class SelectedPurchaseTest {

    /**
     * One day is 86,400,000 ms. Offsets are whole days, so the few milliseconds between building
     * the tickets and calling select never move a window edge across now.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private final ArticleTorraBexLogic logic = new ArticleTorraBexLogic(null);
    private final CustomerRecord customer = new CustomerRecord(new Customer(), true, null, 2, null, false, true);

    /**
     * Builds a purchase whose subscription runs from startDays to endDays around this call's clock
     * reading. The code argument becomes the signature that select reads back.
     */
    private static DetailedPurchase ticket(String code, long startDays, long endDays) {
        long now = System.currentTimeMillis();
        Subscription subscription = new Subscription(Subscription.Period.MONTH, Subscription.Slot.SECOND,
                new Date(now + startDays * DAY), new Date(now + endDays * DAY));
        return new DetailedPurchase("order", 80f, now, subscription, new Customer(), code, "qr",
                false, true, false, "1234", "token");
    }

    private String select(DetailedPurchase... purchases) {
        // The input order is shuffled on purpose: the expected strings come out sorted by start,
        // with ended tickets left out once a running or future one exists.
        SelectedPurchase selected = SelectedPurchase.select(Arrays.asList(purchases), logic, customer, new Date());
        List<String> codes = selected.asList().stream().map(p -> p.signature).collect(Collectors.toList());
        return String.join(",", codes);
    }

    @Test
    public void theCardShowsTheRunningTicketElseTheFirstFutureOneElseTheLastEndedOne() {
        DetailedPurchase ended = ticket("ended", -100, -70), endedLast = ticket("endedLast", -40, -10),
                next = ticket("next", 10, 40), later = ticket("later", 41, 70), running = ticket("running", -5, 9);
        // the card's ticket first, then the others it lists as future tickets
        assertEquals("running,next,later", select(ended, next, running, later, endedLast));
        assertEquals("next,later", select(ended, next, later, endedLast));
        // With only ended tickets, the one that ended 10 days ago wins over the one that ended 70
        // days ago.
        assertEquals("endedLast", select(ended, endedLast));
        assertNull(SelectedPurchase.select(Collections.emptyList(), logic, customer, new Date()));
    }
}
