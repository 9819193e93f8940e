/*
 * Checks how ProductService parses priced products with their validity period, and how getPrice
 * picks the price in effect for a customer type, discount, class, validity and day. getPrice
 * returns -1 when no product matches.
 */
package app.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import ch.dravitor.mobile.android.service.data.model.ProductDescription;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductServiceTest {

    private final ProductService service = new ProductService("http://localhost/products", null, null);

    /**
     * The month is given from 1, as written, and turned into Calendar's 0-based month. The time is
     * the local hour on the hour.
     */
    private static Date day(int year, int month, int dayOfMonth, int hour) {
        return new GregorianCalendar(year, month - 1, dayOfMonth, hour, 0).getTime();
    }

    private List<ProductDescription> products;

    @Before
    public void parseProducts() throws Exception {
        // Articles 1 and 2 are the same adult second-class month ticket, priced 60 until 30 June
        // 2030 and 65.5 from 1 July with no end. Article 3 is a discounted junior ticket. Article
        // 4 has a start date that cannot be parsed.
        products = service.parse("["
                + "{\"price\":60,\"validFrom\":\"2030-01-01\",\"validTo\":\"2030-06-30\",\"customerType\":\"ADULT\","
                + "\"discount\":false,\"ticketClass\":\"SECOND\",\"validity\":\"MONTH\",\"articleCode\":\"1\"},"
                + "{\"price\":65.5,\"validFrom\":\"2030-07-01\",\"customerType\":\"ADULT\","
                + "\"discount\":false,\"ticketClass\":\"SECOND\",\"validity\":\"MONTH\",\"articleCode\":\"2\"},"
                + "{\"price\":45,\"validFrom\":\"2030-01-01\",\"customerType\":\"JUNIOR\","
                + "\"discount\":true,\"ticketClass\":\"SECOND\",\"validity\":\"MONTH\",\"articleCode\":\"3\"},"
                + "{\"price\":600,\"validFrom\":\"not a date\",\"customerType\":\"ADULT\","
                + "\"discount\":false,\"ticketClass\":\"FIRST\",\"validity\":\"ANNUAL\",\"articleCode\":\"4\"}]");
    }

    @Test
    public void parsesPricesWithTheirValidity() {
        assertEquals(4, products.size());
        // The end date is midnight at the start of 30 June, with no time of day.
        assertEquals(day(2030, 6, 30, 0), products.get(0).getPriceDescription().getEndDate());
        assertNull(products.get(1).getPriceDescription().getEndDate());
        assertEquals("3", products.get(2).getArticleCode());
        // a price whose dates cannot be read applies from now on, without end
        assertNull(products.get(3).getPriceDescription().getEndDate());
        // A start date that cannot be read becomes the present or earlier, so the price is already
        // in effect.
        assertFalse(products.get(3).getPriceDescription().getStartDate().after(new Date()));
    }

    @Test
    public void picksThePriceInEffectOnTheJourneyDay() {
        // At 18:00 on 30 June the first price still applies although its end date is midnight that
        // day, so the whole last day counts. Lowercase "adult" and "second" match the uppercase
        // data.
        assertEquals(60, service.getPrice(products, "adult", false, "second", "MONTH", day(2030, 6, 30, 18)), 0.001);
        // From 1 July the open-ended second price applies.
        assertEquals(65.5, service.getPrice(products, "adult", false, "second", "MONTH", day(2030, 7, 1, 8)), 0.001);
        // The junior price matches only with the discount flag set, as its product has.
        assertEquals(45, service.getPrice(products, "junior", true, "second", "MONTH", day(2030, 3, 1, 8)), 0.001);
        // not yet in effect, discounted adult unknown, year ticket not offered in second class
        assertEquals(-1, service.getPrice(products, "adult", false, "second", "MONTH", day(2029, 12, 31, 8)), 0.001);
        assertEquals(-1, service.getPrice(products, "adult", true, "second", "MONTH", day(2030, 3, 1, 8)), 0.001);
        assertEquals(-1, service.getPrice(products, "adult", false, "second", "ANNUAL", day(2030, 3, 1, 8)), 0.001);
    }
}
