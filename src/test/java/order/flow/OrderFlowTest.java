/*
 * Checks how OrderFlow picks a season-ticket price from a fixed product list, and how the buy
 * service turns a ticket into the backend's order request. flow() fills the product and
 * postal-code caches with parsed JSON, so computePrice works on these five products and two postal
 * codes. ticket() builds a monthly ticket whose birth year, slot and second argument vary from
 * case to case. Each test builds its own flow, so a customer record set in one test does not reach
 * the others.
 */
package order.flow;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;

import net.minidev.json.JSONObject;

import org.junit.Test;

import app.billing.model.Subscription;
import app.billing.model.Ticket;
import app.customer.model.Customer;
import app.customer.model.CustomerRecord;
import app.resource.ArticleType;
import app.resource.CountryService;
import app.resource.PostalCodeService;
import app.resource.ProductService;
import app.season.TicketDateCalculator;
import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.service.data.model.TransportCompany;

/** The price rules of the order (OrderFlow.computePrice) and the order request sent to the backend. */
public class OrderFlowTest extends AppTestBase {

    /**
     * Builds one product entry as JSON. The article code is the price as text, so every product
     * here has a distinct code. All entries share one start date and a MONTH validity.
     */
    private static String product(String type, boolean discount, String cls, int price) {
        return "{\"price\":" + price + ",\"validFrom\":\"2020-01-01\",\"customerType\":\"" + type + "\",\"discount\":" + discount
                + ",\"ticketClass\":\"" + cls + "\",\"validity\":\"MONTH\",\"articleCode\":\"" + price + "\"}";
    }

    private static OrderFlow flow() throws Exception {
        ProductService products = new ProductService("http://localhost/p", null, null);
        // Second class has reduced adult (80), full adult (100), reduced junior (53) and reduced
        // IV (54) prices. First class has only the full adult price (160), so any first-class
        // lookup here ends at 160.
        products.cache.set(products.parse("[" + product("ADULT", true, "SECOND", 80) + "," + product("ADULT", false, "SECOND", 100)
                + "," + product("JUNIOR", true, "SECOND", 53) + "," + product("IV", true, "SECOND", 54)
                + "," + product("ADULT", false, "FIRST", 160) + "]"));
        PostalCodeService zips = new PostalCodeService("http://localhost/z", null, null);
        zips.cache.set(zips.parse("[{\"postalCode\":4051,\"city\":\"Basel\",\"agency\":\"BVB\"},"
                + "{\"postalCode\":8001,\"city\":\"Zürich\",\"agency\":\"VBZ\"}]"));
        return new OrderFlow(products, zips, null, new TicketDateCalculator(null), null, new CountryService("http://localhost/c", null, null));
    }

    /**
     * The birth date is the first of January, so the age on the subscription's first day is just
     * the difference of the years.
     */
    private static Ticket ticket(int birthYear, String zip, Subscription.Slot slot) {
        Ticket ticket = new Ticket();
        ticket.details.birthDate = new GregorianCalendar(birthYear, 0, 1).getTime();
        ticket.details.gender = Customer.Gender.FEMALE;
        ticket.details.contact.phone = "CH";
        ticket.details.contact.email = zip;
        ticket.subscription = new Subscription(Subscription.Period.MONTH, slot, new GregorianCalendar(2030, 5, 1).getTime(), null);
        return ticket;
    }

    @Test
    public void aZipOfTheCompaniesZoneReducesThePriceUnlessTheActiveCardIsUnverified() throws Exception {
        OrderFlow flow = flow();
        // An adult with a zip of the company's zone gets the reduced 80, and the flow names the
        // company of that zip.
        assertEquals(80, flow.computePrice(ticket(1980, "4051", Subscription.Slot.SECOND)), 0);
        assertEquals(TransportCompany.BVB, flow.findTransportCompany(ticket(1980, "4051", Subscription.Slot.SECOND)));
        // The same adult with a zip outside the known zone pays the full 100.
        assertEquals(100, flow.computePrice(ticket(1980, "8001", Subscription.Slot.SECOND)), 0);
        // A customer born in the later year is a junior on the first day, and in the zone pays the
        // reduced junior 53.
        assertEquals(53, flow.computePrice(ticket(2010, "4051", Subscription.Slot.SECOND)), 0);
        // a junior pays as an adult in first class; no reduced first-class price: the full one
        assertEquals(160, flow.computePrice(ticket(2010, "4051", Subscription.Slot.FIRST)), 0);
        // Once this customer record is set on the flow, the zone no longer reduces the price: the
        // same adult pays the full 100.
        flow.torraBex = new CustomerRecord(new Customer(), true, null, 1, null, false, false);
        assertEquals(100, flow.computePrice(ticket(1980, "4051", Subscription.Slot.SECOND)), 0);
    }

    @Test
    public void anIvDocumentValidOnTheFirstDayGivesTheReducedIvPriceInSecondClass() throws Exception {
        OrderFlow flow = flow();
        Ticket iv = ticket(1980, "8001", Subscription.Slot.SECOND);
        iv.details.documentType = ArticleType.IV;
        // An IV document that expires on the subscription's first day still counts, so the reduced
        // IV product (54) applies.
        iv.details.documentExpiry = new GregorianCalendar(2030, 5, 1).getTime();
        assertEquals(54, flow.computePrice(iv), 0);
        // One day earlier the document has lapsed by the first day, and the price falls back to
        // the full adult 100.
        iv.details.documentExpiry = new GregorianCalendar(2030, 4, 31).getTime();
        assertEquals(100, flow.computePrice(iv), 0);
        // In first class there is no IV product, so even without an expiry the full first-class
        // 160 is charged.
        iv.subscription.slot = Subscription.Slot.FIRST;
        iv.details.documentExpiry = null;
        assertEquals(160, flow.computePrice(iv), 0);
    }

    @Test
    public void theOrderRequestCarriesClassValidityAndDates() throws Exception {
        Ticket ticket = ticket(1980, "4051", Subscription.Slot.FIRST);
        ticket.subscription.cycle = Subscription.Period.ANNUAL;
        ticket.subscription.endDate = new GregorianCalendar(2031, 4, 31).getTime();
        ticket.details.firstName = "Anna";
        ticket.details.lastName = "Muster";
        ticket.details.contact.address = "Basel";
        ticket.company = TransportCompany.BVB;
        // The request is built by the app component's buy service, not by the flow set up above.
        JSONObject request = App.getComponent().getBuySeasonTicketService().createTicketRequest(ticket);
        assertEquals("BVB", request.get("company"));
        // A JSON object is a Map, so it can be compared with Map.of. FIRST is expected as class
        // "1", the ANNUAL cycle as validity "8", and both dates in yyyy-MM-dd form.
        assertEquals(java.util.Map.of("ticketClass", "1", "validity", "8", "validFrom", "2030-06-01", "validTo", "2031-05-31"),
                request.get("seasonTicket"));
    }
}
